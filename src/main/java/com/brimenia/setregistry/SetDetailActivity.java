/*
 * Loads one set's item list from the network into a RecyclerView, then lets the user narrow it
 * with a typed or spoken query and a spinner filter, and flip its sort order. buildRecyclerView
 * does the first load and creates the adapter. refreshData reloads on pull-to-refresh, after an
 * edit result or after an image upload, and reuses the adapter if one exists. The search, spinner
 * and sort-arrow handlers all act on that one adapter, and each does nothing, or is not yet
 * installed, until the adapter exists. Photos taken or chosen for an item come back through
 * onActivityResult, are uploaded behind a progress dialog, and then trigger a refresh.
 */
package com.brimenia.setregistry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brimenia.setregistry.adapters.SetDetailAdapter;
import com.brimenia.setregistry.fragments.EditSetDetailsDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.interfaces.OnImageUploadListener;
import com.brimenia.setregistry.models.AchievementResultModel;
import com.brimenia.setregistry.models.sets.SetDetailModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;

/**
 * Shows the items of one set, with text search, a filter spinner and a reversible sort order.
 * Every fetch is issued with TAG, so onPause cancels all of them; a first load it cancels starts
 * again on resume.
 */
public class SetDetailActivity extends BaseActivity {

    private static final String TAG = "SetDetailActivity";
    private SetDetailAdapter adapter;
    private RecyclerView setItemList;
    private LinearLayout subheaderContainer;
    private FloatingSearchView searchView;
    private Spinner filterSpinner;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ImageView sortOrderArrow;
    /**
     * Tracks which way the arrow points. refreshData passes it to updateSetItemList so that a
     * reloaded list keeps the order the user picked.
     */
    private boolean isAscending = true; //ascending order is default
    private Animation rotateHalfForward, rotateHalfBackward;

