/*
 * Shows the signed-in member's home dashboard: summary counts, the highest graded and highest
 * rated sets, achievement cards, a banner driven by a live database value, a welcome card for new
 * members, a two-step feedback prompt, and two certificate lookups (quick add and what-if). The
 * Dashboard is kept in the fragment's arguments bundle. newInstance stores it, fetchDashboard
 * replaces it, and every setup method reads it back through getDashboard each time it draws.
 * onCreateView binds the views and draws once from whatever is stored; onResume and unhiding fetch
 * and redraw, and onStart and onStop attach and detach the banner listener. The activity reference
 * lives from onAttach to onDetach, and the dashboard and what-if callbacks check it before
 * touching views.
 */
package com.brimenia.setregistry.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brimenia.setregistry.ActivityActivity;
import com.brimenia.setregistry.LeaderboardActivity;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.ProfileActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.StartSetActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.adapters.WhatIfResultListAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.CustomTabActivityHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.helpers.QuickAddHelper;
import com.brimenia.setregistry.models.dashboard.Dashboard;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.models.gamification.TestAchievement;
import com.brimenia.setregistry.models.whatif.WhatIfResult;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Used as the log tag, as the analytics category for most events, and as the tag passed to the
     * network and quick-add helpers.
     */
    private static final String TAG = "HomeFragment";
    /**
     * Assigned in onCreateView. It holds the persisted one-shot flags: gamificationIntro,
     * feedbackQuestion and the feedback card key.
     */
    private SharedPreferences prefs;
    /**
     * Set only when the attached context is an Activity, and cleared in onDetach. A null value is
     * how the asynchronous callbacks tell that the fragment has left its host.
     */
    private Activity activity;

    /**
     * Value and label text pairs for the four summary cards. setupDashboard fills both on every
     * redraw.
     */
    private TextView completeSetsValue;
    private TextView incompleteSetsValue;
    private TextView activeItemsValue;
    private TextView soldItemsValue;

    private TextView completeSetsLabel;
    private TextView incompleteSetsLabel;
    private TextView activeItemsLabel;
    private TextView soldItemsLabel;

    /**
     * Toggled by collapseIcon clicks. True means the user has folded the what-if results away.
     */
    private boolean isMenuCollapsed = false;
    private Button addItemButton;
    private ImageButton bannerImage;
    private Button startSetButton;
    private Button startShowcaseButton;
    private Button myProfile;
    private Button leaderboard;
    private ProgressBar quickAddProgressBar;
    private Button quickAddViewCoin;
    private CardView completeSets;
    private CardView incompleteSets;
    private CardView activeItems;
    private CardView soldItems;
    private View bannerCard;
    private View welcomeCardInventory;
    private View welcomeCardSet;
    private Button quickAddCamera;
    private Button quickAddNfc;
    private ImageButton collapseIcon;
    private LinearLayout tempWrapper;
    private LinearLayout quickAddResultWrapper;
    private MaterialEditText quickAddField;
    private TextView quickAddResult;
    private TextView quickAddExplanation;
    private Button quickAddSubmit;
    private Button addNonItem;
    private RecyclerView whatIfResultList;
    private WhatIfResultListAdapter whatIfAdapter;
    private ProgressBar whatIfProgressBar;
    private TextView whatIfNoUpgrades;
    private Button whatIfCamera;
    private boolean isWhatIf = false;
    /**
     * Loaded once in onCreateView and played on collapseIcon to rotate it half a turn each way.
     */
    private Animation rotate_half_forward;
    private Animation rotate_half_backward;
    private MaterialEditText whatIfField;
    private Button whatIfSubmit;
    private TextView activityBadgeCount;
    private CustomTabActivityHelper mCustomTabActivityHelper;
    private View exploreCard;
    private TextView feedbackMessage;
    private Button likeButton;
    private Button dislikeButton;
    private View feedbackCard;
    /**
     * Records whether the first feedback answer was the like button. It is held only in memory,
     * defaults to false, and is read only on the second tap of the like button.
     */
    private boolean didUserLike = false;

    private View highestGradedCard;
    private TextView highestGradedSetName;
    private TextView highestGradedSetGrade;
    private TextView highestGradedSetComposite;
    private TextView highestGradedSetCategory;
    private View highestRatedCard;
    private TextView highestRatedSetName;
    private TextView highestRatedSetComposite;
    private TextView highestRatedSetCategory;
    private TextView highestRatedSetRating;
    private LinearLayout containerLinearLayout;
    private ProgressBar upcomingMedalProgress;
    private Button medalsButton;
    private TextView points;
    private View medalsCard;
    private View achievementsCompleteCard;
    private TestAchievement testAchievement;
    // The banner's database listener, from onStart to onStop.
    private ValueEventListener bannerListener;

    /**
     * The argument is typed Object but cast to Dashboard, so any other type throws
     * ClassCastException. A null dashboard is stored as null, which every setup method treats as
     * no data yet.
     */
    public static HomeFragment newInstance(Object dashboard) {

        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("dashboard", (Dashboard) dashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the bundle on each call, so callers always see the latest value stored by
     * setDashboard. The fragment must have arguments, as built by newInstance.
     */
    public Dashboard getDashboard() {
        return (Dashboard) getArguments().getSerializable("dashboard");
    }

    /**
     * Writes into the same arguments bundle, so the saved fragment state also carries the newest
     * dashboard.
     */
    public void setDashboard(Dashboard dashboard) {
        getArguments().putSerializable("dashboard", dashboard);
    }


    /**
     * The cast is guarded by instanceof, so a non-Activity context leaves activity unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Clearing the reference here is what lets late network responses detect detachment and skip
     * their UI work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }


    /**
     * Needed so onCreateOptionsMenu runs and can draw the activity badge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * The host must be an AppCompatActivity with a support action bar. The first-run dialog below
     * also requires the host to be MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ((AppCompatActivity)activity).getSupportActionBar().show();
        ((AppCompatActivity)activity).getSupportActionBar().setTitle(getString(R.string.app_name));

        // Created here and bound or unbound in onStart and onStop, so onCreateView must run before
        // onStart uses it.
        mCustomTabActivityHelper = new CustomTabActivityHelper();
        prefs = activity.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE);

        highestGradedCard = rootView.findViewById(R.id.highestGradedCard);
        highestGradedSetName = rootView.findViewById(R.id.highestGradedSetName);
        highestGradedSetGrade = rootView.findViewById(R.id.highestGradedSetGrade);
        highestGradedSetComposite = rootView.findViewById(R.id.highestGradedSetComposite);
        highestGradedSetCategory = rootView.findViewById(R.id.highestGradedSetCategory);
        highestRatedCard = rootView.findViewById(R.id.highestRatedCard);
        highestRatedSetName = rootView.findViewById(R.id.highestRatedSetName);
        highestRatedSetComposite = rootView.findViewById(R.id.highestRatedSetComposite);
        highestRatedSetCategory = rootView.findViewById(R.id.highestRatedSetCategory);
        highestRatedSetRating = rootView.findViewById(R.id.highestRatedSetRating);
        quickAddField = rootView.findViewById(R.id.quickAddField);
        quickAddResult = rootView.findViewById(R.id.quickAddResult);
        quickAddViewCoin = rootView.findViewById(R.id.quickAddViewCoin);
        quickAddSubmit = rootView.findViewById(R.id.quickAddSubmit);
        quickAddExplanation = rootView.findViewById(R.id.quickAddExplanation);
        collapseIcon = rootView.findViewById(R.id.collapseIcon);
        tempWrapper = rootView.findViewById(R.id.tempWrapper);
        addNonItem = rootView.findViewById(R.id.addNonItem);
        quickAddCamera = rootView.findViewById(R.id.quickAddCamera);
        quickAddNfc = rootView.findViewById(R.id.quickAddNfc);
        whatIfField = rootView.findViewById(R.id.whatIfField);
        whatIfSubmit = rootView.findViewById(R.id.whatIfSubmit);
        whatIfProgressBar = rootView.findViewById(R.id.whatIfProgressBar);
        quickAddProgressBar = rootView.findViewById(R.id.quickAddProgressBar);
        whatIfResultList = rootView.findViewById(R.id.whatIfResultList);
        quickAddViewCoin = rootView.findViewById(R.id.quickAddViewCoin);
        quickAddResultWrapper = rootView.findViewById(R.id.quickAddResultWrapper);
        whatIfNoUpgrades = rootView.findViewById(R.id.whatIfNoUpgrades);
        whatIfCamera = rootView.findViewById(R.id.whatIfCamera);
        completeSets = rootView.findViewById(R.id.completeSetsCard);
        incompleteSets = rootView.findViewById(R.id.incompleteSetsCard);
        activeItems = rootView.findViewById(R.id.activeItemsCard);
        soldItems = rootView.findViewById(R.id.soldItemsCard);
        completeSetsValue = rootView.findViewById(R.id.completeSetsValue);
        incompleteSetsValue = rootView.findViewById(R.id.incompleteSetsValue);
        activeItemsValue = rootView.findViewById(R.id.activeItemsValue);
        soldItemsValue = rootView.findViewById(R.id.soldItemsValue);
        completeSetsLabel = rootView.findViewById(R.id.completeSetsLabel);
        incompleteSetsLabel = rootView.findViewById(R.id.incompleteSetsLabel);
        activeItemsLabel = rootView.findViewById(R.id.activeItemsLabel);
        soldItemsLabel = rootView.findViewById(R.id.soldItemsLabel);
        feedbackMessage = rootView.findViewById(R.id.feedback_message);
        likeButton = rootView.findViewById(R.id.feedback_like);
        dislikeButton = rootView.findViewById(R.id.feedback_dislike);
        feedbackCard = rootView.findViewById(R.id.feedbackCard);
        medalsCard = rootView.findViewById(R.id.medalsCard);
        achievementsCompleteCard = rootView.findViewById(R.id.achievementsCompleteCard);
        containerLinearLayout = rootView.findViewById(R.id.container_linear_layout);
        medalsButton = rootView.findViewById(R.id.medals_button);
        bannerImage = rootView.findViewById(R.id.banner_image);
        bannerCard = rootView.findViewById(R.id.bannerCard);
        points = rootView.findViewById(R.id.points_value);
        myProfile = rootView.findViewById(R.id.my_profile);
        leaderboard = rootView.findViewById(R.id.leaderboard);
        welcomeCardInventory = rootView.findViewById(R.id.welcomeCard);
        welcomeCardSet = rootView.findViewById(R.id.welcomeCardSet);
        addItemButton = rootView.findViewById(R.id.welcome_add_item);
        startSetButton = rootView.findViewById(R.id.welcome_start_set);
        startShowcaseButton = rootView.findViewById(R.id.welcome_start_showcase);
        exploreCard = rootView.findViewById(R.id.exploreCard);
        rotate_half_forward = AnimationUtils.loadAnimation(activity, R.anim.rotate_half_forward);
        rotate_half_backward = AnimationUtils.loadAnimation(activity, R.anim.rotate_half_backward);

        // Fetches the achievements for logging in and hands them to showAchievements with the flag
        // true. A failure is only printed.
        NetworkHelper.loggedInAchievement(activity, TAG, model->{
            showAchievements(activity, model.getAchievements(), true);
        },error->{
            error.printStackTrace();
        });

        // The flag defaults to true and is set to false right after the dialog is shown, so the
        // intro appears on the first view only.
        if (prefs.getBoolean("gamificationIntro", true)) {
            GamificationIntroDialogFragment gamificationIntroDialogFragment = new GamificationIntroDialogFragment();
            gamificationIntroDialogFragment.show(((MainActivity) activity).getSupportFragmentManager(), gamificationIntroDialogFragment.getTag());
            prefs.edit().putBoolean("gamificationIntro", false).apply();
        }

        // Opens the browse page inside the app's WebviewActivity, passing the title and URL as
        // extras.
        exploreCard.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent("HomeFragment", "Browse");
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("title", getString(R.string.browse_webview_title));
            intent.putExtra("url", getString(R.string.browse_set_registry_url));
            startActivity(intent);
        });

        // Runs against the dashboard currently in the arguments, which may still be null on first
        // creation. setupAchievements and setupDashboard then hide or skip, and setupWelcome hides
        // both welcome cards. The quick-add, what-if and feedback setup do not need the dashboard.
        setupAchievements();
        setupDashboard();
        setupWelcome();
        manageQuickAdd();
        manageWhatIf();
        setupFeedback();

        return rootView;
    }

    /**
     * Builds a send intent typed message/rfc822 for the feedback address and subject, wrapped in a
     * chooser. If no app can handle it, the exception is swallowed and nothing visible happens.
     */
    private void launchEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.app_feedback_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    /**
     * First tries the market URL with the package name appended. If no activity handles that, it
     * opens the web apps URL instead.
     */
    private void handlePackageLaunch(String packageName) {
        Intent marketIntent;
        try {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url) + packageName));
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pcgs_apps_url)));
            startActivity(marketIntent);
        }
    }

    /**
     * Rebuilt after each invalidateOptionsMenu, so the badge count always reflects the dashboard
     * stored at that moment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();                                   //clear old inflated items.
        inflater.inflate(R.menu.menu_main, menu);
        final MenuItem item = menu.findItem(R.id.action_activity);
        final View actionView = item.getActionView();
        activityBadgeCount = actionView.findViewById(R.id.activity_item_badge);
        // The badge shows only when a dashboard exists and its count is positive. For example, a
        // count of 3 shows "3", and 0 hides the badge.
        if (getDashboard() != null && getDashboard().getActivityCount() > 0) {
            AnalyticsHelper.sendEvent("HomeFragment", "show_activity_badge");
            activityBadgeCount.setVisibility(View.VISIBLE);
            activityBadgeCount.setText(String.valueOf(getDashboard().getActivityCount()));
        } else {
            activityBadgeCount.setVisibility(View.GONE);
        }
        // A custom action view receives its own clicks instead of the menu item. The listener logs
        // whether the badge was showing, then forwards the item to onOptionsItemSelected so both
        // paths open the same screen.
        actionView.setOnClickListener(view -> {
            if(activityBadgeCount.getVisibility() == View.VISIBLE) {
                AnalyticsHelper.sendEvent("HomeFragment", "launch_activity_with_badge");
            } else{
                AnalyticsHelper.sendEvent("HomeFragment", "launch_activity_without_badge");
            }
            onOptionsItemSelected(item);
        });
    }

    /**
     * Only the activity item is handled here. Any other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_activity:
                startActivity(new Intent(activity, ActivityActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Only a camera result with RESULT_OK is handled. The returned intent is started as it is, and
     * every other code or result is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode==InventoryHelper.REQUEST_TAKE_PHOTO) {
            if(resultCode==Activity.RESULT_OK){
                startActivity(intent);
            }
        }
    }

    /**
     * Binds the custom tabs service and pre-warms the browse URL. setupBanner then registers a
     * fresh listener each time the fragment starts, to be removed in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        mCustomTabActivityHelper.bindCustomTabsService(activity);
        mCustomTabActivityHelper.mayLaunchUrl(Uri.parse(getString(R.string.browse_set_registry_url)), null, null);
        setupBanner();
    }

    /**
     * Unbinds with the same activity that was bound in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        mCustomTabActivityHelper.unbindCustomTabsService(activity);
        // onStart listens again.
        FirebaseDatabase.getInstance().getReference().removeEventListener(bannerListener);
    }

    /**
     * Hides any earlier quick-add result, then redraws from the stored dashboard and fetches a new
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();

        quickAddResultWrapper.setVisibility(View.GONE);
        fetchDashboard();

    }

    /**
     * Only becoming visible triggers a refetch. Hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            fetchDashboard();
        }
    }

    /**
     * Draws the stored dashboard first so the screen is not blank while waiting. The response
     * replaces the stored dashboard, is redrawn, and invalidates the options menu so the badge
     * count is recomputed. On error the old dashboard stays on screen and the error is only
     * logged.
     */
    private void fetchDashboard() {
        setupDashboard();
        setupAchievements();
        Helpers.fetchDashboard(activity, TAG,
                response -> {
                    setDashboard(response);
                    // The response can arrive after the fragment has left its activity. The data is
                    // kept, but the redraw and the menu refresh are skipped for a missing or
                    // finishing activity.
                    if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    setupAchievements();
                    setupDashboard();
                    activity.invalidateOptionsMenu();
                }, error -> Log.d(TAG, error.toString()));
    }

    /**
     * Cards are inflated with a null parent, so their root layout attributes are dropped and
     * addView gives them default layout params. The container is emptied first, so repeated calls
     * from onCreateView and fetchDashboard never stack cards.
     */
    @SuppressLint("InflateParams")
    private void setupAchievements(){
        // Without an achievement summary, or with nothing in it, the medals card is hidden and no
        // listeners are attached.
        if(getDashboard() == null || getDashboard().getAchievementSummary() ==  null
                || (getDashboard().getAchievementSummary().getInProgressAchievements().isEmpty() && getDashboard().getAchievementSummary().getCompletedAchievements().isEmpty())) {
            medalsCard.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerLinearLayout.removeAllViews();
        achievementsCompleteCard.setVisibility(View.GONE);
        // Reattached on every redraw that gets past the guard.
        leaderboard.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "view_leaderboard");
            startActivity(new Intent(activity, LeaderboardActivity.class));
        });
        // Three layouts. If both lists are non-empty, it shows the next medal plus the recently
        // earned row. If nothing is in progress but something is completed, it shows the all-done
        // card. If nothing is completed, it shows up to two upcoming cards.
        if(!getDashboard().getAchievementSummary().getInProgressAchievements().isEmpty() && !getDashboard().getAchievementSummary().getCompletedAchievements().isEmpty()){
            View upcomingAchievement = inflater.inflate(R.layout.upcoming_achievement_card, null);
            View recentlyEarned = inflater.inflate(R.layout.recently_completed_card, null);
            createUpcomingAchievement(upcomingAchievement, 0);
            // Passes at most the first three completed achievements, in list order. For example,
            // with 5 completed it passes indices 0 to 2, and with 2 completed it passes both.
            createCompletedAchievements(recentlyEarned, getDashboard().getAchievementSummary().getCompletedAchievements().subList(0, getDashboard().getAchievementSummary().getCompletedAchievements().size() < 3 ? getDashboard().getAchievementSummary().getCompletedAchievements().size() : 3));
            containerLinearLayout.addView(upcomingAchievement);
            containerLinearLayout.addView(recentlyEarned);
            medalsCard.setVisibility(View.VISIBLE);
            achievementsCompleteCard.setVisibility(View.GONE);
        }else if(getDashboard().getAchievementSummary().getInProgressAchievements().isEmpty() && !getDashboard().getAchievementSummary().getCompletedAchievements().isEmpty()){
            // In the all-done layout the medals card is hidden and the separate complete card is
            // shown instead. Its button switches the host to the action_item5 tab.
            medalsCard.setVisibility(View.GONE);
            achievementsCompleteCard.setVisibility(View.VISIBLE);
            medalsButton.setOnClickListener(view -> {
                if(activity instanceof MainActivity) {
                    ((MainActivity) activity).switchFragment(R.id.action_item5, true);
                }
            });
        }else if(getDashboard().getAchievementSummary().getCompletedAchievements().isEmpty()) {
            // Both cards are inflated up front. The second is added only when a second in-progress
            // item exists.
            View upcomingAchievement1 = inflater.inflate(R.layout.upcoming_achievement_card, null);
            View upcomingAchievement2 = inflater.inflate(R.layout.upcoming_achievement_card, null);
            createUpcomingAchievement(upcomingAchievement1, 0);
            containerLinearLayout.addView(upcomingAchievement1);
            // The second card shows the next achievement in progress, if there is one.
            if (getDashboard().getAchievementSummary().getInProgressAchievements().size() > 1) {
                createUpcomingAchievement(upcomingAchievement2, 1);
                containerLinearLayout.addView(upcomingAchievement2);
            }
            medalsCard.setVisibility(View.VISIBLE);
            achievementsCompleteCard.setVisibility(View.GONE);
        }

    }

    /**
     * Fills one upcoming card from the in-progress achievement at the index, which must be in the
     * list.
     */
    private void createUpcomingAchievement(View upcomingAchievement, int index) {

        ImageView upcomingMedalProgressIcon = upcomingAchievement.findViewById(R.id.upcoming_medal_progress_icon);
        ImageView upcomingMedalIcon = upcomingAchievement.findViewById(R.id.upcoming_medal_icon);

        TextView title = upcomingAchievement.findViewById(R.id.slot1_header);
        TextView progressText = upcomingAchievement.findViewById(R.id.upcoming_medal_title);
        TextView description = upcomingAchievement.findViewById(R.id.upcoming_medal_description);
        Button actionButton = upcomingAchievement.findViewById(R.id.action_button);

        // Each read goes back through getDashboard, so all fields come from the same in-progress
        // entry at the given index.
        title.setText(getString(R.string.upcoming_medal_points,getDashboard().getAchievementSummary().getInProgressAchievements().get(index).getPoints()));
        progressText.setText(getDashboard().getAchievementSummary().getInProgressAchievements().get(index).getDescription());
        description.setText(getDashboard().getAchievementSummary().getInProgressAchievements().get(index).getActionText());
        Helpers.handleCorrelationData(activity, getDashboard().getAchievementSummary().getInProgressAchievements().get(index), actionButton, () -> {});
        // The category, the progress-count flag, the progress, the qualifier and both icon views
        // go to the helper, which sets the card's medal images.
        Helpers.setDefaultImageByCategory(activity, getDashboard().getAchievementSummary().getInProgressAchievements().get(index).getAchievementCategory(),
                getDashboard().getAchievementSummary().getInProgressAchievements().get(index).isProgressCount(),
                getDashboard().getAchievementSummary().getInProgressAchievements().get(index).getProgress(),
                getDashboard().getAchievementSummary().getInProgressAchievements().get(index).getQualifier(),
                upcomingMedalProgressIcon, upcomingMedalIcon);
    }

    /**
     * Builds one vertical column per achievement, each with width 0 and weight 1 so all columns
     * share the container width equally; three achievements get a third each. The container is
     * cleared first.
     */
    private void createCompletedAchievements(View achievementView, List<AchievementModel> achievements) {

        LinearLayout achievementContainer = achievementView.findViewById(R.id.achievement_container);
        // One params object is shared by every title. It is configured before the loop, and its
        // weight is set again each pass with the same value.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;
        achievementContainer.removeAllViews();

        for(int i =0; i<achievements.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams.weight = 1;
            linearLayout.setLayoutParams(linearParams);
            final ImageView medalImage = new ImageView(activity);
            // Sizes are given in dp and converted with convertDpToPx against the host activity.
            medalImage.setPadding(convertDpToPx(8, activity), convertDpToPx(16, activity), convertDpToPx(8, activity), convertDpToPx(8, activity));
            medalImage.setAdjustViewBounds(true);
            medalImage.setMaxHeight(convertDpToPx(100, activity));
            // The medal box is 115 dp square, while adjustViewBounds with a maximum height of 100
            // dp keeps the image's aspect ratio within that.
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(convertDpToPx(115, activity), convertDpToPx(115, activity));
            imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            medalImage.setLayoutParams(imageLayoutParams);
            // The image is loaded only when the helper accepts the activity for Glide. Otherwise
            // the medal stays blank.
            if(Helpers.isValidGlideContext(activity)) {
                Glide.with(activity).load(achievements.get(i).getMedalUrl()).into(medalImage);
            }
            final TextView title = new TextView(activity);
            textLayoutParams.weight = 1;
            title.setLayoutParams(textLayoutParams);
            title.setText(achievements.get(i).getTitle());
            title.setTextColor(getResources().getColor(R.color.dark_gray_background));
            title.setTypeface(null, Typeface.BOLD);
            // A fixed three lines keeps the titles the same height, so the points rows line up
            // across columns.
            title.setLines(3);
            title.setGravity(Gravity.CENTER);
            final TextView points = new TextView(activity);
            points.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            points.setTypeface(null, Typeface.BOLD);
            points.setTextSize(11);
            points.setText(getString(R.string.points_earned, achievements.get(i).getPoints()));
            points.setTextColor(activity.getResources().getColor(R.color.green_accent));
            linearLayout.addView(medalImage);
            linearLayout.addView(title);
            linearLayout.addView(points);
            achievementContainer.addView(linearLayout);
            // Copies the loop counter into an effectively final local so the lambda can capture
            // it. A tap shows only that one achievement, with the flag false.
            int index = i;
            linearLayout.setOnClickListener(view -> showAchievements(activity, Collections.singletonList(achievements.get(index)), false));
        }
    }

    /**
     * The pattern groups thousands and prints at most two decimals, using the default locale's
     * symbols. For example, 1234567 becomes "1,234,567", and a whole number prints with no decimal
     * part.
     */
    private void setupDashboard() {

        DecimalFormat f = new DecimalFormat("#,###,###.##");

        // Returns without touching any view unless the dashboard and all three summaries are
        // present. In that case the values from the previous draw stay on screen.
        if(getDashboard() == null || getDashboard().getSetSummary() == null || getDashboard().getItemSummary() == null || getDashboard().getAchievementSummary() == null){
            return;
        }
        // The member id is read when the button is tapped, so it follows the latest stored
        // dashboard.
        myProfile.setOnClickListener(view->{
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("memberId", String.valueOf(getDashboard().getMemberId()));
            activity.startActivity(intent);
        });

        completeSetsValue.setText(f.format(getDashboard().getSetSummary().getCompletedSets()));
        incompleteSetsValue.setText(f.format(getDashboard().getSetSummary().getIncompleteSets()));
        activeItemsValue.setText(f.format(getDashboard().getItemSummary().getActiveItems()));
        soldItemsValue.setText(f.format(getDashboard().getItemSummary().getSoldItems()));

        // The singular label is used only for exactly 1. Both 0 and larger counts use the plural.
        completeSetsLabel.setText(getDashboard().getSetSummary().getCompletedSets() == 1 ? R.string.complete_sets_singular : R.string.complete_sets_plural);
        incompleteSetsLabel.setText(getDashboard().getSetSummary().getIncompleteSets() == 1 ? R.string.incomplete_sets_singular : R.string.incomplete_sets_plural);
        activeItemsLabel.setText(getDashboard().getItemSummary().getActiveItems() == 1 ? R.string.active_items_singular : R.string.active_items_plural);
        soldItemsLabel.setText(getDashboard().getItemSummary().getSoldItems() == 1 ? R.string.sold_items_singular : R.string.sold_items_plural);

        // switchFragment's result is cast to SetsFragment, so the action_item3 tab must host one.
        // The filter is applied after the switch returns.
        completeSets.setOnClickListener(v -> {

            if(activity instanceof MainActivity) {

                SetsFragment sf;
                sf = ((SetsFragment)((MainActivity) activity).switchFragment(R.id.action_item3, true));
                sf.setFilter(1);
            }
        });

        incompleteSets.setOnClickListener(v -> {

            if(activity instanceof MainActivity) {

                SetsFragment sf;
                sf = ((SetsFragment)((MainActivity) activity).switchFragment(R.id.action_item3, true));
                sf.setFilter(2);
            }
        });

        // Same pattern for inventory: the action_item2 tab must host an InventoryFragment, and the
        // filter is set after switching.
        activeItems.setOnClickListener(v -> {

            if(activity instanceof MainActivity) {

                InventoryFragment sf;
                sf = ((InventoryFragment)((MainActivity) activity).switchFragment(R.id.action_item2, true));
                sf.setFilter(1);
            }
        });

        soldItems.setOnClickListener(v -> {

            if(activity instanceof MainActivity) {

                InventoryFragment sf;
                sf = ((InventoryFragment)((MainActivity) activity).switchFragment(R.id.action_item2, true));
                sf.setFilter(4);
            }
        });

        // The card is shown and filled only when a highest graded set exists. Otherwise it is
        // hidden.
        if(getDashboard().getSetSummary().getHighestGradedSet() != null){
            highestGradedCard.setVisibility(View.VISIBLE);
            highestGradedSetName.setText(getDashboard().getSetSummary().getHighestGradedSet().getName());
            // Printed with one decimal in the default locale. For example, 9.87 shows as "9.9".
            highestGradedSetGrade.setText(String.format("%.1f", getDashboard().getSetSummary().getHighestGradedSet().getValue()));
            // Composite and category names may contain HTML markup or entities, so they are
            // rendered through Html.fromHtml rather than shown raw; a set without a composite
            // name shows none.
            highestGradedSetComposite.setText(getDashboard().getSetSummary().getHighestGradedSet().getCompositeName() == null ? "" : Html.fromHtml(getDashboard().getSetSummary().getHighestGradedSet().getCompositeName()));
            highestGradedSetCategory.setText(Html.fromHtml(getDashboard().getSetSummary().getHighestGradedSet().getCategory().getCategoryName()));
            // The listener rereads the dashboard at tap time, so it opens whichever set is stored
            // when the user taps.
            highestGradedCard.setOnClickListener(view->{
                loadSetDetail(getDashboard().getSetSummary().getHighestGradedSet().getName(), getDashboard().getSetSummary().getHighestGradedSet().getSetId());
            });
        }else {
            highestGradedCard.setVisibility(View.GONE);
        }

        // Mirrors the graded card, using the highest rated set and its rating value.
        if(getDashboard().getSetSummary().getHighestRatedSet() != null){
            highestRatedCard.setVisibility(View.VISIBLE);
            highestRatedSetName.setText(getDashboard().getSetSummary().getHighestRatedSet().getName());
            highestRatedSetComposite.setText(getDashboard().getSetSummary().getHighestRatedSet().getCompositeName() == null ? "" : Html.fromHtml(getDashboard().getSetSummary().getHighestRatedSet().getCompositeName()));
            highestRatedSetRating.setText(String.format("%.1f", getDashboard().getSetSummary().getHighestRatedSet().getValue()));
            highestRatedSetCategory.setText(Html.fromHtml(getDashboard().getSetSummary().getHighestRatedSet().getCategory().getCategoryName()));
            highestRatedCard.setOnClickListener(view->{
                loadSetDetail(getDashboard().getSetSummary().getHighestRatedSet().getName(), getDashboard().getSetSummary().getHighestRatedSet().getSetId());
            });
        }else {
            highestRatedCard.setVisibility(View.GONE);
        }
    }

    /**
     * The inventory welcome takes precedence. For example, 0 active and 0 sold items shows the
     * inventory card even when there are no sets. 2 active items with 0 complete and 0 incomplete
     * sets shows the set card. With both inventory and sets, or with no dashboard, both cards are
     * hidden.
     */
    private void setupWelcome() {

        if(getDashboard() != null && getDashboard().getItemSummary().getActiveItems() + getDashboard().getItemSummary().getSoldItems() == 0) {

            welcomeCardInventory.setVisibility(View.VISIBLE);
            welcomeCardSet.setVisibility(View.GONE);

        } else if(getDashboard() != null && getDashboard().getSetSummary().getCompletedSets() + getDashboard().getSetSummary().getIncompleteSets() == 0) {

            welcomeCardInventory.setVisibility(View.GONE);
            welcomeCardSet.setVisibility(View.VISIBLE);

        } else {

            welcomeCardInventory.setVisibility(View.GONE);
            welcomeCardSet.setVisibility(View.GONE);

        }

        // The buttons are wired even when their cards are hidden, so they work as soon as a later
        // redraw shows a card.
        addItemButton.setOnClickListener(view -> InventoryHelper.showAddInventoryDialog(activity, false));
        startShowcaseButton.setOnClickListener(view -> {

            StartShowcaseDialogFragment sdf = new StartShowcaseDialogFragment();
            sdf = sdf.newInstance();

            sdf.show(((AppCompatActivity)activity).getSupportFragmentManager(), "dialog");
        });
        startSetButton.setOnClickListener(view -> startActivity(new Intent(activity, StartSetActivity.class)));

    }

    /**
     * Listens at the database root, so each change reruns the lookup of the banner-values child.
     * The locals default to empty strings and false. If the fragment is not added, or a key is
     * absent, the banner stays hidden.
     */
    private void setupBanner() {

        bannerListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String bannerUrl = "";
                String bannerLink = "";
                boolean isBannerEnabled = false;

                if(isAdded() && activity != null) {
                    for (DataSnapshot datas : dataSnapshot.child(getString(R.string.banner_values_key)).getChildren()) {
                        if (datas.getKey().equals("banner-image-url")) {
                            bannerUrl = datas.getValue(String.class);
                        }
                        if (datas.getKey().equals("banner-link-url")) {
                            bannerLink = datas.getValue(String.class);
                        }
                        if (datas.getKey().equals("enabled")) {
                            isBannerEnabled = datas.getValue(Boolean.class);
                        }
                    }
                }

                // The image URL and link come from the same snapshot. The link is copied into a
                // final local so the click lambda can capture it.
                if (isBannerEnabled) {
                    bannerCard.setVisibility(View.VISIBLE);
                    if(Helpers.isValidGlideContext(activity)) {
                        Glide.with(activity).load(bannerUrl).into(bannerImage);
                    }
                    final String finalBannerLink = bannerLink;
                    bannerImage.setOnClickListener(view -> {
                        AnalyticsHelper.sendEvent(TAG, "banner_link");
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalBannerLink));
                        startActivity(i);
                    });
                }else{
                    bannerCard.setVisibility(View.GONE);
                }
            }
            // With an empty handler, a cancelled listener leaves the banner in its last state.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * The card shows while the feedback key is unset or true. The first tap on either button
     * records feedbackQuestion and turns the card into a follow-up question with Yes and No
     * buttons. The second tap acts on that answer and shows the thank-you message. Every tap
     * writes the feedback key as false, so the card stays on screen now but is hidden the next
     * time the view is created.
     */
    private void setupFeedback() {

        if(prefs.getBoolean(getString(R.string.feedback_key), true)) {
            feedbackCard.setVisibility(View.VISIBLE);
        } else {
            feedbackCard.setVisibility(View.GONE);
        }

        likeButton.setOnClickListener(view -> {

            // The first-or-second check uses the persisted flag rather than in-memory state.
            if(!prefs.getBoolean("feedbackQuestion", false)) {
                AnalyticsHelper.sendEvent(TAG, getString(R.string.feedback_like));
                prefs.edit().putBoolean("feedbackQuestion", true).apply();
                feedbackMessage.setText(getString(R.string.app_review_prompt));
                likeButton.setText("Yes");
                dislikeButton.setText("No");
                didUserLike = true;
            } else {
                // On the second step, Yes after a like opens the store page for the app's package.
                // Yes after a dislike opens the feedback email.
                if(didUserLike) {
                    handlePackageLaunch("com.psacard.setregistry");
                } else {
                    launchEmail();
                }
                feedbackMessage.setText(getString(R.string.feedback_thanks));
                likeButton.setVisibility(View.GONE);
                dislikeButton.setVisibility(View.GONE);
            }

            prefs.edit().putBoolean(getString(R.string.feedback_key), false).apply();

        });

        dislikeButton.setOnClickListener(view -> {
            // On the second step the dislike button, now labelled No, only thanks the user and
            // opens nothing.
            if(!prefs.getBoolean("feedbackQuestion", false)) {
                AnalyticsHelper.sendEvent(TAG, getString(R.string.feedback_dislike));
                prefs.edit().putBoolean("feedbackQuestion", true).apply();
                feedbackMessage.setText(getString(R.string.send_feedback_prompt));
                likeButton.setText("Yes");
                dislikeButton.setText("No");
                didUserLike = false;
            } else {
                feedbackMessage.setText(getString(R.string.feedback_thanks));
                likeButton.setVisibility(View.GONE);
                dislikeButton.setVisibility(View.GONE);
            }

            prefs.edit().putBoolean(getString(R.string.feedback_key), false).apply();

        });

    }

    /**
     * Passes the set id and name as extras for SetDetailActivity.
     */
    private void loadSetDetail(String setTitle, int setId) {
        Intent intent = new Intent(activity, SetDetailActivity.class);
        intent.putExtra("setId", setId);
        intent.putExtra("setName", setTitle);
        startActivity(intent);
    }

    /**
     * Public, so it can be triggered from outside the fragment as well as by the field and the
     * button. The helper receives the field, progress bar, submit button and result views it
     * updates, followed by two null arguments.
     */
    public void quickAddCert() {
        AnalyticsHelper.sendEvent(TAG, "quick_add_cert");
        QuickAddHelper.quickAddCert(activity, TAG, quickAddProgressBar, quickAddSubmit, quickAddField, quickAddResult, quickAddViewCoin, quickAddResultWrapper, null, null);
    }

    private void enableNfc(View v) {
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).enableNFC();
        }
    }

    /**
     * The NFC button is always hidden here. The watcher hides the result wrapper when the field is
     * cleared, and enables the submit button only at seven or more characters. For example, 6
     * characters leave it disabled at half opacity, and 7 enable it.
     */
    private void manageQuickAdd() {

        quickAddNfc.setVisibility(View.GONE);

        quickAddField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    quickAddResultWrapper.setVisibility(View.GONE);
                }

                if (s.length() < 7) {
                    quickAddSubmit.setEnabled(false);
                    quickAddSubmit.setAlpha(0.5f);
                } else {
                    quickAddSubmit.setEnabled(true);
                    quickAddSubmit.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The keyboard's Go action calls quickAddCert directly, so this path is not held back by
        // the watcher's length rule. Returning false lets the default editor handling continue.
        quickAddField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                quickAddCert();
            }
            return false;
        });

        quickAddSubmit.setOnClickListener(view -> quickAddCert());

        quickAddCamera.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "quick_add_barcode");
            // Its own request code distinguishes this scan from the what-if scan.
            InventoryHelper.launchCameraActivity(activity, false, false, false, InventoryHelper.REQUEST_QUICK_ADD_SCAN_CAMERA);
        } );

        // Opens manual entry for something not looked up by certificate.
        addNonItem.setOnClickListener(view -> {
            InventoryHelper.launchAddInventoryManually(activity);
        });

    }

    /**
     * The length check also covers the keyboard path, which bypasses the disabled button. The
     * keyboard is hidden and the submit button is swapped for the progress bar. Every later branch
     * that runs with an attached activity restores the button and hides the progress bar, either
     * directly or through showResults.
     */
    private void checkWhatIf() {

        if(whatIfField.length() < 7) {
            return;
        }
        AnalyticsHelper.sendEvent(TAG, "what_if_cert");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(whatIfField.getWindowToken(), 0);
        whatIfProgressBar.setVisibility(View.VISIBLE);
        whatIfSubmit.setVisibility(View.GONE);
        NetworkHelper.fetchWhatIfResult(activity, TAG, whatIfField.getText().toString(),
            response -> {
                // An answer that arrives after the fragment has left its activity is dropped.
                if(activity == null) {
                    return;
                }
                if(response != null) {
                    // The response arrives untyped and is cast to WhatIfResult.
                    WhatIfResult whatIfResult = (WhatIfResult) response;
                    if(whatIfResult.getSetList().size() > 0) {
                         // A new adapter over a copy of the returned list is built for each
                         // lookup. The collapse icon appears only in this branch, when there are
                         // results to fold.
                         whatIfAdapter = new WhatIfResultListAdapter(activity, new ArrayList<>(whatIfResult.getSetList()));
                        whatIfResultList.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        whatIfResultList.setLayoutManager(linearLayoutManager);
                        whatIfResultList.setAdapter(whatIfAdapter);
                        whatIfResultList.setVisibility(View.VISIBLE);
                        whatIfNoUpgrades.setVisibility(View.GONE);
                        collapseIcon.setVisibility(View.VISIBLE);
                        tempWrapper.setVisibility(View.VISIBLE);
                        whatIfProgressBar.setVisibility(View.GONE);
                        whatIfSubmit.setVisibility(View.VISIBLE);
                    } else {
                        Log.d("main activity", "0 results");
                        // The entered text is inserted into the no-upgrades message through
                        // String.format.
                        showResults(String.format(getString(R.string.what_if_no_upgrades), whatIfField.getText().toString()));
                    }
                    // Achievements returned with a non-null response are shown whether or not the
                    // set list was empty.
                    showAchievements(activity, whatIfResult.getAchievements(), true);
                } else {
                    showResults(String.format(getString(R.string.what_if_no_upgrades), whatIfField.getText().toString()));
                }
        },
    error->{
        if(activity == null) {
            return;
        }
        Log.d("main activity", "error fetching whatIf results");
        error.printStackTrace();
        showResults(getString(R.string.network_error));
        });
    }

    /**
     * Switches the what-if area to a message-only state. The list and collapse icon are hidden,
     * the message and wrapper are shown, and the submit button replaces the progress bar.
     */
    private void showResults(String message) {
        whatIfNoUpgrades.setText(message);
        collapseIcon.setVisibility(View.GONE);
        whatIfNoUpgrades.setVisibility(View.VISIBLE);
        whatIfResultList.setVisibility(View.GONE);
        whatIfProgressBar.setVisibility(View.GONE);
        whatIfSubmit.setVisibility(View.VISIBLE);
        tempWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the field hides the collapse icon and the result wrapper. The seven-character rule
     * enables the submit button, just as in manageQuickAdd.
     */
    private void manageWhatIf() {

        whatIfField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    collapseIcon.setVisibility(View.GONE);
                    tempWrapper.setVisibility(View.GONE);
                }

                if (s.length() < 7) {
                    whatIfSubmit.setEnabled(false);
                    whatIfSubmit.setAlpha(0.5f);
                } else {
                    whatIfSubmit.setEnabled(true);
                    whatIfSubmit.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        whatIfField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                checkWhatIf();
            }
            return false;
        });

        whatIfSubmit.setOnClickListener(view -> checkWhatIf());

        // The camera uses the what-if request code, and the first flag is true here where the
        // quick-add scan passes false.
        whatIfCamera.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "What_If_barcode");
            InventoryHelper.launchCameraActivity(activity, true, false, false, InventoryHelper.REQUEST_WHAT_IF_SCAN_CAMERA);
        });

        // The animation and visibility are chosen from the current state before the flag flips. A
        // collapsed area is expanded with the backward rotation, and an expanded one is folded
        // with the forward rotation.
        collapseIcon.setOnClickListener(view -> {

            if(isMenuCollapsed) {
                collapseIcon.startAnimation(rotate_half_backward);
                tempWrapper.setVisibility(View.VISIBLE);
            } else {
                collapseIcon.startAnimation(rotate_half_forward);
                tempWrapper.setVisibility(View.GONE);
            }

            isMenuCollapsed = !isMenuCollapsed;

        });

    }

    /**
     * Scales by the screen density relative to 160 dpi. For example, at 480 dpi the scale is 3, so
     * 8 dp becomes 24 px. At 320 dpi the scale is 2, so 115 dp becomes 230 px.
     */
    public static int convertDpToPx(int value, Context context) {
        float scale = context.getResources().getDisplayMetrics().densityDpi/160;
        return (int) ((float) value * scale);
    }

}
