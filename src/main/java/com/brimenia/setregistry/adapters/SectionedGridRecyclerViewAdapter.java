/*
 * Wraps a base RecyclerView adapter and places full-width section header rows between its items in
 * a grid. setSections sorts the sections by where each starts in the base adapter and stores each
 * one in mSections under its position in the combined list. The methods that map positions, pick
 * view types, bind rows and give ids all read that store. A data observer registered in the
 * constructor receives the base adapter's changes and either translates their positions or lays
 * the headers out again. The StickyHeaderInterface methods let a sticky-header decoration find and
 * bind the header above any row.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.interfaces.StickyHeaderInterface;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderInterface {

    /**
     * Holds the header row's title, points text and divider, found in the inflated section layout;
     * bindHeader fills all three from the Section stored at that row.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView sectionPoints;
        public View sectionDivider;

        public SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_text);
            sectionDivider = view.findViewById(R.id.section_divider);
            sectionPoints = (TextView) view.findViewById(R.id.section_points);
        }

    }

    public static class Section {

        /**
         * Base adapter position of the first item under this header.
         */
        int firstPosition;
        /**
         * Position of the header in the combined list, set by setSections to firstPosition plus
         * the number of headers sorted before it.
         */
        int sectionedPosition;
        CharSequence title;
        CharSequence points;
        int backgroundColor;

        public Section(int firstPosition, CharSequence title, CharSequence points, int backgroundColor) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.points = points;
            this.backgroundColor = backgroundColor;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getPoints() {
            return points;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

    }

    private final Context mContext;
    private static final int SECTION_TYPE = 0;
    /**
     * Turns false whenever the base adapter reports zero items, which makes getItemCount return 0
     * so headers never show over an empty list.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private int mTextResourceId;
    private LayoutInflater mLayoutInflater;
    private RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by sectionedPosition. A SparseArray keeps its keys in ascending order, so valueAt(i)
     * walks the headers from top to bottom, and the early breaks in both position mappers depend
     * on that.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private RecyclerView mRecyclerView;

    /**
     * The RecyclerView must already have a GridLayoutManager, because the constructor casts its
     * layout manager to install the span lookup.
     */
    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView recyclerView,
                                            RecyclerView.Adapter baseAdapter) {

        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        mRecyclerView = recyclerView;

        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                // Base positions become sectioned ones; headers inside the range refresh too.
                int start = positionToSectionedPosition(positionStart);
                // With section starts 0 and 3, a change to base items 2..3 maps to rows 3 and 5,
                // so three rows refresh, including the header at row 4.
                notifyItemRangeChanged(start, positionToSectionedPosition(positionStart + itemCount - 1) + 1 - start);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                // Inserts and removals rebuild every section through setSections, which ends in
                // notifyDataSetChanged rather than a ranged notification.
                shiftSections(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                shiftSections(positionStart, -itemCount);
            }

        });

        final GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // A header takes the whole row and each base item takes one span.
                return (isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1);
            }

        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers use view type 0, so getItemViewType adds 1 to every base type and this line
        // subtracts it again before delegating.
        if (viewType == SECTION_TYPE) {
            final View sectionView = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(sectionView);
        } else {
            return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            bindHeader(holder, position);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    /**
     * The position must be a header key in mSections and the holder must be a SectionViewHolder;
     * otherwise the lookup or the cast fails.
     */
    private void bindHeader(RecyclerView.ViewHolder sectionViewHolder, int position) {
        ((SectionViewHolder)sectionViewHolder).title.setText(mSections.get(position).title);
        ((SectionViewHolder)sectionViewHolder).sectionPoints.setText(mSections.get(position).points);
        ((SectionViewHolder)sectionViewHolder).sectionDivider.setBackgroundColor(mSections.get(position).backgroundColor);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public void setSections(Section[] sections) {

        mSections.clear();
        // Sorting by start position lets the loop below give each header its offset in a single
        // pass.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section first, Section second) {
                return (first.firstPosition == second.firstPosition)
                        ? 0
                        : ((first.firstPosition < second.firstPosition) ? -1 : 1);
            }
        });
        // Each header pushes the later ones down by one. Starts 0 and 3 give header keys 0 and 4,
        // with base items 0..2 at rows 1..3 and base item 3 at row 5.
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();

    }

    /**
     * Moves the sections that start after the base position by the count of items inserted (or,
     * when negative, removed) there, then lays the headers out again.
     */
    private void shiftSections(int positionStart, int count) {
        Section[] sections = new Section[mSections.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = mSections.valueAt(i);
            // Only sections starting after positionStart move, so a section that starts exactly
            // there keeps its start. Math.max pulls a start that fell inside a removed range back
            // to positionStart: removing two items at base 1 moves a start of 3 to 1.
            if (sections[i].firstPosition > positionStart) {
                sections[i].firstPosition = Math.max(positionStart, sections[i].firstPosition + count);
            }
        }
        setSections(sections);
    }

    /**
     * Adds one for each section whose firstPosition is at or before the base position. With starts
     * 0 and 3, base 3 gets an offset of 2 and maps to row 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }

        return position + offset;
    }

    /**
     * Returns NO_POSITION for a header row. Otherwise it subtracts one for each header at or above
     * the row, so row 5 with headers at 0 and 4 maps back to base 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, which keeps them
        // distinct from one another.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Base items plus one row per header, or 0 while the base adapter is empty.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks upward from itemPosition to the nearest header at or above it. If no header is
        // found, it returns 0.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return mSectionResourceId;
    }

    @Override
    public void bindHeaderData(RecyclerView.ViewHolder header, int headerPosition) {
        bindHeader(header, headerPosition);
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return isSectionHeaderPosition(itemPosition);
    }

}
