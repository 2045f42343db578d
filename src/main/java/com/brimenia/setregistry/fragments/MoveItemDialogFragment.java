/*
 * Dialog that lets the user move one item of a showcase to a new position by typing a 1-based
 * number. A text watcher enables the submit button only while the number lies between 1 and the
 * item count from the arguments. Submitting posts the item id and the zero-based position to the
 * showcase reorder URL. When the host is a ShowcaseDetailActivity, it shows a progress dialog
 * during the request and refreshes its data on success.
 */
package com.brimenia.setregistry.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.HashMap;

public class MoveItemDialogFragment extends DialogFragment {

  private static final String TAG = "MoveItemDialogFragment";

  private TextInputEditText moveItemField;
  private ProgressBar quickAddProgressBar;

  private boolean itemMoved = false;

  /**
   * Stores the showcase id, item count and item id in the arguments that the getters below read
   * back.
   */
  public MoveItemDialogFragment newInstance(int showcaseId, int itemCount, int itemId) {
      MoveItemDialogFragment fragment = new MoveItemDialogFragment();

      Bundle args = new Bundle();
      args.putInt("showcaseId", showcaseId);
      args.putInt("itemCount", itemCount);
      args.putInt("itemId", itemId);
      fragment.setArguments(args);

      return fragment;
  }

  public int getShowcaseId() {
      return getArguments().getInt("showcaseId");
  }

  @SuppressLint("UseRequireInsteadOfGet")
  public int getItemCount() {
      return getArguments().getInt("itemCount");
  }

  @SuppressLint("UseRequireInsteadOfGet")
  public int getItemId() {
      return getArguments().getInt("itemId");
  }


  @SuppressLint("UseRequireInsteadOfGet")
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View v = inflater.inflate(R.layout.move_item_dialog_card, null);

    moveItemField = v.findViewById(R.id.move_item_field);
    quickAddProgressBar = v.findViewById(R.id.quickAddProgressBar);

    // The watcher only fires on typing, which happens after builder.create(), so getDialog() in it
    // returns the AlertDialog.
    manageMoveItem();

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    builder
      .setView(v)
      .setTitle(R.string.move_item_title)
      .setPositiveButton(
        R.string.submit,
        (dialog, id) -> moveItem()
      )
      .setNegativeButton(
        R.string.close,
        (dialog, id) -> dialog.dismiss()
      );

    return builder.create();
  }

  private void manageMoveItem() {
    moveItemField.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      // Example with itemCount 5: "3" enables submit; "0" or "7" disables it and shows the range
      // error. Empty or non-numeric text makes parseInt throw, which is caught, leaving the button
      // as it was.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
          if (
            Integer.parseInt(s.toString()) >= 1 && Integer.parseInt(s.toString()) <= getItemCount()         // the edittext should contain numeric value
          ) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
          }
          else {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            moveItemField.setError(getString(R.string.move_item_range_error));
          }
        } catch (Exception ignore) {}
      }

      public void afterTextChanged(Editable s) {}
    });
  }

  public void moveItem() {

    // Kept in a local so the network callbacks can still reach the activity after this dialog is
    // dismissed.
    Activity activity = getActivity();

    if (getActivity() instanceof ShowcaseDetailActivity) {
        ((ShowcaseDetailActivity) getActivity()).showProgressDialog(getString(R.string.moving_item_progress));
    }

    HashMap<String, String> map = new HashMap<>();
    map.put("ItemId", getItemId() + "");

    try {
      // Converts to zero-based, e.g. "3" becomes "2"; if the text does not parse, NewPosition is
      // left out of the map.
      map.put("NewPosition", (Integer.parseInt(moveItemField.getText().toString()) - 1) + "");
    } catch (Exception ignore) {}

    Log.d("move_item_activity", getActivity().getLocalClassName());

    // The response body is ignored (Object.class); success hides the progress dialog and reloads
    // the showcase, and failure only hides it.
    NetworkHelper.post(
      activity,
      TAG,
      getString(R.string.showcase_reorder_items_url, getShowcaseId()),
      Object.class,
      map,
      response -> {
        if (activity instanceof ShowcaseDetailActivity) {
          ((ShowcaseDetailActivity) activity).hideProgressDialog();
          ((ShowcaseDetailActivity) activity).refreshData();
        }
      },
      error -> {
        error.printStackTrace();
        if (activity instanceof ShowcaseDetailActivity) {
          ((ShowcaseDetailActivity) activity).hideProgressDialog();
        }
      }
    );
  }
}
