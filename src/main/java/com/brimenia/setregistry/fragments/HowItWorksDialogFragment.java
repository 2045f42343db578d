/*
 * Shows the how-it-works screen in a Material bottom sheet forced open to full height, and logs an
 * analytics event each time its view is built.
 */
package com.brimenia.setregistry.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.AnalyticsHelper;

public class HowItWorksDialogFragment extends BottomSheetDialogFragment {
    static final String TAG = "HowItWorksDialogFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.fragment_how_it_works, null);
        // The event fires on every onCreateView, so rebuilding the view logs again rather than
        // counting once per request.
        AnalyticsHelper.sendEvent(TAG, "show_how_it_works");
        return v;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialog1 -> {
            // The sheet's container is looked up in the show listener because it is attached only
            // when the dialog is shown.
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet);

            // The sheet is expanded on show and the collapsed state is skipped, so it opens at
            // full height and a drag down dismisses it rather than leaving it half open.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        });

        return dialog;
    }
}
