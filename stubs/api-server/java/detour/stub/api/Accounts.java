// Detour REST API stand-in: accounts, OAuth tokens, referrals, push tokens, ownerships and tour play
// states, kept in memory and checked on every call.
package detour.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Accounts {
    private static final String CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** Access tokens last two hours. */
    private static final long TOKEN_LIFETIME_SECONDS = 7200;

    static final class User {
        String id;
        String email;
        String firstName;
        String lastName;
        String zip;
        String facebookToken;
        String salt;
        String passwordHash;
        int tourCredits;
        String referralCode;
        String deviceId;
        String utmSource;
        String utmMedium;
        String utmCampaign;
        Date createdAt = new Date();

        boolean isRegistered() {
            // An account made with a name and an email, or with Facebook, is registered; one the
            // app made on its own (credentials only) stays anonymous until it signs up.
            return facebookToken != null
                    || (!isBlank(email) && (!isBlank(firstName) || !isBlank(lastName)));
        }

        String displayName() {
            String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
            return name.isEmpty() ? null : name;
        }
    }

    private static final class Token {
        String accessToken;
        String refreshToken;
        String userId;
        long createdAt;
        long expiresAtMillis;
    }

    private static final class Referral {
        String id;
        String senderId;
        String receiverId;
        String status;
        String tourId;
        String sessionId;
        String deviceId;
        Date createdAt = new Date();
    }

    static final class Ownership {
        String id;
        String userId;
        String sku;
        String skuType;
        String type;
        String paymentSource;
        String attribution;
        String voucherCode;
        String parentId;
        Date createdAt = new Date();
        Date expiresAt;
    }

    private static final class PlayState {
        String tourId;
        Date startedAt;
        boolean complete;
    }

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokensByAccess = new HashMap<>();
    private final Map<String, Token> tokensByRefresh = new HashMap<>();
    private final List<Referral> referrals = new ArrayList<>();
    private final List<Ownership> ownerships = new ArrayList<>();
    private final Map<String, Map<String, PlayState>> playStates = new HashMap<>();
    /** Push token → {user id, platform}: a device's token belongs to the user who registered it last. */
    private final Map<String, String[]> devices = new LinkedHashMap<>();
    /** Voucher code → users who redeemed it. */
    private final Map<String, Set<String>> redemptions = new HashMap<>();
    Accounts(Catalog catalog) {
        this.catalog = catalog;
        for (JsonObject seed : catalog.users) {
            User user = new User();
            user.id = Catalog.string(seed, "id");
            user.email = Catalog.string(seed, "email");
            user.firstName = Catalog.string(seed, "first_name");
            user.lastName = Catalog.string(seed, "last_name");
            user.zip = Catalog.string(seed, "zip");
            user.tourCredits = (int) Catalog.number(seed, "tour_credits");
            user.referralCode = Catalog.string(seed, "referral_code");
            setPassword(user, Catalog.string(seed, "password"));
            users.put(user.id, user);
        }
    }

    // ----------------------------------------------------------------------------------- OAuth

    synchronized JsonObject grant(JsonObject body) {
        String grantType = str(body, "grant_type");
        User user;
        if ("password".equals(grantType)) {
            String login = str(body, "username");
            String password = str(body, "password");
            user = isBlank(login) ? null : userForLogin(login);
            if (user == null || password == null || !hash(user.salt, password).equals(user.passwordHash)) {
                throw new ApiException(401, "invalid email or password");
            }
        } else if ("refresh_token".equals(grantType)) {
            String refreshToken = str(body, "refresh_token");
            Token old = refreshToken == null ? null : tokensByRefresh.remove(refreshToken);
            if (old == null) throw new ApiException(401, "invalid refresh token");
            tokensByAccess.remove(old.accessToken);
            user = users.get(old.userId);
        } else if ("facebook".equals(grantType)) {
            String authToken = str(body, "auth_token");
            user = null;
            if (!isBlank(authToken)) {
                for (User candidate : users.values()) {
                    if (authToken.equals(candidate.facebookToken)) user = candidate;
                }
            }
            if (user == null) throw new ApiException(401, "no account is connected to this Facebook token");
        } else {
            throw new ApiException(400, grantType == null ? "grant_type is required" : "unsupported grant_type: " + grantType);
        }
        return issueToken(user);
    }

    private JsonObject issueToken(User user) {
        Token token = new Token();
        token.accessToken = randomHex(32);
        token.refreshToken = randomHex(32);
        token.userId = user.id;
        long now = System.currentTimeMillis();
        token.createdAt = now / 1000;
        token.expiresAtMillis = now + TOKEN_LIFETIME_SECONDS * 1000;
        tokensByAccess.put(token.accessToken, token);
        tokensByRefresh.put(token.refreshToken, token);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token.accessToken);
        json.addProperty("refresh_token", token.refreshToken);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        json.addProperty("created_at", token.createdAt);
        return json;
    }

    /** The user an "Authorization: Bearer …" header stands for; 401 when missing, unknown or expired. */
    synchronized User authenticate(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw new ApiException(401, "missing access token");
        }
        Token token = tokensByAccess.get(authorization.substring(7).trim());
        if (token == null) throw new ApiException(401, "invalid access token");
        if (System.currentTimeMillis() >= token.expiresAtMillis) {
            tokensByAccess.remove(token.accessToken);
            throw new ApiException(401, "access token expired");
        }
        User user = users.get(token.userId);
        if (user == null) throw new ApiException(401, "invalid access token");
        return user;
    }

    private User userForLogin(String login) {
        for (User user : users.values()) {
            if (login.equalsIgnoreCase(user.email) || login.equals(user.id)) return user;
        }
        return null;
    }

    // ----------------------------------------------------------------------------------- users

    synchronized JsonObject createUser(JsonObject body, String referralCode, String deviceId) {
        String email = trimmed(str(body, "email"));
        String password = str(body, "password");
        String facebookToken = trimmed(str(body, "facebook_auth_token"));
        if (facebookToken == null && isBlank(password)) {
            throw new ApiException(422, "a password or a facebook_auth_token is required");
        }
        User user = new User();
        user.id = "user-" + randomHex(8);
        applyEmail(user, email);
        applyFacebookToken(user, facebookToken);
        if (!isBlank(password)) setPassword(user, password);
        user.firstName = trimmed(str(body, "first_name"));
        user.lastName = trimmed(str(body, "last_name"));
        user.zip = trimmed(str(body, "zip"));
        user.utmSource = str(body, "utm_source");
        user.utmMedium = str(body, "utm_medium");
        user.utmCampaign = str(body, "utm_campaign");
        user.deviceId = deviceId;
        user.referralCode = newReferralCode();
        users.put(user.id, user);
        recordReferral(user, referralCode, deviceId);
        return userJson(user);
    }

    synchronized JsonObject updateUser(User user, JsonObject body, String referralCode, String deviceId) {
        if (has(body, "email")) applyEmail(user, trimmed(str(body, "email")));
        if (has(body, "facebook_auth_token")) applyFacebookToken(user, trimmed(str(body, "facebook_auth_token")));
        if (has(body, "password")) {
            String password = str(body, "password");
            if (isBlank(password)) throw new ApiException(422, "password must not be blank");
            setPassword(user, password);
        }
        if (has(body, "first_name")) user.firstName = trimmed(str(body, "first_name"));
        if (has(body, "last_name")) user.lastName = trimmed(str(body, "last_name"));
        if (has(body, "zip")) user.zip = trimmed(str(body, "zip"));
        if (has(body, "tour_credits")) {
            int credits;
            try {
                credits = body.get("tour_credits").getAsInt();
            } catch (RuntimeException e) {
                throw new ApiException(422, "tour_credits must be a number");
            }
            if (credits < 0) throw new ApiException(422, "tour_credits must not be negative");
            // Credits are earned through referrals only: a client may spend them, never add any.
            user.tourCredits = Math.min(user.tourCredits, credits);
        }
        if (deviceId != null) user.deviceId = deviceId;
        recordReferral(user, referralCode, deviceId);
        return userJson(user);
    }

    private void applyEmail(User user, String email) {
        if (email == null) return;
        if (email.indexOf('@') < 1 || email.indexOf('@') == email.length() - 1 || email.contains(" ")) {
            throw new ApiException(422, "invalid email: " + email);
        }
        for (User other : users.values()) {
            if (other != user && email.equalsIgnoreCase(other.email)) {
                throw new ApiException(422, "email is already taken");
            }
        }
        user.email = email;
    }

    private void applyFacebookToken(User user, String token) {
        if (token == null) return;
        for (User other : users.values()) {
            if (other != user && token.equals(other.facebookToken)) {
                throw new ApiException(422, "this Facebook account is connected to another user");
            }
        }
        user.facebookToken = token;
    }

    private void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.salt = hex(salt);
        user.passwordHash = hash(user.salt, password);
    }

    synchronized JsonObject resetPassword(JsonObject body) {
        String email = trimmed(str(body, "email"));
        if (email == null) throw new ApiException(422, "email is required");
        User user = userForLogin(email);
        if (user == null || user.email == null) throw new ApiException(404, "no account with email " + email);
        // No mail leaves this machine: the request is only acknowledged.
        JsonObject json = new JsonObject();
        json.addProperty("email", user.email);
        json.addProperty("status", "sent");
        return json;
    }

    JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email == null ? "" : user.email);
        if (user.firstName != null) json.addProperty("first_name", user.firstName);
        if (user.lastName != null) json.addProperty("last_name", user.lastName);
        if (user.zip != null) json.addProperty("zip", user.zip);
        json.addProperty("tour_credits", user.tourCredits);
        json.addProperty("referral_code", user.referralCode);
        json.addProperty("account_type", user.isRegistered() ? "registered" : "anonymous");
        json.addProperty("role", "user");
        json.addProperty("created_at", iso(user.createdAt));
        return json;
    }

    private String newReferralCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
            boolean taken = false;
            for (User user : users.values()) taken |= code.toString().equals(user.referralCode);
            if (!taken) return code.toString();
        }
    }

    // ------------------------------------------------------------------------------- referrals

    /** A referral code given at sign-up records who referred the user, once; unknown codes are ignored. */
    private void recordReferral(User receiver, String code, String deviceId) {
        if (isBlank(code) || receivedReferral(receiver) != null) return;
        for (User sender : users.values()) {
            if (sender != receiver && code.trim().equalsIgnoreCase(sender.referralCode)) {
                Referral referral = new Referral();
                referral.id = "referral-" + randomHex(8);
                referral.senderId = sender.id;
                referral.receiverId = receiver.id;
                referral.status = "signed_up";
                referral.deviceId = deviceId;
                referrals.add(referral);
                return;
            }
        }
    }

    private Referral receivedReferral(User user) {
        for (Referral referral : referrals) {
            if (referral.receiverId.equals(user.id)) return referral;
        }
        return null;
    }

    /** The referred user reports progress; "tour_taken" earns the referrer one tour credit, once. */
    synchronized JsonObject updateReceivedReferral(User user, JsonObject body) {
        Referral referral = receivedReferral(user);
        if (referral == null) throw new ApiException(404, "this user was not referred");
        String status = str(body, "status");
        if (!"tour_taken".equals(status) && !"signed_up".equals(status)) {
            throw new ApiException(422, "unknown referral status: " + status);
        }
        String tourId = str(body, "tour_id");
        if ("tour_taken".equals(status)) {
            if (tourId == null || catalog.tour(tourId) == null) throw new ApiException(422, "unknown tour_id: " + tourId);
            if (!"tour_taken".equals(referral.status)) {
                referral.status = "tour_taken";
                referral.tourId = tourId;
                referral.sessionId = str(body, "session_id");
                User sender = users.get(referral.senderId);
                if (sender != null) sender.tourCredits += 1;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", referral.id);
        json.addProperty("created_at", iso(referral.createdAt));
        json.addProperty("status", referral.status);
        User sender = users.get(referral.senderId);
        if (sender != null && sender.displayName() != null) json.addProperty("sender_name", sender.displayName());
        if (user.displayName() != null) json.addProperty("receiver_name", user.displayName());
        if (referral.deviceId != null) json.addProperty("device_id", referral.deviceId);
        if (referral.tourId != null) json.addProperty("tour_id", referral.tourId);
        if (referral.sessionId != null) json.addProperty("session_id", referral.sessionId);
        return json;
    }

    // --------------------------------------------------------------------------------- devices

    synchronized JsonObject registerDevice(User user, JsonObject body) {
        String token = trimmed(str(body, "token"));
        String platform = trimmed(str(body, "platform"));
        if (token == null) throw new ApiException(422, "token is required");
        if (platform == null) platform = "android";
        if (!"android".equals(platform) && !"ios".equals(platform)) {
            throw new ApiException(422, "unknown platform: " + platform);
        }
        devices.put(token, new String[]{user.id, platform});
        JsonObject json = new JsonObject();
        json.addProperty("platform", platform);
        json.addProperty("token", token);
        return json;
    }

    // ------------------------------------------------------------------------------ ownerships

    /**
     * Creates what the body asks for, if the rules let it: a free tour or collection with payment
     * "none"; a paid tour for one tour credit (taken off the user) or a voucher code the data
     * lists; a trial or sync ownership of a tour without payment. Store receipts cannot be
     * verified here, so "iab" is refused. Returns the new ownerships (with a collection, also the
     * ownerships of its tours; created[0] is set), or the existing one when the user already owns
     * it that way.
     */
    synchronized List<Ownership> createOwnership(User user, JsonObject body, boolean[] created) {
        String type = str(body, "ownership_type");
        if (type == null) type = "permanent";
        String payment = str(body, "payment_source");
        if (payment == null) payment = "iab";
        String sku = trimmed(str(body, "sku"));
        String voucherCode = trimmed(str(body, "voucher_code"));
        String attribution = str(body, "attribution");

        if ("iab".equals(payment) || has(body, "receipt")) {
            if (isBlank(str(body, "receipt"))) throw new ApiException(422, "an iab purchase needs a receipt");
            throw new ApiException(402, "store receipts cannot be verified by this server");
        }
        if (!"permanent".equals(type) && !"trial".equals(type) && !"sync".equals(type)) {
            throw new ApiException(422, "unsupported ownership_type: " + type);
        }
        if (!"none".equals(payment) && !"credit".equals(payment) && !"voucher".equals(payment)) {
            throw new ApiException(422, "unsupported payment_source: " + payment);
        }
        if (sku == null) throw new ApiException(422, "sku is required");
        JsonObject tour = catalog.tour(sku);
        JsonObject collection = tour == null ? catalog.collection(sku) : null;
        if (tour == null && collection == null) throw new ApiException(404, "unknown sku: " + sku);
        sku = Catalog.string(tour != null ? tour : collection, "id");

        Ownership existing = ownershipOf(user, sku, type);
        List<Ownership> result = new ArrayList<>();
        if (existing != null) {
            result.add(existing);
            return result;
        }
        created[0] = true;
        if (collection != null) {
            if (!"permanent".equals(type)) throw new ApiException(422, "a collection can only be owned permanently");
            if ("credit".equals(payment)) throw new ApiException(422, "tour credits buy single tours only");
            if ("none".equals(payment) && Catalog.isPaidCollection(collection)) {
                throw new ApiException(402, "payment required: " + Catalog.string(collection, "name") + " is not free");
            }
            String code = "voucher".equals(payment) ? redeem(user, voucherCode, sku) : null;
            Ownership parent = newOwnership(user, sku, "collection", type, payment, attribution, code, null);
            result.add(parent);
            for (String tourId : catalog.toursOfCollection(collection)) {
                if (ownershipOf(user, tourId, "permanent") == null) {
                    result.add(newOwnership(user, tourId, "tour", type, payment, attribution, code, parent.id));
                }
            }
            return result;
        }

        boolean paid = Catalog.isPaidTour(tour);
        String code = null;
        if (!"permanent".equals(type)) {
            if (!"none".equals(payment)) throw new ApiException(422, type + " ownerships take no payment");
        } else if ("none".equals(payment)) {
            if (paid) throw new ApiException(402, "payment required: " + Catalog.string(tour, "name") + " is not free");
        } else if ("credit".equals(payment)) {
            if (paid) {
                if (user.tourCredits < 1) throw new ApiException(402, "no tour credits left");
                user.tourCredits -= 1;
            }
        } else {
            code = redeem(user, voucherCode, sku);
        }
        result.add(newOwnership(user, sku, "tour", type, payment, attribution, code, null));
        return result;
    }

    /** Checks and records a user's use of a voucher code; returns the code as the data list it. */
    private String redeem(User user, String code, String sku) {
        if (code == null) throw new ApiException(422, "voucher_code is required");
        JsonObject voucher = catalog.voucher(code);
        if (voucher == null) throw new ApiException(422, "invalid voucher code");
        if (!sku.equals(Catalog.string(voucher, "sku"))) throw new ApiException(422, "this voucher code is not for " + sku);
        String key = Catalog.string(voucher, "code");
        Set<String> users = redemptions.get(key);
        if (users == null) redemptions.put(key, users = new HashSet<>());
        if (users.contains(user.id)) throw new ApiException(422, "voucher code already redeemed");
        if (voucher.has("max_redemptions") && users.size() >= voucher.get("max_redemptions").getAsInt()) {
            throw new ApiException(422, "voucher code fully redeemed");
        }
        users.add(user.id);
        return key;
    }

    private Ownership newOwnership(User user, String sku, String skuType, String type, String payment,
                                   String attribution, String voucherCode, String parentId) {
        Ownership ownership = new Ownership();
        ownership.id = "ownership-" + randomHex(8);
        ownership.userId = user.id;
        ownership.sku = sku;
        ownership.skuType = skuType;
        ownership.type = type;
        ownership.paymentSource = payment;
        ownership.attribution = attribution;
        ownership.voucherCode = voucherCode;
        ownership.parentId = parentId;
        ownerships.add(ownership);
        return ownership;
    }

    private Ownership ownershipOf(User user, String sku, String type) {
        for (Ownership ownership : ownerships) {
            if (ownership.userId.equals(user.id) && ownership.sku.equals(sku) && ownership.type.equals(type)
                    && (ownership.expiresAt == null || ownership.expiresAt.after(new Date()))) {
                return ownership;
            }
        }
        return null;
    }

    synchronized List<Ownership> ownerships(User user, String type) {
        List<Ownership> result = new ArrayList<>();
        for (Ownership ownership : ownerships) {
            if (ownership.userId.equals(user.id) && (type == null || "any".equals(type) || type.equals(ownership.type))) {
                result.add(ownership);
            }
        }
        return result;
    }

    /** Removes a trial ownership of the user's; returns the ids removed. */
    synchronized List<String> deleteOwnership(User user, String ownershipId) {
        for (Iterator<Ownership> it = ownerships.iterator(); it.hasNext(); ) {
            Ownership ownership = it.next();
            if (ownership.id.equals(ownershipId) && ownership.userId.equals(user.id)) {
                if (!"trial".equals(ownership.type)) throw new ApiException(403, "only trial ownerships can be deleted");
                it.remove();
                List<String> ids = new ArrayList<>();
                ids.add(ownershipId);
                return ids;
            }
        }
        throw new ApiException(404, "unknown ownership: " + ownershipId);
    }

    static JsonObject ownershipJson(Ownership ownership) {
        JsonObject json = new JsonObject();
        json.addProperty("id", ownership.id);
        json.addProperty("ownership_type", ownership.type);
        json.addProperty("payment_source", ownership.paymentSource);
        json.addProperty("role", "owner");
        json.addProperty("sku", ownership.sku);
        json.addProperty("sku_type", ownership.skuType);
        json.addProperty("user_id", ownership.userId);
        json.addProperty("created_at", iso(ownership.createdAt));
        if (ownership.expiresAt != null) json.addProperty("expires_at", iso(ownership.expiresAt));
        if (ownership.attribution != null) json.addProperty("attribution", ownership.attribution);
        if (ownership.voucherCode != null) json.addProperty("voucher_code", ownership.voucherCode);
        if (ownership.parentId != null) json.addProperty("parent_ownership_id", ownership.parentId);
        return json;
    }

    // ---------------------------------------------------------------------------- play states

    synchronized JsonArray playStates(User user, int limit, int offset) {
        JsonArray array = new JsonArray();
        Map<String, PlayState> states = playStates.get(user.id);
        if (states == null) return array;
        int index = 0;
        for (PlayState state : states.values()) {
            if (index++ < offset) continue;
            if (array.size() >= limit) break;
            array.add(playStateJson(state));
        }
        return array;
    }

    /** Sets a tour's play state as sent: started_at (absent = not started) and is_complete. */
    synchronized JsonObject updatePlayState(User user, String tourId, JsonObject body) {
        JsonObject tour = catalog.tour(tourId);
        if (tour == null) throw new ApiException(404, "unknown tour: " + tourId);
        tourId = Catalog.string(tour, "id");
        Map<String, PlayState> states = playStates.get(user.id);
        if (states == null) playStates.put(user.id, states = new LinkedHashMap<>());
        PlayState state = states.get(tourId);
        if (state == null) {
            state = new PlayState();
            state.tourId = tourId;
        }
        JsonElement isComplete = body.get("is_complete");
        if (isComplete != null && !isComplete.isJsonNull()
                && !(isComplete.isJsonPrimitive() && isComplete.getAsJsonPrimitive().isBoolean())) {
            throw new ApiException(422, "is_complete must be true or false");
        }
        state.startedAt = date(body.get("started_at"));
        state.complete = isComplete != null && !isComplete.isJsonNull() && isComplete.getAsBoolean();
        states.put(tourId, state);
        return playStateJson(state);
    }

    private static JsonObject playStateJson(PlayState state) {
        JsonObject json = new JsonObject();
        json.addProperty("tour_id", state.tourId);
        if (state.startedAt != null) json.addProperty("started_at", iso(state.startedAt));
        json.addProperty("is_complete", state.complete);
        return json;
    }

    // --------------------------------------------------------------------------------- helpers

    private static final Gson GSON = new Gson();

    /** A date as a client's Gson writes it (its default format, or ISO 8601), or epoch milliseconds. */
    private static Date date(JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        try {
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) return new Date(value.getAsLong());
            return GSON.fromJson(value, Date.class);
        } catch (JsonParseException | UnsupportedOperationException e) {
            throw new ApiException(422, "unreadable date: " + value);
        }
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static boolean has(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull();
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static String trimmed(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
