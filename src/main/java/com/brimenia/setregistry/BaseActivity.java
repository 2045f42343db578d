/*
 * Base class for the app's screens. It shares one lazily created progress dialog, sign-out,
 * handling of the home button, the camera step after permission, and the achievement popup.
 * showProgressDialog creates the dialog, updateProgressDialogText reuses it, and
 * hideProgressDialog discards it, so callers check isProgressDialogShowing before showing it
 * again. onPause cancels requests tagged BaseActivity and dismisses the dialog but keeps the
 * reference. Showing achievements stores medal IDs and a badge count in the package-named
 * SharedPreferences.
 */
package com.brimenia.setregistry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brimenia.setregistry.fragments.AchievementDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BaseActivity class that inherits AppCompatActivity
 * This BaseActivity is used by other activities to inherit default functionalities such as
 * the methods below amongst others
 * Holds the onOptionsItemSelected which lets the action bar home button close the activity.
 */
public class BaseActivity extends AppCompatActivity {

    private final static String TAG = "BaseActivity";
    /**
     * Empty until setUsername is called; showAchievements passes it to the achievement dialog.
     */
    protected String username = "";
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only requests tagged "BaseActivity" are cancelled here; requests under a subclass's own
        // tag are not covered.
        NetworkHelper.cancelRequests(TAG);

        // dismiss keeps the instance, so a later showProgressDialog reuses it with the cancelable
        // setting it was created with.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults means the request was cancelled. On a grant the camera opens
            // with fixed flags, and the permission code is reused as its request code.
            case InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //open the camera
                    InventoryHelper.launchCameraActivity(this, false,true, false, InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE);
                    
                } else {
                    // permission denied, report to analytics
                    AnalyticsHelper.sendEvent(TAG, "Camera_Permission_Denied");
                }
                return;
            }
        }
    }

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * cancelable is applied only when the dialog is created. Example: after onPause dismisses a
     * dialog created with false, showProgressDialog("b", true) reuses it, and it stays
     * non-cancelable.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(cancelable);
        }

        mProgressDialog.setMessage(message);

        // only show the dialog while the activity is not finishing
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Changes only the text of an existing dialog, even one that is not showing; with no dialog it
     * creates and shows a non-cancelable one.
     */
    public void updateProgressDialogText(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        } else {
            showProgressDialog(message);
        }
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void hideProgressDialog() {
        // A dialog already dismissed by onPause is not showing, so this keeps that instance; it is
        // also kept while the activity is finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            // drop the instance so the next call creates a fresh dialog
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showNetworkErrorToast() {
        // Closes any progress dialog before showing the error toast.
        hideProgressDialog();
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Overwrites the stored access token with an empty string instead of removing the key, and
     * clears all WebView cookies. finish() then takes this screen off the back stack behind the
     * login screen.
     */
    public void signoutUser() {
        //clear accessToken
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.local_only_prefs_key), MODE_PRIVATE);
        sharedPreferences.edit().putString(getString(R.string.accessTokenKey), "").apply();

        //remove webview cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        //back to login page
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    //the action bar home button closes the activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; any other item goes to the default handling.
        int id = item.getItemId();
        //handle button click
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty list does nothing. The popup shows the entry with the most points; a tie keeps the
     * earlier one because the test is strict, so points 10, 30, 30 pick the second. With animate
     * set, every ID in the list, not only the best, is added to the new-medals set, and the badge
     * count grows by the list size.
     */
    public void showAchievements(List<AchievementModel> achievements, boolean animate) {
        if (!achievements.isEmpty()){
            //show best achievement
            AchievementModel best = achievements.get(0);

            for (AchievementModel achievement : achievements) {
                if (achievement.getPoints() > best.getPoints()) {
                    best = achievement;
                }
            }

            //show popup
            AchievementDialogFragment dialog = new AchievementDialogFragment().newInstance(best, getUsername());
            dialog.show(getSupportFragmentManager(), dialog.getTag());

            if (animate) {
                AnalyticsHelper.sendEvent(TAG, "achievement_earned");

                //save achievements locally
                SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // The set from getStringSet must not be modified in place, so a copy is edited and
                // written back.
                Set<String> newMedals = new HashSet<>(preferences.getStringSet(getString(R.string.new_medals_list_key), new HashSet<>()));

                for (AchievementModel achievement : achievements){
                    newMedals.add(String.valueOf(achievement.getAchievementId()));
                }

                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putStringSet(getString(R.string.new_medals_list_key), newMedals).apply();

                //increment badge count for badge icon
                int badgeCount = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(getString(R.string.medal_badge_count_key), 0);
                // Example: a stored count of 3 and two achievements in the list give 5.
                badgeCount = badgeCount + achievements.size();
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt(getString(R.string.medal_badge_count_key), badgeCount).apply();

                //show badge if this is the main activity
                if (this instanceof MainActivity) {
                    ((MainActivity)this).setBadgeCount();
                }
            } else {
                AnalyticsHelper.sendEvent(TAG, "view_achievement");
            }
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
