/*
 * Draws a copy of the current section header over a RecyclerView after its items are painted. Each
 * frame it maps the first visible child to its header position through the StickyHeaderInterface,
 * binds that position into one cached header holder, and measures and lays it out against the
 * list's width and padding. It then shifts the header up by however much the next header on screen
 * overlaps it.
 */
package com.brimenia.setregistry.helpers;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.interfaces.StickyHeaderInterface;

/**
 * Draws the header of the section at the top of the list over the items; the next header pushes
 * it up when they meet.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderInterface mListener;
    /**
     * Created once from the adapter and rebound every frame, so the same view serves whichever
     * section is on top.
     */
    private RecyclerView.ViewHolder mHeader;

    public StickyHeaderItemDecoration(StickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View top = parent.getChildAt(0);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (top == null || adapter == null) {
            return;
        }
        // NO_POSITION means the child's adapter position is not known right now, so nothing is
        // drawn for that frame.
        int topPosition = parent.getChildAdapterPosition(top);
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = mListener.getHeaderPositionForItem(topPosition);
        // a holder of the adapter's header type, so bindHeaderData can fill it
        if (mHeader == null) {
            mHeader = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition));
        }
        mListener.bindHeaderData(mHeader, headerPosition);
        View header = mHeader.itemView;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is fixed to the list's width and height is left open, so the header takes the
        // height its own layout asks for.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(
                ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (child.getTop() > 0 && position != RecyclerView.NO_POSITION && mListener.isHeader(position)) {
                // Example: a header height of 48 with the next header's top at 30 gives an offset
                // of -18, sliding the old header 18 px up; a top of 60 gives 12, which is clamped
                // to 0.
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }
}
