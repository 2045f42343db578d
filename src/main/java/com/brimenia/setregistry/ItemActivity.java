/*
 * Loads one registry item by the "itemId" intent extra and fills a detail screen with its images,
 * grading, purchase, sale, comment and note sections. fetchItemDetails hides the content and shows
 * a spinner, and NetworkHelper then hands the result to setupItemDetails, which toggles each row's
 * visibility from the item's fields. Edit opens AddInventoryActivity for a result. A
 * RESULT_UPDATED reply makes onActivityResult refetch and onPostResume show any returned
 * achievements. Delete goes through a confirmation dialog, and on success sets RESULT_UPDATED with
 * the removed item id before finishing. All requests are tagged with TAG and cancelled in
 * onDestroy.
 */
package com.brimenia.setregistry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.brimenia.setregistry.adapters.CustomPagerAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.models.item.ItemDetail;
import com.brimenia.setregistry.models.item.ItemImage;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemActivity extends BaseActivity {

    /**
     * Values for setupPriceGuideValue's priceChangeDirection; any value other than up or down
     * leaves the text color as it was.
     */
    public static final int NO_PRICE_CHANGE = 0;
    public static final int PRICE_CHANGE_UP = 1;
    public static final int PRICE_CHANGE_DOWN = -1;

    /**
     * Also tags network requests so onDestroy can cancel them.
     */
    private static String TAG = "ItemActivity";
    /**
     * Last item loaded. The edit and delete menu actions do nothing while it is null, which is
     * before the first successful fetch.
     */
    private ItemDetail itemDetail;
    protected LinearLayout certNoContainer;
    protected LinearLayout priceGuideContainer;
    protected LinearLayout gradeContainer;
    protected LinearLayout populationContainer;
    protected LinearLayout populationHigherContainer;
    protected LinearLayout itemDetailWrapper;
    private CardView commentsContainer;
    private CardView notesContainer;
    private CardView itemImagesCard;

    protected LinearLayout purchaseDateContainer;
    protected LinearLayout sourceContainer;
    protected LinearLayout myCostContainer;

    protected LinearLayout saleDateContainer;
    protected LinearLayout buyerContainer;
    protected LinearLayout soldPriceContainer;

    private CardView purchaseCard;
    private View saleDetailsContainer;

    protected TextView description;
    protected TextView certNo;
    protected TextView grade;
    protected TextView location;
    protected TextView buyer;
    protected TextView saleDate;
    protected TextView soldPrice;
    protected TextView population;
    protected TextView populationHigher;
    protected TextView priceGuideValue;
    protected TextView comments;
    protected TextView notes;
    protected TextView purchaseDate;
    protected TextView source;
    protected TextView myCost;
    protected TextView variety;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    protected TextView indicator;
    private ArrayList<String> imageUriList = new ArrayList<>();

    /**
     * The edit screen's reply, kept so onPostResume can read its "achievements" extra.
     */
    private Intent resultData;
    /**
     * Set only when resultData is assigned in onActivityResult, so onPostResume never reads
     * resultData while this is false.
     */
    private boolean shouldReturnWithResult = false;

    /**
     * Matches the edit request in onOptionsItemSelected with its reply in onActivityResult.
     */
    private static int UPDATE_ITEM_REQUEST_CODE = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId, so the view ids looked up in setupLayout must exist
        // in it.
        setContentView(getLayoutId());

        setupLayout();
    }

    /**
     * Protected so a subclass can supply the layout; this base returns 0.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Binds every view field before the fetch starts, because fetchItemDetails and
     * setupItemDetails touch these views.
     */
    protected void setupLayout() {
        setSupportActionBar((Toolbar) findViewById(R.id.tabanim_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.item_detail_title);

        certNoContainer = findViewById(R.id.certNoContainer);
        priceGuideContainer = findViewById(R.id.priceGuideContainer);
        gradeContainer = findViewById(R.id.gradeContainer);
        populationContainer = findViewById(R.id.populationContainer);
        populationHigherContainer = findViewById(R.id.populationHigherContainer);
        itemDetailWrapper = findViewById(R.id.itemDetailWrapper);
        commentsContainer = findViewById(R.id.commentsContainer);
        notesContainer = findViewById(R.id.notesContainer);
        itemImagesCard = findViewById(R.id.itemImagesCard);

        purchaseDateContainer = findViewById(R.id.purchaseDateContainer);
        sourceContainer = findViewById(R.id.sourceContainer);
        myCostContainer = findViewById(R.id.myCostContainer);
        saleDateContainer = findViewById(R.id.saleDateContainer);
        buyerContainer = findViewById(R.id.buyerContainer);
        soldPriceContainer = findViewById(R.id.soldPriceContainer);

        purchaseCard = findViewById(R.id.purchaseCard);
        saleDetailsContainer = findViewById(R.id.sold_card);

        description = findViewById(R.id.description);
        certNo = findViewById(R.id.certNo);
        grade = findViewById(R.id.grade);
        location = findViewById(R.id.location);
        buyer = findViewById(R.id.buyer);
        saleDate = findViewById(R.id.saleDate);
        soldPrice = findViewById(R.id.soldPrice);
        progressBar = findViewById(R.id.itemProgress);
        population = findViewById(R.id.population);
        populationHigher = findViewById(R.id.populationHigher);
        priceGuideValue = findViewById(R.id.priceGuideValue);
        comments = findViewById(R.id.ownersComments);
        notes = findViewById(R.id.notes);
        purchaseDate = findViewById(R.id.purchaseDate);
        source = findViewById(R.id.source);
        myCost = findViewById(R.id.myCost);
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        variety = findViewById(R.id.variety);

        if(getIntent().hasExtra("image")){
            Bundle bundle = getIntent().getExtras();
        }

        Log.d(TAG, "updating item details");
        fetchItemDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkHelper.cancelRequests(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_UPDATED reply to the edit request reloads the item; any other result just
        // clears the spinner.
        if(requestCode == UPDATE_ITEM_REQUEST_CODE && resultCode == AddInventoryActivity.RESULT_UPDATED) {
            Log.d(TAG, "updating item details");
            shouldReturnWithResult = true;
            resultData = data;
            fetchItemDetails();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Achievements are shown after resume, not inside onActivityResult, and the flag is
        // cleared each time so they appear only once per update.
        if(shouldReturnWithResult && resultData.hasExtra("achievements")) {
            showAchievements((List) resultData.getSerializableExtra("achievements"), true);
        }
        shouldReturnWithResult = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // If triggered, edit the item in registry
            case R.id.action_edit:
                // A null check guards against tapping before the first fetch has finished.
                if(itemDetail != null) {
                    AnalyticsHelper.sendEvent(TAG, "edit");
                    Intent editItemIntent = new Intent(this, AddInventoryActivity.class);
                    editItemIntent.putExtra("itemDetail", itemDetail);
                    startActivityForResult(editItemIntent, UPDATE_ITEM_REQUEST_CODE);
                }
                return true;

            // If triggered, delete the item from registry
            case R.id.action_delete:
                if(itemDetail != null) {
                    showDeleteDialog();
                }
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupImageSlider(ItemDetail itemDetail) {
        if(itemDetail.getImages() == null || itemDetail.getImages().isEmpty()) {
            itemImagesCard.setVisibility(View.GONE);
        }
        else {
            itemImagesCard.setVisibility(View.VISIBLE);
            // Clearing before adding keeps a refetch from doubling the image list.
            imageUriList.clear();
            for(ItemImage image: itemDetail.getImages()) {
                imageUriList.add(image.getImageUrl());
            }
            viewPager.setAdapter(new CustomPagerAdapter(this, imageUriList, false));
            // The pager_indicator string gets the image count as its argument; selecting a page
            // then switches to the "n of N" form.
            indicator.setText(String.format(getString(R.string.pager_indicator), imageUriList.size()));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    indicator.setText(position + 1 + " of " + imageUriList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void fetchItemDetails() {
        // Content stays hidden until a non-null result arrives; on error only the spinner is
        // removed.
        itemDetailWrapper.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Requires an int "itemId" extra; the item is fetched by that id.
        final int id = getIntent().getExtras().getInt("itemId");
        NetworkHelper.fetchItem(this, TAG, id, itemDetail -> {
            progressBar.setVisibility(View.GONE);
            setupItemDetails(itemDetail);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            error.printStackTrace();
        });
    }

    protected void setupItemDetails(ItemDetail itemDetail) {
        // Parses server date-times such as "2020-03-15T10:30:00" and shows them as "03/15/2020".
        final SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        final SimpleDateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Money gets two decimals with grouping, so 1234.5 shows as "1,234.50". Population counts
        // have no decimals, so 12345 shows as "12,345".
        DecimalFormat df = new DecimalFormat("#,###,###.00");
        DecimalFormat pop = new DecimalFormat("#,###,###");

        // A null result changes nothing, so the wrapper stays hidden.
        if(itemDetail != null) {
            this.itemDetail = itemDetail;

            setupImageSlider(itemDetail);

            description.setText(itemDetail.getDescription());

            // Without a cert number, the cert and both population rows are hidden.
            if(itemDetail.getCertNo().isEmpty()) {
                certNoContainer.setVisibility(View.GONE);
                populationContainer.setVisibility(View.GONE);
                populationHigherContainer.setVisibility(View.GONE);
            } else {

                // Get all grade info
                gradeContainer.setVisibility(View.VISIBLE);
                certNoContainer.setVisibility(View.VISIBLE);
                populationContainer.setVisibility(View.VISIBLE);
                populationHigherContainer.setVisibility(View.VISIBLE);
                certNo.setText(itemDetail.getCertNo());
                population.setText(pop.format(itemDetail.getPopulation()));
                populationHigher.setText(pop.format(itemDetail.getPopulationHigher()));
            }

            // Runs after the cert block, so an empty display grade hides gradeContainer even when
            // a cert number made it visible.
            if(itemDetail.getDisplayGrade().isEmpty()) {
                gradeContainer.setVisibility(View.GONE);
            } else {
                grade.setVisibility(View.VISIBLE);
                gradeContainer.setVisibility(View.VISIBLE);
                grade.setText(itemDetail.getDisplayGrade());
            }

            // Get all purchase info
            // If item was bought
            if(itemDetail.getPurchaseDate().startsWith("0001")){
                purchaseDateContainer.setVisibility(View.GONE);
            } else {
                try {
                    purchaseDate.setText(toFormat.format(fromFormat.parse(itemDetail.getPurchaseDate())));
                    // Each purchase row that shows also reveals purchaseCard. This method never
                    // hides the card, so its starting visibility comes from the layout.
                    purchaseCard.setVisibility(View.VISIBLE);
                    purchaseDateContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    purchaseDateContainer.setVisibility(View.GONE);
                }
            }

            if(itemDetail.getSource().isEmpty()) {
                sourceContainer.setVisibility(View.GONE);
            } else {
                purchaseCard.setVisibility(View.VISIBLE);
                sourceContainer.setVisibility(View.VISIBLE);
                source.setText(itemDetail.getSource());
            }

            // A cost of exactly 0 counts as no cost entered.
            if(itemDetail.getCost() == 0) {
                myCostContainer.setVisibility(View.GONE);
            } else {
                purchaseCard.setVisibility(View.VISIBLE);
                myCostContainer.setVisibility(View.VISIBLE);
                myCost.setText("$" + df.format(itemDetail.getCost()));
            }

            // Get all sale info
            // If item was sold
            if(itemDetail.getLocation() == AddInventoryActivity.SPINNER_SOLD) {

                if(itemDetail.getBuyer().isEmpty()) {
                    buyerContainer.setVisibility(View.GONE);
                } else {
                    saleDetailsContainer.setVisibility(View.VISIBLE);
                    buyerContainer.setVisibility(View.VISIBLE);
                    buyer.setText(itemDetail.getBuyer());
                }

                if(itemDetail.getSaleDate().startsWith("0001")) {
                    saleDateContainer.setVisibility(View.GONE);
                } else {
                    try {
                        saleDate.setText(toFormat.format(fromFormat.parse(itemDetail.getSaleDate())));
                        saleDetailsContainer.setVisibility(View.VISIBLE);
                        saleDateContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        saleDateContainer.setVisibility(View.GONE);
                    }
                }

                if(itemDetail.getSoldPrice() == 0) {
                    soldPriceContainer.setVisibility(View.GONE);
                } else {
                    saleDetailsContainer.setVisibility(View.VISIBLE);
                    soldPriceContainer.setVisibility(View.VISIBLE);
                    soldPrice.setText("$" + df.format(itemDetail.getSoldPrice()));
                }
            } else {
                saleDetailsContainer.setVisibility(View.GONE);
            }

            // Get any comments and notes
            if(itemDetail.getComments().isEmpty()) {
                commentsContainer.setVisibility(View.GONE);
            } else {
                commentsContainer.setVisibility(View.VISIBLE);
                comments.setText(itemDetail.getComments());
            }

            if(itemDetail.getNotes().isEmpty()) {
                notesContainer.setVisibility(View.GONE);
            } else {
                notesContainer.setVisibility(View.VISIBLE);
                notes.setText(itemDetail.getNotes());
            }

            // The location badge is set last, after all the rows are laid out.
            setFilterTag(itemDetail);

            // Content is shown only after every row's visibility has been decided.
            itemDetailWrapper.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void setupPriceGuideValue(Float priceGuide, int priceChangeDirection) {
        DecimalFormat df = new DecimalFormat("#,###,###.00");

        // Hides the price guide when it is null, zero, negative or NaN, since NaN > 0 is false.
        if(priceGuide == null || !(priceGuide > 0)) {
            priceGuideContainer.setVisibility(View.GONE);
        } else {
            // For example, 1234.5 is formatted as "1,234.50" and placed into the dollar_format
            // string. An up or down change appends a triangle to the number and colors the text
            // green or red.
            String priceGuideText = String.format(getString(R.string.dollar_format), df.format(priceGuide));

            if(priceChangeDirection == PRICE_CHANGE_UP) {
                priceGuideText = String.format(getString(R.string.dollar_format), df.format(priceGuide) + "\u25B2");
                priceGuideValue.setTextColor(getResources().getColor(R.color.green_accent));
            } else if(priceChangeDirection == PRICE_CHANGE_DOWN) {
                priceGuideText = String.format(getString(R.string.dollar_format), df.format(priceGuide) + "\u25BC");
                priceGuideValue.setTextColor(getResources().getColor(R.color.red_accent));
            }

            priceGuideValue.setText(priceGuideText);
        }
    }

    private void setFilterTag(ItemDetail item) {
        // Matches the location code against the AddInventoryActivity spinner constants. An unknown
        // code leaves the badge's text and background as they were.
        switch (item.getLocation()) {
            case AddInventoryActivity.SPINNER_ACTIVE:
                location.setBackgroundResource(R.drawable.filter_active_rounded_corners);
                location.setText(getString(R.string.filter_active));
                break;

            case AddInventoryActivity.SPINNER_FOR_SALE:
                location.setBackgroundResource(R.drawable.filter_for_sale_rounded_corners);
                location.setText(getString(R.string.filter_for_sale));
                break;

            case AddInventoryActivity.SPINNER_GRADING:
                location.setBackgroundResource(R.drawable.filter_grading_rounded_corners);
                location.setText(getString(R.string.filter_grading));
                break;

            case AddInventoryActivity.SPINNER_SOLD:
                location.setBackgroundResource(R.drawable.filter_sold_rounded_corners);
                location.setText(getString(R.string.filter_sold));
                break;

            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // Cancel sits on the positive button with no listener, so it only dismisses the dialog;
        // deletion is wired to the negative button.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_warning)
                .setMessage(R.string.delete_item_message)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.delete_item, (dialogInterface, i) -> {
                    showProgressDialog(getString(R.string.removing_item_progress));
                    // Deletion sends both the item id and its location to the server.
                    NetworkHelper.deleteItem(this, TAG, itemDetail.getItemId(), itemDetail.getLocation(), response -> {
                        if(response.wasSuccessful()) {
                            // The caller receives RESULT_UPDATED and the removed id under "itemid"
                            // so it can update its own list.
                            setResult(AddInventoryActivity.RESULT_UPDATED, new Intent().putExtra("itemid", itemDetail.getItemId()));
                            ItemActivity.this.finish();
                        } else {
                            Toast.makeText(ItemActivity.this, R.string.delete_item_failed, Toast.LENGTH_LONG).show();
                        }
                        // The progress dialog is closed on both success and failure replies. On
                        // success it is closed after finish() has been requested.
                        hideProgressDialog();
                    }, error -> {
                        hideProgressDialog();
                        Toast.makeText(ItemActivity.this, R.string.delete_item_failed, Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                        Log.d("DELETE", "error");
                    });
                }).create();
        alertDialog.show();
    }
}
