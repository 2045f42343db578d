/*
 * CoordinatorLayout behavior that moves a FloatingActionButton in proportion to a RecyclerView
 * sibling's vertical position, scaled by the theme's action bar height. The constructor reads that
 * height once. layoutDependsOn makes the coordinator call onDependentViewChanged whenever the
 * RecyclerView moves.
 */
package com.brimenia.setregistry.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brimenia.setregistry.R;

public class ScrollAwareFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private int toolbarHeight;

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.toolbarHeight = getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, FloatingActionButton child, @NonNull View dependency) {
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child, @NonNull View dependency) {
        if (dependency instanceof RecyclerView) {
            float translationY;
            int bottomMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
            // Offset equals the button height plus bottom margin, times the RecyclerView's y in
            // toolbar heights, negated. With height 56, margin 16, toolbar 112 and y 56, the
            // result is -(72 × 0.5) = -36 px; at y 0 it is 0.
            translationY = -((child.getHeight() + bottomMargin) * (dependency.getY() / this.toolbarHeight));
            child.setTranslationY(translationY);
        }
        // Returns true, which tells CoordinatorLayout that the child's position changed.
        return true;
    }

    /**
     * Reads actionBarSize from the context's theme, falls back to 0 when the attribute is absent,
     * and truncates the pixel value to int; recycle releases the TypedArray.
     */
    public static int getToolbarHeight(Context context) {
        int result = 0;
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
        result = (int) styledAttributes.getDimension(0, result);
        styledAttributes.recycle();
        return result;
    }
}
