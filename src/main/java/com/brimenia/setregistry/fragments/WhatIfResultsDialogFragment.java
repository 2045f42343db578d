/*
 * Shows a list of what-if set results in an alert dialog with a close button. newInstance stores
 * the list in the arguments bundle, and onAttach keeps the hosting activity. onCreateDialog reads
 * the list back, binds it to a vertical RecyclerView through WhatIfResultListAdapter and sets a
 * title that counts the results. onDetach clears the activity reference, so the dialog must be
 * built while the fragment is attached.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.adapters.WhatIfResultListAdapter;
import com.brimenia.setregistry.models.whatif.WhatIfSetModel;

import java.util.ArrayList;
import java.util.List;

public class WhatIfResultsDialogFragment extends DialogFragment {
    private RecyclerView whatIfResultList;
    private Button collectorsButton;
    private ArrayList<WhatIfSetModel> resultList;
    private WhatIfResultListAdapter whatIfAdapter;
    private Activity activity;

    public WhatIfResultsDialogFragment() { }

    public static WhatIfResultsDialogFragment newInstance(List<WhatIfSetModel> results) {
        WhatIfResultsDialogFragment fragment = new WhatIfResultsDialogFragment();
        Bundle args = new Bundle();
        // The caller's list must already be an ArrayList, or this cast throws ClassCastException.
        // Keeping the list in the arguments rather than a field lets the framework recreate the
        // fragment with the same results.
        args.putSerializable("results", (ArrayList<WhatIfSetModel>) results);
        fragment.setArguments(args);

        return fragment;
    }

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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the activity set in onAttach. If the host context was not an Activity, the
        // field stays null and this line fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.what_if_dialog, null);

        // initialize views
        whatIfResultList = view.findViewById(R.id.whatIfResultList);

        Bundle args = getArguments();
        resultList = (ArrayList<WhatIfSetModel>) args.getSerializable("results");

        whatIfAdapter = new WhatIfResultListAdapter(activity, resultList);
        whatIfResultList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        whatIfResultList.setLayoutManager(linearLayoutManager);
        whatIfResultList.setAdapter(whatIfAdapter);

        // getQuantityString picks the plural form for the count and also formats the count into
        // it, so 1 result and 3 results get differently worded titles.
        builder.setView(view)
                .setTitle(getResources().getQuantityString(R.plurals.whatIfTitle, resultList.size(),
                        resultList.size()))

                .setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
