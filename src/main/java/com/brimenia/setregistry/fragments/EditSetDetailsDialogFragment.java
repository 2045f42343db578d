/*
 * Shows an edit form for one set's header. onCreateDialog inflates the form, hides it behind a
 * progress bar and requests the header for the set id held in the fragment arguments; the response
 * fills the fields and brings the form back. onStart then attaches the Save handler, which sends
 * the edited values plus the loaded header's show-email value, so setHeader must be loaded before
 * a save. On success a SetDetailActivity host is told to show achievements and refresh, and
 * success and failure both close the dialog.
 */
package com.brimenia.setregistry.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.sets.SetHeader;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

public class EditSetDetailsDialogFragment extends DialogFragment {
    private final static String TAG = "EditSetDetailsDialogFragment";
    private MaterialEditText setTitle;
    private MaterialEditText setDescription;
    private Switch ynSwitch;
    private Switch publishedSwitch;
    private Switch publicSwitch;
    private LinearLayout ynContainer;
    private ProgressBar progressBar;
    private LinearLayout dialogContainer;
    /**
     * Null until the header request succeeds; the Save handler treats that null as "not loaded
     * yet".
     */
    private SetHeader setHeader;

    /**
     * Builds a fresh fragment and stores setId in its arguments, which both network calls later
     * read back with getArguments().getString("setId").
     */
    public EditSetDetailsDialogFragment newInstance(String setId) {
        EditSetDetailsDialogFragment edsd = new EditSetDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString("setId",setId);
        edsd.setArguments(args);

        return edsd;
   }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.edit_set_details_dialog, null);

        setTitle = (MaterialEditText) dialogLayout.findViewById(R.id.set_title_field);
        setDescription = (MaterialEditText) dialogLayout.findViewById(R.id.set_description_field);
        publicSwitch = (Switch) dialogLayout.findViewById(R.id.public_switch);
        publishedSwitch = (Switch) dialogLayout.findViewById(R.id.published_switch);
        ynSwitch = (Switch) dialogLayout.findViewById(R.id.yn_switch);
        ynContainer = (LinearLayout) dialogLayout.findViewById(R.id.yn_container);
        progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
        dialogContainer = (LinearLayout) dialogLayout.findViewById(R.id.dialog_container);
        // The form stays hidden until the header arrives. If that request fails, only the stack
        // trace is printed, so the progress bar stays and Save is ignored because setHeader is
        // still null.
        progressBar.setVisibility(View.VISIBLE);
        dialogContainer.setVisibility(View.GONE);
        NetworkHelper.getSetHeader(getActivity(), getArguments().getString("setId"), TAG, response -> {
            setHeader = response;
            setTitle.setText(setHeader.getSetName());
            setDescription.setText(setHeader.getSetDescription());
            publicSwitch.setChecked(setHeader.isPublic());
            publishedSwitch.setChecked(setHeader.isPublished());
            // The yn row is hidden after each load, and nothing in this dialog shows it again.
            ynContainer.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
            dialogContainer.setVisibility(View.VISIBLE);
        }, error -> {
            error.printStackTrace();
        });
        builder.setView(dialogLayout)
                .setTitle(R.string.edit_set_title)
        // Add action buttons
               .setPositiveButton(R.string.action_save, null)
               .setNegativeButton(R.string.close, (dialog, id) -> dialog.dismiss());
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // An AlertDialog's buttons exist only once it is shown, which DialogFragment does before
        // onStart, so this lookup finds the live Save button.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Save is taken only once the header has loaded: the save sends its show-email value.
            if (setHeader == null) {
                return;
            }
            // Hiding Save keeps a second click from sending another update while this one is
            // running.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            AnalyticsHelper.sendEvent(TAG, "edit_set_details_saved");
            saveSetDetails();
        });
    }

    private void saveSetDetails() {
        progressBar.setVisibility(View.VISIBLE);
        dialogContainer.setVisibility(View.GONE);
        // The title, description and both switches come from the form. The show-email value is
        // passed through unchanged from the loaded header, and the number before TAG is sent as
        // given.
        NetworkHelper.updateSetHeader(getActivity(), getArguments().getString("setId"), setTitle.getText().toString(),
                setDescription.getText().toString(), publicSwitch.isChecked(), publishedSwitch.isChecked(), setHeader.getShowEmail(), -1, TAG, response -> {
                    // Only a SetDetailActivity host is updated; any other host just sees the
                    // dialog close.
                    if (getActivity() instanceof SetDetailActivity) {
                        ((SetDetailActivity) getActivity()).showAchievements(response.getAchievements(), true);
                        ((SetDetailActivity) getActivity()).refreshData(null);
                    }
                    progressBar.setVisibility(View.GONE);
                    dialogContainer.setVisibility(View.VISIBLE);
                    dismiss();
                }, error -> {
                    // The dialog closes as on success, so a toast tells the save failed.
                    if (getActivity() != null) {
                        Helpers.showErrorToast(getActivity());
                    }
                    progressBar.setVisibility(View.GONE);
                    dialogContainer.setVisibility(View.VISIBLE);
                    dismiss();
                });
    }
}
