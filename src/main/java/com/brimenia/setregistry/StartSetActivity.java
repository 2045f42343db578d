/*
 * Lists the sets a user can start, fetched once when the screen is created and shown through
 * StartSetListAdapter. Search text filters that adapter, and a filter spinner is added under the
 * header only when at least one fetched set has a set count above 0. Requests carry TAG so onPause
 * can cancel them.
 */
package com.brimenia.setregistry;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brimenia.setregistry.adapters.StartSetListAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class StartSetActivity extends BaseActivity {

    private static final String TAG = "StartSetActivity";

    private ProgressBar progressBar;

    private FloatingSearchView searchView;
    private RecyclerView startableSetsRecyclerView;
    /**
     * Null until the sets arrive, so the search listeners check it before filtering.
     */
    private StartSetListAdapter adapter;
    /**
     * Holds the filter spinner and becomes visible only when buildFilterSpinner runs.
     */
    private LinearLayout subheaderContainer;
    private Spinner filterSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_set);

        startableSetsRecyclerView = findViewById(R.id.startableSetsList);
        searchView = findViewById(R.id.start_set_search_view);
        progressBar = findViewById(R.id.progressBar);
        filterSpinner = findViewById(R.id.filterSpinner);
        subheaderContainer = findViewById(R.id.subheader_container);

        buildRecyclerView();
        setupSearch();
    }

    @Override
    public void onPause() {
        super.onPause();

        NetworkHelper.cancelRequests(TAG);
    }

    /**
     * On success the list is built and the filter may be added; on failure the progress bar hides
     * and a network error toast shows, leaving the list empty.
     */
    private void buildRecyclerView() {
        progressBar.setVisibility(View.VISIBLE);

        NetworkHelper.fetchStartableSets(this, TAG, startableSets -> {
            progressBar.setVisibility(View.GONE);

            // Copies the array into a new ArrayList so the adapter gets a resizable list instead
            // of the fixed-size view that Arrays.asList returns.
            adapter = new StartSetListAdapter(this, new ArrayList<>(Arrays.asList(startableSets)));
            startableSetsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            startableSetsRecyclerView.setLayoutManager(linearLayoutManager);

            DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
            startableSetsRecyclerView.addItemDecoration(dividerDecoration);

            startableSetsRecyclerView.setAdapter(adapter);

            // The spinner is built once, at the first set whose count is above 0. Example: counts
            // 0, 0, 2 build it at the third set and the loop stops; an empty array or all-zero
            // counts leave the subheader as the layout sets it.
            for(int i =0; i< startableSets.length; i++) {
                if (startableSets[i].getSetCount() > 0) {
                    buildFilterSpinner();
                    break;
                }
            }

        }, e -> {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showNetworkErrorToast();
        });
    }

    private void setupSearch() {
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            // Going from some text to an empty query clears the filter; any other change filters
            // by the new query.
            if (!oldQuery.equals("") && newQuery.equals("")) {
                if(adapter != null) {
                    adapter.flushFilter();
                }
            } else {
                if(adapter != null) {
                    adapter.setSearchFilter(newQuery);
                }
            }
        });

        searchView.setOnHomeActionClickListener(() -> {
            finish();
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                if(adapter != null) {
                    adapter.setSearchFilter(searchView.getQuery());
                }
            }
            // Losing focus applies the current query again as the filter.
            @Override
            public void onFocusCleared() {
                if(adapter != null) {
                    adapter.setSearchFilter(searchView.getQuery());
                }
            }
        });
    }

    private void buildFilterSpinner() {
        subheaderContainer.setVisibility(View.VISIBLE);

        // Options come from the startSetFilters array, with one layout for the closed spinner and
        // another for the dropdown rows.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.startSetFilters, R.layout.custom_visible_spinner_textview);
        spinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_textview);

        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection filters by position; the adapter exists here because the spinner
                // is only built after it is created. Only positions 0 and 1 send an analytics
                // event.
                adapter.filterBySpinnerPos(position);

                switch (position) {
                    case 0:
                        AnalyticsHelper.sendEvent(TAG, "start_set_filter_new");
                        break;
                    case 1:
                        AnalyticsHelper.sendEvent(TAG, "start_set_filter_existing");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Left empty
            }
        });
    }
}
