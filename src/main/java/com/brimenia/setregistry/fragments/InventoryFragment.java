/*
 * Shows the member's inventory as a filterable, sortable, searchable list, with a price header, an
 * inventory-lock banner and an expandable set of add buttons. onAttach stores the host activity,
 * and every later step uses it. onCreateView finds the views, builds an adapter on an empty list
 * so the spinners and search are wired before any data arrives, then starts the inventory fetch
 * and the lock-status fetch in parallel. Network answers refill the adapter and switch between the
 * list and the empty layout. Sort direction, filter, sort index and value type are kept in a named
 * SharedPreferences file under "isArrowUp", "currentFilter", "currentSort" and "valueType", and
 * the spinner and arrow handlers read them back each time. onActivityResult sends voice, photo and
 * add-item results back into the search filter, the image upload or a list refresh.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.brimenia.setregistry.AddInventoryActivity;
import com.brimenia.setregistry.BaseApplication;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.adapters.MyInventoryAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.helpers.ValueType;
import com.brimenia.setregistry.interfaces.OnImageUploadListener;
import com.brimenia.setregistry.models.AchievementResultModel;
import com.brimenia.setregistry.models.MemberPreferencesModel;
import com.brimenia.setregistry.models.inventory.InventoryStatsModel;
import com.brimenia.setregistry.models.inventory.Item;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also the click listener for every add button and the overlay, so onClick must switch on the view
 * id to tell them apart.
 */
