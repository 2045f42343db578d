/*
 * Runs a back-camera preview with a barcode detector and collects photos for a collectible item.
 * In scanner mode each detected barcode either fetches "what if" set results or looks up PSA
 * certificate details, and the lookup dialog lets the user quick-add the item or switch to the
 * camera controls to attach photos first. In camera mode the shutter and the gallery button append
 * image paths to imageUriList, which the horizontal RecyclerView shows, and Finished returns those
 * paths to the caller. The barcodeFound flag, psaCertNo and imageUriList are shared by the
 * detector callback, the network callbacks and the dialogs. createCameraSource must run before
 * onResume calls startCameraSource; onPause stops the preview, and onDestroy releases it and
 * cancels the network requests tagged with TAG.
 */
package com.brimenia.setregistry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.brimenia.setregistry.adapters.CameraImageListAdapter;
import com.brimenia.setregistry.camera.BarcodeGraphic;
import com.brimenia.setregistry.camera.BarcodeTrackerFactory;
import com.brimenia.setregistry.camera.CameraSource;
import com.brimenia.setregistry.camera.CameraSourcePreview;
import com.brimenia.setregistry.camera.GraphicOverlay;
import com.brimenia.setregistry.fragments.RemovalRequestDialogFragment;
import com.brimenia.setregistry.fragments.WhatIfResultsDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.ImageHelper;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.helpers.QuickAddHelper;
import com.brimenia.setregistry.interfaces.OnImageUploadListener;
import com.brimenia.setregistry.models.AchievementResultModel;
import com.brimenia.setregistry.models.ItemResponse;
import com.brimenia.setregistry.models.cert.CertDetailsPCGS;
import com.brimenia.setregistry.models.cert.PSACertField;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.models.whatif.WhatIfResult;
import com.brimenia.setregistry.models.whatif.WhatIfSetModel;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the CameraSource shutter and picture callback, so takePicture(this, this) delivers the
 * captured JPEG bytes to onPictureTaken. Acts as the click listener for the shutter, Finished,
 * Quick Add and gallery buttons, dispatched by view id in onClick.
 */
public class CameraActivity extends BaseActivity implements CameraSource.ShutterCallback, CameraSource.PictureCallback, View.OnClickListener {

    private static final String TAG = "CameraActivity";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int RC_HANDLE_STORAGE_PERM = 3;
    //is What if mode
    private boolean isWhatIfMode = false;

    /**
     * Read from the "showNextButton" extra. When true the screen starts in camera controls with
     * Finished instead of Quick Add, and the barcode callback skips PSA lookups in non-what-if
     * mode, so detections there start no network work.
     */
    private boolean shouldShowNextButton = false;

    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";

    // helper objects for detecting taps and pinches.
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    private ImageView focusIndicator;
    private ImageButton shutterBtn;
    private TextView certDetailsPopup;
    private ProgressBar shutterProgress, quickAddProgress;
    private TextView imageHelper;
    private float mDist;
    private CoordinatorLayout rootview;
    private RelativeLayout whatIfContainer, bottomContainer, cameraControlsContainer;
    private LinearLayout photoHintWrapper, finishedWrapper, quickAddWrapper, normalCameraBottomPanel;
    private TextView photoHint, scannerDescription;
    private Button quickAdd, finished;
    private CameraSourcePreview mPreview;
    private RecyclerView imageListView;
    private CameraImageListAdapter adapter;
    private FloatingActionButton galleryFab;
    /**
     * Latch shared by the barcode callback, the lookup callbacks and the dialog buttons. While it
     * is true, fetchPSACertDetails ignores new detections. showQuickAddDetails also sets it, and
     * the dialog choices, errors and the quick-add completion dialog clear it.
     */
    private boolean barcodeFound = false;
    private GraphicOverlay<BarcodeGraphic> mBarcodeGraphicOverlay;
    private CertDetailsPCGS pcgsDetails = null;
    private CameraSource mCameraSource;
    private Snackbar quickAddSnackbar;
    /**
     * Certificate number taken from the "CertNo" field of the last PSA lookup.
     * addPSACardToInventory sends a request only when it is non-empty, and onQuickAddComplete
     * resets it to "". Closing the lookup dialog leaves it as it was.
     */
    private String psaCertNo = "";
    /**
     * Paths or URI strings of the images gathered in this session. The list is handed to the
     * adapter in onCreate, and each change here is followed by an adapter notify call so the
     * RecyclerView matches it.
     */
    private ArrayList<String> imageUriList = new ArrayList<>();
    //current screen orientation
    private int mOrientation = 0;
    /**
     * Hides the helper text. showHelperText posts it 4000 ms after showing a hint.
     */
    private Runnable delay = new Runnable() {
        @Override
        public void run() {
            imageHelper.setVisibility(View.GONE);
        }
    };
    private LinearLayout scannerViewfinderContaier;
    private int imageCompletionCount = 0;

    private static final int FOCUS_AREA_SIZE = 100;

    //frames per second
    private static final float CAMERA_PREVIEW_FPS = 24.0f;

