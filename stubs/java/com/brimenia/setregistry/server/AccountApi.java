// Stand-in for the app's web API (a working replacement): API status, dashboard, EULA agreement, account header.
package com.brimenia.setregistry.server;

import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * The member's own account calls: api_status, dashboard_url, set_eula_url and profile_url (with
 * the photo page profile_image_base_url/&lt;ProfileImage&gt;).
 */
public class AccountApi {

    /**
     * Adds the account routes to the server.
     */
    public static void register(LocalServer server) {
        server.api("GET", "api_status", call -> obj("CoreAPIStatus", true));
        server.api("GET", "dashboard_url", call -> dashboard(call.store, call.member));
        server.api("POST", "set_eula_url", call -> {
            call.member.agreedToEula = true;
            return true;
        });
        server.api("GET", "profile_url", call -> obj("Username", call.member.name, "Email", call.member.email,
                "ProfileImage", call.member.photo, "Name", call.member.displayName));
        server.page("profile_image_base_url", ex -> server.image(ex, "/web/profile_image_base_url/"));
    }

    /**
     * Computes the dashboard from the member's items, sets, achievements and activity.
     */
    static Map<String, Object> dashboard(Store store, Store.Member m) {
        int active = 0;
        int sold = 0;
        for (Store.Item i : store.items(m)) {
            if (i.location == 3) {
                sold++;
            } else {
                active++;
            }
        }
        int complete = 0;
        int incomplete = 0;
        Store.MemberSet graded = null;
        Store.MemberSet rated = null;
        for (Store.MemberSet s : store.sets(m)) {
            if (store.completion(s) >= 100) {
                complete++;
            } else {
                incomplete++;
            }
            // Sets with no item yet have neither grade nor rating
            if (store.grade(s) > 0 && (graded == null || store.grade(s) > store.grade(graded))) {
                graded = s;
            }
            if (store.rating(s) > 0 && (rated == null || store.rating(s) > store.rating(rated))) {
                rated = s;
            }
        }
        int actions = 0;
        for (Store.Activity a : store.activities) {
            actions += a.memberId == m.id && a.actionable ? 1 : 0;
        }
        return obj("AchievementSummary", AchievementApi.summary(store, m),
                "SetSummary", obj("HighestRatedSet", rated == null ? null : topSet(store, rated, store.rating(rated)),
                        "HighestGradedSet", graded == null ? null : topSet(store, graded, store.grade(graded)),
                        "CompletedCount", complete, "IncompleteCount", incomplete),
                "ItemSummary", obj("ActiveCount", active, "SoldCount", sold),
                "HasAgreedToEula", m.agreedToEula, "MemberId", m.id, "ActivityNotificationCount", actions);
    }

    private static Map<String, Object> topSet(Store store, Store.MemberSet s, double value) {
        Store.Composite c = store.composite(s.compositeId);
        return obj("Name", s.name, "Value", value, "Id", s.id, "Category", obj("Name", c.category),
                "CompositeName", c.name);
    }
}
