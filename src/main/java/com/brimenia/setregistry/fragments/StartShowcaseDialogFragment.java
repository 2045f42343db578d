/*
 * Dialog that collects a name and a category, then creates a showcase on the server.
 * onCreateDialog requests the category list and fills a LinkedHashMap keyed by category id in
 * server order, whose names feed the spinner, so spinner position i matches the i-th key. The
 * Create button's check runs from the dialog's show listener; createShowcase sends CategoryId and
 * Name and, on success, passes the new showcase to the target ShowcasesFragment's goToShowcase.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.showcases.ShowcaseCategoryModel;
import com.brimenia.setregistry.models.showcases.ShowcaseCreatedModel;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StartShowcaseDialogFragment extends DialogFragment {
    private static final String TAG = "StartShowcaseDialog";

    private Activity activity;

    private MaterialEditText showcaseName;
    private Spinner categorySpinner;

    /**
     * Insertion order is what links spinner positions to ids. Example: categories (7, "A") then
     * (3, "B") give spinner position 1, which maps back to id 3. A repeated id overwrites the name
     * but keeps its first position.
     */
    private LinkedHashMap<Integer, String> categories = new LinkedHashMap<>();

    /**
     * An instance method rather than a static one: it returns a separate new fragment with no
     * arguments.
     */
    public StartShowcaseDialogFragment newInstance() {
        return new StartShowcaseDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // A null root is passed because the view becomes the dialog's content and has no parent
        // yet.
        View view = getActivity().getLayoutInflater().inflate(R.layout.start_showcase_dialog_card, null);
        showcaseName = view.findViewById(R.id.showcase_name);
        categorySpinner = view.findViewById(R.id.category_spinner);

        // Requests categories with an empty parameter map. The error handler does nothing, so on
        // failure the spinner stays empty and the create check below shows a toast.
        NetworkHelper.post(activity, TAG, getString(R.string.showcase_categories_url), ShowcaseCategoryModel[].class, new HashMap<>(), categories -> {
            for (ShowcaseCategoryModel category : categories) {
                Log.d(TAG, category.getCategoryName());
                this.categories.put(category.getCategoryId(), category.getCategoryName());
            }
            // The map is filled even if the host has gone; the spinner is bound only while the
            // host is still present and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (!this.categories.isEmpty()) {
                    Log.d(TAG, (String) this.categories.values().toArray()[0]);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_item, new ArrayList<>(this.categories.values()));
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_multiline_dropdown_item);
                categorySpinner.setAdapter(dataAdapter);
            }
        }, error -> {

        });

        // The positive button's handler here is empty because the show listener below replaces its
        // click handling.
        alertDialogBuilder.setView(view)
                .setTitle(R.string.start_showcase_title)
                .setPositiveButton(R.string.action_create, (dialog, id) -> {

                })
                .setNegativeButton(R.string.close, (dialog, id) -> {
                    dialog.dismiss();
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Replaces the default click handling so the dialog stays open while the name is empty
        alertDialog.setOnShowListener(dialog -> {

            // getButton returns the button only after the dialog has been shown, which is why this
            // runs in the show listener.
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view2 -> {
                // Checks run in order: an empty name sets a field error, no spinner selection
                // (position -1) shows a toast, and only otherwise is the showcase created and the
                // dialog closed.
                if (showcaseName.getText().toString().isEmpty()) {
                    showcaseName.setError(getString(R.string.required));
                } else if (categorySpinner.getSelectedItemPosition() < 0) {
                    // No category came from the server to choose from.
                    Helpers.showErrorToast(getActivity());
                } else {
                    createShowcase();
                    alertDialog.dismiss();
                }
            });
        });

        return alertDialog;
    }

    private void createShowcase() {
        Map<String, String> params = new HashMap<>();
        // The selected spinner position indexes the map's keys in insertion order to get the
        // category id, sent as a string.
        params.put("CategoryId", String.valueOf(categories.keySet().toArray()[categorySpinner.getSelectedItemPosition()]));
        params.put("Name", showcaseName.getText().toString());
        // Read now: once the dialog is dismissed and detached, getActivity() returns null.
        Activity host = getActivity();

        // Runs before dismiss(), so the activity field is still set when the request starts.
        NetworkHelper.post(activity, TAG, getString(R.string.start_showcase_url), ShowcaseCreatedModel.class, params, model -> {
            // The event name ends with the category name returned for the new showcase.
            AnalyticsHelper.sendEvent("StartShowcaseDialog", "start_showcase_" + model.getDetails().getCategoryName());
            // Only a ShowcasesFragment target opens the new showcase; with any other target, or
            // none, the success ends after the analytics event.
            if (getTargetFragment() instanceof ShowcasesFragment) {
                ((ShowcasesFragment) getTargetFragment()).goToShowcase(model.getDetails().getShowcaseName(), model.getDetails().getShowcaseId());
            }
        }, error -> {
            Helpers.showErrorToast(host);
        });
    }
}