    /**
     * Binds every view, sets up the image list and gestures, builds the camera source, then
     * applies the intent extras that choose between scanner layout and camera layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // On API 21 and above the window draws its own system bar background so that the status
        // bar can be set to black over the camera screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        shutterBtn = (ImageButton) findViewById(R.id.shutter);
        focusIndicator = (ImageView) findViewById(R.id.focusIndicator);
        certDetailsPopup = (TextView) findViewById(R.id.certDetails);
        finished = (Button) findViewById(R.id.finished);
        shutterProgress = (ProgressBar) findViewById(R.id.shutterProgress);
        quickAddProgress = (ProgressBar) findViewById(R.id.quickAddProgress);
        imageHelper = (TextView) findViewById(R.id.imageHelper);
        quickAdd = (Button) findViewById(R.id.quickAdd);
        quickAddWrapper = (LinearLayout) findViewById(R.id.quickAddWrapper);
        normalCameraBottomPanel = (LinearLayout) findViewById(R.id.normalCameraBottomPanel);
        whatIfContainer = (RelativeLayout) findViewById(R.id.whatIfContainer);
        cameraControlsContainer = (RelativeLayout) findViewById(R.id.cameraControlsContainer);
        scannerDescription = (TextView) findViewById(R.id.scanner_description);
        bottomContainer = (RelativeLayout) findViewById(R.id.slidingUpContainer);
        photoHint = (TextView) findViewById(R.id.photoHint);
        photoHintWrapper = (LinearLayout) findViewById(R.id.photoHintWrapper);
        finishedWrapper = (LinearLayout) findViewById(R.id.finishedWrapper);
        galleryFab = (FloatingActionButton) findViewById(R.id.galleryFab);
        rootview = (CoordinatorLayout) findViewById(R.id.root);
        mBarcodeGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.barcodeGraphicOverlay);
        scannerViewfinderContaier = (LinearLayout) findViewById(R.id.scanner_viewfinder);
        imageListView = (RecyclerView) findViewById(R.id.imageList);
        // The list is horizontal and reversed, so the first entry sits at the layout's end side
        // and later entries extend toward the start side. addNewImage scrolls to each new last
        // index.
        imageListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageListView.setLayoutManager(layoutManager);
        adapter = new CameraImageListAdapter(imageUriList, this);
        imageListView.setAdapter(adapter);
        // Must follow setAdapter and setLayoutManager, because the ItemTouchHelper is attached to
        // imageListView here.
        setUpSwipeHandler();
        boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, true);
        // Set up the gesture detectors for taps and pinches
        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
        // Pinch events reach ScaleListener, which forwards the scale factor to the camera zoom.
        // onTouchEvent feeds both detectors.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());


        //set listeners
        shutterBtn.setOnClickListener(this);
        finished.setOnClickListener(this);
        quickAdd.setOnClickListener(this);
        galleryFab.setOnClickListener(this);

        // The first hint asks for the obverse. addNewImage changes it after the first and second
        // images.
        showHelperText(getString(R.string.obverse_hint));
        mOrientation = getResources().getConfiguration().orientation;
        Log.d(TAG, "orientation: " + mOrientation);

        // Builds mCameraSource before onResume runs, so startCameraSource finds a source to attach
        // to mPreview. Autofocus is requested and the torch is off.
        createCameraSource(true, false);

        // Without this extra the layout keeps its XML state. With it, the scanner layout is shown,
        // and the boolean value picks what-if mode over quick-add mode.
        if (getIntent().hasExtra("isWhatIf")) {
            showScanner(getIntent().getBooleanExtra("isWhatIf", false));
        }
        // A true value switches back to camera controls and replaces the Quick Add panel with
        // Finished. It also makes the barcode callback skip PSA lookups.
        if (getIntent().hasExtra("showNextButton")) {
            shouldShowNextButton = getIntent().getBooleanExtra("showNextButton", false);
            if (shouldShowNextButton) {
                showCameraControls();
                photoHint.setText(getString(R.string.photo_hint_no_quick_add));
                finishedWrapper.setVisibility(View.VISIBLE);
                quickAddWrapper.setVisibility(View.GONE);
            }
        }

        // Only a true value shows the notice. The same extra is checked again when Finished is
        // tapped.
        if (getIntent().hasExtra("bothSidesRequired")) {
            if (getIntent().getBooleanExtra("bothSidesRequired", false)) {
                Helpers.showTextDialog(this, "", getString(R.string.both_sides_upload_message), getString(R.string.close));
            }
        }
    }

    @Override
    public void onShutter() {
    }


    /**
     * Handles results only when resultCode is RESULT_OK. A gallery pick appends the chosen URI
     * string through addNewImage, the same path used by camera captures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A gallery pick brings the chosen image URI in data.getData().
            if (requestCode == InventoryHelper.REQUEST_CHOOSE_PHOTO) {
                final Uri uri = data.getData();
                addNewImage(uri.toString());

            } else if (requestCode == UCrop.REQUEST_CROP) {
                Log.d(TAG, "ucrop result");
                final Uri resultUri = UCrop.getOutput(data);
                // An entry is replaced only when it already equals the crop output URI string. For
                // example, a crop written back to the URI of list entry 1 puts that string back at
                // index 1. Any other output leaves the list unchanged, and the adapter is still
                // refreshed.
                for (int i = 0; i < imageUriList.size(); i++) {
                    if (imageUriList.get(i).equals(resultUri.toString())) {
                        imageUriList.remove(i);
                        imageUriList.add(i, resultUri.toString());
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
            }
        }
    }

    public static boolean isNewGooglePhotosUri(Uri uri) {
        return uri.toString().contains("com.google.android.apps.photos.contentprovider");

    }

    /**
     * Only the camera request code is handled. A grant rebuilds the camera source. A denial, or an
     * empty grantResults array from a cancelled request, goes back to requestCameraPermission,
     * which offers the request again through a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        //check for grant results
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, false);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Shows the viewfinder and the what-if panel and hides the camera controls and the gallery
     * button. It stores isWhatIfMode, which the barcode callback reads on every detection, so
     * calling this switches how later barcodes are handled.
     */
    private void showScanner(boolean isWhatIf) {
        isWhatIfMode = isWhatIf;
        scannerViewfinderContaier.setVisibility(View.VISIBLE);
        normalCameraBottomPanel.setVisibility(View.GONE);
        cameraControlsContainer.setVisibility(View.GONE);
        whatIfContainer.setVisibility(View.VISIBLE);
        galleryFab.setVisibility(View.GONE);
        if (isWhatIfMode) {
            scannerDescription.setText(getString(R.string.what_if_helper_text));
        } else {
            scannerDescription.setText(getString(R.string.quick_add_helper_text));
        }

    }

