package com.google.api.services.youtube;

import com.belvilor.cloud.StandInCloud;
import com.google.android.gms.common.StandInPlayServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN, not the product: the YouTube Data API v3 (a Google service that cannot be had here), as the
 * stand-in Google account's channel (com.google.android.gms.common.StandInPlayServices) sees it. A JDK
 * HttpServer on 127.0.0.1 (an ephemeral port) answers, in the API's JSON, exactly the calls the live
 * screen makes through the served client (YouTubeApi, LiveMainActivity):
 * GET youtube/v3/liveBroadcasts (broadcastStatus=upcoming), PUT youtube/v3/liveBroadcasts (update),
 * POST youtube/v3/liveBroadcasts/bind, POST youtube/v3/liveBroadcasts/transition,
 * GET youtube/v3/liveStreams (by id) and POST youtube/v3/liveStreams (insert).
 * Requests need the stand-in token (Authorization: Bearer standin-google-token), else 401. It keeps its
 * broadcasts and streams; the channel starts with one upcoming broadcast, FIRST_TITLE, with no stream bound.
 * A stream's push address is rtmp://127.0.0.1/live2 with its stream name. Errors come as the API sends
 * them: {"error": {"errors": [{"domain", "reason", "message", "extendedHelp"}], "code", "message"}}.
 * Tests may set liveStreamingEnabled false (the channel may not stream live: stream insert and bind answer
 * 403 liveStreamingNotEnabled); reset() puts everything back.
 *
 * Every Robolectric run starts it before its first application (a Robolectric plugin, listed in
 * src/test/resources/META-INF/services) and sets the system property youtube.rootUrl, the YouTube
 * client's root URL, to it, so no run reaches the real API.
 */
public class StandInYouTube implements TestEnvironmentLifecyclePlugin {

    public static final String FIRST_TITLE = "Stand-in broadcast";
    public static final String INGESTION_ADDRESS = "rtmp://127.0.0.1/live2";
    private static final String API = "/youtube/v3/";

    public static volatile boolean liveStreamingEnabled;
    /** id -> broadcast, id -> stream, as the API answers them */
    public static final Map<String, JsonObject> broadcasts = new LinkedHashMap<>();
    public static final Map<String, JsonObject> streams = new LinkedHashMap<>();
    private static int nextId;
    private static HttpServer server;

    static {
        reset();
    }

    @Override
    public void onSetupApplicationState() {
        url();
    }

