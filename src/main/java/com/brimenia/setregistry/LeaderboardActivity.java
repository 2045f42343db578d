/*
 * The first page comes either from the intent extra or from a summary request with start 0, and
 * showSummary puts it in a new adapter. Each scroll event that reaches the bottom calls
 * loadNextPage, which appends the next page to the same adapter. The loading and hasMore fields
 * stop duplicate requests and requests past the end. Every request is tagged with TAG so that
 * onPause can cancel the ones still pending.
 */
package com.brimenia.setregistry;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.adapters.LeaderboardAdapter;
import com.brimenia.setregistry.models.leaderboard.LeaderboardRankModel;
import com.brimenia.setregistry.models.leaderboard.LeaderboardSummaryModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.List;

/**
 * Ranked list of members. Uses the "leaderboardSummary" extra when given, else fetches the
 * summary; further pages load when the list is scrolled to its end.
 */
public class LeaderboardActivity extends BaseActivity {
    private static final String TAG = "LeaderboardActivity";
    private static final int PAGE_SIZE = 50;
    private RecyclerView list;
    private ProgressBar progressBar;
    private LeaderboardAdapter adapter;
    /**
     * True while a page request is pending, so the repeated scroll events at the bottom do not
     * send the same request twice.
     */
    private boolean loading;
    /**
     * Becomes false once a page comes back shorter than PAGE_SIZE or without rankings, which ends
     * paging.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once no content is left below, and this stays
                // true for every scroll event made at the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });

        LeaderboardSummaryModel summary = (LeaderboardSummaryModel) getIntent().getSerializableExtra("leaderboardSummary");
        if (summary != null) {
            showSummary(summary);
        } else {
            NetworkHelper.getLeaderboardSummary(this, TAG, 0, PAGE_SIZE, this::showSummary, error -> {
                progressBar.setVisibility(View.GONE);
                showNetworkErrorToast();
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkHelper.cancelRequests(TAG);
        // Cleared so that after the pending request is cancelled, a later scroll can ask for the
        // same page again.
        loading = false;
    }

    private void showSummary(LeaderboardSummaryModel summary) {
        progressBar.setVisibility(View.GONE);
        adapter = new LeaderboardAdapter(this, summary);
        list.setAdapter(adapter);
    }

    /**
     * Appends the rows after the last one shown. RankSort is the row's 1-based place in the whole
     * leaderboard, so it is also the 0-based start of the next page.
     */
    private void loadNextPage() {
        // adapter is null until the first summary has been shown, so scrolling before then
        // requests nothing.
        if (adapter == null || loading || !hasMore || adapter.getItemCount() == 0) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // With 50 rows shown and the last one at RankSort 50, the request starts at 50, which is
        // the 51st place.
        int start = adapter.getRankSort(adapter.getItemCount() - 1);
        NetworkHelper.getLeaderboard(this, TAG, start, PAGE_SIZE, page -> {
            loading = false;
            progressBar.setVisibility(View.GONE);
            List<LeaderboardRankModel> rankings = page.getRankings();
            // A full page of 50 keeps paging on, while 37 rows end it; when the last page is
            // exactly full, one more request is sent and returns fewer rows or none.
            hasMore = rankings != null && rankings.size() == PAGE_SIZE;
            if (rankings != null && !rankings.isEmpty()) {
                // The count is read before adding, so the inserted range starts at the old end of
                // the list.
                int count = adapter.getItemCount();
                adapter.addToList(rankings, false);
                adapter.notifyItemRangeInserted(count, rankings.size());
            }
        }, error -> {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showNetworkErrorToast();
        });
    }
}
