// Stand-in for the app's web API (a working replacement): achievements, their rules, the log-in and profile-photo triggers.
package com.brimenia.setregistry.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * Evaluates the achievement rules on a member's state. A rule counts something of the member
 * (log-ins, active items, sets, complete sets, photo uploads, scans, showcases); the achievement
 * completes when the count reaches its qualifier. A member's points are those of the completed ones.
 */
public class AchievementApi {

    /**
     * Adds GET log_in_achievement_trigger (counts a log-in), GET profile_achievement_url (both
     * return the newly completed achievements) and GET achievements_url (all, by category).
     */
    public static void register(LocalServer server) {
        server.api("GET", "log_in_achievement_trigger", call -> {
            call.member.logIns++;
            return obj("CompletedAchievements", award(call.store, call.member));
        });
        server.api("GET", "profile_achievement_url", call -> obj("CompletedAchievements", award(call.store, call.member)));
        server.api("GET", "achievements_url", call -> categories(call.store, call.member));
    }

    // One entry per category, in seed order: the member's and the possible points, done and open achievements.
    private static List<Map<String, Object>> categories(Store store, Store.Member m) {
        Map<String, Map<String, Object>> byCategory = new LinkedHashMap<>();
        for (Store.Achievement a : store.achievements) {
            Map<String, Object> c = byCategory.computeIfAbsent(a.category, k -> obj("Category", k, "TotalPoints", 0,
                    "TotalCategoryPoints", 0, "CompletedAchievements", new ArrayList<>(), "InProgressAchievements", new ArrayList<>()));
            boolean done = m.completed.containsKey(a.id);
            c.put("TotalCategoryPoints", (int) c.get("TotalCategoryPoints") + a.points);
            c.put("TotalPoints", (int) c.get("TotalPoints") + (done ? a.points : 0));
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) c.get(done ? "CompletedAchievements" : "InProgressAchievements");
            list.add(json(store, m, a));
        }
        return new ArrayList<>(byCategory.values());
    }

    /**
     * Returns the points of the member's completed achievements, or of all achievements for null.
     */
    static int points(Store store, Store.Member m) {
        int n = 0;
        for (Store.Achievement a : store.achievements) {
            n += m == null || m.completed.containsKey(a.id) ? a.points : 0;
        }
        return n;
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
     * Returns the achievement as the app reads it: AchievementId is the achievement's id, Id the id of
     * the member's own record of it.
     */
    public static Map<String, Object> json(Store store, Store.Member m, Store.Achievement a) {
        return obj("Id", m.id * 1000 + a.id, "AchievementId", a.id, "Title", a.title, "Description", a.description,
                "Points", a.points, "MedalUrl", a.medalUrl, "ActionText", a.actionText,
                "CompletedOn", m.completed.get(a.id), "Progress", Math.min(count(store, m, a.rule), a.qualifier),
                "CorrelationData", correlation(store, m, a),
                "IsProgressCount", true, "Qualifier", a.qualifier, "Category", a.category);
    }

    // The correlation data for the member: MemberId is the member's; a "Set" or "Showcase" key gets
    // the member's set nearest to completion or first showcase (dropped when there is none).
    private static String correlation(Store store, Store.Member m, Store.Achievement a) {
        if (a.correlation == null) {
            return null;
        }
        JsonObject c = a.correlation.deepCopy();
        c.addProperty("MemberId", m.id);
        if (c.has("Set")) {
            c.remove("Set");
            Store.MemberSet best = null;
            for (Store.MemberSet s : store.sets(m)) {
                best = best == null || store.completion(s) > store.completion(best) ? s : best;
            }
            if (best != null) {
                c.add("Set", LocalServer.GSON.toJsonTree(obj("Id", best.id, "Name", best.name,
                        "IsPublished", best.published,
                        "IsMemberSet", true, "IsValid", true)));
            }
        }
        if (c.has("Showcase")) {
            c.remove("Showcase");
            for (ShowcaseApi.Showcase s : store.showcases) {
                if (s.memberId == m.id && !c.has("Showcase")) {
                    c.add("Showcase", LocalServer.GSON.toJsonTree(obj("Id", s.id,
                            "Name", s.name, "IsPublished", s.published)));
                }
            }
        }
        return c.toString();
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
            case "photo":
                return m.photoUploads;
            case "scans":
                return m.scans;
            case "showcases":
                for (ShowcaseApi.Showcase s : store.showcases) {
                    n += s.memberId == m.id ? 1 : 0;
                }
                return n;
            default:
                throw new IllegalStateException("Unknown achievement rule " + rule);
        }
    }
}
