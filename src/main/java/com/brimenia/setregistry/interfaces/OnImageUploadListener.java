package com.brimenia.setregistry.interfaces;

import com.brimenia.setregistry.models.AchievementResultModel;

/**
 * Upload progress callbacks; onNextImage reports which image is being uploaded, out of total.
 */
public interface OnImageUploadListener {

    void onImageUploadSuccess(AchievementResultModel response);

    void onImageUploadError();

    void onNextImage(int current, int total);
}
