// Stand-in for the app's web API (a working replacement): seeded certs, adding them, what-if, removal requests, scan trigger.
package com.brimenia.setregistry.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * Certs the lookup knows (seed key "certs"). A cert belongs to the member holding an item with
 * its number. It upgrades a member's set where a slot of the set's composite has the cert's
 * description and is empty or holds a lower grade.
 */
public class CertApi {

    /** A graded cert with the details the lookup returns. */
    static class Cert {
        String certNo;
        String description;
        double grade;
        String displayGrade;
        String year;
        String brand;
        String player;
        // Set only for an autograph authentication (no graded item): the signed object
        String signedItem;
    }

    /**
     * Adds cert_details_url, add_cert_url, whatif_url, removal_request_url and
     * scan_achievement_trigger.
     */
    public static void register(LocalServer server) {
        server.api("GET", "cert_details_url", call -> {
            Cert c = cert(call.store, call.arg(0));
            if (c == null) {
                throw new LocalServer.Failure(404, "No cert " + call.arg(0));
            }
            // ArrayLists only: Gson cannot build adapters for the JDK's immutable lists
            if (c.signedItem != null) {
                return obj("PSACertData", new ArrayList<>(), "DNACertData", new ArrayList<>(Arrays.asList(
                        field("CertNo", c.certNo), field("Item", c.signedItem), field("Signer", c.player))));
            }
            return obj("PSACertData", new ArrayList<>(Arrays.asList(field("CertNo", c.certNo), field("Year", c.year),
                    field("Brand", c.brand), field("Player", c.player), field("Grade", c.displayGrade))),
                    "DNACertData", new ArrayList<>());
        });
        server.api("POST", "add_cert_url", CertApi::add);
        server.api("GET", "whatif_url", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            Cert c = cert(call.store, call.arg(0));
            if (c != null) {
                upgrades(call.store, call.member, c).forEach((set, slot) -> list.add(whatIf(call.store, set, slot, c)));
            }
            return obj("SetList", list, "CompletedAchievements", AchievementApi.award(call.store, call.member));
        });
        server.api("POST", "removal_request_url", call -> {
            Store.Item item = owned(call.store, call.param("certno"));
            boolean sent = item != null && item.memberId != call.member.id;
            if (sent) {
                Store.Activity a = new Store.Activity();
                a.id = call.store.activities.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                a.memberId = item.memberId;
                a.actionable = true;
                a.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
                a.title = "Is this item still yours?";
                a.message = "A member asked you to release cert " + item.certNo + ".";
                call.store.activities.add(a);
            }
            return obj("ItemID", sent ? item.id : 0, "Success", sent,
                    "ResultMessage", sent ? "Removal request sent." : "Cert is not registered to another member.");
        });
        server.api("GET", "scan_achievement_trigger", call -> {
            call.member.scans++;
            return obj("CompletedAchievements", AchievementApi.award(call.store, call.member));
        });
    }

    /**
     * Adds the cert as a new active item of the member (and, with addtocollection, into the set
     * slots it upgrades), or tells why not: 2 already the member's, 3 another member's, 4 unknown
     * or an autograph authentication, which is no graded item.
     */
    static Object add(Call call) {
        Store store = call.store;
        String no = call.param("certno");
        Cert c = cert(store, no);
        Store.Item item = owned(store, no);
        int status;
        String message;
        if (c == null || c.signedItem != null) {
            status = 4;
            message = "Cert " + no + " was not found.";
        } else if (item != null) {
            status = item.memberId == call.member.id ? 2 : 3;
            message = status == 2 ? "Cert " + no + " is already in your inventory." : "Cert " + no + " is registered to another member.";
        } else {
            status = 0;
            message = c.description + " was added to your inventory.";
            item = InventoryApi.add(store, call.member);
            item.certNo = c.certNo;
            item.description = c.description;
            item.grade = c.grade;
            item.displayGrade = c.displayGrade;
            if (Boolean.parseBoolean(call.param("addtocollection"))) {
                int id = item.id;
                upgrades(store, call.member, c).forEach((set, slot) -> set.slots.put(slot, id));
            }
        }
        return obj("CertNo", no, "ItemID", status == 0 || status == 2 ? item.id : 0, "ResultStatus", status,
                "ResultMessage", message, "Success", status == 0,
                "CompletedAchievements", AchievementApi.award(store, call.member));
    }

    /**
     * Returns the member's sets the cert upgrades, each with the slot it would fill.
     */
    static Map<Store.MemberSet, Integer> upgrades(Store store, Store.Member m, Cert c) {
        Map<Store.MemberSet, Integer> map = new LinkedHashMap<>();
        for (Store.MemberSet set : store.sets(m)) {
            for (Store.Slot slot : store.composite(set.compositeId).slots) {
                Integer held = set.slots.get(slot.id);
                Store.Item item = held == null ? null : store.item(held);
                if (slot.description.equals(c.description) && (item == null || item.grade < c.grade)) {
                    map.put(set, slot.id);
                    break;
                }
            }
        }
        return map;
    }

    // The set's rank, grade and rating now and with the cert in the slot (a transient item).
    private static Map<String, Object> whatIf(Store store, Store.MemberSet set, int slot, Cert c) {
        Store.Item probe = new Store.Item();
        probe.id = -1;
        probe.grade = c.grade;
        Store.MemberSet after = new Store.MemberSet();
        after.id = set.id;
        after.compositeId = set.compositeId;
        after.slots.putAll(set.slots);
        after.slots.put(slot, probe.id);
        store.items.add(probe);
        try {
            return obj("SetName", set.name, "CompositeName", store.composite(set.compositeId).name,
                    "CurrentRank", String.valueOf(store.rank(set)), "CurrentRating", num(store.rating(set)),
                    "CurrentGrade", num(store.grade(set)), "WhatIfRank", String.valueOf(store.rank(after)),
                    "WhatIfRating", num(store.rating(after)), "WhatIfGrade", num(store.grade(after)));
        } finally {
            store.items.remove(probe);
        }
    }

    private static String num(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static Map<String, Object> field(String key, String value) {
        return obj("Key", key, "Value", value);
    }

    private static Cert cert(Store store, String no) {
        for (Cert c : store.certs) {
            if (c.certNo.equals(no)) {
                return c;
            }
        }
        return null;
    }

    // The item holding the cert number, whoever's it is.
    private static Store.Item owned(Store store, String no) {
        for (Store.Item i : store.items) {
            if (i.certNo != null && i.certNo.equals(no)) {
                return i;
            }
        }
        return null;
    }
}
