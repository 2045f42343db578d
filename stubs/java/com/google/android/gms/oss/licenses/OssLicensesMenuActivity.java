// Stand-in for the OSS licences screen of Play services (not served by any registry): only the members the app calls.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the title and the open-source libraries the app uses.
 */
public class OssLicensesMenuActivity extends Activity {

    private static final String LIBRARIES = "AndroidX\nMaterial Components\nGson\nVolley\nGlide\nOkHttp\n"
            + "Firebase\nGoogle Play services\nPlay Core\nMaterialDrawer\nFloatingSearchView\n"
            + "MaterialEditText\nCircleImageView\nuCrop\nShimmer";

    private static String activityTitle;

    /**
     * Sets the title of the screens started afterwards.
     */
    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        TextView text = new TextView(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getTitle() + "\n\n" + LIBRARIES);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
