/*
 * Starts inventory flows from an Activity. Option dialogs use the picked item's index to choose a
 * camera scan, the quick-add dialog, a manual add or a gallery pick. A camera launcher first
 * checks the CAMERA runtime permission. Results come back to the calling activity through
 * onActivityResult with REQUEST_TAKE_PHOTO, REQUEST_CHOOSE_PHOTO or ADD_ITEM_REQUEST_CODE, and
 * permission answers come back with the permCode passed in. Before a gallery pick with a nonzero
 * item id, that id is stored on the InventoryFragment, SetDetailActivity or ShowcaseDetailActivity
 * that will handle the result.
 */
package com.brimenia.setregistry.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimenia.setregistry.AddInventoryActivity;
import com.brimenia.setregistry.CameraActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.fragments.InventoryFragment;
import com.brimenia.setregistry.fragments.QuickAddDialogFragment;
import com.brimenia.setregistry.models.SuccessModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.HashMap;

public abstract class InventoryHelper
{
    /**
     * Both camera launchers start CameraActivity with REQUEST_TAKE_PHOTO; the permCode they
     * receive is used only as the permission request code, for example
     * REQUEST_QUICK_ADD_SCAN_CAMERA from the add dialog.
     */
    public static final int REQUEST_TAKE_PHOTO = 10;
    public static final int REQUEST_CHOOSE_PHOTO = 11;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 123;
    public static final int ADD_ITEM_REQUEST_CODE = 124;
    public static final int REQUEST_QUICK_ADD_SCAN_CAMERA = 125;
    public static final int REQUEST_WHAT_IF_SCAN_CAMERA = 126;


    /**
     * Indexes follow the order of the entries in R.array.addDialog: 0 starts a camera scan, 1
     * shows the quick-add fragment, and 2 or any other index opens the manual add screen.
     */
    public static void showAddInventoryDialog(final Activity context, final boolean isWhatIf)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener dialogListener = (dialog, which) -> {

            switch (which)
            {
                case 0:
                    launchCameraActivity(context, isWhatIf, false, false, REQUEST_QUICK_ADD_SCAN_CAMERA);
                    break;
                case 1:
                    QuickAddDialogFragment dialogFragment = new QuickAddDialogFragment().newInstance();
                    // This cast requires the Activity to be an AppCompatActivity; any other
                    // Activity throws ClassCastException when item 1 is chosen.
                    FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();

                    dialogFragment.show(manager, "dialog");
                    break;
                case 2:
                    launchAddInventoryManually(context);
                    break;
                default:
                    launchAddInventoryManually(context);
            }
        };

