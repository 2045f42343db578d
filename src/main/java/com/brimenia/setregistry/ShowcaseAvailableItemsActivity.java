/*
 * Lists the items that can be added to one showcase, identified by the "showcaseId" intent extra,
 * and filters them with a search box. A single POST asks for page 1 with up to 10000 items sorted
 * by DisplayGrade ascending, so the whole list comes back at once. Requests are issued with TAG
 * and cancelled in onPause, and a first load cut short there is issued again on resume. The search
 * listeners ignore input until the adapter exists.
 */
package com.brimenia.setregistry;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brimenia.setregistry.adapters.ShowcaseAvailableItemsAdapter;
import com.brimenia.setregistry.models.showcases.ShowcaseAvailableItemsModel;
import com.brimenia.setregistry.networking.NetworkHelper;

public class ShowcaseAvailableItemsActivity extends BaseActivity {

    private static final String TAG = "ShowcaseAvailableItemsActivity";
    private RecyclerView availableItemsRecyclerView;
    private ShowcaseAvailableItemsAdapter adapter;
    private FloatingSearchView searchView;
    private ProgressBar progressBar;
    /**
     * Set in onPause when no adapter exists yet and the progress bar is still showing, and read in
     * onResume.
     */
    private boolean loadCancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_available_items);

        availableItemsRecyclerView = findViewById(R.id.showcase_available_items_recyclerview);
        searchView = findViewById(R.id.available_items_search_view);
        progressBar = findViewById(R.id.progressBar);

        buildRecyclerView();
        setupSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkHelper.cancelRequests(TAG);
        // A load cut short here starts again on resume.
        loadCancelled = adapter == null && progressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled) {
            buildRecyclerView();
        }
    }

    /**
     * The adapter, layout manager and divider are created only in the success callback. On failure
     * the bar is hidden and adapter stays null, so a later resume does not retry.
     */
    private void buildRecyclerView() {
        progressBar.setVisibility(View.VISIBLE);
        // Read from the intent extras on every call, including the retry made from onResume.
        int showcaseId = getIntent().getExtras().getInt("showcaseId");

        NetworkHelper.postRawBody(this, TAG, getString(R.string.showcase_available_items_url, showcaseId),
                ShowcaseAvailableItemsModel.class, "{\"Page\":1,\"PageItemCount\":10000,\"Sorting\":[{\"Name\":\"DisplayGrade\",\"Direction\":\"ASC\"}]}",
                (availableItemsModel) -> {
                    progressBar.setVisibility(View.GONE);
                    adapter = new ShowcaseAvailableItemsAdapter(this, showcaseId, availableItemsModel.getItems());

                    availableItemsRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    availableItemsRecyclerView.setLayoutManager(layoutManager);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
                    availableItemsRecyclerView.addItemDecoration(dividerItemDecoration);
                    availableItemsRecyclerView.setAdapter(adapter);
                }, volleyError -> {
                    volleyError.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    showNetworkErrorToast();
                });
    }

    private void setupSearch() {
        // Clearing a non-empty query drops the filter. Every other change applies newQuery as the
        // search filter.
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

        searchView.setOnHomeActionClickListener(ShowcaseAvailableItemsActivity.this::finish);

        // Both gaining and losing focus reapply the current query as the filter.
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
                    adapter.setSearchFilter(searchView.getQuery());
                }
            }
        });
    }
}
