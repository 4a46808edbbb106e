package com.belvevan.detour.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.host.HostRunner;
import com.pixplicity.easyprefs.library.Prefs;
import com.sun.net.httpserver.HttpServer;

import detour.stub.api.ApiServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "tour taken" report of a referred user: sent once progress passes a quarter, retried five
 * times five seconds apart while the server fails, dropped when the server refuses it, and kept
 * pending in the preferences until it goes through.
 */
public class ReferralTourTakenTest extends AppTest {
    private static final String PENDING_KEY = "REFERRAL_TOUR_TAKEN_PENDING_KEY";
    private ReferralEndpoint server;

    @After
    public void stopEndpoint() {
        if (server != null) server.http.stop(0);
    }

    @Test
    public void reportedOnceWhenProgressPassesAQuarter() throws IOException {
        server = new ReferralEndpoint(200);
        UserClient.INSTANCE.setSignupReferralCode("WENDY7");

        report(0.25f);
        assertEquals(0, server.reports.size());
        report(0.26f);
        assertEquals(1, server.reports.size());
        String body = server.reports.get(0);
        assertTrue(body, body.contains("\"tour_taken\"") && body.contains("\"tour-old-harbour\"") && body.contains("\"session-1\""));
        assertNull(UserClient.INSTANCE.getSignupReferralCode());
        assertFalse(Prefs.getBoolean(PENDING_KEY, false));

        report(0.9f);
        assertEquals(1, server.reports.size());
    }

    @Test
    public void retriedFiveTimesWhileTheServerFailsButDroppedWhenItRefuses() throws IOException {
        server = new ReferralEndpoint(503);
        UserClient.INSTANCE.setSignupReferralCode("WENDY7");

        report(0.3f);
        report(0.4f); // a report under way is not started twice
        assertEquals(1, server.reports.size());
        for (int i = 0; i < 10 && server.reports.size() < 6; i++) host.waitSeconds(6);
        host.waitSeconds(12);
        assertEquals(6, server.reports.size());
        assertTrue(Prefs.getBoolean(PENDING_KEY, false));
        assertEquals("WENDY7", UserClient.INSTANCE.getSignupReferralCode());

        // Given up: the next progress update sends it again; a refusal ends it for good.
        server.status = 404;
        report(0.5f);
        host.waitSeconds(12);
        assertEquals(7, server.reports.size());
        assertFalse(Prefs.getBoolean(PENDING_KEY, false));
        assertNull(UserClient.INSTANCE.getSignupReferralCode());
    }

    private void report(float progress) {
        UserClient.INSTANCE.updateReferralTourTaken(progress, "tour-old-harbour", "session-1");
        host.settle();
    }

    /**
     * Takes the API stand-in's place on its port: records the referral reports it gets and answers
     * them with the status set; anything else the app asks gets 503.
     */
    private static final class ReferralEndpoint {
        final List<String> reports = Collections.synchronizedList(new ArrayList<>());
        volatile int status;
        final HttpServer http;

        ReferralEndpoint(int status) throws IOException {
            this.status = status;
            ApiServer api = HostRunner.apiServer();
            int port = URI.create(api.getBaseUrl()).getPort();
            api.stop();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", exchange -> {
                boolean report = exchange.getRequestURI().getPath().endsWith("/referrals/received");
                String body = read(exchange.getRequestBody());
                if (report) reports.add(body);
                byte[] answer = "{\"status\":\"tour_taken\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(report ? this.status : 503, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            http.start();
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
