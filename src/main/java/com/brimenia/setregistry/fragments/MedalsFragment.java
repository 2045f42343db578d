/*
 * Shows a member's achievements as a three-column grid split into coloured category sections,
 * under a header with the member's rank, points and buttons for the leaderboard and profile.
 * onCreateView binds the views, then starts two independent requests: fetchHeader fills the
 * header, and fetchMedals flattens the categories into one list plus section offsets and rebuilds
 * the grid. The host activity is held from onAttach until onDetach, and each success callback
 * checks that it is still present and not finishing before touching views. fetchMedals runs again
 * each time the fragment is shown, and it asks for an in-app review once more than three
 * achievements are completed.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.brimenia.setregistry.LeaderboardActivity;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.ProfileActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.adapters.AchievementsAdapter;
import com.brimenia.setregistry.adapters.SectionedGridRecyclerViewAdapter;
import com.brimenia.setregistry.adapters.SectionedGridRecyclerViewAdapter.Section;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.StickyHeaderItemDecoration;
import com.brimenia.setregistry.models.gamification.AchievementCategoryList;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class MedalsFragment extends BaseFragment {

  /**
   * Used as the log tag, the analytics event category and the tag passed to the network helpers.
   */
  private static final String TAG = "MedalsFragment";

  /**
   * Keys matched against the lower-cased category name in fetchMedals to pick each section's
   * accent colour.
   */
  private static final String COMMUNITY = "community";
  private static final String COLLECTION = "collection";
  private static final String COMPLETION = "completion";
  private static final String COMPETITION = "competition";

  private RecyclerView achievementsRecyclerview;
  /**
   * Set in onAttach and cleared in onDetach; the async callbacks test it for null before using it.
   */
  private Activity activity;
  private ProgressBar progressBar;
  private ProgressBar headerProgress;

  private LinearLayout headerView;
  private TextView rankValue;
  private TextView pointsValue;
  private Button leaderboardButton;
  private Button profileButton;

  /**
   * Set when the fragment is shown and consumed on the next hide, which is when MainActivity is
   * asked to drop its badge.
   */
  public boolean removeBadge = false;

  /**
   * The member id goes into the arguments so it is still there when the system recreates the
   * fragment; an id of 0 or less makes fetchHeader take the id from the dashboard instead.
   */
  public static MedalsFragment newInstance(int memberId) {
      MedalsFragment fragment = new MedalsFragment();

      Bundle args = new Bundle();
      args.putInt("memberId", memberId);
      fragment.setArguments(args);

      return fragment;
  }

  /**
   * Needs the fragment to have been built through newInstance, since getArguments() is null
   * otherwise.
   */
  public int getMemberId() {
      return getArguments().getInt("memberId");
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called and the help item is missing.
    setHasOptionsMenu(true);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      activity = (Activity) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState
  ) {
    // The host must be an AppCompatActivity with a support action bar, or these casts and calls
    // fail.
    View rootView =
      inflater.inflate(R.layout.fragment_medals, container, false);
    ((AppCompatActivity) activity)
      .getSupportActionBar()
      .show();
    ((AppCompatActivity) activity)
      .getSupportActionBar()
      .setTitle(getString(R.string.tab5));

    headerView = rootView.findViewById(R.id.header);
    headerProgress = rootView.findViewById(R.id.header_progress);

    leaderboardButton = rootView.findViewById(R.id.leaderboard_button);
    profileButton = rootView.findViewById(R.id.profile_button);

    achievementsRecyclerview =
      rootView.findViewById(R.id.achievement_recyclerview);

    progressBar = rootView.findViewById(R.id.progressBar);
    rankValue = rootView.findViewById(R.id.rank_value);
    pointsValue = rootView.findViewById(R.id.points_value);

    // Both fetches start only after every view is bound, because their callbacks write straight to
    // those fields.
    fetchHeader();
    fetchMedals();

    return rootView;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Example: shown → medals refetched and flag set; hidden next → the flag is cleared and
    // MainActivity.removeBadge() runs. If the host is not MainActivity, the flag stays set.
    if (!hidden) {
      fetchMedals();
      removeBadge = true;
    } else if (removeBadge) {
      if (activity instanceof MainActivity) {
        removeBadge = false;
        ((MainActivity) activity).removeBadge();
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.menu_medals, menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_help:
        HowItWorksDialogFragment dialog = new HowItWorksDialogFragment();
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Asks Play for a ReviewInfo first, then launches the flow only if the activity still exists;
   * the flow's outcome is ignored.
   */
  private void triggerReview() {

    ReviewManager manager = ReviewManagerFactory.create(activity);
    com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
    request.addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        if (activity == null || activity.isFinishing()) {
          return;
        }
        // We got the ReviewInfo object
        ReviewInfo reviewInfo = task.getResult();
        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(task2 -> {
          // The flow has finished. The API does not indicate whether the user
          // reviewed or not, or even whether the review dialog was shown. Thus, no
          // matter the result, we continue our app flow.
        });
      }
    });
  }

  /**
   * The id is sent as a String extra, so ProfileActivity has to read it as a string.
   */
  private void showProfileButton(int memberId) {
    profileButton.setVisibility(View.VISIBLE);

    profileButton.setOnClickListener(view -> {
        AnalyticsHelper.sendEvent(TAG, "view_profile");
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("memberId", String.valueOf(memberId));
        startActivity(intent);
    });
  }

  private void fetchHeader() {
    Log.d(TAG, "FETCH HEADER");
    // The header stays hidden behind its spinner until the leaderboard summary comes back.
    headerView.setVisibility(View.GONE);
    headerProgress.setVisibility(View.VISIBLE);

    // A positive id shows the profile button at once; otherwise the button stays hidden until the
    // dashboard request returns the id.
    if (getMemberId() > 0) {
      showProfileButton(getMemberId());
    } else {
      profileButton.setVisibility(View.GONE);
      Helpers.fetchDashboard(activity, TAG, dashboard -> {
        if (activity == null || activity.isFinishing()) return;
        showProfileButton(dashboard.getMemberId());
      }, error -> {});
    }

    NetworkHelper.getLeaderboardSummary(
      activity,
      TAG,
      0,
      50,
      model -> {
        if (activity == null || activity.isFinishing()) return;
        Log.d(TAG, "SUCCESS");
        Log.d(TAG, model.toString());
        headerView.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
        // A rank of 0 or less shows the unranked text; otherwise rank and total users fill
        // amount_of_total, e.g. 12 and 340.
        if (model.getUserSummary().getRank() <= 0) {
          rankValue.setText(getString(R.string.unranked));
        }
        else {
          rankValue.setText(
            getString(
              R.string.amount_of_total,
              model.getUserSummary().getRank(),
              model.getUserSummary().getTotalUsers()
            )
          );
        }

        pointsValue.setText(
          getString(
            R.string.amount_of_total,
            model.getUserSummary().getPoints(),
            model.getUserSummary().getPossiblePoints()
          )
        );

        // The leaderboard button only gets a listener after a successful fetch; the whole summary
        // is handed on as an extra.
        leaderboardButton.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "view_leaderboard");
            Intent intent = new Intent(this.activity, LeaderboardActivity.class);
            intent.putExtra("leaderboardSummary", model);
            startActivity(intent);
        });
      },
      error -> {
        Log.d(TAG, "FAILED");
        error.printStackTrace();
        // On failure both the header and its spinner are hidden, so the header area stays empty.
        headerView.setVisibility(View.GONE);
        headerProgress.setVisibility(View.GONE);
      }
    );
  }

  /**
   * Every successful fetch builds a new adapter, layout manager, section list and header
   * decoration from scratch.
   */
  private void fetchMedals() {
    NetworkHelper.achievementList(
      activity,
      TAG,
      array -> {
        if (activity == null || activity.isFinishing()) return;
        // Each category adds its completed achievements first and its in-progress ones after, so a
        // section's items stay together.
        ArrayList<AchievementModel> achievements = new ArrayList<>();
        List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
        int completed = 0;

        // position of the first achievement of each section in the flat list
        int i = 0;
        for (AchievementCategoryList category : array) {
          achievements.addAll(category.getCompletedAchievements());
          achievements.addAll(category.getInProgressAchievements());
          completed += category.getCompletedAchievements().size();

          // Green is the default, so a category whose name matches no key still gets a colour.
          int color = activity.getResources().getColor(R.color.green_accent);
          switch (category.getCategory().toLowerCase()) {
            case COLLECTION:
              color = activity.getResources().getColor(R.color.orange_accent);
              break;

            case COMMUNITY:
              color = activity.getResources().getColor(R.color.green_accent);
              break;

            case COMPLETION:
              color = activity.getResources().getColor(R.color.blue_accent);
              break;

            case COMPETITION:
              color = activity.getResources().getColor(R.color.red_accent);
              break;
          }

          // Example: categories with 2+3 and 4+1 achievements give sections starting at 0 and 5,
          // over 10 items.
          Section section = new Section(
            i,
            category.getCategory(),
            String.format(
              activity.getString(R.string.category_points),
              category.getTotalPoints(),
              category.getTotalCategoryPoints()
            ),
            color
          );
          sections.add(section);
          i += category.getCompletedAchievements().size() + category
            .getInProgressAchievements()
            .size();
        }
        AchievementsAdapter adapter = new AchievementsAdapter(
          activity,
          achievements
        );
        achievementsRecyclerview.setHasFixedSize(true);
        // Three columns per row; the sectioned adapter below wraps the achievements adapter and
        // supplies the headers.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
          activity,
          3
        );
        achievementsRecyclerview.setLayoutManager(gridLayoutManager);

        // Sized to the list, so toArray fills this array rather than allocating another.
        Section[] dummy = new Section[sections.size()];
        SectionedGridRecyclerViewAdapter mSectionedAdapter = new SectionedGridRecyclerViewAdapter(
          activity,
          R.layout.section_header,
          R.id.section_text,
          achievementsRecyclerview,
          adapter
        );
        mSectionedAdapter.setSections(sections.toArray(dummy));

        StickyHeaderItemDecoration decoration = new StickyHeaderItemDecoration(
          mSectionedAdapter
        );
        // The headers of an earlier fetch go, so they are not drawn twice.
        if (achievementsRecyclerview.getItemDecorationCount() > 0) {
          // Index 0 is taken to be the header decoration that an earlier fetch added.
          achievementsRecyclerview.removeItemDecorationAt(0);
        }
        achievementsRecyclerview.addItemDecoration(decoration);

        achievementsRecyclerview.setAdapter(mSectionedAdapter);
        progressBar.setVisibility(View.GONE);

        // Counts completed achievements over all categories, so 4 or more trigger the request, on
        // every successful fetch.
        if (completed > 3) {
          triggerReview();
        }

      },
      error -> {
        // On failure only the spinner goes; the grid keeps whatever an earlier fetch put there.
        progressBar.setVisibility(View.GONE);
      }
    );
  }
}
