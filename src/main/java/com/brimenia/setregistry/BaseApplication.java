/*
 * Sets up the whole app process and holds static state. onCreate gets the Firebase Analytics
 * instance, keeps the application context in a static field, and registers a Glide-based image
 * loader for the drawer library. getAppContext and getContentResolverSingleton rely on onCreate
 * having run first. The navigation drawer is held statically and stays null until setNavDrawer is
 * called.
 */
package com.brimenia.setregistry;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

public class BaseApplication extends MultiDexApplication {
    private static Context mAppContext;
    private static Drawer drawer;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        //initialize Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Kept static so code without a Context can reach the application context and its
        // ContentResolver.
        mAppContext = getApplicationContext();

        //image loader for the drawer
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                // Loads the URI's string form with Glide and ignores the placeholder; cancel does
                // nothing, so a load already started is not stopped.
                Glide.with(getApplicationContext()).load(uri.toString()).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
            }
        });
    }

    public FirebaseAnalytics getFirebaseObject() {
        return mFirebaseAnalytics;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static ContentResolver getContentResolverSingleton() {
        return mAppContext.getContentResolver();
    }

    public static void setNavDrawer(Drawer d) {
        BaseApplication.drawer = d;
    }

    public static Drawer getNavDrawer() {
        return BaseApplication.drawer;
    }
}
