/*
 * Shows a single achievement in a bottom sheet, built from a serialized AchievementModel and a
 * username held in the fragment's arguments. onCreateView splits on the completion date. An
 * incomplete achievement gets gray text, a progress line and an action button wired through
 * Helpers.handleCorrelationData. A completed one loads its medal with Glide, recolors the sheet
 * from a Palette of that bitmap, and builds an offscreen 1080x1080 share card that the share
 * button turns into an image and sends. onCreateDialog opens the sheet fully expanded, and
 * onRequestPermissionsResult relaunches the camera once a camera permission is granted.
 */
package com.brimenia.setregistry.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.brimenia.setregistry.models.gamification.CorrelationDataModel;

public class AchievementDialogFragment extends BottomSheetDialogFragment {

    /**
     * Passed as the event category in every AnalyticsHelper.sendEvent call in this class.
     */
    private static final String TAG = "CustomBottomSheetDialogFragment";
    private RelativeLayout container;
    private LinearLayout actionContainer;
    private RelativeLayout root;
    private TextView title;
    private TextView subtitle;
    private TextView description;
    private TextView points;
    private TextView achievementProgress;
    private Button setButton, action1, action2;
    private ImageView achievementIcon, achievementProgressIcon;
    private ImageButton shareButton;
    private LinearLayout innerContainer;
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout shareContainer;
    private boolean isWhatIf = false;
    private boolean isQuickAdd = false;

    public AchievementDialogFragment() {
    }


    /**
     * Returns a different, new fragment: the instance it is called on only makes the call, so
     * callers must show the returned one. The no-argument constructor leaves the arguments unset,
     * and getAchievement would then fail, so only instances built here can be shown.
     */
    public AchievementDialogFragment newInstance(AchievementModel achievementData, String userName) {
        AchievementDialogFragment achievementDialogFragment = new AchievementDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("achievement", achievementData);
        args.putString("username", userName);
        achievementDialogFragment.setArguments(args);
        return achievementDialogFragment;
    }

    /**
     * Read back from the arguments on each call rather than kept in a field; every branch of
     * onCreateView calls it many times.
     */
    private AchievementModel getAchievement(){
        return (AchievementModel) getArguments().getSerializable("achievement");
    }

