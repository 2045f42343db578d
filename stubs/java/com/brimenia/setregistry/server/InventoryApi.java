// Stand-in for the app's web API (a working replacement): inventory items, spec search and item photos.
package com.brimenia.setregistry.server;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * The member's inventory: spec search, adding an item by spec number or blank, updating, listing
 * with value totals, viewing and deleting items, and uploading and deleting their photos.
 */
public class InventoryApi {

    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Pattern GRADE = Pattern.compile("(\\d+(\\.\\d+)?)\\s*$");

    /**
     * Adds the inventory routes to the server.
     */
    public static void register(LocalServer server) {
        server.api("GET", "spec_search_base_url", InventoryApi::search);
        server.api("POST", "add_spec_url", call -> {
            Store.Spec spec = null;
            for (Store.Spec s : call.store.specs) {
                spec = s.specNo.equals(call.param("specno")) ? s : spec;
            }
            if (spec == null) {
                throw new LocalServer.Failure(404, "No spec " + call.param("specno"));
            }
            Store.Item i = add(call.store, call.member);
            i.specNo = spec.specNo;
            i.description = spec.description;
            i.sport = spec.sport;
            i.cardNo = spec.cardNumber;
            i.priceGuide = spec.priceGuide;
            return added(call, i);
        });
        server.api("POST", "add_blank_url", call -> added(call, add(call.store, call.member)));
        server.api("POST", "update_item_url", InventoryApi::update);
        server.api("GET", "inventory_url", InventoryApi::inventory);
        server.api("GET", "item_url", call -> detail(call.store, own(call, call.arg(0))));
        server.api("POST", "delete_item_url", call -> {
            Store.Item i = own(call, call.param("itemid"));
            call.store.items.remove(i);
            for (Store.Image image : i.images) {
                call.store.uploads.remove(image.path);
            }
            return obj("Success", true, "CompletedAchievements", new ArrayList<>());
        });
        server.api("POST", "upload_url", InventoryApi::upload);
        server.api("POST", "delete_image_url", call -> {
            for (Store.Item i : call.store.items(call.member)) {
                for (Store.Image image : i.images) {
                    if (String.valueOf(image.id).equals(call.param("imageid"))) {
                        i.images.remove(image);
                        call.store.uploads.remove(image.path);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Adds a blank item (no cert, no spec) to the member's inventory and returns it.
     */
    static Store.Item add(Store store, Store.Member m) {
        Store.Item item = new Store.Item();
        for (Store.Item i : store.items) {
            item.id = Math.max(item.id, i.id);
        }
        item.id++;
        item.memberId = m.id;
        item.certNo = "";
        item.description = "";
        item.displayGrade = "";
        item.added = new SimpleDateFormat(STAMP).format(new Date());
        store.items.add(item);
        return item;
    }

    private static Map<String, Object> added(Call call, Store.Item i) {
        return obj("ItemID", i.id, "Success", true, "CompletedAchievements", AchievementApi.award(call.store, call.member));
    }

    // The member's own item with the id, else 404.
    private static Store.Item own(Call call, String id) {
        for (Store.Item i : call.store.items(call.member)) {
            if (String.valueOf(i.id).equals(id)) {
                return i;
            }
        }
        throw new LocalServer.Failure(404, "No item " + id + " in your inventory");
    }

    // Specs whose description, sport and card number hold every word of the query.
    private static List<Object> search(Call call) {
        List<Object> found = new ArrayList<>();
        if (call.arg(0) == null) {
            return found;
        }
        for (Store.Spec s : call.store.specs) {
            boolean all = true;
            for (String word : call.arg(0).toLowerCase().split("\\s+")) {
                all &= (s.description + " " + s.sport + " " + s.cardNumber).toLowerCase().contains(word);
            }
            if (all) {
                found.add(obj("specno", s.specNo, "description", s.description, "sport", s.sport, "cardnumber", s.cardNumber));
            }
        }
        return found;
    }

    /**
     * Applies the posted fields (an empty value clears one) to a copy of the item, so a bad amount
     * or date changes nothing and comes back as the ResultMessage.
     */
    private static Object update(Call call) {
        Store.Item old = own(call, call.param("itemid"));
        Store.Item i = LocalServer.GSON.fromJson(LocalServer.GSON.toJson(old), Store.Item.class);
        try {
            String v;
            if ((v = call.param("specdescription")) != null) i.description = v;
            if ((v = call.param("description")) != null) i.comments = v;
            if ((v = call.param("personalnotes")) != null) i.notes = v;
            if ((v = call.param("specno")) != null) i.specNo = v;
            if ((v = call.param("cardnumber")) != null) i.cardNo = v;
            if ((v = call.param("sport")) != null) i.sport = v;
            if ((v = call.param("source")) != null) i.source = v;
            if ((v = call.param("buyer")) != null) i.buyer = v;
            if ((v = call.param("location")) != null) i.location = Integer.parseInt(v);
            if ((v = call.param("cost")) != null) i.cost = amount(v);
            if ((v = call.param("soldprice")) != null) i.soldPrice = amount(v);
            if ((v = call.param("price")) != null) i.userValue = v.isEmpty() ? null : (float) amount(v);
            if ((v = call.param("purchasedate")) != null) i.purchaseDate = date(v);
            if ((v = call.param("saledate")) != null) i.saleDate = date(v);
            if ((v = call.param("displaygrade")) != null) {
                Matcher number = GRADE.matcher(v);
                i.displayGrade = v;
                i.grade = number.find() ? Double.parseDouble(number.group(1)) : 0;
            }
        } catch (IllegalArgumentException e) {
            return obj("Success", false, "ResultMessage", e.getMessage(), "CompletedAchievements", new ArrayList<>());
        }
        call.store.items.set(call.store.items.indexOf(old), i);
        return obj("Success", true, "ResultMessage", "", "CompletedAchievements", AchievementApi.award(call.store, call.member));
    }

    private static double amount(String v) {
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a valid amount: " + v);
        }
    }

    // MM/dd/yyyy as the API's date; empty = no date.
    private static String date(String v) {
        SimpleDateFormat from = new SimpleDateFormat("MM/dd/yyyy");
        from.setLenient(false);
        try {
            return v.isEmpty() ? Store.NO_DATE : new SimpleDateFormat(STAMP).format(from.parse(v));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a valid date: " + v);
        }
    }

    /**
     * Lists the member's items with totals of cost and values over the items not sold.
     */
    private static Object inventory(Call call) {
        List<Object> rows = new ArrayList<>();
        double[] totals = new double[4];
        for (Store.Item i : call.store.items(call.member)) {
            List<Object> images = new ArrayList<>();
            for (Store.Image image : i.images) {
                images.add(obj("ItemID", i.id, "MemberID", String.valueOf(i.memberId), "ImagePath", image.path,
                        "ImageFullPath", call.store.base + "images/" + image.path));
            }
            rows.add(obj("ItemID", i.id, "CertNo", i.certNo, "SpecNo", i.specNo, "CardNo", i.cardNo, "Sport", i.sport,
                    "Description", i.description, "DisplayGrade", i.displayGrade, "Added", i.added, "Location", i.location,
                    "ImageList", images, "PriceGuideValue", i.priceGuide, "APRValue", i.apr, "UserValue", i.userValue));
            if (i.location != 3) {
                totals[0] += i.cost;
                totals[1] += i.apr == null ? 0 : i.apr;
                totals[2] += i.priceGuide == null ? 0 : i.priceGuide;
                totals[3] += i.userValue == null ? 0 : i.userValue;
            }
        }
        DecimalFormat dollars = new DecimalFormat("$#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return obj("ItemList", rows, "PriceStatistics", obj("TotalCost", dollars.format(totals[0]),
                "TotalAPRValue", dollars.format(totals[1]), "TotalPriceGuideValue", dollars.format(totals[2]),
                "TotalUserValue", dollars.format(totals[3])));
    }

    /**
     * Returns the item's details; the population counts graded items of the same description at
     * its grade and above it.
     */
    private static Object detail(Store store, Store.Item i) {
        int population = 0;
        int higher = 0;
        for (Store.Item o : store.items) {
            if (!o.certNo.isEmpty() && o.description.equals(i.description)) {
                population += o.grade == i.grade ? 1 : 0;
                higher += o.grade > i.grade ? 1 : 0;
            }
        }
        List<Object> images = new ArrayList<>();
        for (Store.Image image : i.images) {
            images.add(obj("ImageUrl", store.base + "images/" + image.path, "ImageId", image.id, "AllowEdit", true));
        }
        return obj("ItemID", i.id, "CertNo", i.certNo, "SpecNo", i.specNo, "Description", i.description,
                "DisplayGrade", i.displayGrade, "Population", population, "PopulationHigher", higher,
                "PurchaseDate", i.purchaseDate, "Source", i.source, "Cost", i.cost, "Location", i.location,
                "Buyer", i.buyer, "SaleDate", i.saleDate, "SoldPrice", i.soldPrice, "Comments", i.comments,
                "PersonalNotes", i.notes, "Images", images, "CardNumber", i.cardNo, "Sport", i.sport, "Date", "",
                "Denomination", "", "Country", "", "Variety", "", "UserValue", i.userValue,
                "PriceGuideValue", i.priceGuide, "APRValue", i.apr);
    }

    // Stores the uploaded photo under /images/<member>/<cert number or item id>/<name>.jpg.
    private static Object upload(Call call) {
        Store.Item i = own(call, call.param("itemid"));
        byte[] bytes = call.file("imagefilecontent");
        if (bytes == null) {
            throw new LocalServer.Failure(400, "No image");
        }
        Store.Image image = new Store.Image();
        for (Store.Item o : call.store.items) {
            for (Store.Image x : o.images) {
                image.id = Math.max(image.id, x.id);
            }
        }
        image.id++;
        image.path = call.member.id + "/" + (i.certNo.isEmpty() ? String.valueOf(i.id) : i.certNo) + "/" + call.param("name") + ".jpg";
        call.store.uploads.put(image.path, bytes);
        i.images.add(image);
        return obj("CompletedAchievements", AchievementApi.award(call.store, call.member));
    }
}
