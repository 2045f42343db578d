/*
 * Shows one showcase as a single list filled from two server calls, its header and its items,
 * which refreshData sends together and feeds into one adapter created by whichever answer comes
 * first. A search bar filters that adapter and also opens a web view of the showcase, and a button
 * opens the screen for adding items, whose RESULT_UPDATED result reloads both parts. Photos taken
 * or chosen for an item come back through onActivityResult and go to imageUpload, which reloads
 * the data when the upload succeeds. Every request carries TAG, so onPause can drop them as a
 * group and onResume can restart a first load that never finished.
 */
package com.brimenia.setregistry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brimenia.setregistry.adapters.ShowcaseDetailAdapter;
import com.brimenia.setregistry.fragments.EditShowcaseDetailsDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.interfaces.OnImageUploadListener;
import com.brimenia.setregistry.models.AchievementResultModel;
import com.brimenia.setregistry.models.showcases.ShowcaseAvailableItemsModel;
import com.brimenia.setregistry.models.showcases.ShowcaseModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowcaseDetailActivity extends BaseActivity {

    /**
     * Groups this screen's network requests so onPause can cancel them together, and names its
     * analytics events and the edit dialog.
     */
    private static final String TAG = "ShowcaseDetailActivity";

    private RecyclerView showcaseRecyclerView;
    /**
     * Null until the first header or items answer arrives, so refreshData, the search listeners
     * and onActivityResult all check it before use.
     */
    private ShowcaseDetailAdapter adapter;

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private FloatingSearchView searchView;
    private FloatingActionButton addItemButton;

    /**
     * Item that a REQUEST_CHOOSE_PHOTO result uploads to; set through setSelectedItemId and put
     * back to 0 after that upload.
     */
    private int selectedItemId = 0;
    /**
     * Read from the "showcaseId" extra and left at 0 when the extra is absent; it goes into every
     * request URL and to the add-items screen.
     */
    private int showcaseId = 0;
    /**
     * Written in onPause and read in onResume to decide whether the first load must be sent again.
     */
    private boolean loadCancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showcase_detail);

        refreshLayout = findViewById(R.id.refreshLayout);
        showcaseRecyclerView = findViewById(R.id.list);
        searchView = findViewById(R.id.floating_search_view);
        progressBar = findViewById(R.id.progressBar);
        addItemButton = findViewById(R.id.primaryFab);

        // Pull-to-refresh reloads both parts; each callback turns the spinner off again, on
        // success or failure.
        refreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });

        if(getIntent().hasExtra("showcaseId")) {
            showcaseId = getIntent().getExtras().getInt("showcaseId");
        }

        // The edit-details dialog opens straight away only when the caller passes a true
        // "showShowcaseHeader" extra.
        if(getIntent().hasExtra("showShowcaseHeader") && getIntent().getExtras().getBoolean("showShowcaseHeader")) {
            AnalyticsHelper.sendEvent(TAG, "edit_showcase_details_dialog_view");
            new EditShowcaseDetailsDialogFragment()
                .newInstance(showcaseId)
                .show(getFragmentManager(), TAG);
        }

        // The list stays hidden behind the progress bar until the first answer or failure comes
        // back.
        progressBar.setVisibility(View.VISIBLE);
        showcaseRecyclerView.setVisibility(View.GONE);
        refreshData();
        setupSearch();

        addItemButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, ShowcaseAvailableItemsActivity.class);
            intent.putExtra("showcaseId", showcaseId);

            // The reload does not depend on this request code: onActivityResult reloads whenever
            // the child returns the RESULT_UPDATED result code.
            startActivityForResult(intent, AddInventoryActivity.RESULT_UPDATED);
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops this screen's pending requests, matched by TAG. A first load dropped here starts
        // again on resume.
        NetworkHelper.cancelRequests(TAG);
        // The first load counts as unfinished while no adapter exists and the progress bar still
        // shows; once the adapter exists, a refresh dropped here is not repeated.
        loadCancelled = adapter == null && progressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled) {
            refreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK results are routed by request code, while a RESULT_UPDATED result code only
        // triggers a reload.
        if(resultCode == RESULT_OK) {
            // Request 1234 returns voice search results: the first recognised phrase goes into the
            // search bar and, once the list exists, also filters it.
            if(requestCode == 1234){
                ArrayList<String> searchMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                searchView.setSearchText(searchMatches.get(0));
                if(adapter != null) {
                    adapter.setSearchFilter(searchMatches.get(0));
                }
            } else if(requestCode == InventoryHelper.REQUEST_TAKE_PHOTO && data.hasExtra("images")) {
                // A taken photo comes back as file paths, with the item it belongs to carried in
                // the "itemid" extra.
                ArrayList<String> filePaths = new ArrayList<>();
                filePaths.addAll(data.getExtras().getStringArrayList("images"));

                imageUpload(String.valueOf(data.getExtras().getInt("itemid")), filePaths);
            } else if(requestCode == InventoryHelper.REQUEST_CHOOSE_PHOTO) {
                // A chosen photo comes back as one Uri and is uploaded to the item remembered in
                // selectedItemId.
                AnalyticsHelper.sendEvent(TAG, "Choose_image");
                Uri filePath = data.getData();
                ArrayList<String> filePaths = new ArrayList<>();
                filePaths.add(filePath.toString());

                imageUpload(String.valueOf(selectedItemId), filePaths);
                // Reset so that a later choice is not sent to the same item by mistake.
                selectedItemId = 0;
            }
        } else if(resultCode == AddInventoryActivity.RESULT_UPDATED) {
            refreshData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends two independent requests, header and items, which may finish in either order.
     * Whichever answers first builds the adapter with the other part null, and the later one only
     * updates its part. Both callbacks hide the progress bar and stop the refresh spinner, and so
     * does a failure, which also shows the network error.
     */
    public void refreshData() {
        // Showcase header
        NetworkHelper.post(this, TAG, getString(R.string.showcase_details_url, showcaseId), ShowcaseModel.class, new HashMap<>(), response -> {
                Log.d("RESPONSE", response.toString());

                // Only the first answer to arrive creates the adapter and adds the layout manager
                // and divider, so the divider is added only once; the items callback repeats the
                // same block.
                if(adapter == null) {
                    adapter = new ShowcaseDetailAdapter(this, response, null, showcaseId);
                    showcaseRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    showcaseRecyclerView.setLayoutManager(linearLayoutManager);

                    DividerItemDecoration dividerDecoration = new DividerItemDecoration(showcaseRecyclerView.getContext(), linearLayoutManager.getOrientation());
                    showcaseRecyclerView.addItemDecoration(dividerDecoration);

                    showcaseRecyclerView.setAdapter(adapter);
                } else {
                    // Every later header answer, including each refresh, only swaps in the new
                    // header.
                    adapter.updateShowcaseHeader(response);
                }

                // Runs after either part arrives, so the list can appear with just the header or
                // just the items until the other answer lands.
                progressBar.setVisibility(View.GONE);
                showcaseRecyclerView.setVisibility(View.VISIBLE);

                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }, e -> {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Each part that fails shows its own toast, so two failed calls give two toasts.
                showNetworkErrorToast();
            }
        );

        // Showcase items
        String jsonBody = "{\"Page\":1,\"PageItemCount\":100000,\"Sorting\":[{\"Name\":\"SortOrder\",\"Direction\":\"ASC\"}]}";

        // The body asks for page 1 with up to 100000 items sorted by SortOrder ascending, so the
        // whole item list comes back as one page.
        NetworkHelper.postRawBody(this, TAG, getString(R.string.showcase_items_url, showcaseId), ShowcaseAvailableItemsModel.class, jsonBody, response -> {
                Log.d("RESPONSE", response.toString());

                if(adapter == null) {
                    adapter = new ShowcaseDetailAdapter(this, null, response, showcaseId);
                    showcaseRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    showcaseRecyclerView.setLayoutManager(linearLayoutManager);

                    DividerItemDecoration dividerDecoration = new DividerItemDecoration(showcaseRecyclerView.getContext(), linearLayoutManager.getOrientation());
                    showcaseRecyclerView.addItemDecoration(dividerDecoration);

                    showcaseRecyclerView.setAdapter(adapter);
                } else {
                    // Only the item list is replaced; the header already in the adapter stays.
                    adapter.updateShowcaseItemList(response);
                }

                progressBar.setVisibility(View.GONE);
                showcaseRecyclerView.setVisibility(View.VISIBLE);

                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }, e -> {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                showNetworkErrorToast();
            }
        );

    }

    /**
     * Wires the search bar: query changes filter the list, the home action closes the screen, the
     * menu opens the web page, and focus changes pass the current query on.
     */
    private void setupSearch() {
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            // Going from some text to an empty query clears the filter; any other change filters
            // by the new query. Example: "lam" to "" flushes the filter, while "" to "l" filters
            // by "l".
            if (!oldQuery.equals("") && newQuery.equals("")) {
                if(adapter != null) {
                    adapter.flushFilter();
                }
            } else {
                if(adapter != null) {
                    AnalyticsHelper.sendEvent(TAG, "search_showcase_items");
                    adapter.setSearchFilter(newQuery);
                }
            }
        });

        searchView.setOnHomeActionClickListener(() -> {
            finish();
        });

        searchView.setOnMenuItemClickListener(item -> {
            // Opens the showcase's web page in WebviewActivity, titled with the "showcaseName"
            // extra and with showcaseId formatted into the view_showcase_url string.
            if (item.getItemId() == R.id.action_external) {
                AnalyticsHelper.sendEvent(TAG, "View_showcase_webview");
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", getIntent().getStringExtra("showcaseName"));
                intent.putExtra("url", String.format(getString(R.string.view_showcase_url),showcaseId));
                startActivity(intent);
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                if(adapter != null) {
                    adapter.setSearchFilter(searchView.getQuery());
                }
            }
            @Override
            public void onFocusCleared() {
                if(adapter != null) {
                    adapter.updateQueryText(searchView.getQuery());
                }
            }
        });
    }

    /**
     * The progress dialog starts at image 1 of the total unless one is already showing, and
     * Helpers.imageUpload reports each next image and then success or error. Example: with 3 paths
     * the text starts at 1 of 3 and onNextImage moves it on to later counts.
     */
    private void imageUpload(String itemId, ArrayList<String> filePaths) {
        if(!isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.uploading_images, 1, filePaths.size()));
        }

        Helpers.imageUpload(this, itemId, filePaths.size(), filePaths, new OnImageUploadListener() {
            @Override
            public void onImageUploadSuccess(AchievementResultModel resultModel) {
                // On success the achievements from the result are shown, the dialog is closed and
                // both parts are fetched again.
                showAchievements(resultModel.getAchievements(), true);

                hideProgressDialog();

                refreshData();
            }

            @Override
            public void onImageUploadError() {
                // On error only the dialog closes; the list is not reloaded.
                hideProgressDialog();
            }

            @Override
            public void onNextImage(int count, int totalImages) {
                updateProgressDialogText(getString(R.string.uploading_images, count, totalImages));
            }
        });
    }

    /**
     * Lets other code name the item before the photo chooser returns, since the chooser's result
     * does not carry the item id.
     */
    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
    }
}
