/*
 * Binds AchievementModel items into RecyclerView rows, all built from the earned-medal layout,
 * because getItemViewType always returns MEDAL. Each row shows the item's points, and its styling
 * depends on getDateCompleted. Earned items show their title, medal image and a "new" badge when
 * their id is in a string set in shared preferences. Unearned items show their description in
 * gray, with both icons handed to Helpers by category and progress. Tapping a row opens
 * AchievementDialogFragment for that item, so the context must be a FragmentActivity.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.BaseActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.fragments.AchievementDialogFragment;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.gamification.AchievementModel;

import java.util.HashSet;
import java.util.List;

public class AchievementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are view-type codes, but getItemViewType returns only MEDAL, so that is the only
     * layout inflated.
     */
    public static final int MEDAL_HEADER = 0;
    public static final int MEDAL = 1;
    public static final int ACHIEVEMENT_UNEARNED = 2;
    public static final int COMPLETION = 3;
    public static final int COMPETITION = 4;
    public static final int COLLECTION = 5;
    public static final int COMMUNITY = 6;
    private Context context;
    /**
     * The adapter keeps the caller's list reference and reads it on every count and bind. Callers
     * that change the list must notify the adapter.
     */
    private List<AchievementModel> achievementList;

    public AchievementsAdapter(Context context, List<AchievementModel> achievementList) {
        this.context = context;
        this.achievementList = achievementList;
    }

    @Override
    public int getItemCount() {
        return achievementList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because every row's type is MEDAL, and that type builds a
        // MedalViewHolder.
        MedalViewHolder medalViewHolder = (MedalViewHolder) holder;

        // The points value fills the achievement_points format string from resources.
        medalViewHolder.achievementPoints.setText(String.format(context.getString(R.string.achievement_points), achievementList.get(position).getPoints()));
        // earned
        if (achievementList.get(position).getDateCompleted() != null) {

            // A non-null completion date marks the item as earned.
            medalViewHolder.achievementPoints.setTextColor(context.getResources().getColor(R.color.green_accent));
            medalViewHolder.achievementTitle.setTextSize(13);
            medalViewHolder.achievementTitle.setTextColor(Color.BLACK);
            medalViewHolder.achievementTitle.setText(achievementList.get(position).getTitle());
            Glide.with(context).load(achievementList.get(position).getMedalUrl()).into(medalViewHolder.achievementIcon);
            medalViewHolder.achievementProgressIcon.setVisibility(View.GONE);

            // The badge is hidden first because holders are recycled, so it must not carry over
            // from another row.
            medalViewHolder.newBadge.setVisibility(View.GONE);
            // The preferences file is named after the package, and the set is read at its key,
            // defaulting to empty.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // show new tag if applicable
            for (String newMedalId : sharedPreferences.getStringSet(context.getString(R.string.new_medals_list_key), new HashSet<String>())) {
                // Matching is by string form. For example, achievement id 17 matches a stored
                // entry "17", and then the badge shows.
                if (newMedalId.equals(String.valueOf(achievementList.get(position).getAchievementId()))) {
                    medalViewHolder.newBadge.setVisibility(View.VISIBLE);
                }
            }
        }
        // unearned
        else {
            // This branch sets again every view the earned branch changes, because a holder can
            // move between earned and unearned rows.
            medalViewHolder.achievementTitle.setTextSize(11);
            medalViewHolder.achievementTitle.setText(achievementList.get(position).getDescription());
            medalViewHolder.achievementTitle.setTextColor(Color.GRAY);
            medalViewHolder.achievementPoints.setTextColor(Color.GRAY);

            medalViewHolder.achievementProgressIcon.setVisibility(View.VISIBLE);
            medalViewHolder.newBadge.setVisibility(View.GONE);

            // Both image views go to Helpers along with the category, the progress-count flag, the
            // progress and the qualifier.
            Helpers.setDefaultImageByCategory(context, achievementList.get(position).getAchievementCategory(),
                    achievementList.get(position).isProgressCount(), achievementList.get(position).getProgress(), achievementList.get(position).getQualifier(),
                    medalViewHolder.achievementProgressIcon, medalViewHolder.achievementIcon);
        }

        // The listener uses the position captured at bind time. The username stays empty unless
        // the context is a BaseActivity.
        medalViewHolder.achievementContainer.setOnClickListener(v -> {
            String username = "";
            if (context instanceof BaseActivity)
                username = ((BaseActivity) context).getUsername();
            AchievementDialogFragment df = new AchievementDialogFragment().newInstance(achievementList.get(position), username);
            // This cast throws if the context is not a FragmentActivity.
            df.show(((FragmentActivity) context).getSupportFragmentManager(), df.getTag());
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Only the MEDAL case inflates a layout and builds a holder.
        switch (viewType) {
            case MEDAL_HEADER:

                break;
            case MEDAL:
                v = layoutInflater.inflate(R.layout.achievement_list_earned, parent, false);
                holder = new MedalViewHolder(v);
                break;
            case ACHIEVEMENT_UNEARNED:

                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return MEDAL;
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    public class MedalViewHolder extends RecyclerView.ViewHolder {

        protected ImageView achievementIcon, achievementProgressIcon;
        protected TextView achievementTitle, achievementPoints;
        protected LinearLayout achievementContainer;
        protected TextView newBadge;

        public MedalViewHolder(View v) {
            super(v);

            achievementIcon = v.findViewById(R.id.achievement_icon);
            achievementProgressIcon = v.findViewById(R.id.achievement_progress_icon);
            achievementTitle = v.findViewById(R.id.achievement_title);
            achievementPoints = v.findViewById(R.id.points);
            // The container is the whole-row click target that opens the dialog.
            achievementContainer = v.findViewById(R.id.container);
            newBadge = v.findViewById(R.id.new_badge);
        }
    }


}
