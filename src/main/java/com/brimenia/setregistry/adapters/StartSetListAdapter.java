/*
 * Backs a RecyclerView of sets the user can start, filtered in two stages. filterBySpinnerPos
 * copies from the full snapshot tempList into currentList either the sets with no existing copies
 * or those with some. setSearchFilter then narrows currentList by name into setList, the list that
 * is displayed and counted. Tapping a row starts that set through Helpers.startSet.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.sets.StartableSetModel;

import java.util.ArrayList;
import java.util.List;

public class StartSetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "StartSetListAdapter";
    /**
     * Spinner positions understood by filterBySpinnerPos.
     */
    public static final int FILTER_NEW = 0;
    public static final int FILTER_EXISTING = 1;
    /**
     * This is the caller's list itself, not a copy, so the clears and refills below also change
     * that list; getItemCount and onBindViewHolder read it.
     */
    private List<StartableSetModel> setList;
    /**
     * Holds every set given at construction and is never refilled, so each spinner change starts
     * from the full set.
     */
    private List<StartableSetModel> tempList;
    /**
     * Spinner-filtered subset that searches run against.
     */
    private List<StartableSetModel> currentList;
    private Context activity;
    private String currentQueryText = "";

    public StartSetListAdapter(Activity activity, List<StartableSetModel> setList) {
        this.activity = activity;
        this.setList = setList;
        tempList = new ArrayList<>();
        tempList.addAll(setList);
        // currentList starts with all sets, so searching works before any spinner choice is made.
        currentList = new ArrayList<>();
        currentList.addAll(setList);
    }

    @Override
    public int getItemCount() {
        return setList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final StartableSetViewHolder startableSetViewHolder = (StartableSetViewHolder) holder;
        startableSetViewHolder.compositeName.setText(setList.get(pos).getName());
        startableSetViewHolder.completion.setText(String.format(activity.getString(R.string.percent_complete), setList.get(pos).getCompletion()));
        startableSetViewHolder.totalItems.setText(String.format(activity.getString(R.string.items_needed), setList.get(pos).getCurrentItemCount(), setList.get(pos).getRequiredItems()));
        // The lambda captures the bind-time position; every row sends the same analytics event and
        // starts the set by its composite id.
        startableSetViewHolder.container.setOnClickListener(view -> {
            AnalyticsHelper.sendEvent(TAG, "start_set_filter_new");
            Helpers.startSet(activity, TAG, setList.get(pos).getCompositeId());
        });
    }

    /**
     * Rebuilds currentList from the full tempList: FILTER_NEW keeps sets with setCount 0,
     * FILTER_EXISTING keeps those above 0, and any other pos leaves it empty, so no rows are
     * shown. Example: counts 0, 2, 0 under FILTER_NEW keep the first and third. The stored query
     * is then applied again.
     */
    public void filterBySpinnerPos(int pos) {
        setList.clear();
        currentList.clear();
        switch (pos) {
            case FILTER_NEW:
                for (StartableSetModel model : tempList) {
                    if (model.getSetCount() == 0) {
                        currentList.add(model);
                    }
                }
                break;
            case FILTER_EXISTING:
                for (StartableSetModel model : tempList) {
                    if (model.getSetCount() > 0) {
                        currentList.add(model);
                    }
                }
                break;
            default:
                break;
        }
        setList.addAll(currentList);
        setSearchFilter(currentQueryText);
        notifyDataSetChanged();
    }

    public void updateQueryText(String text) {
        this.currentQueryText = text;
    }

    /**
     * Keeps only sets whose name contains every whitespace-separated term, ignoring case; "dollar
     * set" keeps "Silver Dollar Set". A blank query becomes one empty term, so every named set
     * stays, while sets with a null name are always dropped. text must be non-null.
     */
    public void setSearchFilter(String text) {
        this.currentQueryText = text;
        setList.clear();
        String[] searchTerms = text.trim().split("\\s+");
        boolean add = false;
        for (int i = 0; i < currentList.size(); i++) {
            for (String term : searchTerms) {
                if (currentList.get(i).getName() != null && currentList.get(i).getName().toLowerCase().contains(term.toLowerCase())) {
                    add = true;
                } else {
                    add = false;
                    break;
                }
            }
            if (add) {
                setList.add(currentList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the whole spinner-filtered list again without clearing currentQueryText, so the next
     * filterBySpinnerPos re-applies the old query.
     */
    public void flushFilter() {
        setList.clear();
        setList.addAll(currentList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.startable_set, parent, false);
        return new StartableSetViewHolder(view);
    }

    public class StartableSetViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout container;
        protected TextView compositeName;
        protected TextView completion;
        protected TextView totalItems;

        public StartableSetViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            compositeName = (TextView) view.findViewById(R.id.composite_title);
            completion = (TextView) view.findViewById(R.id.completion);
            totalItems = (TextView) view.findViewById(R.id.total_items);
        }
    }
}
