// Stand-in for the app's web API (a working replacement): the server's in-memory state, seeded from seed.json.
package com.brimenia.setregistry.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole state of the server. Seed fields are named as in seed.json; the areas read and change
 * them one API call at a time.
 */
public class Store {

    /** The date the API sends for "no date". */
    static final String NO_DATE = "0001-01-01T00:00:00";
    // The form the screens show dates in, where they format none themselves
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    /** A member: sign-in data, profile and progress. */
    static class Member {
        int id;
        String name;
        String password;
        String token;
        String email;
        String displayName;
        String photo;
        boolean agreedToEula;
        int logIns;
        boolean publicProfile;
        boolean showEmail;
        String about;
        // counters of achievement rules, bumped by the areas that do these things
        int photoUploads;
        int scans;
        // achievement id -> CompletedOn
        Map<Integer, String> completed = new LinkedHashMap<>();
    }

    /** An inventory item; location 0 active, 1 grading, 2 for sale, 3 sold. */
    static class Item {
        int id;
        int memberId;
        String certNo;
        String description;
        double grade;
        String displayGrade;
        int location;
        String specNo = "";
        String cardNo = "";
        String sport = "";
        String added = "";
        double cost;
        Float priceGuide;
        Float apr;
        Float userValue;
        // Dates as yyyy-MM-dd'T'HH:mm:ss; year 0001 = none
        String purchaseDate = NO_DATE;
        String source = "";
        String comments = "";
        String notes = "";
        String buyer = "";
        String saleDate = NO_DATE;
        double soldPrice;
        List<Image> images = new ArrayList<>();
    }

    /** A photo of an item, served at /images/&lt;path&gt;. */
    static class Image {
        int id;
        String path;
    }

    /** A catalogue entry that items are added by (spec search, add by spec number). */
    static class Spec {
        String specNo;
        String description;
        String sport;
        String cardNumber;
        Float priceGuide;
    }

    /** A set definition with its slots. */
    static class Composite {
        int id;
        String name;
        String category;
        List<Slot> slots = new ArrayList<>();
    }

    /** One slot of a composite. */
    static class Slot {
        int id;
        String description;
        double weight;
    }

    /** A member's set: composite slot id -> item id. */
    static class MemberSet {
        int id;
        int memberId;
        int compositeId;
        String name;
        String description = "";
        boolean detailsVisible;
        boolean published;
        int showEmail;
        // A retired set is kept but no longer counts as one of the member's sets
        boolean retired;
        Map<Integer, Integer> slots = new LinkedHashMap<>();
    }

    /** An achievement whose rule is met when the rule's count reaches the qualifier. */
    static class Achievement {
        int id;
        String title;
        String description;
        String actionText;
        int points;
        String category;
        String medalUrl;
        String rule;
        int qualifier;
        JsonObject correlation;
    }

    /**
     * An entry of a member's activity feed: a request waiting for one of its actions (actionable)
     * or history. The links hold the ids (ItemId, MemberId, SetId...) its texts lead to.
     */
    static class Activity {
        int id;
        int memberId;
        boolean actionable;
        String date;
        String title;
        String message;
        String type;
        String nudge;
        String subtitle;
        Map<String, Integer> subtitleLink;
        Map<String, Integer> messageLink;
        List<String> actions;
        Integer setId;
        // the member shown beside a history entry, else 0
        int fromMemberId;
        // an uploaded photo shown beside a history entry
        String image;
    }

    /** A member's settings; a lock is the window lockStart..lockEnd (null: none). */
    static class Preferences {
        int memberId;
        boolean officialImages;
        String lockStart;
        String lockEnd;
    }

