// Stand-in for the app's web API (a working replacement): the member's sets, their slots and the set actions.
package com.brimenia.setregistry.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * Sets built on composites. An item fits a slot as Store.fits says; the candidates of a slot are
 * the member's fitting items not already in that slot of one of the member's sets, best grade
 * first. Completion, grade, rating and rank come from Store.
 */
public class SetApi {

    /**
     * Adds the set routes to the server.
     */
    public static void register(LocalServer server) {
        server.api("GET", "sets_url", call -> {
            List<Object> list = new ArrayList<>();
            for (Store.MemberSet s : call.store.sets(call.member)) {
                list.add(row(call.store, s));
            }
            return obj("SetList", list);
        });
        server.api("GET", "startable_sets", call -> {
            List<Object> list = new ArrayList<>();
            for (Store.Composite c : call.store.composites) {
                int have = 0;
                for (Store.Slot slot : c.slots) {
                    have += candidates(call, slot).isEmpty() ? 0 : 1;
                }
                int count = 0;
                for (Store.MemberSet s : call.store.sets(call.member)) {
                    count += s.compositeId == c.id ? 1 : 0;
                }
                list.add(obj("Name", plain(c.name), "CompositeRequired", c.slots.size(),
                        "Completion", c.slots.isEmpty() ? 0 : 100.0 * have / c.slots.size(), "TotalItems", have,
                        "CompositeID", c.id, "SetCount", count));
            }
            return list;
        });
        server.api("POST", "start_set", call -> {
            Store.Composite c = call.store.composite(id(call.param("CompositeID")));
            if (c == null) {
                throw new LocalServer.Failure(404, "No such composite");
            }
            Store.MemberSet s = new Store.MemberSet();
            for (Store.MemberSet other : call.store.sets) {
                s.id = Math.max(s.id, other.id);
            }
            s.id++;
            s.memberId = call.member.id;
            s.compositeId = c.id;
            s.name = plain(c.name);
            call.store.sets.add(s);
            return s.id;
        });
        server.api("GET", "set_item_list_url", call -> detail(call, set(call, call.arg(0))));
        server.api("GET", "get_items_to_add", call -> {
            Store.Slot slot = slot(call.store, null, id(call.arg(0)));
            List<Object> list = new ArrayList<>();
            for (Store.Item i : candidates(call, slot)) {
                list.add(obj("CertNo", i.certNo, "ItemID", i.id, "CompositeItemID", slot.id,
                        "Grade", i.displayGrade, "Rating", format(i.grade * slot.weight)));
            }
            return list;
        });
        server.api("POST", "add_replace_item", call -> {
            Store.MemberSet s = set(call, call.param("SetID"));
            Store.Slot slot = slot(call.store, s, id(call.param("CompositeItemID")));
            Store.Item item = call.store.item(id(call.param("ReplacedItemID")));
            if (!candidates(call, slot).contains(item)) {
                throw new LocalServer.Failure(400, "The item does not fit this slot");
            }
            s.slots.put(slot.id, item.id);
            return done(call);
        });
        server.api("POST", "remove_item_from_set_url", call -> {
            if (!set(call, call.param("SetID")).slots.values().remove(id(call.param("ItemID")))) {
                throw new LocalServer.Failure(404, "The item is not in this set");
            }
            return done(call);
        });
        server.api("POST", "remove_all_items_from_set_url", call -> {
            set(call, call.param("SetID")).slots.clear();
            return done(call);
        });
        server.api("POST", "add_best_available_url", call -> {
            Store.MemberSet s = set(call, call.param("SetID"));
            for (Store.Slot slot : call.store.composite(s.compositeId).slots) {
                List<Store.Item> best = candidates(call, slot);
                if (call.store.item(s.slots.getOrDefault(slot.id, 0)) == null && !best.isEmpty()) {
                    s.slots.put(slot.id, best.get(0).id);
                }
            }
            return done(call);
        });
        server.api("POST", "retire_set_url", call -> {
            Store.MemberSet s = set(call, call.param("SetID"));
            if (call.store.completion(s) < 90) {
                return false;
            }
            dropInventory(call, s);
            s.retired = true;
            return true;
        });
        server.api("POST", "delete_set_url", call -> {
            Store.MemberSet s = set(call, call.param("SetID"));
            dropInventory(call, s);
            return call.store.sets.remove(s);
        });
        server.api("GET", "get_set_header", call -> {
            Store.MemberSet s = set(call, call.arg(0));
            return obj("SetID", s.id, "Name", s.name, "Description", s.description, "ShowEmail", s.showEmail,
                    "Published", s.published, "DetailsVisible", s.detailsVisible, "Young", 0);
        });
        server.api("POST", "update_set_header", call -> {
            Store.MemberSet s = set(call, call.param("SetID"));
            String name = call.param("Name");
            if (name == null || name.trim().isEmpty()) {
                throw new LocalServer.Failure(400, "A set needs a name");
            }
            s.name = name.trim();
            s.description = call.param("Description") == null ? "" : call.param("Description");
            s.detailsVisible = Boolean.parseBoolean(call.param("DetailsVisible"));
            s.published = Boolean.parseBoolean(call.param("Published"));
            s.showEmail = id(call.param("ShowEmail"));
            return done(call);
        });
    }