    /**
     * Item whose gallery photo is pending. It is set through setSelectedItemId, read when the
     * chosen image returns in onActivityResult, and then reset to 0. That result carries no item
     * id of its own, unlike the taken-photo result, which reads it from "itemid".
     */
    private int selectedItemId = 0;
    /**
     * Stays 0 when the starting intent has no "setId" extra.
     */
    private int setId = 0;
    /**
     * Set in onPause and read in onResume to decide whether the first load must be issued again.
     */
    private boolean loadCancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_detail);

        subheaderContainer = findViewById(R.id.subheader_container);
        refreshLayout = findViewById(R.id.refreshLayout);
        setItemList = findViewById(R.id.list);
        searchView = findViewById(R.id.floating_search_view);
        filterSpinner = findViewById(R.id.filterSpinner);
        progressBar = findViewById(R.id.progressBar);
        sortOrderArrow = findViewById(R.id.sortOrder);
        rotateHalfForward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_half_forward);
        rotateHalfBackward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_half_backward);


        // Each tap plays the opposite half-rotation, flips isAscending and reverses the adapter,
        // so two taps bring both the arrow and the list back to ascending.
        sortOrderArrow.setOnClickListener(v -> {
            // The adapter is only built inside a successful fetch callback; until then the arrow
            // does nothing.
            if (adapter == null) {
                return;
            }

            if (isAscending) {
                sortOrderArrow.startAnimation(rotateHalfForward);
                isAscending = false;
            } else {
                sortOrderArrow.startAnimation(rotateHalfBackward);
                isAscending = true;
            }

            adapter.reverseSortOrder();
        });

        // Pull-to-refresh passes null because there is no progress dialog to dismiss.
        refreshLayout.setOnRefreshListener(() -> refreshData(null));

        if (getIntent().hasExtra("setId")) {
            setId = getIntent().getExtras().getInt("setId");
        }

        // When asked for, the edit-details dialog opens on top of the list with the set id as a
        // string. It does not wait for the list to load.
        if (getIntent().hasExtra("showSetHeader")) {
            boolean shouldShowSetHeader = getIntent().getExtras().getBoolean("showSetHeader");
            if (shouldShowSetHeader) {
                new EditSetDetailsDialogFragment().newInstance(String.valueOf(setId))
                        .show(getFragmentManager(), TAG);
            }
        }

        // The search listeners check for a null adapter, so they can be installed before the first
        // fetch returns.
        buildRecyclerView();
        setupSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkHelper.cancelRequests(TAG);
        // True only while the first load is still running: there is no adapter yet and the
        // progress bar is showing. A first load that failed has already hidden the bar, so it is
        // not retried here.
        loadCancelled = adapter == null && progressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a cancelled first load is reissued. Once an adapter exists, resuming fetches
        // nothing.
        if (loadCancelled) {
            buildRecyclerView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code of the speech recognizer. The first entry of its results list becomes
            // both the search box text and the adapter filter.
            if (requestCode == 1234) {
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                searchView.setSearchText(matches.get(0));
                if (adapter != null) {
                    adapter.setSearchFilter(matches.get(0));
                }
            } else if (requestCode == InventoryHelper.REQUEST_TAKE_PHOTO) {
                // A camera result brings its own list of image paths and an int item id, which is
                // turned into a string for the upload.
                if (data.hasExtra("images")) {
                    ArrayList<String> imagePaths = new ArrayList<>();
                    imagePaths.addAll(data.getExtras().getStringArrayList("images"));
                    String itemId = String.valueOf(data.getExtras().getInt("itemid"));
                    imageUpload(itemId, imagePaths);
                }
            } else if (requestCode == InventoryHelper.REQUEST_CHOOSE_PHOTO) {
                AnalyticsHelper.sendEvent(TAG, "Choose_image");
                // A gallery pick yields one URI, uploaded as a single-path list against
                // selectedItemId. The id is then cleared so a later pick cannot reuse it.
                Uri selectedImageUri = data.getData();
                ArrayList<String> imagePaths = new ArrayList<>();
                imagePaths.add(selectedImageUri.toString());
                String itemId = String.valueOf(selectedItemId);
                imageUpload(itemId, imagePaths);
                selectedItemId = 0;
            }
        } else if (resultCode == AddInventoryActivity.RESULT_UPDATED) {
            refreshData(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
    }

    /**
     * First load: shows the progress bar and hides the subheader, then on success builds the
     * adapter, layout manager, divider and spinner. On failure it only hides the bar and shows a
     * toast, which leaves adapter null.
     */
    private void buildRecyclerView() {
        progressBar.setVisibility(View.VISIBLE);
        subheaderContainer.setVisibility(View.GONE);

        NetworkHelper.fetchSetItemList(this, TAG, setId,
                (SetDetailModel response) -> {
                    progressBar.setVisibility(View.GONE);
                    subheaderContainer.setVisibility(View.VISIBLE);

                    adapter =  new SetDetailAdapter(this, response, setId);

                    setItemList.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    setItemList.setLayoutManager(layoutManager);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(setItemList.getContext(), layoutManager.getOrientation());
                    setItemList.addItemDecoration(dividerItemDecoration);
                    setItemList.setAdapter(adapter);

                    // The spinner is built only here and in refreshData, after the adapter exists,
                    // because its selection listener calls the adapter without a null check.
                    buildFilterSpinner();

                }, volleyError -> {
                    progressBar.setVisibility(View.GONE);
                    showNetworkErrorToast();
                });
    }

    /**
     * Reloads the set, reading the id from the intent extras. Without an adapter it builds one the
     * same way buildRecyclerView does; otherwise it hands the new data to the existing adapter.
     * The refresh indicator is cleared on both paths, but the optional dialog is dismissed only on
     * success.
     */
    public void refreshData(AlertDialog progressDialog) {
        NetworkHelper.fetchSetItemList(this, TAG, getIntent().getExtras().getInt("setId"),
                (SetDetailModel response) -> {
                    subheaderContainer.setVisibility(View.VISIBLE);
                    if (adapter == null) {
                        adapter =  new SetDetailAdapter(this, response, setId);

                        setItemList.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        setItemList.setLayoutManager(layoutManager);
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(setItemList.getContext(), layoutManager.getOrientation());
                        setItemList.addItemDecoration(dividerItemDecoration);
                        setItemList.setAdapter(adapter);

                        buildFilterSpinner();
                    } else {
                        // Passing isAscending keeps a reversed list reversed after the data is
                        // replaced.
                        adapter.updateSetItemList(response, isAscending);
                    }

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }, volleyError -> {
                    progressBar.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    showNetworkErrorToast();
                });
    }

    /**
     * Spinner entries come from R.array.setDetailFilters, and the selected position is handed to
     * filterBySpinnerPos as is.
     */
    private void buildFilterSpinner() {
        //Set up spinner filter
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.setDetailFilters, R.layout.custom_visible_spinner_textview);
        spinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_textview);
        filterSpinner.setAdapter(spinnerAdapter);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.filterBySpinnerPos(position);
                // Positions 0, 1 and 2 are logged as All, Needed and Have. Any other position
                // still filters but sends no event.
                switch (position) {
                    case 0:
                        //ALL
                        AnalyticsHelper.sendEvent(TAG, "Filter_All");
                        break;
                    case 1:
                        //NEEDED
                        AnalyticsHelper.sendEvent(TAG, "Filter_Needed");
                        break;
                    case 2:
                        //HAVE
                        AnalyticsHelper.sendEvent(TAG, "Filter_Have");
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSearch() {
        // Clearing a non-empty query, such as "abc" to "", drops the filter entirely. Any other
        // change, including "" to "a", applies newQuery as the search filter.
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            if (!oldQuery.equals("") && newQuery.equals("")) {
                if (adapter != null) {
                    adapter.flushFilter();
                }
            } else {
                if (adapter != null) {
                    adapter.setSearchFilter(newQuery);
                }
            }
        });

        searchView.setOnHomeActionClickListener(SetDetailActivity.this::finish);

        // Only action_external is handled. It opens WebviewActivity titled with the "setName"
        // extra, at view_set_url formatted with setId.
        searchView.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_external:
                    AnalyticsHelper.sendEvent(TAG, "View_set_webview");
                    Intent intent = new Intent(SetDetailActivity.this, WebviewActivity.class);
                    intent.putExtra("title", getIntent().getStringExtra("setName"));
                    intent.putExtra("url", String.format(getString(R.string.view_set_url), setId));
                    startActivity(intent);
                    break;
            }
        });

        // Gaining focus reapplies the current query as a filter. Losing focus only passes the
        // query text to updateQueryText.
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {

            @Override
            public void onFocus() {
                if (adapter != null) {
                    adapter.setSearchFilter(searchView.getQuery());
                }
            }

            @Override
            public void onFocusCleared() {
                if (adapter != null) {
                    adapter.updateQueryText(searchView.getQuery());
                }
            }
        });
    }

    /**
     * Shows a "1 of N" progress dialog unless one is already open, and onNextImage then advances
     * its text. On success it shows achievements, hides the dialog and refreshes the list. On
     * error it only hides the dialog.
     */
    private void imageUpload(String itemId, ArrayList<String> imagePaths) {
        if (!isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.uploading_images, 1, imagePaths.size()));
        }

        Helpers.imageUpload(this, itemId, imagePaths.size(), imagePaths, new OnImageUploadListener() {
            @Override
            public void onImageUploadSuccess(AchievementResultModel achievements) {
                showAchievements(achievements.getAchievements(), true);
                hideProgressDialog();
                refreshData(null);
            }

            @Override
            public void onImageUploadError() {
                hideProgressDialog();
            }

            @Override
            public void onNextImage(int current, int total) {
                updateProgressDialogText(getString(R.string.uploading_images, current, total));
            }
        });
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
    }
}