    List<Member> members = new ArrayList<>();
    List<Item> items = new ArrayList<>();
    List<Composite> composites = new ArrayList<>();
    List<MemberSet> sets = new ArrayList<>();
    List<Achievement> achievements = new ArrayList<>();
    List<Activity> activities = new ArrayList<>();
    List<Preferences> preferences = new ArrayList<>();
    List<ShowcaseApi.Showcase> showcases = new ArrayList<>();
    List<ShowcaseApi.Category> showcaseCategories = new ArrayList<>();
    List<CertApi.Cert> certs = new ArrayList<>();
    JsonObject firebase = new JsonObject();
    List<Spec> specs = new ArrayList<>();
    // Uploaded image bytes by their path under /images/
    transient Map<String, byte[]> uploads = new HashMap<>();
    // The server's own address (http://127.0.0.1:<port>/), which the urls it sends start with
    transient String base;

    /**
     * Reads a fresh state from the seed file.
     */
    public static Store load(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Store.class);
        }
    }

    Member memberByToken(String token) {
        for (Member m : members) {
            if (m.token.equals(token)) {
                return m;
            }
        }
        return null;
    }

    Member memberByName(String name) {
        for (Member m : members) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }

    List<Item> items(Member m) {
        List<Item> list = new ArrayList<>();
        for (Item i : items) {
            if (i.memberId == m.id) {
                list.add(i);
            }
        }
        return list;
    }

    List<MemberSet> sets(Member m) {
        List<MemberSet> list = new ArrayList<>();
        for (MemberSet s : sets) {
            if (s.memberId == m.id && !s.retired) {
                list.add(s);
            }
        }
        return list;
    }

    Item item(int id) {
        for (Item i : items) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    Composite composite(int id) {
        for (Composite c : composites) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the percentage of the composite's slots that hold an item.
     */
    double completion(MemberSet set) {
        Composite c = composite(set.compositeId);
        return c.slots.isEmpty() ? 0 : 100.0 * filled(set).size() / c.slots.size();
    }

    /**
     * Returns the weighted average grade of the filled slots (0 when none is filled).
     */
    double grade(MemberSet set) {
        double weights = 0;
        for (Slot s : filled(set)) {
            weights += s.weight;
        }
        return weights == 0 ? 0 : weightedGrades(set) / weights;
    }

    /**
     * Returns the weighted grades over the weight of all slots, so empty slots count as 0.
     */
    double rating(MemberSet set) {
        double weights = 0;
        for (Slot s : composite(set.compositeId).slots) {
            weights += s.weight;
        }
        return weights == 0 ? 0 : weightedGrades(set) / weights;
    }

    private double weightedGrades(MemberSet set) {
        double sum = 0;
        for (Slot s : filled(set)) {
            sum += item(set.slots.get(s.id)).grade * s.weight;
        }
        return sum;
    }

    /**
     * Tells whether the item fits the slot: it is not sold and its description contains the
     * slot's, ignoring case.
     */
    static boolean fits(Slot slot, Item item) {
        return item.location != 3 && item.description.toLowerCase().contains(slot.description.toLowerCase());
    }

    /**
     * Returns the set's rank by rating among all members' other active sets of its composite
     * (1 = best); the set may be a copy of a stored one with other items.
     */
    int rank(MemberSet set) {
        int rank = 1;
        for (MemberSet s : sets) {
            rank += !s.retired && s.id != set.id && s.compositeId == set.compositeId && rating(s) > rating(set) ? 1 : 0;
        }
        return rank;
    }

    /**
     * Returns the address of the first photo of the first item that has one, else null.
     */
    String photo(Iterable<Integer> itemIds) {
        for (Integer id : itemIds) {
            Item i = id == null ? null : item(id);
            if (i != null && !i.images.isEmpty()) {
                return base + "images/" + i.images.get(0).path;
            }
        }
        return null;
    }

    /**
     * Returns a stored timestamp (yyyy-MM-dd...) as the screens show dates: MM/dd/yyyy.
     */
    static String day(String stamp) {
        return LocalDate.parse(stamp.substring(0, 10)).format(DAY);
    }

    // The composite's slots that hold an existing item.
    private List<Slot> filled(MemberSet set) {
        List<Slot> list = new ArrayList<>();
        for (Slot s : composite(set.compositeId).slots) {
            Integer itemId = set.slots.get(s.id);
            if (itemId != null && item(itemId) != null) {
                list.add(s);
            }
        }
        return list;
    }
}