    /**
     * Reverses the visibility changes of showScanner. isWhatIfMode keeps its value, and
     * barcodeFound stays as the caller left it.
     */
    private void showCameraControls() {
        scannerViewfinderContaier.setVisibility(View.GONE);
        normalCameraBottomPanel.setVisibility(View.VISIBLE);
        cameraControlsContainer.setVisibility(View.VISIBLE);
        whatIfContainer.setVisibility(View.GONE);
        galleryFab.setVisibility(View.VISIBLE);
    }

    private void setScannerText(boolean whatIf) {
    }

    /**
     * Called only from the UI thread here, so the new Handler posts delay on the main looper and
     * the hint disappears 4000 ms after it was shown.
     */
    private void showHelperText(String text) {
        imageHelper.setText(text);
        imageHelper.setVisibility(View.VISIBLE);

        //for removing previous handler
        Handler handler = new Handler();
        handler.removeCallbacks(delay);
        handler.postDelayed(delay, 4000L);
    }


    /**
     * Swiping an item up removes that image from imageUriList and from the list view.
     */
    public void setUpSwipeHandler() {
        ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag directions are 0 and onMove refuses every move, so items can't be
                // reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is the index in imageUriList. The removal has to come before
                // the isEmpty check so that swiping away the last image restores the empty-state
                // hint.
                imageUriList.remove(viewHolder.getAdapterPosition());
                adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                if (imageUriList.isEmpty()) {
                    onEmptyImageList();
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(imageListView);
    }

    /**
     * Returns the screen to its empty state: the photo hint replaces the list, and the obverse
     * hint shows again as it does at start.
     */
    public void onEmptyImageList() {
        photoHintWrapper.setVisibility(View.VISIBLE);
        imageListView.setVisibility(View.GONE);
        showHelperText(getString(R.string.obverse_hint));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // An IllegalArgumentException from the touch handling, the detectors' included, is caught
        // and the event is reported as unhandled, so the activity does not crash.
        try {
            boolean scaleHandled = scaleGestureDetector.onTouchEvent(e);
            boolean gestureHandled = gestureDetector.onTouchEvent(e);
            // Both detectors are called before the results are combined, so the gesture detector
            // still sees every event when the scale detector handles it.
            return scaleHandled || gestureHandled || super.onTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds the result for the caller. "images" is added only when at least one image
            // exists, and "itemid" is passed back unchanged from the starting intent.
            case R.id.finished:
                shutterProgress.setVisibility(View.VISIBLE);
                finished.setEnabled(false);
                Intent intent = new Intent();
                if (!imageUriList.isEmpty()) {
                    intent.putStringArrayListExtra("images", imageUriList);
                }
                if (getIntent().hasExtra("itemid")) {
                    intent.putExtra("itemid", getIntent().getExtras().getInt("itemid"));
                }
                finished.setEnabled(true);
                shutterProgress.setVisibility(View.GONE);
                if (getIntent().hasExtra("bothSidesRequired")) {
                    if (getIntent().getBooleanExtra("bothSidesRequired", false)) {
                        // When both sides are required, fewer than two images shows an error and
                        // the break leaves the activity open. For example, with one image the
                        // dialog appears and no result is set; with two images the activity
                        // finishes with RESULT_OK.
                        if (imageUriList.size() < 2) {
                            Helpers.showTextDialog(this, getString(R.string.error_title), getString(R.string.both_sides_required_message), getString(R.string.close));
                            break;
                        }
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The click listener is removed so repeated taps can't start a second capture.
            // onPictureTaken sets it back once the image has been stored.
            case R.id.shutter:
                AnalyticsHelper.sendEvent(TAG, "Image_taken");
                mCameraSource.takePicture(this, this);
                shutterProgress.setVisibility(View.VISIBLE);
                shutterBtn.setOnClickListener(null);
                break;
            // The button is hidden and the spinner shown until the add request answers.
            // handleResponse or the error paths of addPSACardToInventory make the button visible
            // again.
            case R.id.quickAdd:
                Log.d(TAG, "quick add clicked");
                quickAdd.setVisibility(View.GONE);
                quickAddProgress.setVisibility(View.VISIBLE);
                quickAddItem();
                break;
            // onActivityResult handles InventoryHelper.REQUEST_CHOOSE_PHOTO results by appending
            // the picked URI.
            case R.id.galleryFab:
                AnalyticsHelper.sendEvent(TAG, "Choose_image");
                InventoryHelper.dispatchGalleryIntent(this, null);
                break;
            default:
                break;
        }
    }

    /**
     * Quick add always goes through the PSA certificate number that the last scan stored in
     * psaCertNo.
     */
    private void quickAddItem() {
        addPSACardToInventory();
    }

    /**
     * Turns the barcode into a UPC and requests the what-if results for it. A non-null response is
     * treated as a WhatIfResult; its set list goes to handleWhatIfResults and its achievements are
     * shown. A network error shows the error text in the scanner description.
     */
    public void checkWhatIf(Barcode barcode) {
        String upc = NetworkHelper.parseBarcode(this, barcode);
        shutterProgress.setVisibility(View.VISIBLE);
        NetworkHelper.fetchWhatIfResult(this, TAG, upc, response -> {
            if (response != null) {
                WhatIfResult whatIfResult = (WhatIfResult) response;
                handleWhatIfResults(upc, whatIfResult.getSetList());
                showAchievements(whatIfResult.getAchievements(), true);
            }
        }, error -> {
            Log.d("main activity", "error fetching whatIf results");
            error.printStackTrace();
            scannerDescription.setVisibility(View.VISIBLE);
            scannerDescription.setText(getString(R.string.network_error));
            shutterProgress.setVisibility(View.GONE);
        });
    }

    /**
     * A non-empty list opens the results sheet. The tag lookup keeps a second sheet from opening
     * while one is already showing, and isFinishing prevents showing it on a closing activity. An
     * empty list puts the UPC into the no-upgrades message.
     */
    private void handleWhatIfResults(String upc, List<WhatIfSetModel> whatIfResult) {
        if (whatIfResult.size() > 0) {
            // Start the bottom sheet dialog fragment.
            if (getFragmentManager().findFragmentByTag("whatIfDialog") == null) {
                WhatIfResultsDialogFragment whatIfResultsDialogFragment = new WhatIfResultsDialogFragment();
                WhatIfResultsDialogFragment resultsFragment = WhatIfResultsDialogFragment.newInstance(new ArrayList(whatIfResult));
                if (!isFinishing()) {
                    resultsFragment.show(getFragmentManager(), "whatIfDialog");
                }
            }
            scannerDescription.setVisibility(View.VISIBLE);
            scannerDescription.setText(getString(R.string.what_if_helper_text));
            shutterProgress.setVisibility(View.GONE);
        } else {
            Log.d("main activity", "0 results");
            scannerDescription.setVisibility(View.VISIBLE);
            scannerDescription.setText(String.format(getString(R.string.what_if_no_upgrades), upc));
            shutterProgress.setVisibility(View.GONE);
        }
    }

    private void addPCGSCoinToInventory() {
        if (pcgsDetails != null) {
            NetworkHelper.addItemByCert(this, TAG, pcgsDetails.getCertInfo().getCertNo(),
                    NetworkHelper.EntryMode.Barcode.getValue(), "", response -> {
                        if (response != null) {
                            quickAddProgress.setVisibility(View.GONE);
                            if (pcgsDetails != null) {
                                handleResponse(response, pcgsDetails.getCertInfo().getCertNo(),
                                        response.getAchievements());
                            }
                        } else {
                            quickAddProgress.setVisibility(View.GONE);
                            quickAdd.setVisibility(View.VISIBLE);
                            showNetworkErrorToast();
                        }
                    }, error -> {
                        quickAddProgress.setVisibility(View.GONE);
                        quickAdd.setVisibility(View.VISIBLE);
                        showNetworkErrorToast();
                        error.printStackTrace();
                    });
        }
    }

    /**
     * Sends the add-by-certificate request only when a certificate number is stored. A null
     * response or an error shows the Quick Add button again and a network error toast, so the user
     * can retry.
     */
    private void addPSACardToInventory() {
        if (!psaCertNo.isEmpty()) {
            NetworkHelper.addItemByCert(this, TAG, psaCertNo, NetworkHelper.EntryMode.Barcode.getValue(), "", response -> {
                if (response != null) {
                    quickAddProgress.setVisibility(View.GONE);
                    handleResponse(response, psaCertNo,
                            response.getAchievements());
                } else {
                    quickAddProgress.setVisibility(View.GONE);
                    quickAdd.setVisibility(View.VISIBLE);
                    showNetworkErrorToast();
                }
            }, error -> {
                quickAddProgress.setVisibility(View.GONE);
                quickAdd.setVisibility(View.VISIBLE);
                showNetworkErrorToast();
                error.printStackTrace();
            });
        }
    }

    /**
     * Chooses among three outcomes. For example, status added with itemId 7 and two images uploads
     * both images to item 7. An item registered to another member opens the removal-request dialog
     * and releases the scan latch. Every other case completes at once with the server message. In
     * each case the Quick Add button is then greyed out and disabled, so only a new scan, through
     * showQuickAddDetails, enables it again.
     */
    private void handleResponse(ItemResponse response, String certNo, List<AchievementModel> achievements) {
        if (imageUriList != null && !imageUriList.isEmpty() && response.getItemId() > 0
                && (response.getResultStatus() == QuickAddHelper.STATUS_ADDED
                || response.getResultStatus() == QuickAddHelper.STATUS_ALREADY_REGISTERED)) {
            imageUpload(response, imageUriList);
        } else if (response.getResultStatus() == QuickAddHelper.STATUS_ALREADY_REGISTERED_OTHER_MEMBER) {
            RemovalRequestDialogFragment removalRequestDialogFragment = new RemovalRequestDialogFragment();
            RemovalRequestDialogFragment.newInstance(rootview, certNo).show(getFragmentManager(), "removalRequestDialog");
            barcodeFound = false;
        } else {
            onQuickAddComplete(response.getResultMessage(), response.getItemId(), achievements);
        }
        quickAddProgress.setVisibility(View.GONE);
        certDetailsPopup.setText(getString(R.string.cert_placeholder));
        quickAdd.setVisibility(View.VISIBLE);
        quickAdd.setEnabled(false);
        quickAdd.setTextColor(getResources().getColor(R.color.mediumGray));
        quickAdd.setBackgroundResource(R.drawable.button_gray_rounded_corners);
    }

    /**
     * Opens the progress dialog at "1 of N" unless one is showing. Each onNextImage drops the
     * first entry of imageUriList and its list row, and updates the dialog to current of total.
     * Success ends in onQuickAddComplete with the achievements returned by the upload. An error
     * only hides the dialog, so the images not yet uploaded stay listed.
     */
    private void imageUpload(final ItemResponse item, ArrayList<String> imageList) {
        if (!isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.uploading_images, 1, imageList.size()));
        }
        Helpers.imageUpload(this, String.valueOf(item.getItemId()), imageList.size(), imageList,
                new OnImageUploadListener() {
                    @Override
                    public void onImageUploadSuccess(AchievementResultModel result) {
                        onQuickAddComplete(item.getResultMessage(), item.getItemId(), result.getAchievements());
                    }

                    @Override
                    public void onImageUploadError() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onNextImage(int current, int total) {
                        imageUriList.remove(0);
                        adapter.notifyItemRemoved(0);
                        updateProgressDialogText(getString(R.string.uploading_images, current, total));
                    }

                });
    }

    /**
     * Resets the quick-add state: clears the certificate number and the image list, returns to the
     * empty photo hint, hides the progress, and shows the achievements. Every dialog button
     * returns to quick-add scanner mode and clears barcodeFound, so the next barcode is looked up.
     */
    private void onQuickAddComplete(String message, int itemId, List<AchievementModel> achievements) {
        Log.d(TAG, "quick add complete, message: " + message);
        psaCertNo = "";
        imageCompletionCount = 0;
        imageListView.setVisibility(View.GONE);
        photoHintWrapper.setVisibility(View.VISIBLE);
        quickAddProgress.setVisibility(View.GONE);
        if (imageUriList != null) {
            imageUriList.clear();
        }
        adapter.notifyDataSetChanged();
        hideProgressDialog();
        showAchievements(achievements, true);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.quick_add_title))
                .setMessage(message)
                .setCancelable(true)
                .setNeutralButton(getString(R.string.add_another), (dialog, id) -> {
                    showScanner(false);
                    barcodeFound = false;
                    dialog.cancel();
                })
                .setPositiveButton(getString(R.string.view_item), (dialog, id) -> {
                    showScanner(false);
                    barcodeFound = false;
                    // View Item opens the PSA item screen for the item id from the add response.
                    Intent itemIntent = new Intent(this, ItemActivityPSA.class);
                    itemIntent.putExtra("itemId", itemId);
                    startActivity(itemIntent);
                })
                .setNegativeButton(getString(R.string.close), (dialog, id) -> {
                    showScanner(false);
                    barcodeFound = false;
                    dialog.cancel();
                })
                .create();
        // The dialog is shown only while the activity is not finishing, because showing it on a
        // closing window fails.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }


