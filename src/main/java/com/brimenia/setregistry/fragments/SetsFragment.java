/*
 * Shows the user's sets in a RecyclerView backed by MySetsAdapter, loaded through
 * NetworkHelper.fetchSetList. onCreateView binds the views and installs an empty adapter, then
 * addCards runs the first fetch and swaps in a new adapter holding the result. Later loads come
 * from pull-to-refresh, the search bar's refresh item, or an "updateSets" preference flag seen in
 * onResume; all go through refreshSetList, which updates the current adapter in place. The sort
 * arrow, the filter spinner and the search box only pass user input to the adapter, which holds
 * the sort and filter state. The activity field is set in onAttach and cleared in onDetach, and it
 * serves as the Context for the adapter, animations and network calls.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brimenia.setregistry.BaseApplication;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.StartSetActivity;
import com.brimenia.setregistry.adapters.MySetsAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.models.sets.SRSet;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class SetsFragment extends BaseFragment {
    private static final String TAG = "SetsFragment";

    private RecyclerView sets;
    /**
     * Holds the host only while attached; it stays null if the attach context is not an Activity.
     */
    private Activity activity;
    private MySetsAdapter adapter;
    private FloatingSearchView searchView;
    private ProgressBar progressBar;
    private Spinner filterSpinner;
    private LinearLayout noSetsLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Mirrors the arrow's direction: true before the first tap and flipped on each tap along with
     * adapter.reverseSortOrder(), so it picks which half-turn animation plays next.
     */
    private boolean isAscending = true;
    private Animation rotateHalfForward, rotateHalfBackward;
    private ImageView sortOrderArrow;
    private View subheaderContainer;

    /**
     * The arguments bundle is empty, so the fragment needs no input to be created.
     */
    public static SetsFragment newInstance() {
        SetsFragment fragment = new SetsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sets, container, false);
        ((AppCompatActivity) activity).getSupportActionBar().hide();

        sets = view.findViewById(R.id.list);
        searchView = view.findViewById(R.id.floating_search_view);
        filterSpinner = view.findViewById(R.id.filterSpinner);
        progressBar = view.findViewById(R.id.progressBar);
        noSetsLayout = view.findViewById(R.id.noSetsLayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        sortOrderArrow = view.findViewById(R.id.sortOrder);
        subheaderContainer = view.findViewById(R.id.subheader_container);
        FloatingActionButton startButton = view.findViewById(R.id.primaryFab);

        // Both animations turn the arrow by half a turn; forward plays when switching to
        // descending, backward when switching back.
        rotateHalfForward = AnimationUtils.loadAnimation(activity, R.anim.rotate_half_forward);
        rotateHalfBackward = AnimationUtils.loadAnimation(activity, R.anim.rotate_half_backward);

        // Installs an empty adapter first so the list, spinner listener and search callbacks have
        // an adapter before the network reply arrives.
        createAdapter(new ArrayList<>());
        addCards();
        // Example: first tap, isAscending true, plays the forward turn, sets it false and reverses
        // the adapter; a second tap plays the backward turn and sets it true again.
        sortOrderArrow.setOnClickListener(v -> {
            if(isAscending){
                sortOrderArrow.startAnimation(rotateHalfForward);
                isAscending = false;
            } else {
                sortOrderArrow.startAnimation(rotateHalfBackward);
                isAscending = true;
            }
            adapter.reverseSortOrder();
        });
        refreshLayout.setOnRefreshListener(() -> {
            refreshSetList();
            AnalyticsHelper.sendEvent(TAG, "Refresh_Pull");
        });

        setupSearch();
        // The floating button opens StartSetActivity, with the host as the launching Context.
        startButton.setOnClickListener(v -> startActivity(new Intent(activity, StartSetActivity.class)));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads "updateSets" and, when it is true, refetches once and writes it back false with
        // apply(), so later resumes do not fetch again until the flag is set once more.
        if (getActivity() != null) {
            if (getActivity().getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).getBoolean("updateSets", false)) {
                refreshSetList();
                getActivity().getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).edit().putBoolean("updateSets", false).apply();
            }
        }
    }

    /**
     * Shows the refresh indicator, fetches the list, and either builds an adapter (when none
     * exists) or hands the new list to the current one; the indicator is stopped on both success
     * and error.
     */
    private void refreshSetList() {
        refreshLayout.setRefreshing(true);
        NetworkHelper.fetchSetList(activity, TAG, setList -> {
            if (adapter == null) {
                createAdapter(setList.getSetList());
            } else {
                adapter.updateSetList(setList.getSetList());
            }

            // An empty result hides the subheader and shows the no-sets layout; a non-empty one
            // does the reverse, so exactly one of the two is visible after each refresh.
            if (setList.getSetList().isEmpty()) {
                subheaderContainer.setVisibility(View.GONE);
                noSetsLayout.setVisibility(View.VISIBLE);
            } else {
                subheaderContainer.setVisibility(View.VISIBLE);
                noSetsLayout.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
        }, error -> {
            // On failure the list keeps whatever it showed before; only an analytics event and a
            // stack trace are produced.
            AnalyticsHelper.sendEvent(TAG, "Error_Networking");
            error.printStackTrace();
            refreshLayout.setRefreshing(false);
        });
    }

    /**
     * First load after the view is built: the progress bar is hidden on both success and error,
     * and only a non-empty result replaces the empty placeholder adapter.
     */
    private void addCards() {
        NetworkHelper.fetchSetList(activity, TAG, setList -> {
            progressBar.setVisibility(View.GONE);

            if (setList.getSetList().isEmpty()) {
                noSetsLayout.setVisibility(View.VISIBLE);
            } else {
                createAdapter(setList.getSetList());
                subheaderContainer.setVisibility(View.VISIBLE);
                noSetsLayout.setVisibility(View.GONE);
            }
        }, error -> {
            AnalyticsHelper.sendEvent(TAG, "Error_Networking");
            error.printStackTrace();
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Each call creates a new adapter and reconfigures the RecyclerView with a fresh vertical
     * layout manager and divider, then rebinds the filter spinner so it targets the new adapter.
     */
    private void createAdapter(List<SRSet> setList) {
        adapter = new MySetsAdapter(activity, setList);
        // The item count changes are not expected to resize the RecyclerView itself, so its size
        // stays fixed.
        sets.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        sets.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                activity,
                llm.getOrientation()
        );

        sets.addItemDecoration(dividerItemDecoration);
        sets.setAdapter(adapter);
        buildFilterSpinner();
    }

    /**
     * Fills the spinner from R.array.setFilters and forwards each chosen position to the adapter's
     * filterBySpinnerPos.
     */
    private void buildFilterSpinner(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.setFilters,
                R.layout.custom_visible_spinner_textview
        );
        adapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_textview);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                parent.getItemAtPosition(pos);

                // The outer class name is needed here because the local ArrayAdapter named adapter
                // shadows the field.
                SetsFragment.this.adapter.filterBySpinnerPos(pos);
                // Positions 0, 1 and 2 send the All, Complete and Incomplete events; any other
                // position still filters but sends no event.
                switch (pos) {
                    case 0: {
                        AnalyticsHelper.sendEvent(TAG, "Filter_All");
                    }
                    break;
                    case 1: {
                        AnalyticsHelper.sendEvent(TAG, "Filter_Complete");
                    }
                    break;
                    case 2: {
                        AnalyticsHelper.sendEvent(TAG, "Filter_Incomplete");
                    }
                    break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Precondition: onCreateView has run, so adapter and filterSpinner exist. If the position
     * differs from the current selection, the spinner also notifies its listener, which filters
     * again with the same position and sends the analytics event.
     */
    public void setFilter(int position) {
        adapter.filterBySpinnerPos(position);
        filterSpinner.setSelection(position);
    }

    private void setupSearch() {
        // The search bar's menu button opens the navigation drawer only when the application has
        // one.
        if (BaseApplication.getNavDrawer() != null) {
            searchView.attachNavigationDrawerToMenuButton(BaseApplication.getNavDrawer().getDrawerLayout());
        }

        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            // Example: clearing "abc" to "" calls flushFilter; typing "a" after "" calls
            // setSearchFilter("a"); "" to "" also goes to setSearchFilter("").
            if (!oldQuery.equals("") && newQuery.equals("")) {
                adapter.flushFilter();
            } else {
                adapter.setSearchFilter(newQuery);
            }
        });

        searchView.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_refresh) {
                AnalyticsHelper.sendEvent(TAG, "Refresh_Button");
                refreshSetList();
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // Gaining focus reapplies the current query, and losing focus passes the same text
                // to the adapter through updateQueryText.
                adapter.setSearchFilter(searchView.getQuery());
            }

            @Override
            public void onFocusCleared() {
                adapter.updateQueryText(searchView.getQuery());
            }
        });
    }
}
