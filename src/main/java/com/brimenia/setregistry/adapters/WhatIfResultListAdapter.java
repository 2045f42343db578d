/*
 * Shows a list of what-if results as RecyclerView rows, each giving a set's current rank, rating
 * and grade beside its what-if values. onCreateViewHolder inflates the row layout, and the holder
 * looks up its eight text views once. onBindViewHolder then fills them from the model at that
 * position. It parses the string fields as numbers, both to format them and to compare each
 * what-if value with its current one. An improved value gets a leading up triangle and the green
 * accent colour.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.models.whatif.WhatIfSetModel;

import java.util.List;

public class WhatIfResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to look up the green accent colour while binding.
     */
    private Context context;
    /**
     * The list reference is stored as passed, so the row count and the row contents follow
     * whatever that list holds.
     */
    private List<WhatIfSetModel> whatIfResults ;

    public WhatIfResultListAdapter(Context context, List<WhatIfSetModel> whatIfResults){

        this.context = context;
        this.whatIfResults = whatIfResults;
    }


    @Override
    public int getItemCount() {
        return whatIfResults.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder returns only this holder type and the adapter
        // has a single view type.
        WhatIfResultViewHolder whatIfResultViewHolder = (WhatIfResultViewHolder)holder;
        whatIfResultViewHolder.setName.setText(whatIfResults.get(position).getSetName());
        // The composite name is parsed as HTML, so markup inside it shows as styled text.
        whatIfResultViewHolder.compositeName.setText(Html.fromHtml(whatIfResults.get(position).getCompositeName()));
        whatIfResultViewHolder.currentRank.setText(whatIfResults.get(position).getCurrentRank());
        // The rating string is parsed and shown to three decimals, so "4.12345" appears as
        // "4.123". A non-numeric string throws NumberFormatException here.
        whatIfResultViewHolder.currentRating.setText(String.format("%.3f", Double.parseDouble(whatIfResults.get(position).getCurrentRating())));
        whatIfResultViewHolder.currentGrade.setText(whatIfResults.get(position).getCurrentGrade());

        // Both ranks must be integer strings. A lower number counts as better: what-if "3" against
        // current "5" gives 3 < 5 and shows a green "▲ 3". Equal ranks take the plain branch.
        if(Integer.parseInt(whatIfResults.get(position).getWhatIfRank()) < Integer.parseInt(whatIfResults.get(position).getCurrentRank())){
            //Rank has improved, color should be green
            whatIfResultViewHolder.whatIfRank.setTextColor(context.getResources().getColor(R.color.green_accent));
            whatIfResultViewHolder.whatIfRank.setText("\u25B2 " + whatIfResults.get(position).getWhatIfRank());
        }else{
            // A recycled holder may still hold the green of an improved row, so the plain colour of
            // the current values is set back.
            whatIfResultViewHolder.whatIfRank.setTextColor(whatIfResultViewHolder.currentRank.getTextColors());
            whatIfResultViewHolder.whatIfRank.setText(whatIfResults.get(position).getWhatIfRank());
        }

        // For ratings a higher value is the improvement, the opposite direction to rank. Equal
        // values are not marked.
        if(Double.parseDouble(whatIfResults.get(position).getWhatIfRating()) > Double.parseDouble(whatIfResults.get(position).getCurrentRating())){
            //Rating has improved, color should be green
            whatIfResultViewHolder.whatIfRating.setTextColor(context.getResources().getColor(R.color.green_accent));
            whatIfResultViewHolder.whatIfRating.setText("\u25B2 " + String.format("%.3f",Double.parseDouble(whatIfResults.get(position).getWhatIfRating())));
        }else{
            whatIfResultViewHolder.whatIfRating.setTextColor(whatIfResultViewHolder.currentRating.getTextColors());
            whatIfResultViewHolder.whatIfRating.setText(String.format("%.3f", Double.parseDouble(whatIfResults.get(position).getWhatIfRating())));
        }

        if(Double.parseDouble(whatIfResults.get(position).getWhatIfGrade()) > Double.parseDouble(whatIfResults.get(position).getCurrentGrade())){
            //Grade has improved, color should be green
            whatIfResultViewHolder.whatIfGrade.setTextColor(context.getResources().getColor(R.color.green_accent));
            whatIfResultViewHolder.whatIfGrade.setText("\u25B2 " +  String.format("%.3f", Double.parseDouble(whatIfResults.get(position).getWhatIfGrade())));
        }else{
            whatIfResultViewHolder.whatIfGrade.setTextColor(whatIfResultViewHolder.currentGrade.getTextColors());
            whatIfResultViewHolder.whatIfGrade.setText(String.format("%.3f", Double.parseDouble(whatIfResults.get(position).getWhatIfGrade())));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row view itself.
        View whatIfResultLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.what_if_result, parent, false);
        WhatIfResultViewHolder whatIfResultViewHolder = new WhatIfResultViewHolder(whatIfResultLayoutView);
        return whatIfResultViewHolder;
    }

    public class WhatIfResultViewHolder extends RecyclerView.ViewHolder{

        protected TextView setName, compositeName, currentRank, currentRating, currentGrade, whatIfRank, whatIfRating, whatIfGrade;

        /**
         * The views are found once per holder, so binding a recycled row does not search the view
         * tree again.
         */
        public WhatIfResultViewHolder(View itemView){
            super(itemView);

            setName = (TextView) itemView.findViewById(R.id.setName);
            compositeName = (TextView) itemView.findViewById(R.id.compositeName);
            currentRank = (TextView) itemView.findViewById(R.id.currentRank);
            currentRating = (TextView) itemView.findViewById(R.id.currentRating);
            currentGrade = (TextView) itemView.findViewById(R.id.currentGrade);
            whatIfRank = (TextView) itemView.findViewById(R.id.whatIfRank);
            whatIfRating = (TextView) itemView.findViewById(R.id.whatIfRating);
            whatIfGrade = (TextView) itemView.findViewById(R.id.whatIfGrade);

        }
    }
}
