/*
 * Maps one leaderboard row from JSON, pairing each field with the key in its annotation; having no
 * setters, it is filled only by deserialization.
 */
package com.brimenia.setregistry.models.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One leaderboard row. IsUser marks the signed-in member's own row.
 */
public class LeaderboardRankModel implements Serializable {

    /**
     * Int fields stay 0, and the image and username stay null, when their keys are absent.
     */
    @SerializedName("RankSort")
    private int rankSort;
    @SerializedName("ProfileImage")
    private String profileImage;
    @SerializedName("Rank")
    private int rank;
    @SerializedName("Username")
    private String username;
    @SerializedName("IsProfilePublic")
    private boolean profilePublic;
    @SerializedName("Points")
    private int points;
    /**
     * A missing IsUser leaves false, so such a row counts as another member's.
     */
    @SerializedName("IsUser")
    private boolean user;
    @SerializedName("MemberId")
    private int memberId;

    public int getRankSort() {
        return rankSort;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getRank() {
        return rank;
    }

    public String getUsername() {
        return username;
    }

    public boolean isProfilePublic() {
        return profilePublic;
    }

    public int getPoints() {
        return points;
    }

    public boolean isUser() {
        return user;
    }

    public int getMemberId() {
        return memberId;
    }
}
