// Stand-in for the app's web API (a working replacement): achievements, their rules and the log-in trigger.
package com.brimenia.setregistry.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * Evaluates the achievement rules on a member's state. A rule counts something of the member
 * (log-ins, active items, sets, complete sets); the achievement completes when the count reaches
 * its qualifier.
 */
public class AchievementApi {

    /**
     * Adds GET log_in_achievement_trigger: counts a log-in and returns the newly completed
     * achievements.
     */
    public static void register(LocalServer server) {
        server.api("GET", "log_in_achievement_trigger", call -> {
            call.member.logIns++;
            return obj("CompletedAchievements", award(call.store, call.member));
        });
    }

    /**
     * Completes every achievement whose rule the member now meets and returns them as JSON.
     */
    public static List<Map<String, Object>> award(Store store, Store.Member m) {
        List<Map<String, Object>> done = new ArrayList<>();
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        for (Store.Achievement a : store.achievements) {
            if (!m.completed.containsKey(a.id) && count(store, m, a.rule) >= a.qualifier) {
                m.completed.put(a.id, now);
                done.add(json(store, m, a));
            }
        }
        return done;
    }

    /**
     * Returns the achievement summary of the dashboard: in-progress ones nearest to completion
     * first, completed ones most recent first.
     */
    public static Map<String, Object> summary(Store store, Store.Member m) {
        List<Store.Achievement> open = new ArrayList<>();
        List<Store.Achievement> done = new ArrayList<>();
        for (Store.Achievement a : store.achievements) {
            (m.completed.containsKey(a.id) ? done : open).add(a);
        }
        open.sort((a, b) -> Double.compare(share(store, m, b), share(store, m, a)));
        done.sort((a, b) -> m.completed.get(b.id).compareTo(m.completed.get(a.id)));
        return obj("UserMedalCount", done.size(), "TotalMedalCount", store.achievements.size(),
                "InProgressAchievements", json(store, m, open), "CompletedAchievements", json(store, m, done));
    }

    /**
     * Returns the achievement as the app reads it (Id and AchievementId both the achievement's id).
     */
    public static Map<String, Object> json(Store store, Store.Member m, Store.Achievement a) {
        return obj("Id", a.id, "AchievementId", a.id, "Title", a.title, "Description", a.description,
                "Points", a.points, "MedalUrl", a.medalUrl, "ActionText", a.actionText,
                "CompletedOn", m.completed.get(a.id), "Progress", Math.min(count(store, m, a.rule), a.qualifier),
                "CorrelationData", a.correlation == null ? null : a.correlation.toString(),
                "IsProgressCount", true, "Qualifier", a.qualifier, "Category", a.category);
    }

    private static List<Map<String, Object>> json(Store store, Store.Member m, List<Store.Achievement> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Achievement a : list) {
            out.add(json(store, m, a));
        }
        return out;
    }

    private static double share(Store store, Store.Member m, Store.Achievement a) {
        return (double) count(store, m, a.rule) / a.qualifier;
    }

    /**
     * Returns what the rule counts for the member.
     */
    static int count(Store store, Store.Member m, String rule) {
        int n = 0;
        switch (rule) {
            case "logins":
                return m.logIns;
            case "scans":
                return m.scans;
            case "items":
                for (Store.Item i : store.items(m)) {
                    n += i.location == 3 ? 0 : 1;
                }
                return n;
            case "sets":
                return store.sets(m).size();
            case "completeSets":
                for (Store.MemberSet s : store.sets(m)) {
                    n += store.completion(s) >= 100 ? 1 : 0;
                }
                return n;
            default:
                throw new IllegalStateException("Unknown achievement rule " + rule);
        }
    }
}
