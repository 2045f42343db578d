// Stand-in for the app's web API (a working replacement): the member's showcases and their items.
package com.brimenia.setregistry.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * Showcases: named, categorised lists of the member's items in an order of their own. Lists
 * take the paging and sorting of the JSON body the app sends.
 */
public class ShowcaseApi {

    /** A showcase; items holds the member's item ids in showcase order. */
    static class Showcase {
        int id;
        int memberId;
        String name;
        int categoryId;
        String description;
        boolean published;
        boolean hasAlbum;
        String lastUpdated;
        List<Integer> items = new ArrayList<>();
    }

    /** A showcase category. */
    static class Category {
        int id;
        String name;
    }

    /**
     * Adds the showcase routes to the server.
     */
    public static void register(LocalServer server) {
        server.api("POST", "showcase_list_url", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Showcase s : call.store.showcases) {
                if (s.memberId == call.member.id) {
                    rows.add(json(call.store, s));
                }
            }
            return obj("Showcases", page(rows, call.json));
        });
        server.api("POST", "showcase_categories_url", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Category c : call.store.showcaseCategories) {
                rows.add(obj("CategoryId", c.id, "CategoryName", c.name));
            }
            return rows;
        });
        server.api("POST", "start_showcase_url", call -> {
            Showcase s = new Showcase();
            s.memberId = call.member.id;
            s.description = "";
            for (Showcase o : call.store.showcases) {
                s.id = Math.max(s.id, o.id);
            }
            s.id++;
            details(call, s);
            call.store.showcases.add(s);
            return created(call, s);
        });
        server.api("POST", "showcase_edit_url", call -> {
            Showcase s = showcase(call);
            details(call, s);
            s.description = call.param("Description");
            s.published = Boolean.parseBoolean(call.param("IsPublished"));
            return created(call, s);
        });
        server.api("POST", "showcase_details_url", call -> json(call.store, showcase(call)));
        server.api("POST", "showcase_items_url", call -> {
            Showcase s = showcase(call);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int id : s.items) {
                if (call.store.item(id) != null) {
                    rows.add(item(call.store, call.store.item(id), rows.size()));
                }
            }
            return obj("Items", page(rows, call.json));
        });
        server.api("POST", "showcase_available_items_url", call -> {
            Showcase s = showcase(call);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Item i : call.store.items(call.member)) {
                if (!s.items.contains(i.id)) {
                    rows.add(item(call.store, i, rows.size()));
                }
            }
            return obj("Items", page(rows, call.json));
        });
        server.api("POST", "showcase_add_item_url", call -> {
            Showcase s = showcase(call);
            Store.Item i = call.store.item(number(call.param("ItemId")));
            if (i == null || i.memberId != call.member.id || s.items.contains(i.id)) {
                throw new LocalServer.Failure(400, "Item cannot be added");
            }
            s.items.add(i.id);
            return touch(s);
        });
        server.api("POST", "showcase_reorder_items_url", call -> {
            Showcase s = showcase(call);
            Integer id = number(call.param("ItemId"));
            int to = number(call.param("NewPosition"));
            if (!s.items.contains(id) || to < 0 || to >= s.items.size()) {
                throw new LocalServer.Failure(400, "Item cannot be moved there");
            }
            s.items.remove(id);
            s.items.add(to, id);
            return touch(s);
        });
        server.api("POST", "showcase_remove_items_url", call -> {
            Showcase s = showcase(call);
            for (JsonElement id : call.json.getAsJsonArray("ItemIds")) {
                s.items.remove((Integer) id.getAsInt());
            }
            return touch(s);
        });
        server.api("POST", "showcase_remove_all_items_url", call -> {
            Showcase s = showcase(call);
            s.items.clear();
            return touch(s);
        });
        server.api("POST", "delete_showcase_url", call -> call.store.showcases.remove(showcase(call)));
    }

    // The caller's showcase named by the first path argument.
    private static Showcase showcase(Call call) {
        for (Showcase s : call.store.showcases) {
            if (String.valueOf(s.id).equals(call.arg(0)) && s.memberId == call.member.id) {
                return s;
            }
        }
        throw new LocalServer.Failure(404, "No such showcase");
    }

    // Sets the required Name and CategoryId of a create or edit call.
    private static void details(Call call, Showcase s) {
        String name = call.param("Name");
        if (name == null || name.trim().isEmpty() || category(call.store, number(call.param("CategoryId"))) == null) {
            throw new LocalServer.Failure(400, "A name and a known category are required");
        }
        s.name = name.trim();
        s.categoryId = number(call.param("CategoryId"));
        touch(s);
    }

    private static Map<String, Object> created(Call call, Showcase s) {
        return obj("Details", json(call.store, s), "CompletedAchievements", AchievementApi.award(call.store, call.member));
    }

    private static List<Integer> touch(Showcase s) {
        s.lastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
        return s.items;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new LocalServer.Failure(400, "Not a number: " + text);
        }
    }

    private static Category category(Store store, int id) {
        for (Category c : store.showcaseCategories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> json(Store store, Showcase s) {
        Category c = category(store, s.categoryId);
        return obj("ShowcaseId", s.id, "Name", s.name, "CategoryName", c == null ? null : c.name,
                "LastUpdated", s.lastUpdated, "HasAlbum", s.hasAlbum, "Description", s.description,
                "IsPublished", s.published);
    }

    // Population: items of the same description and grade in the registry; higher: of a higher grade.
    private static Map<String, Object> item(Store store, Store.Item i, int sortOrder) {
        int pop = 0;
        int higher = 0;
        for (Store.Item o : store.items) {
            if (o.description.equals(i.description)) {
                pop += o.grade == i.grade ? 1 : 0;
                higher += o.grade > i.grade ? 1 : 0;
            }
        }
        // A member's photo, which the app finds at <member>/<cert number or item id>/<file name>
        List<Map<String, Object>> images = new ArrayList<>();
        for (Store.Image image : i.images) {
            images.add(obj("IsOfficial", false, "CertNumber", i.certNo, "MemberId", i.memberId,
                    "ImagePath", image.path.substring(image.path.lastIndexOf('/') + 1)));
        }
        return obj("Images", images, "ItemId", i.id, "SpecDescription", i.description,
                "CertNumber", i.certNo, "DisplayGrade", i.displayGrade, "Population", pop,
                "PopulationHigher", higher, "SortOrder", sortOrder);
    }

    /**
     * Sorts the rows by the body's Sorting (first entry first; Name = row key, Direction ASC or
     * DESC) and returns its page (Page from 1, PageItemCount rows).
     */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, JsonObject body) {
        List<Map<String, Object>> list = new ArrayList<>(rows);
        if (body == null) {
            return list;
        }
        if (body.has("Sorting")) {
            // Stable sorts from the last key to the first leave the first key deciding
            for (int k = body.getAsJsonArray("Sorting").size() - 1; k >= 0; k--) {
                JsonObject sort = body.getAsJsonArray("Sorting").get(k).getAsJsonObject();
                String key = sort.get("Name").getAsString();
                Comparator<Map<String, Object>> order = (a, b) -> compare(a.get(key), b.get(key));
                list.sort("DESC".equalsIgnoreCase(sort.get("Direction").getAsString()) ? order.reversed() : order);
            }
        }
        int size = body.has("PageItemCount") ? body.get("PageItemCount").getAsInt() : list.size();
        int from = Math.min(list.size(), Math.max(0, (body.has("Page") ? body.get("Page").getAsInt() - 1 : 0) * size));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a instanceof String ? ((String) a).compareToIgnoreCase((String) b) : ((Comparable<Object>) a).compareTo(b);
    }
}
