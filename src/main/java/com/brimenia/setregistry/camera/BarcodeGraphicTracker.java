/*
 * Forwards each barcode that the vision detector reports as new to a callback set from outside;
 * updates, misses and completion do nothing. onNewItem calls the callback without a null check, so
 * setOnBarcodeFoundCallback has to run before detection starts.
 */
package com.brimenia.setregistry.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker for barcodes that reports each newly detected barcode to the registered callback.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
    private GraphicOverlay<BarcodeGraphic> mOverlay;
    private BarcodeGraphic mGraphic;
    public OnBarcodeFoundCallback barcodeFoundCallback;

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic barcodeGraphic) {
        mOverlay = overlay;
        mGraphic = barcodeGraphic;
    }

    public void setOnBarcodeFoundCallback(OnBarcodeFoundCallback callback){
        this.barcodeFoundCallback = callback;
    }

    /**
     * Passes a newly detected barcode to the callback.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        // Runs when the detector starts tracking a new item, not once per frame, so a barcode held
        // in view is reported once.
        barcodeFoundCallback.onBarcodeFound(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {

    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {

    }

    @Override
    public void onDone() {
    }

}
