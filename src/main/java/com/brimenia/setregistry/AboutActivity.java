/*
 * Shows an about screen with the installed version name, an about dialog, and a privacy policy
 * link that opens in a Chrome Custom Tab. onCreate builds the views, creates the custom-tab helper
 * and hints the policy URL to it. onStart and onStop bind and unbind the custom tabs service, so
 * the helper created in onCreate must exist before onStart runs. Each button tap also logs an
 * analytics event under TAG.
 */
package com.brimenia.setregistry;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.CustomTabActivityHelper;
import com.brimenia.setregistry.networking.NetworkHelper;

public class AboutActivity extends BaseActivity {

    /**
     * TAG is both the analytics event source and the network request tag cancelled in onPause.
     */
    private static String TAG = "AboutActivity";
    private CustomTabActivityHelper mCustomTabActivityHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about);

        TextView version = findViewById(R.id.version);
        version.setText(getString(R.string.version) + ": " + getVersion());

        Button about = findViewById(R.id.about);
        Button privacy = findViewById(R.id.privacy);

        mCustomTabActivityHelper = new CustomTabActivityHelper();
        String prepUrl = getString(R.string.privacy_policy_url);
        Uri prepUri = Uri.parse(prepUrl);
        // Hints the policy URL to the helper before onStart binds the service, passing no extras
        // and no other likely URLs.
        mCustomTabActivityHelper.mayLaunchUrl(prepUri, null, null );

        about.setOnClickListener(view -> {
            showDialog(getString(R.string.about), getString(R.string.about_company));
            AnalyticsHelper.sendEvent(TAG, "About_Dialog");
        });

        privacy.setOnClickListener(view -> {
            String url = getString(R.string.privacy_policy_url);
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            // The custom tab toolbar takes the app's primary dark color, and the page title is
            // shown in it.
            intentBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
            intentBuilder.setShowTitle(true);
            CustomTabActivityHelper.openCustomTab(AboutActivity.this, intentBuilder.build(), Uri.parse(url), null);
            AnalyticsHelper.sendEvent(TAG, "Privacy_Policy");
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // super.onPause already cancels requests tagged BaseActivity and dismisses the progress
        // dialog; this line adds the requests tagged with this screen's TAG.
        NetworkHelper.cancelRequests(TAG);
    }

    public void showDialog(String title, String message) {
        // Uses the device default light theme; the dialog can be cancelled by back or an outside
        // tap, or closed with the Close button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final AlertDialog alertDialog = builder.create();

        // Set alert title
        builder.setTitle(title);

        // Set alert message
        builder.setMessage(message);
        builder.setCancelable(true);

        // Set alert button
        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> alertDialog.dismiss());

        // Builder.show creates a dialog from the title, message and button set above and displays
        // it.
        builder.show();
    }

    /**
     * Looks up the installed package under BuildConfig.APPLICATION_ID and returns its versionName;
     * a failed lookup only prints the stack trace.
     */
    private String getVersion(){
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return info.versionName;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop ties the custom tabs connection to the time the
        // screen is visible.
        mCustomTabActivityHelper.bindCustomTabsService(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCustomTabActivityHelper.unbindCustomTabsService(this);
    }
}
