/*
 * Shows a profile's featured items as cards in a RecyclerView. getItemCount sizes the list from
 * the profile's featured items, onCreateViewHolder inflates a card and caches its views in
 * ProfileInventoryViewHolder, and onBindViewHolder fills those views for one item. Each item's
 * image is loaded with Glide. Tapping a card opens a verification page for the item's certificate
 * number through an ACTION_VIEW intent.
 */
package com.brimenia.setregistry.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.models.profile.PublicProfile;

public class ProfileInventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide requests, for reading string resources and for launching the verification
     * intent.
     */
    private Context context;
    /**
     * Every bind and every count reads getFeaturedItems() from this profile at that moment, so the
     * adapter shows whatever the list holds then.
     */
    private PublicProfile profile;

    /**
     * Constructor
     */
    public ProfileInventoryAdapter(Context context, PublicProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_inventory_card, parent, false);

        return new ProfileInventoryViewHolder(view);
    }

    /**
     * Binds the featured items of the current profile being viewed.
     * Each item in this adapter is a clickable card containing:
     * - the product image
     * - the product name
     * - the grade of the product
     * - the certification number of the product
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String image_url = profile.getFeaturedItems().get(position).getImageUrl();
        // An address that begins with "//" has no scheme, so it is given an https one before it is
        // passed to Glide.
        if(image_url.startsWith("//")) {
            image_url = image_url.replace("//", "https://");
        }
        // Glide loads the image in the background and sets it on the card's image view when it is
        // ready.
        RequestBuilder<Drawable> image = Glide.with(context)
                .load(image_url);

        image.into(((ProfileInventoryViewHolder) holder).itemImage);

        ((ProfileInventoryViewHolder) holder).itemDescription.setText(profile.getFeaturedItems().get(position).getName());
        ((ProfileInventoryViewHolder) holder).itemGrade.setText(profile.getFeaturedItems().get(position).getGrade());
        ((ProfileInventoryViewHolder) holder).itemCertNumber.setText(profile.getFeaturedItems().get(position).getCertNumber());

        ((ProfileInventoryViewHolder) holder).itemContainer.setOnClickListener(v -> {
            // Built only when the card is tapped, by appending the item's certificate number to
            // the base link string resource.
            Uri certVerificationLink = Uri.parse(context.getString(R.string.cert_verification_base_link)
                    + profile.getFeaturedItems().get(position).getCertNumber());
            // ACTION_VIEW hands the URI to whichever installed app handles it, rather than to an
            // activity of this app.
            Intent openCertVerification = new Intent(Intent.ACTION_VIEW, certVerificationLink);
            context.startActivity(openCertVerification);
        });
    }

    @Override
    public int getItemCount() {
        // The featured items list must not be null, because its size is read directly.
        return profile.getFeaturedItems().size();
    }

    public class ProfileInventoryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemContainer;
        ImageView itemImage;
        TextView itemDescription;
        TextView itemGrade;
        TextView itemCertNumber;

        public ProfileInventoryViewHolder(View itemView) {
            super(itemView);

            itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image);
            itemDescription = (TextView) itemView.findViewById(R.id.item_description);
            itemGrade = (TextView) itemView.findViewById(R.id.item_grade);
            itemCertNumber = (TextView) itemView.findViewById(R.id.item_cert_no);
        }
    }
}
