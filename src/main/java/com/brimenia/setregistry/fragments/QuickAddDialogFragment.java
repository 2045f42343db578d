/*
 * Dialog for adding an item by typing its cert number, with submission through a button or the
 * keyboard's Go action. The submit button is enabled only once seven or more characters are
 * entered, and clearing the field hides the result area. The lookup and adding are delegated to
 * QuickAddHelper, which receives the dialog's views, the dialog and this fragment. setCoinWasAdded
 * sets a flag, and closing the dialog then reloads the list of a target InventoryFragment.
 */
package com.brimenia.setregistry.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.QuickAddHelper;

public class QuickAddDialogFragment extends DialogFragment {

  /**
   * Read when Close is pressed, so the inventory is reloaded only when something was added.
   */
  private boolean coinWasAdded = false;
  private static final String TAG = "QuickAddDialogFragment";

  private EditText quickAddField;
  private TextView quickAddResult;
  private Button quickAddViewCoin;
  private Button quickAddSubmit;
  private ProgressBar quickAddProgressBar;
  private LinearLayout quickAddResultWrapper;

  public QuickAddDialogFragment newInstance() {
      return new QuickAddDialogFragment();
  }

  @SuppressLint("UseRequireInsteadOfGet")
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View v = inflater.inflate(R.layout.quick_add_dialog_card, null);

    quickAddResultWrapper = v.findViewById(R.id.quickAddDialogResultWrapper);
    quickAddField = v.findViewById(R.id.quickAddField);
    quickAddResult = v.findViewById(R.id.quickAddResult);
    quickAddViewCoin = v.findViewById(R.id.quickAddViewCoin);
    quickAddSubmit = v.findViewById(R.id.quickAddSubmit);
    quickAddProgressBar = v.findViewById(R.id.quickAddProgressBar);

    manageQuickAdd();

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    builder
      .setView(v)
      .setTitle(R.string.quick_add_title)
      .setNegativeButton(R.string.close, (dialog, id) -> {
          dialog.dismiss();
          // Reloads only when the target fragment is an InventoryFragment and the flag has been
          // set.
          if (getTargetFragment() instanceof InventoryFragment && coinWasAdded) {
            ((InventoryFragment) getTargetFragment()).fetchInventoryList(true);
          }
      });

    return builder.create();
  }

  private void manageQuickAdd() {
    quickAddField.addTextChangedListener(
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Clearing the field also hides the result of an earlier lookup.
          if (s.length() == 0) {
            quickAddResultWrapper.setVisibility(View.GONE);
          }

          // Only the length is checked: "123456" keeps submit disabled at half opacity, and
          // "1234567" enables it at full opacity.
          if (s.length() < 7) {
            quickAddSubmit.setEnabled(false);
            quickAddSubmit.setAlpha(0.5f);
          }
          else {
            quickAddSubmit.setEnabled(true);
            quickAddSubmit.setAlpha(1.0f);
          }
        }

        @Override
        public void afterTextChanged(Editable s) {}
      }
    );

    quickAddField.setOnEditorActionListener((v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            quickAddCert();
        }
        // Returning false lets the keyboard's default handling of the action run as well.
        return false;
    });

    quickAddSubmit.setOnClickListener(
      view -> {
        quickAddCert();
      }
    );
  }

  /**
   * Passes every view, the dialog and this fragment, so the helper can drive the progress bar,
   * result text and view-coin button.
   */
  public void quickAddCert() {
    QuickAddHelper.quickAddCert(
      getActivity(),
      TAG,
      quickAddProgressBar,
      quickAddSubmit,
      quickAddField,
      quickAddResult,
      quickAddViewCoin,
      quickAddResultWrapper,
      getDialog(),
      this
    );
  }

  public void setCoinWasAdded() {
    this.coinWasAdded = true;
  }
}
