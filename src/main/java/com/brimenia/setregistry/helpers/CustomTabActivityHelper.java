package com.brimenia.setregistry.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds to the browser's Custom Tabs service so URLs can be pre-loaded, and opens Custom Tabs.
 */
public class CustomTabActivityHelper {
    private CustomTabsClient mClient;
    private CustomTabsSession mSession;
    private CustomTabsServiceConnection mConnection;

    /**
     * Opens a URI when no app can show it in a Custom Tab.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Opens the URI in a Custom Tab; if no app handles it, the fallback (when given) opens it.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        try {
            customTabsIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        }
    }

    /**
     * Binds to the Custom Tabs service of the browser that supports it, if any.
     */
    public void bindCustomTabsService(Activity activity) {
        if (mConnection != null) {
            return;
        }
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
                mSession = null;
            }
        };
        if (CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            mConnection = connection;
        }
    }

    /**
     * Unbinds from the Custom Tabs service.
     */
    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) {
            return;
        }
        activity.unbindService(mConnection);
        mConnection = null;
        mClient = null;
        mSession = null;
    }

    /**
     * Tells the browser a URL is likely to be opened; does nothing until the service is connected.
     */
    public void mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null) {
            return;
        }
        if (mSession == null) {
            mSession = mClient.newSession(null);
        }
        if (mSession != null) {
            mSession.mayLaunchUrl(uri, extras, otherLikelyBundles);
        }
    }
}
