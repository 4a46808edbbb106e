// Detour REST API stand-in: a small HTTP server on loopback answering the app's /v2 endpoints from
// the data files and its in-memory accounts, and serving the media the answers name.
package detour.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@code new ApiServer().start(port)} (port 0 takes any free port; the base URL is
 * returned) and end with {@link #stop()}; or run {@link #main} with the port as its argument. Data
 * come from stubs/api-server/data.
 */
public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path dataDir;
    private HttpServer server;
    private ExecutorService executor;
    private Catalog catalog;
    private Accounts accounts;
    private String baseUrl;

    public ApiServer() {
        this.dataDir = defaultDataDir();
    }

    /** Loads the data afresh (no accounts but the seeded ones), listens on loopback, returns the base URL. */
    public synchronized String start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started at " + baseUrl);
        catalog = new Catalog(dataDir);
        accounts = new Accounts(catalog);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer apiServer = new ApiServer();
        System.out.println(apiServer.start(port));
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(apiServer::stop));
        new CountDownLatch(1).await();
    }

    static Path defaultDataDir() {
        Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        for (Path candidate = dir; candidate != null; candidate = candidate.getParent()) {
            Path data = candidate.resolve("stubs/api-server/data");
            if (Files.isDirectory(data)) return data;
        }
        return dir.resolve("stubs/api-server/data");
    }

    // ------------------------------------------------------------------------------- requests

    private static final class Request {
        final HttpExchange exchange;
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Catalog.View view;
        private JsonObject body;

        Request(HttpExchange exchange, String fallbackBase) {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) path.add(decode(segment.replace("+", "%2B")));
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    if (key.endsWith("[]")) key = key.substring(0, key.length() - 2);
                    List<String> values = query.get(key);
                    if (values == null) query.put(key, values = new ArrayList<>());
                    values.add(value);
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            view = new Catalog.View(host == null ? fallbackBase : "http://" + host + "/", param("media_platform"));
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> result = new ArrayList<>();
            List<String> values = query.get(name);
            if (values == null) return result;
            for (String value : values) {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) result.add(part.trim());
                }
            }
            return result;
        }

        int intParam(String name, int defaultValue) {
            String value = param(name);
            if (value == null || value.isEmpty()) return defaultValue;
            try {
                int number = Integer.parseInt(value.trim());
                if (number < 0) throw new ApiException(400, name + " must not be negative");
                return number;
            } catch (NumberFormatException e) {
                throw new ApiException(400, name + " must be a number");
            }
        }

        Boolean boolParam(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) return null;
            if ("true".equalsIgnoreCase(value) || "1".equals(value)) return true;
            if ("false".equalsIgnoreCase(value) || "0".equals(value)) return false;
            throw new ApiException(400, name + " must be true or false");
        }

        /** The body as a JSON object. */
        JsonObject body() throws IOException {
            if (body != null) return body;
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
            }
            if (text.isEmpty()) {
                body = new JsonObject();
            } else {
                try {
                    JsonElement parsed = JsonParser.parseString(text);
                    if (!parsed.isJsonObject()) throw new ApiException(400, "the body must be a JSON object");
                    body = parsed.getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    throw new ApiException(400, "the body is not valid JSON");
                }
            }
            return body;
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return value;
            }
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            try {
                Request request = new Request(exchange, getBaseUrl());
                route(request);
            } catch (ApiException e) {
                JsonObject error = new JsonObject();
                error.addProperty("error", e.getMessage());
                if (e.status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                send(exchange, e.status, error);
            } catch (RuntimeException e) {
                e.printStackTrace();
                JsonObject error = new JsonObject();
                error.addProperty("error", "internal error: " + e);
                send(exchange, 500, error);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void allow(Request request, String... methods) {
        for (String method : methods) {
            if (method.equals(request.method)) return;
        }
        request.exchange.getResponseHeaders().set("Allow", String.join(", ", methods));
        throw new ApiException(405, request.method + " is not allowed here");
    }

    private static ApiException notFound(Request request) {
        return new ApiException(404, "no such resource: /" + String.join("/", request.path));
    }

    // -------------------------------------------------------------------------------- routing

    private void route(Request r) throws IOException {
        List<String> p = r.path;
        if (p.size() >= 2 && "media".equals(p.get(0))) {
            allow(r, "GET");
            sendMedia(r, p.subList(1, p.size()));
            return;
        }
        if (p.size() < 2 || !"v2".equals(p.get(0))) throw notFound(r);
        String resource = p.get(1);
        int n = p.size();
        if ("oauth".equals(resource) && n == 3 && "token".equals(p.get(2))) {
            allow(r, "POST");
            send(r.exchange, 200, accounts.grant(r.body()));
        } else if ("markets".equals(resource) && n == 2) {
            allow(r, "GET");
            send(r.exchange, 200, markets(r));
        } else if ("markets".equals(resource) && n == 3) {
            allow(r, "GET");
            JsonObject market = catalog.market(p.get(2));
            if (market == null) throw notFound(r);
            send(r.exchange, 200, catalog.marketJson(market, r.view));
        } else if ("tours".equals(resource)) {
            routeTours(r);
        } else if ("collections".equals(resource) && n == 2) {
            allow(r, "GET");
            send(r.exchange, 200, collections(r));
        } else if ("collections".equals(resource) && n == 3) {
            allow(r, "GET");
            JsonObject collection = catalog.collection(p.get(2));
            if (collection == null) throw notFound(r);
            send(r.exchange, 200, catalog.collectionJson(collection, r.view));
        } else if ("devices".equals(resource) && n == 2) {
            allow(r, "PUT");
            Accounts.User user = accounts.authenticate(r.exchange.getRequestHeaders().getFirst("Authorization"));
            send(r.exchange, 200, accounts.registerDevice(user, r.body()));
        } else if ("users".equals(resource)) {
            routeUsers(r);
        } else {
            throw notFound(r);
        }
    }

    private void routeTours(Request r) throws IOException {
        List<String> p = r.path;
        int n = p.size();
        if (n == 2) {
            allow(r, "GET");
            send(r.exchange, 200, tours(r));
            return;
        }
        JsonObject tour = catalog.tour(p.get(2));
        if (tour == null) throw notFound(r);
        String tourId = Catalog.string(tour, "id");
        if (n == 3) {
            allow(r, "GET");
            send(r.exchange, 200, catalog.tourJson(tour, r.view));
        } else if (n == 4 && "listings".equals(p.get(3))) {
            allow(r, "GET");
            send(r.exchange, 200, listings(r, tourId));
        } else if (n == 4 && "action_items".equals(p.get(3))) {
            allow(r, "GET");
            List<JsonObject> items = catalog.itemsOfTour(catalog.actionItems, tourId);
            sortBy(items, "sort_order");
            JsonArray array = new JsonArray();
            for (JsonObject item : items) array.add(catalog.plainJson(item, r.view));
            send(r.exchange, 200, array);
        } else if (n == 5 && "revisions".equals(p.get(3))) {
            allow(r, "GET");
            Catalog.Revision revision = catalog.revisions.get(p.get(4));
            if (revision == null || !revision.tourId.equals(tourId)) throw notFound(r);
            send(r.exchange, 200, catalog.revisionJson(revision, r.view, true));
        } else {
            throw notFound(r);
        }
    }

    private void routeUsers(Request r) throws IOException {
        List<String> p = r.path;
        int n = p.size();
        if (n == 2) {
            allow(r, "POST");
            send(r.exchange, 201, accounts.createUser(r.body(), r.param("referral_code"), r.param("device_id")));
            return;
        }
        if (n == 3 && "reset_password".equals(p.get(2))) {
            allow(r, "POST");
            send(r.exchange, 200, accounts.resetPassword(r.body()));
            return;
        }
        Accounts.User user = accounts.authenticate(r.exchange.getRequestHeaders().getFirst("Authorization"));
        String userId = p.get(2);
        if (!"me".equals(userId) && !userId.equals(user.id)) {
            throw new ApiException(403, "the access token is not for user " + userId);
        }
        if (n == 3) {
            allow(r, "GET", "PUT");
            if ("PUT".equals(r.method)) {
                send(r.exchange, 200, accounts.updateUser(user, r.body(), r.param("referral_code"), r.param("device_id")));
            } else {
                send(r.exchange, 200, accounts.userJson(user));
            }
        } else if (n == 4 && "ownerships".equals(p.get(3))) {
            allow(r, "GET", "POST");
            if ("POST".equals(r.method)) {
                boolean[] created = {false};
                List<Accounts.Ownership> ownerships = accounts.createOwnership(user, r.body(), created);
                send(r.exchange, created[0] ? 201 : 200, ownershipsAndTours(r, ownerships));
            } else {
                String type = r.param("ownership_type");
                List<Accounts.Ownership> all = accounts.ownerships(user, type);
                send(r.exchange, 200, ownershipsAndTours(r, page(all, r, 1000)));
            }
        } else if (n == 5 && "ownerships".equals(p.get(3))) {
            allow(r, "DELETE");
            JsonArray ids = new JsonArray();
            for (String id : accounts.deleteOwnership(user, p.get(4))) ids.add(id);
            send(r.exchange, 200, ids);
        } else if (n == 4 && "tour_play_states".equals(p.get(3))) {
            allow(r, "GET");
            send(r.exchange, 200, accounts.playStates(user, r.intParam("limit", 500), r.intParam("offset", 0)));
        } else if (n == 5 && "tour_play_states".equals(p.get(3))) {
            allow(r, "PUT");
            send(r.exchange, 200, accounts.updatePlayState(user, p.get(4), r.body()));
        } else if (n == 5 && "referrals".equals(p.get(3)) && "received".equals(p.get(4))) {
            allow(r, "PUT");
            send(r.exchange, 200, accounts.updateReceivedReferral(user, r.body()));
        } else {
            throw notFound(r);
        }
    }

    // ------------------------------------------------------------------------------ catalogue

    private JsonArray markets(Request r) {
        String state = r.param("publishing_state");
        String promotion = r.param("promotion_type");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject market : catalog.markets) {
            boolean published = market.has("is_published") && market.get("is_published").getAsBoolean();
            if (state != null && !"any".equals(state)) {
                if ("published".equals(state) ? !published : published) continue;
            }
            if (!Catalog.promotionMatches(market, promotion)) continue;
            matches.add(market);
        }
        JsonArray array = new JsonArray();
        for (JsonObject market : page(matches, r, 1000)) array.add(catalog.marketJson(market, r.view));
        return array;
    }

    private JsonArray tours(Request r) {
        String marketId = r.param("market_id");
        JsonObject market = marketId == null ? null : catalog.market(marketId);
        String promotion = r.param("promotion_type");
        String state = r.param("publishing_state");
        String search = r.param("search");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject tour : catalog.tours) {
            if (marketId != null && (market == null || !Catalog.string(market, "id").equals(Catalog.string(tour, "market_id")))) {
                continue;
            }
            if (!Catalog.promotionMatches(tour, promotion)) continue;
            if (state != null && !"any".equals(state) && !state.equals(Catalog.string(tour, "publishing_state"))) continue;
            JsonObject tourMarket = catalog.market(Catalog.string(tour, "market_id"));
            if (!Catalog.textMatches(tour, search, "name", "nutshell", "about", "keywords")
                    && !(tourMarket != null && Catalog.textMatches(tourMarket, search, "name"))) {
                continue;
            }
            matches.add(tour);
        }
        JsonArray array = new JsonArray();
        for (JsonObject tour : page(matches, r, 500)) array.add(catalog.tourJson(tour, r.view));
        return array;
    }

    private JsonArray collections(Request r) {
        Boolean published = r.boolParam("is_published");
        String marketId = r.param("market_id");
        JsonObject market = marketId == null ? null : catalog.market(marketId);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject collection : catalog.collections) {
            boolean isPublished = collection.has("is_published") && collection.get("is_published").getAsBoolean();
            if (published != null && published != isPublished) continue;
            if (marketId != null && (market == null || !Catalog.string(market, "id").equals(Catalog.string(collection, "market_id")))) {
                continue;
            }
            matches.add(collection);
        }
        JsonArray array = new JsonArray();
        for (JsonObject collection : page(matches, r, 1000)) array.add(catalog.collectionJson(collection, r.view));
        return array;
    }

    /**
     * A tour's listings in the asked locale (the language part; English when the tour has none in
     * it), of the asked type, in any of the asked categories, featured or not, matching the search;
     * with the tour's categories in that locale.
     */
    private JsonObject listings(Request r, String tourId) {
        String locale = r.param("locale");
        String language = (locale == null || locale.isEmpty() ? "en" : locale).split("[-_]")[0].toLowerCase(Locale.ROOT);
        String type = r.param("type");
        Set<String> categoryIds = new HashSet<>(r.params("categories"));
        Boolean featured = r.boolParam("featured");
        String search = r.param("search");

        List<JsonObject> ofTour = inLanguage(catalog.itemsOfTour(catalog.listings, tourId), language);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject listing : ofTour) {
            if (listing.has("is_archived") && listing.get("is_archived").getAsBoolean()) continue;
            if (type != null && !"any".equals(type) && !type.equals(Catalog.string(listing, "listing_type"))) continue;
            if (!categoryIds.isEmpty()) {
                boolean inCategory = false;
                JsonArray ids = listing.getAsJsonArray("category_ids");
                if (ids != null) for (JsonElement id : ids) inCategory |= categoryIds.contains(id.getAsString());
                if (!inCategory) continue;
            }
            if (featured != null && featured != (Catalog.number(listing, "featured_sort_order") > 0)) continue;
            if (!Catalog.textMatches(listing, search, "name", "description_short", "description_long", "transcript")) continue;
            matches.add(listing);
        }
        JsonArray listingArray = new JsonArray();
        for (JsonObject listing : page(matches, r, 500)) listingArray.add(catalog.plainJson(listing, r.view));
        List<JsonObject> categories = inLanguage(catalog.itemsOfTour(catalog.categories, tourId), language);
        sortBy(categories, "sort_order");
        JsonArray categoryArray = new JsonArray();
        for (JsonObject category : categories) categoryArray.add(catalog.plainJson(category, r.view));
        JsonObject json = new JsonObject();
        json.add("listings", listingArray);
        json.add("categories", categoryArray);
        return json;
    }

    private static List<JsonObject> inLanguage(List<JsonObject> items, String language) {
        for (String wanted : Arrays.asList(language, "en")) {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject item : items) {
                String locale = Catalog.string(item, "locale");
                if (locale == null || locale.split("[-_]")[0].equalsIgnoreCase(wanted)) result.add(item);
            }
            if (!result.isEmpty()) return result;
        }
        return new ArrayList<>();
    }

    private JsonObject ownershipsAndTours(Request r, List<Accounts.Ownership> ownerships) {
        JsonArray ownershipArray = new JsonArray();
        JsonArray tourArray = new JsonArray();
        Set<String> tourIds = new HashSet<>();
        for (Accounts.Ownership ownership : ownerships) {
            ownershipArray.add(Accounts.ownershipJson(ownership));
            if ("tour".equals(ownership.skuType) && tourIds.add(ownership.sku)) {
                JsonObject tour = catalog.tour(ownership.sku);
                if (tour != null) tourArray.add(catalog.tourJson(tour, r.view));
            }
        }
        JsonObject json = new JsonObject();
        json.add("ownerships", ownershipArray);
        json.add("tours", tourArray);
        return json;
    }

    private static <T> List<T> page(List<T> items, Request r, int defaultLimit) {
        int limit = r.intParam("limit", defaultLimit);
        int offset = r.intParam("offset", 0);
        if (offset >= items.size()) return Collections.emptyList();
        return items.subList(offset, (int) Math.min(items.size(), (long) offset + limit));
    }

    private static void sortBy(List<JsonObject> items, String key) {
        items.sort(Comparator.comparingDouble(item -> Catalog.number(item, key)));
    }

    // ---------------------------------------------------------------------------------- media

    private void sendMedia(Request r, List<String> segments) throws IOException {
        Path media = catalog.mediaDir.toAbsolutePath().normalize();
        Path file = media;
        for (String segment : segments) file = file.resolve(segment);
        file = file.normalize();
        if (!file.startsWith(media) || !Files.isRegularFile(file)) throw notFound(r);
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        long size = Files.size(file);
        r.exchange.getResponseHeaders().set("Content-Type", type);
        r.exchange.sendResponseHeaders(200, size);
        try (OutputStream out = r.exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
