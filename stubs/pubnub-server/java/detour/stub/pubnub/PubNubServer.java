// PubNub server stand-in: a loopback HTTP server speaking the calls the PubNub Java SDK 4.6.5 makes for groupkit (time, publish, subscribe long-poll, presence heartbeat and leave), relaying messages between its clients.
package detour.stub.pubnub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PubNubServer {
    // How long a subscribe call waits for a message before answering empty
    private static final long SUBSCRIBE_HOLD_MILLIS = 20000;
    // Messages kept per channel for subscribers that are between two calls
    private static final int CHANNEL_LOG_SIZE = 100;
    // This server is a single region
    private static final int REGION = 1;

    private static final class Published {
        final long timetoken;
        final String channel;
        final String subscribeKey;
        final String publisher;
        final JsonNode payload;

        Published(long timetoken, String channel, String subscribeKey, String publisher, JsonNode payload) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.subscribeKey = subscribeKey;
            this.publisher = publisher;
            this.payload = payload;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    // Keyed by subscribe key and channel
    private final Map<String, Deque<Published>> channelLogs = new HashMap<>();
    private long lastTimetoken;
    private HttpServer server;
    private ExecutorService executor;

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "pubnub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(new PubNubServer().start(port));
        Thread.currentThread().join();
    }

    // Timetokens count 10-nanosecond units since the epoch (17 digits) and never repeat
    private synchronized long nextTimetoken() {
        long now = System.currentTimeMillis() * 10000L + (System.nanoTime() / 100L) % 10000L;
        lastTimetoken = Math.max(now, lastTimetoken + 1);
        return lastTimetoken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            List<String> path = new ArrayList<>();
            for (String segment : rawPath.split("/")) {
                if (!segment.isEmpty()) {
                    path.add(percentDecode(segment));
                }
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            int size = path.size();

            if (size == 2 && path.get(0).equals("time") && path.get(1).equals("0")) {
                send(exchange, 200, mapper.createArrayNode().add(nextTimetoken()));
            } else if (size == 7 && method.equals("GET") && path.get(0).equals("publish") && path.get(3).equals("0") && path.get(5).equals("0")) {
                // Any keys are accepted and the publish key segment is ignored, where PubNub
                // rejects unknown keys; the meta, store and auth parameters are ignored too.
                publish(exchange, path.get(2), path.get(4), path.get(6), query.get("uuid"));
            } else if (size == 5 && path.get(0).equals("v2") && path.get(1).equals("subscribe") && path.get(4).equals("0")) {
                // Only the tt parameter is read; channel groups, filter-expr, auth and state are
                // ignored, where PubNub applies them.
                subscribe(exchange, path.get(2), channelList(path.get(3)), query);
            } else if (size == 7 && path.get(0).equals("v2") && path.get(1).equals("presence") && path.get(2).equals("sub-key")
                    && path.get(4).equals("channel") && (path.get(6).equals("heartbeat") || path.get(6).equals("leave"))) {
                // Nobody here asks who is present, so a heartbeat or a leave only needs its acknowledgement
                ObjectNode answer = mapper.createObjectNode().put("status", 200).put("message", "OK");
                if (path.get(6).equals("leave")) {
                    answer.put("action", "leave");
                }
                send(exchange, 200, answer.put("service", "Presence"));
            } else {
                // History, here-now, channel-group and the other PubNub calls all get 404 here.
                sendError(exchange, 404, "Not Found");
            }
        } catch (IOException e) {
            // the client went away (a cancelled long-poll)
        } finally {
            exchange.close();
        }
    }

    private void publish(HttpExchange exchange, String subscribeKey, String channel, String message, String publisher) throws IOException {
        JsonNode payload;
        try {
            payload = mapper.readTree(message);
        } catch (IOException e) {
            payload = null;
        }
        if (payload == null) {
            send(exchange, 400, mapper.createArrayNode().add(0).add("Invalid JSON").add(String.valueOf(nextTimetoken())));
            return;
        }

        long timetoken;
        synchronized (this) {
            timetoken = nextTimetoken();
            Deque<Published> log = channelLogs.computeIfAbsent(subscribeKey + "/" + channel, key -> new ArrayDeque<>());
            log.addLast(new Published(timetoken, channel, subscribeKey, publisher, payload));
            while (log.size() > CHANNEL_LOG_SIZE) {
                log.removeFirst();
            }
            notifyAll();
        }
        send(exchange, 200, mapper.createArrayNode().add(1).add("Sent").add(String.valueOf(timetoken)));
    }

    private void subscribe(HttpExchange exchange, String subscribeKey, List<String> channels, Map<String, String> query) throws IOException {
        long since = Long.parseLong(query.getOrDefault("tt", "0"));
        List<Published> messages = new ArrayList<>();
        long timetoken;

        if (since == 0) {
            // A new subscription starts from now
            timetoken = nextTimetoken();
        } else {
            timetoken = since;
            long deadline = System.currentTimeMillis() + SUBSCRIBE_HOLD_MILLIS;
            synchronized (this) {
                while (true) {
                    for (String channel : channels) {
                        Deque<Published> log = channelLogs.get(subscribeKey + "/" + channel);
                        if (log != null) {
                            for (Published published : log) {
                                if (published.timetoken > since) {
                                    messages.add(published);
                                }
                            }
                        }
                    }
                    long remaining = deadline - System.currentTimeMillis();
                    if (!messages.isEmpty() || remaining <= 0) {
                        break;
                    }
                    try {
                        wait(remaining);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            messages.sort((a, b) -> Long.compare(a.timetoken, b.timetoken));
            if (!messages.isEmpty()) {
                timetoken = messages.get(messages.size() - 1).timetoken;
            }
        }

        ObjectNode answer = mapper.createObjectNode();
        answer.putObject("t").put("t", String.valueOf(timetoken)).put("r", REGION);
        ArrayNode list = answer.putArray("m");
        for (Published published : messages) {
            ObjectNode item = list.addObject();
            item.put("a", "0");
            item.put("f", "0");
            if (published.publisher != null) {
                item.put("i", published.publisher);
            }
            item.putObject("p").put("t", String.valueOf(published.timetoken)).put("r", REGION);
            item.put("k", published.subscribeKey);
            item.put("c", published.channel);
            item.put("b", published.channel);
            item.set("d", published.payload);
        }
        send(exchange, 200, answer);
    }

    private static List<String> channelList(String channels) {
        List<String> list = new ArrayList<>();
        for (String channel : channels.split(",")) {
            if (!channel.isEmpty()) {
                list.add(channel);
            }
        }
        return list;
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, mapper.createObjectNode().put("status", status).put("error", true).put("message", message));
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(percentDecode(pair.substring(0, equals)), percentDecode(pair.substring(equals + 1)));
                } else if (!pair.isEmpty()) {
                    query.put(percentDecode(pair), "");
                }
            }
        }
        return query;
    }

    // The SDK escapes spaces as %20, so '+' stays a plus
    private static String percentDecode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
