/*
 * A single no-argument callback signalling an achievement action.
 */
package com.brimenia.setregistry.interfaces;

public interface OnAchievementActionListener {

    void onAchievementAction();
}
