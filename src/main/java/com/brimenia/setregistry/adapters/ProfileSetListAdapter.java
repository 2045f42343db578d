/*
 * Shows a profile's featured sets as cards in a RecyclerView. Each card shows the set image,
 * grade, composite name and set name, plus a badge for highest graded and one for highest rated.
 * The album button, the composite name and the set name each open a page in WebviewActivity. That
 * page's url is the website_base string followed by a relative link stored on the set. Views that
 * are shown or hidden are set in both cases on every bind, because RecyclerView reuses a card for
 * other sets.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.models.profile.PublicProfile;

public class ProfileSetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide requests, for reading string resources and for starting WebviewActivity.
     */
    private Context context;
    /**
     * Supplies the featured sets list. It is read again on every bind and count, so changes to it
     * show only after the RecyclerView rebinds.
     */
    private PublicProfile profile;

    /**
     * Constructor
     */
    public ProfileSetListAdapter(Context context, PublicProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_set_card, parent, false);

        return new ProfileSetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String image_url = profile.getFeaturedSets().get(position).getSetImage();
        // An address that begins with "//" has no scheme, so it is given an https one before Glide
        // loads it.
        if(image_url.startsWith("//")) {
            image_url = image_url.replace("//", "https://");
        }
        RequestBuilder<Drawable> image = Glide.with(context)
                .load(image_url);

        image.into(((ProfileSetViewHolder) holder).setImage);

        ((ProfileSetViewHolder) holder).gradeValue.setText(profile.getFeaturedSets().get(position).getSetGrade());

        // Each badge is set to VISIBLE or GONE on every bind, so a reused card never keeps a badge
        // from the set it showed before. GONE also frees the badge's space in the layout.
        if (profile.getFeaturedSets().get(position).isHighestGraded()) {
            ((ProfileSetViewHolder) holder).highestGradedBadge.setVisibility(View.VISIBLE);
        } else {
            ((ProfileSetViewHolder) holder).highestGradedBadge.setVisibility(View.GONE);
        }
        if (profile.getFeaturedSets().get(position).isHighestRated()) {
            ((ProfileSetViewHolder) holder).highestRatedBadge.setVisibility(View.VISIBLE);
        } else {
            ((ProfileSetViewHolder) holder).highestRatedBadge.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty is true for both null and "", so a set with neither kind of album link
        // shows no album button. In that case the button's old listener stays attached, but the
        // button cannot be tapped while it is hidden.
        if (TextUtils.isEmpty(profile.getFeaturedSets().get(position).getAlbumLink())) {
            ((ProfileSetViewHolder) holder).albumButton.setVisibility(View.GONE);
        } else {
            ((ProfileSetViewHolder) holder).albumButton.setVisibility(View.VISIBLE);

            ((ProfileSetViewHolder) holder).albumButton.setOnClickListener(v -> {
                Intent open_webview_activity = new Intent(context, WebviewActivity.class);

                // Only the album page is given a title extra. The composite and set-name pages are
                // opened with a url alone.
                open_webview_activity.putExtra("title", context.getString(R.string.digital_album));
                // The album link stored on the set is relative, so it is appended to the
                // website_base string.
                open_webview_activity.putExtra("url", context.getString(R.string.website_base) + profile.getFeaturedSets().get(position).getAlbumLink());
                context.startActivity(open_webview_activity);
            });
        }

        ((ProfileSetViewHolder) holder).compositeName.setText(profile.getFeaturedSets().get(position).getCompositeName());
        ((ProfileSetViewHolder) holder).compositeName.setOnClickListener(v -> {
            // Unlike the set name, the composite name gets a listener on every bind without any
            // check on its link.
            Intent open_webview_activity = new Intent(context, WebviewActivity.class);
            open_webview_activity.putExtra("url", context.getString(R.string.website_base) + profile.getFeaturedSets().get(position).getCompositeLink());

            context.startActivity(open_webview_activity);
        });

        ((ProfileSetViewHolder) holder).setName.setText(profile.getFeaturedSets().get(position).getSetName());

        // The set name is underlined and opens the set only when it has a link. For sets without a
        // link, setPaintFlags(0) clears every paint flag, the underline included, and a recycled
        // card's listener is dropped.
        if (!TextUtils.isEmpty(profile.getFeaturedSets().get(position).getSetLink())) {
            ((ProfileSetViewHolder) holder).setName.setPaintFlags(((ProfileSetViewHolder) holder).setName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((ProfileSetViewHolder) holder).setName.setOnClickListener(v -> {
                Intent open_webview_activity = new Intent(context, WebviewActivity.class);
                open_webview_activity.putExtra("url", context.getString(R.string.website_base) + profile.getFeaturedSets().get(position).getSetLink());

                context.startActivity(open_webview_activity);
            });
        } else {
            ((ProfileSetViewHolder) holder).setName.setPaintFlags(0);
            ((ProfileSetViewHolder) holder).setName.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The featured sets list must not be null, because its size is read directly.
        return profile.getFeaturedSets().size();
    }

    /**
     * Looks up each card's views once, when the card is created, so binding only sets their
     * values.
     */
    public class ProfileSetViewHolder extends RecyclerView.ViewHolder {

        ImageView setImage;
        ImageView highestGradedBadge;
        ImageView highestRatedBadge;
        TextView setName;
        TextView compositeName;
        TextView gradeValue;
        Button albumButton;


        public ProfileSetViewHolder(View itemView) {
            super(itemView);

            setImage = (ImageView) itemView.findViewById(R.id.set_image);
            highestGradedBadge = (ImageView) itemView.findViewById(R.id.highest_graded_badge);
            highestRatedBadge = (ImageView) itemView.findViewById(R.id.highest_rated_badge);
            setName = (TextView) itemView.findViewById(R.id.set_name);
            compositeName = (TextView) itemView.findViewById(R.id.composite_name);
            gradeValue = (TextView) itemView.findViewById(R.id.grade_value);
            albumButton = (Button) itemView.findViewById(R.id.album);
        }
    }
}
