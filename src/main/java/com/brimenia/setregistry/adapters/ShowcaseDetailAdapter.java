/*
 * Backs a RecyclerView showing one showcase: an optional header card at adapter position 0,
 * followed by one card per item. Items arrive as a ShowcaseAvailableItemsModel and are copied into
 * three lists. Searches filter currentList into showcaseItemList, the list that binding and
 * getItemCount read, and the stored query is reapplied whenever the items or the header are
 * replaced. Item and header rows wire buttons that open image, item, move, edit and album screens,
 * or confirmation dialogs. The confirm actions post removal or deletion requests through
 * NetworkHelper, then ask a ShowcaseDetailActivity host to show or hide progress, refresh or
 * finish. Whenever a header is set, each item's index is its adapter position minus one.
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
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.fragments.EditShowcaseDetailsDialogFragment;
import com.brimenia.setregistry.fragments.MoveItemDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.models.showcases.ShowcaseAvailableItemsModel;
import com.brimenia.setregistry.models.showcases.ShowcaseItemImageModel;
import com.brimenia.setregistry.models.showcases.ShowcaseItemModel;
import com.brimenia.setregistry.models.showcases.ShowcaseModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShowcaseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ShowcaseDetailAdapter";
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM_VIEW_TYPE = 1;
    private static final int SHOWCASE_HEADER = 2;
    private Activity activity;
    /**
     * Fills the remove, remove-all and delete URLs, and is passed to the move and edit dialogs.
     */
    private int showcaseId;
    private List<ShowcaseItemModel> showcaseItemList = new ArrayList<>();
    private List<ShowcaseItemModel> tempList = new ArrayList<>();
    private List<ShowcaseItemModel> currentList = new ArrayList<>();
    /**
     * When non-null, this takes adapter position 0 and shifts every item row down by one.
     */
    private ShowcaseModel showcaseHeader;
    /**
     * Last query given to setSearchFilter or updateQueryText; it is reapplied after the items or
     * the header are replaced.
     */
    private String currentQueryText = "";

    /**
     * The three lists are copies of model.getItems(): showcaseItemList is what is shown,
     * currentList is the unfiltered source that searches run against, and tempList is a third copy
     * kept in step on reload and reverse. If model is null all three stay empty, and getItemCount
     * then counts the header alone.
     */
    public ShowcaseDetailAdapter(Activity activity, ShowcaseModel showcaseHeader, ShowcaseAvailableItemsModel model, int showcaseId) {
        this.activity = activity;
        this.showcaseId = showcaseId;
        if (showcaseHeader != null)
            this.showcaseHeader = showcaseHeader;
        if (model != null) {
            this.showcaseItemList = new ArrayList<>();
            this.showcaseItemList.addAll(model.getItems());
            currentList = new ArrayList<>();
            currentList.addAll(showcaseItemList);
            tempList = new ArrayList<>();
            tempList.addAll(showcaseItemList);
        }
    }

    /**
     * Replaces all three lists with fresh copies of model.getItems(), which drops any earlier
     * reverse, then re-runs the stored query so the shown list stays filtered. model must be
     * non-null.
     */
    public void updateShowcaseItemList(ShowcaseAvailableItemsModel model) {
        this.showcaseItemList = new ArrayList<>();
        this.showcaseItemList.addAll(model.getItems());
        currentList = new ArrayList<>();
        currentList.addAll(showcaseItemList);
        tempList = new ArrayList<>();
        tempList.addAll(showcaseItemList);
        setSearchFilter(currentQueryText);
        notifyDataSetChanged();
    }

    /**
     * The header may be set to null here, which removes the header row and makes item indices
     * equal adapter positions.
     */
    public void updateShowcaseHeader(ShowcaseModel model) {
        this.showcaseHeader = model;
        setSearchFilter(currentQueryText);
        notifyDataSetChanged();
    }

    /**
     * All three lists are reversed together so that a later setSearchFilter or flushFilter, which
     * copy from currentList, keeps the reversed order. A reload through updateShowcaseItemList
     * restores the model's order.
     */
    public void reverseSortOrder() {
        Collections.reverse(showcaseItemList);
        Collections.reverse(currentList);
        Collections.reverse(tempList);
        notifyDataSetChanged();
    }

    /**
     * Shows every item again but keeps currentQueryText, so a later updateShowcaseItemList or
     * updateShowcaseHeader applies the old query again.
     */
    public void flushFilter() {
        showcaseItemList.clear();
        showcaseItemList.addAll(currentList);
        notifyDataSetChanged();
    }

    /**
     * Only stores the text; nothing is filtered until setSearchFilter runs, either directly or
     * through one of the update methods.
     */
    public void updateQueryText(String text) {
        this.currentQueryText = text;
    }

    /**
     * Every whitespace-separated term must match at least one field: spec description or display
     * grade ignoring case, or cert number as an exact-case substring. For example, "1881 ms65"
     * keeps an item described "1881-S $1" with grade "MS65". An empty or blank query splits into
     * one empty term, which every non-null field contains, so an item is dropped only if all three
     * fields are null.
     */
    public void setSearchFilter(String text) {
        this.currentQueryText = text;
        showcaseItemList.clear();
        // trim removes leading whitespace, so split yields no leading empty term, and the array
        // always has at least one element, so add is assigned for each item before it is read.
        // text must be non-null because trim is called on it.
        String[] searchTerms = text.trim().split("\\s+");
        boolean add = false;
        for (int i = 0; i < currentList.size(); i++) {
            // Any term that matches none of the three fields clears add and stops checking the
            // remaining terms, which drops the item.
            for (String term : searchTerms) {
                if (currentList.get(i).getSpecDescription() != null && currentList.get(i).getSpecDescription().toLowerCase().contains(term.toLowerCase())) {
                    add = true;
                } else if (currentList.get(i).getCertNumber() != null && currentList.get(i).getCertNumber().contains(term)) {
                    add = true;
                } else if (currentList.get(i).getDisplayGrade() != null && currentList.get(i).getDisplayGrade().toLowerCase().contains(term.toLowerCase())) {
                    add = true;
                } else {
                    add = false;
                    break;
                }
            }
            if (add) {
                showcaseItemList.add(currentList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: a header and 5 shown items give 6 rows; with no header the same items give 5.
        int itemCount = 0;
        if (showcaseItemList != null) {
            itemCount = showcaseItemList.size();
        }
        if (showcaseHeader != null) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        switch (holder.getItemViewType()) {
            case ITEM_VIEW_TYPE:
                // Converts the adapter position to an index into showcaseItemList; with a header,
                // adapter position 3 is item index 2.
                int position = pos;
                if (showcaseHeader != null) {
                    position = pos - 1;
                }
                // The click lambdas below capture this bind-time index rather than reading the
                // holder's position when clicked.
                final int itemPos = position;
                final ShowcaseItemViewHolder itemViewHolder = (ShowcaseItemViewHolder) holder;
                // Rows are recycled, so the placeholder is set first; otherwise a row whose item
                // has no images, or whose Glide load is skipped, could keep the previous item's
                // picture.
                itemViewHolder.thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.noimg));
                // Only the first image is loaded as the thumbnail; if the helper rejects the
                // activity as a Glide context, the placeholder stays.
                if (showcaseItemList.get(position).getImages().size() > 0) {
                    if (Helpers.isValidGlideContext(activity)) {
                        Glide.with(activity)
                                .load(Helpers.getUserImageUrl(activity, showcaseItemList.get(position).getImages().get(0).isOfficial(),
                                        showcaseItemList.get(position).getImages().get(0).getCertNumber(),
                                        showcaseItemList.get(position).getImages().get(0).getImagePath(),
                                        showcaseItemList.get(position).getItemId(),
                                        showcaseItemList.get(position).getImages().get(0).getMemberId()))
                                .into(itemViewHolder.thumbnail);
                    }
                    // URLs for every image of the item, built the same way as the thumbnail's, are
                    // handed to the full-screen slider.
                    final ArrayList<String> images = new ArrayList<>();
                    for (ShowcaseItemImageModel imageModel : showcaseItemList.get(position).getImages()) {
                        images.add(Helpers.getUserImageUrl(activity, imageModel.isOfficial(), imageModel.getCertNumber(), imageModel.getImagePath(),
                                showcaseItemList.get(position).getItemId(), imageModel.getMemberId()));
                    }
                    itemViewHolder.thumbnail.setOnClickListener(view -> {
                        Intent intent = new Intent(activity, FullscreenImageSliderActivity.class);
                        // The slider opens on index 0, the image shown as the thumbnail, and the
                        // thumbnail view is the shared element named itemImage.
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("images", images);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, itemViewHolder.thumbnail, "itemImage");
                        activity.startActivity(intent, options.toBundle());
                    });
                } else {
                    // With no images, tapping the placeholder opens the image options for this
                    // item instead of the slider; a listener is set in both branches, so a
                    // recycled view never keeps the other branch's listener.
                    itemViewHolder.thumbnail.setOnClickListener(view -> InventoryHelper.showImageOptionDialog(activity, null, showcaseItemList.get(itemPos).getItemId()));
                }
                // Shows sortOrder plus one, so an item with sort order 0 is shown as 1.
                itemViewHolder.itemPosition.setText(String.valueOf(showcaseItemList.get(position).getSortOrder() + 1));
                itemViewHolder.specDescription.setText(showcaseItemList.get(position).getSpecDescription());
                itemViewHolder.grade.setText(showcaseItemList.get(position).getDisplayGrade());
                itemViewHolder.certNo.setText(String.format(activity.getString(R.string.cert_number), showcaseItemList.get(position).getCertNumber()));
                itemViewHolder.pop.setText(activity.getString(R.string.pop, Helpers.convertPopToString(showcaseItemList.get(position).getPopulation())));
                itemViewHolder.popHigher.setText(activity.getString(R.string.pop_higher, Helpers.convertPopToString(showcaseItemList.get(position).getPopulationHigher())));
                // The move dialog gets the showcase id, the number of items currently shown and
                // this item's id.
                itemViewHolder.moveItem.setOnClickListener(view -> new MoveItemDialogFragment().newInstance(showcaseId, showcaseItemList.size(),
                        showcaseItemList.get(itemPos).getItemId()).show(activity.getFragmentManager().beginTransaction(), TAG));
                // Removal runs only after the user confirms in the warning dialog.
                itemViewHolder.removeItem.setOnClickListener(view -> showConfirmationDialog(activity.getString(R.string.remove_item_warning),
                        activity.getString(R.string.remove_item),
                        (dialog, id) -> removeItem(itemPos)));
                break;
            case SHOWCASE_HEADER:
                final ShowcaseHeaderViewHolder showcaseHeaderViewHolder = (ShowcaseHeaderViewHolder) holder;
                showcaseHeaderViewHolder.showcaseName.setText(showcaseHeader.getShowcaseName());
                showcaseHeaderViewHolder.categoryName.setText(showcaseHeader.getCategoryName());
                // The actions button opens the bottom sheet with the remove-all and
                // delete-showcase choices.
                showcaseHeaderViewHolder.showcaseActions.setOnClickListener(view -> showBottomSheetDialog());
                showcaseHeaderViewHolder.edit.setOnClickListener(view -> {
                    AnalyticsHelper.sendEvent(TAG, "edit_showcase_details_dialog_view");
                    EditShowcaseDetailsDialogFragment dialogFragment = new EditShowcaseDetailsDialogFragment().newInstance(showcaseId);
                    dialogFragment.show(activity.getFragmentManager(), TAG);
                });
                // The label depends on whether the showcase already has an album; both labels open
                // the same album page.
                if (showcaseHeader.hasAlbum()) {
                    showcaseHeaderViewHolder.digitalAlbum.setText(activity.getString(R.string.edit_album));
                } else {
                    showcaseHeaderViewHolder.digitalAlbum.setText(activity.getString(R.string.create_album));
                }
                showcaseHeaderViewHolder.digitalAlbum.setOnClickListener(view -> {
                    AnalyticsHelper.sendEvent(TAG, "showcase_album");
                    Intent webviewIntent = new Intent(activity, WebviewActivity.class);
                    // The album URL is formatted from a string resource with the showcase id, and
                    // the showcase name becomes the page title.
                    webviewIntent.putExtra("url", activity.getString(R.string.showcase_digital_album, showcaseHeader.getShowcaseId()));
                    webviewIntent.putExtra("title", showcaseHeader.getShowcaseName());
                    activity.startActivity(webviewIntent);
                });
                break;
        }
    }

    /**
     * Posts a removal request for the single item at index pos in showcaseItemList, with a body
     * such as {"ItemIds":[42]} for item id 42. The list is not changed here. On success the host's
     * refreshData is called; on error only the progress dialog is hidden.
     */
    private void removeItem(final int pos) {
        AnalyticsHelper.sendEvent(TAG, "remove_item_from_showcase");
        // Progress and refresh are driven only when the host is a ShowcaseDetailActivity; with any
        // other Activity the request is still sent but gives no visible feedback.
        if (activity instanceof ShowcaseDetailActivity) {
            ((ShowcaseDetailActivity) activity).showProgressDialog(activity.getString(R.string.removing_item_progress));
        }
        String jsonBody = "{\"ItemIds\":[" + showcaseItemList.get(pos).getItemId() + "]}";
        NetworkHelper.postRawBody(activity, TAG, activity.getString(R.string.showcase_remove_items_url, showcaseId), Object.class,
                jsonBody,
                response -> {
                    if (activity instanceof ShowcaseDetailActivity) {
                        ((ShowcaseDetailActivity) activity).hideProgressDialog();
                        ((ShowcaseDetailActivity) activity).refreshData();
                    }
                },
                error -> {
                    error.printStackTrace();
                    if (activity instanceof ShowcaseDetailActivity) {
                        ((ShowcaseDetailActivity) activity).hideProgressDialog();
                    }
                });
    }

    /**
     * Builds the showcase actions sheet; each button dismisses the sheet before showing its own
     * confirmation, so only one dialog is on screen at a time.
     */
    private void showBottomSheetDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        View customView = activity.getLayoutInflater().inflate(R.layout.showcase_actions_bottom_sheet_dialog, null);
        Button removeAll = (Button) customView.findViewById(R.id.remove_all);
        Button deleteSet = (Button) customView.findViewById(R.id.delete_set);
        removeAll.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "remove_all_items_from_showcase");
            bottomSheetDialog.dismiss();
            showConfirmationDialog(activity.getString(R.string.remove_all_items_warning),
                    activity.getString(R.string.remove_all_items),
                    (dialog, id) -> {
                        AnalyticsHelper.sendEvent(TAG, "remove_all_items_from_showcase_confirm");
                        if (activity instanceof ShowcaseDetailActivity) {
                            ((ShowcaseDetailActivity) activity).showProgressDialog(activity.getString(R.string.removing_items_progress));
                        }
                        // An empty parameter map is posted; the showcase id in the URL selects the
                        // showcase whose items are cleared.
                        NetworkHelper.post(activity, TAG, activity.getString(R.string.showcase_remove_all_items_url, showcaseId),
                                Object.class, new HashMap<String, String>(),
                                response -> {
                                    if (activity instanceof ShowcaseDetailActivity) {
                                        ((ShowcaseDetailActivity) activity).refreshData();
                                        ((ShowcaseDetailActivity) activity).hideProgressDialog();
                                    }
                                },
                                error -> {
                                    if (activity instanceof ShowcaseDetailActivity) {
                                        ((ShowcaseDetailActivity) activity).hideProgressDialog();
                                    }
                                });
                    });
        });
        deleteSet.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            removeShowcaseConfirmation(activity.getString(R.string.delete_showcase_explanation),
                    activity.getString(R.string.delete_showcase),
                    (dialog, id) -> {
                        AnalyticsHelper.sendEvent(TAG, "delete_showcase");
                        if (activity instanceof ShowcaseDetailActivity) {
                            ((ShowcaseDetailActivity) activity).showProgressDialog(activity.getString(R.string.deleting_showcase_progress));
                        }
                        NetworkHelper.post(activity, TAG, activity.getString(R.string.delete_showcase_url, showcaseId),
                                Object.class, new HashMap<String, String>(),
                                response -> {
                                    if (activity instanceof ShowcaseDetailActivity) {
                                        // After a successful delete, the updateShowcases flag is
                                        // set to true in the app's private preferences, then the
                                        // progress dialog is hidden and the screen is closed.
                                        activity.getSharedPreferences("com.psacard.setregistry",
                                                Context.MODE_PRIVATE).edit().putBoolean("updateShowcases", true).apply();
                                        ((ShowcaseDetailActivity) activity).hideProgressDialog();
                                        ((ShowcaseDetailActivity) activity).finish();
                                    }
                                },
                                error -> {
                                    if (activity instanceof ShowcaseDetailActivity) {
                                        ((ShowcaseDetailActivity) activity).hideProgressDialog();
                                    }
                                });
                    });
        });
        bottomSheetDialog.setContentView(customView);
        bottomSheetDialog.show();
    }

    /**
     * Confirmation with no title, with Close as the neutral button and the given action on the
     * positive button; it is used for deleting the showcase.
     */
    private void removeShowcaseConfirmation(String message, String positiveText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(true)
                .setNeutralButton(activity.getString(R.string.close), (dialog, id) -> dialog.cancel());
        builder.setPositiveButton(positiveText, listener).create().show();
    }

    /**
     * Warning-titled confirmation: Close cancels, and the given action is attached to the negative
     * button, labelled with positiveText.
     */
    private void showConfirmationDialog(String message, String positiveText, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.warning_title))
                .setMessage(message)
                .setCancelable(true)
                .setNeutralButton(activity.getString(R.string.close), (dialog, id) -> dialog.cancel())
                .setNegativeButton(positiveText, listener)
                .create();
        alertDialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 only when one is set; every other position is an item.
        if (position == 0 && showcaseHeader != null) {
            return SHOWCASE_HEADER;
        }
        return ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_item, parent, false);
                viewHolder = new ShowcaseItemViewHolder(view);
                return viewHolder;
            case SHOWCASE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_header_card, parent, false);
                viewHolder = new ShowcaseHeaderViewHolder(view);
                return viewHolder;
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    public class ShowcaseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected LinearLayout container;
        protected TextView specDescription;
        protected TextView pop;
        protected TextView popHigher;
        protected TextView grade;
        protected TextView certNo;
        protected ImageView thumbnail;
        protected Button moveItem;
        protected Button removeItem;
        protected TextView itemPosition;

        public ShowcaseItemViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.card_view);
            specDescription = (TextView) v.findViewById(R.id.spec_description);
            pop = (TextView) v.findViewById(R.id.pop);
            popHigher = (TextView) v.findViewById(R.id.popHigher);
            grade = (TextView) v.findViewById(R.id.grade);
            certNo = (TextView) v.findViewById(R.id.certNo);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            moveItem = (Button) v.findViewById(R.id.move_item_button);
            removeItem = (Button) v.findViewById(R.id.remove_item_button);
            itemPosition = (TextView) v.findViewById(R.id.item_position);
            // A click anywhere on the card's container opens that item's detail screen through
            // onClick below.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ItemActivityPSA.class);
            // The -1 skips the header row at adapter position 0, when a header is set.
            intent.putExtra("itemId", showcaseItemList.get(this.getAdapterPosition() - (showcaseHeader != null ? 1 : 0)).getItemId());
            // Request code 1234 is the code the host activity receives back in onActivityResult.
            activity.startActivityForResult(intent, 1234);
        }
    }

    public class ShowcaseHeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView showcaseName;
        protected TextView categoryName;
        protected Button showcaseActions;
        protected ImageButton edit;
        protected Button digitalAlbum;

        public ShowcaseHeaderViewHolder(View v) {
            super(v);
            showcaseName = (TextView) v.findViewById(R.id.showcase_name);
            categoryName = (TextView) v.findViewById(R.id.category_name);
            showcaseActions = (Button) v.findViewById(R.id.showcase_actions);
            edit = (ImageButton) v.findViewById(R.id.edit);
            digitalAlbum = (Button) v.findViewById(R.id.showcase_album);
        }
    }

}
