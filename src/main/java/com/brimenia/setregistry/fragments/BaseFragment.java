/*
 * Base fragment with two UI helpers. showAchievements opens an AchievementDialogFragment for the
 * highest-scoring achievement in a list. For newly earned achievements it also records their ids
 * and raises the medal badge count in the app's SharedPreferences. showDialog shows a plain alert
 * with a close button.
 */
package com.brimenia.setregistry.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brimenia.setregistry.BaseActivity;
import com.brimenia.setregistry.MainActivity;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.models.gamification.AchievementModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    public BaseFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null or empty list does nothing. The strict comparison keeps the first of any tie: for
     * points 10, 50 and 50, the first 50 is shown.
     */
    public void showAchievements(Activity activity, List<AchievementModel> achievements, boolean animate){
        if(achievements != null && !achievements.isEmpty()){
            AchievementModel biggestAchievement = achievements.get(0);
            for (AchievementModel achievement: achievements) {
                if(achievement.getPoints() > biggestAchievement.getPoints()){
                    biggestAchievement = achievement;
                }
            }

            String username = "";
            // Outside a BaseActivity the username stays empty, and the dialog then shows a blank
            // handle.
            if(activity instanceof BaseActivity){
                username = ((BaseActivity) activity).getUsername();
            }
            AchievementDialogFragment achievementModal = new AchievementDialogFragment();
            achievementModal = achievementModal.newInstance(biggestAchievement, username);
            // The activity must be a FragmentActivity. The new fragment has not been added yet, so
            // the tag passed here is null.
            achievementModal.show(((FragmentActivity) activity).getSupportFragmentManager(), achievementModal.getTag());
            // Only when animate is true are the achievements treated as new and recorded;
            // otherwise only a view event is sent.
            if(animate){
                AnalyticsHelper.sendEvent(TAG, "achievement_earned");
                // Copy the stored set; changes to the instance returned by getStringSet are not persisted
                Set<String> newMedals = new HashSet<>(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getStringSet(getString(R.string.new_medals_list_key), new HashSet<>()));
                // Ids are stored as strings, and the set drops any id that is already present.
                for(AchievementModel achievement: achievements){
                    newMedals.add(String.valueOf(achievement.getAchievementId()));
                }
                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putStringSet(getString(R.string.new_medals_list_key), newMedals).apply();
                int badgeCount = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt(getString(R.string.medal_badge_count_key), 0);
                // Every achievement in the list is counted, even if its id was already stored: a
                // stored count of 2 plus three achievements gives 5.
                badgeCount += achievements.size();
                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt(getString(R.string.medal_badge_count_key), badgeCount).apply();

                // Only a MainActivity is asked to call setBadgeCount; elsewhere the stored count
                // still grows.
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).setBadgeCount();
                }
            } else {
                AnalyticsHelper.sendEvent(TAG, "view_achievement");
            }
        }
    }

    /**
     * Uses getActivity, so the fragment must be attached. The null listener means the close button
     * only dismisses the alert.
     */
    public void showDialog(String title, String message){
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.close, null)
                    .create();
            dialog.show();
    }
}
