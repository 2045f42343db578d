/*
 * Shows the terms dialog built from a Dashboard on the activity's fragment manager under the tag
 * "tocDialog". It does nothing when the activity is null or finishing.
 */
package com.brimenia.setregistry.helpers;

import android.app.Activity;

import com.brimenia.setregistry.fragments.TOSDialogFragment;
import com.brimenia.setregistry.models.dashboard.Dashboard;

public abstract class EULAHelper
{
    public static void showEULA(final Activity activity, Dashboard dashboard)
    {
        TOSDialogFragment tocDialog = new TOSDialogFragment();

        tocDialog = tocDialog.newInstance(dashboard);

        if (activity == null || activity.isFinishing())
        {
            return;
        }

        tocDialog.show(activity.getFragmentManager(), "tocDialog");
    }
}
