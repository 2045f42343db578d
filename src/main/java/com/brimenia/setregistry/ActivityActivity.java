/*
 * Lists the user's pending activity actions and activity history in two tabs that share one
 * RecyclerView and one adapter. fetchActivity loads a BaseActivityModel from the summary URL, and
 * setupActivity builds the adapter on the first load and hands later responses to it.
 * setupActivity also re-registers the tab listener that switches the adapter between actions and
 * history. setUploadActivityPosition stores which action the next upload belongs to.
 * onActivityResult passes the returned image URIs to imageUpload, which posts them with that
 * action's request ID and type and reloads the list on success.
 */
package com.brimenia.setregistry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.brimenia.setregistry.adapters.ActivityAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.ImageHelper;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.models.activity.BaseActivityModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityActivity extends BaseActivity {
    private static final String TAG = "ActivityActivity";
    private TabLayout activityTabs;
    private Toolbar toolbar;
    private RecyclerView activityList;
    private ProgressBar progressBar;
    private ActivityAdapter adapter;
    private TextView noItems;

    /**
     * Index into adapter.getActions() read by imageUpload; it stays 0, the first action, until
     * setUploadActivityPosition is called.
     */
    private int uploadActivityPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        activityTabs = findViewById(R.id.activity_tabs);
        toolbar = findViewById(R.id.tabanim_toolbar);
        activityList = findViewById(R.id.activity_list);
        progressBar = findViewById(R.id.progressBar);
        noItems = findViewById(R.id.no_items);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.activity_title));

        // Tab order matters: the listener treats position 0 as the actions list and any other
        // position as history.
        activityTabs.addTab(activityTabs.newTab().setText("Notifications"));
        activityTabs.addTab(activityTabs.newTab().setText("History"));
        activityTabs.setTabGravity(TabLayout.GRAVITY_CENTER);

        // The spinner stays until the fetch ends in either success or failure.
        progressBar.setVisibility(View.VISIBLE);

        fetchActivity();
    }

    /**
     * Runs on first creation and again after each successful upload, so both paths go through
     * setupActivity with the new response.
     */
    private void fetchActivity(){
        NetworkHelper.fetch(this,
                TAG,
                getString(R.string.activity_summary_url),
                BaseActivityModel.class,
                (BaseActivityModel response) -> {
                    setupActivity(response);
                    // Does nothing when no progress dialog is open, as on the first load.
                    hideProgressDialog();
                    progressBar.setVisibility(View.GONE);

                    //set default view for the action
                    if (response.getActivityActions().isEmpty()) {
                        noItems.setVisibility(View.VISIBLE);
                        noItems.setText(getString(R.string.no_activity_actions));
                    } else {
                        noItems.setVisibility(View.GONE);
                        adapter.setShowActions(true);
                    }
                },
                (VolleyError error) -> {
                    hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    // On failure any list from an earlier load stays as it was; only the spinner
                    // and the dialog are cleared.
                    Toast.makeText(ActivityActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the photo request that carries an "images" list starts an upload;
        // a copy of that list is passed on.
        if (resultCode == RESULT_OK && requestCode == InventoryHelper.REQUEST_TAKE_PHOTO && data.hasExtra("images")) {
            imageUpload(new ArrayList<>(data.getExtras().getStringArrayList("images")));
        }
    }

    public void setUploadActivityPosition(int position) {
        this.uploadActivityPosition = position;
    }

    /**
     * files must hold at least two URI strings: index 0 is sent as the front image and index 1 as
     * the back. The request ID and type come from the action at uploadActivityPosition, so that
     * index must be valid for the adapter's current actions. A progress dialog that is already
     * open is reused rather than shown again.
     */
    private void imageUpload(ArrayList<String> files) {
        if (!this.isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.uploading_images_generic));
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("RequestID", adapter.getActions().get(uploadActivityPosition).getRequestId());
        params.put("RequestType", adapter.getActions().get(uploadActivityPosition).getRequestType());
        params.put("Action", "Upload");

        Bitmap front = ImageHelper.getBitmapFromUri(Uri.parse(files.get(0)));
        Bitmap back = ImageHelper.getBitmapFromUri(Uri.parse(files.get(1)));

        Log.d(TAG, front.getHeight() + "");
        Log.d(TAG, back.getHeight() + "");

        NetworkHelper.performActivityAction(this,
                TAG,
                params,
                front,
                back,
                response -> {
                    // The dialog is closed before the reload, so the refreshed list reflects the
                    // action's new state.
                    hideProgressDialog();
                    fetchActivity();
                    Toast.makeText(this, getString(R.string.action_success), Toast.LENGTH_LONG).show();
                },
                error -> {
                    // On failure the list is not reloaded and the action stays as shown.
                    hideProgressDialog();

                    Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                });
    }

    /**
     * The first call creates the adapter and wires up a vertical LinearLayoutManager and a
     * divider. Later calls only pass the response to the existing adapter, so a second divider
     * decoration is never added.
     */
    private void setupActivity(BaseActivityModel response){
        if (adapter != null) {
            adapter.updateActivity(response);
        } else {
            adapter = new ActivityAdapter(this, response);
            // Tells RecyclerView its own size does not change with adapter content, so content
            // changes need not re-measure the list.
            activityList.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            activityList.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
            activityList.addItemDecoration(dividerItemDecoration);

            activityList.setAdapter(adapter);
        }

        // The listener captures this response, so its empty checks use the data from the load that
        // registered it. A listener left by an earlier load is removed first.
        activityTabs.clearOnTabSelectedListeners();
        activityTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both branches either show the matching empty text or hide it and set the adapter
                // mode; an empty list leaves the mode unchanged.
                if (tab.getPosition() == 0) {
                    AnalyticsHelper.sendEvent(TAG, "activity_tab_actions");

                    if (response.getActivityActions().isEmpty()) {
                        noItems.setVisibility(View.VISIBLE);
                        noItems.setText(getString(R.string.no_activity_actions));
                    } else {
                        noItems.setVisibility(View.GONE);
                        adapter.setShowActions(true);
                    }
                } else {
                    AnalyticsHelper.sendEvent(TAG, "activity_tab_history");

                    if (response.getActivityHistory().isEmpty()) {
                        noItems.setVisibility(View.VISIBLE);
                        noItems.setText(getString(R.string.no_activity_history));
                    } else {
                        noItems.setVisibility(View.GONE);
                        adapter.setShowActions(false);
                    }
                }

                //refresh list
                adapter.notifyDataSetChanged();
            }

            // Unselect and reselect are ignored, so tapping the current tab again does not refresh
            // the list.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
