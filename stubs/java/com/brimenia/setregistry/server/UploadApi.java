// Stand-in for the app's web API (a working replacement): image uploads of items, kept in memory.
package com.brimenia.setregistry.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static com.brimenia.setregistry.server.LocalServer.obj;

/**
 * POST upload_url (multipart: text "name" and "itemid", file "imagefilecontent") stores the image
 * of one of the member's items, served back at /images/&lt;name&gt;.jpg.
 */
public class UploadApi {

    /**
     * Adds the upload route to the server.
     */
    public static void register(LocalServer server) {
        server.api("POST", "upload_url", call -> {
            Map<String, byte[]> parts = parts(call);
            Store.Item item = call.store.item(Integer.parseInt(text(parts, "itemid")));
            if (item == null || item.memberId != call.member.id || !parts.containsKey("imagefilecontent")) {
                throw new LocalServer.Failure(400, "No image of an item of yours");
            }
            server.uploads.put(text(parts, "name") + ".jpg", parts.get("imagefilecontent"));
            return obj("CompletedAchievements", AchievementApi.award(call.store, call.member));
        });
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return new String(parts.getOrDefault(name, new byte[0]), StandardCharsets.UTF_8);
    }

    // The parts of a multipart/form-data body by name (bytes kept 1:1 through ISO-8859-1).
    private static Map<String, byte[]> parts(Call call) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(call.exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String body = new String(call.exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(b + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                String content = part.substring(head + 4, part.length() - 2);
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
