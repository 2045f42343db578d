package com.brimenia.setregistry.models.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member's leaderboard standing plus the first page of the default leaderboard. Passed
 * between screens as a Serializable extra.
 */
public class LeaderboardSummaryModel implements Serializable {

    @SerializedName("UserSummary")
    private UserSummary userSummary;
    @SerializedName("DefaultLeaderboard")
    private LeaderboardDefaultModel defaultLeaderboard;

    public UserSummary getUserSummary() {
        return userSummary;
    }

    public LeaderboardDefaultModel getDefaultLeaderboard() {
        return defaultLeaderboard;
    }

    /**
     * The member's rank among all users and points out of the possible points.
     */
    public static class UserSummary implements Serializable {

        @SerializedName("Rank")
        private int rank;
        @SerializedName("TotalUsers")
        private int totalUsers;
        @SerializedName("Points")
        private int points;
        @SerializedName("PossiblePoints")
        private int possiblePoints;

        public int getRank() {
            return rank;
        }

        public int getTotalUsers() {
            return totalUsers;
        }

        public int getPoints() {
            return points;
        }

        public int getPossiblePoints() {
            return possiblePoints;
        }
    }
}
