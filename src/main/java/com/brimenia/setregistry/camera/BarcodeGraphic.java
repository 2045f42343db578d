package com.brimenia.setregistry.camera;

/**
 * Graphic of a detected barcode on the camera's graphic overlay.
 */
public class BarcodeGraphic {

    BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay) {
    }
}
