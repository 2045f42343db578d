/*
 * Shows one of two lists in a RecyclerView: pending action rows, each with buttons the user can
 * answer, or past history rows with an icon. The showActions flag decides which list getItemCount,
 * getItemViewType and binding use, so only one list is shown at a time. Both lists are filled from
 * a BaseActivityModel at construction and replaced together by updateActivity. A button tap goes
 * to handleAction. Upload records the row position on the host and opens the camera. Any other
 * answer is posted to the server, and the answered row is dropped on success. Text that carries an
 * id opens the matching detail screen through handleLinkableText.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.ActivityActivity;
import com.brimenia.setregistry.ItemActivityPSA;
import com.brimenia.setregistry.ProfileActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.ShowcaseDetailActivity;
import com.brimenia.setregistry.WebviewActivity;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.helpers.InventoryHelper;
import com.brimenia.setregistry.models.activity.ActivityActionModel;
import com.brimenia.setregistry.models.activity.ActivityHistoryModel;
import com.brimenia.setregistry.models.activity.BaseActivityModel;
import com.brimenia.setregistry.models.activity.LinkableTextModel;
import com.brimenia.setregistry.networking.NetworkHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ActivityAdapter";
    /**
     * Request type for which handleAction also sends the row's set id.
     */
    private static final String SLOT_VOTING_REQUEST = "SlotVotingRequest";

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ACTIVITY_ACTION = 1;
    private static final int ACTIVITY_HISTORY = 2;

    /**
     * True by default, so a new adapter lists actions. Setting it does not notify the
     * RecyclerView, so the caller must trigger a redraw afterwards.
     */
    private boolean showActions = true;

    /**
     * Both lists are separate ArrayLists filled with addAll, so updateActivity can clear them
     * without clearing the model's own lists.
     */
    private List<ActivityActionModel> actions = new ArrayList<>();
    private List<ActivityHistoryModel> history = new ArrayList<>();
    /**
     * Used to build buttons and start screens. handleAction also casts it to ActivityActivity for
     * the progress dialog.
     */
    private Activity context;

    public ActivityAdapter(Activity context, BaseActivityModel baseActivityModel) {
        this.context = context;
        actions.addAll(baseActivityModel.getActivityActions());
        history.addAll(baseActivityModel.getActivityHistory());
    }

    /**
     * Holds an action row's views. actionContainer is emptied and refilled with fresh buttons on
     * every bind.
     */
    public class ActivityActionViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView title;
        TextView subtitle;
        TextView nudge;
        TextView message;
        LinearLayout actionContainer;

        public ActivityActionViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            nudge = (TextView) itemView.findViewById(R.id.nudge);
            message = (TextView) itemView.findViewById(R.id.message);
            actionContainer = (LinearLayout) itemView.findViewById(R.id.action_container);
        }
    }

    /**
     * Holds a history row's views. The icon is round and clickable only for member images.
     */
    public class ActivityHistoryViewHolder extends RecyclerView.ViewHolder {

        CircleImageView icon;
        TextView date;
        TextView title;
        TextView nudge;
        TextView subtitle;
        TextView message;

        public ActivityHistoryViewHolder(View itemView) {
            super(itemView);
            icon = (CircleImageView) itemView.findViewById(R.id.activity_icon);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            nudge = (TextView) itemView.findViewById(R.id.nudge);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            message = (TextView) itemView.findViewById(R.id.message);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show on the next redraw.
     */
    public List<ActivityActionModel> getActions() {
        return actions;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    /**
     * Replaces both lists in place and redraws everything, whichever list is currently shown.
     */
    public void updateActivity(BaseActivityModel activity) {
        actions.clear();
        history.clear();
        actions.addAll(activity.getActivityActions());
        history.addAll(activity.getActivityHistory());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // viewType comes from getItemViewType, which returns only ACTIVITY_ACTION or
        // ACTIVITY_HISTORY, so one of these cases always runs.
        switch (viewType) {
            case ACTIVITY_ACTION:
                view = inflater.inflate(R.layout.user_activity_action, parent, false);
                viewHolder = new ActivityActionViewHolder(view);
                break;
            case ACTIVITY_HISTORY:
                view = inflater.inflate(R.layout.user_activity_history, parent, false);
                viewHolder = new ActivityHistoryViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The holder's type picks the branch. position then indexes actions or history, matching
        // the list that getItemCount counted.
        switch (holder.getItemViewType()) {
            case ACTIVITY_ACTION:
                ((ActivityActionViewHolder) holder).date.setText(actions.get(position).getDate());

                // Each optional text is hidden when empty and shown otherwise. Both states are set
                // because recycled holders keep the visibility left by an earlier row.
                if (TextUtils.isEmpty(actions.get(position).getTitle())) {
                    ((ActivityActionViewHolder) holder).title.setVisibility(View.GONE);
                } else {
                    ((ActivityActionViewHolder) holder).title.setVisibility(View.VISIBLE);
                    ((ActivityActionViewHolder) holder).title.setText(actions.get(position).getTitle());
                }

                if (TextUtils.isEmpty(actions.get(position).getNudge())) {
                    ((ActivityActionViewHolder) holder).nudge.setVisibility(View.GONE);
                } else {
                    ((ActivityActionViewHolder) holder).nudge.setVisibility(View.VISIBLE);
                    ((ActivityActionViewHolder) holder).nudge.setText(actions.get(position).getNudge());
                }

                // Subtitle and message are linkable models. Only their text decides whether they
                // are shown.
                if (TextUtils.isEmpty(actions.get(position).getSubtitle().getText())) {
                    ((ActivityActionViewHolder) holder).subtitle.setVisibility(View.GONE);
                } else {
                    ((ActivityActionViewHolder) holder).subtitle.setVisibility(View.VISIBLE);
                    ((ActivityActionViewHolder) holder).subtitle.setText(actions.get(position).getSubtitle().getText());

                    // A subtitle with an item id is underlined and made clickable. Otherwise the
                    // listener and paint flags are cleared, so a recycled view does not keep an
                    // earlier row's link.
                    if (actions.get(position).getSubtitle().getItemId() > 0) {
                        ((ActivityActionViewHolder) holder).subtitle.setPaintFlags(((ActivityActionViewHolder) holder).subtitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        ((ActivityActionViewHolder) holder).subtitle.setOnClickListener(handleLinkableText(actions.get(position).getSubtitle()));
                    } else {
                        ((ActivityActionViewHolder) holder).subtitle.setOnClickListener(null);
                        ((ActivityActionViewHolder) holder).subtitle.setPaintFlags(0);
                    }
                }

                // The message always gets a click listener. handleLinkableText does nothing on tap
                // when none of its ids is above zero.
                if (TextUtils.isEmpty(actions.get(position).getMessage().getText())) {
                    ((ActivityActionViewHolder) holder).message.setVisibility(View.GONE);
                } else {
                    ((ActivityActionViewHolder) holder).message.setVisibility(View.VISIBLE);
                    ((ActivityActionViewHolder) holder).message.setText(actions.get(position).getMessage().getText());
                    ((ActivityActionViewHolder) holder).message.setOnClickListener(handleLinkableText(actions.get(position).getMessage()));
                }

                ((ActivityActionViewHolder) holder).actionContainer.removeAllViews();

                // The container was emptied just above, so rebinding a recycled row does not stack
                // a second set of buttons.
                if (!actions.get(position).getActions().isEmpty()) {
                    ((ActivityActionViewHolder) holder).actionContainer.setVisibility(View.VISIBLE);
                    for (int i=0; i<actions.get(position).getActions().size(); i++) {
                        Button button = new Button(context);
                        button.setMinHeight(0);
                        // Each button is full width and a fixed 35dp high, converted to pixels by
                        // Helpers.dipTopx.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Helpers.dipTopx(context, 35));
                        // Only the first of two or more buttons gets an 8dp bottom gap. With three
                        // buttons, only button 0 has a margin. A single button has none.
                        if (actions.get(position).getActions().size() > 1 && i==0) {
                            params.setMargins(0, 0, 0, Helpers.dipTopx(context, 8));
                        } else {
                            params.setMargins(0, 0, 0, 0);
                        }
                        button.setLayoutParams(params);
                        button.setText(actions.get(position).getActions().get(i));
                        button.setTextColor(context.getResources().getColor(android.R.color.white));
                        setActionBackground(button, actions.get(position).getActions().get(i));
                        // Effectively final copy of the loop index for the lambda. It picks this
                        // button's label when the button is clicked.
                        int finalI = i;
                        button.setOnClickListener(v -> {
                            // Reads the row at the holder's current adapter position, as rows above
                            // may have been removed since bind.
                            int current = holder.getAdapterPosition();
                            // Passes the current index, so Upload can record it on the host and
                            // other answers can capture the right row.
                            handleAction(actions.get(current).getRequestId(), actions.get(current).getRequestType(), actions.get(current).getActions().get(finalI), actions.get(current).getSetId(), current);
                        });
                        ((ActivityActionViewHolder) holder).actionContainer.addView(button);
                    }
                } else {
                    ((ActivityActionViewHolder) holder).actionContainer.setVisibility(View.GONE);
                }
                break;

            case ACTIVITY_HISTORY:
                // A member id above zero marks a person's picture. It is drawn as a circle and
                // opens that profile. Other images stay square and are not clickable.
                if (history.get(position).getImage().getMemberId() > 0) {
                    ((ActivityHistoryViewHolder) holder).icon.setDisableCircularTransformation(false);
                    ((ActivityHistoryViewHolder) holder).icon.setOnClickListener(v -> {
                        Intent activity = new Intent(context, ProfileActivity.class);
                        // ProfileActivity receives the member id as a String extra, not an int.
                        activity.putExtra("memberId", String.valueOf(history.get(position).getImage().getMemberId()));
                        context.startActivity(activity);
                    });
                } else {
                    ((ActivityHistoryViewHolder) holder).icon.setDisableCircularTransformation(true);
                    ((ActivityHistoryViewHolder) holder).icon.setOnClickListener(null);
                }
                // The image loads only when Helpers.isValidGlideContext accepts the context.
                // Otherwise the icon keeps whatever it showed before.
                if (Helpers.isValidGlideContext(context)) {
                    Glide.with(context).load(history.get(position).getImage().getImageUrl()).dontAnimate().into(((ActivityHistoryViewHolder) holder).icon);
                }

                ((ActivityHistoryViewHolder) holder).date.setText(history.get(position).getDate());

                if (TextUtils.isEmpty(history.get(position).getTitle())) {
                    ((ActivityHistoryViewHolder) holder).title.setVisibility(View.GONE);
                } else {
                    ((ActivityHistoryViewHolder) holder).title.setVisibility(View.VISIBLE);
                    ((ActivityHistoryViewHolder) holder).title.setText(history.get(position).getTitle());
                }

                if (TextUtils.isEmpty(history.get(position).getNudge())) {
                    ((ActivityHistoryViewHolder) holder).nudge.setVisibility(View.GONE);
                } else {
                    ((ActivityHistoryViewHolder) holder).nudge.setVisibility(View.VISIBLE);
                    ((ActivityHistoryViewHolder) holder).nudge.setText(history.get(position).getNudge());
                }

                // Unlike action rows, history subtitle and message are plain text with no click
                // handling.
                if (TextUtils.isEmpty(history.get(position).getSubtitle().getText())) {
                    ((ActivityHistoryViewHolder) holder).subtitle.setVisibility(View.GONE);
                } else {
                    ((ActivityHistoryViewHolder) holder).subtitle.setVisibility(View.VISIBLE);
                    ((ActivityHistoryViewHolder) holder).subtitle.setText(history.get(position).getSubtitle().getText());
                }

                if (TextUtils.isEmpty(history.get(position).getMessage().getText())) {
                    ((ActivityHistoryViewHolder) holder).message.setVisibility(View.GONE);
                } else {
                    ((ActivityHistoryViewHolder) holder).message.setVisibility(View.VISIBLE);
                    ((ActivityHistoryViewHolder) holder).message.setText(history.get(position).getMessage().getText());
                }
                break;
        }

    }

    /**
     * Builds the request as string fields RequestID, RequestType and Action. SetId is added only
     * for slot voting requests that have a set id, so a setId of 42 is sent as "42".
     */
    private void handleAction(String requestId, String requestType, String action, Integer setId, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("RequestID", requestId);
        params.put("RequestType", requestType);
        params.put("Action", action);
        if (SLOT_VOTING_REQUEST.equals(requestType) && setId != null) {
            params.put("SetId", setId + "");
        }

        // Upload makes no server call here. The row stays in the list, and its position is stored
        // on the host only when the host is an ActivityActivity.
        if (action.equals("Upload")) {
            AnalyticsHelper.sendEvent(TAG, "activity_action_upload");
            if (context instanceof ActivityActivity) {
                ((ActivityActivity) context).setUploadActivityPosition(position);
            }
            InventoryHelper.launchCameraActivity(this.context, false, true, true, 10);
        }  else {
            AnalyticsHelper.sendEvent(TAG, "activity_action");
            // The row is captured by reference before the request, so the success callback does
            // not depend on the index still matching.
            ActivityActionModel answered = actions.get(position);
            // The progress dialog is shown only when none is already up, so a second tap while a
            // request is running does not open another one.
            if (!((ActivityActivity) context).isProgressDialogShowing()) {
                ((ActivityActivity) context).showProgressDialog(context.getString(R.string.processing));
            }
            // Both callbacks hide the progress dialog. On error the row is kept, so the user can
            // answer it again.
            NetworkHelper.performActivityAction(context, TAG, params, null, null, result -> {
                ((ActivityActivity) context).hideProgressDialog();

                Toast.makeText(context, context.getString(R.string.action_success), Toast.LENGTH_LONG).show();
                // On success the answered row is removed, wherever it now is, and the whole list
                // is redrawn.
                actions.remove(answered);
                notifyDataSetChanged();
            }, error -> {
                ((ActivityActivity) context).hideProgressDialog();
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            });
        }

    }

    /**
     * Removes one action row by index with an item animation, unlike the full redraw in
     * handleAction. position must be a valid index into actions, or List.remove throws.
     */
    public void removeActionAtIndex(int position) {
        Toast.makeText(context, context.getString(R.string.action_success), Toast.LENGTH_LONG).show();
        actions.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Chooses the background by exact label: Release and Add Item are green, Still Own and Cancel
     * are gray, and Upload and any other label use the accent.
     */
    private void setActionBackground(Button button, String action) {
        if (action.equals("Release")) {
            button.setBackground(context.getResources().getDrawable(R.drawable.button_green_rounded_corners));
        } else if (action.equals("Still Own")) {
            button.setBackground(context.getResources().getDrawable(R.drawable.button_gray_rounded_corners));
        } else if (action.equals("Add Item")) {
            button.setBackground(context.getResources().getDrawable(R.drawable.button_green_rounded_corners));
        } else if (action.equals("Upload")) {
            button.setBackground(context.getResources().getDrawable(R.drawable.button_accent_rounded_corners));
        } else if (action.equals("Cancel")) {
            button.setBackground(context.getResources().getDrawable(R.drawable.button_gray_rounded_corners));
        } else {
            button.setBackground(context.getResources().getDrawable(R.drawable.button_accent_rounded_corners));
        }
    }

    /**
     * Returns a listener that opens the first target whose id is above zero, checked in the order
     * composite, item, member, set, showcase. When every id is zero or less, a tap does nothing.
     */
    private View.OnClickListener handleLinkableText(LinkableTextModel linkableText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkableText.getCompositeId() > 0) {
                    AnalyticsHelper.sendEvent(TAG, "activity_view_composite");
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("title", "");
                    // The composite id fills the URL format from resources, and the page opens in
                    // the in-app web view with an empty title.
                    intent.putExtra("url", String.format(context.getString(R.string.view_composite_url), linkableText.getCompositeId()));
                    context.startActivity(intent);
                } else if (linkableText.getItemId() > 0) {
                    AnalyticsHelper.sendEvent(TAG, "activity_view_item");
                    Intent viewIntent = new Intent(context, ItemActivityPSA.class);
                    viewIntent.putExtra("itemId", linkableText.getItemId());
                    context.startActivity(viewIntent);
                } else if (linkableText.getMemberId() > 0) {
                    AnalyticsHelper.sendEvent(TAG, "activity_view_member");
                    Intent memberActivity = new Intent(context, ProfileActivity.class);
                    memberActivity.putExtra("memberId", String.valueOf(linkableText.getMemberId()));
                    context.startActivity(memberActivity);
                } else if (linkableText.getSetId() > 0) {
                    AnalyticsHelper.sendEvent(TAG, "activity_view_set");
                    Intent setDetailActivity = new Intent(context, SetDetailActivity.class);
                    setDetailActivity.putExtra("setId", linkableText.getSetId());
                    // The set and showcase screens also get the link's text, passed as their name.
                    setDetailActivity.putExtra("setName", linkableText.getText());
                    context.startActivity(setDetailActivity);
                } else if (linkableText.getShowcaseId() > 0) {
                    AnalyticsHelper.sendEvent(TAG, "activity_view_showcase");
                    Intent showcaseDetailActivity = new Intent(context, ShowcaseDetailActivity.class);
                    showcaseDetailActivity.putExtra("showcaseId", linkableText.getShowcaseId());
                    showcaseDetailActivity.putExtra("showcaseName", linkableText.getText());
                    context.startActivity(showcaseDetailActivity);
                }
            }
        };
    }

    /**
     * Every row gets the same type, chosen only by showActions. The position is ignored.
     */
    public int getItemViewType(int position) {
        if (showActions) {
            return ACTIVITY_ACTION;
        } else {
            return ACTIVITY_HISTORY;
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list currently shown, keeping positions in range for onBindViewHolder.
        if (showActions) {
            return actions.size();
        } else {
            return history.size();
        }
    }
}
