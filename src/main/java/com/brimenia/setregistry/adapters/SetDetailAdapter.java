/*
 * Shows one set's detail screen as a list: a summary header at adapter position 0, then one row
 * per set item, offset by one. Items pass through three lists: tempList holds every item in the
 * current sort order, currentList is tempList narrowed by the spinner filter, and setItemList is
 * currentList narrowed by the search query and is what the rows display. Each filter step rebuilds
 * the next list from the one before it, so the stored spinner position and query are re-applied
 * whenever new data or a new filter arrives. The header's bottom sheet and the row buttons start
 * set and item actions through Helpers, behind confirmation dialogs and a progress dialog on the
 * host activity.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brimenia.setregistry.FullscreenImageSliderActivity;
import com.brimenia.setregistry.ItemActivityPSA;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.fragments.AddReplaceDialogFragment;
import com.brimenia.setregistry.fragments.EditSetDetailsDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.interfaces.OnResultListener;
import com.brimenia.setregistry.models.SetActionsResponse;
import com.brimenia.setregistry.models.sets.SetDetailModel;
import com.brimenia.setregistry.models.sets.SetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row's type depends only on whether its item has an id, while the spinner filter also counts
 * pending add/replace entries, so the two can disagree for one item.
 */
public class SetDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both as the analytics event category and as the fragment tag for every dialog shown
     * here.
     */
    private static final String TAG = "SetItemsAdapter";
    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; getItemViewType returns only these three.
     */
    private static final int HAS_ITEM_VIEW_TYPE = 1;
    private static final int NEEDS_ITEM_VIEW_TYPE = 0;
    private static final int SET_HEADER = 2;

    /**
     * Spinner positions accepted by filterBySpinnerPos; any other value leaves currentList empty,
     * so only the header shows.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_NEEDED = 1;
    public static final int FILTER_HAVE = 2;

    /**
     * The rows on display: currentList after the search query, in the same order. Row index is
     * adapter position minus one.
     */
    private List<SetItem> setItemList;
    /**
     * tempList after the spinner filter, in tempList's order; the search filter reads from this
     * list.
     */
    private List<SetItem> currentList;
    /**
     * Master copy of every item in the current sort order; it is replaced only by
     * updateSetItemList.
     */
    private final List<SetItem> tempList;

    private Activity activity;
    private SetDetailModel setDetails;
    private int setId;

    /**
     * The spinner position and query are remembered so updateSetItemList can re-apply both to
     * fresh data.
     */
    private int currentSpinnerPos = FILTER_ALL;
    private int currentViewType = 3;
    private String currentQueryText = "";

    /**
     * Each list gets its own ArrayList, so clearing or reversing one never changes the others or
     * the model's list. All three start with every item, matching FILTER_ALL and an empty query.
     */
    public SetDetailAdapter(Activity act, SetDetailModel setModel, int setId) {
        this.activity = act;
        this.setDetails = setModel;
        this.setId = setId;

        setItemList = new ArrayList<>();
        setItemList.addAll(setModel.getSetItems());

        currentList = new ArrayList<>();
        currentList.addAll(setItemList);

        tempList = new ArrayList<>();
        tempList.addAll(setItemList);
    }

    /**
     * Treats the model's item order as ascending: for a descending view it reverses tempList
     * before the filters run. The spinner filter then rebuilds currentList and setItemList from
     * tempList, so the reversal of those two lists inside reverseSortOrder is overwritten.
     */
    public void updateSetItemList(SetDetailModel setModel, boolean ascendingSort){
        this.setDetails = setModel;

        tempList.clear();
        tempList.addAll(setModel.getSetItems());

        if(!ascendingSort) {
            reverseSortOrder();
        }

        filterBySpinnerPos(currentSpinnerPos);
        setSearchFilter(currentQueryText);

        notifyDataSetChanged();

    }

    /**
     * currentList and setItemList are ordered subsequences of tempList, so reversing all three
     * together keeps that property. A later filter change therefore still shows the reversed
     * order.
     */
    public void reverseSortOrder(){

        Collections.reverse(setItemList);
        Collections.reverse(currentList);
        Collections.reverse(tempList);

        notifyDataSetChanged();

    }

    /**
     * Rebuilds currentList from the whole of tempList, not from what is on screen, so switching
     * filters never loses items; the stored query is then applied again.
     */
    public void filterBySpinnerPos(int position){
        currentSpinnerPos = position;
        setItemList.clear();
        currentList.clear();
        switch(position){
            case FILTER_ALL:
                currentList.addAll(tempList);
                break;
            // Needed means no item id and no pending add/replace. An item with id 0 and an add
            // count of 2 is left out here, appears under FILTER_HAVE, and is still drawn with the
            // needed layout.
            case FILTER_NEEDED:
                for(SetItem item: tempList){
                    if(item.getItemId() == 0 && item.getAddReplaceCount() == 0){
                        currentList.add(item);
                    }
                }
                break;
            case FILTER_HAVE:
                for(SetItem item: tempList){
                    if(item.getItemId() > 0 || item.getAddReplaceCount() > 0){
                        currentList.add(item);
                    }
                }
                break;
        }

        // setSearchFilter clears setItemList and rebuilds it from currentList, so the rows end up
        // limited by the stored query.
        setItemList.addAll(currentList);
        setSearchFilter(currentQueryText);
        notifyDataSetChanged();
    }

    /**
     * Shows the whole spinner-filtered list and ignores the query, but currentQueryText is kept,
     * so the next filterBySpinnerPos or updateSetItemList brings the query back.
     */
    public void flushFilter(){
        setItemList.clear();
        setItemList.addAll(currentList);
        notifyDataSetChanged();
    }

    /**
     * Only stores the query; nothing is refiltered until setSearchFilter, filterBySpinnerPos or
     * updateSetItemList runs.
     */
    public void updateQueryText(String query){
        currentQueryText = query;
    }

    /**
     * Keeps an item only if every whitespace-separated term is found in its description, cert
     * number or display grade. Description and grade are compared case-insensitively, the cert
     * number case-sensitively. For example, "1921 ms65" keeps an item described "1921 Morgan"
     * graded "MS65". An empty or blank query splits to one empty term, which every non-null field
     * contains, so only items with all three fields null are dropped. A null query throws.
     */
    public void setSearchFilter(String query){

        currentQueryText = query;
        boolean wins;
        // Rebuilt from currentList, so narrowing the query and then widening it brings back
        // earlier matches.
        setItemList.clear();

        // Split the search query into an array of search terms
        String[] searchTerms = query.trim().split("\\s+");

        // Check each item against each search term
        for (int a = 0, len = currentList.size(); a < len; a++) {
            // Every term must match some field. A match moves on to the next term, and the first
            // term that matches nothing marks the item as failed and stops the loop.
            wins = false;
            for (String term : searchTerms) {
                // The && operators bind tighter than ||, so each null check guards only its own
                // field's contains call.
                if (currentList.get(a).getDescription() != null && currentList.get(a).getDescription().toLowerCase().contains(term.toLowerCase()) ||
                        currentList.get(a).getCertNo() != null && currentList.get(a).getCertNo().contains(term) ||
                        currentList.get(a).getDisplayGrade() != null && currentList.get(a).getDisplayGrade().toLowerCase().contains(term.toLowerCase())
                        ) {
                    wins = true;
                    continue;
                }
                wins = false;
                break;
            }

            if (wins) {
                // The item matched all search terms
                setItemList.add(currentList.get(a));
            }
        }

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // The extra one is the header card, which is always present even when no items pass the
        // filters.
        return setItemList.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Maps the adapter position to a setItemList index. The header gets -1, which its branch
        // never reads. The click lambdas capture this index when the row is bound.
        int i = position-1;

        switch(holder.getItemViewType()){
            case NEEDS_ITEM_VIEW_TYPE:
                final SetItemNeededViewHolder setItemNeededViewHolder = (SetItemNeededViewHolder)holder;
                // Holders are recycled, so every visibility, text and listener below is set in
                // both branches of each condition; skipping one would let a recycled row keep
                // another item's state.
                setItemNeededViewHolder.placeholder.setAlpha(0.1f);
                setItemNeededViewHolder.title.setText(setItemList.get(i).getDescription());
                setItemNeededViewHolder.weight.setText(activity.getString(R.string.weight,setItemList.get(i).getWeight()));
                setItemNeededViewHolder.shop.setText(activity.getString(R.string.shop));

                int addCount = setItemList.get(i).getAddReplaceCount();
                // The add button only appears when the item has pending add/replace entries, and
                // it shows their count.
                if(addCount > 0) {
                    setItemNeededViewHolder.addItem.setVisibility(View.VISIBLE);
                    setItemNeededViewHolder.addItem.setText(String.format(activity.getString(R.string.add_count), addCount));

                    setItemNeededViewHolder.addItem.setOnClickListener(view -> {
                        AddReplaceDialogFragment frag = new AddReplaceDialogFragment();
                        // The dialog gets the composite item id, this set's id and the
                        // description, and is shown through the platform fragment manager.
                        frag.newInstance(setItemList.get(i).getCompositeItemId(), setId, setItemList.get(i).getDescription() )
                                .show(activity.getFragmentManager(), TAG);
                    });
                }else{
                    setItemNeededViewHolder.addItem.setVisibility(View.GONE);
                }

                // Passes the list index, not the adapter position, because launchCollectorsUrl
                // reads setItemList directly.
                setItemNeededViewHolder.shop.setOnClickListener(v -> launchCollectorsUrl(i));

                break;
            case HAS_ITEM_VIEW_TYPE:

                // The background and badge come from the population counts. For example, pop 1 and
                // popHigher 0 gives the single badge; pop 3 and popHigher 0 gives the tie badge;
                // any nonzero popHigher gives a white background and no badge.
                if(setItemList.get(i).getPop() == 1 && setItemList.get(i).getPopHigher() == 0){
                    ((SetItemCurrentViewHolder) holder).container.setBackgroundColor(activity.getResources().getColor(R.color.set_item_finest));
                    ((SetItemCurrentViewHolder) holder).finestBadge.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_single));
                    ((SetItemCurrentViewHolder) holder).finestBadge.setVisibility(View.VISIBLE);
                } else if(setItemList.get(i).getPop() > 1 && setItemList.get(i).getPopHigher() == 0){
                    ((SetItemCurrentViewHolder) holder).container.setBackgroundColor(activity.getResources().getColor(R.color.set_item_tied_finest));
                    ((SetItemCurrentViewHolder) holder).finestBadge.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_tie));
                    ((SetItemCurrentViewHolder) holder).finestBadge.setVisibility(View.VISIBLE);
                } else {
                    ((SetItemCurrentViewHolder) holder).container.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                    ((SetItemCurrentViewHolder) holder).finestBadge.setVisibility(View.GONE);
                }

                ((SetItemCurrentViewHolder) holder).thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.noimg));
                // The placeholder is set first so a recycled holder never shows the previous
                // item's image while Glide loads, or when there are no images.
                if(setItemList.get(i).getImages().size() > 0){
                    // The load is skipped when Helpers.isValidGlideContext rejects the activity,
                    // and the row keeps the placeholder.
                    if(Helpers.isValidGlideContext(activity)) {
                        Glide
                                .with(activity)
                                .load(setItemList.get(i).getImages().get(0).replaceAll(" ", "%20"))
                                .into(((SetItemCurrentViewHolder) holder).thumbnail);
                    }

                    ((SetItemCurrentViewHolder) holder).thumbnail.setOnClickListener(v -> {
                        // The slider opens at the first image with the item's full image list. The
                        // cast requires getImages to return an ArrayList, and "itemImage" is the
                        // shared-element name for the transition.
                        Intent intent = new Intent(activity, FullscreenImageSliderActivity.class);
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("images", (ArrayList <String>) setItemList.get(i).getImages());
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(activity, ((SetItemCurrentViewHolder) holder).thumbnail, "itemImage");
                        activity.startActivity(intent, options.toBundle());
                    });
                }else{
                    ((SetItemCurrentViewHolder) holder).thumbnail.setOnClickListener(view -> {
                        // With no images, tapping the thumbnail offers image options for this
                        // item's id instead of opening the slider.
                        InventoryHelper.showImageOptionDialog(activity, null, setItemList.get(i).getItemId());
                    });
                }

                ((SetItemCurrentViewHolder) holder).title.setText(setItemList.get(i).getDescription());
                ((SetItemCurrentViewHolder) holder).grade.setText(setItemList.get(i).getDisplayGrade());
                ((SetItemCurrentViewHolder) holder).certNo.setText(String.format(activity.getString(R.string.cert_number), setItemList.get(i).getCertNo()));
                ((SetItemCurrentViewHolder) holder).pop.setText(activity.getString(R.string.pop, Helpers.convertPopToString(setItemList.get(i).getPop())));
                ((SetItemCurrentViewHolder) holder).popHigher.setText(activity.getString(R.string.pop_higher, Helpers.convertPopToString(setItemList.get(i).getPopHigher())));

                // The replace button follows the same rule as the needed row's add button: it is
                // shown with its count only when the count is positive.
                int replaceCount = setItemList.get(i).getAddReplaceCount();
                if(replaceCount > 0){
                    ((SetItemCurrentViewHolder) holder).replaceItem.setVisibility(View.VISIBLE);
                    ((SetItemCurrentViewHolder) holder).replaceItem.setText(String.format(activity.getString(R.string.replace_count), replaceCount));
                    ((SetItemCurrentViewHolder) holder).replaceItem.setOnClickListener(view -> {

                        AnalyticsHelper.sendEvent(TAG, "add_replace_dialog");

                        AddReplaceDialogFragment frag = new AddReplaceDialogFragment();
                        frag.newInstance(setItemList.get(i).getCompositeItemId(), setId, setItemList.get(i).getDescription() )
                                .show(activity.getFragmentManager(), TAG);
                    });
                } else{
                    ((SetItemCurrentViewHolder) holder).replaceItem.setVisibility(View.GONE);
                }

                ((SetItemCurrentViewHolder) holder).removeItem.setOnClickListener(view -> {
                    // The removal runs only from the dialog's confirm button; cancelling or Close
                    // does nothing.
                    showConfirmationDialog(activity.getString(R.string.remove_item_warning), activity.getString(R.string.remove_item), (dialog, which) -> {

                        AnalyticsHelper.sendEvent(TAG, "remove_item_from_set");

                        // The progress dialog is shown only when the host is a SetDetailActivity;
                        // other hosts get no progress UI.
                        if(activity instanceof SetDetailActivity){
                            ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.removing_item_progress));
                        }

                        // Both ids are sent as strings, and no result listener is passed.
                        Helpers.removeItemFromSet(activity, TAG, String.valueOf(setId), String.valueOf(setItemList.get(i).getItemId()));
                    });
                });

                break;
            case SET_HEADER:
                final SetHeaderViewHolder setHeaderViewHolder = (SetHeaderViewHolder)holder;

                // The header is bound entirely from setDetails, so updateSetItemList's new model
                // reaches it through notifyDataSetChanged.
                setHeaderViewHolder.setName.setText(setDetails.getSetName());
                setHeaderViewHolder.compositeName.setText(setDetails.getCompositeName());
                setHeaderViewHolder.completion.setText(activity.getString(R.string.set_completion_percent, setDetails.getCompletion()));
                setHeaderViewHolder.grade.setText(activity.getString(R.string.set_grade_string, setDetails.getGrade()));
                setHeaderViewHolder.rating.setText(activity.getString(R.string.set_rating_string, setDetails.getRating()));
                setHeaderViewHolder.rank.setText(activity.getString(R.string.set_header_rank, setDetails.getRank()));
                setHeaderViewHolder.totalCost.setText(activity.getString(R.string.total_cost, setDetails.getTotalCost()));
                setHeaderViewHolder.totalPrice.setText(activity.getString(R.string.total_price, setDetails.getTotalPrice()));
                setHeaderViewHolder.setActions.setOnClickListener(view -> showBottomSheetDialog());

                setHeaderViewHolder.edit.setOnClickListener(view -> {
                    AnalyticsHelper.sendEvent(TAG, "edit_set_details_dialog_view");
                    EditSetDetailsDialogFragment frag = new EditSetDetailsDialogFragment();
                    frag.newInstance(String.valueOf(setId)).show(activity.getFragmentManager(), TAG);
                });

                // The album button label depends on whether the set already has an album; both
                // labels open the same page.
                if(setDetails.hasAlbum()){
                    setHeaderViewHolder.digitalAlbum.setText(activity.getString(R.string.edit_album));
                }else{
                    setHeaderViewHolder.digitalAlbum.setText((activity.getString(R.string.create_album)));
                }

                setHeaderViewHolder.digitalAlbum.setOnClickListener(view -> {
                    AnalyticsHelper.sendEvent(TAG, "set_album");
                    Intent setDigitalAlbumIntent = new Intent(activity, WebviewActivity.class);
                    // The page address comes from a string resource formatted with the set id, and
                    // the set name becomes the screen title.
                    setDigitalAlbumIntent.putExtra("url", activity.getString(R.string.set_digital_album, setId));
                    setDigitalAlbumIntent.putExtra("title", setDetails.getSetName());
                    activity.startActivity(setDigitalAlbumIntent);
                });

                break;
        }

    }

    private void showBottomSheetDialog() {
        // The sheet groups the set-wide actions. Each button dismisses the sheet before any
        // confirmation or request, so only one dialog is on screen at a time.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        // Inflated with no parent because the sheet becomes its parent through setContentView.
        View view = activity.getLayoutInflater()
                .inflate(R.layout.set_actions_bottom_sheet_dialog, null);

        final Button removeAll = (Button) view.findViewById(R.id.remove_all);
        final Button addBest = (Button) view.findViewById(R.id.add_best_available);
        final Button retire = (Button) view.findViewById(R.id.retire_set);
        final Button delete = (Button) view.findViewById(R.id.delete_set);

        // Remove-all asks for confirmation first. Its listener hides the progress dialog on both
        // success and failure.
        removeAll.setOnClickListener(v -> {

            AnalyticsHelper.sendEvent(TAG, "remove_all_items_from_set");

            bottomSheetDialog.dismiss();

            showConfirmationDialog(activity.getString(R.string.remove_all_items_warning), activity.getString(R.string.remove_all_items), (dialog, which) -> {

                AnalyticsHelper.sendEvent(TAG, "remove_all_items_from_set_confirm");

                if(activity instanceof SetDetailActivity){
                    ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.removing_items_progress));
                }

                Helpers.removeAllItemsFromSet(activity, TAG, String.valueOf(setId), new OnResultListener() {
                    @Override
                    public void onResultSuccess(SetActionsResponse setActionsResponse) {
                        if(activity instanceof SetDetailActivity){ ((SetDetailActivity)activity).hideProgressDialog(); }
                    }

                    @Override
                    public void onResultFailure() {
                        if(activity instanceof SetDetailActivity){ ((SetDetailActivity)activity).hideProgressDialog(); }
                    }
                });
            });
        });

        // Add-best-available runs at once, with no confirmation. Progress is hidden on either
        // outcome.
        addBest.setOnClickListener(v -> {

            AnalyticsHelper.sendEvent(TAG, "add_best_available");

            bottomSheetDialog.dismiss();

            if(activity instanceof SetDetailActivity){
                ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.adding_best_progress));
            }

            Helpers.addBestAvailableToSet(activity, TAG, String.valueOf(setId), new OnResultListener() {
                @Override
                public void onResultSuccess(SetActionsResponse setActionsResponse) {
                    if(activity instanceof SetDetailActivity){ ((SetDetailActivity)activity).hideProgressDialog(); }
                }

                @Override
                public void onResultFailure() {
                    if(activity instanceof SetDetailActivity){ ((SetDetailActivity)activity).hideProgressDialog(); }
                }
            });
        });

        // The completion string has every "%" removed and is parsed as a float, so it must be
        // numeric once they are gone, or parseFloat throws.
        float setCompletion = Float.parseFloat(setDetails.getCompletion().replaceAll("%", ""));

        // Retiring is offered only from 90 percent completion. For example, "92.5%" parses to 92.5
        // and shows the button, while "89%" hides it.
        if(setCompletion >= 90.0f) {
            retire.setVisibility(View.VISIBLE);
            retire.setOnClickListener(v -> {

                bottomSheetDialog.dismiss();

                // Two choices: the positive button retires only the set (false), and the negative
                // button retires the set together with its inventory (true).
                removeSetConfirmation(activity.getString(R.string.retire_set_explanation), activity.getString(R.string.retire_set), activity.getString(R.string.retire_set_inventory), (dialog, which) -> {

                    AnalyticsHelper.sendEvent(TAG, "retire_set_only");

                    if(activity instanceof SetDetailActivity){
                        ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.retiring_set_progress));
                    }

                    // On success the progress dialog is hidden and the detail screen closes. On
                    // failure a network error toast is shown.
                    Helpers.retireSet(activity, TAG, String.valueOf(setId), false, new OnResultListener() {
                        @Override
                        public void onResultSuccess(SetActionsResponse setActionsResponse) {
                            if(activity instanceof SetDetailActivity){
                                ((SetDetailActivity)activity).hideProgressDialog();
                                ((SetDetailActivity)activity).finish();
                            }
                        }

                        @Override
                        public void onResultFailure() {
                            if(activity instanceof SetDetailActivity){
                                ((SetDetailActivity)activity).showNetworkErrorToast();
                            }
                        }
                    });
                }, (dialog, which) -> {

                    AnalyticsHelper.sendEvent(TAG, "retire_set_and_inventory");

                    if(activity instanceof SetDetailActivity){
                        ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.retiring_set_inventory_progress));
                    }

                    // Same flow as the set-only retire, with the inventory flag set to true.
                    Helpers.retireSet(activity, TAG, String.valueOf(setId), true, new OnResultListener() {
                        @Override
                        public void onResultSuccess(SetActionsResponse setActionsResponse) {
                            if(activity instanceof SetDetailActivity){
                                ((SetDetailActivity)activity).hideProgressDialog();
                                ((SetDetailActivity)activity).finish();
                            }
                        }

                        @Override
                        public void onResultFailure() {
                            if(activity instanceof SetDetailActivity){
                                ((SetDetailActivity)activity).showNetworkErrorToast();
                            }
                        }
                    });
                });
            });
        } else{
            retire.setVisibility(View.GONE);
        }

        // Delete is always offered, with the same two choices as retire: set only, or set with
        // inventory.
        delete.setOnClickListener(v -> {

            bottomSheetDialog.dismiss();

            // The first listener deletes only the set and the second also deletes inventory,
            // matching removeSetConfirmation's positive and negative buttons.
            removeSetConfirmation(activity.getString(R.string.delete_set_explanation), activity.getString(R.string.delete_set), activity.getString(R.string.delete_set_inventory), (dialog, which) -> {

                AnalyticsHelper.sendEvent(TAG, "delete_set_only");

                if(activity instanceof SetDetailActivity){
                    ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.deleting_set_progress));
                }

                Helpers.deleteSet(activity, TAG, String.valueOf(setId), false, new OnResultListener() {
                    @Override
                    public void onResultSuccess(SetActionsResponse setActionsResponse) {
                        if(activity instanceof SetDetailActivity){
                            // Sets the "updateSets" flag in private shared preferences before
                            // closing, so another screen can see that the set list changed.
                            activity.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).edit().putBoolean("updateSets",true).apply();
                            ((SetDetailActivity)activity).hideProgressDialog();
                            ((SetDetailActivity)activity).finish();
                        }
                    }

                    @Override
                    public void onResultFailure() {
                        if(activity instanceof SetDetailActivity){
                            ((SetDetailActivity)activity).showNetworkErrorToast();
                        }
                    }
                });
            }, (dialog, which) -> {

                // Same as set-only delete but with the inventory flag true, including the
                // "updateSets" flag on success.
                AnalyticsHelper.sendEvent(TAG, "delete_set_and_inventory");

                if(activity instanceof SetDetailActivity){
                    ((SetDetailActivity)activity).showProgressDialog(activity.getString(R.string.deleting_set_inventory_progress));
                }

                Helpers.deleteSet(activity, TAG, String.valueOf(setId), true, new OnResultListener() {
                    @Override
                    public void onResultSuccess(SetActionsResponse setActionsResponse) {
                        if(activity instanceof SetDetailActivity){
                            activity.getSharedPreferences("com.psacard.setregistry", Context.MODE_PRIVATE).edit().putBoolean("updateSets",true).apply();
                            ((SetDetailActivity)activity).hideProgressDialog();
                            ((SetDetailActivity)activity).finish();
                        }
                    }

                    @Override
                    public void onResultFailure() {
                        if(activity instanceof SetDetailActivity){
                            ((SetDetailActivity)activity).showNetworkErrorToast();
                        }
                    }
                });
            });
        });

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();

    }

    /**
     * listener1 goes on the positive button labelled title, and listener2 on the negative button
     * labelled multiText. Close, back or a tap outside cancels without running either one.
     */
    private void removeSetConfirmation(String explanation, String title, String multiText,  DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2){

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
            .setMessage(explanation)
            .setCancelable(true)
            .setNeutralButton(activity.getString(R.string.close), (dialog1, which) -> dialog1.cancel())
            .setNegativeButton(multiText, listener2)
            .setPositiveButton(title, listener1);

        dialog.create().show();

    }

    /**
     * The confirming action sits on the negative button slot with Close as the neutral one;
     * cancelling runs no listener.
     */
    private void showConfirmationDialog(String body, String title, DialogInterface.OnClickListener listener){

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.warning_title))
            .setMessage(body)
            .setCancelable(true)
            .setNeutralButton(activity.getString(R.string.close), (dialog1, which) -> dialog1.cancel())
            .setNegativeButton(title, listener);

        dialog.create().show();

    }

    /**
     * pos is a setItemList index, already shifted by one from the adapter position. The item's
     * shop value is opened as the web view's URL.
     */
    private void launchCollectorsUrl(int pos){
        AnalyticsHelper.sendEvent(TAG, "shop_tapped");

        Intent shopIntent = new Intent(activity, WebviewActivity.class);
        shopIntent.putExtra("title", "Set Match");
        shopIntent.putExtra("url", setItemList.get(pos).getShop());
        activity.startActivity(shopIntent);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. Every other position reads setItemList at position
        // minus one.
        if(position == 0){
            return SET_HEADER;
        }

        // The row type depends only on the item id: 0 gives the needed layout, anything else gives
        // the owned layout, whatever the add/replace count is.
        if(setItemList.get(position-1).getItemId() == 0){
            return NEEDS_ITEM_VIEW_TYPE;
        }else{
            return HAS_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each type inflates its own layout without attaching it, because RecyclerView adds the
        // view itself.
        switch (viewType) {
            case NEEDS_ITEM_VIEW_TYPE:
                View needsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_item_needed, parent, false);
                return new SetItemNeededViewHolder(needsView);
            case HAS_ITEM_VIEW_TYPE:
                View hasView = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_item_current, parent, false);
                return new SetItemCurrentViewHolder(hasView);
            case SET_HEADER:
                View setHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_header_card, parent, false);
                return new SetHeaderViewHolder(setHeaderView);

            default:
                return null;
        }

    }

    /**
     * ViewHolder when user doesn't have this item
     */
    public class SetItemNeededViewHolder extends RecyclerView.ViewHolder{

        /**
         * The fields are bound by id from the needed-item layout, and onBindViewHolder fills and
         * resets them on each bind.
         */
        protected LinearLayout container;
        protected ImageView placeholder;
        protected TextView title;
        protected TextView weight;
        protected Button shop;
        protected Button addItem;

        public SetItemNeededViewHolder(View v){
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);
            placeholder = (ImageView) v.findViewById(R.id.placeholder);
            title = (TextView) v.findViewById(R.id.title);
            weight = (TextView) v.findViewById(R.id.weight);
            shop = (Button) v.findViewById(R.id.shopButton);
            addItem = (Button) v.findViewById(R.id.addItemButton);
        }

    }

    /**
     * ViewHolder when user does have the item
     */
    public class SetItemCurrentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The container comes from the card_view id and handles the tap that opens the item's own
         * screen.
         */
        protected LinearLayout container;
        protected TextView title;
        protected TextView pop;
        protected TextView popHigher;
        protected TextView grade;
        protected TextView certNo;
        protected ImageView thumbnail;
        protected ImageView finestBadge;
        protected Button replaceItem;
        protected Button removeItem;

        public SetItemCurrentViewHolder(View v){
            super(v);
            container = (LinearLayout) v.findViewById(R.id.card_view);
            title = (TextView) v.findViewById(R.id.title);
            pop = (TextView) v.findViewById(R.id.pop);
            popHigher = (TextView) v.findViewById(R.id.popHigher);
            grade = (TextView) v.findViewById(R.id.grade);
            certNo = (TextView) v.findViewById(R.id.certNo);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            finestBadge = (ImageView) v.findViewById(R.id.finestBadge);
            replaceItem = (Button) v.findViewById(R.id.replaceItemButton);
            removeItem = (Button) v.findViewById(R.id.removeItemButton);
            // The holder listens on the whole card, so a tap anywhere the thumbnail and buttons
            // don't take opens the item screen.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ItemActivityPSA.class);
            // Reads the position at tap time, not bind time, and subtracts one for the header to
            // find the tapped item's id.
            intent.putExtra("itemId", setItemList.get(this.getAdapterPosition()-1).getItemId());
            // Started for a result, so the host activity's onActivityResult receives request code
            // 1234 when the item screen returns.
            activity.startActivityForResult(intent, 1234);
        }

    }

    /**
     * Holds the views of the summary card at adapter position 0. The SET_HEADER branch of
     * onBindViewHolder fills them from setDetails and wires the actions, edit and album buttons.
     */
    public class SetHeaderViewHolder extends RecyclerView.ViewHolder{

        protected TextView setName;
        protected TextView compositeName;
        protected TextView completion;
        protected TextView totalCost;
        protected TextView totalPrice;
        protected TextView grade;
        protected TextView rating;
        protected Button setActions;
        protected TextView rank;
        protected ImageButton edit;
        protected Button digitalAlbum;

        /**
         * Looks up each header view once by id, so binding only sets text and listeners.
         */
        public SetHeaderViewHolder(View v){
            super(v);
            setName = (TextView) v.findViewById(R.id.set_name);
            compositeName = (TextView) v.findViewById(R.id.composite_name);
            completion = (TextView) v.findViewById(R.id.completion);
            totalCost = (TextView) v.findViewById(R.id.total_cost);
            totalPrice = (TextView) v.findViewById(R.id.total_price);
            grade = (TextView) v.findViewById(R.id.grade);
            rating = (TextView) v.findViewById(R.id.rating);
            setActions = (Button) v.findViewById(R.id.set_actions);
            rank = (TextView) v.findViewById(R.id.rank);
            edit = (ImageButton) v.findViewById(R.id.edit);
            digitalAlbum = (Button)v.findViewById(R.id.set_album);
        }

    }


}
