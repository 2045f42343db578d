/*
 * Supplies ViewPager pages that each show one image URL in a zoomable PhotoView, with a progress
 * spinner while Glide loads it. When constructed with isImageListEmpty set, every page shows the
 * noimg placeholder instead and no URL is read. Outside FullscreenImageSliderActivity, a tap on a
 * page opens that activity with the tapped position and the whole URL list. The same adapter
 * therefore serves both the embedded slider and the fullscreen one.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.brimenia.setregistry.FullscreenImageSliderActivity;
import com.brimenia.setregistry.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {
    private static final String TAG = "CustomPagerAdapter";
    private ArrayList<String> imageUrls;
    private Context mContext;
    /**
     * Chooses between URL pages and the placeholder for every page. It is fixed at construction
     * and is not checked against the list's contents.
     */
    private boolean isImageListEmpty;

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public CustomPagerAdapter(Context context, List<String> imageUrls, boolean isImageListEmpty){
        mContext=context;
        this.imageUrls = (ArrayList<String>) imageUrls;
        this.isImageListEmpty = isImageListEmpty;
    }
    @Override
    public int getCount() {
        // A null list still counts as one page, so the placeholder can be shown; for example, null
        // gives 1 and three URLs give 3.
        return this.imageUrls == null ? 1 : this.imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so an identity
        // comparison is enough.
        return view==((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.slider_image, collection, false);
        PhotoView photoview = (PhotoView)layout.findViewById(R.id.image);
        ProgressBar progress = (ProgressBar)layout.findViewById(R.id.imageProgress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the first page carries the shared transition name, so the element transition
            // into or out of the slider targets that page's image.
            if (position == 0) {
                photoview.setTransitionName("itemImage");
            }
        }

        if (!isImageListEmpty) {
            Log.d(TAG, "loading image uri: " + imageUrls.get(position));
            progress.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(imageUrls.get(position))
                    .addListener(new RequestListener<Drawable>() {
                        // Both callbacks only hide the spinner and return false, so Glide still
                        // applies the loaded image or its failure handling to the PhotoView.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoview);

            // Inside the fullscreen activity pages get no click handler, so a tap there does not
            // open another fullscreen copy.
            if (!(mContext instanceof FullscreenImageSliderActivity)) {
                photoview.setClickable(true);
                photoview.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, FullscreenImageSliderActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("images", imageUrls);
                    // The cast below assumes mContext is an Activity. The transition is set right
                    // after startActivity, as overridePendingTransition requires.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_up, R.anim.stay);
                });
            }
        } else {
            photoview.setImageResource(R.drawable.noimg);
        }

        Log.d(TAG, "loading image pos: " + position);
        collection.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, @NonNull Object view) {
        collection.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
