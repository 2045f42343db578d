/*
 * Success and failure callbacks; only success carries a SetActionsResponse.
 */
package com.brimenia.setregistry.interfaces;

import com.brimenia.setregistry.models.SetActionsResponse;

public interface OnResultListener {

    void onResultSuccess(SetActionsResponse response);

    void onResultFailure();
}
