/*
 * Binds leaderboard rankings to rows showing rank, avatar, name and points, starting from the
 * default leaderboard of a LeaderboardSummaryModel. Two lists are kept: rankings is what the
 * RecyclerView shows, and initalList is a copy of the starting rows that resetList restores.
 * addToList and clearList change rankings without notifying the view, so their callers choose the
 * notification. Rows for the current user are highlighted and public profiles are underlined;
 * either kind opens ProfileActivity with the member id.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.ProfileActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.leaderboard.LeaderboardRankModel;
import com.brimenia.setregistry.models.leaderboard.LeaderboardSummaryModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "LeaderboardAdapter";
    private List<LeaderboardRankModel> rankings = new ArrayList<>();
    /**
     * Filled once in the constructor and not changed afterwards, so resetList always returns to
     * the first loaded rankings.
     */
    private List<LeaderboardRankModel> initalList = new ArrayList<>();
    private Context activity;

    public LeaderboardAdapter(Activity activity, LeaderboardSummaryModel leaderboardSummaryModel) {
        this.activity = activity;
        // Both lists receive the same elements but are separate ArrayLists, so later adds or
        // clears on rankings leave initalList untouched.
        this.rankings.addAll(leaderboardSummaryModel.getDefaultLeaderboard().getRankings());
        this.initalList.addAll(rankings);
    }

    public void resetList() {
        rankings.clear();
        rankings.addAll(initalList);
        notifyDataSetChanged();
    }

    public void clearList() {
        rankings.clear();
    }

    public int getRankSort(int pos) {
        return rankings.get(pos).getRankSort();
    }

    public List<LeaderboardRankModel> getRankingsList() {
        return rankings;
    }

    /**
     * With isPreAppend the batch goes in front in its own order, so adding [1,2] before [3,4]
     * gives [1,2,3,4]; otherwise the batch goes at the end.
     */
    public void addToList(List<LeaderboardRankModel> rankings, boolean isPreAppend) {
        if (isPreAppend) {
            this.rankings.addAll(0, rankings);
        } else {
            this.rankings.addAll(rankings);
        }
    }

    @Override
    public int getItemCount() {
        return rankings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Protocol-relative image URLs get an explicit https scheme
        if (rankings.get(position).getProfileImage().startsWith("//")) {
            if (Helpers.isValidGlideContext(activity)) {
                Glide.with(activity)
                        .load(rankings.get(position).getProfileImage().replace("//", "https://"))
                        .dontAnimate()
                        .into(((LeaderboardViewHolder) holder).profileImage);
            }
        } else {
            if (Helpers.isValidGlideContext(activity)) {
                Glide.with(activity)
                        .load(rankings.get(position).getProfileImage())
                        .dontAnimate()
                        .into(((LeaderboardViewHolder) holder).profileImage);
            }
        }

        ((LeaderboardViewHolder) holder).rank.setText(String.valueOf(rankings.get(position).getRank()));
        // TextUtils.isEmpty is true for null as well as "", so both show the anonymous name.
        if (TextUtils.isEmpty(rankings.get(position).getUsername())) {
            ((LeaderboardViewHolder) holder).username.setText(activity.getString(R.string.anonymous_leaderboard_user));
        } else {
            ((LeaderboardViewHolder) holder).username.setText(rankings.get(position).getUsername());
        }

        // Rows are recycled, so each branch sets the flags outright; the else writes 0, which
        // clears an underline left from an earlier public row.
        if (rankings.get(position).isProfilePublic()) {
            ((LeaderboardViewHolder) holder).username.setPaintFlags(((LeaderboardViewHolder) holder).username.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            ((LeaderboardViewHolder) holder).username.setPaintFlags(0);
        }

        ((LeaderboardViewHolder) holder).points.setText(String.valueOf(rankings.get(position).getPoints()));

        // The white branch undoes a highlight that a recycled row may carry over from the user's
        // own row.
        if (rankings.get(position).isUser()) {
            ((LeaderboardViewHolder) holder).container.setBackgroundColor(activity.getResources().getColor(R.color.green_highlight));
        } else {
            ((LeaderboardViewHolder) holder).container.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }

        // Clearing the listener for private rows stops a recycled row from still opening an
        // earlier row's profile. The member id travels as a String extra.
        if (rankings.get(position).isProfilePublic() || rankings.get(position).isUser()) {
            ((LeaderboardViewHolder) holder).container.setOnClickListener(view -> {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("memberId", String.valueOf(rankings.get(position).getMemberId()));
                activity.startActivity(intent);
            });
        } else {
            ((LeaderboardViewHolder)holder).container.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_item, parent, false);
        return new LeaderboardAdapter.LeaderboardViewHolder(view);
    }

    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout container;
        protected TextView rank;
        protected TextView username;
        protected TextView points;
        protected CircleImageView profileImage;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            rank = itemView.findViewById(R.id.leaderboard_rank);
            username = itemView.findViewById(R.id.leaderboard_username);
            points = itemView.findViewById(R.id.leaderboard_points);
            profileImage = itemView.findViewById(R.id.profile_image);
        }
    }
}
