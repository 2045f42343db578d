/*
 * Adapter contract for sticky headers: it maps items to header positions, supplies and binds each
 * header's layout, and identifies header rows.
 */
package com.brimenia.setregistry.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderInterface {

    int getHeaderPositionForItem(int itemPosition);

    int getHeaderLayout(int headerPosition);

    void bindHeaderData(RecyclerView.ViewHolder viewHolder, int headerPosition);

    boolean isHeader(int itemPosition);
}