        adb.setItems(R.array.addDialog, dialogListener);
        adb.create();
        adb.show();
    }

    /**
     * On API 23 and above with CAMERA denied, only an explanation dialog is shown, and its
     * positive button requests the permission with permCode. The camera is not started on that
     * path, and nothing here starts it after a grant. Below API 23 the permission is granted at
     * install time, so the camera starts at once with the four extras.
     */
    public static void launchCameraActivity(final Activity context, boolean isWhatIf, boolean showNextButton, boolean bothSidesRequired, int permCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.permission_request_title))
                .setNegativeButton(context.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // checkSelfPermission returns PERMISSION_DENIED both before the first request and
            // after a refusal, so the explanation appears on each call until access is granted.
            boolean isPermissionRequired = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;

            if (isPermissionRequired)
            {
                builder.setMessage(context.getString(R.string.permission_request_camera_text))
                        .setPositiveButton(context.getString(R.string.got_it), (dialogInterface, i) ->
                                ActivityCompat.requestPermissions(context, new String[]{ android.Manifest.permission.CAMERA}, permCode)).show();

            }
            else
            {
                Intent intent = new Intent(context, CameraActivity.class);

                intent.putExtra("AutoFocus", true);
                intent.putExtra("isWhatIf", isWhatIf);
                intent.putExtra("showNextButton", showNextButton);
                intent.putExtra("bothSidesRequired", bothSidesRequired);
                context.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        }
        else
        {
            Intent intent = new Intent(context, CameraActivity.class);

            intent.putExtra("AutoFocus", true);
            intent.putExtra("isWhatIf", isWhatIf);
            intent.putExtra("showNextButton", showNextButton);
            intent.putExtra("bothSidesRequired", bothSidesRequired);
            context.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Variant for taking a photo for one existing item. It passes "itemid" and fixes isWhatIf to
     * false and showNextButton to true, and follows the same permission flow as the other
     * overload.
     */
    public static void launchCameraActivity(final Activity activity, int itemid, int permCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.permission_request_title))
                .setNegativeButton(activity.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean isPermissionRequired = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;

            if (isPermissionRequired)
            {
                builder.setMessage(activity.getString(R.string.permission_request_camera_text))
                        .setPositiveButton(activity.getString(R.string.got_it), (dialogInterface, i) ->
                                ActivityCompat.requestPermissions(activity, new String[]{ android.Manifest.permission.CAMERA}, permCode)).show();

            }
            else
            {
                Intent intent = new Intent(activity, CameraActivity.class);

                intent.putExtra("AutoFocus", true);
                intent.putExtra("isWhatIf", false);
                intent.putExtra("showNextButton", true);
                intent.putExtra("itemid", itemid);
                activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        }
        else
        {
            Intent intent = new Intent(activity, CameraActivity.class);

            intent.putExtra("AutoFocus", true);
            intent.putExtra("isWhatIf", false);
            intent.putExtra("showNextButton", true);
            intent.putExtra("itemid", itemid);
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    private static void dispatchGalleryIntent(final Activity context, final Fragment fragment, final int itemId)
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            Intent pickIntent = new Intent();

            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);

            if (itemId != 0 && (fragment instanceof InventoryFragment))
            {
                ((InventoryFragment)fragment).setSelectedItemId(itemId);
            }
            else if (itemId != 0 && context instanceof SetDetailActivity)
            {
                ((SetDetailActivity)context).setSelectedItemId(itemId);
            }
            else if (itemId != 0 && context instanceof ShowcaseDetailActivity)
            {
                ((ShowcaseDetailActivity) context).setSelectedItemId(itemId);

            }

            context.startActivityForResult(pickIntent, REQUEST_CHOOSE_PHOTO);
        }
        else
        {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            if (itemId != 0 && (fragment instanceof InventoryFragment))
            {
                ((InventoryFragment)fragment).setSelectedItemId(itemId);
            }
            else if (itemId != 0 && context instanceof SetDetailActivity)
            {
                ((SetDetailActivity)context).setSelectedItemId(itemId);
            }
            else if (itemId != 0 && context instanceof ShowcaseDetailActivity)
            {
                ((ShowcaseDetailActivity) context).setSelectedItemId(itemId);

            }
            context.startActivityForResult(pickIntent, REQUEST_CHOOSE_PHOTO);
        }
    }

    public static void dispatchGalleryIntent(final Activity context, final Fragment fragment)
    {
        // 0 means no item, so no selected id is stored before the pick.
        dispatchGalleryIntent(context, fragment, 0);
    }

    /**
     * Index 0 starts the camera with CAMERA_PERMISSION_REQUEST_CODE. Index 1, index 2 and any
     * other index all open the gallery for itemId.
     */
    public static void showImageOptionDialog(final Activity context, final Fragment fragment, final int itemId)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener dialogListener = (dialog, which) -> {

            switch (which)
            {
                case 0:
                    launchCameraActivity(context, itemId, CAMERA_PERMISSION_REQUEST_CODE);
                    break;

                case 1:

                    dispatchGalleryIntent(context, fragment, itemId);
                    break;

                case 2:
                    dispatchGalleryIntent(context, fragment, itemId);
                    break;
                default:
                    dispatchGalleryIntent(context, fragment, itemId);
            }
        };

        adb.setItems(R.array.imageDialog, dialogListener);
        adb.create();

        adb.show();
    }

    public static void launchAddInventoryManually(final Activity context)
    {
        Intent intent = new Intent(context, AddInventoryActivity.class);

        context.startActivityForResult(intent, ADD_ITEM_REQUEST_CODE);
    }

    public static void unlockInventory(final Context context)
    {
        // Posts an empty parameter map to the unlock URL, tagged "InventoryHelper", and expects a
        // SuccessModel response.
        NetworkHelper.post(context, "InventoryHelper", context.getString(R.string.unlock_inventory_url), SuccessModel.class, new HashMap<>(),

                new Response.Listener<SuccessModel>() {
                    @Override
                    public void onResponse(SuccessModel response) {

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }
}