    /**
     * Disables the shutter and Finished while the JPEG is decoded, rotated and saved. addNewImage
     * enables them again on the UI thread.
     */
    @Override
    public void onPictureTaken(byte[] imageBytes) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        shutterProgress.setVisibility(View.VISIBLE);
        shutterBtn.setEnabled(false);
        finished.setEnabled(false);
        long startTimeMillis = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int width = options.outWidth;
        options.outHeight = width * 3 / 2;
        Log.d("PerformanceMetrics", "height: " + options.outHeight + " width: " + width);
        // inSampleSize 2 halves each dimension, and RGB_565 uses 2 bytes per pixel. For example, a
        // 4000×3000 JPEG decodes to 2000×1500, which is 3,000,000 pixels or 6,000,000 bytes,
        // compared with 48,000,000 bytes at full size in ARGB_8888.
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        Log.d("PerformanceMetrics", "bmp size: " + bitmap.getByteCount());
        Log.d("PerformanceMetrics", "time to decode byte array: " + (System.currentTimeMillis() - startTimeMillis) + "ms");
        Log.d("PerformanceMetrics", "height: " + bitmap.getHeight() + " width: " + bitmap.getWidth());
        // ImageHelper.rotateImage returns the bitmap that is saved. storeBitmapOnDevice returns
        // the path that goes into the image list.
        Bitmap scaledDown = ImageHelper.rotateImage(bitmap);
        String path = ImageHelper.storeBitmapOnDevice(CameraActivity.this, scaledDown);
        Log.d("PerformanceMetrics", "time to store image on device: " + (System.currentTimeMillis() - startTimeMillis) + "ms");
        addNewImage(path);
        // Puts back the listener that the shutter click removed, so only one capture is in flight
        // at a time.
        shutterBtn.setOnClickListener(this);
    }

    /**
     * Appends to imageUriList on the calling thread, then updates the views on the UI thread. The
     * hint follows the count: after the first image it asks for the reverse, after the second it
     * suggests more images, and after that it doesn't change.
     */
    private void addNewImage(final String path) {
        imageUriList.add(path);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finished.setEnabled(true);
                shutterBtn.setEnabled(true);
                shutterProgress.setVisibility(View.GONE);
                photoHintWrapper.setVisibility(View.GONE);
                imageListView.setVisibility(View.VISIBLE);
                // The new entry is always at the last index, so only that row is inserted and
                // scrolled to.
                adapter.notifyItemInserted(imageUriList.size() - 1);
                imageListView.smoothScrollToPosition(imageUriList.size() - 1);
                if (imageUriList.size() == 1) {
                    showHelperText(getString(R.string.reverse_hint));
                } else if (imageUriList.size() == 2) {
                    showHelperText(getString(R.string.more_images_hint));
                }
            }
        });
        Log.d(TAG, "ImageList Size: " + imageUriList.size());
        Log.d(TAG, "item_image uri: " + path);
    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The system request is sent only when the user taps the snackbar action.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // When the permission is already granted, nothing is shown and no request is made.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.camera_not_enabled,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.snackbar_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(CameraActivity.this, permissions, RC_HANDLE_CAMERA_PERM);
                }
            }).show();
        }
    }

    /**
     * Creates the camera source.  Note that this uses a higher resolution in comparison
     * to other detection examples to enable the barcode detector to detect small barcodes
     * at long distances.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context)
                        .setBarcodeFormats(Barcode.CODE_128 | Barcode.ITF | Barcode.QR_CODE)
                        .build();
        // The factory draws detected barcodes on mBarcodeGraphicOverlay, and its tracker reports
        // detections through the callback set below.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mBarcodeGraphicOverlay);
        // MultiProcessor gives each barcode in view its own tracker from the factory, so one
        // barcode can report a detection over and over while it stays in view.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());
        
        // Detections come from the detector's processing rather than the UI thread, so each branch
        // posts to the UI thread before touching views. In what-if mode every detection calls
        // checkWhatIf. Otherwise PSA lookups run only when the Next button mode is off, and
        // fetchPSACertDetails limits itself through barcodeFound.
        barcodeFactory.getTracker().setOnBarcodeFoundCallback((barcode) -> {
            if (isWhatIfMode) {
                runOnUiThread(() -> checkWhatIf(barcode));
            } else {
                if (!shouldShowNextButton) {
                    runOnUiThread(() -> fetchPSACertDetails(barcode));
                }
            }
        });

        if (!barcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w(TAG, "Detector dependencies are not yet available.");
        }

        // Asks for the back camera with a 1600×1024 preview at 24 fps. The larger preview lets
        // small barcodes be read from farther away.
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(CAMERA_PREVIEW_FPS);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Continuous-picture focus is requested only when autoFocus is true; otherwise null is
            // passed.
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        // FLASH_MODE_TORCH is requested only when useFlash is true; otherwise null is passed. The
        // built source is started later by startCameraSource.
        mCameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    private void fetchPCGSCertDetails(Barcode barcode) {
        if (!barcodeFound) {
            barcodeFound = true;
            shutterProgress.setVisibility(View.VISIBLE);
            Log.d(TAG, "raw value: " + barcode.rawValue);
            NetworkHelper.fetchCertDetailsByPCGSBarcode(this, TAG, barcode, pcgsCertDetails -> {
                if (pcgsCertDetails != null) {
                    this.pcgsDetails = pcgsCertDetails;
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage(String.format(getString(R.string.scanner_dialog_message),
                                    pcgsCertDetails.getCertInfo().getDateMintmark(),
                                    pcgsCertDetails.getCertInfo().getDenomination(),
                                    pcgsCertDetails.getCertInfo().getGradeLongDesc()))
                            .setCancelable(true)
                            .setNeutralButton(getString(R.string.quick_add_button), (dialog, id) -> {
                                barcodeFound = false;
                                quickAddItem();
                                dialog.cancel();
                                triggerScanAchievement();
                            })
                            .setPositiveButton(getString(R.string.add_images_button), (dialog, id) -> {
                                barcodeFound = true;
                                showCameraControls();
                                showQuickAddDetails(pcgsCertDetails.getCertInfo().getDateMintmark() +
                                        " " + pcgsCertDetails.getCertInfo().getDenomination() +
                                        "\n" + pcgsCertDetails.getCertInfo().getGradeLongDesc());
                                dialog.cancel();
                                triggerScanAchievement();
                            })
                            .setNegativeButton(getString(R.string.close), (dialog, id) -> {
                                barcodeFound = false;
                                dialog.cancel();
                                triggerScanAchievement();
                            })
                            .create();
                    alertDialog.show();
                    barcodeFound = true;

                } else {
                    barcodeFound = false;
                }
                shutterProgress.setVisibility(View.GONE);
            }, error -> {
                Log.d(TAG, "Error fetching PCGS cert details!");
                shutterProgress.setVisibility(View.GONE);
                barcodeFound = false;
            });
        }
    }

    /**
     * Reports a scan to the achievement service and shows any achievements it returns. Errors are
     * ignored. Each choice in the lookup dialog calls it.
     */
    private void triggerScanAchievement() {
        NetworkHelper.scanCardAchievement(this, TAG, response -> {
            showAchievements(response.getAchievements(), true);
        }, error -> {
        });
    }

    private void fetchPSACertDetails(Barcode barcode) {
        // barcodeFound works as a latch. It is set before the request so that repeated tracker
        // callbacks for a barcode still in view do not start more lookups. Errors, null or empty
        // results, Close and Quick Add release it. Add Images keeps it set, so scanning stays
        // paused while photos are taken.
        if (!barcodeFound) {
            barcodeFound = true;
            shutterProgress.setVisibility(View.VISIBLE);
            Log.d(TAG, "barcode: " + barcode.rawValue);
            NetworkHelper.fetchCertDetailsByPSABarcode(this, TAG, barcode,
                    psaCertDetails -> {
                        if (psaCertDetails != null) {
                            // A certificate with only DNA fields, and no PSA fields, gets the DNA
                            // dialog and releases the latch, so the next barcode can be scanned.
                            if (psaCertDetails.getCertPSAFields().isEmpty() && !psaCertDetails.getCertDNAFields().isEmpty()) {
                                Helpers.showPSADNADialog(this);
                                barcodeFound = false;
                            } else {
                                if (!psaCertDetails.getCertPSAFields().isEmpty()) {
                                    //populate cert variables
                                    String year = "";
                                    String brand = "";
                                    String player = "";
                                    String grade = "";
                                    // Keys must match exactly. Any key not found leaves its value
                                    // as "". A repeated key keeps the last value. CertNo goes
                                    // straight into psaCertNo, where Quick Add reads it.
                                    for (PSACertField field : psaCertDetails.getCertPSAFields()) {
                                        if (field.getKey().equals("Year")) {
                                            year = field.getValue();
                                        } else if (field.getKey().equals("Brand")) {
                                            brand = field.getValue();
                                        } else if (field.getKey().equals("Player")) {
                                            player = field.getValue();
                                        } else if (field.getKey().equals("Grade")) {
                                            grade = field.getValue();
                                        } else if (field.getKey().equals("CertNo")) {
                                            psaCertNo = field.getValue();
                                        }
                                    }
                                    // Effectively final copies, so the Add Images lambda can
                                    // capture the values that the loop assigned.
                                    String finalYear = year;
                                    String finalBrand = brand;
                                    String finalPlayer = player;
                                    String finalGrade = grade;
                                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                                            .setMessage(String.format(getString(R.string.scanner_dialog_message),
                                                    year, brand, player, grade))
                                            .setCancelable(true)
                                            .setNeutralButton(getString(R.string.quick_add_button), (dialog, id) -> {
                                                barcodeFound = false;
                                                quickAddItem();
                                                dialog.cancel();
                                                triggerScanAchievement();
                                            })
                                            .setPositiveButton(getString(R.string.add_images_button), (dialog, id) -> {
                                                barcodeFound = true;
                                                showCameraControls();
                                                showQuickAddDetails(finalYear +
                                                        " " + finalBrand + " " + finalPlayer +
                                                        "\n" + finalGrade);
                                                dialog.cancel();
                                                triggerScanAchievement();
                                            })
                                            .setNegativeButton(getString(R.string.close), (dialog, id) -> {
                                                barcodeFound = false;
                                                dialog.cancel();
                                                triggerScanAchievement();

                                            })
                                            .create();
                                    alertDialog.show();
                                    barcodeFound = true;
                                } else {
                                    barcodeFound = false;
                                }
                            }
                        } else {
                            barcodeFound = false;
                        }
                        shutterProgress.setVisibility(View.GONE);
                    }, error -> {
                        Log.d(TAG, "Error fetching PSA cert details!");
                        shutterProgress.setVisibility(View.GONE);
                        barcodeFound = false;
                    });
        }
    }

    /**
     * Fills the certificate label and turns Quick Add into an enabled blue button. barcodeFound
     * stays true, so the scanner doesn't start another lookup while photos are taken for this
     * item.
     */
    private void showQuickAddDetails(String details) {
        certDetailsPopup.setText(details);
        quickAdd.setEnabled(true);
        quickAdd.setTextColor(getResources().getColor(android.R.color.white));
        quickAdd.setBackgroundResource(R.drawable.button_blue_rounded_corners);
        barcodeFound = true;
        //Dismisses the quick add snackbar if it is still showing
        if (quickAddSnackbar != null) {
            if (quickAddSnackbar.isShown()) {
                quickAddSnackbar.dismiss();
            }
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
        shutterProgress.setVisibility(View.GONE);
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        // Only stops the preview. The camera source is kept, so onResume can start it again
        // without rebuilding it.
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request in this class is tagged with TAG, so this cancels all of them once the
        // activity is gone. A lookup or add started before a pause still ends.
        NetworkHelper.cancelRequests(TAG);
        // Releasing the preview frees the camera source and its detector pipeline; after onDestroy
        // none of them can be restarted.
        if (mPreview != null) {
            mPreview.release();
        }
        if (imageUriList != null) {
            imageUriList.clear();
        }
    }


    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // When Play Services is not available an error dialog is shown, but the method goes on to
        // start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        // If starting fails, the source is released and set to null. Later resumes then skip the
        // start until createCameraSource builds a new source, which happens in onCreate or after
        // the camera permission is granted.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Handle zoom function when two fingers squeeze in or out
     *
     * @param params
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = (float) getFingerSpacing(event);
        if (newDist > mDist) {//zoom in
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (newDist < mDist) {//zoom out
            if (zoom > 0) {
                zoom--;
            }
        }
        mDist = newDist;
        params.setZoom(zoom);

    }

    /**
     * Determine the space between the first two fingers
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private double getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }


    //--------------------------------------------------------------------------------------------------------------
    // Listener for handling camera source gesture
    //--------------------------------------------------------------------------------------------------------------

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        // maps a touch point to a focus rectangle in the camera's -1000..1000 coordinate space
        private Rect calculateFocusArea(float x, float y) {
            Rect touchRect = new Rect(
                    (int) (x - FOCUS_AREA_SIZE),
                    (int) (y - FOCUS_AREA_SIZE),
                    (int) (x + FOCUS_AREA_SIZE),
                    (int) (y + FOCUS_AREA_SIZE));

            return new Rect(
                    touchRect.left * 2000 / mPreview.getWidth() - 1000,
                    touchRect.top * 2000 / mPreview.getHeight() - 1000,
                    touchRect.right * 2000 / mPreview.getWidth() - 1000,
                    touchRect.bottom * 2000 / mPreview.getHeight() - 1000);
        }

        private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
            int result;
            if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize / 2 > 1000) {
                if (touchCoordinateInCameraReper > 0) {
                    result = 1000 - focusAreaSize / 2;
                } else {
                    result = -1000 + focusAreaSize / 2;
                }
            } else {
                result = touchCoordinateInCameraReper - focusAreaSize / 2;
            }
            return result;
        }

        public int clamp(int x, int min, int max) {
            if (x > max) return max;
            if (x < min) return min;
            return x;
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float scaleFactor = 1.f;
        private int mCircleSize = 100;
        private int mMaxZoom = 500;
        private int mMinZoom = 0;
        private int mMinCircle = getResources().getDimensionPixelSize(R.dimen.zoom_ring_min);
        private int mMaxCircle = Math.min(new DisplayMetrics().widthPixels, new DisplayMetrics().heightPixels);


        /**
         * Sends each pinch step's scale factor to CameraSource.doZoom. Returning false means the
         * detector does not treat the step as handled, so the factor it reports keeps building
         * from the last handled point instead of resetting each step.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Log new scale factor
            Log.d("Scale factor: ", "" + detector.getScaleFactor());

            mCameraSource.doZoom(detector.getScaleFactor());

            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }
}
