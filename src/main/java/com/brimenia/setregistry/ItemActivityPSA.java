package com.brimenia.setregistry;

import com.brimenia.setregistry.models.item.ItemDetail;

/**
 * Item screen for graded items: the base item screen with its layout and the price guide value.
 */
public class ItemActivityPSA extends ItemActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_item_psa;
    }

    /**
     * Adds the price guide value with its change arrow to the base details.
     */
    @Override
    protected void setupItemDetails(ItemDetail itemDetail) {
        super.setupItemDetails(itemDetail);
        if (itemDetail != null) {
            setupPriceGuideValue(itemDetail.getPriceGuideValue(), itemDetail.getPriceGuideValueChange());
        }
    }
}
