/*
 * Non-cancelable dialog that asks the user to accept the license agreement and privacy policy,
 * both shown as links in the message. The Dashboard given to newInstance travels in the arguments
 * and is forwarded to MainActivity once NetworkHelper.setEULAFlag reports success; the host
 * activity is then finished. The agree button has its own click handler, so the dialog closes only
 * after the server has recorded the agreement.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brimenia.setregistry.LoginActivity;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.DialogHelper;
import com.brimenia.setregistry.models.dashboard.Dashboard;
import com.brimenia.setregistry.networking.NetworkHelper;

public class TOSDialogFragment extends DialogFragment {
    private static final String TAG = "TOSDialogFragment";

    private Activity activity;
    private TextView tocMessage;

    /**
     * The dashboard is stored as a Serializable argument; it may be null, and handleAgreement
     * records which case applies.
     */
    public static TOSDialogFragment newInstance(Dashboard dashboard){
        TOSDialogFragment fragment = new TOSDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("dashboard", dashboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.fragment_toc_dialog, null);
        tocMessage = dialogView.findViewById(R.id.dialogMessage);

        // Both link targets come from string resources; DialogHelper renders the HTML so the two
        // anchors are shown as links.
        DialogHelper.setTextViewHTML(getActivity(), tocMessage, "By using this application you agree to the terms of the <a href='" + getString(R.string.eula_url) + "'>End User License Agreement</a> and <a href='" + getString(R.string.privacy_policy_url) + "'>Privacy Policy</a>");

        // Back presses and outside touches cannot close the dialog, so agreeing is the only way
        // forward.
        setCancelable(false);

        alertDialogBuilder.setView(dialogView)
                .setTitle(getString(R.string.tosTitle))
                .setPositiveButton(getString(R.string.agreeButton), null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The button's own handler replaces AlertDialog's default, which closes the dialog on the
        // tap: it stays until the agreement is recorded, so a failed one can be tried again.
        alertDialog.setOnShowListener(dialog -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> handleAgreement(dialog)));

        // Leaves a Crashlytics log line each time the dialog is built.
        FirebaseCrashlytics.getInstance().log("TOSDialogFragment");
        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * A true response opens MainActivity, closes the dialog and finishes the host; a false one
     * leaves the dialog open with no message, and an error shows a toast so the user can tap
     * again.
     */
    private void handleAgreement(DialogInterface dialog) {
        // user has agreed to the TOS, record it with setEULAFlag
        NetworkHelper.setEULAFlag(getActivity(), TAG, response -> {
            if (response) {
                // Records whether the dashboard argument was null as a Crashlytics custom key
                // before the main screen starts.
                if (getArguments().getSerializable("dashboard") != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("eula_dashboard_null", false);
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey("eula_dashboard_null", true);
                }
                // MainActivity is started before the host finishes, so it replaces the login flow
                // screen.
                Intent mainIntent = new Intent(activity, MainActivity.class);
                mainIntent.putExtra("dashboard", getArguments().getSerializable("dashboard"));
                activity.startActivity(mainIntent);
                dialog.dismiss();
                // Only a LoginActivity host is told that the agreement was accepted.
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).setDidAcceptEULA(true);
                }
                activity.finish();
            }
        }, error -> Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show());
    }
}
