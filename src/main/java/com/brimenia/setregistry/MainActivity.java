/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a bottom bar whose five items
 * switch among five fragments that onCreate adds once and that are afterwards only shown or
 * hidden. It also fetches the member profile for the drawer header. NFC tag URIs arrive through
 * foreground dispatch and onNewIntent and become quick-add requests. A new profile photo from the
 * camera or gallery comes back through the permission and activity-result callbacks, is resized,
 * rotated and uploaded. The medal badge count and the new-medals list live in the preferences file
 * named after the package, while the what's-new flag lives in a separate local-only file.
 */
package com.brimenia.setregistry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.brimenia.setregistry.fragments.HomeFragment;
import com.brimenia.setregistry.fragments.InventoryFragment;
import com.brimenia.setregistry.fragments.MedalsFragment;
import com.brimenia.setregistry.fragments.RemovalRequestDialogFragment;
import com.brimenia.setregistry.fragments.SetsFragment;
import com.brimenia.setregistry.fragments.ShowcasesFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.CustomNavigationDrawer;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.ImageHelper;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.helpers.QuickAddHelper;
import com.brimenia.setregistry.models.AccountHeaderModel;
import com.brimenia.setregistry.models.dashboard.Dashboard;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private BottomNavigationView bottomBar;
    private Toolbar toolbar;
    /**
     * Built in onCreate; its account header entry with identifier 12345 is the one that both the
     * profile fetch and setNewProfileImage update.
     */
    private CustomNavigationDrawer navDrawer;
    /**
     * One instance of each tab, created in onCreate and kept for the activity's life;
     * switchFragment and onActivityResult read these fields directly, so they must be set before
     * the bar can be used.
     */
    private Fragment inventoryFrag, homeFrag, medalsFrag, setsFrag, showcasesFrag;
    private NfcAdapter mAdapter;
    /**
     * Relaunches this same activity with SINGLE_TOP, so a scanned tag is delivered to onNewIntent
     * of the running instance; enableNFC passes it to foreground dispatch.
     */
    private PendingIntent mPendingIntent;
    /**
     * Holds only the most recent dialog built by showDialog; each call replaces it.
     */
    private AlertDialog dialog;
    /**
     * Absolute path of the file the camera writes to, set by createImageFile and read when the
     * capture result arrives; onSaveInstanceState keeps it so it survives recreation while the
     * camera app is open.
     */
    private String imagePath;
    /**
     * Null until the profile request succeeds; setNewProfileImage falls back to an empty name and
     * email while it is null.
     */
    private AccountHeaderModel accountHeaderModel;
    public static final int INVENTORY_FRAGMENT = 1001;
    public static final int SETS_FRAGMENT = 1002;
    public static final int MEDALS_FRAGMENT = 1003;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // Restores the capture path saved by onSaveInstanceState, for a camera result that
            // arrives after recreation.
            imagePath = savedInstanceState.getString("imagePath");
        }

        bottomBar = findViewById(R.id.navigation);

        //setup toolbar
        toolbar = findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

       // The drawer object is kept here for later header updates, while the drawer returned by
       // setupNavigationDrawer is handed to BaseApplication.
       navDrawer = new CustomNavigationDrawer(this, toolbar, "", "", "");
        BaseApplication.setNavDrawer(navDrawer.setupNavigationDrawer());

        //update the account name
        NetworkHelper.getUserProfile(this, TAG, accountModel -> {
            accountHeaderModel = accountModel;
            navDrawer.getAccountHeader().updateProfileByIdentifier(new ProfileDrawerItem()
                    .withName(accountHeaderModel.getUsername())
                    .withEmail(accountHeaderModel.getEmail())
                    .withIcon(String.format(getString(R.string.profile_image_base_url),
                            accountHeaderModel.getProfileImage()))
                    .withIdentifier(12345));
            setUsername(accountHeaderModel.getUsername());
            // Also handed to the drawer, so the drawer works from the same account data as the
            // header.
            navDrawer.setProfileModel(accountModel);


        }, error -> {
            //do nothing
        });


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (!transaction.isEmpty()) {

            transaction.remove(homeFrag);
            transaction.remove(inventoryFrag);
            transaction.remove(setsFrag);
            transaction.remove(medalsFrag);
            transaction.remove(showcasesFrag);
            transaction.commitAllowingStateLoss();
        }


        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE);
        // The key is the version code as text, the key showWhatsNewDialog writes, so both change
        // together. It is set only when Close is pressed, so a dialog dismissed any other way
        // shows again on the next launch.
        boolean exists = sharedPreferences.getBoolean(String.valueOf(BuildConfig.VERSION_CODE), false);
        if (!exists) {
            showWhatsNewDialog();
        }

        // The dashboard arrives as a serializable extra; when it is absent the medals fragment
        // gets member id 0 and the crash key is set to the text dashboard_null instead of an id.
        Dashboard dashboard = (Dashboard) getIntent().getSerializableExtra("dashboard");
        int memberId = 0;
        if (dashboard != null) {
            memberId = dashboard.getMemberId();
            FirebaseCrashlytics.getInstance().setCustomKey("main_activity_dashboard", dashboard.getMemberId());

        } else {

            FirebaseCrashlytics.getInstance().setCustomKey("main_activity_dashboard", "dashboard_null");


        }
        // Fragments are created anew on each onCreate; with no saved fragment state there are no
        // restored copies to clash with them.
        homeFrag = HomeFragment.newInstance(dashboard);
        inventoryFrag = InventoryFragment.newInstance();
        setsFrag = SetsFragment.newInstance();
        medalsFrag = MedalsFragment.newInstance(memberId);
        showcasesFrag = ShowcasesFragment.newInstance();

        // Home is added visible and the other four hidden, all in the same container, so switching
        // tabs only toggles visibility and each fragment keeps its views and loaded data.
        transaction.add(R.id.content_frame, homeFrag);
        transaction.add(R.id.content_frame, inventoryFrag).hide(inventoryFrag);
        transaction.add(R.id.content_frame, setsFrag).hide(setsFrag);
        transaction.add(R.id.content_frame, showcasesFrag).hide(showcasesFrag);
        transaction.add(R.id.content_frame, medalsFrag).hide(medalsFrag);
        // Allows the commit even if state has already been saved, so onCreate does not throw in
        // that case.
        transaction.commitAllowingStateLoss();


        bottomBar.inflateMenu(R.menu.bottom_navigation_with_medals);
        bottomBar.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Passes false because the bar has already moved its selection when this listener runs.
        bottomBar.setOnNavigationItemSelectedListener(
                item -> {
                    switchFragment(item.getItemId(), false);
                    return true;
                });
        // With a reselection listener set, tapping the current item calls this empty handler
        // instead of the selection listener, so the current tab's transaction and analytics event
        // are not repeated.
        bottomBar.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

            }
        });


        //NFC setup
        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // FLAG_IMMUTABLE only exists from API 23, so older versions pass no flags.
        if (Build.VERSION.SDK_INT >= 23) {
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE);
        } else {
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

    }


    @Override
    public void onResume() {
        super.onResume();


        // Reads the preferences file named after the package, where the medal badge count is kept,
        // not the local-only file used for the what's-new flag.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        int badgeCount = prefs.getInt(getString(R.string.medal_badge_count_key), 0);

        // At 0 nothing is drawn, and a badge already on the item stays until removeBadge takes it
        // off.
        if (badgeCount > 0) {
            setBadgeCount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop any pending requests from doing anything to this activity if it is going away
        NetworkHelper.cancelRequests(TAG);
        if (mAdapter != null) {
            // Foreground dispatch must end before the activity leaves the foreground, so the
            // dispatch enabled by enableNFC is undone here on every pause.
            mAdapter.disableForegroundDispatch(this);
        }


    }

    @Override
    public void onStop() {
        super.onStop();

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        int badgeCount = prefs.getInt(getString(R.string.medal_badge_count_key), 0);

        // Only when the badge count is 0 is the stored list of new medals reset to an empty set; a
        // positive count keeps the list for the next visit.
        if (badgeCount == 0) {
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putStringSet(getString(R.string.new_medals_list_key), new HashSet<>()).apply();
        }

    }

    /**
     * Does not call super, so no fragment state is written. After recreation the fragment manager
     * restores nothing, and onCreate adds all five tabs afresh. Only the path of the camera's
     * profile photo is kept, for its result.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // With SINGLE_TOP, a tag scanned during foreground dispatch arrives here instead of
        // starting a new activity.
        handleNFCIntent(intent);

    }

    private void handleNFCIntent(Intent intent) {

        if (intent.getData() != null) {
            Uri data = intent.getData();
            // Only URIs carrying both the tagID and tac query parameters are acted on; any other
            // intent data is ignored without a message.
            if (data.getQueryParameter("tagID") != null && data.getQueryParameter("tac") != null) {

                AnalyticsHelper.sendEvent(TAG, "quick_add_nfc");
                Log.d(TAG, "tagID = " + data.getQueryParameter("tagID"));

                Log.d(TAG, "tac = " + data.getQueryParameter("tac"));
                // The whole URI text is sent, not the two parameters, so the server receives them
                // as they were read from the tag.
                quickAddNFCCert(data.toString());
            }

        }

    }


    private void quickAddNFCCert(String url) {


        // Reuses the scanning dialog opened by enableNFC when it is still up, changing only its
        // text, so two progress dialogs are never stacked.
        if (isProgressDialogShowing()) {
            updateProgressDialogText(getString(R.string.adding_message));
        } else {
            showProgressDialog(getString(R.string.adding_message));
        }


       NetworkHelper.addItemByCert(this, TAG, "", NetworkHelper.EntryMode.NFC.getValue(), url, response -> {

            if (response != null) {
                // A positive item id together with a status of added or already registered leads
                // to a dialog offering to open the item.
                if (response.getItemId() > 0 && (response.getResultStatus() == QuickAddHelper.STATUS_ADDED || response.getResultStatus() == QuickAddHelper.STATUS_ALREADY_REGISTERED)) {

                    // Only a new addition changes the inventory, so only then is the inventory
                    // list refreshed.
                    if (response.getResultStatus() == QuickAddHelper.STATUS_ADDED) {
                        InventoryFragment inventoryFragment = ((InventoryFragment) inventoryFrag);
                        inventoryFragment.fetchInventoryList(true);
                    }


                    showDialog("", response.getResultMessage(), this.getString(R.string.view_item), (dialog1, which) -> {
                        Intent intent = new Intent(MainActivity.this, ItemActivityPSA.class);
                        intent.putExtra("itemId", response.getItemId());
                        startActivity(intent);
                    });
                } else if (response.getResultStatus() == QuickAddHelper.STATUS_ALREADY_REGISTERED_OTHER_MEMBER) {

                    RemovalRequestDialogFragment removalRequestDialogFragment = new RemovalRequestDialogFragment();
                    removalRequestDialogFragment = RemovalRequestDialogFragment.newInstance(homeFrag.getView(), response.getCertNo());
                    removalRequestDialogFragment.show(getFragmentManager(), "removalRequestDialog");


                } else {
                    // No listener is passed, so showDialog adds no positive button and only Close
                    // appears.
                    showDialog("", response.getResultMessage(), this.getString(R.string.close), null);
                }

            }

           // Reached even when the response is null; in that case no dialog is shown and only the
           // progress dialog is closed.
           if (isProgressDialogShowing()) {
               hideProgressDialog();
           }

        }, error -> {

            Helpers.showErrorToast(this);
            if (isProgressDialogShowing()) {
                hideProgressDialog();
            }

        });


    }


    private void showDialog(String title, String message, String positiveButtonText, DialogInterface.OnClickListener listener) {

        // Closes any progress dialog first, so the result dialog is not left underneath it.
        if (isProgressDialogShowing()) {
            hideProgressDialog();
        }
        dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The positive button exists only when a listener is given; without one the text argument
        // is ignored.
        if (listener != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, listener
            );
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, MainActivity.this.getString(R.string.close), (dialog1, which) -> dialog
                .dismiss());

        // Skips showing when the activity is finishing, so a late network result does not open a
        // dialog on a closing window.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Public entry point for starting a scan; it must run while the activity is resumed, and
     * onPause turns the dispatch off again.
     */
    public void enableNFC() {
        if (mAdapter != null) {
            // Null filters and tech lists mean any tag is sent to this activity while it is in
            // front.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }


        // The cancel handler is attached only when this call opens the dialog; if a progress
        // dialog is already up, dispatch stays on until onPause.
        if (!isProgressDialogShowing()) {

            // Opens a progress dialog that the user can cancel; cancelling it stops dispatch at
            // once.
            showProgressDialog(getString(R.string.scanning), true);
            getProgressDialog().setOnCancelListener(dialog -> {
                if (mAdapter != null) {
                    mAdapter.disableForegroundDispatch(this);
                }
            });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("PERMISSIONS", "main activity");
        // Each branch checks the request code and only the first grant result, so a request with
        // several permissions is decided by its first one.
        if (requestCode == Helpers.REQUEST_IMAGE_CAPTURE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //means if camera permission if granted
            Helpers.launchCamera(this, createImageFile());

            AnalyticsHelper.sendEvent(TAG, "update_profile_image_camera");

        } else if (requestCode == Helpers.REQUEST_IMAGE_GALLERY && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //storage permission granted, open the gallery
            Helpers.dispatchGalleryIntent(this);
            AnalyticsHelper.sendEvent(TAG, "update_profile_image_gallery");
        } else if (requestCode == InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This request code and the quick-add scan code below both relaunch with
            // CAMERA_PERMISSION_REQUEST_CODE as the result code; they differ only in the second
            // flag passed.
            InventoryHelper.launchCameraActivity(this, false, true, false, InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE);
        } else if (requestCode == InventoryHelper.REQUEST_QUICK_ADD_SCAN_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            InventoryHelper.launchCameraActivity(this, false, false, false, InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE);
        } else if (requestCode == InventoryHelper.REQUEST_WHAT_IF_SCAN_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            InventoryHelper.launchCameraActivity(this, true, false, false, InventoryHelper.REQUEST_WHAT_IF_SCAN_CAMERA);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            AnalyticsHelper.sendEvent(TAG, "Camera_Permission_Denied");
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first forwarded to the fragment of the selected tab, whatever the result
        // code, so fragments see results for requests they started; an unknown selection falls
        // back to home.
        switch (bottomBar.getSelectedItemId()) {
            case R.id.action_item1:
                homeFrag.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.action_item2:
                inventoryFrag.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.action_item3:
                setsFrag.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.action_item4:
                showcasesFrag.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.action_item5:
                medalsFrag.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                homeFrag.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // The profile photo steps below run only for RESULT_OK; cancelled or failed results stop
        // after the fragment has seen them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == Helpers.REQUEST_IMAGE_CAPTURE) {
            //means camera results
            Bitmap rotatedBitmap = ImageHelper.resizeImage(this.imagePath);
            rotatedBitmap = ImageHelper.rotateImageFromExif(this.imagePath, rotatedBitmap);
            updateProfileImage(this, rotatedBitmap, TAG);

            AnalyticsHelper.sendEvent(TAG, "update_profile_image_camera");
        } else if (requestCode == Helpers.REQUEST_IMAGE_GALLERY) {

            Uri selectedImageUri = data.getData();
            try {

                Uri imageUri;
                // Photos URIs of that kind are resolved by ImageHelper with the URI's authority;
                // other URIs try a resolved file path and fall back to the URI's own path.
                if (ImageHelper.isNewGooglePhotosUri(selectedImageUri)) {
                    imageUri = Uri.parse("file://" + ImageHelper.getImageUrlWithAuthority(this, selectedImageUri));

                } else {
                    //this is for gallery app and old file manager opens
                    String path = selectedImageUri.getPath();
                    String imageSelectedPath = ImageHelper.getImageSelectedPath(this, selectedImageUri);
                    if (imageSelectedPath != null) {
                        imageUri = Uri.parse("file://" + imageSelectedPath);
                    } else {
                        imageUri = Uri.parse(path);
                    }

                }

                // Same resize-then-rotate order as the camera branch, using the path of whichever
                // URI was chosen.
                Bitmap rotatedBitmap = ImageHelper.resizeImage(imageUri.getPath());
                rotatedBitmap = ImageHelper.rotateImageFromExif(imageUri.getPath(), rotatedBitmap);
                updateProfileImage(this, rotatedBitmap, TAG);

                AnalyticsHelper.sendEvent(TAG, "update_profile_image_gallery");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns the position of the first checked menu item, counting from 0, or 0 when no item is
     * checked.
     */
    private int getSelectedItem(BottomNavigationView bottomNavView) {
        Menu menu = bottomNavView.getMenu();
        Log.d("activity_result", "" + bottomNavView.getMenu().size());

        for (int i = 0; i < bottomNavView.getMenu().size(); i++) {

            if (menu.getItem(i).isChecked()) {

                return i;
            }
        }
        return 0;

    }


    /**
     * Shows a progress dialog and uploads the bitmap; a success passes the returned URL to
     * setNewProfileImage, which closes the dialog, while an error closes it here and shows an
     * error toast.
     */
    public void updateProfileImage(final Activity activity, Bitmap bitmap, final String tag) {
        //show progress bar
        showProgressDialog(getString(R.string.upload_profile_image));

        NetworkHelper.uploadProfileImagePSA(activity, tag, bitmap, response -> setNewProfileImage(response.getImageUrl()), error -> {
            error.printStackTrace();
            hideProgressDialog();

            Helpers.showErrorToast(this);
        });


    }

    private void setNewProfileImage(String newImageUrl) {

        hideProgressDialog();
        // An empty or null URL counts as a failed upload, and neither the header nor the
        // achievement check is touched.
        if (!TextUtils.isEmpty(newImageUrl)) {

            // Reuses the name and email from the last profile fetch when there is one; otherwise
            // the header shows only the new icon.
            if (accountHeaderModel != null) {
                navDrawer.getAccountHeader().updateProfileByIdentifier(new ProfileDrawerItem()
                        .withName(accountHeaderModel.getName())
                        .withEmail(accountHeaderModel.getEmail())
                        .withIcon(newImageUrl)
                        .withIdentifier(12345));

            } else {
                navDrawer.getAccountHeader().updateProfileByIdentifier(new ProfileDrawerItem()
                        .withName("")
                        .withEmail("")
                        .withIcon(newImageUrl)
                        .withIdentifier(12345));

            }


            Toast.makeText(this, getString(R.string.profile_image_upload_success), Toast.LENGTH_LONG).show();
            //check for successful achievements
            NetworkHelper.profilePhotoAchievement(this, TAG, profileImageModel -> {

                //if there is any achievement then show it
                showAchievements(profileImageModel.getAchievements(), true);

            }, error -> {
                //do nothing
            });
        } else {
            Toast.makeText(this, getString(R.string.profile_image_upload_failure), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The position argument is a menu item id, not an index. When isSelected is true the bar is
     * moved to that item as well. For example, R.id.action_item3 shows setsFrag, hides the other
     * four, hides the toolbar and returns setsFrag.
     */
    public Fragment switchFragment(int position, boolean isSelected) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (isSelected) {
            bottomBar.setSelectedItemId(position);
        }
        switch (position) {
            case R.id.action_item1:
                AnalyticsHelper.sendEvent(TAG, "tab1");
                transaction.show(homeFrag);
                transaction.hide(inventoryFrag);
                transaction.hide(setsFrag);
                transaction.hide(medalsFrag);
                transaction.hide(showcasesFrag);
                // Moving to any tab other than medals clears the badge if the medals fragment has
                // set its removeBadge flag; the medals case below skips this.
                if (((MedalsFragment) medalsFrag).removeBadge) {
                    removeBadge();
                }
                transaction.commit();
                // The toolbar is visible only on the home and medals tabs and hidden on the other
                // three.
                toolbar.setVisibility(View.VISIBLE);
                return homeFrag;
            case R.id.action_item2:
                AnalyticsHelper.sendEvent(TAG, "tab2");
                transaction.show(inventoryFrag);
                transaction.hide(homeFrag);
                transaction.hide(setsFrag);
                transaction.hide(medalsFrag);
                transaction.hide(showcasesFrag);
                if (((MedalsFragment) medalsFrag).removeBadge) {
                    removeBadge();
                }
                transaction.commit();
                toolbar.setVisibility(View.GONE);
                return inventoryFrag;
            case R.id.action_item3:
                AnalyticsHelper.sendEvent(TAG, "tab3");
                transaction.show(setsFrag);
                transaction.hide(inventoryFrag);
                transaction.hide(homeFrag);
                transaction.hide(medalsFrag);
                transaction.hide(showcasesFrag);
                if (((MedalsFragment) medalsFrag).removeBadge) {
                    removeBadge();
                }
                transaction.commit();
                toolbar.setVisibility(View.GONE);
                return setsFrag;
            case R.id.action_item4:
                AnalyticsHelper.sendEvent(TAG, "tab4");
                transaction.show(showcasesFrag);
                transaction.hide(inventoryFrag);
                transaction.hide(setsFrag);
                transaction.hide(homeFrag);
                transaction.hide(medalsFrag);
                if (((MedalsFragment) medalsFrag).removeBadge) {
                    removeBadge();
                }
                transaction.commit();
                toolbar.setVisibility(View.GONE);
                return showcasesFrag;
            case R.id.action_item5:
                AnalyticsHelper.sendEvent(TAG, "tab5");
                transaction.show(medalsFrag);
                transaction.hide(inventoryFrag);
                transaction.hide(setsFrag);
                transaction.hide(homeFrag);
                transaction.hide(showcasesFrag);
                transaction.commit();
                toolbar.setVisibility(View.VISIBLE);
                return medalsFrag;
        }
        // An unknown id commits nothing, leaves every fragment as it was and returns the home
        // fragment.
        return homeFrag;
    }

    private void showWhatsNewDialog() {

        // The flag is written only from the Close button, under the version code as key, in the
        // local-only preferences file that onCreate reads.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.whats_new_title).setMessage(R.string.what_new_message).setPositiveButton(R.string.close, (dialog, which) -> {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(String.valueOf(BuildConfig.VERSION_CODE), true).apply();
        }).create().show();
    }

    /**
     * Shows the stored count, when positive, in a badge on the medals item, in place of any badge
     * shown before.
     */
    public void setBadgeCount() {
        // Posted to the UI thread so callers off that thread can use it, since it changes views.
        runOnUiThread(() -> {
            BottomNavigationMenuView menu_view = (BottomNavigationMenuView) bottomBar.getChildAt(0);

            // The child at index 4 is the fifth item view, the one removeBadge also uses.
            BottomNavigationItemView itemView = (BottomNavigationItemView) menu_view.getChildAt(4);

            // Inflated with the menu view as parent only for layout parameters; it is attached to
            // the item view below.
            View badge = LayoutInflater.from(this)
                    .inflate(R.layout.bottom_bar_badge, menu_view, false);


            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The count is read again inside the posted task, so the value at run time is used;
            // for a count of 3 the badge text is 3.
            int badgeCount = prefs.getInt(getString(R.string.medal_badge_count_key), 0);

            if (badgeCount > 0) {


                TextView tvBadge = badge.findViewById(R.id.badge_text);
                tvBadge.setText(String.valueOf(badgeCount));

                if (itemView != null) {
                    // One badge at most, at index 2 where removeBadge looks for it
                    if (itemView.getChildCount() == 3) {
                        itemView.removeViewAt(2);
                    }
                    itemView.addView(badge);
                }

            }


        });


    }

    /**
     * Zeroes the stored count first, so onResume draws no badge and onStop may reset the
     * new-medals list.
     */
    public void removeBadge() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putInt(getString(R.string.medal_badge_count_key), 0).apply();

        BottomNavigationMenuView menu_view = (BottomNavigationMenuView) bottomBar.getChildAt(0);
        //pick the last one
        BottomNavigationItemView itemView = (BottomNavigationItemView) menu_view.getChildAt(4);

        // A third child is taken as the badge setBadgeCount added; when there is none, only the
        // stored count changes.
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }

    }


    /**
     * Creates an empty file in the app's own external Pictures folder, named JPEG_, a timestamp in
     * the default locale, an underscore, digits added by createTempFile and .jpg, and records its
     * path in imagePath.
     */
    public File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            imagePath = image.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return image;

    }


}
