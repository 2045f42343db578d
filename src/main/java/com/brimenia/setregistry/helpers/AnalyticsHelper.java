/*
 * Reports each event twice: to logcat, tagged with the screen name, and to Firebase Analytics,
 * using the message as the event name with an empty parameter bundle.
 */
package com.brimenia.setregistry.helpers;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brimenia.setregistry.BaseApplication;

public class AnalyticsHelper {
    public static void sendEvent(String screenName, String message) {
        Bundle analyticsBundle = new Bundle();
        Log.d("AnalyticsHelper", screenName + ": " + message);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(BaseApplication.getAppContext());

        analytics.logEvent(message, analyticsBundle);
    }
}
