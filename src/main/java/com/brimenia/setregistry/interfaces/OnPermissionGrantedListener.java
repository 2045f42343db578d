/*
 * Callback receiving the request code of a granted permission request.
 */
package com.brimenia.setregistry.interfaces;

public interface OnPermissionGrantedListener {
    void onPermissionGranted(int requestCode);
}
