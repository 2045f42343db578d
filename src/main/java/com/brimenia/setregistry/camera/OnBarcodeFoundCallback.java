/*
 * Callback interface that receives one detected Mobile Vision Barcode.
 */
package com.brimenia.setregistry.camera;

import com.google.android.gms.vision.barcode.Barcode;

public interface OnBarcodeFoundCallback {
    void onBarcodeFound(Barcode barcode);
}
