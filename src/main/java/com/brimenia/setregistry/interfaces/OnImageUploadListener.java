package com.brimenia.setregistry.interfaces;

import com.brimenia.setregistry.models.AchievementResultModel;

/**
 * Upload progress callbacks; onNextImage reports images uploaded so far out of total.
 */
public interface OnImageUploadListener {

    void onImageUploadSuccess(AchievementResultModel response);

    void onImageUploadError();

    void onNextImage(int uploaded, int total);
}
