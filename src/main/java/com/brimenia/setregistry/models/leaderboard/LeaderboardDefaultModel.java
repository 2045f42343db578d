/*
 * Wraps the Rankings array so Gson can map a page of rows; the list is null, not empty, when the
 * reply has no Rankings key.
 */
package com.brimenia.setregistry.models.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of leaderboard rows.
 */
public class LeaderboardDefaultModel implements Serializable {

    @SerializedName("Rankings")
    private List<LeaderboardRankModel> rankings;

    public List<LeaderboardRankModel> getRankings() {
        return rankings;
    }
}
