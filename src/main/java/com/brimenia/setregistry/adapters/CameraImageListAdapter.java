/*
 * Shows captured image URIs as thumbnails that can be cropped or removed. Tapping a thumbnail
 * opens uCrop on that URI with the same URI as the output, so the crop replaces the image in place
 * and the result is delivered to the activity. Tapping the remove button deletes the entry from
 * the shared list. When the list becomes empty, a CameraActivity host is told through
 * onEmptyImageList.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimenia.setregistry.CameraActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.Helpers;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.util.ArrayList;
import java.util.List;

public class CameraImageListAdapter extends RecyclerView.Adapter<CameraImageListAdapter.CameraImageViewHolder> {
    private ArrayList<String> imageUriList;
    private Activity activity;

    public CameraImageListAdapter(List<String> imageUriList, Activity activity) {
        // The caller must pass an ArrayList, or this cast throws ClassCastException. The list is
        // held, not copied, so removals here also change the caller's list.
        this.imageUriList = (ArrayList<String>) imageUriList;
        this.activity = activity;
    }

    public class CameraImageViewHolder extends RecyclerView.ViewHolder {
        protected ImageButton thumbnail;
        protected ImageButton removeImage;

        public CameraImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            removeImage = itemView.findViewById(R.id.removeImage);

            thumbnail.setOnClickListener(view -> {
                Log.d("UCROP", imageUriList.get(getAdapterPosition()));
                UCrop.Options options = new UCrop.Options();

                options.setToolbarColor(activity.getResources().getColor(android.R.color.white));
                options.setStatusBarColor(activity.getResources().getColor(R.color.very_light_gray));
                options.setActiveWidgetColor(activity.getResources().getColor(R.color.colorPrimary));
                options.setToolbarWidgetColor(activity.getResources().getColor(android.R.color.black));

                options.setShowCropGrid(true);
                options.setFreeStyleCropEnabled(true);
                // Index 1 makes the "Vertical" 10:13 ratio the preselected one, while free-style
                // crop still allows any shape.
                options.setAspectRatioOptions(1,
                        new AspectRatio("Horizontal", 13, 10), new AspectRatio("Vertical", 10, 13));

                // Source and destination are the same URI, so a successful crop overwrites the
                // original file and the list entry needs no update.
                UCrop.of(Uri.parse(imageUriList.get(getAdapterPosition())),
                        Uri.parse(imageUriList.get(getAdapterPosition())))
                        .withOptions(options)
                        .start(activity);
            });

            removeImage.setOnClickListener(view -> {
                // A row still shown by its removal animation has no position any more, and a
                // second tap on it does nothing.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                imageUriList.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());

                // Only the change to an empty list is reported, and only when the host is a
                // CameraActivity; other hosts get no callback.
                if (imageUriList.isEmpty()) {
                    if (activity instanceof CameraActivity) {
                        ((CameraActivity) activity).onEmptyImageList();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public CameraImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_image_thumbnail, parent, false);
        return new CameraImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraImageViewHolder holder, int position) {
        if (Helpers.isValidGlideContext(activity)) {
            // Both caches are skipped because a crop rewrites the file behind an unchanged URI,
            // and a cached copy would keep showing the image from before the crop.
            Glide.with(activity)
                    .load(imageUriList.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return imageUriList.size();
    }
}
