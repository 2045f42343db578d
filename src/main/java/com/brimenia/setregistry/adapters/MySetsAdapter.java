package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.models.sets.Badge;
import com.brimenia.setregistry.models.sets.SRSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the user's own sets. It keeps three lists. tempList holds every set, currentList
 * holds the sets that pass the spinner filter, and setList holds the part of currentList that also
 * matches the search query. Only setList is displayed.
 */
public class MySetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the spinner positions that filterBySpinnerPos understands; any other position
     * leaves the list empty.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_COMPLETE = 1;
    public static final int FILTER_INCOMPLETE = 2;

    private Context context;
    private List<SRSet> setList; //setList is filtered based on what the user is looking for
    private List<SRSet> currentList; //sets matching the current spinner filter, before the search filter
    private String currentQueryText = "";
    private int currentFilter = FILTER_ALL; //current filter on the set spinner
    private final List<SRSet> tempList; //complete list of sets for reference

    /**
     * class constructor
     */
    public MySetsAdapter(Context context, List<SRSet> setList) {
        this.context = context;
        // setList is the caller's own list, not a copy, so every filter clears and refills that
        // list. currentList and tempList are private copies.
        this.setList = setList;
        this.currentList = new ArrayList<>();
        this.currentList.addAll(setList);
        this.tempList = new ArrayList<>();
        this.tempList.addAll(setList);
    }

    /**
     * Replaces the complete list of sets and re-applies the current spinner filter and search query.
     */
    public void updateSetList(List<SRSet> setList) {
        // tempList is final, so it is refilled in place. The spinner filter runs before the search
        // filter because the search only narrows what is already in currentList.
        tempList.clear();
        tempList.addAll(setList);
        this.filterBySpinnerPos(currentFilter);
        this.setSearchFilter(currentQueryText);

        notifyDataSetChanged();
    }

    /**
     * Reverse the current order of sets
     */
    public void reverseSortOrder() {
        // All three lists are reversed so the new order survives a later re-filter, which rebuilds
        // setList and currentList from tempList.
        Collections.reverse(setList);
        Collections.reverse(currentList);
        Collections.reverse(tempList);
        notifyDataSetChanged();
    }

    /**
     * Resets the set list to the spinner-filtered list, dropping the search filter
     */
    public void flushFilter() {
        // currentQueryText is kept, so the next updateSetList or filterBySpinnerPos applies the
        // old query again.
        setList.clear();
        setList.addAll(currentList);
        notifyDataSetChanged();
    }

    /**
     * When setting a filter on the spinner, this must be called in order to properly filter the set.
     * The currentFilter variable will be set to the position of the spinner that calls the function.
     * Through this function, the variable will be set and the filter performed.
     */
    public void filterBySpinnerPos(int filterPos) {
        setList.clear();
        currentList.clear();
        // The position is stored before filtering so updateSetList can re-apply the same filter.
        currentFilter = filterPos;

        switch (filterPos) {
            case FILTER_ALL:
                currentList.addAll(tempList);
                break;
            case FILTER_COMPLETE:
                for (SRSet set : tempList) {
                    // Completion is treated as a percentage, and only exactly 100 counts as
                    // complete. Values above 100 match neither filter.
                    if (set.getCompletion() == 100) {
                        currentList.add(set);
                    }
                }
                break;
            case FILTER_INCOMPLETE:
                for (SRSet set : tempList) {
                    if (set.getCompletion() < 100) {
                        currentList.add(set);
                    }
                }
                break;
        }

        // currentList has to be rebuilt first because the search filter reads from it.
        setList.addAll(currentList);
        setSearchFilter(currentQueryText);
        notifyDataSetChanged();
    }

    /**
     * Saves a copy of the search query without filtering, so it can be re-applied
     * when the set list gets updated.
     */
    public void updateQueryText(String queryText) {
        // The stored query takes effect the next time the spinner filter or the set list is
        // updated.
        this.currentQueryText = queryText;
    }

    /**
     * Called by the search view to filter the set list
     */
    public void setSearchFilter(String queryText) {
        this.currentQueryText = queryText;
        setList.clear();
        // Terms are split on any run of whitespace. An empty or blank query gives one empty term,
        // which every non-null name contains, so every set with a name is kept.
        String[] queryTerms = queryText.trim().split("\\s+");

        // not reset per set; there is always at least one query term
        boolean all_terms_exist = false;
        for (int i = 0; i < currentList.size(); i++) {
            for (String term : queryTerms) {
                // Each term must appear in either the composite name or the set name, ignoring
                // case, and every term must match for the set to be kept. A set whose two names
                // are both null is dropped.
                if ((currentList.get(i).getCompositeName() != null && currentList.get(i).getCompositeName().toLowerCase()
                        .contains(term.toLowerCase()))
                        || (currentList.get(i).getName() != null && currentList.get(i).getName().toLowerCase()
                        .contains(term.toLowerCase()))) {
                    all_terms_exist = true;
                } else {
                    all_terms_exist = false;
                    break;
                }
            }

            if (all_terms_exist) {
                setList.add(currentList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return setList.size();
    }

    /**
     * The progress value is the completion cut to a whole number and then multiplied by 10, so
     * 87.5 becomes 870.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SetsViewHolder) holder).setName.setText(setList.get(position).getName());
        // A set without a composite name shows none.
        ((SetsViewHolder) holder).composite.setText(setList.get(position).getCompositeName() == null ? "" : Html.fromHtml(setList.get(position).getCompositeName()));
        ((SetsViewHolder) holder).setRankValue.setText(String.valueOf(setList.get(position).getRank()));
        ((SetsViewHolder) holder).setGradeValue.setText(String.format(context.getString(R.string.set_grade_value), setList.get(position).getGrade()));
        ((SetsViewHolder) holder).setRatingValue.setText(String.format(context.getString(R.string.set_rating_value), setList.get(position).getRating()));
        ((SetsViewHolder) holder).itemsRemaining.setText(String.format(context.getString(R.string.completion_count), getCompletionCount(
                setList.get(position).getCompositeRequired(), setList.get(position).getCompletion()), setList.get(position).getCompositeRequired()));
        ((SetsViewHolder) holder).completionProgress.setProgress((int) setList.get(position).getCompletion() * 10);

        ((SetsViewHolder) holder).setCard.setOnClickListener(v -> {
            Intent intent = new Intent(context, SetDetailActivity.class);

            intent.putExtra("setId", setList.get(position).getSetId());
            intent.putExtra("setName", setList.get(position).getName());
            context.startActivity(intent);
        });

        setupBadges(holder, position);
    }

    private void setupBadges(RecyclerView.ViewHolder holder, int position) {
        ArrayList<Badge> filteredBadgeList = new ArrayList<>();
        // Badges with an empty title are not shown.
        for (Badge badge : setList.get(position).getAwardList()) {
            if (!badge.getTitle().isEmpty()) {
                filteredBadgeList.add(badge);
            }

        }
        SetsViewHolder setsViewHolder = (SetsViewHolder) holder;

        // A new badge adapter and a 4-column grid are attached on every bind, so a recycled card
        // never shows the previous set's badges.
        setsViewHolder.adapter = new BadgeListAdapter(context, filteredBadgeList);
        setsViewHolder.badgeRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        setsViewHolder.badgeRecyclerView.setLayoutManager(layoutManager);
        setsViewHolder.badgeRecyclerView.setAdapter(setsViewHolder.adapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.set_card, parent, false);

        return new SetsViewHolder(view);
    }

    public class SetsViewHolder extends RecyclerView.ViewHolder {

        protected RecyclerView badgeRecyclerView;
        protected BadgeListAdapter adapter = null;
        protected LinearLayout setCard;
        protected TextView setName;
        protected TextView completion;
        protected TextView composite;
        protected TextView itemsRemaining;
        protected ProgressBar completionProgress;

        protected TextView setRankValue;
        protected TextView setGradeValue;
        protected TextView setRatingValue;

        public SetsViewHolder(View itemView) {
            super(itemView);

            badgeRecyclerView = (RecyclerView) itemView.findViewById(R.id.badgeRecyclerView);
            setCard = (LinearLayout) itemView.findViewById(R.id.set_card);
            setName = (TextView) itemView.findViewById(R.id.setName);
            completion = (TextView) itemView.findViewById(R.id.completion);
            composite = (TextView) itemView.findViewById(R.id.composite);
            itemsRemaining = itemView.findViewById(R.id.items_remaining);
            completionProgress = itemView.findViewById(R.id.set_completion);

            setRankValue = itemView.findViewById(R.id.setRankValue);
            setGradeValue = itemView.findViewById(R.id.setGradeValue);
            setRatingValue = itemView.findViewById(R.id.setRatingValue);

        }
    }

    /**
     * This is the number of required items already filled, rounded to the nearest whole number.
     * For example, 50% of 7 gives 3.5, which rounds to 4.
     */
    private int getCompletionCount(int compositeRequired, float completion) {
        return Math.round(completion / 100 * compositeRequired);
    }
}
