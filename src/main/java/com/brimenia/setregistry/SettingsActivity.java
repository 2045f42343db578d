/*
 * Settings screen: an activity that places a preference fragment under a toolbar. The fragment
 * inflates the preference XML and keeps the official-images and inventory-lock switches disabled
 * until the member's server-side preferences arrive, then enables and fills them in. While the
 * fragment is resumed, changes to the stored preferences are logged to analytics. Changes to the
 * lock and official-images switches are also posted back to the server as JSON. Turning the lock
 * off when the server reported scheduled lock dates first asks the user to confirm.
 */
package com.brimenia.setregistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.models.MemberPreferencesModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    /**
     * The nested fragment issues its requests with this same TAG, so cancelling in the activity's
     * onPause also drops the fragment's fetch and posts.
     */
    private static final String TAG = "SettingsActivity";
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_toolbar);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, new SettingsFragment())
                .commit();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkHelper.cancelRequests(TAG);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        private SwitchPreference lockInventory, officialImages;
        /**
         * Held from onAttach to onDetach and used as the Context for preferences, network calls
         * and dialogs.
         */
        private Activity activity;
        /**
         * Becomes true when the server reported lock dates and the switch was checked for them.
         * While it is true, turning the lock off goes through the confirmation dialog.
         */
        private boolean setChecked = false;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof Activity){
                this.activity = (Activity) context;
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            this.activity = null;
        }

        /**
         * The change listener is registered only between onResume and onPause, so preference
         * changes made while paused are not handled.
         */
        @Override
        public void onPause() {
            super.onPause();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);
            // Writes the XML defaults into the default SharedPreferences. The readAgain flag is
            // true.
            PreferenceManager.setDefaultValues(activity, R.xml.preferences, true);

            // Both switches stay disabled until the fetch below succeeds, and its empty error
            // handler leaves them disabled on failure.
            officialImages = (SwitchPreference) findPreference("official_images_pref");
            officialImages.setEnabled(false);
            lockInventory = (SwitchPreference) findPreference("lock_inventory_pref");
            lockInventory.setEnabled(false);

            NetworkHelper.fetch(activity, TAG, getString(R.string.get_member_preferences_url), MemberPreferencesModel.class,
                (response) -> {
                    setOfficalImagesPref(response);
                    setInventoryLockPref(response);
                }, volleyError -> { });

            Preference about = findPreference("about_preference");
            about.setTitle(getString(R.string.about_title, BuildConfig.VERSION_NAME));
            about.setSummary(getString(R.string.about_summary, BuildConfig.VERSION_CODE));

            Preference licencePreference = findPreference("licenses_preference");
            // Returning false means the click is not reported as consumed. The licences screen is
            // started either way.
            licencePreference.setOnPreferenceClickListener((clickedPreference) -> {
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.licenses_dialog_preference));
                startActivity(new Intent(activity, OssLicensesMenuActivity.class));
                return false;
            });
        }

        /**
         * Three cases. If the inventory is locked, the switch is checked. If it is unlocked with
         * lock dates, the switch is checked, setChecked is raised and the summary shows the range.
         * If it is unlocked with no dates, the switch is unchecked with the default summary.
         */
        private void setInventoryLockPref(MemberPreferencesModel memberPreferences) {
            lockInventory.setEnabled(true);
            if (memberPreferences.isInventoryLocked()) {
                lockInventory.setChecked(true);
            } else {
                lockInventory.setChecked(false);
                lockInventory.setSummary(getString(R.string.lock_inventory_summary));
                if (memberPreferences.getLockDates() != null) {
                    setChecked = true;
                    lockInventory.setChecked(true);
                    SimpleDateFormat inputDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    // Dates arrive as yyyy-MM-dd'T'HH:mm:ss text and are shown as MM/dd/yyyy in
                    // the scheduled-lock summary.
                    SimpleDateFormat outputDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

                    try {
                        Date startDate = inputDateTime.parse(memberPreferences.getLockDates().getStartDate());
                        Date endDate = inputDateTime.parse(memberPreferences.getLockDates().getEndDate());

                        String startDateReformatted = outputDate.format(startDate);
                        String endDateReformatted = outputDate.format(endDate);
                        lockInventory.setSummary(getString(R.string.inventory_lock_scheduled, startDateReformatted, endDateReformatted));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void setOfficalImagesPref(MemberPreferencesModel memberPreferences) {
            officialImages.setEnabled(true);
            officialImages.setChecked(memberPreferences.areOfficialImagesEnabled());
        }

        /**
         * add_to_collection_pref and hide_prices_pref are only logged. lock_inventory_pref and
         * official_images_pref are also sent to the server, with the other field left null.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("add_to_collection_pref")) {
                boolean isChecked = sharedPreferences.getBoolean(key, false);
                if (isChecked) {
                    AnalyticsHelper.sendEvent(TAG, "add_to_collection_pref_on");
                } else {
                    AnalyticsHelper.sendEvent(TAG, "add_to_collection_pref_off");
                }
            } else if (key.equals("hide_prices_pref")) {
                boolean isChecked = sharedPreferences.getBoolean(key, false);
                if (isChecked) {
                    AnalyticsHelper.sendEvent(TAG, "hide_prices_pref_on");
                } else {
                    AnalyticsHelper.sendEvent(TAG, "hide_prices_pref_off");
                }
            } else if (key.equals("lock_inventory_pref")) {
                boolean isChecked = sharedPreferences.getBoolean(key, false);
                if (isChecked) {
                    AnalyticsHelper.sendEvent(TAG, "lock_inventory_pref_on");
                    setMemberPreferences(true, null);
                } else {
                    AnalyticsHelper.sendEvent(TAG, "lock_inventory_pref_off");
                    // Turning the lock off after scheduled dates were reported needs confirmation.
                    // Unlock posts false, restores the default summary and clears setChecked.
                    // Cancel turns the switch back on.
                    if (setChecked) {
                        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.warning_title))
                                .setMessage(getString(R.string.unlock_inventory_warning))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.unlock), (dialog, which) -> {
                                    lockInventory.setSummary(getString(R.string.lock_inventory_summary));
                                    setMemberPreferences(false, null);
                                    setChecked = false;
                                })
                                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                                    lockInventory.setChecked(true);
                                    dialog.cancel();
                                })
                                .create();
                        alertDialog.show();
                    } else {
                        setMemberPreferences(false, null);
                    }
                }
            } else if (key.equals("official_images_pref")) {
                boolean isChecked = sharedPreferences.getBoolean(key, false);
                if (isChecked) {
                    AnalyticsHelper.sendEvent(TAG, "official_images_on");
                } else {
                    AnalyticsHelper.sendEvent(TAG, "official_images_off");
                }

                setMemberPreferences(null, sharedPreferences.getBoolean(key, false));
            }
        }

        /**
         * The JSON body is built by string concatenation, and Object parameters let null print as
         * a literal null. For example, (null, true) gives
         * {"InventoryLocked":null,"EnableOfficialImages":true}. The response is ignored and errors
         * are only printed.
         */
        private void setMemberPreferences(Object inventoryLocked, Object showOfficialImages) {
            String requestBody = "{\"InventoryLocked\":" + inventoryLocked + ",\"EnableOfficialImages\":" + showOfficialImages + "}";

            NetworkHelper.postRawBody(activity, TAG, activity.getString(R.string.update_member_preferences_url), MemberPreferencesModel.class, requestBody,
                    (response) -> {
                        //empty
                    }, (error) -> {
                        error.printStackTrace();
                    });
        }
    }
}
