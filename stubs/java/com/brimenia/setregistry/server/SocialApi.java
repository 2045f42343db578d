// Stand-in for the app's web API (a working replacement): leaderboard, member profiles, activity centre, profile photo.
package com.brimenia.setregistry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * Members ranked by the points of their completed achievements (members without points are
 * unranked), public and private profiles, the activity feed with its requests and the profile
 * photo upload.
 */
public class SocialApi {

    /**
     * Adds the leaderboard, profile, activity and profile photo routes to the server.
     */
    public static void register(LocalServer server) {
        server.api("POST", "leaderboard_summary_url", call -> {
            List<Store.Member> ranked = ranked(call.store);
            int points = AchievementApi.points(call.store, call.member);
            return obj("UserSummary", obj("Rank", points > 0 ? rank(call.store, points) : 0, "TotalUsers", ranked.size(),
                    "Points", points, "PossiblePoints", AchievementApi.points(call.store, null)),
                    "DefaultLeaderboard", page(call, ranked));
        });
        server.api("POST", "leaderboard_url", call -> page(call, ranked(call.store)));
        server.api("GET", "public_profile_url", call -> profile(call));
        server.api("GET", "activity_summary_url", call -> activities(call.store, call.member));
        server.api("POST", "activity_action_url", SocialApi::act);
        server.api("POST", "upload_profile_image_url", call -> {
            byte[] photo = call.file("file");
            if (photo == null || photo.length == 0) {
                throw new LocalServer.Failure(400, "No photo");
            }
            Store.Member m = call.member;
            m.photo = "member-" + m.id + "-" + ++m.photoUploads + ".jpg";
            call.store.uploads.put(m.photo, photo);
            return obj("url", photo(call.store, m));
        });
    }

    private static String photo(Store store, Store.Member m) {
        return store.base + "web/profile_image_base_url/" + m.photo;
    }

    // The first photo of the items, else the plain card image.
    private static String picture(Store store, Iterable<Integer> itemIds) {
        String photo = store.photo(itemIds);
        return photo != null ? photo : store.base + "images/card.png";
    }

    // Members with points, most first (ties by id).
    private static List<Store.Member> ranked(Store store) {
        List<Store.Member> list = new ArrayList<>();
        for (Store.Member m : store.members) {
            if (AchievementApi.points(store, m) > 0) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((Store.Member m) -> -AchievementApi.points(store, m)).thenComparingInt(m -> m.id));
        return list;
    }

    // Members with the same points share a rank: one more than the number of members above.
    private static int rank(Store store, int points) {
        int above = 0;
        for (Store.Member m : store.members) {
            above += AchievementApi.points(store, m) > points ? 1 : 0;
        }
        return above + 1;
    }

