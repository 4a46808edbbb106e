// Detour REST API stand-in: the catalogue read from stubs/api-server/data (markets, tours and their
// revisions, collections, listings, categories, action items, vouchers, seeded users) and the JSON
// the API answers with, its media URLs built from the request's own base URL.
package detour.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Catalog {
    /** Average walking speed used for the estimated duration, in metres per second. */
    private static final double WALKING_SPEED = 1.2;
    private static final int VOICEOVER_TRACK = 2;

    final Path mediaDir;
    final List<JsonObject> markets;
    final List<JsonObject> tours;
    final List<JsonObject> collections;
    final List<JsonObject> listings;
    final List<JsonObject> categories;
    final List<JsonObject> actionItems;
    final List<JsonObject> vouchers;
    final List<JsonObject> users;
    final Map<String, Revision> revisions = new LinkedHashMap<>();

    /** The request-dependent parts of a response: the base URL media paths hang from, and the platform. */
    static final class View {
        final String baseUrl;
        final String platform;

        View(String baseUrl, String platform) {
            this.baseUrl = baseUrl;
            this.platform = platform;
        }
    }

    /** A tour revision and what is worked out from its tour JSON. */
    static final class Revision {
        final String id;
        final String tourId;
        final JsonObject meta;
        final JsonObject tour;
        final JsonArray pathPoints = new JsonArray();
        final JsonObject analysis = new JsonObject();
        final Set<String> assetNames = new LinkedHashSet<>();
        int sceneCount;

        Revision(JsonObject file) {
            meta = file.deepCopy();
            tour = meta.remove("tour").getAsJsonObject();
            id = meta.get("id").getAsString();
            tourId = meta.remove("tour_id").getAsString();
        }
    }

    Catalog(Path dataDir) throws IOException {
        mediaDir = dataDir.resolve("media");
        markets = readList(dataDir.resolve("markets.json"));
        tours = readList(dataDir.resolve("tours.json"));
        collections = readList(dataDir.resolve("collections.json"));
        listings = readList(dataDir.resolve("listings.json"));
        categories = readList(dataDir.resolve("categories.json"));
        actionItems = readList(dataDir.resolve("action_items.json"));
        vouchers = readList(dataDir.resolve("vouchers.json"));
        users = readList(dataDir.resolve("users.json"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir.resolve("revisions"), "*.json")) {
            List<Path> sorted = new ArrayList<>();
            for (Path file : files) sorted.add(file);
            java.util.Collections.sort(sorted);
            for (Path file : sorted) {
                Revision revision = new Revision(read(file).getAsJsonObject());
                analyse(revision);
                revisions.put(revision.id, revision);
            }
        }
    }

    private static JsonElement read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static List<JsonObject> readList(Path file) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : read(file).getAsJsonArray()) list.add(element.getAsJsonObject());
        return list;
    }

    // ------------------------------------------------------------------------------- analysis

    /**
     * Reads the revision's tour JSON the way the engine plays it: each scene from its initial
     * transition along the transitions, collecting the route waypoints (path points), the segment
     * durations, the voiceover, the walking distance and the media files the components name.
     */
    private void analyse(Revision revision) {
        JsonArray scenes = revision.tour.getAsJsonArray("scenes");
        revision.sceneCount = scenes.size();
        double segmentTime = 0, voiceover = 0, distance = 0;
        int segmentCount = 0, images = 0;
        JsonObject previous = null;
        for (JsonElement sceneElement : scenes) {
            JsonObject scene = sceneElement.getAsJsonObject();
            for (JsonElement segment : scene.getAsJsonArray("segments")) {
                for (JsonElement component : segment.getAsJsonObject().getAsJsonArray("components")) {
                    String name = assetName(component.getAsJsonObject());
                    if (name != null) revision.assetNames.add(name);
                }
            }
            for (JsonObject segment : segmentPath(scene)) {
                segmentCount++;
                segmentTime += number(segment, "duration");
                for (JsonElement element : segment.getAsJsonArray("components")) {
                    JsonObject component = element.getAsJsonObject();
                    String type = string(component, "$type");
                    if ("audioSource".equals(type) && number(component, "trackType") == VOICEOVER_TRACK) {
                        JsonObject clip = component.getAsJsonObject("clip");
                        double clipDuration = clip != null ? number(clip, "duration") : 0;
                        voiceover += clipDuration > 0 ? clipDuration : number(component, "duration");
                    } else if ("imageSource".equals(type)) {
                        images++;
                    } else if ("routeSection".equals(type)) {
                        for (JsonElement waypoint : component.getAsJsonArray("waypoints")) {
                            JsonObject position = waypoint.getAsJsonObject().getAsJsonObject("position");
                            if (position == null) continue;
                            if (previous != null) distance += metres(previous, position);
                            if (previous == null || !samePoint(previous, position)) {
                                JsonObject point = new JsonObject();
                                point.addProperty("latitude", number(position, "lat"));
                                point.addProperty("longitude", number(position, "lon"));
                                point.addProperty("floor", (int) number(position, "floor"));
                                revision.pathPoints.add(point);
                            }
                            previous = position;
                        }
                    }
                }
            }
        }
        double estimated = segmentTime + distance / WALKING_SPEED;
        revision.analysis.addProperty("total_distance", round(distance));
        revision.analysis.addProperty("est_duration", round(estimated));
        revision.analysis.addProperty("vo_duration", round(voiceover));
        revision.analysis.addProperty("vo_coverage", estimated > 0 ? round(voiceover / estimated) : 0);
        revision.analysis.addProperty("non_hidden_segment_count", segmentCount);
        revision.analysis.addProperty("nav_image_count", images);
        for (String name : revision.assetNames) {
            if (!Files.isRegularFile(mediaFile(revision.tourId, name))) {
                throw new IllegalStateException("Revision " + revision.id + " names " + name
                        + " but " + mediaFile(revision.tourId, name) + " is missing");
            }
        }
    }

    /** The media file a component plays or shows, as the engine's AssetConsumers name it. */
    private static String assetName(JsonObject component) {
        String type = string(component, "$type");
        if ("audioSource".equals(type)) {
            JsonObject clip = component.getAsJsonObject("clip");
            if (number(component, "version") > 0 && clip != null) return nonEmpty(string(clip, "filename"));
            return nonEmpty(string(component, "filename"));
        }
        if ("imageSource".equals(type)) return nonEmpty(string(component, "filename"));
        return null;
    }

    /** The segments of a scene in playing order: the first initial transition, then onward. */
    private static List<JsonObject> segmentPath(JsonObject scene) {
        Map<Long, JsonObject> byId = new HashMap<>();
        for (JsonElement element : scene.getAsJsonArray("segments")) {
            JsonObject segment = element.getAsJsonObject();
            if (segment.has("$id")) byId.put(segment.get("$id").getAsLong(), segment);
        }
        JsonArray transitions = scene.has("transitions") ? scene.getAsJsonArray("transitions") : new JsonArray();
        List<JsonObject> path = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        Long current = null;
        while (true) {
            Long next = null;
            for (JsonElement element : transitions) {
                JsonObject transition = element.getAsJsonObject();
                Long source = segmentId(transition.get("source"));
                if ((current == null && source == null) || (current != null && current.equals(source))) {
                    next = segmentId(transition.get("destination"));
                    break;
                }
            }
            if (next == null || !visited.add(next) || !byId.containsKey(next)) return path;
            path.add(byId.get(next));
            current = next;
        }
    }

    private static Long segmentId(JsonElement reference) {
        if (reference == null || !reference.isJsonObject()) return null;
        JsonObject object = reference.getAsJsonObject();
        if (object.has("$ref")) return object.get("$ref").getAsLong();
        if (object.has("$id")) return object.get("$id").getAsLong();
        return null;
    }

    private static boolean samePoint(JsonObject a, JsonObject b) {
        return number(a, "lat") == number(b, "lat") && number(a, "lon") == number(b, "lon")
                && number(a, "floor") == number(b, "floor");
    }

    /** Great-circle distance between two engine positions, in metres. */
    private static double metres(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(number(a, "lat")), lat2 = Math.toRadians(number(b, "lat"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(number(b, "lon") - number(a, "lon"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    static double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsDouble() : 0;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static String nonEmpty(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    Path mediaFile(String tourId, String assetName) {
        return mediaDir.resolve(tourId).resolve(assetName);
    }

    // -------------------------------------------------------------------------------- lookups

    private static JsonObject byIdOrSlug(List<JsonObject> list, String key) {
        for (JsonObject item : list) {
            if (key.equals(string(item, "id")) || key.equals(string(item, "slug"))) return item;
        }
        return null;
    }

    JsonObject market(String idOrSlug) {
        return byIdOrSlug(markets, idOrSlug);
    }

    JsonObject tour(String idOrSlug) {
        return byIdOrSlug(tours, idOrSlug);
    }

    JsonObject collection(String idOrSlug) {
        return byIdOrSlug(collections, idOrSlug);
    }

    JsonObject voucher(String code) {
        for (JsonObject voucher : vouchers) {
            if (code.equalsIgnoreCase(string(voucher, "code"))) return voucher;
        }
        return null;
    }

    List<JsonObject> itemsOfTour(List<JsonObject> list, String tourId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : list) {
            if (tourId.equals(string(item, "tour_id"))) result.add(item);
        }
        return result;
    }

    List<String> toursOfCollection(JsonObject collection) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : collection.getAsJsonArray("tour_ids")) ids.add(id.getAsString());
        return ids;
    }

    static boolean isPaidTour(JsonObject tour) {
        String product = string(tour, "mobile_product_id");
        return product != null && !product.isEmpty();
    }

    static boolean isPaidCollection(JsonObject collection) {
        JsonElement ownable = collection.get("is_ownable");
        return ownable != null && ownable.getAsBoolean() && isPaidTour(collection);
    }

    /** Promotion filter: "any", "searchable" (everything but unlisted) or one promotion type. */
    static boolean promotionMatches(JsonObject item, String promotionType) {
        if (promotionType == null || "any".equals(promotionType)) return true;
        String promotion = string(item, "promotion_type");
        if ("searchable".equals(promotionType)) {
            return promotion != null && !"unlisted".equals(promotion) && !"unknown".equals(promotion);
        }
        return promotionType.equals(promotion);
    }

    static boolean textMatches(JsonObject item, String search, String... keys) {
        if (search == null || search.trim().isEmpty()) return true;
        String needle = search.trim().toLowerCase(Locale.ROOT);
        for (String key : keys) {
            String value = string(item, key);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------- views

    JsonObject marketJson(JsonObject market, View view) {
        JsonObject json = market.deepCopy();
        filterMediaAssets(json, view);
        return (JsonObject) absolute(json, view);
    }

    JsonObject tourJson(JsonObject tour, View view) {
        JsonObject json = tour.deepCopy();
        JsonObject market = market(string(tour, "market_id"));
        if (market != null) json.add("market", marketJson(market, view));
        JsonArray revisionList = new JsonArray();
        for (JsonElement id : tour.getAsJsonArray("revisions")) {
            Revision revision = revisions.get(id.getAsString());
            if (revision != null) revisionList.add(revisionJson(revision, view, false));
        }
        json.add("revisions", revisionList);
        if (!json.has("venues")) json.add("venues", new JsonArray());
        filterMediaAssets(json, view);
        if (json.has("publisher")) filterMediaAssets(json.getAsJsonObject("publisher"), view);
        return (JsonObject) absolute(json, view);
    }

    JsonObject revisionJson(Revision revision, View view, boolean withContents) {
        JsonObject json = revision.meta.deepCopy();
        json.addProperty("engine_version", string(revision.meta, "bundle_version"));
        json.add("path_points", revision.pathPoints.deepCopy());
        json.addProperty("scene_count", revision.sceneCount);
        json.add("default_scene_analysis", revision.analysis.deepCopy());
        if (withContents) {
            JsonObject contents = new JsonObject();
            contents.add("json", revision.tour.deepCopy());
            JsonArray assets = new JsonArray();
            JsonObject cdnAssets = new JsonObject();
            for (String name : revision.assetNames) {
                assets.add(name);
                JsonObject asset = new JsonObject();
                asset.addProperty("size", mediaFile(revision.tourId, name).toFile().length());
                asset.addProperty("url", view.baseUrl + "media/" + revision.tourId + "/" + name);
                cdnAssets.add(name, asset);
            }
            contents.add("assets", assets);
            contents.addProperty("content_url", view.baseUrl + "content/" + revision.id + ".json");
            contents.add("cdn_assets", cdnAssets);
            json.add("contents", contents);
        }
        return json;
    }

    JsonObject collectionJson(JsonObject collection, View view) {
        JsonObject json = collection.deepCopy();
        JsonArray summaries = new JsonArray();
        for (String id : toursOfCollection(collection)) {
            JsonObject tour = tour(id);
            if (tour == null) continue;
            JsonObject summary = new JsonObject();
            summary.addProperty("id", id);
            summary.addProperty("name", string(tour, "name"));
            summaries.add(summary);
        }
        json.add("tours", summaries);
        JsonObject market = market(string(collection, "market_id"));
        if (market != null) json.add("market", marketJson(market, view));
        filterMediaAssets(json, view);
        return (JsonObject) absolute(json, view);
    }

    JsonObject plainJson(JsonObject item, View view) {
        return (JsonObject) absolute(item.deepCopy(), view);
    }

    /** Keeps the media assets made for the asked platform (or for any platform). */
    private static void filterMediaAssets(JsonObject json, View view) {
        JsonArray assets = json.getAsJsonArray("media_assets");
        if (assets == null) {
            json.add("media_assets", new JsonArray());
            return;
        }
        if (view.platform == null || "any".equals(view.platform)) return;
        JsonArray kept = new JsonArray();
        for (JsonElement element : assets) {
            String platform = string(element.getAsJsonObject(), "platform");
            if (platform == null || "any".equals(platform) || platform.equals(view.platform)) kept.add(element);
        }
        json.add("media_assets", kept);
    }

    /** Data files name this server's media as "/media/…"; answers carry them under the request's base URL. */
    static JsonElement absolute(JsonElement element, View view) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), view));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, absolute(array.get(i), view));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("/media/")) return new JsonPrimitive(view.baseUrl + value.substring(1));
        }
        return element;
    }
}
