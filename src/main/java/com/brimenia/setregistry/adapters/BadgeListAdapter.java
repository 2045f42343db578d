/*
 * Shows Badge items as tinted buttons in a RecyclerView. Each row inflates R.layout.badge and gets
 * a white background tinted by the badge's color string, with its title in white. Tapping a badge
 * shows its description in a short Toast. The adapter keeps the list it was given rather than a
 * copy, so changes the owner makes to that list appear only after the owner notifies the adapter.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.models.sets.Badge;

import java.util.List;

public class BadgeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Badge> badgeList;
    private Context context;

    public BadgeListAdapter(Context context, List<Badge> badgeList) {
        this.context = context;
        this.badgeList = badgeList;
    }

    public class BadgeViewHolder extends RecyclerView.ViewHolder {
        protected Button badge;

        public BadgeViewHolder(View itemView) {
            super(itemView);
            badge = itemView.findViewById(R.id.badgeView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.badge, parent, false);
        return new BadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int position) {
        BadgeListAdapter.BadgeViewHolder badgeViewHolder = (BadgeListAdapter.BadgeViewHolder) holder;

        badgeViewHolder.badge.setBackgroundResource(R.drawable.badge_white);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and trim
        // only drops surrounding spaces first. MULTIPLY over the white drawable leaves the badge
        // in that color.
        badgeViewHolder.badge.getBackground().setColorFilter(Color.parseColor(badgeList.get(position).getColor().trim()), PorterDuff.Mode.MULTIPLY);
        badgeViewHolder.badge.setTextColor(context.getResources().getColor(android.R.color.white));
        badgeViewHolder.badge.setText(badgeList.get(position).getTitle());

        badgeViewHolder.badge.setOnClickListener(view -> {
            Toast.makeText(context, badgeList.get(position).getDescription(), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public int getItemCount() {
        return badgeList.size();
    }
}