    // A row of the set list, with its award badges.
    private static Map<String, Object> row(Store store, Store.MemberSet s) {
        Store.Composite c = store.composite(s.compositeId);
        double completion = store.completion(s);
        int rank = store.rank(s);
        List<Object> awards = new ArrayList<>();
        if (completion >= 100) {
            awards.add(obj("Color", "#2E7D32", "Description", "Every slot is filled", "DisplayText", "Complete"));
        }
        if (rank == 1 && store.rating(s) > 0) {
            awards.add(obj("Color", "#B8860B", "Description", "Highest rated set of its composite", "DisplayText", "#1"));
        }
        if (s.published) {
            awards.add(obj("Color", "#1565C0", "Description", "Published for all members", "DisplayText", "Published"));
        }
        return obj("SetID", s.id, "Name", s.name, "Description", s.description, "CompositeID", c.id, "Rank", rank,
                "CompositeName", c.name, "Grade", store.grade(s), "Rating", store.rating(s), "Completion", completion,
                "CompositeRequired", c.slots.size(), "Cost", total(store, s, i -> i.cost), "Price", total(store, s, SetApi::value),
                "Published", s.published, "AwardList", awards);
    }

    // The set with its slots: an item row for a filled slot, a needed row (ItemID 0) for an empty one.
    private static Map<String, Object> detail(Call call, Store.MemberSet s) {
        Store store = call.store;
        Store.Composite c = store.composite(s.compositeId);
        List<Object> items = new ArrayList<>();
        for (Store.Slot slot : c.slots) {
            Store.Item i = store.item(s.slots.getOrDefault(slot.id, 0));
            Map<String, Object> row = obj("ItemID", 0, "Description", slot.description,
                    "MaxWeight", String.format(Locale.US, "%.1f", slot.weight), "Images", new ArrayList<>(),
                    "ShopLink", store.base + "web/shop/" + slot.id,
                    "AddReplaceCount", candidates(call, slot).size(), "CompositeItemID", slot.id);
            if (i != null) {
                int pop = 0;
                int higher = 0;
                for (Store.Item other : store.items) {
                    pop += Store.fits(slot, other) && other.grade == i.grade ? 1 : 0;
                    higher += Store.fits(slot, other) && other.grade > i.grade ? 1 : 0;
                }
                List<String> images = new ArrayList<>();
                for (Store.Image image : i.images) {
                    images.add(store.base + "images/" + image.path);
                }
                row.putAll(obj("ItemID", i.id, "Description", i.description, "CertNo", i.certNo, "Images", images,
                        "DisplayGrade", i.displayGrade, "Population", pop, "PopulationHigher", higher));
            }
            items.add(row);
        }
        return obj("SetName", s.name, "CompositeName", plain(c.name), "Rank", store.rank(s),
                "Grade", format(store.grade(s)), "Rating", format(store.rating(s)),
                "Completion", String.format(Locale.US, "%.1f%%", store.completion(s)),
                "TotalCost", money(total(store, s, i -> i.cost)), "TotalPrice", money(total(store, s, SetApi::value)),
                "HasAlbum", false, "Items", items);
    }

    // The member's items that fit the slot and are not in that slot of one of the member's sets.
    private static List<Store.Item> candidates(Call call, Store.Slot slot) {
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item i : call.store.items(call.member)) {
            boolean held = false;
            for (Store.MemberSet s : call.store.sets(call.member)) {
                held |= Integer.valueOf(i.id).equals(s.slots.get(slot.id));
            }
            if (Store.fits(slot, i) && !held) {
                list.add(i);
            }
        }
        list.sort((a, b) -> Double.compare(b.grade, a.grade));
        return list;
    }

    // The member's active set with the id, else 404.
    private static Store.MemberSet set(Call call, String id) {
        for (Store.MemberSet s : call.store.sets(call.member)) {
            if (s.id == id(id)) {
                return s;
            }
        }
        throw new LocalServer.Failure(404, "No such set");
    }

    // The slot with the id, of the set's composite when a set is given, else 404.
    private static Store.Slot slot(Store store, Store.MemberSet set, int id) {
        for (Store.Composite c : store.composites) {
            for (Store.Slot slot : c.slots) {
                if (slot.id == id && (set == null || set.compositeId == c.id)) {
                    return slot;
                }
            }
        }
        throw new LocalServer.Failure(404, "No such slot");
    }

    // Removes the items in the set's slots from the inventory when the call asks for it.
    private static void dropInventory(Call call, Store.MemberSet s) {
        if (Boolean.parseBoolean(call.param("DeleteInventory"))) {
            call.store.items.removeIf(i -> s.slots.containsValue(i.id));
        }
    }

    // Sums an amount of the set's items.
    private static double total(Store store, Store.MemberSet s, ToDoubleFunction<Store.Item> amount) {
        double sum = 0;
        for (Integer id : s.slots.values()) {
            Store.Item i = store.item(id);
            sum += i == null ? 0 : amount.applyAsDouble(i);
        }
        return sum;
    }

    // An item's value: its price guide value, 0 where it has none.
    private static double value(Store.Item i) {
        return i.priceGuide == null ? 0 : i.priceGuide;
    }

    private static Map<String, Object> done(Call call) {
        return obj("Success", true, "CompletedAchievements", AchievementApi.award(call.store, call.member));
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new LocalServer.Failure(400, "Not a number: " + text);
        }
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String money(double value) {
        return String.format(Locale.US, "$%,.2f", value);
    }

    // The composite's name without its HTML markup, for the screens that show it as plain text.
    private static String plain(String html) {
        return html.replaceAll("<[^>]+>", "");
    }
}
