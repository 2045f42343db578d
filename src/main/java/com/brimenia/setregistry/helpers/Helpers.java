/*
 * Static helpers for the app's screens: the action button on an achievement card, picking or
 * taking a profile photo with the permission checks that come first, set and image network calls,
 * and small formatting and drawing utilities. Most methods hand work to NetworkHelper and, in the
 * success callback, refresh or leave the calling screen, so they depend on the runtime type of the
 * Context or Activity passed in. Results of camera, gallery and permission requests come back to
 * the calling activity under the request codes declared here, not to these helpers. Two methods
 * set the "updateSets" boolean in the same private SharedPreferences file, so other screens can
 * see that the list of sets changed.
 */
package com.brimenia.setregistry.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.ProfileActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.StartSetActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.fragments.StartShowcaseDialogFragment;
import com.brimenia.setregistry.interfaces.OnAchievementActionListener;
import com.brimenia.setregistry.interfaces.OnImageUploadListener;
import com.brimenia.setregistry.interfaces.OnPermissionGrantedListener;
import com.brimenia.setregistry.interfaces.OnResultListener;
import com.brimenia.setregistry.models.SetActionsResponse;
import com.brimenia.setregistry.models.StatusModel;
import com.brimenia.setregistry.models.dashboard.Dashboard;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.models.gamification.CorrelationDataModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Abstract with only static members, so it works as a namespace and cannot be instantiated.
 */
public abstract class Helpers {
    /**
     * Request code for the camera intent and the camera permission request; the activity's result
     * callbacks must check for this value.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    /**
     * Request code for the gallery intent and the storage permission request, shared in the same
     * way as the capture code.
     */
    public static final int REQUEST_IMAGE_GALLERY = 101;

