package com.belvevan.detour.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The user's steps into an account, and what the API stand-in holds for an account, asked the way
 * any client would (over HTTP, at the address the app is given).
 */
public final class Accounts {
    public static final String WENDY = "wendy.walker@example.com";
    public static final String WENDY_PASSWORD = "harbour-walk-1";

    private Accounts() {
    }

    /** From any screen with the bottom bar, while logged out: Profile, Log in, the form. */
    public static void logIn(AppHost host, String email, String password) {
        host.tap("Profile").tap("Log in");
        host.type("@email_field", email).type("@password_field", password);
        host.tap("@log_in_button");
    }

    /** An access token for these credentials, or null when the server refuses them. */
    public static String accessToken(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("grant_type", "password");
        body.addProperty("username", email);
        body.addProperty("password", password);
        JsonElement token = request("POST", "v2/oauth/token", null, body.toString());
        return token == null ? null : token.getAsJsonObject().get("access_token").getAsString();
    }

    /** The account as GET /v2/users/me returns it to the holder of these credentials. */
    public static JsonObject account(String email, String password) {
        String token = accessToken(email, password);
        if (token == null) throw new AssertionError("the server refuses " + email);
        return request("GET", "v2/users/me", token, null).getAsJsonObject();
    }

    /** The answer's JSON to a request of the API, as any client would send it, or null for a 401. */
    public static JsonElement request(String method, String path, String token, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api_base_url") + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status == 401) return null;
            if (status >= 300) throw new AssertionError(method + " " + path + ": HTTP " + status);
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(scanner.useDelimiter("\\A").next());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
