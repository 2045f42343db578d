package com.brimenia.setregistry.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory used by the multi-processor; it hands out one shared barcode tracker for every barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    /**
     * Shared by every barcode, so a callback set through getTracker applies to all of them.
     */
    private BarcodeGraphicTracker tracker;


    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        mGraphicOverlay = barcodeGraphicOverlay;
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay); //create the Graphic
        tracker = new BarcodeGraphicTracker(mGraphicOverlay, graphic); //create the tracker
    }

    /**
     * Returning one tracker means every detected barcode reports through the same callback.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        //The same tracker instance is returned for every barcode
        return this.tracker;
    }


    public BarcodeGraphicTracker getTracker(){
        return tracker;
    }

}
