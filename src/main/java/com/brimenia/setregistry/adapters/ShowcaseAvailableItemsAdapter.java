/*
 * Lists graded items that can be added to a showcase, filters them by text, and sends the tapped
 * item to that showcase. The constructor's list becomes the displayed list, and setSearchFilter
 * and flushFilter rebuild it in place from the unfiltered copy in currentList. A tap posts the
 * item id to the server. When the host is ShowcaseAvailableItemsActivity, the adapter shows its
 * progress dialog during the request. On success it sets RESULT_UPDATED on the host and finishes
 * it; on error it only hides the dialog.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.AddInventoryActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.ShowcaseAvailableItemsActivity;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.showcases.ShowcaseItemModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowcaseAvailableItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ShowcaseAvailableItemsAdapter";

    /**
     * Displayed rows. This is the caller's own list object, so filtering also changes what the
     * caller holds.
     */
    private List<ShowcaseItemModel> availableItems;
    /**
     * Held as a Context although the constructor takes an Activity; the instanceof checks in
     * addItemToShowcase test it for the host activity.
     */
    private Context activity;
    /**
     * The showcase that taps add to; it is formatted into the add-item URL.
     */
    private int showcaseId;
    private List<ShowcaseItemModel> tempList;
    /**
     * Full unfiltered set that setSearchFilter and flushFilter rebuild the displayed rows from.
     */
    private List<ShowcaseItemModel> currentList;
    private String currentQueryText = "";

    public ShowcaseAvailableItemsAdapter(Activity activity, int showcaseId, List<ShowcaseItemModel> availableItems) {
        this.activity = activity;
        this.availableItems = availableItems;
        this.showcaseId = showcaseId;
        this.tempList = new ArrayList<>();
        this.tempList.addAll(availableItems);
        this.currentList = new ArrayList<>();
        this.currentList.addAll(availableItems);
    }

    @Override
    public int getItemCount() {
        return availableItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ShowcaseAvailableItemsViewHolder holder = (ShowcaseAvailableItemsViewHolder) viewHolder;
        // Resets to the placeholder before any load, so a recycled holder never keeps the previous
        // row's image when this item has no images or no image load is started.
        holder.thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.noimg));
        // Only the first image is loaded, and only when Helpers.isValidGlideContext accepts the
        // context; otherwise the placeholder stays.
        if (!availableItems.get(position).getImages().isEmpty() && Helpers.isValidGlideContext(activity)) {
            Glide.with(activity).load(Helpers
                    .getUserImageUrl(activity
                            , availableItems.get(position).getImages().get(0).isOfficial()
                            , availableItems.get(position).getImages().get(0).getCertNumber()
                            , availableItems.get(position).getImages().get(0).getImagePath()
                            , availableItems.get(position).getItemId()
                            , availableItems.get(position).getImages().get(0).getMemberId())).into(holder.thumbnail);
        }
        holder.specDescription.setText(availableItems.get(position).getSpecDescription());
        holder.certNo.setText(availableItems.get(position).getCertNumber());
        holder.grade.setText(availableItems.get(position).getDisplayGrade());
        // Population counts go through Helpers.convertPopToString before being placed in the
        // string resources.
        holder.pop.setText(activity.getString(R.string.pop,
                Helpers.convertPopToString(availableItems.get(position).getPopulation())));
        holder.popHigher.setText(activity.getString(R.string.pop_higher,
                Helpers.convertPopToString(availableItems.get(position).getPopulationHigher())));

        // The position captured at bind is used at click time to read the item id from the
        // displayed list.
        holder.container.setOnClickListener(view -> addItemToShowcase(availableItems.get(position).getItemId()));
    }

    private void addItemToShowcase(int itemId) {
        AnalyticsHelper.sendEvent(TAG, "showcase_add_item");
        if (activity instanceof ShowcaseAvailableItemsActivity) {
            ((ShowcaseAvailableItemsActivity) activity).showProgressDialog(activity.getString(R.string.adding_message));
        }

        HashMap postParams = new HashMap<>();
        // The id is sent as text: an itemId of 42 becomes "42".
        postParams.put("ItemId", itemId + "");

        // The URL comes from a string resource formatted with showcaseId, and the response body is
        // read only as a plain Object.
        NetworkHelper.post(activity, TAG, activity.getString(R.string.showcase_add_item_url, showcaseId),
                Object.class, postParams, (response) -> {
                    // On success the dialog is hidden, RESULT_UPDATED is set on the host and the
                    // host finishes. When the context is not ShowcaseAvailableItemsActivity,
                    // nothing happens here.
                    if (activity instanceof ShowcaseAvailableItemsActivity) {
                        ((ShowcaseAvailableItemsActivity) activity).hideProgressDialog();

                        ((ShowcaseAvailableItemsActivity) activity).setResult(AddInventoryActivity.RESULT_UPDATED);
                        ((ShowcaseAvailableItemsActivity) activity).finish();
                    }
                }, (error) -> {
                  // On failure the dialog is dismissed and the host stays open; nothing else is
                  // reported.
                  if (activity instanceof ShowcaseAvailableItemsActivity) {
                        ((ShowcaseAvailableItemsActivity) activity).hideProgressDialog();

                    }
                });
    }

    /**
     * Only stores the query; no filtering happens until setSearchFilter runs.
     */
    public void updateQueryText(String queryText) {
        currentQueryText = queryText;
    }

    public void setSearchFilter(String queryText) {
        currentQueryText = queryText;

        availableItems.clear();
        // Set by the inner loop for each item: it ends true only if every term was found in one of
        // the three fields.
        boolean match = false;
        // Each whitespace-separated term must appear, ignoring case, in the spec description, cert
        // number or display grade. An empty or blank query yields one empty term, which matches any
        // item with one of those fields non-null.
        String[] query = queryText.trim().split("\\s+");
        int count = currentList.size();

        for(int i = 0; i < count; i++) {
            for (String q : query) {
                if ((currentList.get(i).getSpecDescription() != null && currentList.get(i).getSpecDescription().toLowerCase().contains(q.toLowerCase())) || (currentList.get(i).getCertNumber() != null && currentList.get(i).getCertNumber().toLowerCase().contains(q.toLowerCase()))
                    || (currentList.get(i).getDisplayGrade() != null && currentList.get(i).getDisplayGrade().toLowerCase().contains(q.toLowerCase()))) {
                    match = true;
                } else {
                    match = false;
                    break;
                }
            }

            if (match) {
                availableItems.add(currentList.get(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Shows the whole unfiltered set again without changing currentQueryText.
     */
    public void flushFilter() {
        this.availableItems.clear();
        this.availableItems.addAll(currentList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.showcase_available_item, viewGroup, false);

        return new ShowcaseAvailableItemsAdapter.ShowcaseAvailableItemsViewHolder(itemView);
    }

    public class ShowcaseAvailableItemsViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout container;
        protected ImageView thumbnail;
        protected TextView specDescription;
        protected TextView grade;
        protected TextView certNo;
        protected TextView pop;
        protected TextView popHigher;

        public ShowcaseAvailableItemsViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.card_view);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            specDescription = (TextView) v.findViewById(R.id.spec_description);
            grade = (TextView) v.findViewById(R.id.grade);
            certNo = (TextView) v.findViewById(R.id.cert_no);
            pop = (TextView) v.findViewById(R.id.pop);
            popHigher = (TextView) v.findViewById(R.id.pop_higher);
        }
    }
}