    private String getUsername(){
        return getArguments().getString("username");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        final View contentView = View.inflate(getContext(), R.layout.bottom_bar_achievement, null);
        container = contentView.findViewById(R.id.container);
        actionContainer = contentView.findViewById(R.id.action_container);
        action1 = contentView.findViewById(R.id.action1);
        shimmerLayout = contentView.findViewById(R.id.shimmer_view_container);
        achievementIcon = contentView.findViewById(R.id.achievement_icon);
        achievementProgressIcon = contentView.findViewById(R.id.achievement_progress_icon);
        title = contentView.findViewById(R.id.achievement_title);
        subtitle = contentView.findViewById(R.id.achievement_subtitle);
        description = contentView.findViewById(R.id.achievement_description);
        points = contentView.findViewById(R.id.points);
        achievementProgress = contentView.findViewById(R.id.achievement_progress);
        setButton = contentView.findViewById(R.id.set_button);
        shareButton = contentView.findViewById(R.id.share_button);
        innerContainer = contentView.findViewById(R.id.inner_container);
        root = contentView.findViewById(R.id.root);

        // A null completion date is the only test for "not yet earned"; every other value takes
        // the medal and share branch below.
        if(getAchievement().getDateCompleted() == null){
            AnalyticsHelper.sendEvent(TAG, "show_incomplete_achievement");
            // Fills both the main icon and the progress icon from the category and the progress
            // values.
            Helpers.setDefaultImageByCategory(getActivity(), getAchievement().getAchievementCategory(), getAchievement().isProgressCount(), getAchievement().getProgress(), getAchievement().getQualifier(), achievementProgressIcon, achievementIcon);
            title.setText(getAchievement().getDescription());
            description.setText(getAchievement().getActionText());
            points.setText(String.format(getString(R.string.achievement_points_full), getAchievement().getPoints()));
            container.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.GRAY);
            description.setTextColor(Color.GRAY);
            points.setTextColor(Color.GRAY);
            actionContainer.setVisibility(View.VISIBLE);
            // Sets up the single action button from the achievement and passes this sheet's
            // dismiss method as the callback.
            Helpers.handleCorrelationData(getActivity(), getAchievement(), action1, this::dismiss);
            subtitle.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            setButton.setVisibility(View.GONE);
            achievementProgress.setVisibility(View.VISIBLE);
            achievementProgressIcon.setVisibility(View.VISIBLE);
            // The count format gets two arguments, progress and then qualifier; the percent format
            // gets only progress.
            if(getAchievement().isProgressCount()){
                achievementProgress.setText(String.format(getString(R.string.achievement_progress_count), getAchievement().getProgress(), getAchievement().getQualifier()));
            } else {
                achievementProgress.setText(String.format(getString(R.string.achievement_progress_percent), getAchievement().getProgress()));
            }
        } else {
            AnalyticsHelper.sendEvent(TAG, "show_complete_achievement");
            // The share card is inflated against root only for its layout parameters and is never
            // attached, so it never appears in the sheet.
            View shareView = getLayoutInflater().inflate(R.layout.medal_share_card, root, false);
            TextView achievementName = shareView.findViewById(R.id.achievement_name);
            TextView shareText = shareView.findViewById(R.id.share_text);
            RelativeLayout shareBackground = shareView.findViewById(R.id.share_background);
            ImageView medalIcon = shareView.findViewById(R.id.medal_icon);
            ImageView logo = shareView.findViewById(R.id.logo);
            TextView username = shareView.findViewById(R.id.username);
            achievementName.setText(getAchievement().getTitle());
            achievementName.setVisibility(View.VISIBLE);
            shareText.setText(getString(R.string.medal_share_text));
            // A null or empty username leaves the handle blank; any other value is shown with an
            // "@" in front.
            username.setText(TextUtils.isEmpty(getUsername()) ? "" : "@"+getUsername());
            logo.setImageDrawable(getResources().getDrawable(R.drawable.sr_logo));
            // Black is only the starting background; the category chain further down replaces it.
            shareBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.black_background));
            // EXACTLY 1080 on both axes makes the unattached card lay out at 1080x1080 pixels. A
            // view that is never attached gets no layout pass of its own, and the share button
            // later draws the card as laid out here.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
            shareView.measure(measureSpec, measureSpec);
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
            // When the helper rejects the activity, no medal is loaded: the palette colors, the
            // sheet icon and the shimmer all stay at their layout defaults.
            if(Helpers.isValidGlideContext(getActivity()))
                Glide.with(getActivity())
                    .asBitmap()
                    .load(getAchievement().getMedalUrl())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; the colors and
                            // icons set in onResourceReady are then never applied.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The bitmap can arrive after the fragment has detached, and
                            // getResources would then throw, so nothing is touched in that case.
                            if(getActivity() != null) {


                                // Generated synchronously on the loaded bitmap, on the thread that
                                // runs this callback.
                                Palette palette = Palette.from(resource).generate();


                                container.setBackgroundColor(getResources().getColor(R.color.dark_gray_background));
                                title.setTextColor(Color.WHITE);
                                subtitle.setTextColor(Color.WHITE);
                                // Each palette getter falls back to gray when the bitmap has no
                                // swatch of that kind.
                                description.setTextColor(palette.getLightMutedColor(Color.GRAY));
                                points.setTextColor(palette.getLightVibrantColor(Color.GRAY));
                                // The same bitmap appears in the sheet here, and in the share
                                // card's medal view through into(medalIcon).
                                achievementIcon.setImageBitmap(resource);
                                // The shimmer starts only once the medal is loaded, so a failed
                                // load leaves it idle.
                                shimmerLayout.startShimmer();
                            }
                            // False lets Glide go on to put the bitmap into medalIcon.
                            return false;
                        }
                    })
                    .into(medalIcon);
            title.setText(getAchievement().getTitle());
            subtitle.setText(getAchievement().getDescription());
            description.setText(getAchievement().getActionText());
            points.setText(String.format(getString(R.string.achievement_points_full), getAchievement().getPoints()));
            subtitle.setVisibility(View.VISIBLE);
            achievementProgress.setVisibility(View.GONE);
            achievementProgressIcon.setVisibility(View.GONE);
            // Gson returns null for a null or empty string, and the check below handles that.
            // Malformed JSON throws instead.
            CorrelationDataModel correlationData = new Gson().fromJson(getAchievement().getCorrelationData(), CorrelationDataModel.class);
            // The set button appears only when all three checks pass; otherwise it is hidden.
            if(correlationData != null && correlationData.getSetDetails() != null && correlationData.getSetDetails().isValid()){
                setButton.setVisibility(View.VISIBLE);
                // The set name is stored with HTML markup, so it is decoded for display.
                setButton.setText(Html.fromHtml(correlationData.getSetDetails().getSetName()));
                setButton.setOnClickListener(v -> {
                    // Member sets open the in-app detail screen with the id and the raw name.
                    // Other sets open a web view of the published-set URL built from the id, with
                    // the decoded name as a plain-text title.
                    if(correlationData.getSetDetails().isMemberSet()){
                        Intent intent = new Intent(getActivity(), SetDetailActivity.class);
                        intent.putExtra("setId", correlationData.getSetDetails().getSetId());
                        intent.putExtra("setName", correlationData.getSetDetails().getSetName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", Html.fromHtml(correlationData.getSetDetails().getSetName()).toString());
                        intent.putExtra("url", String.format(getString(R.string.published_set_url), correlationData.getSetDetails().getSetId()));
                        startActivity(intent);
                    }
                    // The sheet closes after either launch.
                    dismiss();
                });
            } else {
                setButton.setVisibility(View.GONE);
            }


            // The category must be non-null here. It is compared with string resources, and any
            // category that matches none of them keeps the black card.
            if(getAchievement().getAchievementCategory().equals(getString(R.string.achievement_completion))){
                shareBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background));
            } else if(getAchievement().getAchievementCategory().equals(getString(R.string.achievement_competition))){
                shareBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.red_background));
            } else if(getAchievement().getAchievementCategory().equals(getString(R.string.achievement_collection))){
                shareBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.black_background));
            } else if(getAchievement().getAchievementCategory().equals(getString(R.string.achievement_community))){
                shareBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.green_background));
            } else {
                shareBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.black_background));
            }


            shareButton.setVisibility(View.VISIBLE);

            //handle share button
            shareButton.setOnClickListener(v -> {
                AnalyticsHelper.sendEvent(TAG, "share_achievement");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Helpers.saveImage(getActivity(), Helpers.convertViewToBitmap(shareBackground)));
                // Lets the receiving app read the saved image through the URI grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/png");
                startActivity(intent);
            });

        }


        return contentView;
    }

    /**
     * In the show listener the sheet opens fully expanded. Skipping the collapsed state makes a
     * downward drag hide the sheet instead of stopping at the peek height, which setHideable
     * allows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            // design_bottom_sheet is the Material library's container view for the sheet content.
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        });
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request codes relaunch the camera and pass the same code on. They differ only in
        // the first flag, which the what-if code sets to true.
        switch (requestCode) {
            // A denied permission or an empty result array launches nothing.
            case InventoryHelper.REQUEST_QUICK_ADD_SCAN_CAMERA:
                //Intract with Camera activity result permission callback
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InventoryHelper.launchCameraActivity(getActivity(), false, false, false, InventoryHelper.REQUEST_QUICK_ADD_SCAN_CAMERA);
                }
                break;
            case InventoryHelper.REQUEST_WHAT_IF_SCAN_CAMERA:
                //Intract with Camera activity result permission callback
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InventoryHelper.launchCameraActivity(getActivity(), true, false, false, InventoryHelper.REQUEST_WHAT_IF_SCAN_CAMERA);
                }
                break;
            // Any other request code is ignored.
            default:

        }
    }

}