    /**
     * Sets the text and click handler of the achievement button from the achievement's correlation
     * JSON, or hides it. The first non-empty field wins, in this order: link, action, composite
     * details, url, set details, showcase details, app action, then a category above zero. Most
     * handlers call listener.onAchievementAction() after starting their action, but the "Start
     * Showcase", "Start a Set", "View Profile" and composite start-set handlers do not.
     */
    public static void handleCorrelationData(final Activity activity, AchievementModel achievement, Button button, final OnAchievementActionListener listener) {
        Gson gson = new Gson();
        // Gson returns null for a null or empty JSON string, and that case falls through to hiding
        // the button at the end.
        final CorrelationDataModel data = gson.fromJson(achievement.getCorrelationData(), CorrelationDataModel.class);

        // The button is made visible first, so a link or action value not matched below keeps
        // whatever text and listener the button already had.
        if (data != null) {
            button.setVisibility(View.VISIBLE);
            // The link value is compared with exact, case-sensitive strings.
            if (!TextUtils.isEmpty(data.getLink())) {
                if (data.getLink().equals("Inventory")) {
                    button.setText(activity.getString(R.string.action_inventory));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        // Switching tabs needs MainActivity, so from any other activity a click
                        // only logs the event and the listener is not called.
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).switchFragment(R.id.action_item2, true);
                            listener.onAchievementAction();
                        }
                    });
                } else if (data.getLink().equals("Add Item")) {
                    button.setText(activity.getString(R.string.action_add_item));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        InventoryHelper.showAddInventoryDialog(activity, false);
                        listener.onAchievementAction();
                    });
                } else if (data.getLink().equals("New Set Request")) {
                    button.setText(activity.getString(R.string.action_upload));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        Intent intent = new Intent(activity, WebviewActivity.class);
                        intent.putExtra("title", activity.getString(R.string.action_set_request));
                        intent.putExtra("url", activity.getString(R.string.set_request_url));
                        activity.startActivity(intent);
                        listener.onAchievementAction();
                    });
                } else if (data.getLink().equals("Add Wanted Item")) {
                    // "Add Wanted Item" has no action here, so the button is hidden.
                    button.setVisibility(View.GONE);
                } else if (data.getLink().equals("Start Showcase")) {
                    button.setText(activity.getString(R.string.action_start_set));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        // The cast means this branch needs an AppCompatActivity; the dialog is
                        // shown under the tag "dialog".
                        new StartShowcaseDialogFragment().newInstance().show(((AppCompatActivity) activity).getSupportFragmentManager(), "dialog");
                    });
                } else if (data.getLink().equals("Start a Set")) {
                    button.setText(activity.getString(R.string.action_start_set));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        activity.startActivity(new Intent(activity, StartSetActivity.class));
                    });
                } else if (data.getLink().equals("View Profile")) {
                    button.setText(activity.getString(R.string.action_view_profile));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        Intent intent = new Intent(activity, ProfileActivity.class);
                        // The member id is passed as a String extra, so the profile screen must
                        // read it with getStringExtra.
                        intent.putExtra("memberId", String.valueOf(data.getMemberId()));
                        activity.startActivity(intent);
                    });
                }

            } else if (!TextUtils.isEmpty(data.getAction())) {
                // Reached only when the link is empty, so an achievement with both a link and an
                // action uses the link.
                if (data.getAction().equals("Upload Photo")) {
                    button.setText(activity.getString(R.string.action_upload));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        // Only MainActivity can create the image file; elsewhere photoFile stays
                        // null, and launchCamera then does nothing, so only the gallery choice
                        // works from other activities.
                        File photoFile = null;
                        if (activity instanceof MainActivity) {
                            photoFile = ((MainActivity) activity).createImageFile();
                        }
                        uploadProfileImage(activity, photoFile);
                        listener.onAchievementAction();
                    });
                } else if (data.getAction().equals("Mobile App")) {
                    // "Mobile App" has no action here, so the button is hidden.
                    button.setVisibility(View.GONE);
                } else if (data.getAction().equals("Share Set")) {
                    // With no set details the button stays visible with its earlier text and
                    // listener.
                    if (data.getSetDetails() != null) {
                        if (data.getSetDetails().isPublished()) {
                            button.setText(activity.getString(R.string.action_get_set_link));
                            button.setOnClickListener(view -> {
                                AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // The published set URL is built by formatting the string resource
                                // with the set id, then put on the clipboard as plain text.
                                ClipData clip = ClipData.newPlainText("set url", String.format(activity.getString(R.string.published_set_url), data.getSetDetails().getSetId()));
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(activity, activity.getString(R.string.set_url_copied), Toast.LENGTH_SHORT).show();
                                listener.onAchievementAction();
                            });
                        } else {
                            button.setText(activity.getString(R.string.action_publish_set));
                            button.setOnClickListener(view -> {
                                AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                                Intent setIntent = new Intent(activity, SetDetailActivity.class);
                                setIntent.putExtra("setId", data.getSetDetails().getSetId());
                                setIntent.putExtra("setName", data.getSetDetails().getSetName());
                                setIntent.putExtra("showSetHeader", true);
                                activity.startActivity(setIntent);
                                listener.onAchievementAction();
                            });
                        }
                    }
                } else if (data.getAction().equals("Show Showcase")) {
                    if (data.getShowcaseDetails() != null) {
                        if (data.getShowcaseDetails().isPublished()) {
                            button.setText(activity.getString(R.string.action_get_set_link));
                            button.setOnClickListener(view -> {
                                AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("showcase url", String.format(activity.getString(R.string.published_showcase_url), data.getShowcaseDetails().getShowcaseId()));
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(activity, activity.getString(R.string.showcase_url_copied), Toast.LENGTH_SHORT).show();
                                listener.onAchievementAction();
                            });
                        } else {
                            button.setText(activity.getString(R.string.action_publish_showcase));
                            button.setOnClickListener(view -> {
                                AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                                Intent setIntent = new Intent(activity, ShowcaseDetailActivity.class);
                                setIntent.putExtra("showcaseId", data.getShowcaseDetails().getShowcaseId());
                                setIntent.putExtra("showcaseName", data.getShowcaseDetails().getShowcaseName());
                                setIntent.putExtra("showShowcaseHeader", true);
                                activity.startActivity(setIntent);
                                listener.onAchievementAction();
                            });
                        }
                    }
                } else if (data.getAction().equals("Show Album")) {
                    // Only an unpublished set gets a publish button; a published set or missing
                    // set details hide it.
                    if (data.getSetDetails() != null && !data.getSetDetails().isPublished()) {
                        button.setText(activity.getString(R.string.action_publish_set));
                        button.setOnClickListener(view -> {
                            AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                            Intent setIntent = new Intent(activity, SetDetailActivity.class);
                            setIntent.putExtra("setId", data.getSetDetails().getSetId());
                            setIntent.putExtra("setName", data.getSetDetails().getSetName());
                            setIntent.putExtra("showSetHeader", true);
                            activity.startActivity(setIntent);
                            listener.onAchievementAction();
                        });
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }


            } else if (data.getCompositeDetails() != null) {
                // Reached only when both link and action are empty.
                if (data.getCompositeDetails().isStartSet()) {
                    button.setText(activity.getString(R.string.action_start_set));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        // The request id is the literal "Helpers"; startSet finishes this activity
                        // when the set has been created.
                        Helpers.startSet(activity, "Helpers", data.getCompositeDetails().getCompositeId());
                    });
                } else {
                    button.setText(activity.getString(R.string.action_find_set));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        Intent intent = new Intent(activity, WebviewActivity.class);
                        intent.putExtra("title", data.getCompositeDetails().getCompositeName());
                        intent.putExtra("url", String.format(activity.getString(R.string.view_composite_url), data.getCompositeDetails().getCompositeId()));
                        activity.startActivity(intent);
                        listener.onAchievementAction();
                    });
                }
            } else if (!TextUtils.isEmpty(data.getUrl())) {
                // A url only gets a button when set details are also present; the url itself is
                // not opened here.
                if (data.getSetDetails() != null) {
                    // Progress is read as a percentage: below 100 the user is sent to add items,
                    // and at 100 or more to publish with the set header shown.
                    if (achievement.getProgress() < 100) {
                        button.setText(activity.getString(R.string.action_add_item_to_set));
                        button.setOnClickListener(view -> {
                            AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                            Intent setIntent = new Intent(activity, SetDetailActivity.class);
                            setIntent.putExtra("setId", data.getSetDetails().getSetId());
                            setIntent.putExtra("setName", data.getSetDetails().getSetName());
                            activity.startActivity(setIntent);
                            listener.onAchievementAction();
                        });
                    } else {
                        button.setText(activity.getString(R.string.action_publish_set));
                        button.setOnClickListener(view -> {
                            AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                            Intent setIntent = new Intent(activity, SetDetailActivity.class);
                            setIntent.putExtra("setId", data.getSetDetails().getSetId());
                            setIntent.putExtra("setName", data.getSetDetails().getSetName());
                            setIntent.putExtra("showSetHeader", true);
                            activity.startActivity(setIntent);
                            listener.onAchievementAction();
                        });
                    }

                } else {
                    button.setVisibility(View.GONE);
                }

            } else if (data.getSetDetails() != null) {
                // Set details with no link, action, composite or url open the set screen without
                // the header flag.
                button.setText(activity.getString(R.string.action_go_to_set));
                button.setOnClickListener(view -> {
                    AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                    Intent setIntent = new Intent(activity, SetDetailActivity.class);
                    setIntent.putExtra("setId", data.getSetDetails().getSetId());
                    setIntent.putExtra("setName", data.getSetDetails().getSetName());
                    activity.startActivity(setIntent);
                    listener.onAchievementAction();
                });
            } else if (data.getShowcaseDetails() != null) {
                // Showcase details alone give no action, so the button is hidden.
                button.setVisibility(View.GONE);
            } else if (data.getAppAction() != null) {
                // Any app action other than "ScanItem" or "WhatIf" leaves the button visible with
                // its earlier text and listener.
                if (data.getAppAction().equals("ScanItem")) {
                    button.setText(activity.getString(R.string.action_scan));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        InventoryHelper.launchCameraActivity(activity, false, false, false, InventoryHelper.REQUEST_QUICK_ADD_SCAN_CAMERA);
                        listener.onAchievementAction();
                    });
                } else if (data.getAppAction().equals("WhatIf")) {
                    button.setText(activity.getString(R.string.action_what_if));
                    button.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                        InventoryHelper.launchCameraActivity(activity, true, false, false, InventoryHelper.REQUEST_WHAT_IF_SCAN_CAMERA);
                        listener.onAchievementAction();
                    });
                }
            } else if (data.getCategory() > 0) {
                // Category ids of zero or below fall through to hiding the button.
                button.setText(activity.getString(R.string.action_explore));
                button.setOnClickListener(view -> {
                    AnalyticsHelper.sendEvent("Helpers", "achievement_action");
                    Intent intent = new Intent(activity, WebviewActivity.class);
                    intent.putExtra("title", activity.getString(R.string.action_explore));
                    // The category id fills the format placeholder of the explore URL resource.
                    intent.putExtra("url", String.format(activity.getString(R.string.explore_category_url), data.getCategory()));
                    activity.startActivity(intent);
                    listener.onAchievementAction();
                });
            } else {
                // No field matched, so the button is hidden.
                button.setVisibility(View.GONE);
            }

        } else {
            // The JSON could not give a model, so the button is hidden.
            button.setVisibility(View.GONE);
        }
    }


    /**
     * Creates a set from a composite on the server and, on success, opens it; the context must be
     * an Activity because it is cast and finished in the callback.
     */
    public static void startSet(Context context, String requestId, int compositeId) {
        // The success value is the new set's id; errors are only printed, so the user sees nothing
        // on failure.
        NetworkHelper.startSet(context, requestId, compositeId, integer -> {
            ((Activity) context).finish();
            // The calling activity is finished before the new screen starts, so the back stack
            // leads from the new set past the screen that started it.
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean("updateSets", true).apply();
            Intent intent = new Intent(context, SetDetailActivity.class);
            // The Integer is unboxed here, so a null id from the server would throw.
            intent.putExtra("setId", integer.intValue());
            intent.putExtra("showSetHeader", true);
            context.startActivity(intent);
        }, error -> error.printStackTrace());
    }

    /**
     * Shows a chooser list from R.array.imageDialog and routes each choice through the matching
     * permission check before starting the camera or gallery.
     */
    public static void uploadProfileImage(final Activity activity, final File photoFile) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The choice index maps to an action by position in the array resource, so reordering the
        // array changes what each entry does.
        builder.setItems(R.array.imageDialog, (dialog, which) -> {
            switch (which) {
                // Take Photo
                case 0:
                    // The camera opens only if the permission is already granted; otherwise the
                    // user gets a rationale dialog or the system prompt, and the activity must
                    // restart the flow after the grant.
                    requestCameraPermission(activity, REQUEST_IMAGE_CAPTURE, requestCode -> launchCamera(activity, photoFile));
                    break;

                // Photo Library
                case 1:
                    requestStoragePermission(activity, REQUEST_IMAGE_GALLERY, code -> dispatchGalleryIntent(activity));
                    break;

                // Index 2 and any index beyond it behave like the gallery choice.
                case 2:
                default:
                    requestStoragePermission(activity, REQUEST_IMAGE_GALLERY, activityCode -> dispatchGalleryIntent(activity));
                    break;
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Opens an image picker whose result comes back to the activity under REQUEST_IMAGE_GALLERY.
     */
    public static void dispatchGalleryIntent(final Activity activity) {
        // Versions <= Android 4.4 (K) use the following
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            // On API 19 and below the picker uses GET_CONTENT restricted to openable images.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
        }
        // Versions > Android 4.4 (K) use the following
        else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            // On later versions the picker uses PICK against the external MediaStore images
            // collection; the two conditions together cover every SDK level.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
        }
    }

    /**
     * Starts the camera to write a full-size photo into photoFile; the result arrives under
     * REQUEST_IMAGE_CAPTURE.
     */
    public static void launchCamera(Activity activity, final File photoFile) {
        // Ensure that there's a camera activity to handle the intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Does nothing when no app can take the photo or when no file was given, so the caller
        // gets no result in those cases.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null && photoFile != null) {
            // The authority passed is the package name, so the manifest's FileProvider must be
            // declared with exactly that authority or this call throws.
            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Calls the listener at once when storage access is already available; otherwise it asks and
     * leaves the follow-up to the activity's permission result callback.
     */
    public static void requestStoragePermission(final Activity activity, final int requestCode, final OnPermissionGrantedListener listener) {
        // From Android 10 (Q) on, the write-storage permission is not checked at all and the
        // listener runs immediately.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            listener.onPermissionGranted(requestCode);
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A check result that is neither denied nor granted calls nothing.
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                // When a rationale should be shown, the dialog sends the user to this app's system
                // settings page instead of asking again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new androidx.appcompat.app.AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.permission_request_title))
                            .setMessage(activity.getString(R.string.permission_request_storage_text))
                            .setPositiveButton(activity.getString(R.string.permission_enable), (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            })
                            .setNegativeButton(activity.getString(R.string.close), (dialog, which) -> {
                            })
                            .setCancelable(false)
                            .create().show();
                } else {
                    // The grant or denial arrives in the activity's onRequestPermissionsResult
                    // with this request code; the listener is not called on this path.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            } else if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Already granted, so the action runs without prompting.
                listener.onPermissionGranted(requestCode);
            }
        }
    }

    /**
     * Same flow as the storage check but for the camera permission and with no SDK shortcut.
     */
    public static void requestCameraPermission(final Activity activity, final int requestCode, final OnPermissionGrantedListener listener) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // The rationale dialog cannot be dismissed by tapping outside; Close does nothing and
            // the enable button opens app settings in a new task.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setMessage(activity.getString(R.string.permission_request_camera_text))
                        .setPositiveButton(activity.getString(R.string.permission_enable), (dialog, which) -> {
                            // Settings
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        })
                        .setNegativeButton(activity.getString(R.string.close), (dialog, which) -> {
                        })
                        .setCancelable(false)
                        .create()
                        .show();

            } else {
                // The result goes to the activity's permission callback under requestCode; the
                // listener is not called here.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            }
        } else if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(requestCode);
        }
    }

    public static void showErrorToast(Context context) {
        Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a cancellable dialog whose only button is a negative one that cancels it.
     */
    public static void showTextDialog(Context context, String title, String message, String closeText) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(closeText, (dialog1, which) -> dialog1.cancel())
                .create();
        dialog.show();
    }

    /**
     * Same layout as showTextDialog, with the title, message and close label taken from string
     * resources.
     */
    public static void showPSADNADialog(Context context) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dnaCardMessageTitle))
                .setMessage(context.getString(R.string.dnaCardMessage))
                .setCancelable(true)
                .setNegativeButton(context.getString(R.string.close), (dialog1, which) -> dialog1.cancel())
                .create();
        dialog.show();
    }

    /**
     * Renders the view into a fixed 1080 by 1080 ARGB bitmap whatever the view's own size, for
     * sharing or saving.
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Each side is 1080 pixels, so a view that has been laid out smaller only fills the
        // top-left part and the rest shows the background.
        int side = 1080;
        Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The background drawable is drawn first with its own bounds; without one the whole square
        // is filled white.
        Drawable bg = view.getBackground();

        if (bg != null) {
            bg.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // View.draw draws the background again at the view's size, then its content.
        view.draw(canvas);
        return bmp;
    }

    /**
     * Writes the bitmap as a PNG into the cache and returns a FileProvider content URI for it, or
     * null if writing fails with an IOException.
     */
    public static Uri saveImage(Context context, Bitmap bitmap) {
        File imagesFolder = new File(context.getCacheDir(), "images");
        Uri uri = null;
        try {
            // The return value of mkdirs is ignored; an existing folder is fine and a failure
            // shows up when the stream is opened.
            imagesFolder.mkdirs();
            // The name is fixed, so each call overwrites the previous image and an earlier URI
            // then points at the new content.
            File file = new File(imagesFolder, "temp.png");
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
            // As in launchCamera, the authority is the package name and must match the manifest's
            // FileProvider.
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);

        } catch (IOException e) {
        }
        // Stays null if any step above threw an IOException.
        return uri;
    }

    /**
     * Puts a dark category image in progressImage and a clipped coloured copy in progressMask, so
     * the coloured part covers a share of the image that shrinks as progress grows.
     */
    public static void setDefaultImageByCategory(Context context, String category, boolean set, int progress, int total, ImageView progressImage, ImageView progressMask) {
        ClipDrawable mask = null;
        // Categories are matched against localized string resources, so the category passed in
        // must come from those same resources; an unknown category uses the completion images.
        if (category.equals(context.getString(R.string.achievement_completion))) {
            progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_completion_dark));
            mask = new ClipDrawable(context.getResources().getDrawable(R.drawable.default_completion), Gravity.TOP, ClipDrawable.VERTICAL);
        } else if (category.equals(context.getString(R.string.achievement_competition))) {
            progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_competition_dark));
            mask = new ClipDrawable(context.getResources().getDrawable(R.drawable.default_competition), Gravity.TOP, ClipDrawable.VERTICAL);
        } else if (category.equals(context.getString(R.string.achievement_collection))) {
            progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_collection_dark));
            mask = new ClipDrawable(context.getResources().getDrawable(R.drawable.default_collection), Gravity.TOP, ClipDrawable.VERTICAL);
        } else if (category.equals(context.getString(R.string.achievement_community))) {
            progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_community_dark));
            mask = new ClipDrawable(context.getResources().getDrawable(R.drawable.default_community), Gravity.TOP, ClipDrawable.VERTICAL);
        } else {
            progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_completion_dark));
            mask = new ClipDrawable(context.getResources().getDrawable(R.drawable.default_completion), Gravity.TOP, ClipDrawable.VERTICAL);
        }

        // The mask is attached before its level is set; ClipDrawable levels run from 0, nothing
        // shown, to 10000, fully shown.
        progressMask.setImageDrawable(mask);

        // For a set, progress is a count out of total; otherwise progress is already a percentage.
        if (set) {
            // Example: progress 3 of total 4 gives 10000 − 0.75 × 10000 = 2500, so the top quarter
            // of the coloured mask is visible over the dark image.
            mask.setLevel((int)((10000.0D - (double)progress / (double)total * 10000.0D)));
        } else {
            // Example: progress 40 gives 10000 − 4000 = 6000; progress 100 gives 0, which hides
            // the mask entirely.
            mask.setLevel(10000 - (progress * 100));
        }
    }

    /**
     * Removes one item on the server; on success it refreshes and hides the progress dialog only
     * when the caller is a SetDetailActivity, and errors are only printed.
     */
    public static void removeItemFromSet(final Activity activity, String requestId, String setId, String itemId) {
        NetworkHelper.removeItemFromSet(activity, requestId, setId, itemId,
                response -> {
                    if (activity instanceof SetDetailActivity) {
                        SetDetailActivity setDetailActivity = (SetDetailActivity) activity;
                        setDetailActivity.refreshData(null);
                        setDetailActivity.hideProgressDialog();
                    }
                },
                error -> error.printStackTrace());
    }

    /**
     * Empties a set on the server, reports to the listener and refreshes the screen when the
     * context is a SetDetailActivity.
     */
    public static void removeAllItemsFromSet(final Context context, String requestId, String setId, final OnResultListener listener) {
        NetworkHelper.removeAllItemsFromSet(context, requestId, setId,
                response -> {
                    // The listener is told before the refresh starts, and on error it gets
                    // onResultFailure with no details.
                    listener.onResultSuccess(response);
                    if (context instanceof SetDetailActivity) {
                        SetDetailActivity activity = (SetDetailActivity) context;
                        activity.refreshData(null);
                    }
                },
                error -> {
                    listener.onResultFailure();
                    error.printStackTrace();
                });
    }

    /**
     * Asks the server to fill the set with its best available items, with the same listener and
     * refresh order as removeAllItemsFromSet.
     */
    public static void addBestAvailableToSet(final Context context, String requestId, String setId, final OnResultListener listener) {
        NetworkHelper.addBestAvailable(context, requestId, setId,
                response -> {
                    listener.onResultSuccess(response);
                    if (context instanceof SetDetailActivity) {
                        SetDetailActivity activity = (SetDetailActivity) context;
                        activity.refreshData(null);
                    }
                },
                error -> {
                    listener.onResultFailure();
                    error.printStackTrace();
                });
    }

    /**
     * Retires a set; the server's boolean is wrapped in a SetActionsResponse with an empty list so
     * callers share one result type with the other set actions.
     */
    public static void retireSet(final Context context, String requestId, String setId, boolean force, final OnResultListener listener) {
        NetworkHelper.retireSet(context, requestId, setId, force,
                response -> {
                    // Success means the request completed, not that the set was retired; the
                    // wrapped boolean carries that answer.
                    listener.onResultSuccess(new SetActionsResponse(response, new ArrayList<>()));
                    if (context instanceof SetDetailActivity) {
                        SetDetailActivity activity = (SetDetailActivity) context;
                        activity.refreshData(null);
                    }
                    // The "updateSets" flag is set only when the server answered true, so other
                    // screens reload their set lists only after a real change.
                    if (response) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("updateSets", true).apply();
                    }
                },
                error -> {
                    listener.onResultFailure();
                    error.printStackTrace();
                });
    }

    /**
     * Deletes a set with the same wrapping, refresh and "updateSets" handling as retireSet.
     */
    public static void deleteSet(final Context context, String requestId, String setId, boolean force, final OnResultListener listener) {
        NetworkHelper.deleteSet(context, requestId, setId, force,
                response -> {
                    listener.onResultSuccess(new SetActionsResponse(response, new ArrayList<>()));
                    if (context instanceof SetDetailActivity) {
                        SetDetailActivity activity = (SetDetailActivity) context;
                        activity.refreshData(null);
                    }
                    if (response) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("updateSets", true).apply();
                    }
                },
                error -> {
                    listener.onResultFailure();
                    error.printStackTrace();
                });
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest whole pixel.
     */
    public static int dipTopx(Context context, float dips) {
        // Adding 0.5 before truncation rounds positive values: 10 dips at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Loads the dashboard in two steps, first checking the core API status and only then fetching
     * the dashboard itself.
     */
    public static void fetchDashboard(final Context context, String requestId, final Response.Listener<Dashboard> successListener, final Response.ErrorListener errorListener) {
        // Check the Core API Status
        NetworkHelper.fetch(context, requestId, context.getString(R.string.api_status), StatusModel.class,
                status -> {
                    // A null status or a core status of false shows the server error dialog, and
                    // in that case neither successListener nor errorListener is called.
                    if (status == null || !status.getCoreAPIStatus()) {
                        showServerError(context);
                    } else {
                        // Fetch the Dashboard
                        Log.d("Helpers", "fetchDashboard: FETCHING");
                        // Only this second request reports to the caller's listeners; both
                        // requests share the same request id.
                        NetworkHelper.fetch(context, requestId, context.getString(R.string.dashboard_url), Dashboard.class, successListener, errorListener);
                    }
                },
                error -> {
                    // A failure of the status request also only shows the dialog and never reaches
                    // errorListener.
                    showServerError(context);
                });
    }

    /**
     * Shows a cancellable server error dialog only for an Activity that is not finishing; for
     * other contexts it does nothing.
     */
    public static void showServerError(Context context) {
        // Showing a dialog needs a window, which an application context or a finishing activity
        // cannot give.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.server_error_title))
                    .setMessage(context.getString(R.string.server_error_message))
                    .setCancelable(true)
                    .setNegativeButton(context.getString(R.string.close), (dialog1, which) -> dialog1.cancel())
                    .create();
            dialog.show();
        }
    }

    /**
     * Shortens a count for display by truncating, not rounding.
     */
    public static String convertPopToString(int num) {
        // Only used for 1,000 to 9,999, which gains a grouping separator: 5000 becomes "5,000".
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        // Values below 1000, negatives included, are returned unchanged.
        if (num < 1000) {
            return String.valueOf(num);
        } else if (num < 10000) {
            return formatter.format(num);
        } else if (num < 100000) {
            // The first two digits give thousands: 45999 becomes "45k+".
            String kStr = String.valueOf(num).substring(0, 2) + "k+";
            return kStr;
        } else if (num < 1000000) {
            String kStr = String.valueOf(num).substring(0, 3) + "k+";
            return kStr;
        } else if (num < 10000000) {
            // The first digit, a dot and the second digit give millions: 1234567 becomes "1.2M+".
            String mStr = String.valueOf(num).substring(0, 1) + "." + String.valueOf(num).substring(1, 2) + "M+";
            return mStr;
        } else if (num < 100000000) {
            // 12345678 becomes "12.3M+".
            String mStr = String.valueOf(num).substring(0, 2) + "." + String.valueOf(num).substring(2, 3) + "M+";
            return mStr;
        }
        // Counts of 100,000,000 and above give an empty string.
        return "";
    }

    /**
     * Uploads photos one at a time to the given item, calling itself from the success callback
     * until the queue is empty; photoPaths must hold at least one URI string, or get(0) throws.
     */
    public static void imageUpload(final Context context, final String itemId, final int photoCount, final ArrayList<String> photoPaths, final OnImageUploadListener listener) {
        // A copy is used so removing from the queue never changes the caller's list; each
        // recursive call copies again.
        final ArrayList<String> queue = new ArrayList<>(photoPaths);
        // The first queued URI is loaded and rotated by its stored orientation before upload;
        // queue and photoPaths hold the same first element at this point.
        Bitmap bitmap = ImageHelper.getBitmapFromUri(Uri.parse(queue.get(0)));
        NetworkHelper.uploadImage(context, "Helpers", itemId, rotateBitmap(context, Uri.parse(photoPaths.get(0)), bitmap),
                item -> {
                    // The finished photo is removed from the front, so the next recursive call
                    // uploads the following one.
                    if (!queue.isEmpty()) {
                        queue.remove(0);
                    }
                    // Upload Complete
                    if (queue.isEmpty()) {
                        listener.onImageUploadSuccess(item);
                    }
                    // Upload Next File
                    else {
                        // Reports the number of the photo about to upload: with photoCount 3 and
                        // two left, 3 − 2 + 1 = 2, so "2 of 3".
                        listener.onNextImage(photoCount - queue.size() + 1, photoCount);
                        // The shortened queue becomes the next call's photoPaths, so earlier
                        // photos are not uploaded again.
                        imageUpload(context, itemId, photoCount, queue, listener);
                    }
                },
                error -> {
                    // A failure stops the chain; the photos still queued are not tried, and the
                    // listener only learns that an error happened.
                    AnalyticsHelper.sendEvent("Helpers", "Error_Networking");
                    listener.onImageUploadError();
                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                });
    }

    /**
     * Reads the MediaStore orientation in degrees for the image URI, or returns −1 when the query
     * gives no cursor or not exactly one row.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        // URIs the resolver cannot answer give a null cursor.
        if (cursor == null) {
            return -1;
        }

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        // Exactly one row exists here, so moving to the first row cannot fail and column 0 is the
        // orientation.
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Returns the bitmap rotated by its stored orientation, or the same bitmap when there is none
     * or reading it throws.
     */
    private static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        Bitmap rotatedBitmap = bitmap;
        try {
            int orientation = getOrientation(context, uri);
            // Only positive angles rotate; 0 and the −1 "unknown" value keep the bitmap as it is.
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // A new bitmap is made without filtering, so 90 or 270 degrees swaps width and
                // height.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * For an official image, imagePath is returned as given. Otherwise the url is the base,
     * memberId, then certNumber (or itemId when certNumber is empty), then imagePath. For example
     * 5, 123 and "my pic.jpg" end in "5/123/my%20pic.jpg".
     */
    public static String getUserImageUrl(Context context, boolean isOfficial, String certNumber, String imagePath, int itemId, int memberId) {
        String imageUrl = "";

        if (isOfficial) {
            imageUrl = imagePath;
        } else {
            if (!TextUtils.isEmpty(certNumber)) {
                imageUrl = context.getString(R.string.image_url_base) + memberId + "/" + certNumber + "/" + imagePath;
            } else {
                imageUrl = context.getString(R.string.image_url_base) + memberId + "/" + itemId + "/" + imagePath;
            }
            // Only spaces are encoded; other characters in imagePath are kept as they are.
            imageUrl = imageUrl.replaceAll(" ", "%20");
        }

        return imageUrl;
    }

    /**
     * Tells whether an image load may start with this context; a non-Activity context such as the
     * application context passes without further checks.
     */
    public static boolean isValidGlideContext(Context context) {
        // If the context is null then its not valid
        if (context == null) {
            return false;
        }

        // If its an activity then if its finishing or destroyed its not valid
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }

        // If we got here, the context is valid so return true
        return true;
    }
}