public class InventoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the log tag, the analytics event category and the request tag handed to
     * NetworkHelper.
     */
    private final static String TAG = "InventoryActivity";
    /**
     * Checked first in onActivityResult, so it must differ from the InventoryHelper request codes
     * tested after it, or their results would be read as voice matches.
     */
    private final static int REQUEST_VOICE_SEARCH = 1234;
    private final static int REFRESH_DELAY_MS = 500;
    private FloatingActionButton addFab;
    private FloatingActionButton nfcFab;
    private TextView scanNFCHint;
    private Button overlay;
    private FloatingActionButton takePhotoFab;
    private FloatingActionButton enterCertFab;
    private FloatingActionButton enterManuallyFab;
    private ProgressBar progressBar;
    private FloatingSearchView searchView;
    private RelativeLayout parentView;
    private SharedPreferences prefs;
    private Animation fab_open;
    private Animation fab_close;
    private Animation rotate_forward;
    private Animation rotate_backward;
    private Animation rotateHalfForward;
    private Animation rotateHalfBackward;
    private TextView enterManuallyHint;
    private TextView enterCertHint;
    private TextView takePhotoHint;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView inventoryList;
    private LinearLayout noInventoryLayout;
    private Spinner filterSpinner;
    private Spinner sortSpinner;
    private TextView subheader;
    private ImageView sortOrderArrow;
    private MyInventoryAdapter adapter;
    private View subheaderContainer;
    private View processingBanner;
    private TextView processingBannerMessage;
    /**
     * Only animateFAB flips this; it starts false, so the first tap on the main button opens the
     * menu.
     */
    private Boolean isFabOpen = false;
    /**
     * Holds the item chosen for a gallery image until the REQUEST_CHOOSE_PHOTO result arrives; it
     * is reset to 0 after use.
     */
    private int selectedItemId = 0;
    /**
     * Created on first use in showProgressDialog and reused for every later upload.
     */
    private ProgressDialog mProgressDialog;
    private TextView noInventoryText;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Header data
     */
    private TextView totalCost;
    private TextView totalPrice;
    private Spinner totalPriceSpinner;
    private LinearLayout pricesSubheader;

    /**
     * Inventory locking
     */
    private LinearLayout inventoryLockedContainer;
    private Button unlockInventory;
    private TextView inventoryLockedMessage;

    /**
     * Set in onAttach and cleared in onDetach; the network callbacks return early when it is null,
     * so late answers don't touch views.
     */
    private Activity activity;

    /**
     * Passes an empty argument bundle; the fragment reads no arguments.
     */
    public static InventoryFragment newInstance() {
        InventoryFragment fragment = new InventoryFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; onCreateView casts and uses this field, so it relies
        // on the assignment having happened here.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference is what lets the response callbacks detect that the fragment is
        // gone.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inventory, container, false);

        ((AppCompatActivity) activity).getSupportActionBar().hide();

        // A named preferences file for list state, separate from the default preferences that
        // showSubheader reads for the hide-prices setting.
        prefs = activity.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE);
        parentView = rootView.findViewById(R.id.parentView);
        progressBar = rootView.findViewById(R.id.progressBar);
        searchView = rootView.findViewById(R.id.floating_search_view);
        addFab = rootView.findViewById(R.id.primaryFab);
        enterManuallyFab = rootView.findViewById(R.id.enterManuallyFAB);
        takePhotoFab = rootView.findViewById(R.id.scanFAB);
        enterCertFab = rootView.findViewById(R.id.enterCertFAB);
        nfcFab = rootView.findViewById(R.id.nfcFAB);
        scanNFCHint = rootView.findViewById(R.id.nfc_hint);
        overlay = rootView.findViewById(R.id.overlay);

        enterManuallyHint = rootView.findViewById(R.id.enter_manually_hint);
        enterCertHint = rootView.findViewById(R.id.enter_cert_hint);
        takePhotoHint = rootView.findViewById(R.id.scan_hint);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noInventoryLayout = rootView.findViewById(R.id.noInventoryLayout);
        filterSpinner = rootView.findViewById(R.id.filterSpinner);
        sortSpinner = rootView.findViewById(R.id.sortSpinner);
        totalPriceSpinner = rootView.findViewById(R.id.total_price_spinner);
        subheader = rootView.findViewById(R.id.subheader);
        sortOrderArrow = rootView.findViewById(R.id.sortOrder);
        subheaderContainer = rootView.findViewById(R.id.subheaderContainer);
        pricesSubheader = rootView.findViewById(R.id.prices_subheader);
        processingBanner = rootView.findViewById(R.id.processingBanner);
        noInventoryText = rootView.findViewById(R.id.noInventoryText);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        totalCost = rootView.findViewById(R.id.total_cost);
        totalPrice = rootView.findViewById(R.id.total_price);
        inventoryLockedContainer = rootView.findViewById(R.id.inventory_locked_container);
        unlockInventory = rootView.findViewById(R.id.unlock_inventory);
        inventoryLockedMessage = rootView.findViewById(R.id.inventory_locked_message);

        fab_open = AnimationUtils.loadAnimation(activity, R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(activity, R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(activity, R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(activity, R.anim.rotate_backward);
        rotateHalfForward = AnimationUtils.loadAnimation(activity, R.anim.rotate_half_forward);
        rotateHalfBackward = AnimationUtils.loadAnimation(activity, R.anim.rotate_half_backward);

        // A missing key reads as false (descending), so on first launch the arrow is turned half a
        // turn to match the stored direction.
        if (!prefs.getBoolean("isArrowUp", false)) {
            sortOrderArrow.startAnimation(rotateHalfForward);
        }

        // Animates from the stored direction to the other one, then flips the flag. apply()
        // updates the in-memory value at once, so the reads on the next two lines already see the
        // new direction: a descending list becomes ascending and sends "Sort_Ascending".
        sortOrderArrow.setOnClickListener(v -> {
            if (prefs.getBoolean("isArrowUp", false)) {
                sortOrderArrow.startAnimation(rotateHalfForward);
            } else {
                sortOrderArrow.startAnimation(rotateHalfBackward);
            }
            prefs.edit().putBoolean("isArrowUp", !prefs.getBoolean("isArrowUp", false)).apply();
            adapter.switchSortOrder(prefs.getBoolean("isArrowUp", false));
            AnalyticsHelper.sendEvent(TAG, "Sort_" + (prefs.getBoolean("isArrowUp", false) ? "Ascending" : "Descending"));
        });

        inventoryList = rootView.findViewById(R.id.list);

        // Lets the RecyclerView skip relayout of itself when only item contents change.
        inventoryList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);

        llm.setOrientation(LinearLayoutManager.VERTICAL);
        inventoryList.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                llm.getOrientation());
        inventoryList.addItemDecoration(dividerItemDecoration);

        setupFABs();

        // The adapter, filter spinner, sort spinner and search are set up here on an empty list;
        // the fetch below then only replaces the data through updateInventoryData.
        createInventoryAdapter(new ArrayList<>());
        // false means a first load: the list is hidden behind the progress bar rather than the
        // swipe spinner.
        fetchInventoryList(false);
        // Lock status is fetched independently of the inventory; success goes to
        // applyInventoryLock and failure hides the banner.
        NetworkHelper.fetch(activity, TAG, getString(R.string.get_member_preferences_url), MemberPreferencesModel.class,
                this::applyInventoryLock, this::onLockStatusError);

        // Pull-to-refresh passes true, so the list stays visible and the swipe spinner shows
        // progress.
        refreshLayout.setOnRefreshListener(() -> {
            fetchInventoryList(true);
            AnalyticsHelper.sendEvent(TAG, "Refresh_Pull");
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the hide-prices setting on every resume, so a change made in settings shows
        // when the user comes back.
        showSubheader();
    }

    /**
     * Used when the list is empty; it also hides the lock banner, which applyInventoryLock may
     * have shown.
     */
    private void hideSubheader() {
        subheaderContainer.setVisibility(View.GONE);
        pricesSubheader.setVisibility(View.GONE);
        inventoryLockedContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the container always and the price row only when "hide_prices_pref" is false; the lock
     * banner is left as it is.
     */
    private void showSubheader() {
        subheaderContainer.setVisibility(View.VISIBLE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sp.getBoolean("hide_prices_pref", false)) {
            pricesSubheader.setVisibility(View.GONE);
        } else {
            pricesSubheader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the lock banner with the lock period, or hides it when the member's inventory isn't
     * locked.
     */
    private void applyInventoryLock(MemberPreferencesModel memberPreferencesModel) {
        // An answer that arrives after the fragment has left its activity is dropped.
        if (activity == null) {
            return;
        }
        if (memberPreferencesModel.isInventoryLocked()) {
            inventoryLockedContainer.setVisibility(View.VISIBLE);
            try {
                // Reads the server's date-time text with the first pattern and rewrites it as
                // month/day/year for the message. If either parse throws, the message keeps its
                // layout text, but the banner stays visible and the unlock button is still wired
                // below.
                SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                SimpleDateFormat formatTo = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                Date startDate = formatFrom.parse(memberPreferencesModel.getLockDates().getStartDate());
                Date endDate = formatFrom.parse(memberPreferencesModel.getLockDates().getEndDate());
                String formattedStartDate = formatTo.format(startDate);
                String formattedEndDate = formatTo.format(endDate);

                inventoryLockedMessage.setText(getString(R.string.inventory_locked, formattedStartDate, formattedEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Hides the banner at once, then hands the unlock request to InventoryHelper.
            unlockInventory.setOnClickListener(view -> {
                inventoryLockedContainer.setVisibility(View.GONE);
                InventoryHelper.unlockInventory(activity);
            });
        } else {
            inventoryLockedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * On a failed status call the banner is simply hidden.
     */
    private void onLockStatusError(VolleyError error) {
        inventoryLockedContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the header: one cost line, and a spinner of three totals in the fixed order APR, price
     * guide, user, which replaces the plain total-price text.
     */
    private void showPriceHeader(InventoryStatsModel inventoryStatsModel) {
        totalCost.setText(getString(R.string.total_cost, inventoryStatsModel.getTotalCost()));

        totalPrice.setVisibility(View.GONE);
        totalPriceSpinner.setVisibility(View.VISIBLE);

        ArrayList<String> totalPrices = new ArrayList<>();
        totalPrices.add(getString(R.string.total_apr_value, inventoryStatsModel.getTotalAprValue()));
        totalPrices.add(getString(R.string.total_price_guide_value, inventoryStatsModel.getTotalPriceGuideValue()));
        totalPrices.add(getString(R.string.total_user_value, inventoryStatsModel.getTotalUserValue()));

        ArrayAdapter<String> actionBarSpinnerAdapter = new ArrayAdapter<>(activity,
                R.layout.custom_visible_spinner_textview,
                totalPrices);
        actionBarSpinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_textview);

        totalPriceSpinner.setAdapter(actionBarSpinnerAdapter);
        // Restores the last chosen position; with no stored value it falls back to the APR
        // ValueType ordinal.
        totalPriceSpinner.setSelection(prefs.getInt("valueType", ValueType.APR_VALUE.ordinal()));
        totalPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // Stores the raw spinner position, so positions 0, 1 and 2 keep meaning APR, price
                // guide and user only while the list above keeps that order.
                prefs.edit().putInt("valueType", position).apply();
                switch(position) {
                    case 0:
                        AnalyticsHelper.sendEvent(TAG, "value_type_apr");
                        break;
                    case 1:
                        AnalyticsHelper.sendEvent(TAG, "value_type_price_guide");
                        break;
                    case 2:
                        AnalyticsHelper.sendEvent(TAG, "value_type_user");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Loads the inventory; refresh true drives the swipe spinner, false hides the list behind the
     * progress bar until the answer arrives.
     */
    public void fetchInventoryList(boolean refresh) {
        if (refresh) {
            refreshLayout.setRefreshing(true);
        }
        else {
            inventoryList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        NetworkHelper.fetchInventoryList(activity, TAG, inventoryListResponse -> {
            // An answer that arrives after the fragment has left its activity is dropped.
            if (activity == null) {
                return;
            }
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            // Passes the list even when it is empty, so an earlier list is replaced by an empty
            // one.
            createInventoryAdapter(inventoryListResponse.getInventoryList());
            // An empty inventory shows the no-inventory layout and hides every subheader;
            // otherwise the list and subheader are shown.
            if (inventoryListResponse.getInventoryList().isEmpty()) {
                inventoryList.setVisibility(View.GONE);
                noInventoryLayout.setVisibility(View.VISIBLE);
                hideSubheader();
            }
            else {
                inventoryList.setVisibility(View.VISIBLE);
                noInventoryLayout.setVisibility(View.GONE);
                showSubheader();
            }

            progressBar.setVisibility(View.GONE);

            // The price header is refilled on both branches, including an empty inventory.
            showPriceHeader(inventoryListResponse.getInventoryStats());
            Log.d(TAG, "item data received!");
        }, volleyError -> {
            if (activity == null) {
                return;
            }
            AnalyticsHelper.sendEvent(TAG, "Error_Networking");
            Snackbar snackbar = Snackbar.make(parentView, getString(R.string.network_error_snackbar), Snackbar.LENGTH_LONG);
            snackbar.show();
            // Only stops the swipe spinner when it is running, which covers both the pull and the
            // first-load paths.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            progressBar.setVisibility(View.GONE);
            Log.d(TAG, volleyError.toString());
        });
    }

    /**
     * On the first call it builds the adapter with the stored filter (default 1) and direction,
     * then wires the filter spinner, sort spinner (default index 0) and search, and attaches the
     * adapter. Later calls only swap the data. With no activity on the first call, nothing is
     * built and the next call tries again.
     */
    private void createInventoryAdapter(List<Item> items) {
        if (adapter == null) {
            if (activity != null) {
                adapter = new MyInventoryAdapter(activity, this, items);
                // The filter is set on the adapter before the spinner exists, so the spinner's
                // listener isn't needed for the starting filter.
                adapter.setFilter(prefs.getInt("currentFilter", 1), prefs.getBoolean("isArrowUp", false));
                buildFilterSpinner(prefs.getInt("currentFilter", 1));
                updateSortDescription(prefs.getInt("currentSort", 0));
                setUpSearch();
                inventoryList.setAdapter(adapter);
            }
        }
        else {
            adapter.updateInventoryData(items, prefs.getBoolean("isArrowUp", false));
        }
    }

    /**
     * The NFC button and its hint start hidden; the main button, three sub-buttons and overlay all
     * route to onClick.
     */
    private void setupFABs() {
        nfcFab.hide();
        scanNFCHint.setVisibility(View.GONE);
        addFab.setOnClickListener(this);
        enterManuallyFab.setOnClickListener(this);
        enterCertFab.setOnClickListener(this);
        takePhotoFab.setOnClickListener(this);
        overlay.setOnClickListener(this);
    }

    /**
     * Each sub-button sends its analytics event, starts its action, then calls animateFAB to fold
     * the menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.primaryFab:
                animateFAB();
                AnalyticsHelper.sendEvent(TAG, "FAB_Plus");
                break;
            case R.id.scanFAB:
                AnalyticsHelper.sendEvent(TAG, "FAB_Scan_Barcode");
                // Opens the camera for the quick-add scan; the result returns through the hosting
                // activity with that request code.
                InventoryHelper.launchCameraActivity(activity, false, false, false, InventoryHelper.REQUEST_QUICK_ADD_SCAN_CAMERA);
                animateFAB();
                break;
            case R.id.enterCertFAB:
                AnalyticsHelper.sendEvent(TAG, "FAB_Enter_Cert");
                // The target fragment lets the dialog reach this fragment through
                // getTargetFragment.
                QuickAddDialogFragment quickAddDialogFragment = new QuickAddDialogFragment().newInstance();
                quickAddDialogFragment.setTargetFragment(this, 0);
                quickAddDialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "dialog");
                animateFAB();
                break;
            case R.id.enterManuallyFAB:
                animateFAB();
                AnalyticsHelper.sendEvent(TAG, "FAB_Add_Manually");
                InventoryHelper.launchAddInventoryManually(activity);
                break;
            case R.id.nfcFAB:
                // NFC is only turned on when the host is MainActivity; with any other host the tap
                // just closes the menu.
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).enableNFC();
                }
                animateFAB();
                break;
            case R.id.overlay:
                animateFAB();
                break;
        }
    }

    /**
     * Toggles the add menu between open and closed, flipping isFabOpen each call.
     */
    public void animateFAB(){

        // Closing hides the overlay and sub-buttons, fades the hints and makes the sub-buttons
        // unclickable so hidden buttons ignore taps.
        if(isFabOpen){

            overlay.setVisibility(View.INVISIBLE);

            addFab.startAnimation(rotate_backward);
            enterManuallyFab.hide();
            takePhotoFab.hide();
            enterCertFab.hide();
            nfcFab.hide();

            enterManuallyHint.startAnimation(fab_close);
            takePhotoHint.startAnimation(fab_close);
            enterCertHint.startAnimation(fab_close);
            scanNFCHint.startAnimation(fab_close);

            enterManuallyFab.setClickable(false);
            takePhotoFab.setClickable(false);
            enterCertFab.setClickable(false);
            nfcFab.setClickable(false);
            isFabOpen = false;
        } else {
            // Opening shows the overlay so a tap outside the menu reaches onClick and closes it.
            overlay.setVisibility(View.VISIBLE);
            addFab.startAnimation(rotate_forward);
            enterManuallyFab.show();
            takePhotoFab.show();
            enterCertFab.show();

            enterManuallyHint.startAnimation(fab_open);
            takePhotoHint.startAnimation(fab_open);
            enterCertHint.startAnimation(fab_open);
            scanNFCHint.startAnimation(fab_open);

            // Raises the hints above the overlay so they stay readable while it is shown.
            enterManuallyHint.bringToFront();
            takePhotoHint.bringToFront();
            enterCertHint.bringToFront();
            scanNFCHint.bringToFront();

            enterManuallyFab.setClickable(true);
            takePhotoFab.setClickable(true);
            enterCertFab.setClickable(true);
            nfcFab.setClickable(true);
            isFabOpen = true;
        }
    }

    /**
     * Runs once, from the first createInventoryAdapter call, so the adapter exists whenever these
     * listeners fire.
     */
    private void setUpSearch() {
        // The drawer is linked to the search bar's menu button only when the application has one.
        if (BaseApplication.getNavDrawer() != null) {
            searchView.attachNavigationDrawerToMenuButton(BaseApplication.getNavDrawer().getDrawerLayout());
        }
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            Log.d(TAG, newQuery);
            // Only a change from text to empty clears the filter; for example "ab" to "" calls
            // flushFilter, while "" to "" or "a" to "ab" calls setSearchFilter with the new text.
            if (!oldQuery.equals("") && newQuery.equals("")) {
                adapter.flushFilter();
            } else {
                adapter.setSearchFilter(newQuery);
            }
        });
        searchView.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_refresh:
                    AnalyticsHelper.sendEvent(TAG, "Refresh_Button");
                    fetchInventoryList(true);
                    break;
                case R.id.action_voice:
                    AnalyticsHelper.sendEvent(TAG, "Voice_Search");
                    startVoiceRecognitionActivity();
                    break;
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {

            @Override
            public void onFocus() {
                // Focus reapplies the current query as a filter; losing focus passes the same
                // query to updateQueryText instead.
                adapter.setSearchFilter(searchView.getQuery());
            }

            @Override
            public void onFocusCleared() {
                adapter.updateQueryText(searchView.getQuery());
            }
        });
    }
    /**
     * Fills the sort spinner with options and applies the selected sort
     */
    private void updateSortDescription(final int index) {
        // Options come from R.array.sortDialog; positions 0 to 4 map to the cases below, and the
        // chosen index isn't stored here.
        ArrayAdapter<CharSequence> actionBarSpinnerAdapter = ArrayAdapter.createFromResource(activity,
                R.array.sortDialog,
                R.layout.custom_visible_spinner_textview);
        actionBarSpinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_textview);

        sortSpinner.setAdapter(actionBarSpinnerAdapter);
        sortSpinner.setSelection(index);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // Every sort reads the current direction from prefs, so it matches the arrow; a
                // position above 4 changes nothing.
                switch(position) {
                    case 0:
                        adapter.sortByLastAdded(prefs.getBoolean("isArrowUp", false));
                        AnalyticsHelper.sendEvent(TAG, "Sort_Last_Added");
                        break;
                    case 1:
                        adapter.sortByCert(prefs.getBoolean("isArrowUp", false));
                        AnalyticsHelper.sendEvent(TAG, "Sort_Cert");
                        break;
                    case 2:
                        adapter.sortByCardNo(prefs.getBoolean("isArrowUp", false));
                        AnalyticsHelper.sendEvent(TAG, "Sort_CardNo");
                        break;
                    case 3:
                        adapter.sortByDate(prefs.getBoolean("isArrowUp", false));
                        AnalyticsHelper.sendEvent(TAG, "Sort_Date");
                        break;
                    case 4:
                        adapter.sortByGrade(prefs.getBoolean("isArrowUp", false));
                        AnalyticsHelper.sendEvent(TAG, "Sort_Grade");
                        break;
                }
                adapterView.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the filter spinner from R.array.filterDialog, selects the given index and applies each
     * new choice to the adapter.
     */
    private void buildFilterSpinner(final int index) {
        ArrayAdapter<CharSequence> actionBarSpinnerAdapter = ArrayAdapter.createFromResource(activity,
                R.array.filterDialog,
                R.layout.custom_visible_spinner_textview);
        actionBarSpinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_textview);

        filterSpinner.setAdapter(actionBarSpinnerAdapter);
        filterSpinner.setSelection(index);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // The filter is applied with the current direction before the analytics event; the
                // chosen index isn't stored here.
                adapter.setFilter(position, prefs.getBoolean("isArrowUp", false));
                adapterView.getItemAtPosition(position);
                switch(position) {
                    case 0:
                        AnalyticsHelper.sendEvent(TAG, "Filter_All");
                        break;
                    case 1:
                        AnalyticsHelper.sendEvent(TAG, "Filter_Active");
                        break;
                    case 2:
                        AnalyticsHelper.sendEvent(TAG, "Filter_Grading");
                        break;
                    case 3:
                        AnalyticsHelper.sendEvent(TAG, "Filter_For Sale");
                        break;
                    case 4:
                        AnalyticsHelper.sendEvent(TAG, "Filter_Sold");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Lets other code pick a filter; the adapter must already exist. If the spinner position
     * changes, its listener applies the same filter again and sends the matching event.
     */
    public void setFilter(int filterIndex) {
        adapter.setFilter(filterIndex, prefs.getBoolean("isArrowUp", false));
        filterSpinner.setSelection(filterIndex);
    }

    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        // Free-form model, so any spoken phrase is accepted; the result comes back to
        // onActivityResult with REQUEST_VOICE_SEARCH.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say what you would like to search for");
        try {
            startActivityForResult(intent, REQUEST_VOICE_SEARCH);
        } catch (ActivityNotFoundException e) {
            // With no speech recognizer installed the start call throws, and a toast is shown
            // instead.
            Toast.makeText(this.getContext(),
                    getString(R.string.voice_dictation_error),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * Handle the results from voice recognition, image picking and item updates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are read for voice, camera and gallery; RESULT_UPDATED is handled
        // separately below.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("INVENTORY_FRAG", "RECEIVED RESULT");
            if (requestCode == REQUEST_VOICE_SEARCH) {
                // The strings the recognition engine thought it heard
                ArrayList<String> matches = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                // The first entry of the match list is used both as the search bar text and as the
                // adapter filter.
                searchView.setSearchText(matches.get(0));
                adapter.setSearchFilter(matches.get(0));
            } else if (requestCode == InventoryHelper.REQUEST_TAKE_PHOTO) {
                // The camera screen returns the image list and item id as extras; without "images"
                // nothing is uploaded.
                if (data.hasExtra("images")) {
                    ArrayList<String> imageUrls = new ArrayList<>(data.getExtras().getStringArrayList("images"));
                    imageUpload(String.valueOf(data.getExtras().getInt("itemid")), imageUrls);
                }
            } else if (requestCode == InventoryHelper.REQUEST_CHOOSE_PHOTO) {
                AnalyticsHelper.sendEvent(TAG, "Choose_image");
                // The gallery gives one URI, uploaded for the id set earlier through
                // setSelectedItemId; resetting it to 0 keeps a stale id from being reused.
                Uri selectedImageUri = data.getData();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(selectedImageUri.toString());
                imageUpload(String.valueOf(selectedItemId), imageUrls);
                selectedItemId = 0;
            }
        } else if(resultCode == AddInventoryActivity.RESULT_UPDATED) {
            // With RESULT_UPDATED, the add item code reloads the list, and an "itemid" extra
            // removes that item from the adapter regardless of request code.
            if (requestCode == InventoryHelper.ADD_ITEM_REQUEST_CODE) {
                fetchInventoryList(true);
            }
            if (data.hasExtra("itemid")) {
                Log.d("InventoryResult", "MADE IT");
                adapter.removeItem(data.getExtras().getInt("itemid"));
            }
        }
    }

    /**
     * Uploads images for one item with a progress dialog. For 3 images it starts at "1 of 3" and
     * onNextImage moves the count on; success shows any achievements, closes the dialog and
     * reloads the list, and an error only closes the dialog.
     */
    private void imageUpload(String itemId, ArrayList<String> imageUrls) {
        // When a dialog is already up, its current message is left in place instead of being reset
        // to the first image.
        if (!isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.uploading_images, 1, imageUrls.size()));
        }
        Helpers.imageUpload(getActivity(), itemId, imageUrls.size(), imageUrls, new OnImageUploadListener() {
            @Override
            public void onImageUploadSuccess(AchievementResultModel achievementResultModel) {
                showAchievements(getActivity(), achievementResultModel.getAchievements(), true);
                hideProgressDialog();
                fetchInventoryList(true);
            }

            @Override
            public void onImageUploadError() {
                hideProgressDialog();
            }

            @Override
            public void onNextImage(int index, int total) {
                updateProgressDialogText(getString(R.string.uploading_images, index, total));
            }
        });
    }

    private void showTip() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.tip_title)
                .setMessage(R.string.refresh_tip_message)
                .setPositiveButton(R.string.close, (dialog, which) -> {
                    prefs.edit().putBoolean("isTipFirstTime", false).apply();
                })
                .create()
                .show();
    }

    /**
     * Must be called before the gallery is opened, since the chosen image is uploaded under this
     * id.
     */
    public void setSelectedItemId(int id) {
        selectedItemId = id;
    }

    /**
     * Not cancelable, so the user can't dismiss it while an upload is running; the same instance
     * is reused and only its message changes.
     */
    protected void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    protected void updateProgressDialogText(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    protected boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Dismisses only a showing dialog, so a repeated call does nothing.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
