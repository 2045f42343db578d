/*
 * Confirmation dialog that asks the server to email a removal request to the member who has a
 * given cert number registered. The cert number travels in the arguments, while the Snackbar
 * anchor view is set in a field by newInstance and falls back to the activity's content view. The
 * context for the network callbacks comes from onAttach. On a reply, a Toast confirms that the
 * email was sent and a Snackbar reports that it was not; a request error only prints its stack
 * trace.
 */
package com.brimenia.setregistry.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.DialogHelper;
import com.brimenia.setregistry.networking.NetworkHelper;

public class RemovalRequestDialogFragment extends DialogFragment {

  private static final String TAG = "RemovalRequestDialogFragment";
  private TextView removalRequest;
  /**
   * Set in onAttach; the network callbacks use it rather than getActivity() and skip all feedback
   * while it is null.
   */
  private Context context;
  private String certNo;
  private View rootView;

  public static RemovalRequestDialogFragment newInstance(View rootView, String certno) {
      RemovalRequestDialogFragment fragment = new RemovalRequestDialogFragment();

      Bundle args = new Bundle();
      args.putString("certno", certno);
      fragment.setArguments(args);

      // Only the cert number can go into the Bundle. The Snackbar anchor view is held in a field
      // only; a dialog the system recreates anchors to the activity's content instead.
      fragment.setCertNo(certno);
      fragment.setSnackbarRootView(rootView);

      return fragment;
  }

  public void setCertNo(String certNo) {
    this.certNo = certNo;
  }

  public void setSnackbarRootView(View view) {
      this.rootView = view;
  }

  /**
   * The message text, with its HTML link, is rendered into the dialog's TextView by
   * DialogHelper.setTextViewHTML.
   */
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View v = inflater.inflate(R.layout.fragment_toc_dialog, null);
    removalRequest = v.findViewById(R.id.dialogMessage);
    // Read back from the arguments, which alone survive the system recreating the dialog.
    certNo = getArguments().getString("certno");
    if (rootView == null) {
      rootView = getActivity().findViewById(android.R.id.content);
    }

    String message = "To have the system send an automatic removal request email to the member who has cert number " + certNo + " registered, tap \"Send Email\". " +
            "After submitting your removal request, please allow the former owner 3 business days to remove the item from his or her inventory. " +
            "If, at the end of that time, the item is still not available to add, please send a scan of the front and back of the item in the holder to " +
            "<a href='mailto:help@desk.example?subject=Set Registry Item Removal Request'>help@desk.example</a> " +
            "and the item will be removed for you.";

    DialogHelper.setTextViewHTML(getActivity(), removalRequest, message);

    // Back presses and taps outside the dialog do not close it; only its two buttons do.
    setCancelable(false);

    builder.setView(v)
      .setTitle(R.string.removal_request_title)
      .setNegativeButton(R.string.close, (dialog, id) -> {

      })
      .setPositiveButton(R.string.removal_request_button, (dialog, id) -> {
        NetworkHelper.sendRemoveRequestEmail(context, TAG, certNo, response -> {
            // A sent email gets a Toast and ends the callback, so the Snackbar branch is reached
            // only when didSend() is false.
            if (response.didSend() && context != null) {
              Toast.makeText(context, context.getString(R.string.removal_request_affirm), Toast.LENGTH_LONG).show();
              return;
            }

            if (!response.didSend() && context != null) {
              // Anchored to the view given to newInstance, or to the activity's content view when
              // the dialog was recreated.
              Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.removal_request_failure), Snackbar.LENGTH_LONG);
              snackbar.show();
            }
          },
          error -> {
            // An error is only logged, so the user sees no message in that case.
            error.printStackTrace();
          }
        );
      });

    return builder.create();
  }


  @Override public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      this.context = context;
  }
}
