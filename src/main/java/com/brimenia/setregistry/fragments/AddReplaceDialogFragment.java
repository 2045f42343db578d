/*
 * Dialog that fetches the add and replace items for one composite item and lists them.
 * onCreateDialog builds an AlertDialog with the progress bar showing and starts
 * NetworkHelper.fetchAddReplaceItems. On success it fills the RecyclerView with an
 * AddReplaceListAdapter and swaps the spinner for the list, but only while the activity is still
 * attached and not finishing. The activity reference is kept from onAttach until onDetach and used
 * both to build the dialog and to guard the callback.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.adapters.AddReplaceListAdapter;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.Arrays;

public class AddReplaceDialogFragment extends DialogFragment {
    private static final String TAG = "AddReplaceDialogFragment";
    /**
     * Set in onAttach only when the context is an Activity, and cleared in onDetach so that a late
     * fetch result can tell the fragment has gone.
     */
    private Activity activity;
    private RecyclerView addReplaceItemList;
    private ProgressBar progressBar;


    public AddReplaceDialogFragment(){}

    /**
     * The composite item id drives the fetch. The set id is only handed to the list adapter.
     */
    public static AddReplaceDialogFragment newInstance(int compositeItemId, int setId, String title) {
        AddReplaceDialogFragment addReplaceDialogFragment = new AddReplaceDialogFragment();
        Bundle args = new Bundle();

        args.putInt("compositeItemId", compositeItemId);
        // Lowercase "setid" must match the key read when the adapter is built.
        args.putInt("setid", setId);
        args.putString("title", title);
        addReplaceDialogFragment.setArguments(args);

        return addReplaceDialogFragment;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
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

        // Requires onAttach to have stored an Activity; a null activity fails here.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.add_replace_dialog, null);
        addReplaceItemList = view.findViewById(R.id.add_replace_item_list);
        progressBar = view.findViewById(R.id.progressBar);
        // The spinner shows until a successful fetch calls showItemList.
        hideItemList();
        final AlertDialog dialog = builder
                .setView(view)
                .setTitle(getArguments().getString("title"))
                .setNegativeButton(R.string.close, (dialogInterface, id) -> dialogInterface.dismiss())
                .create();
        // The response can arrive after the dialog is gone, so the callback checks the activity
        // before touching any views.
        NetworkHelper.fetchAddReplaceItems(activity, TAG, getArguments().getInt("compositeItemId"), addReplaceItems -> {
            if(activity != null && !activity.isFinishing()) {
                // Besides the set id and the items, the adapter receives the dialog and this
                // fragment.
                AddReplaceListAdapter adapter = new AddReplaceListAdapter(activity, getArguments().getInt("setid"), Arrays.asList(addReplaceItems), dialog, AddReplaceDialogFragment.this);
                addReplaceItemList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                addReplaceItemList.setLayoutManager(layoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
                addReplaceItemList.addItemDecoration(dividerItemDecoration);
                addReplaceItemList.setAdapter(adapter);
                showItemList();
            }
        }, error -> {});
        return dialog;
    }

    /**
     * Shows the list and hides the spinner; hideItemList below does the reverse.
     */
    public void showItemList(){
        progressBar.setVisibility(View.GONE);
        addReplaceItemList.setVisibility(View.VISIBLE);
    }

    public void hideItemList(){
        progressBar.setVisibility(View.VISIBLE);
        addReplaceItemList.setVisibility(View.GONE);
    }

}
