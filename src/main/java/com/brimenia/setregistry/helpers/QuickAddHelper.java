/*
 * Sends a typed certificate number to NetworkHelper.addItemByCert and turns the returned
 * ItemResponse status into changes on views the caller passes in. While the request runs, a
 * progress bar replaces the add button. On return, the results layout, message text and view-item
 * button are set. Added or already-registered items with a positive id get a button that opens
 * ItemActivityPSA, and their achievements are shown. Status 3 hands off to a removal-request
 * dialog, status 4 starts a second lookup in checkPSADNACert, and null responses and request
 * errors share handleNetworkError.
 */
package com.brimenia.setregistry.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brimenia.setregistry.BaseActivity;
import com.brimenia.setregistry.ItemActivityPSA;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.fragments.QuickAddDialogFragment;
import com.brimenia.setregistry.fragments.RemovalRequestDialogFragment;
import com.brimenia.setregistry.networking.NetworkHelper;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class QuickAddHelper {

    private static final String TAG = "QuickAddHelper";

    /**
     * Compared with ItemResponse.getResultStatus(), which Gson fills from the ResultStatus key.
     */
    public static final int STATUS_ADDED = 0;
    public static final int STATUS_DELETED = 1;
    public static final int STATUS_ALREADY_REGISTERED = 2;
    public static final int STATUS_ALREADY_REGISTERED_OTHER_MEMBER = 3;
    public static final int STATUS_BAD_CERT = 4;
    public static final int STATUS_INVALID_ITEM = 5;

    /**
     * Every view argument must be non-null except dialog and dialogFragment, which may be null.
     * cancelTag is passed unchanged to addItemByCert.
     */
    public static void quickAddCert(final Activity activity, String cancelTag, final ProgressBar progressBar, final Button addCertButton, final EditText certEntryEditText, final TextView resultText, final Button viewItemButton, final LinearLayout resultsLayout, final Dialog dialog, final DialogFragment dialogFragment) {

        // Entries shorter than seven characters return with no request and no visible change;
        // "123456" is ignored while "1234567" is sent.
        if (certEntryEditText.length() >= 7) {
            // Hiding the add button until a result or error restores it keeps a second request
            // from starting while one is pending.
            progressBar.setVisibility(View.VISIBLE);
            addCertButton.setVisibility(View.GONE);
            // The text is read once here and never reread inside the callbacks.
            final String certNo = certEntryEditText.getText().toString();
            // The first lambda handles a parsed response, which may be null; the second handles a
            // failed request.
            NetworkHelper.addItemByCert(activity, cancelTag, certNo, NetworkHelper.EntryMode.Manual.getValue(), "", response -> {
                Log.d(TAG, String.valueOf(response));
                if (response != null) {
                    // Runs for every non-null response, failures included, before the result is
                    // shown: clearing the field hides the previous result. Later steps use the
                    // captured certNo.
                    certEntryEditText.setText("");
                    // Both tests must pass: status 0 with item id 0, for example, falls through to
                    // the else branch and shows only the message.
                    if (response.getItemId() > 0 && (response.getResultStatus() == STATUS_ADDED || response.getResultStatus() == STATUS_ALREADY_REGISTERED)) {
                        // Only a fresh add (status 0), not an already-registered item, calls
                        // setCoinWasAdded, and only when the fragment is a QuickAddDialogFragment.
                        if (response.getResultStatus() == STATUS_ADDED && dialogFragment != null && dialogFragment instanceof QuickAddDialogFragment)
                            ((QuickAddDialogFragment) dialogFragment).setCoinWasAdded();
                        Log.d(TAG, response.getResultMessage());
                        resultText.setText(response.getResultMessage());
                        resultsLayout.setVisibility(View.VISIBLE);
                        viewItemButton.setVisibility(View.VISIBLE);
                        // The listener is replaced on each success, so the button always opens the
                        // item from the latest response.
                        viewItemButton.setOnClickListener(v -> {
                            Intent intent = new Intent(activity, ItemActivityPSA.class);
                            intent.putExtra("itemId", response.getItemId());
                            activity.startActivity(intent);
                            // Inside a dialog the whole dialog closes; without one, only the
                            // results panel is hidden, leaving the entry field in place.
                            if (dialog != null) dialog.dismiss();
                            else resultsLayout.setVisibility(View.GONE);
                        });
                        // Achievements are shown only when the host is a BaseActivity; other
                        // activities skip them silently.
                        if (activity instanceof BaseActivity) ((BaseActivity) activity).showAchievements(response.getAchievements(), true);
                    } else {
                        if (response.getResultStatus() == STATUS_ALREADY_REGISTERED_OTHER_MEMBER) {
                            // The dialog receives the entry field and certNo, and the results
                            // panel is hidden so no earlier success stays visible behind it.
                            RemovalRequestDialogFragment removalDialog = new RemovalRequestDialogFragment().newInstance(certEntryEditText, certNo);
                            removalDialog.show(activity.getFragmentManager(), "removalRequestDialog");
                            viewItemButton.setVisibility(View.GONE);
                            resultsLayout.setVisibility(View.GONE);
                        } else if (response.getResultStatus() == STATUS_BAD_CERT) {
                            // The progress bar and add button are restored below before this
                            // lookup answers, so its message can appear after the form is usable
                            // again.
                            checkPSADNACert(activity, certNo, response.getResultMessage(), resultText, viewItemButton, resultsLayout);
                        } else {
                            // Any other outcome lands here, including statuses 1 and 5, or 0 and 2
                            // with a non-positive item id: the message is shown without a view
                            // button.
                            resultText.setText(response.getResultMessage());
                            viewItemButton.setVisibility(View.GONE);
                            resultsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    addCertButton.setVisibility(View.VISIBLE);
                } else {
                    // A null response is handled exactly like a request error.
                    handleNetworkError(activity, resultText, viewItemButton, progressBar, addCertButton, resultsLayout);
                }
            }, error -> {
                error.printStackTrace();
                handleNetworkError(activity, resultText, viewItemButton, progressBar, addCertButton, resultsLayout);
            });
        }
    }

    /**
     * Looks the certificate up again. If its PSA field list is empty but its DNA list is not, a
     * dialog replaces the text result; otherwise, or on error, the addItemByCert message is shown.
     * A null response shows nothing, and TAG is used where addItemByCert got the caller's tag.
     */
    private static void checkPSADNACert(final Activity activity, String certNo, final String message, final TextView resultText, final Button viewItemButton, final LinearLayout resultsLayout) {
        NetworkHelper.fetchCertDetailsByPSACert(activity, TAG, certNo, response -> {
            if (response != null) {
                // Both lists are dereferenced directly, so a null list here throws.
                if (response.getCertPSAFields().isEmpty() && !response.getCertDNAFields().isEmpty()) {
                    Helpers.showPSADNADialog(activity);
                } else {
                    resultText.setText(message);
                    viewItemButton.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            resultText.setText(message);
            viewItemButton.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Resets the progress bar and add button as well, so the user can try again after a null
     * response or a failed request.
     */
    private static void handleNetworkError(Context context, TextView resultText, Button viewItemButton, ProgressBar progressBar, Button addCertButton, LinearLayout resultsLayout) {
        resultText.setText(context.getString(R.string.quick_add_network_error));
        viewItemButton.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        addCertButton.setVisibility(View.VISIBLE);
    }
}
