/*
 * Shows thumbnails of an item's images, each with a remove button that can be hidden. Three
 * parallel lists of image URIs, server ids and editable flags share indexes, so every removal goes
 * through removeImage to keep them aligned. Tapping a thumbnail opens a fullscreen slider at that
 * image. Tapping remove either drops a local image at once or, after confirmation, deletes it on
 * the server through NetworkHelper and marks AddInventoryActivity as having deleted images.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.brimenia.setregistry.AddInventoryActivity;
import com.brimenia.setregistry.FullscreenImageSliderActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class AddInventoryImageListAdapter extends RecyclerView.Adapter<AddInventoryImageListAdapter.AddInventoryImageViewHolder>{
    private static String TAG = "AddInventoryAdapter";

    /**
     * Listeners are set once per holder and look up their row by adapter position at tap time,
     * because a holder is reused for different rows.
     */
    public class AddInventoryImageViewHolder extends RecyclerView.ViewHolder{
		protected ImageButton thumbnail;
        protected ImageButton removeImage;
        public AddInventoryImageViewHolder(View itemView) {
            super(itemView);
            thumbnail =  (ImageButton)  itemView.findViewById(R.id.image);
            removeImage =  (ImageButton)  itemView.findViewById(R.id.removeImage);

            thumbnail.setOnClickListener(v -> {
                Intent intent = new Intent(context, FullscreenImageSliderActivity.class);
                intent.putExtra("position", this.getAbsoluteAdapterPosition());
                // Sends a new ArrayList of the URIs, so later removals here do not change the
                // slider's list.
                intent.putStringArrayListExtra("images", new ArrayList<>(imageUriList));
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_up, R.anim.stay);
            });

            removeImage.setOnClickListener(v -> {
                // An empty id marks an image that exists only locally. It is removed at once, with
                // no confirmation and no server call. Any other image is deleted on the server
                // after the user confirms. A row still shown by its removal animation has no
                // position any more, and a tap on it does nothing.
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position is read again for notifyItemRemoved after removeImage. It still
                // gives the old index because the RecyclerView is told of the change only by that
                // call.
                if (imageIdList.get(this.getAdapterPosition()).equals("")) {
                    removeImage(this.getAdapterPosition());
                    notifyItemRemoved(this.getAdapterPosition());
                } else {
                    deleteImageDialog((dialogInterface, i) -> {
                        String imageId = imageIdList.get(this.getAdapterPosition());
                        // The index is taken when OK is tapped. Once the server confirms, the image
                        // is found again by its id, as other images may have been removed meanwhile.
                        int position = this.getAdapterPosition();
                        Log.d(TAG, "imageId: " + imageId + " position: " + position);
                        NetworkHelper.deleteImage(context, TAG, imageId, success -> {
                            if (success) {
                                int index = imageIdList.indexOf(imageId);
                                removeImage(index);
                                notifyItemRemoved(index);
                                ((AddInventoryActivity)context).setWereImagesDeleted(true);
                            } else {
                                // On failure or a network error the image stays in all three
                                // lists, and only a snackbar is shown.
                                Snackbar.make(coordinatorLayout, context.getString(R.string.delete_image_failed), Snackbar.LENGTH_LONG).show();
                            }
                        }, error -> Snackbar.make(coordinatorLayout, context.getString(R.string.network_error_snackbar), Snackbar.LENGTH_LONG).show());
                    });
                }
            });
        }
    }

    /**
     * Parallel lists, index for index: the URI to display, the server id (empty for local images)
     * and whether the row may be removed.
     */
    private ArrayList<String> imageUriList;
    private ArrayList<String> imageIdList;
    private ArrayList<Boolean> imageEditList;
    private CoordinatorLayout coordinatorLayout;
    private Context context;

    /**
     * The caller's lists are cast, not copied, so removals here also change the caller's lists.
     * Each must really be an ArrayList, or the cast throws.
     */
    public AddInventoryImageListAdapter(List<String> Images, List<String> ImageIds, List<Boolean> ImageEdits, Context context, CoordinatorLayout coordinatorLayout){
        this.imageUriList = (ArrayList<String>)Images;
        this.imageIdList = (ArrayList<String>) ImageIds;
        this.imageEditList = (ArrayList<Boolean>) ImageEdits;
        this.context = context;
        this.coordinatorLayout = coordinatorLayout;
    }

    public AddInventoryImageListAdapter.AddInventoryImageViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_inventory_image_thumbnail, parent, false);
        return new AddInventoryImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddInventoryImageViewHolder holder, int position) {
    	if (Helpers.isValidGlideContext(context)){
            Glide.with(context)
                .load(imageUriList.get(position))
                .into(holder.thumbnail);        
        }

        // Both visibility states are set because a recycled holder keeps the state of its earlier
        // row.
        if (imageEditList.get(position)) {
            holder.removeImage.setVisibility(View.VISIBLE);
        } else {
            holder.removeImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return imageUriList.size();
    }

    /**
     * Removes the same index from all three lists. This is the only place that removes entries,
     * which keeps them the same length.
     */
    private void removeImage(int position) {
        imageUriList.remove(position);
        imageIdList.remove(position);
        imageEditList.remove(position);
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside, so the user must choose Close
     * or Delete. Only Delete runs ok.
     */
    private void deleteImageDialog(DialogInterface.OnClickListener ok) {
        AlertDialog.Builder deleteImageBuilder = new AlertDialog.Builder(context);
        final AlertDialog deleteImageDialog = deleteImageBuilder.create();
        deleteImageBuilder.setTitle(context.getString(R.string.delete_warning));
        deleteImageBuilder.setMessage(context.getString(R.string.delete_image_message));
        deleteImageBuilder.setCancelable(false);
        deleteImageBuilder.setNegativeButton(context.getString(R.string.close), (dialog, which) -> deleteImageDialog.dismiss());
        deleteImageBuilder.setPositiveButton(context.getString(R.string.delete), ok);
        deleteImageBuilder.show();
    }
}