    // The rows from "start" (0-based) on, at most "pagesize"; private members' names are hidden from others.
    private static Map<String, Object> page(Call call, List<Store.Member> ranked) {
        int start = Integer.parseInt(call.param("start"));
        int size = Integer.parseInt(call.param("pagesize"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = start; i < ranked.size() && i < start + size; i++) {
            Store.Member m = ranked.get(i);
            int points = AchievementApi.points(call.store, m);
            boolean user = m == call.member;
            rows.add(obj("RankSort", i + 1, "Rank", rank(call.store, points), "MemberId", m.id, "Points", points,
                    "Username", m.publicProfile || user ? m.name : "", "ProfileImage", photo(call.store, m),
                    "IsProfilePublic", m.publicProfile, "IsUser", user));
        }
        return obj("Rankings", rows);
    }

    // The member's profile; a private one (not the caller's) shows only the anonymous figures.
    private static Map<String, Object> profile(Call call) {
        Store.Member m = null;
        for (Store.Member each : call.store.members) {
            m = String.valueOf(each.id).equals(call.arg(0)) ? each : m;
        }
        if (m == null) {
            throw new LocalServer.Failure(404, "No such member");
        }
        Store store = call.store;
        int points = AchievementApi.points(store, m);
        boolean open = m.publicProfile || m == call.member;
        Map<String, Object> p = obj("IsEditable", m == call.member, "IsPublic", m.publicProfile, "IsShowEmail", m.showEmail,
                "Username", open ? m.name : "", "MemberId", m.id, "AchievementPoints", points,
                "TotalAchievementPoints", AchievementApi.points(store, null), "Rank", points > 0 ? rank(store, points) : 0,
                "ProfileImage", photo(store, m), "MedalCount", m.completed.size(), "TotalMedalCount", store.achievements.size());
        if (!open) {
            return p;
        }
        List<Map<String, Object>> medals = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> done = (List<Map<String, Object>>) AchievementApi.summary(store, m).get("CompletedAchievements");
        for (Map<String, Object> a : done) {
            // the seed's medal urls are protocol-relative
            medals.add(obj("MedalUrl", "http:" + a.get("MedalUrl")));
        }
        List<Map<String, Object>> sets = new ArrayList<>();
        Store.MemberSet graded = null;
        Store.MemberSet rated = null;
        for (Store.MemberSet s : store.sets(m)) {
            graded = graded == null || store.grade(s) > store.grade(graded) ? s : graded;
            rated = rated == null || store.rating(s) > store.rating(rated) ? s : rated;
        }
        for (Store.MemberSet s : store.sets(m)) {
            sets.add(obj("SetImage", picture(store, s.slots.values()), "SetGrade", String.format("%.2f", store.grade(s)),
                    "IsHighestGraded", s == graded, "IsHighestRated", s == rated, "AlbumLink", "",
                    "CompositeName", store.composite(s.compositeId).name.replaceAll("<[^>]+>", ""),
                    "CompositeLink", "composite/" + s.compositeId, "SetName", s.name, "SetLink", "set/" + s.id));
        }
        List<Map<String, Object>> showcases = new ArrayList<>();
        for (ShowcaseApi.Showcase s : store.showcases) {
            if (s.memberId == m.id && (s.published || m == call.member)) {
                String categoryName = "";
                for (ShowcaseApi.Category c : store.showcaseCategories) {
                    categoryName = c.id == s.categoryId ? c.name : categoryName;
                }
                showcases.add(obj("SetImage", picture(store, s.items), "SetName", s.name,
                        "CategoryName", categoryName, "LastUpdated", Store.day(s.lastUpdated),
                        "CategoryLink", "showcases/category/" + s.categoryId, "SetLink", "showcase/" + s.id,
                        "AlbumLink", ""));
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Item i : store.items(m)) {
            if (i.location != 3) {
                items.add(obj("ImageUrl", picture(store, Collections.singletonList(i.id)), "Name", i.description, "Grade", i.displayGrade,
                        "CertNumber", i.certNo));
            }
        }
        p.put("Biography", obj("AboutMe", m.about));
        p.put("RecentAchievements", medals);
        p.put("FeaturedSets", sets);
        p.put("FeaturedShowcases", showcases);
        p.put("FeaturedItems", items);
        return p;
    }

    // The member's open requests and history, most recent first.
    private static Map<String, Object> activities(Store store, Store.Member m) {
        List<Store.Activity> mine = new ArrayList<>();
        for (Store.Activity a : store.activities) {
            if (a.memberId == m.id) {
                mine.add(a);
            }
        }
        mine.sort((a, b) -> b.date.compareTo(a.date));
        List<Map<String, Object>> open = new ArrayList<>();
        List<Map<String, Object>> history = new ArrayList<>();
        for (Store.Activity a : mine) {
            Map<String, Object> row = obj("RequestId", String.valueOf(a.id), "RequestType", a.type, "Date", Store.day(a.date),
                    "Title", a.title, "Nudge", a.nudge, "Subtitle", text(a.subtitle, a.subtitleLink),
                    "Message", text(a.message, a.messageLink));
            if (a.actionable) {
                row.put("Actions", a.actions);
                row.put("SetId", a.setId);
                open.add(row);
            } else {
                Store.Member from = null;
                for (Store.Member each : store.members) {
                    from = each.id == a.fromMemberId ? each : from;
                }
                row.put("Image", obj("MemberId", a.fromMemberId, "Url", a.image != null ? store.base + "images/" + a.image
                        : from != null ? photo(store, from) : store.base + "images/medal.png"));
                history.add(row);
            }
        }
        return obj("ActionableNotifications", open, "ActivityNotifications", history);
    }

    private static Map<String, Object> text(String text, Map<String, Integer> link) {
        Map<String, Object> t = obj("Text", text);
        if (link != null) {
            t.putAll(link);
        }
        return t;
    }

    // Answers an open request with one of its actions; "Upload" needs both photos. The request then goes to history.
    private static Object act(Call call) {
        Store.Activity a = null;
        for (Store.Activity each : call.store.activities) {
            a = String.valueOf(each.id).equals(call.param("RequestID")) && each.memberId == call.member.id
                    && each.actionable ? each : a;
        }
        String action = call.param("Action");
        if (a == null || !a.type.equals(call.param("RequestType")) || !a.actions.contains(action)
                || "SlotVotingRequest".equals(a.type) && !String.valueOf(a.setId).equals(call.param("SetId"))) {
            throw new LocalServer.Failure(400, "No such open request or action");
        }
        if (action.equals("Upload")) {
            if (call.file("front") == null || call.file("back") == null) {
                throw new LocalServer.Failure(400, "Both photos are required");
            }
            a.image = "request-" + a.id + "-front.jpg";
            call.store.uploads.put(a.image, call.file("front"));
            call.store.uploads.put("request-" + a.id + "-back.jpg", call.file("back"));
        }
        a.actionable = false;
        a.nudge = "You chose: " + action;
        a.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        return obj("Success", true);
    }
}
