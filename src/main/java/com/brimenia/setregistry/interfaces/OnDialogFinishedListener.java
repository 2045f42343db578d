/*
 * Callback for a finished dialog; the flag tells whether a result was received.
 */
package com.brimenia.setregistry.interfaces;

public interface OnDialogFinishedListener {

    void onDialogFinished(boolean receivedResult);
}
