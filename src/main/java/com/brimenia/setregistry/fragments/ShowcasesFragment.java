/*
 * Lists showcases in a RecyclerView backed by ShowcaseAdapter, with search filtering, pull or menu
 * refresh, and a button that opens StartShowcaseDialogFragment. fetchShowcaseList handles both the
 * first load and every refresh by POSTing a fixed paging body and updating the adapter in place.
 * The dialog is given this fragment as its target and, once a showcase is created, calls
 * goToShowcase, which sets the "updateShowcases" preference flag before opening the detail screen.
 * When the user returns, onResume sees the flag, refetches once and clears it. The activity field
 * is kept from onAttach to onDetach and is the Context for adapters and requests.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brimenia.setregistry.BaseApplication;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.adapters.ShowcaseAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.models.showcases.ShowcaseBaseModel;
import com.brimenia.setregistry.models.showcases.ShowcaseModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowcasesFragment extends BaseFragment {
    private static final String TAG = "ShowcasesFragment";

    private RecyclerView showcases;

    /**
     * Set only when the attach context is an Activity, and cleared in onDetach.
     */
    private Activity activity;
    private ShowcaseAdapter adapter;
    private FloatingSearchView searchView;
    private ProgressBar progressBar;
    private LinearLayout noShowcasesLayout;
    private SwipeRefreshLayout refreshLayout;

    public static ShowcasesFragment newInstance() {
        ShowcasesFragment fragment = new ShowcasesFragment();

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
        View view = inflater.inflate(R.layout.fragment_showcases, container, false);
        ((AppCompatActivity)activity).getSupportActionBar().hide();

        showcases = view.findViewById(R.id.list);
        searchView = view.findViewById(R.id.floating_search_view);
        progressBar = view.findViewById(R.id.progressBar);
        noShowcasesLayout = view.findViewById(R.id.noShowcasesLayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        FloatingActionButton startButton = view.findViewById(R.id.primaryFab);

        // The empty adapter is in place before the fetch, so the fetch's success path normally
        // updates it rather than creating a new one.
        createAdapter(new ArrayList<>());
        // The first load also turns on the pull-to-refresh indicator, alongside the progress bar.
        fetchShowcaseList();
        refreshLayout.setOnRefreshListener(() -> {
            fetchShowcaseList();
            AnalyticsHelper.sendEvent(TAG, "Refresh_Pull");
        });

        setupSearch();
        startButton.setOnClickListener(v -> {
            StartShowcaseDialogFragment dialog = new StartShowcaseDialogFragment().newInstance();
            // The request code 0 is not read here; the target lets the dialog call goToShowcase on
            // this fragment after it creates a showcase.
            dialog.setTargetFragment(this, 0);
            dialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "dialog");
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Reads "updateShowcases" and resets it to false after one refetch, so the list is
            // reloaded only once for each time goToShowcase sets it.
            if (getActivity().getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).getBoolean("updateShowcases", false)) {
                fetchShowcaseList();
                getActivity().getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).edit().putBoolean("updateShowcases", false).apply();
            }
        }
    }

    /**
     * Public so other callers can reload the list; it needs refreshLayout and progressBar, so it
     * must run after onCreateView.
     */
    public void fetchShowcaseList() {
        refreshLayout.setRefreshing(true);

        // The body asks for page 1 with a page size of 100000, sorted by Name ascending.
        NetworkHelper.postRawBody(activity, TAG, getString(R.string.showcase_list_url), ShowcaseBaseModel.class, "{\"Page\":1,\"PageItemCount\":100000,\"Sorting\":[{\"Name\":\"Name\",\"Direction\":\"ASC\"}]}", showcaseList -> {
            if (adapter == null) {
                createAdapter(showcaseList.getShowcases());
            } else {
                adapter.updateShowcases(showcaseList.getShowcases());
            }

            // An empty result shows the no-showcases layout; any item hides it.
            if (showcaseList.getShowcases().isEmpty()) {
                noShowcasesLayout.setVisibility(View.VISIBLE);
            } else {
                noShowcasesLayout.setVisibility(View.GONE);
            }
            // The progress bar is hidden after the first reply, success or failure, and stays
            // hidden for later refreshes.
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }, error -> {
            AnalyticsHelper.sendEvent(TAG, "Error_Networking");
            error.printStackTrace();
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Creates a new adapter and sets up the RecyclerView with a vertical layout manager and a
     * divider matching that orientation.
     */
    private void createAdapter(List<ShowcaseModel> showcaseList) {
        adapter = new ShowcaseAdapter(activity, showcaseList);
        showcases.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        showcases.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                activity,
                llm.getOrientation()
        );

        showcases.addItemDecoration(dividerItemDecoration);
        showcases.setAdapter(adapter);
    }

    private void setupSearch() {
        if (BaseApplication.getNavDrawer() != null) {
            searchView.attachNavigationDrawerToMenuButton(BaseApplication.getNavDrawer().getDrawerLayout());
        }

        // Any change other than clearing a non-empty query sends "search_showcases", so typing
        // sends one event per changed query.
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            if(!oldQuery.equals("") && newQuery.equals("")){
                adapter.flushFilter();
            } else {
                AnalyticsHelper.sendEvent(TAG, "search_showcases");
                adapter.setSearchFilter(newQuery);
            }
        });

        searchView.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_refresh) {
                AnalyticsHelper.sendEvent(TAG, "Refresh_Button");
                fetchShowcaseList();
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // Focus gained reapplies the current query; focus cleared passes the text to
                // updateQueryText.
                adapter.setSearchFilter(searchView.getQuery());
            }

            @Override
            public void onFocusCleared() {
                adapter.updateQueryText(searchView.getQuery());
            }
        });
    }

    /**
     * Uses the activity field, so the fragment must still be attached. The flag is written before
     * the detail screen starts, so returning here triggers one refetch in onResume.
     */
    public void goToShowcase(String name, int id) {
        activity.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).edit().putBoolean("updateShowcases", true).apply();
        Intent showcaseIntent = new Intent(getActivity(), ShowcaseDetailActivity.class);
        showcaseIntent.putExtra("showcaseId", id);
        showcaseIntent.putExtra("showcaseName", name);
        // The extras carry the showcase id and name plus a flag to show the showcase header.
        showcaseIntent.putExtra("showShowcaseHeader", true);
        startActivity(showcaseIntent);
    }
}