    /** The API's root URL, started on first use. */
    public static synchronized String url() {
        if (server == null) {
            server = StandInCloud.start(StandInYouTube::serve);
            System.setProperty("youtube.rootUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return System.getProperty("youtube.rootUrl");
    }

    public static synchronized void reset() {
        liveStreamingEnabled = true;
        broadcasts.clear();
        streams.clear();
        nextId = 1;
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", FIRST_TITLE);
        snippet.addProperty("description", "");
        snippet.addProperty("scheduledStartTime", "2030-01-01T00:00:00.000Z");
        JsonObject status = new JsonObject();
        status.addProperty("lifeCycleStatus", "ready");
        status.addProperty("privacyStatus", "private");
        JsonObject broadcast = new JsonObject();
        broadcast.addProperty("kind", "youtube#liveBroadcast");
        broadcast.addProperty("id", newId("broadcast"));
        broadcast.add("snippet", snippet);
        broadcast.add("status", status);
        broadcast.add("contentDetails", new JsonObject());
        broadcasts.put(broadcast.get("id").getAsString(), broadcast);
    }

    /** The broadcast's life cycle status (ready, complete), or null if there is none of that id. */
    public static synchronized String lifeCycleStatus(String id) {
        JsonObject broadcast = broadcasts.get(id);
        return broadcast == null ? null : broadcast.getAsJsonObject("status").get("lifeCycleStatus").getAsString();
    }

    private static String newId(String kind) {
        return "standin-" + kind + "-" + nextId++;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code;
        JsonObject answer;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!("Bearer " + StandInPlayServices.TOKEN).equals(auth)) {
            code = 401;
            answer = error(401, "authError", "Invalid Credentials");
        } else {
            synchronized (StandInYouTube.class) {
                answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body(exchange));
            }
            code = answer.has("error") ? answer.getAsJsonObject("error").get("code").getAsInt() : 200;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(String method, String path, Map<String, String> query, JsonObject body) {
        String call = path.startsWith(API) ? path.substring(API.length()) : path;
        String id = query.get("id");
        if (call.equals("liveBroadcasts") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject broadcast : broadcasts.values()) {
                String status = broadcast.getAsJsonObject("status").get("lifeCycleStatus").getAsString();
                if (!"upcoming".equals(query.get("broadcastStatus")) || status.equals("ready") || status.equals("created")) {
                    items.add(broadcast);
                }
            }
            return list("youtube#liveBroadcastListResponse", items);
        } else if (call.equals("liveBroadcasts") && method.equals("PUT")) {
            JsonObject broadcast = body == null ? null : broadcasts.get(body.get("id").getAsString());
            if (broadcast == null) {
                return error(404, "liveBroadcastNotFound", "Broadcast not found");
            }
            JsonObject snippet = body.getAsJsonObject("snippet");
            for (String field : new String[]{"title", "description", "scheduledStartTime"}) {
                if (snippet != null && snippet.has(field)) {
                    broadcast.getAsJsonObject("snippet").add(field, snippet.get(field));
                }
            }
            JsonObject status = body.getAsJsonObject("status");
            if (status != null && status.has("privacyStatus")) {
                broadcast.getAsJsonObject("status").add("privacyStatus", status.get("privacyStatus"));
            }
            return broadcast;
        } else if (call.equals("liveBroadcasts/bind") && method.equals("POST")) {
            JsonObject broadcast = broadcasts.get(id);
            if (broadcast == null) {
                return error(404, "liveBroadcastNotFound", "Broadcast not found");
            } else if (!liveStreamingEnabled) {
                return notEnabled();
            } else if (!streams.containsKey(query.get("streamId"))) {
                return error(404, "liveStreamNotFound", "Stream not found");
            }
            broadcast.getAsJsonObject("contentDetails").addProperty("boundStreamId", query.get("streamId"));
            return broadcast;
        } else if (call.equals("liveBroadcasts/transition") && method.equals("POST")) {
            JsonObject broadcast = broadcasts.get(id);
            if (broadcast == null) {
                return error(404, "liveBroadcastNotFound", "Broadcast not found");
            }
            JsonObject status = broadcast.getAsJsonObject("status");
            if (status.get("lifeCycleStatus").getAsString().equals(query.get("broadcastStatus"))) {
                return error(403, "redundantTransition", "Redundant transition");
            }
            status.addProperty("lifeCycleStatus", query.get("broadcastStatus"));
            return broadcast;
        } else if (call.equals("liveStreams") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            if (streams.containsKey(id)) {
                items.add(streams.get(id));
            }
            return list("youtube#liveStreamListResponse", items);
        } else if (call.equals("liveStreams") && method.equals("POST")) {
            if (!liveStreamingEnabled) {
                return notEnabled();
            }
            JsonObject stream = body;
            stream.addProperty("kind", "youtube#liveStream");
            stream.addProperty("id", newId("stream"));
            JsonObject ingestion = new JsonObject();
            ingestion.addProperty("ingestionAddress", INGESTION_ADDRESS);
            ingestion.addProperty("streamName", newId("key"));
            stream.getAsJsonObject("cdn").add("ingestionInfo", ingestion);
            JsonObject status = new JsonObject();
            status.addProperty("streamStatus", "ready");
            stream.add("status", status);
            streams.put(stream.get("id").getAsString(), stream);
            return stream;
        }
        return error(404, "notFound", "Not Found");
    }

    private static JsonObject list(String kind, JsonArray items) {
        JsonObject list = new JsonObject();
        list.addProperty("kind", kind);
        list.add("items", items);
        return list;
    }

    private static JsonObject notEnabled() {
        JsonObject answer = error(403, "liveStreamingNotEnabled", "The user is not enabled for live streaming.");
        answer.getAsJsonObject("error").getAsJsonArray("errors").get(0).getAsJsonObject()
                .addProperty("extendedHelp", "https://www.youtube.com/features");
        return answer;
    }

    private static JsonObject error(int code, String reason, String message) {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "youtube.liveBroadcast");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                query.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** The request's JSON body (the client may gzip it), or null if it has none. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] bytes = in.readAllBytes();
        if (bytes.length == 0) {
            return null;
        }
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
