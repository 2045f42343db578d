/*
 * Backs a RecyclerView of inventory items using three lists: tempList holds every item supplied,
 * currentList the items that pass the location filter in the chosen sort order, and inventoryList
 * (the caller's own list object, not a copy) the rows actually shown after the text search. A
 * filter change runs setFilter, then switchSortOrder, then one sortBy method, then
 * setSearchFilter, each step rebuilding the next list from the one before it and calling
 * notifyDataSetChanged. The chosen filter and sort codes are kept in SharedPreferences under
 * "currentFilter" and "currentSort", so updateInventoryData can reapply them when fresh data
 * arrives. Binding fills each row's text, location tag, price rows and thumbnail. Row and
 * thumbnail taps open the item screen, a fullscreen image slider or an image option dialog, all of
 * which cast the context to an Activity.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.FullscreenImageSliderActivity;
import com.brimenia.setregistry.ItemActivityPSA;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.models.inventory.Item;
import com.brimenia.setregistry.models.inventory.NonUserImage;
import com.brimenia.setregistry.models.inventory.UserImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyInventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filter codes stored under "currentFilter". Apart from FILTER_ACTIVE, each keeps the items
     * whose location equals the code minus one, so FILTER_SOLD (4) keeps location 3, the location
     * setFilterTag labels as sold; code 0 keeps everything.
     */
    public static final int FILTER_ACTIVE = 1;
    public static final int FILTER_FOR_SALE = 3;
    public static final int FILTER_GRADING = 2;
    public static final int FILTER_SOLD = 4;
    /**
     * Sort codes stored under "currentSort" and dispatched by switchSortOrder; SORT_SPEC leads to
     * sortByCardNo.
     */
    public static final int SORT_CERT = 1;
    public static final int SORT_DATE = 3;
    public static final int SORT_GRADE = 4;
    public static final int SORT_LAST_ADDED = 0;
    public static final int SORT_SPEC = 2;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private int lastPosition;
    private Map<String, String> multiwordQueryReplacements;
    private Map<String, String> singleQueryReplacements;
    private SharedPreferences prefs;
    private Context context;
    private Fragment frag;

    /**
     * Last search text; every sort reapplies it through setSearchFilter, so a re-sort keeps the
     * shown rows narrowed.
     */
    private String currentQueryText = "";
    private String previousQuery = "";

    /**
     * Rows shown and counted by getItemCount. It is the list object passed to the constructor, so
     * clearing and refilling it here also changes the caller's list.
     */
    private List<Item> inventoryList;
    /**
     * Every item from the last data load, unfiltered and in load order; setFilter and resetList
     * read from it.
     */
    private List<Item> tempList;
    /**
     * Items passing the location filter, in the current sort order; setSearchFilter and
     * flushFilter build inventoryList from it.
     */
    private List<Item> currentList;


    /**
     * Both working lists start as copies of the given list, so a sort or search has data before
     * any filter has been set.
     */
    public MyInventoryAdapter(Context context, Fragment frag, List<Item> list) {
        this.context = context;
        this.frag = frag;
        this.inventoryList = list;
        tempList = new ArrayList<>();
        tempList.addAll(inventoryList);
        currentList = new ArrayList<>();
        currentList.addAll(inventoryList);
        // Filter and sort codes persist here, so they outlive the adapter and are read back on
        // each reload.
        prefs = context.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE);
    }



    /**
     * Replaces the full data set, then reapplies the stored filter (which itself sorts and
     * searches), sorts again and searches again; ascending is passed to both sort steps.
     */
    public void updateInventoryData(List<Item> list, boolean ascending) {
        tempList.clear();
        tempList.addAll(list);
        setFilter(prefs.getInt("currentFilter", FILTER_ACTIVE), ascending);
        switchSortOrder(ascending);
        setSearchFilter(currentQueryText);
        notifyDataSetChanged();
    }

    /**
     * Walks indices from the end of tempList down to 0 and, at each index, checks that same
     * position in all three lists, removing any entry with this id. Going backwards keeps a
     * removal from shifting indices not yet visited. Only inventoryList removals are announced to
     * the RecyclerView, as it backs the visible rows.
     */
    public void removeItem(int itemId) {
        for (int i = tempList.size() - 1; i >= 0; i--) {
            if (tempList.get(i).getItemId() == itemId) {
                tempList.remove(i);
            }
            // The size checks are needed because inventoryList and currentList can be shorter than
            // tempList after filtering or searching.
            if (i < inventoryList.size() && inventoryList.get(i).getItemId() == itemId) {
                inventoryList.remove(i);
                notifyItemRemoved(i);
            }
            if (i < currentList.size() && currentList.get(i).getItemId() == itemId) {
                currentList.remove(i);
            }
        }
    }

    /**
     * Stores the text without searching; the next sort, setFilter or updateInventoryData applies
     * it.
     */
    public void updateQueryText(String newQueryText) {
        this.currentQueryText = newQueryText;
    }


    /**
     * Uses the stored sort code, or SORT_LAST_ADDED when none is stored. An unknown code falls to
     * resetList, which shows every item of tempList unfiltered, unsorted and unsearched.
     */
    public void switchSortOrder(boolean ascending) {
        int current = prefs.getInt("currentSort", SORT_LAST_ADDED);
        switch (current) {
            case SORT_LAST_ADDED:
                sortByLastAdded(ascending);
                break;
            case SORT_CERT:
                sortByCert(ascending);
                break;
            case SORT_SPEC:
                sortByCardNo(ascending);
                break;
            case SORT_DATE:
                sortByDate(ascending);
                break;
            case SORT_GRADE:
                sortByGrade(ascending);
                break;
            default: resetList();
        }
    }

    /**
     * Orders currentList in place by getAdded's natural ordering, earliest first when ascending.
     */
    public void sortByLastAdded(boolean ascending) {
        inventoryList.clear();

        if (ascending) {
            Collections.sort(currentList, (object1, object2) ->
                object1.getAdded().compareTo(object2.getAdded()));
        } else {
            Collections.sort(currentList, (object1, object2) ->
                object2.getAdded().compareTo(object1.getAdded()));
        }

        // Each sort copies the sorted list into inventoryList and then runs setSearchFilter, which
        // clears and rebuilds it from currentList, so the rows shown are the searched subset in
        // sorted order.
        inventoryList.addAll(currentList);

        Log.d("MyInventoryAdapter", "current query text: " + currentQueryText);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();
        // The sort code is stored only after the list is rebuilt; the direction is never stored,
        // so callers pass ascending each time.
        prefs.edit().putInt("currentSort", SORT_LAST_ADDED).apply();
    }

    /**
     * Items with no cert number go last in both directions. The rest compare as strings, so "100"
     * sorts before "99" when ascending.
     */
    public void sortByCert(boolean ascending) {
        inventoryList.clear();

        Collections.sort(currentList, (object1, object2) -> {
            if (TextUtils.isEmpty(object1.getCertNo())
                && TextUtils.isEmpty(object2.getCertNo())) {
                return 0;
            }
            if (TextUtils.isEmpty(object1.getCertNo())) {
                return 1;
            }
            if (TextUtils.isEmpty(object2.getCertNo())) {
                return -1;
            }

            if (ascending) {
                return object1.getCertNo().compareTo(object2.getCertNo());
            } else {
                return object2.getCertNo().compareTo(object1.getCertNo());
            }
        });

        inventoryList.addAll(currentList);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();
        prefs.edit().putInt("currentSort", SORT_CERT).apply();
    }

    /**
     * Orders by the value from sortableDenomination, breaking ties by description; descending
     * reverses both keys. It stores SORT_SPEC, so a later switchSortOrder call sorts by card
     * number instead.
     */
    public void sortByDenomination(boolean ascending) {
        inventoryList.clear();

        if (ascending) {
            Collections.sort(currentList, (object1, object2) -> {
                        if (Float.compare(sortableDenomination(object1.getDenomination()),
                                sortableDenomination(object2.getDenomination())) == 0) {
                            return object1.getDescription().compareTo(object2.getDescription());
                        } else {
                            return Float.compare(sortableDenomination(object1.getDenomination()),
                                    sortableDenomination(object2.getDenomination()));
                        }
            });
        } else {
            Collections.sort(currentList, (object1, object2) -> {
                if (Float.compare(sortableDenomination(object2.getDenomination()),
                        sortableDenomination(object1.getDenomination())) == 0) {
                    return object2.getDescription().compareTo(object1.getDescription());
                } else {
                    return Float.compare(sortableDenomination(object2.getDenomination()),
                            sortableDenomination(object1.getDenomination()));
                }
            });
        }

        inventoryList.addAll(currentList);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();
        prefs.edit().putInt("currentSort", SORT_SPEC).apply();
    }

    // Turns a denomination label into a number usable for sorting; unparseable values give 0
    private float sortableDenomination(String denomination) {
        String loweredDenom = "";
        if (!TextUtils.isEmpty(denomination)) {
            loweredDenom = denomination.toLowerCase();
        }

        // Only the first matching rewrite applies. "1/2c" becomes "0.5c" and ends as 0.005, and
        // "h10c" becomes "5.1c", giving 0.051, which sorts between 5c (0.05) and 10c (0.10).
        if (loweredDenom.contains("1/2c")) {
            loweredDenom = loweredDenom.replaceAll("1/2c", "0.5c");
        } else if (loweredDenom.contains("sac")) {
            loweredDenom = loweredDenom.replaceAll("sac", "");
        } else if (loweredDenom.contains("h10c")) {
            loweredDenom = loweredDenom.replaceAll("h10c", "5.1c");
        }

        // Values default to cents. The condition reduces to "has $ and no c", so "$2.50" gives
        // 2.5, "25c" gives 0.25, and a bare "5" counts as cents, 0.05. Dropping "sac" above lets
        // "$1 sac" count as dollars, 1.0.
        float divisor = 100;
        if (!loweredDenom.contains("c")
                && (loweredDenom.contains("$") || loweredDenom.contains("c"))) {
            divisor = 1;
        }

        // Everything but digits and dots is dropped, so "$1,000" parses as 1000.
        String val = loweredDenom.replaceAll("[^\\.0123456789]", "");
        if (val.isEmpty()) {
            return 0;
        } else {
            try {
                return Float.parseFloat(val) / divisor;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Empty card numbers go last in both directions. When both are digits only they compare as
     * integers, so "2" precedes "10" when ascending; otherwise they compare as strings, where "10"
     * precedes "2a".
     */
    public void sortByCardNo(boolean ascending) {
        inventoryList.clear();
        Collections.sort(currentList, (object1, object2) -> {
                if (TextUtils.isEmpty(object2.getCardNo())) {
                    return TextUtils.isEmpty(object1.getCardNo()) ? 0 : -1;
                }
                if (TextUtils.isEmpty(object1.getCardNo())) {
                    return 1;
                }
                if (TextUtils.isDigitsOnly(object1.getCardNo())
                        && TextUtils.isDigitsOnly(object2.getCardNo())) {
                    if (ascending) {
                        return Integer.compare(Integer.parseInt(object1.getCardNo()),
                                Integer.parseInt(object2.getCardNo()));
                    } else {
                        return Integer.compare(Integer.parseInt(object2.getCardNo()),
                                Integer.parseInt(object1.getCardNo()));
                    }
                }
                if (ascending) {
                    return object1.getCardNo().compareTo(object2.getCardNo());
                } else {
                    return object2.getCardNo().compareTo(object1.getCardNo());
                }
         });

        inventoryList.addAll(currentList);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();
        prefs.edit().putInt("currentSort", SORT_SPEC).apply();
    }

    /**
     * Compares descriptions with parentheses removed, as plain strings with no date parsing, so
     * the order follows the description text character by character. Items without a description
     * go last either way.
     */
    public void sortByDate(boolean ascending) {
        inventoryList.clear();

        Collections.sort(currentList, (object1, object2) -> {
                String firstDate = "";
                if (!TextUtils.isEmpty(object1.getDescription())) {
                    firstDate = object1.getDescription()
                            .replace("(", "")
                            .replace(")", "");
                }
                String secondDate = "";
                if (!TextUtils.isEmpty(object2.getDescription())) {
                    secondDate = object2.getDescription()
                            .replace("(", "")
                            .replace(")", "");
                }

                if (firstDate.isEmpty() && secondDate.isEmpty()) {
                    return 0;
                }

                if (firstDate.isEmpty()) {
                    return 1;
                }
                if (secondDate.isEmpty()) {
                    return -1;
                }

                if (ascending) {
                    return firstDate.compareTo(secondDate);
                } else {
                    return secondDate.compareTo(firstDate);
                }
        });

        inventoryList.addAll(currentList);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();
        prefs.edit().putInt("currentSort", SORT_DATE).apply();
    }

    public void sortByGrade(boolean ascending) {
        inventoryList.clear();

        // A grade made only of non-numeric text, such as "AUTH", leaves an empty string and sorts
        // with the ungraded items.
        Collections.sort(currentList, (object1, object2) -> {
            String firstGrade = "";
            if (!TextUtils.isEmpty(object1.getDisplayGrade())) {
                // Keeps digits and dots, and a "+" anywhere adds half a grade, so "8+" and
                // "NM-MT+ 8" sort as 8.5 and "8.5+" as 9. Items without a grade go last.
                firstGrade = object1.getDisplayGrade().replaceAll("[^0-9.]", "");
                if (object1.getDisplayGrade().contains("+") && !firstGrade.isEmpty()) {
                    firstGrade = String.valueOf(Double.parseDouble(firstGrade) + 0.5);
                }
            }
            String secondGrade = "";
            if (!TextUtils.isEmpty(object2.getDisplayGrade())) {
                secondGrade = object2.getDisplayGrade().replaceAll("[^0-9.]", "");
                if (object2.getDisplayGrade().contains("+") && !secondGrade.isEmpty()) {
                    secondGrade = String.valueOf(Double.parseDouble(secondGrade) + 0.5);
                }
            }

            if (firstGrade.isEmpty() && secondGrade.isEmpty()) {
                return 0;
            }

            if (firstGrade.isEmpty()) {
                return 1;
            }
            if (secondGrade.isEmpty()) {
                return -1;
            }

            if (ascending) {
                return Double.compare(Double.parseDouble(firstGrade),
                        Double.parseDouble(secondGrade));
            } else {
                return Double.compare(Double.parseDouble(secondGrade),
                        Double.parseDouble(firstGrade));
            }
        });

        inventoryList.addAll(currentList);
        Log.d("MyInventoryAdapter", "current query text: " + currentQueryText);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();
        prefs.edit().putInt("currentSort", SORT_GRADE).apply();
    }

    /**
     * Shows the filtered, sorted currentList without the search. currentQueryText is kept, so the
     * next sort reapplies it.
     */
    public void flushFilter() {
        inventoryList.clear();
        inventoryList.addAll(currentList);
        notifyDataSetChanged();
    }

    /**
     * Shows every loaded item in load order, bypassing filter, sort and search, without changing
     * currentList or the stored codes.
     */
    public void resetList() {
        inventoryList.clear();
        inventoryList.addAll(tempList);
        notifyDataSetChanged();
    }

    public void setFilter(int filter, boolean ascending) {
        currentList.clear();

        if (filter == 0) {
            currentList.addAll(tempList);
        } else {
            // inventoryList serves as scratch space for the matches here; the sort below rebuilds
            // it from currentList.
            inventoryList.clear();
            for (Item item : tempList) {
                if (filter == FILTER_ACTIVE) {
                    // The active filter covers locations 0, 1 and 2
                    if (item.getLocation() == 0
                            || item.getLocation() == 1
                            || item.getLocation() == 2) {
                        inventoryList.add(item);
                    }
                } else {
                    // FILTER_GRADING (2) keeps location 1, FILTER_FOR_SALE (3) location 2 and
                    // FILTER_SOLD (4) location 3; any other code keeps the items at location code
                    // minus one.
                    if (item.getLocation() == filter - 1) {
                        inventoryList.add(item);
                    }
                }
            }
            currentList.addAll(inventoryList);
        }

        // Sorting runs before the filter code is stored and reapplies the search, so the shown
        // rows reflect filter, sort and query together.
        switchSortOrder(ascending);
        notifyDataSetChanged();
        prefs.edit().putInt("currentFilter", filter).apply();
    }

    public void setSearchFilter(String queryText) {
        currentQueryText = queryText;
        inventoryList.clear();
        boolean foundMatches = false;

        // For an item to stay, every whitespace-separated term must match at least one field, so
        // "jordan 10" needs both words. An empty or blank query gives a single empty term, which
        // any non-null field contains.
        String[] queryTextArray = currentQueryText.trim().split("\\s+");

        int size = currentList.size();
        for (int i = 0; i < size; i++) {
            for (String queryTerm : queryTextArray) {
                // Sport, description, card number and grade compare case-insensitively; the cert
                // number is matched exactly as typed.
                if ((currentList.get(i).getSport() != null
                        && currentList.get(i).getSport().toLowerCase().contains(queryTerm.toLowerCase()))
                        || (currentList.get(i).getDescription() != null
                        && currentList.get(i).getDescription().toLowerCase().contains(queryTerm.toLowerCase()))
                        || (currentList.get(i).getCardNo() != null
                        && currentList.get(i).getCardNo().toLowerCase().contains(queryTerm.toLowerCase()))
                        || (currentList.get(i).getCertNo() != null && currentList.get(i).getCertNo().contains(queryTerm))
                        || (currentList.get(i).getDisplayGrade() != null
                        && currentList.get(i).getDisplayGrade().toLowerCase().contains(queryTerm.toLowerCase()))) {
                    // foundMatches is set on every term and the loop stops at the first miss, so
                    // after the loop it is true only when no term failed.
                    foundMatches = true;
                } else {
                    foundMatches = false;
                    break;
                }
            }

            if (foundMatches) {
                inventoryList.add(currentList.get(i));
            }
        }

        notifyDataSetChanged();
    }


    /**
     * Returns 50000 for an empty string or one with no digits. Otherwise it parses directly and,
     * failing that, keeps only the digits, so "$1,200" gives 1200 and "12.50" gives 1250 because
     * the dot is dropped too.
     */
    private int convertStringToInt(String incomingPrice) {
        int returnInt;
        if ("".equals(incomingPrice)) {
            returnInt = 50000;
        } else {
            try {
                returnInt = Integer.parseInt(incomingPrice);

            } catch (NumberFormatException e) {
                String replacedString = incomingPrice.replaceAll("[^0-9]", "");
                if ("".equals(replacedString)) {
                    returnInt = 50000;
                } else {
                    returnInt = Integer.parseInt(replacedString);
                }
            }
        }

        return returnInt;
    }

    @Override
    public int getItemCount() {
        return inventoryList.size();
    }

    /**
     * Every field is read from inventoryList at this position; the subtitle is left blank when
     * there is no cert number.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((InventoryViewHolder) holder).title.setText((inventoryList.get(position)).getDescription());
        ((InventoryViewHolder) holder).subtitle.setText(inventoryList.get(position).getCertNo() != null
                && !"".equals(inventoryList.get(position).getCertNo())
                    ? context.getString(R.string.cert_number, inventoryList.get(position).getCertNo())
                    : ""
        );

        ((InventoryViewHolder) holder).grade.setText(inventoryList.get(position).getDisplayGrade());

        setFilterTag(holder, position);
        setupPrices(holder, position);

        // TrueView images take priority over user images for the thumbnail, only the first image
        // of the chosen list is loaded, and noimg is shown if loading fails.
        if (inventoryList.get(position).getTrueViewImageList() != null
                && !inventoryList.get(position).getTrueViewImageList().isEmpty()) {
            if (Helpers.isValidGlideContext(context)) {
                Glide.with(context).load((
                        inventoryList.get(position)).getTrueViewImageList().get(0).getImageFullPath())
                        .error(R.drawable.noimg)
                        .into(((InventoryViewHolder) holder).thumbnail);
            }
        } else if (inventoryList.get(position).getUserImageList() != null
                && !inventoryList.get(position).getUserImageList().isEmpty()) {
            if (Helpers.isValidGlideContext(context)) {
                Glide.with(context).load((
                        inventoryList.get(position)).getUserImageList().get(0).getImageFullPath())
                        .error(R.drawable.noimg)
                        .into(((InventoryViewHolder) holder).thumbnail);
            }
        } else {
            // Clearing the Glide request first keeps a load still pending for a recycled view from
            // replacing the placeholder set next.
            if (Helpers.isValidGlideContext(context)) {
                Glide.with(context).clear(((InventoryViewHolder) holder).thumbnail);
            }
            ((InventoryViewHolder) holder).thumbnail
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.noimg));
        }

        ((InventoryViewHolder) holder).thumbnail.setOnClickListener(v -> {
            // If the item has any image, the thumbnail opens the fullscreen viewer; if not, it
            // opens the image option dialog for this item id. The cast requires context to be an
            // Activity. The row is read at the holder's current position, as rows above may have
            // been removed since bind.
            int current = holder.getAdapterPosition();
            if ((inventoryList.get(current).getTrueViewImageList() != null
                    && !inventoryList.get(current).getTrueViewImageList().isEmpty())
                || (inventoryList.get(current).getUserImageList() != null
                    && !inventoryList.get(current).getUserImageList().isEmpty())) {
                showImagesFullscreen(
                    current,
                    ((InventoryViewHolder)holder).thumbnail);
            } else {
                Log.d("InventoryAdapter", "" + inventoryList.get(current).getItemId());
                InventoryHelper.showImageOptionDialog(
                        (Activity) context, frag,
                        inventoryList.get(current).getItemId());
            }
        });
    }

    /**
     * The outer prices layout shows when any of the three values is positive, and each value row
     * then shows only for its own positive value, so null and zero both hide a row. Each row is
     * shown or hidden on every bind, so a recycled row never keeps an earlier item's prices.
     */
    private void setupPrices(RecyclerView.ViewHolder holder, int position) {

        // The pattern groups thousands and forces two decimals but no leading zero: 1234.5 formats
        // as "1,234.50" and 0.5 as ".50", and the result is then placed into the dollar_format
        // string.
        DecimalFormat formatter = new DecimalFormat("#,###,###.00");
        if ((inventoryList.get(position).getPriceGuideValue() != null
                && inventoryList.get(position).getPriceGuideValue() > 0)
                || (inventoryList.get(position).getAprValue() != null
                && inventoryList.get(position).getAprValue() > 0)
                || (inventoryList.get(position).getUserValue() != null
                && inventoryList.get(position).getUserValue() > 0)) {
            ((InventoryViewHolder) holder).pricesLayout.setVisibility(View.VISIBLE);
        } else {
            ((InventoryViewHolder) holder).pricesLayout.setVisibility(View.GONE);
        }


        if (inventoryList.get(position).getPriceGuideValue() != null
                && inventoryList.get(position).getPriceGuideValue() > 0) {
            ((InventoryViewHolder) holder).priceGuideValueLayout.setVisibility(View.VISIBLE);
            ((InventoryViewHolder) holder).priceGuideValue.setText(
                String.format(
                    context.getString(R.string.dollar_format),
                    formatter.format(inventoryList.get(position).getPriceGuideValue())));
        } else {
            ((InventoryViewHolder) holder).priceGuideValueLayout.setVisibility(View.GONE);
        }
        if (inventoryList.get(position).getAprValue() != null
                && inventoryList.get(position).getAprValue() > 0) {
            ((InventoryViewHolder) holder).aprValueLayout.setVisibility(View.VISIBLE);
            ((InventoryViewHolder) holder).aprValue.setText(
                String.format(
                    context.getString(R.string.dollar_format),
                    formatter.format(inventoryList.get(position).getAprValue())));
        } else {
            ((InventoryViewHolder) holder).aprValueLayout.setVisibility(View.GONE);
        }
        if (inventoryList.get(position).getUserValue() != null
                && inventoryList.get(position).getUserValue() > 0) {
            ((InventoryViewHolder) holder).userValueLayout.setVisibility(View.VISIBLE);
            ((InventoryViewHolder) holder).userValue.setText(
                String.format(
                    context.getString(R.string.dollar_format),
                    formatter.format(inventoryList.get(position).getUserValue())));
        } else {
            ((InventoryViewHolder) holder).userValueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every TrueView path, then every user image path, and opens the slider at the first.
     * The shared-element transition named "itemImage" is used only when there is exactly one
     * image; with several, the slider starts without it.
     */
    private void showImagesFullscreen(int position, ImageView sharedImageView) {
        ArrayList<String> images = new ArrayList<>();
        if (inventoryList.get(position).getTrueViewImageList() != null
                && !inventoryList.get(position).getTrueViewImageList().isEmpty()) {
            for (NonUserImage image : inventoryList.get(position).getTrueViewImageList()) {
                images.add(image.getImageFullPath());
            }
        }
        if (inventoryList.get(position).getUserImageList() != null
                && !inventoryList.get(position).getUserImageList().isEmpty()) {
            for (UserImage image : inventoryList.get(position).getUserImageList()) {
                images.add(image.getImageFullPath());
            }
        }

        Intent intent = new Intent(context, FullscreenImageSliderActivity.class);
        intent.putExtra("position", 0);
        intent.putStringArrayListExtra("images", images);
        if (images.size() == 1) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation((Activity) context, sharedImageView, "itemImage");
            ((Activity) context).startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Locations 0 to 3 get the active, grading, for sale and sold tags, the same locations
     * setFilter selects for the FILTER codes. Any other location leaves the tag as a recycled view
     * last had it.
     */
    private void setFilterTag(RecyclerView.ViewHolder holder, int position) {
        switch (inventoryList.get(position).getLocation()) {
            case 0:
                ((InventoryViewHolder) holder).locationTag.setBackgroundResource(R.drawable.filter_active_rounded_corners);
                ((InventoryViewHolder) holder).locationTag.setText(context.getString(R.string.filter_active));
                break;
            case 1:
                ((InventoryViewHolder) holder).locationTag.setBackgroundResource(R.drawable.filter_grading_rounded_corners);
                ((InventoryViewHolder) holder).locationTag.setText(context.getString(R.string.filter_grading));
                break;
            case 2:
                ((InventoryViewHolder) holder).locationTag.setBackgroundResource(R.drawable.filter_for_sale_rounded_corners);
                ((InventoryViewHolder) holder).locationTag.setText(context.getString(R.string.filter_for_sale));
                break;
            case 3:
                ((InventoryViewHolder) holder).locationTag.setBackgroundResource(R.drawable.filter_sold_rounded_corners);
                ((InventoryViewHolder) holder).locationTag.setText(context.getString(R.string.filter_sold));
                break;
        }
    }

    /**
     * Every row inflates inventory_item, and getItemViewType returns only TYPE_ITEM, which is why
     * the casts to InventoryViewHolder during binding hold.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_item, parent, false);

        RecyclerView.ViewHolder holder = new InventoryViewHolder(layoutView);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    /* VIEW HOLDER CLASSES */
    // for normal items
    public class InventoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView subtitle;
        protected TextView grade;
        protected ImageView thumbnail;
        protected LinearLayout container;
        protected TextView locationTag;
        protected LinearLayout pricesLayout;
        protected LinearLayout priceGuideValueLayout;
        protected TextView priceGuideValue;
        protected LinearLayout aprValueLayout;
        protected TextView aprValue;
        protected LinearLayout userValueLayout;
        protected TextView userValue;

        /**
         * Looks up every row view once. The card_view container takes this holder's click, while
         * the thumbnail gets its own listener in onBindViewHolder.
         */
        public InventoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            grade = itemView.findViewById(R.id.grade);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            container = itemView.findViewById(R.id.card_view);
            locationTag = itemView.findViewById(R.id.locationTag);

            pricesLayout = itemView.findViewById(R.id.prices_layout);
            priceGuideValueLayout = itemView.findViewById(R.id.price_guide_value_layout);
            priceGuideValue = itemView.findViewById(R.id.price_guide_value);
            aprValueLayout = itemView.findViewById(R.id.apr_value_layout);
            aprValue = itemView.findViewById(R.id.apr_value);
            userValueLayout = itemView.findViewById(R.id.user_value_layout);
            userValue = itemView.findViewById(R.id.user_value);

            container.setOnClickListener(this);

        }

        /**
         * Opens ItemActivityPSA for the item at the holder's current position, passing its id as
         * "itemId". Both branches start it for result with request code 1234, so the hosting
         * Activity receives the result under that code whatever the image count.
         */
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(context, ItemActivityPSA.class);
            intent.putExtra("itemId", inventoryList.get(getAdapterPosition()).getItemId());

            if (inventoryList.get(getAdapterPosition()).getUserImageList() != null
                    && inventoryList.get(getAdapterPosition()).getUserImageList().size() == 1) {
                ((Activity) context).startActivityForResult(intent, 1234);
            } else {
                ((Activity) context).startActivityForResult(intent, 1234);
            }
        }

    }

}
