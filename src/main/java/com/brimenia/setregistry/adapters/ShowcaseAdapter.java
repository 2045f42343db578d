/*
 * Shows showcase cards in a list and filters them by a text query. The list given to the
 * constructor becomes the displayed list, which is cleared and refilled in place, while
 * currentList keeps the full unfiltered copy that each filter reads from. currentQueryText holds
 * the last query so that updateShowcases can apply it again to fresh data, and flushFilter shows
 * the full copy again. Tapping a card opens ShowcaseDetailActivity for that showcase.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.models.showcases.ShowcaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowcaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Displayed rows. This is the caller's own list object, so filtering also changes what the
     * caller holds.
     */
    private List<ShowcaseModel> showcases;
    private Context context;

    /**
     * Full unfiltered set that setSearchFilter and flushFilter rebuild the displayed rows from.
     */
    private List<ShowcaseModel> currentList;
    private String currentQueryText = "";

    public ShowcaseAdapter(Context context, List<ShowcaseModel> showcaseList) {
        this.context = context;
        this.showcases = showcaseList;
        this.currentList = new ArrayList<>();
        this.currentList.addAll(showcaseList);
    }

    public void updateShowcases(List<ShowcaseModel> showcases) {
        this.showcases.clear();
        this.showcases.addAll(showcases);

        this.currentList.clear();
        this.currentList.addAll(showcases);

        // Applies the stored query to the new data, so an active search survives a reload.
        setSearchFilter(currentQueryText);
    }

    public void flushFilter() {
        this.showcases.clear();
        this.showcases.addAll(currentList);
        notifyDataSetChanged();
    }

    /**
     * Only stores the query; it takes effect when updateShowcases applies it again.
     */
    public void updateQueryText(String queryText) {
        currentQueryText = queryText;
    }

    public void setSearchFilter(String queryText) {
        currentQueryText = queryText;

        showcases.clear();
        // Set by the inner loop for each item: it ends true only if no term was missing.
        boolean match = false;
        // Every whitespace-separated term must appear, ignoring case, in the name or the category.
        // An empty or blank query splits to one empty term, which matches any item whose name or
        // category is non-null.
        String[] query = queryText.trim().split("\\s+");
        int count = currentList.size();

        for(int i = 0; i < count; i++) {
            for (String q : query) {
                if ((currentList.get(i).getShowcaseName() != null && currentList.get(i).getShowcaseName().toLowerCase().contains(q.toLowerCase())) || (currentList.get(i).getCategoryName() != null && currentList.get(i).getCategoryName().toLowerCase().contains(q.toLowerCase()))) {
                    match = true;
                } else {
                    match = false;
                    break;
                }
            }

            if (match) {
                showcases.add(currentList.get(i));
            }

        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return showcases.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ShowcasesViewHolder showcasesViewHolder = (ShowcasesViewHolder) viewHolder;
        showcasesViewHolder.showcaseName.setText(showcases.get(position).getShowcaseName());
        showcasesViewHolder.showcaseCategory.setText(showcases.get(position).getCategoryName());
        String converted = "";
        try {
            // If lastUpdated doesn't fit the pattern, the ParseException is printed and converted
            // stays empty, so the card shows the updated label with no date.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(showcases.get(position).getLastUpdated());
            converted = new SimpleDateFormat("MM/dd/yyyy").format(date);
        } catch(ParseException ex) {
            ex.printStackTrace();
        }
        showcasesViewHolder.lastUpdated.setText(String.format(context.getString(R.string.updated_date), converted));

        // The listener reads showcases at click time, using the position captured at bind, so it
        // opens whatever item then sits at that index.
        showcasesViewHolder.showcaseCard.setOnClickListener(view -> {
            Intent intent = new Intent(context, ShowcaseDetailActivity.class);
            intent.putExtra("showcaseId", showcases.get(position).getShowcaseId());
            intent.putExtra("showcaseName", showcases.get(position).getShowcaseName());
            context.startActivity(intent);
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.showcase_card, viewGroup, false);

        return new ShowcaseAdapter.ShowcasesViewHolder(itemView);
    }

    public class ShowcasesViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout showcaseCard;
        protected TextView showcaseName;
        protected TextView showcaseCategory;
        protected TextView lastUpdated;

        public ShowcasesViewHolder(View view) {
            super(view);

            this.showcaseCard = (LinearLayout) view.findViewById(R.id.showcase_card);
            this.showcaseName = (TextView)  view.findViewById(R.id.showcase_name);
            this.showcaseCategory = (TextView) view.findViewById(R.id.showcase_category);
            this.lastUpdated = (TextView) view.findViewById(R.id.showcase_last_updated);
        }
    }
}
