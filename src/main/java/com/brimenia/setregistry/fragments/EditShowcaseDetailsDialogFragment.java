/*
 * Shows an edit form for one showcase, identified by the int id in the fragment arguments. Loading
 * runs as two chained requests: the showcase details fill the name, description and published
 * switch, and then the category list fills the spinner and selects the showcase's current category
 * by name. The Save handler set in onStart posts the form along with the id of the selected
 * category, looked up in the categories map by spinner position. Network callbacks use the
 * activity cached in onAttach and skip UI work once it is detached or finishing, and a failed save
 * leaves the dialog open for a retry.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.showcases.ShowcaseCategoryModel;
import com.brimenia.setregistry.models.showcases.ShowcaseCreatedModel;
import com.brimenia.setregistry.models.showcases.ShowcaseModel;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditShowcaseDetailsDialogFragment extends DialogFragment {
    private final static String TAG = "EditShowcaseDetailsDialogFragment";
    private MaterialEditText showcaseName;
    private MaterialEditText showcaseDescription;
    private Switch publishedSwitch;
    private ProgressBar progressBar;
    private LinearLayout dialogContainer;
    private Spinner categorySpinner;
    /**
     * Maps category id to name. ArrayMap keeps its entries in index order, and the spinner adapter
     * is built from values() in that same order, so spinner position i matches keyAt(i). A
     * repeated id overwrites its earlier name.
     */
    private ArrayMap<Integer, String> categories = new ArrayMap<>();
    /**
     * Set in onAttach and cleared in onDetach. The callbacks check it before touching the UI
     * because responses can arrive after the host is gone.
     */
    private Activity activity;

    public EditShowcaseDetailsDialogFragment newInstance(int showcaseId) {
        EditShowcaseDetailsDialogFragment esdd = new EditShowcaseDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("showcaseId", showcaseId);
        esdd.setArguments(args);

        return esdd;
    }

    /**
     * Reads the id stored by newInstance, which is formatted into the details and edit URLs.
     */
    public int getShowcaseId() {
        return getArguments().getInt("showcaseId");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; for any other context, activity stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on onAttach having run, which the fragment lifecycle does before onCreateDialog,
        // so activity is set here.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.edit_showcase_details_dialog, null);

        showcaseName = (MaterialEditText) dialogLayout.findViewById(R.id.showcase_title_field);
        showcaseDescription = (MaterialEditText) dialogLayout.findViewById(R.id.showcase_description_field);
        publishedSwitch = (Switch) dialogLayout.findViewById(R.id.published_switch);
        progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
        dialogContainer = (LinearLayout) dialogLayout.findViewById(R.id.dialog_container);
        categorySpinner = (Spinner) dialogLayout.findViewById(R.id.category_spinner);
        progressBar.setVisibility(View.VISIBLE);
        dialogContainer.setVisibility(View.GONE);
        // Both loads post an empty parameter map because the id travels in the URL.
        Map<String, String> params = new HashMap<>();

        NetworkHelper.post(activity, TAG,
                getString(R.string.showcase_details_url, getShowcaseId()), ShowcaseModel.class, params, response -> {
                    if (activity != null && !activity.isFinishing()) {
                        showcaseName.setText(response.getShowcaseName());
                        showcaseDescription.setText(response.getDescription());
                        publishedSwitch.setChecked(response.isPublished());
                        // Categories are requested only after the details arrive, because the
                        // spinner selection needs the showcase's category name.
                        fetchShowcaseCategories(response.getCategoryName());
                    }

                    // The form appears as soon as the details arrive, while the category spinner
                    // may still have no adapter.
                    progressBar.setVisibility(View.GONE);
                    dialogContainer.setVisibility(View.VISIBLE);
                }, error -> {
                    error.printStackTrace();
                });

        builder.setView(dialogLayout)
                .setTitle(R.string.edit_showcase_title)
                // Add action buttons
                .setPositiveButton(R.string.action_save, null)
                .setNegativeButton(R.string.close, (dialog, id) -> dialog.dismiss());

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Save waits for the categories, since it sends the one selected.
            if (categorySpinner.getSelectedItemPosition() < 0) {
                return;
            }
            // Hiding Save stops duplicate posts while a save is in flight; the error branch shows
            // the button again.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            saveShowcaseDetails();
        });
    }

    private void fetchShowcaseCategories(String categoryName) {
        Map<String, String> params = new HashMap<>();

        NetworkHelper.post(activity, TAG, getString(R.string.showcase_categories_url), ShowcaseCategoryModel[].class, params, response -> {
            if (activity != null && !activity.isFinishing()) {
                for (ShowcaseCategoryModel c : response) {
                    categories.put(c.getCategoryId(), c.getCategoryName());
                }

                if (!categories.isEmpty()) {
                    // The adapter holds names only. The ids stay in the categories map and are
                    // matched back by position at save time.
                    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, new ArrayList(categories.values()));
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    categorySpinner.setAdapter(spinnerArrayAdapter);

                    // Select category based on showcase
                    int selection = spinnerArrayAdapter.getPosition(categoryName);
                    // getPosition matches the name by equals, so the first category with exactly
                    // that name is the one selected.
                    categorySpinner.setSelection(selection);
                }
            }
        }, error -> {
            if (activity != null && !activity.isFinishing()) {
                // A failed category load only shows a toast; the spinner keeps no adapter, so Save
                // stays ignored.
                Helpers.showErrorToast(activity);
            }
        });
    }

    private void saveShowcaseDetails() {
        progressBar.setVisibility(View.VISIBLE);
        dialogContainer.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("Name", showcaseName.getText().toString());
        // For example, with categories {3: "Cars", 7: "Space"} and "Space" selected at position 1,
        // keyAt(1) gives 7 and CategoryId is sent as "7".
        params.put("CategoryId", String.valueOf(categories.keyAt(categorySpinner.getSelectedItemPosition())));
        params.put("Description", showcaseDescription.getText().toString());
        // The boolean is sent as the text "true" or "false".
        params.put("IsPublished", "" + publishedSwitch.isChecked());
        NetworkHelper.post(activity, TAG,
                getString(R.string.showcase_edit_url, getShowcaseId()), ShowcaseCreatedModel.class, params, response -> {
                    if (activity != null && !activity.isFinishing()) {
                        // The analytics event is sent only after the server accepts the save, not
                        // when Save is clicked.
                        AnalyticsHelper.sendEvent(TAG, "edit_showcase_details_saved");
                        if (activity instanceof ShowcaseDetailActivity) {
                            ((ShowcaseDetailActivity) activity).showAchievements(response.getAchievements(), true);
                            ((ShowcaseDetailActivity) activity).refreshData();
                        }
                        progressBar.setVisibility(View.GONE);
                        dialogContainer.setVisibility(View.VISIBLE);
                        dismiss();
                    }
                }, error -> {
                    // On failure a toast is shown and the form and Save come back, so the edits can
                    // be saved again.
                    if (activity != null && !activity.isFinishing()) {
                        Helpers.showErrorToast(activity);
                        progressBar.setVisibility(View.GONE);
                        dialogContainer.setVisibility(View.VISIBLE);
                        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                });
    }
}
