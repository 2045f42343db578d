/*
 * Shows a profile's featured showcases as cards in a RecyclerView, with one card for each entry in
 * the profile's featured showcases list. Each card shows the image, set name, category name and
 * last-updated text. The category opens its page in WebviewActivity on every bind. The set name
 * and the album button open pages only when the showcase has the matching link. Each url is the
 * website_base string followed by the relative link stored on the showcase. Visibility, underline
 * and listeners are reset on every bind because cards are reused.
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

public class ProfileShowcaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide requests, for reading string resources and for starting WebviewActivity.
     */
    private Context context;
    /**
     * Supplies the featured showcases list, read again on every bind and count.
     */
    private PublicProfile profile;

    /**
     * Constructor for recyclerview adapter
     */
    public ProfileShowcaseAdapter(Context context, PublicProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_showcase_card, parent, false);

        return new ProfileShowcaseViewHolder(view);
    }

    /**
     * Binds all of the values of the current profile being viewed to the showcase recyclerview.
     * Each item in this adapter is a card containing:
     * - the product image
     * - the product name
     * - the product last updated date
     * - a category link (opens the category page in webview)
     * - a set link (opens the set page inside webview)
     * - a digital album link (if applicable)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String image_url = profile.getFeaturedShowcases().get(position).getSetImage();
        // An address that begins with "//" has no scheme, so it is given an https one before it is
        // handed to Glide.
        if(image_url.startsWith("//")) {
            image_url = image_url.replace("//", "https://");
        }
        RequestBuilder<Drawable> image = Glide.with(context)
                .load(image_url);

        // Loading into a view replaces any earlier Glide request on that view, so a reused card
        // does not end up showing the previous showcase's image.
        image.into(((ProfileShowcaseViewHolder) holder).showcaseImage);

        ((ProfileShowcaseViewHolder) holder).showcaseName.setText(profile.getFeaturedShowcases().get(position).getSetName());
        ((ProfileShowcaseViewHolder) holder).showcaseCategory.setText(profile.getFeaturedShowcases().get(position).getCategoryName());
        ((ProfileShowcaseViewHolder) holder).showcaseLastUpdated.setText(profile.getFeaturedShowcases().get(position).getLastUpdated());

        ((ProfileShowcaseViewHolder) holder).showcaseCategory.setOnClickListener(v -> {
            // The category always opens its page. The url joins website_base with the showcase's
            // category link, and no title extra is passed.
            Intent open_webview_activity = new Intent(context, WebviewActivity.class);
            open_webview_activity.putExtra("url", context.getString(R.string.website_base) + profile.getFeaturedShowcases().get(position).getCategoryLink());

            context.startActivity(open_webview_activity);
        });

        // The showcase name is underlined and clickable only when it has a set link. Otherwise
        // setPaintFlags(0) clears every paint flag, the underline included, and a recycled card's
        // listener is dropped.
        if(!TextUtils.isEmpty(profile.getFeaturedShowcases().get(position).getSetLink())) {
            ((ProfileShowcaseViewHolder) holder).showcaseName.setPaintFlags(((ProfileShowcaseViewHolder) holder).showcaseName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((ProfileShowcaseViewHolder) holder).showcaseName.setOnClickListener(v -> {
                Intent open_webview_activity = new Intent(context, WebviewActivity.class);
                open_webview_activity.putExtra("url", context.getString(R.string.website_base) + profile.getFeaturedShowcases().get(position).getSetLink());

                context.startActivity(open_webview_activity);
            });
        } else {
            ((ProfileShowcaseViewHolder) holder).showcaseName.setPaintFlags(0);
            ((ProfileShowcaseViewHolder) holder).showcaseName.setOnClickListener(null);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the album button.
        if(TextUtils.isEmpty(profile.getFeaturedShowcases().get(position).getAlbumLink())) {
            ((ProfileShowcaseViewHolder) holder).showcaseAlbum.setVisibility(View.GONE);
        } else {
            ((ProfileShowcaseViewHolder) holder).showcaseAlbum.setVisibility(View.VISIBLE);
            ((ProfileShowcaseViewHolder) holder).showcaseAlbum.setOnClickListener(v -> {
                Intent open_webview_activity = new Intent(context, WebviewActivity.class);
                // Unlike the album button in ProfileSetListAdapter, this one opens WebviewActivity
                // with a url and no title extra.
                open_webview_activity.putExtra("url", context.getString(R.string.website_base) + profile.getFeaturedShowcases().get(position).getAlbumLink());

                context.startActivity(open_webview_activity);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The featured showcases list must not be null, because its size is read directly.
        return profile.getFeaturedShowcases().size();
    }

    /**
     * Looks up each card's views once, when the card is created, for reuse on every later bind.
     */
    public class ProfileShowcaseViewHolder extends RecyclerView.ViewHolder {

        ImageView showcaseImage;
        TextView showcaseName;
        TextView showcaseCategory;
        TextView showcaseLastUpdated;
        Button showcaseAlbum;

        public ProfileShowcaseViewHolder(View itemView) {
            super(itemView);

            showcaseImage = (ImageView) itemView.findViewById(R.id.showcase_image);
            showcaseName = (TextView) itemView.findViewById(R.id.showcase_name);
            showcaseCategory = (TextView) itemView.findViewById(R.id.showcase_category);
            showcaseLastUpdated = (TextView) itemView.findViewById(R.id.showcase_last_updated);
            showcaseAlbum = (Button) itemView.findViewById(R.id.showcase_album);
        }
    }
}
