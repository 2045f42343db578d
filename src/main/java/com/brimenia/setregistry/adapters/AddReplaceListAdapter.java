/*
 * Lists candidate items for a set, showing each item's cert number, grade and rating inside an
 * add-or-replace dialog. Tapping a row hides the list in the owning AddReplaceDialogFragment and
 * sends the set id with the chosen item's composite and item ids through NetworkHelper. On
 * success, a SetDetailActivity host refreshes its data with the dialog and shows the returned
 * achievements. On failure, a toast appears and the dialog is dismissed.
 */
package com.brimenia.setregistry.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.R;
import com.brimenia.setregistry.SetDetailActivity;
import com.brimenia.setregistry.fragments.AddReplaceDialogFragment;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.models.sets.AddReplaceItem;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.util.List;

public class AddReplaceListAdapter extends RecyclerView.Adapter<AddReplaceListAdapter.AddReplaceViewHolder>{
    private static final String TAG = "AddReplaceListAdapter";

    public class AddReplaceViewHolder extends RecyclerView.ViewHolder{
        LinearLayout container;
        TextView certNo;
        TextView grade;
        TextView rating;

        public AddReplaceViewHolder(View itemView) {
            super(itemView);
            container =  (LinearLayout) itemView.findViewById(R.id.container);
            certNo =  (TextView) itemView.findViewById(R.id.cert_no);
            grade =  (TextView) itemView.findViewById(R.id.grade);
            rating =  (TextView) itemView.findViewById(R.id.rating);
        }
    }

    /**
     * The caller's list, kept as given. Rows and clicks index it directly.
     */
    private List<AddReplaceItem> itemList;
    private Activity activity;
    /**
     * Passed on to SetDetailActivity.refreshData on success and dismissed here on error.
     */
    private AlertDialog dialog;
    private int setId;
    private AddReplaceDialogFragment fragment;

    public AddReplaceListAdapter(Activity activity, int setId, List<AddReplaceItem> itemList, AlertDialog dialog, AddReplaceDialogFragment fragment) {
        this.activity = activity;
        this.itemList = itemList;
        this.dialog = dialog;
        this.setId = setId;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public AddReplaceListAdapter.AddReplaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_replace_item, parent, false);
        return new AddReplaceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AddReplaceViewHolder holder, final int position) {
        holder.certNo.setText(itemList.get(position).getCertNo());
        holder.grade.setText(itemList.get(position).getGrade());
        holder.rating.setText(itemList.get(position).getRating());

        // The listener uses the position given at bind time to pick the item whose ids are sent.
        holder.container.setOnClickListener(v -> {
            fragment.hideItemList();
            AnalyticsHelper.sendEvent(TAG, "add_replace_item");
            NetworkHelper.addReplaceItem(activity, TAG, setId, itemList.get(position).getCompositeItemId(), itemList.get(position).getItemId(), achievementResultModel -> {
                // Only a SetDetailActivity host is refreshed. With any other host, success leaves
                // the dialog as it is.
                if (activity instanceof SetDetailActivity) {
                    ((SetDetailActivity) activity).refreshData(dialog);
                    ((SetDetailActivity) activity).showAchievements(achievementResultModel.getAchievements(), true);
                }
            }, error -> {
                // On error the stack trace is printed, a toast is shown, and the dialog is closed.
                error.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            });
        });
    }
}
