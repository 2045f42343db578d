/*
 * Runs the screen that adds a collectible item to the inventory, or edits one passed in as the
 * "itemDetail" extra. When adding, a floating spec search fills the card fields from a picked
 * suggestion. Saving asks the server for a new item, by spec number or blank, and then
 * submitUpdate sends every filled field against the returned id. When editing, the form is
 * pre-filled from the ItemDetail and only changed fields are sent. After the field update, any new
 * images upload and handleSuccess returns achievements to the caller, while closing runs
 * isDataDirty and may offer save, leave or cancel. Three image lists share indexes with the
 * adapter, and newImageList queues local URIs until they upload.
 */
package com.brimenia.setregistry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.bumptech.glide.Glide;
import com.brimenia.setregistry.adapters.AddInventoryImageListAdapter;
import com.brimenia.setregistry.fragments.RemovalRequestDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.interfaces.OnImageUploadListener;
import com.brimenia.setregistry.models.AchievementResultModel;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.models.item.ItemDetail;
import com.brimenia.setregistry.models.item.ItemImage;
import com.brimenia.setregistry.models.search.SpecSearchResult;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddInventoryActivity extends BaseActivity {
    static final String TAG = "AddInventoryActivity";
    /**
     * Indexes into the location spinner, compared with ItemDetail.getLocation(); in this class
     * only SPINNER_SOLD changes behaviour, by showing the sale fields and sending sale values.
     */
    static final int SPINNER_ACTIVE = 0;
    static final int SPINNER_GRADING = 1;
    static final int SPINNER_FOR_SALE = 2;
    static final int SPINNER_SOLD = 3;

    /**
     * Shared scratch calendar: set to today for the picker defaults, then reused by populateFields
     * to split a parsed stored date into year, month and day.
     */
    private Calendar calendar;
    /**
     * Start date for the purchase picker; months are zero-based as in Calendar.MONTH. It starts at
     * today, is replaced by the stored purchase date, and follows each pick so the dialog reopens
     * on the last choice.
     */
    private int yearPurchased;
    private int monthPurchased;
    private int dayPurchased;
    /**
     * The same start date for the sale picker, seeded from the stored sale date when the item is
     * already sold.
     */
    private int yearSold;
    private int monthSold;
    private int daySold;
    private View updateItemExtras;
    private View bottomButtonWrapper;
    private Spinner spinner;
    private LinearLayout locationSpinnerWrapper;
    /**
     * Location index last chosen in the spinner. submitUpdate and isDataDirty compare it with
     * itemDetail.getLocation() to decide whether the location changed, so populateFields seeds it
     * from the item first.
     */
    private int spinnerSelected;
    protected LinearLayout addImageLayout;
    private MaterialEditText gradeEditText;
    private MaterialEditText myCost;
    private MaterialEditText source;
    private MaterialEditText comments;
    private MaterialEditText datePurchased;

    private MaterialEditText saleDate;
    private MaterialEditText buyer;
    private MaterialEditText soldPrice;

    private MaterialEditText specNoEditText;
    private MaterialEditText certNo;
    private MaterialEditText dateEditText;
    private MaterialEditText denominationEditText;
    private MaterialEditText countryEditText;
    private MaterialEditText varietyEditText;
    private MaterialEditText cardNoEditText;
    private MaterialEditText sportEditText;
    private MaterialEditText descriptionEditText;

    private TextView specnoDisclaimer;
    private TextView priceGuideDisclaimer;

    private MaterialEditText notes;
    private MaterialEditText currentValue;

    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progress;

    private Button saveBtn;
    private Button cancelBtn;
    public RelativeLayout parentView;
    private FloatingSearchView searchView;
    private ArrayList<SpecSearchResult> searchResults;
    /**
     * URIs the image adapter shows: stored image URLs first, then local URIs added here. Index i
     * matches imageIdList (an empty id for an image not yet uploaded) and imageEditList.
     */
    private ArrayList<String> imageUriList;
    /**
     * Local URIs still waiting to upload. While it is non-empty, isDataDirty reports changes, and
     * each onNextImage callback removes its head.
     */
    private ArrayList<String> newImageList;
    private ArrayList<String> imageIdList;
    private ArrayList<Boolean> imageEditList;
    /**
     * Request code for the voice recognition activity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE = 1234;
    /**
     * Null while adding and set while editing. submitUpdate and isDataDirty pick their branch on
     * it.
     */
    protected ItemDetail itemDetail;
    private Toolbar toolbar;
    protected LinearLayout fieldContainer;
    private RecyclerView imageListView;
    private AddInventoryImageListAdapter adapter;
    protected LinearLayout pcgsOnlyContainer;
    protected LinearLayout psaOnlyContainer;
    private int imageCompletionCount = 0;
    /**
     * Picks the success toast text and whether the save button in the unsaved-changes dialog
     * updates or adds.
     */
    private boolean isUpdating = false;
    /**
     * Result code set after a save or when images were deleted on leaving; otherwise leaving gives
     * RESULT_OK.
     */
    public static int RESULT_UPDATED = 100;
    private boolean wereImagesDeleted = false;
    // The id of the item a save has added, so that a later save updates it instead of adding again
    private String addedItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_inventory);
        // The lists are created before setupLayout because the adapter is built over these same
        // instances there.
        imageUriList = new ArrayList<>();
        newImageList = new ArrayList<>();
        imageIdList = new ArrayList<>();
        imageEditList = new ArrayList<>();

        // Portrait is held until a search suggestion is picked, which then unlocks rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged with TAG are cancelled when the screen is destroyed, so their
        // callbacks do not run after it is gone. A save still ends while the screen is paused.
        NetworkHelper.cancelRequests(TAG);
    }

    /**
     * Binds the views, wires listeners and picks add or edit mode by whether the intent carries
     * "itemDetail". The image lists are filled before the adapter is built, and the search view is
     * wired last.
     */
    protected void setupLayout() {
        parentView = findViewById(R.id.parentView);
        searchView = findViewById(R.id.floating_search_view);

        // The back arrow in the search bar goes through the same dirty check as the cancel button.
        searchView.setOnHomeActionClickListener(() -> handleCloseActivity());

        searchView.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.action_voice) {
                startVoiceRecognitionActivity();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.edit_item_title);

        gradeEditText = findViewById(R.id.gradeEditText);
        myCost = findViewById(R.id.myCost);
        currentValue = findViewById(R.id.currentValue);
        source = findViewById(R.id.source);
        comments = findViewById(R.id.comments);
        notes = findViewById(R.id.notes);
        datePurchased = findViewById(R.id.datePurchased);
        saleDate = findViewById(R.id.saleDate);
        specNoEditText = findViewById(R.id.specNoEditText);
        certNo = findViewById(R.id.certNoEditText);
        cardNoEditText = findViewById(R.id.cardNoEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        sportEditText = findViewById(R.id.sportEditText);
        dateEditText = findViewById(R.id.dateEditText);
        denominationEditText = findViewById(R.id.denominationEditText);
        countryEditText = findViewById(R.id.countryEditText);
        varietyEditText = findViewById(R.id.varietyEditText);
        specnoDisclaimer = findViewById(R.id.specno_disclaimer);
        spinner = findViewById(R.id.spinner);
        buyer = findViewById(R.id.buyer);
        soldPrice = findViewById(R.id.soldPrice);

        pcgsOnlyContainer = findViewById(R.id.pcgs_only_fields);
        psaOnlyContainer = findViewById(R.id.psa_only_fields);

        coordinatorLayout = findViewById(R.id.tabanim_maincontent);

        fieldContainer = findViewById(R.id.fieldContainer);
        cancelBtn = findViewById(R.id.cancelBtn);
        saveBtn = findViewById(R.id.saveBtn);
        updateItemExtras = findViewById(R.id.updateExtras);
        bottomButtonWrapper = findViewById(R.id.bottomButtonWrapper);
        progress = findViewById(R.id.progress);
        locationSpinnerWrapper = findViewById(R.id.locationSpinnerWrapper);
        addImageLayout = findViewById(R.id.addImageLayout);
        priceGuideDisclaimer = findViewById(R.id.price_guide_disclaimer);

        imageListView = findViewById(R.id.imageListView);
        imageListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageListView.setLayoutManager(layoutManager);

        calendar = Calendar.getInstance();
        // Both pickers default to today until a stored or picked date replaces it.
        yearPurchased = yearSold = calendar.get(Calendar.YEAR);
        monthPurchased = monthSold = calendar.get(Calendar.MONTH);
        dayPurchased = daySold = calendar.get(Calendar.DAY_OF_MONTH);

        datePurchased.setOnClickListener(view -> new DatePickerDialog(AddInventoryActivity.this,
                myDatePurchasedListener, yearPurchased, monthPurchased, dayPurchased).show());

        cancelBtn.setOnClickListener(view -> handleCloseActivity());

        // Add-mode save: the button is disabled and hidden before addItem so a second tap cannot
        // start another add; hideProgress enables it again on failure.
        saveBtn.setOnClickListener(view -> {
            saveBtn.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            addItem();
        });

        addImageLayout.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "Add_image");
            InventoryHelper.showImageOptionDialog(this, null, 0);
        });

        // Edit mode: the item arrives as a Serializable extra.
        if(getIntent().hasExtra("itemDetail")) {
            isUpdating = true;

            itemDetail = (ItemDetail) getIntent().getSerializableExtra("itemDetail");

            // An item with a cert number skips the search and shows the form, buttons and toolbar
            // at once; without one, the visibility set by the layout stays.
            if(!itemDetail.getCertNo().isEmpty()) {
                searchView.setVisibility(View.GONE);
                fieldContainer.setVisibility(View.VISIBLE);
                bottomButtonWrapper.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }

            updateItemExtras.setVisibility(View.VISIBLE);
            saveBtn.setText(getString(R.string.update));
            // Replaces the add listener: editing sends a diff against the stored item and never
            // calls addItem.
            saveBtn.setOnClickListener(view -> {
                String itemId = String.valueOf(itemDetail.getItemId());
                progress.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.GONE);
                submitUpdate(itemDetail, new HashMap<>(), itemId, new ArrayList<>());
            });

            populateFields(itemDetail);
        } else {
            // Add mode starts without a cert field and shows the card-specific fields.
            isUpdating = false;
            certNo.setVisibility(View.GONE);

            pcgsOnlyContainer.setVisibility(View.GONE);
            psaOnlyContainer.setVisibility(View.VISIBLE);
        }

        priceGuideDisclaimer.setVisibility(View.GONE);

        // The spec-number disclaimer is visible only while that field has focus.
        specNoEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                specnoDisclaimer.setVisibility(View.VISIBLE);
            } else {
                specnoDisclaimer.setVisibility(View.GONE);
            }
        });

        // Any text in the spec number locks the seven descriptive fields, and emptying it unlocks
        // them. A setText from populateFields or from a picked suggestion fires this too.
        specNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if(text.length() > 0) {
                    disableSpecFields();
                } else {
                    enableSpecFields();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // Stored images are appended with their ids and edit flags so the three parallel lists
        // line up for the adapter.
        if (itemDetail != null && itemDetail.getImages() != null && !itemDetail.getImages().isEmpty()) {
            for(ItemImage image : itemDetail.getImages()) {
                imageUriList.add(image.getImageUrl());
                imageIdList.add(String.valueOf(image.getImageId()));
                imageEditList.add(image.allowEdit());
            }
        }
        // The adapter holds the same list objects, so later changes show after
        // notifyDataSetChanged.
        adapter = new AddInventoryImageListAdapter(imageUriList, imageIdList, imageEditList, this, coordinatorLayout);
        imageListView.setAdapter(adapter);

        setupSearchView();
    }

    /**
     * Called from outside this class with the deletion flag, and hides the image strip once
     * nothing is left in it.
     */
    public void setWereImagesDeleted(boolean wereImagesDeleted) {
        this.wereImagesDeleted = wereImagesDeleted;
        if (imageUriList.isEmpty()) {
            imageListView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleCloseActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera returns several image URIs under "images", and the gallery returns a single
        // URI in getData. Both are added as editable new images.
        if (requestCode == InventoryHelper.REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The batch of camera URIs is added one by one and the adapter is refreshed once more
            // at the end.
            if (data.hasExtra("images")) {
                ArrayList<String> imageList = new ArrayList<>(data.getExtras().getStringArrayList("images"));
                for (String uri : imageList) {
                    addImageUri(uri, true);
                }
                adapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == InventoryHelper.REQUEST_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            AnalyticsHelper.sendEvent(TAG, "Choose_image");
            addImageUri(data.getData().toString(), true);
        } else if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchView.setSearchText(thingsYouSaid.get(0));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses a focused search bar; only a second back runs the close flow.
        if(searchView.isSearchBarFocused()) {
            searchView.clearSearchFocus();
        } else {
            handleCloseActivity();
        }
    }

    /**
     * Wires the floating search: typing fetches spec matches, picking one fills the form, and
     * focusing shows the last results as history.
     */
    private void setupSearchView() {
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {}
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // allow rotation again once a search result has been picked
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                // The form is cleared before filling so values from an earlier pick or from typing
                // do not stay. The spec number is set last, which fires the watcher and locks the
                // descriptive fields.
                fieldContainer.setVisibility(View.VISIBLE);
                bottomButtonWrapper.setVisibility(View.VISIBLE);
                searchView.clearSearchFocus();
                clearFields();
                SpecSearchResult result = (SpecSearchResult) searchSuggestion;
                cardNoEditText.setText(result.getCardnumber());
                descriptionEditText.setText(result.getDescription());
                sportEditText.setText(result.getSport());
                specNoEditText.setText(result.getSpecno());
            }
        });

        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            // Clearing a non-empty query clears the list. Every other change, including the first
            // keystroke, sends a request tagged with TAG, and the results are kept in
            // searchResults for the history shown on focus.
            if (!oldQuery.equals("") && newQuery.equals("")) {
                searchView.clearSuggestions();
            } else {
                NetworkHelper.fetchSpecSearchQuery(AddInventoryActivity.this, TAG, newQuery, true, result -> {
                    searchResults = new ArrayList<>(Arrays.asList(result));
                    searchView.swapSuggestions(Arrays.asList(result));
                }, Throwable::printStackTrace);
            }
        });

        searchView.setOnBindSuggestionCallback((suggestionView, leftIcon, textView, item, itemPosition) -> {
            // Thumbnails load only while Glide accepts this activity as a context.
            if(Helpers.isValidGlideContext(this)) {
                Glide.with(AddInventoryActivity.this).load(((SpecSearchResult) item).getHoverimageurl()).into(leftIcon);
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // Nothing is shown on focus until a search has returned results.
                if (searchResults != null) {
                    searchView.swapSuggestions(getHistory(10));
                }
            }

            @Override
            public void onFocusCleared() {
            }
        });
    }

    /**
     * Returns up to maxResults of the last search results in order, marking each returned object
     * as history in place, so the cached entries stay marked. With 25 results and a maximum of 10,
     * the first 10 come back.
     */
    private List<SpecSearchResult> getHistory(int maxResults) {
        List<SpecSearchResult> list = new ArrayList<>();

        for(int i=0; i < searchResults.size(); i++) {
            SpecSearchResult result = searchResults.get(i);
            result.setIsHistory(true);
            list.add(result);
            if(list.size() == maxResults) {
                break;
            }
        }

        return list;
    }

    /**
     * Asks for free-form speech; the result comes back to onActivityResult under REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Say what you would like to search for");
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Fills the form from a stored item: location and sale fields, prices, dates and text, then
     * locks fields according to the spec and cert numbers. Stored dates use the
     * yyyy-MM-dd'T'hh:mm:ss pattern and are shown as MM/dd/yyyy.
     */
    protected void populateFields(ItemDetail itemDetail) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.US);
        SimpleDateFormat formatForDisplay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        DecimalFormat priceFormat = new DecimalFormat("#,###,###.00");

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.locationSpinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        locationSpinnerWrapper.setVisibility(View.VISIBLE);
        spinner.setAdapter(adapter);
        // spinnerSelected is seeded before the listener is attached, so an unchanged location is
        // not reported as a change.
        spinnerSelected = itemDetail.getLocation();
        spinner.setSelection(itemDetail.getLocation());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                spinnerSelected = position;
                parent.getItemAtPosition(position);
                // Choosing Sold shows the sale fields and attaches the sale-date picker. Any other
                // choice hides them.
                if (position == SPINNER_SOLD) {
                    updateItemExtras.setVisibility(View.VISIBLE);
                    saleDate.setOnClickListener(view1 -> new DatePickerDialog(AddInventoryActivity.this,
                            myDateSoldListener, yearSold, monthSold, daySold).show());
                } else {
                    updateItemExtras.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        if(itemDetail.getLocation() == SPINNER_SOLD) {
            updateItemExtras.setVisibility(View.VISIBLE);
            buyer.setText(itemDetail.getBuyer());
            // A zero or negative sold price leaves the field empty; a positive one shows two
            // decimals, so 12.5 shows as "12.50".
            soldPrice.setText(itemDetail.getSoldPrice() > 0.0 ? String.format(Locale.US, "%.2f", itemDetail.getSoldPrice()) : "");
            try {
                // A date starting with "0001" counts as unset and leaves the field blank, so the
                // picker keeps today. Any parse failure is printed and skipped.
                if (!(itemDetail.getSaleDate().startsWith("0001"))) {
                    saleDate.setText(formatForDisplay.format(format.parse(itemDetail.getSaleDate())));
                    // The same date is parsed again into the shared calendar to seed the sale
                    // picker's year, month and day.
                    calendar.setTime(format.parse(itemDetail.getSaleDate()));
                    yearSold = calendar.get(Calendar.YEAR);
                    monthSold = calendar.get(Calendar.MONTH);
                    daySold = calendar.get(Calendar.DAY_OF_MONTH);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            updateItemExtras.setVisibility(View.GONE);
        }

        // Cost follows the same rule as sold price: only a positive value is shown, with two
        // decimals.
        myCost.setText(itemDetail.getCost() > 0.0 ? String.format(Locale.US, "%.2f", itemDetail.getCost()) : "");
        source.setText(itemDetail.getSource());
        try {
            if (!(itemDetail.getPurchaseDate().startsWith("0001"))) {
                datePurchased.setText(formatForDisplay.format(format.parse(itemDetail.getPurchaseDate())));
                calendar.setTime(format.parse(itemDetail.getPurchaseDate()));
                yearPurchased = calendar.get(Calendar.YEAR);
                monthPurchased = calendar.get(Calendar.MONTH);
                dayPurchased = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        comments.setText(itemDetail.getComments());

        notes.setText(itemDetail.getNotes());

        pcgsOnlyContainer.setVisibility(View.GONE);
        psaOnlyContainer.setVisibility(View.VISIBLE);

        cardNoEditText.setText(itemDetail.getCardNumber());
        descriptionEditText.setText(itemDetail.getDescription());
        sportEditText.setText(itemDetail.getSport());

        specNoEditText.setText(itemDetail.getSpecNo());

        gradeEditText.setText(itemDetail.getDisplayGrade());

        // The user value is boxed, so null is checked before comparing it.
        if(itemDetail.getUserValue() != null && itemDetail.getUserValue() > 0.0f) {
            currentValue.setText(String.format(Locale.US, "%.2f", itemDetail.getUserValue()));
        }


        // A stored spec number locks the descriptive fields, as the spec-number watcher does.
        if(!itemDetail.getSpecNo().isEmpty()) {
            dateEditText.setEnabled(false);
            denominationEditText.setEnabled(false);
            countryEditText.setEnabled(false);
            varietyEditText.setEnabled(false);
            cardNoEditText.setEnabled(false);
            descriptionEditText.setEnabled(false);
            sportEditText.setEnabled(false);
        }

        // A cert number makes the item's identity read-only: the cert, spec number and grade are
        // locked along with the descriptive fields.
        if(itemDetail.getCertNo().isEmpty()) {
            certNo.setVisibility(View.GONE);
        } else {
            certNo.setVisibility(View.VISIBLE);
            certNo.setText(itemDetail.getCertNo());

            certNo.setEnabled(false);
            specNoEditText.setEnabled(false);
            gradeEditText.setEnabled(false);
            dateEditText.setEnabled(false);
            denominationEditText.setEnabled(false);
            countryEditText.setEnabled(false);
            varietyEditText.setEnabled(false);
            cardNoEditText.setEnabled(false);
            descriptionEditText.setEnabled(false);
            sportEditText.setEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The camera is launched only once the camera permission is granted. A denial does
        // nothing.
        if (requestCode == InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                InventoryHelper.launchCameraActivity(this, false, true, false, InventoryHelper.CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Unlocks the seven descriptive fields that disableSpecFields locks; the two sets must stay
     * the same.
     */
    private void enableSpecFields() {
        dateEditText.setEnabled(true);
        denominationEditText.setEnabled(true);
        countryEditText.setEnabled(true);
        varietyEditText.setEnabled(true);
        cardNoEditText.setEnabled(true);
        descriptionEditText.setEnabled(true);
        sportEditText.setEnabled(true);
    }

    private void disableSpecFields() {
        dateEditText.setEnabled(false);
        denominationEditText.setEnabled(false);
        countryEditText.setEnabled(false);
        varietyEditText.setEnabled(false);
        cardNoEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);
        sportEditText.setEnabled(false);
    }

    /**
     * Empties the fifteen spec, price, date and text fields before a suggestion is applied. The
     * cert number and the buyer, sold price and sale date fields are left as they are.
     */
    private void clearFields() {
        specNoEditText.setText("");
        gradeEditText.setText("");
        myCost.setText("");
        source.setText("");
        comments.setText("");
        currentValue.setText("");
        notes.setText("");
        datePurchased.setText("");
        dateEditText.setText("");
        denominationEditText.setText("");
        countryEditText.setText("");
        varietyEditText.setText("");
        cardNoEditText.setText("");
        sportEditText.setText("");
        descriptionEditText.setText("");
    }

    /**
     * Builds a map of server field names to text. With a stored item, it mostly adds only fields
     * that differ; with null, it adds every non-empty field. Then it sends the map through
     * updateDetails, uploads images alone, or finishes. Invalid number input shows a dialog,
     * restores the save button and sends nothing.
     */
    protected void submitUpdate(ItemDetail itemDetail, final HashMap<String, String> params, final String itemId, final List<AchievementModel> achievementList) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        SimpleDateFormat formatForDisplay = new SimpleDateFormat("MM/dd/yyyy");
        if (itemDetail != null) {
            // save the results of the editText fields in the activity to check against itemDetail

            params.put("specdescription", descriptionEditText.getText().toString());
            params.put("description", comments.getText().toString());

            // Each field is compared as text with its stored value and sent only when the two
            // differ.
            if (!specNoEditText.getText().toString().equals(itemDetail.getSpecNo())) {
                params.put("specno", specNoEditText.getText().toString());
            }

            if(!dateEditText.getText().toString().equals(itemDetail.getDate())) {
                params.put("yearissued", dateEditText.getText().toString());
            }

            if(!denominationEditText.getText().toString().equals(itemDetail.getDenomination())) {
                params.put("denomination", denominationEditText.getText().toString());
            }

            if(!countryEditText.getText().toString().equals(itemDetail.getCountry())) {
                params.put("countryname", countryEditText.getText().toString());
            }

            if(!varietyEditText.getText().toString().equals(itemDetail.getVariety())) {
                params.put("displayvariety", varietyEditText.getText().toString());
            }

            if(!cardNoEditText.getText().toString().equals(itemDetail.getCardNumber())) {
                params.put("cardnumber", cardNoEditText.getText().toString());
            }

            if(!sportEditText.getText().toString().equals(itemDetail.getSport())) {
                params.put("sport", sportEditText.getText().toString());
            }

            // The location goes as its index, so Sold is sent as "3".
            if (spinnerSelected != itemDetail.getLocation()) {
                Log.d(TAG, "updating location: " + spinnerSelected);
                params.put("location", spinnerSelected + "");
            }

            // If cost is emptied while a positive cost is stored, an empty "cost" is sent to clear
            // it. Typed text is compared numerically, so "12.50" against a stored 12.5 sends
            // nothing, while "12,50" fails to parse and stops the save.
            String costStr = myCost.getText().toString();
            if (costStr.isEmpty()) {
                if (itemDetail.getCost() > 0.0) {
                    costStr = myCost.getText().toString();
                    params.put("cost", costStr);
                }
            } else {
                try {
                    double dCost = Double.parseDouble(costStr);
                    if (dCost != itemDetail.getCost()) {
                        params.put("cost", costStr);
                    }
                } catch (NumberFormatException e) {
                    showDialog(getString(R.string.error_title), getString(R.string.invalid_string, costStr));
                    hideProgress();
                    return;
                }
            }

            if (!gradeEditText.getText().toString().equals(itemDetail.getDisplayGrade())) {
                params.put("displaygrade", gradeEditText.getText().toString());
            }

            // If the stored user value is null, a typed value is sent only when it is above zero,
            // so "0" is not sent.
            costStr = currentValue.getText().toString();
            if (costStr.isEmpty()) {
                if (itemDetail.getUserValue() != null && itemDetail.getUserValue() > 0) {
                    params.put("price", costStr);
                }
            } else {
                try {
                    if (itemDetail.getUserValue() != null) {
                        double dCost = Double.parseDouble(costStr);
                        // convert userValue from float to double for comparison
                        if (dCost != itemDetail.getUserValue()) {
                            params.put("price", costStr);
                        }
                    } else {
                        if (Double.parseDouble(costStr) > 0) {
                            params.put("price", costStr);
                        }
                    }
                } catch (NumberFormatException e) {
                    showDialog(getString(R.string.error_title), getString(R.string.invalid_string, costStr));
                    hideProgress();
                    return;
                }
            }

            // The purchase date is always sent while editing, as MM/dd/yyyy display text, even
            // when empty.
            params.put("purchasedate", datePurchased.getText().toString());

            if (!source.getText().toString().equals(itemDetail.getSource())) {
                params.put("source", source.getText().toString());
            }

            // Sale fields are used when either the stored or the chosen location is Sold, and the
            // sale date is always sent then.
            if (itemDetail.getLocation() == SPINNER_SOLD || spinnerSelected == SPINNER_SOLD) {
                params.put("saledate", saleDate.getText().toString());

                if(!buyer.getText().toString().equals(itemDetail.getBuyer())) {
                    params.put("buyer", buyer.getText().toString());
                }

                // Sold price follows the same clear, compare and parse rules as cost.
                costStr = soldPrice.getText().toString();
                if (costStr.isEmpty()) {
                    if (itemDetail.getSoldPrice() > 0.0) {
                        costStr = soldPrice.getText().toString();
                        params.put("soldprice", costStr);
                    }
                } else {
                    try {
                        double dCost = Double.parseDouble(costStr);
                        if (dCost != itemDetail.getSoldPrice()) {
                            params.put("soldprice", costStr);
                        }
                    } catch (NumberFormatException e) {
                        showDialog(getString(R.string.error_title), getString(R.string.invalid_string, costStr));
                        hideProgress();
                        return;
                    }
                }
            }

            if(!notes.getText().toString().equals(itemDetail.getNotes())) {
                params.put("personalnotes", notes.getText().toString());
            }
        } else {
            // New item: every non-empty field is sent as typed, against the id the add call
            // returned.
            if(!descriptionEditText.getText().toString().isEmpty()) {
                params.put("specdescription", descriptionEditText.getText().toString());
            }

            if(!dateEditText.getText().toString().isEmpty()) {
                params.put("yearissued", dateEditText.getText().toString());
            }

            if(!denominationEditText.getText().toString().isEmpty()) {
                params.put("denomination", denominationEditText.getText().toString());
            }

            if(!countryEditText.getText().toString().isEmpty()) {
                params.put("countryname", countryEditText.getText().toString());
            }

            if(!varietyEditText.getText().toString().isEmpty()) {
                params.put("displayvariety", varietyEditText.getText().toString());
            }

            if(!cardNoEditText.getText().toString().isEmpty()) {
                params.put("cardnumber", cardNoEditText.getText().toString());
            }

            if(!sportEditText.getText().toString().isEmpty()) {
                params.put("sport", sportEditText.getText().toString());
            }

            if(!myCost.getText().toString().isEmpty()) {
                params.put("cost", myCost.getText().toString());
            }

            if(!gradeEditText.getText().toString().isEmpty()) {
                params.put("displaygrade", gradeEditText.getText().toString());
            }

            if(!currentValue.getText().toString().isEmpty()) {
                params.put("price", currentValue.getText().toString());
            }

            if(!datePurchased.getText().toString().isEmpty()) {
                params.put("purchasedate", datePurchased.getText().toString());
            }

            if(!source.getText().toString().isEmpty()) {
                params.put("source", source.getText().toString());
            }

            if(!comments.getText().toString().isEmpty()) {
                params.put("description", comments.getText().toString());
            }

            if(!notes.getText().toString().isEmpty()) {
                params.put("personalnotes", notes.getText().toString());
            }
        }

        Log.d(TAG, "num values updated: " + params.size());
        // While editing, "specdescription", "description" and "purchasedate" are always added, so
        // this first branch runs. The other two run only for a new item with every field empty.
        if (params.size() > 0) {
            // only send an update if values have actually been changed
            Log.d("ADDING_ITEM", "updating values");
            updateDetails(itemId, params, achievementList);
        } else if (newImageList != null && !newImageList.isEmpty()) {
            imageUpload(itemId, newImageList);
        } else {
            handleSuccess(achievementList);
        }
    }

    /**
     * Sends the changed fields. On success it uploads queued images or else finishes with the
     * achievements so far plus those in the response. A known ownership message opens a removal
     * request instead.
     */
    private void updateDetails(final String itemId, HashMap<String, String> params, List<AchievementModel> achievementList) {
        showProgress();
        final List<AchievementModel> mAchievementList = achievementList;
        NetworkHelper.updateItem(this, TAG, itemId, response -> {
            if (response.wasSuccessful()) {

                // When images follow, the list handed to handleSuccess is the one from the image
                // upload result.
                if (newImageList != null && !newImageList.isEmpty()) {
                    imageUpload(itemId, newImageList);
                } else {
                    if(response.getAchievements() != null) {
                        mAchievementList.addAll(response.getAchievements());
                    }
                    handleSuccess(mAchievementList);
                }
            } else if (response.getResultMessage().equals("The item is already owned by another user.")) {
                    // The exact server message decides this branch; the dialog gets the cert
                    // number, and the progress is hidden so the user can save again.
                    RemovalRequestDialogFragment newFragment = new RemovalRequestDialogFragment();
                    newFragment.newInstance(coordinatorLayout, certNo.getText().toString()).show(getFragmentManager(), "removalRequestDialog");
                    hideProgress();
            } else {
                handleError(response.getResultMessage(), mAchievementList);
            }
        }, e -> {
            // A failed request shows a generic network message; the screen stays open.
            handleError(getString(R.string.network_error), mAchievementList);
            e.printStackTrace();
        }, params );
    }

    /**
     * Ends a save: clears the progress, shows a toast for update or add, and returns the
     * achievements under "achievements" with RESULT_UPDATED before finishing. The list is copied
     * into an ArrayList for the Serializable extra.
     */
    private void handleSuccess(List<AchievementModel> achievementList) {
        hideProgress();
        if(isProgressDialogShowing()) {
            hideProgressDialog();
        }
        if(isUpdating) {
            Toast.makeText(this, getString(R.string.item_update_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.item_add_success), Toast.LENGTH_LONG).show();
        }
        imageCompletionCount = 0;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("achievements", new ArrayList<>(achievementList));
        setResult(RESULT_UPDATED, returnIntent);
        finish();
    }

    /**
     * Leaves the screen open after a failed save and passes the achievements gathered so far to
     * showAchievements.
     */
    private void handleError(String error, List<AchievementModel> achievementList) {
        hideProgress();
        hideProgressDialog();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        imageCompletionCount = 0;
        showAchievements(achievementList, true);
    }

    /**
     * Uploads the queued images for itemId through Helpers.imageUpload. The dialog starts at image
     * 1 of the list size and reports each step; when the upload succeeds, the screen finishes with
     * the result's achievements.
     */
    private void imageUpload(String itemId, ArrayList<String> imageList) {
        // An already-open progress dialog is reused rather than opened again.
        if (!isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.uploading_images, 1, imageList.size()));
        }
        Helpers.imageUpload(AddInventoryActivity.this, itemId, imageList.size(), imageList, new OnImageUploadListener() {
            @Override
            public void onImageUploadSuccess(AchievementResultModel result) {
                handleSuccess(result.getAchievements());
            }

            @Override
            public void onImageUploadError() {
                // The dialog is closed and the save button is back. The remaining images stay in
                // newImageList, so the item still counts as dirty and a save sends them again.
                hideProgress();
                hideProgressDialog();
            }

            @Override
            public void onNextImage(int completion, int totalImages) {
                // Each finished image drops the head of the queue, so uploads must report in list
                // order. The first matching URI is removed from imageUriList, and the dialog shows
                // the completion count.
                String prevUri = newImageList.remove(0);
                // remove the pre-upload local referenced filepath
                for (int i=0; i<imageUriList.size(); i++) {
                    if (imageUriList.get(i).equals(prevUri)) {
                        imageUriList.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                updateProgressDialogText(getString(R.string.uploading_images, completion, totalImages));
            }
        });
    }

    /**
     * Swaps the save button for the spinner; it does not disable the button.
     */
    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.GONE);
    }

    /**
     * Restores the save button, enabled, after a failed or stopped save.
     */
    private void hideProgress() {
        saveBtn.setEnabled(true);
        progress.setVisibility(View.GONE);
        saveBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a picked purchase date as MM/dd/yyyy; monthOfYear is zero-based, so 0 shows as "01".
     * The pick is stored so the dialog reopens on it.
     */
    private DatePickerDialog.OnDateSetListener myDatePurchasedListener
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            SimpleDateFormat formatForDisplay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            datePurchased.setText(formatForDisplay.format(calendar.getTime()));
            yearPurchased = year;
            monthPurchased = monthOfYear;
            dayPurchased = dayOfMonth;
        }
    };

    /**
     * The same handling for the sale date field and the sale picker's start date.
     */
    private DatePickerDialog.OnDateSetListener myDateSoldListener
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            SimpleDateFormat formatForDisplay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            saleDate.setText(formatForDisplay.format(calendar.getTime()));
            yearSold = year;
            monthSold = monthOfYear;
            daySold = dayOfMonth;
        }
    };

    /**
     * A spec number of "0" is treated like an empty one and adds a blank item. Either way the new
     * item id then goes through submitUpdate with a null item, so every filled field is sent, and
     * any achievements from the add response are carried forward. An item that an earlier save
     * added is updated, not added again.
     */
    private void addItem() {
        // Every path ends in submitUpdate or in hideProgress, so the spinner shown here is always
        // cleared.
        showProgress();

        // A retry after an add that succeeded but whose field update failed goes straight to the
        // update path.
        if (addedItemId != null) {
            submitUpdate(null, new HashMap<>(), addedItemId, new ArrayList<>());
        } else if (!specNoEditText.getText().toString().isEmpty() &&
                !specNoEditText.getText().toString().equals("0")) {
            NetworkHelper.addItemBySpec(this, TAG, specNoEditText.getText().toString(),
                    response -> {
                        AnalyticsHelper.sendEvent(TAG, "non_item_added_spec");
                        // The id is stored before the update is sent, so a later save updates this
                        // item.
                        addedItemId = String.valueOf(response.getItemId());
                        submitUpdate(null, new HashMap<>(), addedItemId, response.getAchievements());
                    }, error -> {
                        // On a failed add no id is stored, and the next save asks for a new item
                        // again.
                        hideProgress();
                        Toast.makeText(AddInventoryActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    });
        } else {
            // add item without specno
            NetworkHelper.addBlankItem(this, TAG,
                    response -> {
                        AnalyticsHelper.sendEvent(TAG, "non_item_added_blank");
                        addedItemId = String.valueOf(response.getItemId());
                        submitUpdate(null, new HashMap<>(), addedItemId, response.getAchievements());
                    }, error -> {
                        hideProgress();
                        Toast.makeText(AddInventoryActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    });
        }
    }

    /**
     * Shows a modal message with a close button; any exception while building or showing it is
     * printed and ignored.
     */
    public void showDialog(String title, String message) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            AlertDialog alertDialog = alert.create();
            alert.setTitle(title);
            alert.setMessage(message);

            alert.setCancelable(false);

            alert.setPositiveButton(getString(R.string.close), (dialog, which) -> alertDialog.dismiss());
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers three choices. Save runs the same path as the save button: an update while editing,
     * addItem while adding. Leave finishes without saving, and Cancel keeps the screen open.
     */
    protected void showWarning() {
        AlertDialog.Builder alert = new AlertDialog.Builder(AddInventoryActivity.this);
        AlertDialog alertDialog = alert.create();
        alert.setTitle(R.string.unsaved_warning_title);
        alert.setMessage(R.string.warning_message);
        alert.setCancelable(false);

        alert.setPositiveButton(getString(R.string.action_save), (dialog, which) -> {
            saveBtn.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            if(isUpdating) {
                submitUpdate(itemDetail, new HashMap<>(), String.valueOf(itemDetail.getItemId()), new ArrayList<>());
            } else {
                addItem();
            }
        });

        alert.setNegativeButton(getString(R.string.leave), (dialog, which) -> {
            alertDialog.dismiss();
            // Leaving after images were deleted returns RESULT_UPDATED so the caller still sees
            // the change.
            if (wereImagesDeleted) {
                setResult(RESULT_UPDATED, new Intent());
            } else {
                setResult(Activity.RESULT_OK, new Intent());
            }
            finish();
        });

        alert.setNeutralButton(getString(R.string.cancel),
                (dialog, which) -> alertDialog.dismiss());

        alert.show();
    }

    /**
     * Returns true at the first change found, checking images, location, prices, dates and text in
     * turn. For a new item, any non-empty field counts. For a stored item, fields are compared
     * with stored values.
     */
    protected boolean isDataDirty() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        SimpleDateFormat formatForDisplay = new SimpleDateFormat("MM/dd/yyyy");
        if (newImageList.size() > 0) {
            Log.d(TAG, "data dirty: images");
            return true;
        } else if (itemDetail != null && spinnerSelected != itemDetail.getLocation()) {
            Log.d(TAG, "updating location: " + spinnerSelected);
            return true;
        }
        if(itemDetail != null) {
            if (myCost.getText().toString().isEmpty()) {
                if (itemDetail.getCost() > 0.0) {
                    Log.d(TAG, "data dirty: cost");
                    return true;
                }
            } else {
                try {
                    // A typed price counts as changed only if it differs both as a number and as
                    // text, so "12.50" against 12.5 is unchanged. Text that fails to parse shows
                    // an error dialog, counts as unchanged, and checking goes on.
                    if (Double.parseDouble(myCost.getText().toString()) != itemDetail.getCost() &&
                            !myCost.getText().toString().equals(String.valueOf(itemDetail.getCost()))) {
                        Log.d(TAG, "data dirty: cost - " + myCost.getText().toString() + " - " + String.valueOf(itemDetail.getCost()));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    showDialog(getString(R.string.error_title), getString(R.string.currency_format_error));
                    e.printStackTrace();
                }
            }
        }
        else if(itemDetail == null && !myCost.getText().toString().isEmpty()) {
            return true;
        }

        if(itemDetail != null && !specNoEditText.getText().toString().equals(itemDetail.getSpecNo())) {
            Log.d(TAG, "data dirty: specno");
            return true;
        }
        else if(itemDetail == null && !specNoEditText.getText().toString().isEmpty()) {
            return true;
        }

        // the grade is only editable on items without a cert number
        if (itemDetail != null && itemDetail.getCertNo().isEmpty()) {
            if(!gradeEditText.getText().toString().equals(itemDetail.getDisplayGrade())) {
                Log.d(TAG, "data dirty: grade");
                return true;
            }
        }

        if(itemDetail != null) {
            if(currentValue.getText().toString().isEmpty()) {
                if(itemDetail.getUserValue() != null && itemDetail.getUserValue() > 0.0) {
                    Log.d(TAG, "data dirty: currentValue");
                    return true;
                }
            } else {
                try {
                    if (itemDetail.getUserValue() != null &&
                            Double.parseDouble(currentValue.getText().toString()) != itemDetail.getUserValue() &&
                            !currentValue.getText().toString().equals(String.valueOf(itemDetail.getUserValue()))) {
                        Log.d(TAG, "data dirty: currentValue");
                        return true;
                    }
                } catch (NumberFormatException e) {
                    showDialog(getString(R.string.error_title), getString(R.string.currency_format_error));
                    e.printStackTrace();
                }
            }
        } else if (!currentValue.getText().toString().isEmpty()) {
            return true;
        }

        try {
            // Dates are compared as parsed Date values, the stored timestamp against the displayed
            // MM/dd/yyyy text. Any parse failure is printed and the field counts as unchanged.
            if (itemDetail != null && !datePurchased.getText().toString().isEmpty() &&
                    format.parse(itemDetail.getPurchaseDate()).compareTo(formatForDisplay.parse(datePurchased.getText().toString())) != 0) {
                Log.d(TAG, "data dirty: datePurchased");
                return true;
            }
            else if(itemDetail == null && !datePurchased.getText().toString().isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (itemDetail != null && !source.getText().toString().equals(itemDetail.getSource())) {
            Log.d(TAG, "data dirty: source");
            return true;
        }
        else if(itemDetail == null && !source.getText().toString().isEmpty()) {
            return true;
        }

        if (itemDetail != null && !buyer.getText().toString().equals(itemDetail.getBuyer())) {
            Log.d(TAG, "data dirty: buyer");
            return true;
        }
        else if(itemDetail == null && !buyer.getText().toString().isEmpty()) {
            return true;
        }

        try {
            if (itemDetail != null && !saleDate.getText().toString().equals("") &&
                    format.parse(itemDetail.getSaleDate()).compareTo(formatForDisplay.parse(saleDate.getText().toString())) != 0) {
                Log.d(TAG, "data dirty: saleDate");
                return true;
            } else if(itemDetail == null && !saleDate.getText().toString().isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sold price uses the same empty, numeric and text rules as cost.
        if (itemDetail != null) {
            if(soldPrice.getText().toString().equals("")) {
                if(itemDetail.getSoldPrice() > 0.0) {
                    Log.d(TAG, "data dirty: soldPrice");
                    return true;
                }
            } else {
                try {
                    if (Double.parseDouble(soldPrice.getText().toString()) != itemDetail.getSoldPrice() &&
                            !soldPrice.getText().toString().equals(String.valueOf(itemDetail.getSoldPrice()))) {
                        Log.d(TAG, "data dirty: soldPrice");
                        return true;
                    }
                } catch (NumberFormatException e) {
                    showDialog(getString(R.string.error_title), getString(R.string.currency_format_error));
                    e.printStackTrace();
                }
            }
        } else if (!soldPrice.getText().toString().isEmpty()) {
            return true;
        }
        if (itemDetail != null && !comments.getText().toString().equals(itemDetail.getComments())) {
            Log.d(TAG, "data dirty: comments");
            return true;
        }
        else if(itemDetail == null && !comments.getText().toString().isEmpty()) {
            return true;
        }

        if (itemDetail != null && !notes.getText().toString().equals(itemDetail.getNotes())) {
            Log.d(TAG, "data dirty: notes");
            return true;
        }
        else if(itemDetail == null && !notes.getText().toString().isEmpty()) {
            return true;
        }


        // For a stored item, an emptied card number or sport does not count as a change; an
        // emptied description does.
        if(itemDetail != null && !cardNoEditText.getText().toString().equals(itemDetail.getCardNumber()) && !cardNoEditText.getText().toString().equals("")) {
            return true;
        }
        else if(itemDetail == null && !cardNoEditText.getText().toString().isEmpty()) {
            return true;
        }

        if(itemDetail != null && !descriptionEditText.getText().toString().equals(itemDetail.getDescription())) {
            return true;
        }
        else if(itemDetail == null && !descriptionEditText.getText().toString().isEmpty()) {
            return true;
        }

        if(itemDetail != null && !sportEditText.getText().toString().equals(itemDetail.getSport()) && !sportEditText.getText().toString().equals("")) {
            return true;
        }
        else if(itemDetail == null && !sportEditText.getText().toString().isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Shared by the cancel button, the back arrow, the search home action and back presses. A
     * dirty form gets the warning; otherwise it finishes at once with a result code that reports
     * image deletions.
     */
    private void handleCloseActivity() {
        if (isDataDirty()) {
            showWarning();
        } else {
            if (wereImagesDeleted) {
                setResult(RESULT_UPDATED, new Intent());
            } else {
                setResult(Activity.RESULT_OK, new Intent());
            }
            finish();
        }
    }

    /**
     * Appends one local image to all four lists; an empty id marks it as not uploaded, and
     * newImageList queues it for upload.
     */
    private void addImageUri(String uri, boolean allowEdit) {
        imageListView.setVisibility(View.VISIBLE);
        newImageList.add(uri);
        imageUriList.add(uri);
        imageIdList.add("");
        imageEditList.add(allowEdit);
        adapter.notifyDataSetChanged();
    }
}
