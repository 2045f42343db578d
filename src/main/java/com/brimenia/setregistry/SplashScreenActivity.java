/*
 * Decides where the app goes at startup. A notification carrying a URL opens that URL and skips
 * everything else; otherwise, after a short delay, one read of the Firebase database root either
 * shows a maintenance dialog or routes to onboarding, login or a dashboard fetch, based on local
 * preferences. The dashboard fetch leads to MainActivity or the EULA, and a failed fetch signs the
 * user out. Because onPause cancels requests tagged with TAG, the fetchingDashboard flag lets
 * onResume send a dropped dashboard fetch again.
 */
package com.brimenia.setregistry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brimenia.setregistry.helpers.EULAHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.networking.NetworkHelper;

public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = "SplashScreenActivity";

    /**
     * Holds this activity so the Firebase listener can start and finish screens through it.
     */
    private Activity activity;
    /**
     * Root of the Realtime Database; its direct children carry the maintenance settings read
     * below.
     */
    private DatabaseReference databaseReference;

    /**
     * Milliseconds the splash waits before reading the database.
     */
    private final int SPLASH_DISPLAY_LENGTH = 600;
    // True from a dashboard fetch until its answer, so that one cancelled by onPause is sent again
    // on resume.
    private boolean fetchingDashboard = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened from a notification with a URL, the app shows that URL through ACTION_VIEW and
        // closes the splash without reading the database.
        if(getIntent().hasExtra("notification_url")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("notification_url"))));
            finish();
        } else {
            setContentView(R.layout.activity_splashscreen);

            // Draw the status bar background and make it white
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.WHITE);
            }

            activity = this;
            databaseReference = FirebaseDatabase.getInstance().getReference();
            // Local-only preferences hold the first-launch flag and the access token that the
            // routing below checks.
            SharedPreferences appPrefs = getSharedPreferences(getString(R.string.local_only_prefs_key), MODE_PRIVATE);

            // After the delay the root is read once; either outcome of that read decides the next
            // screen.
            new Handler().postDelayed(() -> {

                databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Nothing is shown or opened once the user has backed out of the splash.
                        if (isFinishing()) {
                            return;
                        }
                        String title = getString(R.string.maintenance_title);
                        String message = getString(R.string.maintenance_message);
                        // These defaults keep the app running with the bundled maintenance texts
                        // when the database lacks the matching children.
                        boolean isServiceActive = true;
                        Integer requiredVersion = 0;

                        // Only children keyed title, message and isServiceActive are used; any
                        // other key is skipped.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (snapshot.getKey().equals("title")) {
                                title = snapshot.getValue(String.class);
                            } else if (snapshot.getKey().equals("message")) {
                                message = snapshot.getValue(String.class);
                            } else if (snapshot.getKey().equals("isServiceActive")) {
                                isServiceActive = snapshot.getValue(Boolean.class);
                            }

                        }

                        // requiredVersion stays 0 here, so the version comparison always holds and
                        // the dialog appears exactly when isServiceActive is false.
                        if(!isServiceActive && 193 >= requiredVersion) {
                            showDialog(title, message);
                        } else {
                            // The flag defaults to true, so an install that has never stored it
                            // goes to onboarding first.
                            if (appPrefs.getBoolean(getString(R.string.isFirstLaunchKey), true)) {
                                Intent createIntent = new Intent(activity, OnboardingActivity.class);
                                activity.startActivity(createIntent);
                                activity.finish();
                            } else if (!appPrefs.getString(getString(R.string.accessTokenKey), "").equals("")) {
                                fetchDashboard();
                            } else {
                                Intent createIntent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(createIntent);
                                activity.finish();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (isFinishing()) {
                            return;
                        }
                        // A failed database read falls through to the same routing without any
                        // maintenance check, so an unreachable database does not block startup.
                        if (appPrefs.getBoolean(getString(R.string.isFirstLaunchKey), true)) {
                            Intent createIntent = new Intent(activity, OnboardingActivity.class);
                            activity.startActivity(createIntent);
                            activity.finish();
                        } else if (!appPrefs.getString(getString(R.string.accessTokenKey), "").equals("")) {
                            fetchDashboard();
                        } else {
                            Intent createIntent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(createIntent);
                            activity.finish();
                        }
                    }

                });
            }, SPLASH_DISPLAY_LENGTH);
        }

        FirebaseCrashlytics.getInstance().log("SplashScreenActivity");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The pending dashboard request is dropped here, but fetchingDashboard stays true so
        // onResume sends it again.
        NetworkHelper.cancelRequests(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fetchingDashboard) {
            fetchDashboard();
        }
    }

    /**
     * The flag is set before sending so a cancel in onPause leaves it true; both callbacks clear
     * it when an answer arrives.
     */
    private void fetchDashboard() {
        fetchingDashboard = true;
        Helpers.fetchDashboard(this, TAG, dashboard -> {
            fetchingDashboard = false;
            // A null dashboard is handled like a failed request: the user is signed out and shown
            // a generic error.
            if(dashboard == null) {
                FirebaseCrashlytics.getInstance().log("Fetch dashboard - NULL");
                signoutUser();
                Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
                return;
            }

            // A user who has agreed to the EULA goes to MainActivity with the dashboard and the
            // splash closes; otherwise the EULA is shown and the splash stays open under it.
            if(dashboard.hasAgreedToEula()) {
                FirebaseCrashlytics.getInstance().log("Fetch dashboard - success: " + dashboard.getMemberId());

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("dashboard", dashboard);
                startActivity(intent);

                finish();
            } else {
                EULAHelper.showEULA(this, dashboard);
            }
        },
        error -> {
            // On failure the user is signed out and shown a generic error, and the error is logged
            // under TAG.
            fetchingDashboard = false;
            FirebaseCrashlytics.getInstance().log("Fetch dashboard - fail");
            signoutUser();
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            Log.d(TAG, error.toString());
        });
    }

    /**
     * The dialog cannot be cancelled, so its Close button is the only way out and it also finishes
     * the activity.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.close), (dialog1, which) -> {
            dialog.dismiss();
            finish();
        });

        builder.show();
    }
}
