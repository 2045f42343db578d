/*
 * Shows a static intro screen in a Material bottom sheet that opens fully expanded. onCreateView
 * supplies the content, and onCreateDialog adds a show listener that configures the sheet's
 * behavior once its container exists.
 */
package com.brimenia.setregistry.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brimenia.setregistry.R;

public class GamificationIntroDialogFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_gamification_intro, null);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialog1 -> {
            // The container with this Material id exists only once the dialog is shown, which is
            // why the lookup runs inside the show listener.
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet);

            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            // Skipping the collapsed state means a drag down hides the sheet instead of stopping
            // at its peek height.
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        });

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Dismissal adds nothing beyond what the base class does.
        super.onDismiss(dialog);
    }
}
