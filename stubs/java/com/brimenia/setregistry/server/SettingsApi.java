// Stand-in for the app's web API (a working replacement): member preferences, inventory lock, plain web pages.
package com.brimenia.setregistry.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * get_member_preferences_url, update_member_preferences_url, unlock_inventory_url, the pages
 * the drawer and the about screen open and a plain page for every other website address. A lock
 * is a window of dates: in force while now lies inside it, scheduled while it lies ahead, gone
 * once it is over.
 */
public class SettingsApi {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Length of a lock the member switches on without a scheduled one. */
    static final int LOCK_DAYS = 30;

    /**
     * Adds the preference routes and pages to the server.
     */
    public static void register(LocalServer server) {
        server.api("GET", "get_member_preferences_url", call -> answer(prefs(call)));
        server.api("POST", "update_member_preferences_url", call -> {
            Store.Preferences p = prefs(call);
            JsonObject body = call.json;
            Boolean images = flag(body, "EnableOfficialImages");
            Boolean lock = flag(body, "InventoryLocked");
            if (images != null) {
                p.officialImages = images;
            }
            if (Boolean.FALSE.equals(lock)) {
                p.lockStart = p.lockEnd = null;
            } else if (lock != null && p.lockStart == null) {
                LocalDateTime now = LocalDateTime.now();
                p.lockStart = DATE.format(now);
                p.lockEnd = DATE.format(now.plusDays(LOCK_DAYS));
            }
            return answer(p);
        });
        server.api("POST", "unlock_inventory_url", call -> {
            Store.Preferences p = prefs(call);
            boolean locked = locked(p);
            if (locked) {
                p.lockStart = p.lockEnd = null;
            }
            return obj("Success", locked);
        });
        server.page("awards_url", ex -> {
            StringBuilder list = new StringBuilder();
            for (Store.Achievement a : server.store.achievements) {
                list.append("<li>").append(a.title).append(" (").append(a.points).append(" points)</li>");
            }
            page(ex, "Awards", "<ul>" + list + "</ul><p><a href=\"/web/set_request_url\">Request a set</a></p>");
        });
        server.page("set_request_url", ex -> page(ex, "Set Request",
                "<p>Tell us which set you want to build: write to support@example.com.</p><p><a href=\"/web/awards_url\">Awards</a></p>"));
        server.page("privacy_policy_url", ex -> page(ex, "Privacy Policy",
                "<p>Your collection data stays with the registry and is shared only as you publish it.</p>"));
        server.page("*", ex -> site(ex, server.store));
    }

    /**
     * Answers a website address with a page titled by its name and, where the address ends in the
     * id of a showcase category, showcase, composite, set, member or slot, that record's name and
     * its items: published showcases, items, slots, items for sale that fit the slot.
     */
    private static void site(HttpExchange ex, Store store) throws IOException {
        String where = ex.getRequestURI().getPath().substring("/web/".length());
        String[] path = where.split("/");
        // A website_base link names its page in the part after the base
        String name = path.length > 1 && path[0].equals("website_base") ? path[1] : path[0];
        String last = path[path.length - 1];
        int id = path.length > 1 && last.matches("\\d+") ? Integer.parseInt(last) : -1;
        String record = null;
        List<Store.Item> items = new ArrayList<>();
        StringBuilder list = new StringBuilder();
        if (where.contains("categor")) {
            for (ShowcaseApi.Category c : store.showcaseCategories) {
                record = c.id == id ? c.name : record;
            }
            for (ShowcaseApi.Showcase s : store.showcases) {
                list.append(s.categoryId == id && s.published ? "<li>" + s.name + "</li>" : "");
            }
        } else if (name.contains("showcase")) {
            for (ShowcaseApi.Showcase s : store.showcases) {
                if (s.id == id) {
                    record = s.name;
                    s.items.forEach(i -> items.add(store.item(i)));
                }
            }
        } else if (name.contains("composite") && store.composite(id) != null) {
            record = store.composite(id).name;
            store.composite(id).slots.forEach(slot -> list.append("<li>").append(slot.description).append("</li>"));
        } else if (name.contains("set")) {
            for (Store.MemberSet s : store.sets) {
                if (s.id == id) {
                    record = s.name;
                    s.slots.values().forEach(i -> items.add(store.item(i)));
                }
            }
        } else if (name.contains("profile") || name.contains("contact")) {
            for (Store.Member m : store.members) {
                if (m.id == id) {
                    record = m.publicProfile ? m.name : "A private collector";
                    items.addAll(m.publicProfile ? store.items(m) : new ArrayList<>());
                    items.removeIf(i -> i.location == 3);
                }
            }
        } else if (name.equals("shop")) {
            for (Store.Composite c : store.composites) {
                for (Store.Slot slot : c.slots) {
                    if (slot.id == id) {
                        record = slot.description;
                        store.items.stream().filter(i -> i.location == 2 && Store.fits(slot, i)).forEach(items::add);
                    }
                }
            }
        }
        for (Store.Item i : items) {
            list.append(i == null ? "" : "<li>" + i.description + " (" + i.displayGrade + ")</li>");
        }
        String title = name.replaceAll("(_base)?(_url|_link)?$", "").replace('_', ' ');
        page(ex, Character.toUpperCase(title.charAt(0)) + title.substring(1),
                (record == null ? "" : "<h2>" + record + "</h2>") + "<ul>" + list + "</ul>");
    }

    // The member's preferences, made with the defaults on first use.
    private static Store.Preferences prefs(Call call) {
        for (Store.Preferences p : call.store.preferences) {
            if (p.memberId == call.member.id) {
                return p;
            }
        }
        Store.Preferences p = new Store.Preferences();
        p.memberId = call.member.id;
        call.store.preferences.add(p);
        return p;
    }

    private static Object answer(Store.Preferences p) {
        // A lock window that is over is dropped
        if (p.lockEnd != null && LocalDateTime.parse(p.lockEnd).isBefore(LocalDateTime.now())) {
            p.lockStart = p.lockEnd = null;
        }
        return obj("IsInventoryLocked", locked(p), "EnableOfficialImages", p.officialImages,
                "InventoryLock", p.lockStart == null ? null : obj("StartDate", p.lockStart, "EndDate", p.lockEnd));
    }

    private static boolean locked(Store.Preferences p) {
        LocalDateTime now = LocalDateTime.now();
        return p.lockStart != null && !now.isBefore(LocalDateTime.parse(p.lockStart)) && now.isBefore(LocalDateTime.parse(p.lockEnd));
    }

    // The body's boolean under the key, or null when it is absent or null.
    private static Boolean flag(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        LocalServer.send(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }
}
