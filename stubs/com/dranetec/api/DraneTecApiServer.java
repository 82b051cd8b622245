package com.dranetec.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the DraneTec API (a service that is not here): a small HTTP server on 127.0.0.1 that
 * keeps users, actions and what the SDK posts (locations, activities, health, logs) in memory and
 * computes every answer from them. Requests without "Authorization: Token <key>" get 401.
 * <p>
 * Endpoints under the base URL: users/ (POST get-or-create by unique_id), users/{id}/ (GET, PATCH),
 * users/{id}/locations/, activities/, health/ (POST), users/{id}/eta/ and placeline/ (GET),
 * actions/ (POST create, GET filtered by short_code, unique_id, collection_id, user_id, pending;
 * PATCH the filtered ones), actions/{id}/ (GET, PATCH), actions/track/ and actions/complete/ (POST),
 * actions/{id}/mock_locations/ (GET), logs_file/ (POST).
 * <p>
 * Tests and the app's start run it in-process ({@link #start(String)}, {@link #getBaseUrl()},
 * {@link #stop()}, and the getters of what it received); {@link #main} runs it alone.
 */
public class DraneTecApiServer {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final List<String> FINISHED = Arrays.asList("completed", "autocompleted", "canceled", "autocanceled");
    /**
     * Meters a second of each vehicle type, for ETAs and mock routes.
     */
    private static final Map<String, Double> SPEEDS = new HashMap<>();

    static {
        SPEEDS.put("walk", 1.4);
        SPEEDS.put("bicycle", 4.2);
        SPEEDS.put("motorcycle", 11.0);
        SPEEDS.put("car", 11.1);
        SPEEDS.put("truck", 8.3);
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    private final String baseUrl;
    private final String basePath;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> actions = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> locations = new HashMap<>();
    private final Map<String, List<JsonObject>> activities = new HashMap<>();
    private final Map<String, JsonObject> health = new HashMap<>();
    private final List<String> logs = new ArrayList<>();

    private DraneTecApiServer(String url) throws IOException {
        URI uri = URI.create(url);
        basePath = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(uri.getPort(), 0)), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + basePath;
        server.createContext(basePath, this::handle);
        server.start();
    }

    /**
     * Starts on a free port, serving under /api/v1/.
     */
    public static DraneTecApiServer start() throws IOException {
        return start("http://127.0.0.1:0/api/v1/");
    }

    /**
     * Starts on the port and path of this URL (port 0: a free one) and lets this JVM's HTTP client
     * send PATCH.
     */
    public static DraneTecApiServer start(String baseUrl) throws IOException {
        allowPatchInThisJvm();
        return new DraneTecApiServer(baseUrl);
    }

    /**
     * Runs alone: the base URL (default on a free port) as the argument; prints the URL it serves.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(new DraneTecApiServer(args.length > 0 ? args[0] : "http://127.0.0.1:0/api/v1/").getBaseUrl());
    }

    /**
     * The host's part of an in-process run: Android's HttpURLConnection sends PATCH (Volley uses
     * it for PATCH requests), the JDK's refuses it; this adds PATCH to the JDK's list of methods.
     */
    public static synchronized void allowPatchInThisJvm() {
        try {
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, methods);
            long offset = (Long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, methods);
            String[] known = (String[]) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, base, offset);
            if (!Arrays.asList(known).contains("PATCH")) {
                String[] more = Arrays.copyOf(known, known.length + 1);
                more[known.length] = "PATCH";
                Method putObject = unsafeClass.getMethod("putObject", Object.class, long.class, Object.class);
                putObject.invoke(unsafe, base, offset, more);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PATCH cannot be enabled in this JVM", e);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    // region What it received

    public synchronized List<JsonObject> getLocations(String userId) {
        return new ArrayList<>(list(locations, userId));
    }

    public synchronized List<JsonObject> getActivities(String userId) {
        return new ArrayList<>(list(activities, userId));
    }

    /**
     * The user's latest health, section by section (DeviceHealth's keys).
     */
    public synchronized JsonObject getHealth(String userId) {
        return health.containsKey(userId) ? health.get(userId).deepCopy() : new JsonObject();
    }

    /**
     * Each logs_file upload, as text.
     */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    // endregion

    // region HTTP

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonElement answer;
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.matches("Token \\S+")) {
                throw new HttpError(401, "Authentication credentials were not provided.");
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = body(exchange);
            TimeZone zone = TimeZone.getTimeZone(String.valueOf(exchange.getRequestHeaders().getFirst("timezone")));
            synchronized (this) {
                answer = route(method, path.split("/"), query, body, zone);
            }
            status = 200;
        } catch (HttpError e) {
            status = e.status;
            answer = detail(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = detail(String.valueOf(e.getMessage()));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject detail(String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("detail", message);
        return detail;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String body(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) && bytes.length > 0) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = in.readAllBytes();
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private JsonObject json(String body) {
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private JsonElement route(String method, String[] path, Map<String, String> query, String body, TimeZone zone) {
        String route = method + " " + path[0] + (path.length > 1 ? "/" + (path[1].matches("track|complete") ? path[1] : "{id}") : "")
                + (path.length > 2 ? "/" + path[2] : "");
        switch (route) {
            case "POST users":
                return getOrCreateUser(json(body));
            case "GET users/{id}":
                return renderUser(user(path[1]));
            case "PATCH users/{id}":
                return renderUser(merge(user(path[1]), json(body)));
            case "POST users/{id}/locations":
                user(path[1]);
                list(locations, path[1]).add(json(body));
                return json(body);
            case "POST users/{id}/activities":
                user(path[1]);
                list(activities, path[1]).add(json(body));
                return json(body);
            case "POST users/{id}/health":
                user(path[1]);
                merge(health.computeIfAbsent(path[1], id -> new JsonObject()), json(body));
                return health.get(path[1]);
            case "GET users/{id}/eta":
                return eta(user(path[1]), query);
            case "GET users/{id}/placeline":
                return placeline(user(path[1]), query.get("date"), zone);
            case "POST actions":
                return createAction(json(body));
            case "GET actions":
                return renderAll(filter(query));
            case "PATCH actions":
                if (query.isEmpty()) {
                    throw new HttpError(400, "Name the actions to change by a filter");
                }
                List<JsonObject> selected = filter(query);
                for (JsonObject action : selected) {
                    merge(action, json(body));
                }
                return renderAll(selected);
            case "GET actions/{id}":
                return render(action(path[1]));
            case "PATCH actions/{id}":
                return render(merge(action(path[1]), json(body)));
            case "POST actions/track":
                return track(json(body));
            case "POST actions/complete":
                return complete(json(body));
            case "GET actions/{id}/mock_locations":
                return mockLocations(action(path[1]), query);
            case "POST logs_file":
                logs.add(body);
                JsonObject received = new JsonObject();
                received.addProperty("lines", body.split("\n").length);
                return received;
            default:
                throw new HttpError(404, "Not found.");
        }
    }

    // endregion

    // region Users

    private JsonObject user(String id) {
        JsonObject user = users.get(id);
        if (user == null) {
            throw new HttpError(404, "No user " + id);
        }
        return user;
    }

    private JsonObject getOrCreateUser(JsonObject params) {
        String uniqueId = string(params, "unique_id");
        for (JsonObject user : users.values()) {
            if (uniqueId != null && uniqueId.equals(string(user, "unique_id"))) {
                return renderUser(user);
            }
        }
        JsonObject user = merge(new JsonObject(), params);
        user.addProperty("id", UUID.randomUUID().toString());
        user.addProperty("created_at", format(new Date()));
        users.put(string(user, "id"), user);
        return renderUser(user);
    }

    /**
     * The user with where, in which activity and health it was last seen.
     */
    private JsonObject renderUser(JsonObject user) {
        JsonObject rendered = user.deepCopy();
        String id = string(user, "id");
        List<JsonObject> seen = list(locations, id);
        if (!seen.isEmpty()) {
            rendered.add("location", seen.get(seen.size() - 1));
        }
        List<JsonObject> done = list(activities, id);
        if (!done.isEmpty()) {
            JsonObject activity = new JsonObject();
            activity.add("type", done.get(done.size() - 1).get("type"));
            activity.add("started_at", done.get(done.size() - 1).get("recorded_at"));
            rendered.add("activity", activity);
        }
        JsonObject deviceHealth = health.get(id);
        JsonObject userHealth = new JsonObject();
        JsonObject radio = deviceHealth == null ? null : deviceHealth.getAsJsonObject("radioHealth");
        JsonObject location = deviceHealth == null ? null : deviceHealth.getAsJsonObject("locationHealth");
        userHealth.addProperty("is_network_connected", radio == null || "connected".equals(string(radio, "network_state")));
        userHealth.addProperty("is_location_available", location == null ? !seen.isEmpty()
                : location.get("is_location_enabled").getAsBoolean() && location.get("has_location_permission").getAsBoolean());
        rendered.add("health", userHealth);
        return rendered;
    }

    /**
     * The user's last location as [latitude, longitude]; 400 when none.
     */
    private double[] lastLatLng(JsonObject user) {
        List<JsonObject> seen = list(locations, string(user, "id"));
        if (seen.isEmpty()) {
            throw new HttpError(400, "No location known for the user");
        }
        return latLng(seen.get(seen.size() - 1));
    }

    private JsonObject eta(JsonObject user, Map<String, String> query) {
        double[] from = lastLatLng(user);
        double[] to = latLng(required(query, "destination"));
        String vehicleType = query.containsKey("vehicle_type") ? query.get("vehicle_type") : "car";
        if (!SPEEDS.containsKey(vehicleType)) {
            throw new HttpError(400, "Unknown vehicle type " + vehicleType);
        }
        double distance = distance(from, to);
        double duration = distance / SPEEDS.get(vehicleType);
        JsonObject eta = new JsonObject();
        eta.addProperty("vehicle_type", vehicleType);
        eta.addProperty("distance", Math.round(distance));
        eta.addProperty("duration", Math.round(duration));
        eta.addProperty("eta", format(new Date(System.currentTimeMillis() + Math.round(duration * 1000))));
        return eta;
    }

    /**
     * The local day's segments: a run of locations before any activity is "unknown"; each
     * activity change opens a segment that lasts until the next one (the last until the last
     * location). Distances follow the locations, durations the times.
     */
    private JsonObject placeline(JsonObject user, String date, TimeZone zone) {
        LocalDate day = LocalDate.parse(required(Collections.singletonMap("date", date), "date"));
        ZoneId zoneId = zone.toZoneId();
        long from = day.atStartOfDay(zoneId).toInstant().toEpochMilli();
        long to = day.plusDays(1).atStartOfDay(zoneId).toInstant().toEpochMilli();
        List<JsonObject> dayLocations = within(list(locations, string(user, "id")), from, to);
        List<JsonObject> changes = new ArrayList<>();
        for (JsonObject activity : within(list(activities, string(user, "id")), from, to)) {
            if (changes.isEmpty() || !activity.get("type").equals(changes.get(changes.size() - 1).get("type"))) {
                changes.add(activity);
            }
        }
        if (!dayLocations.isEmpty() && (changes.isEmpty() || time(dayLocations.get(0)) < time(changes.get(0)))) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("type", "unknown");
            unknown.addProperty("unknown_reason", "activity_unknown");
            unknown.add("recorded_at", dayLocations.get(0).get("recorded_at"));
            changes.add(0, unknown);
        }
        long last = dayLocations.isEmpty() ? 0 : time(dayLocations.get(dayLocations.size() - 1));
        JsonArray segments = new JsonArray();
        Map<String, double[]> byActivity = new LinkedHashMap<>();
        for (String type : new String[]{"drive", "walk", "cycle", "run", "stop"}) {
            byActivity.put(type, new double[2]);
        }
        for (int i = 0; i < changes.size(); i++) {
            JsonObject change = changes.get(i);
            long start = time(change);
            long end = i + 1 < changes.size() ? time(changes.get(i + 1)) : Math.max(start, last);
            List<JsonObject> path = within(dayLocations, start, end + 1);
            double distance = 0;
            for (int j = 1; j < path.size(); j++) {
                distance += distance(latLng(path.get(j - 1)), latLng(path.get(j)));
            }
            String type = string(change, "type");
            JsonObject segment = new JsonObject();
            segment.addProperty("type", type);
            if (change.has("unknown_reason")) {
                segment.add("unknown_reason", change.get("unknown_reason"));
            }
            segment.addProperty("started_at", format(new Date(start)));
            segment.addProperty("ended_at", format(new Date(end)));
            segment.addProperty("location_time_series", encode(path));
            segment.addProperty("distance", Math.round(distance));
            segment.addProperty("duration", (end - start) / 1000);
            if ("stop".equals(type) && !path.isEmpty()) {
                JsonObject place = new JsonObject();
                place.add("location", path.get(0).get("geojson"));
                segment.add("place", place);
            }
            segments.add(segment);
            double[] sums = byActivity.get("on_foot".equals(type) ? "walk" : type);
            if (sums != null) {
                sums[0] += Math.round(distance);
                sums[1] += (end - start) / 1000;
            }
        }
        JsonObject distances = new JsonObject();
        JsonObject durations = new JsonObject();
        for (Map.Entry<String, double[]> sums : byActivity.entrySet()) {
            distances.addProperty(sums.getKey(), sums.getValue()[0]);
            durations.addProperty(sums.getKey(), sums.getValue()[1]);
        }
        JsonObject summary = new JsonObject();
        summary.add("distance_by_activity", distances);
        summary.add("duration_by_activity", durations);
        JsonObject placeline = new JsonObject();
        placeline.add("name", user.get("name"));
        placeline.add("segments", segments);
        placeline.add("activity_summary", summary);
        return placeline;
    }

    // endregion

    // region Actions

    private JsonObject action(String id) {
        JsonObject action = actions.get(id);
        if (action == null) {
            throw new HttpError(404, "No action " + id);
        }
        return action;
    }

    private JsonObject createAction(JsonObject params) {
        String userId = string(params, "user_id");
        if (userId != null) {
            user(userId);
        }
        JsonObject action = merge(new JsonObject(), params);
        String id = UUID.randomUUID().toString();
        String shortCode = Long.toString(1_000_000_000L + random.nextInt(Integer.MAX_VALUE), 36);
        action.addProperty("id", id);
        action.addProperty("short_code", shortCode);
        action.addProperty("tracking_url", baseUrl.substring(0, baseUrl.length() - basePath.length()) + "/t/" + shortCode);
        action.addProperty("status", "created");
        action.addProperty("created_at", format(new Date()));
        action.addProperty("updated_at", format(new Date()));
        actions.put(id, action);
        return render(action);
    }

    /**
     * The actions matching every given filter (short_code, unique_id, collection_id, user_id;
     * pending=true: not finished).
     */
    private List<JsonObject> filter(Map<String, String> filters) {
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject action : actions.values()) {
            boolean matches = !"true".equals(filters.get("pending")) || !FINISHED.contains(string(action, "status"));
            for (String key : new String[]{"short_code", "unique_id", "collection_id", "user_id"}) {
                matches &= !filters.containsKey(key) || filters.get(key).equals(string(action, key));
            }
            if (matches) {
                selected.add(action);
            }
        }
        return selected;
    }

    /**
     * The actions named by action_id, action_ids, unique_id and collection_id (those given); 400
     * when none is given, 404 when none matches.
     */
    private List<JsonObject> select(JsonObject selection) {
        Map<String, String> filters = new HashMap<>();
        for (String key : new String[]{"unique_id", "collection_id"}) {
            if (string(selection, key) != null) {
                filters.put(key, string(selection, key));
            }
        }
        List<String> ids = new ArrayList<>();
        if (string(selection, "action_id") != null) {
            ids.add(string(selection, "action_id"));
        }
        if (selection.has("action_ids")) {
            for (JsonElement id : selection.getAsJsonArray("action_ids")) {
                ids.add(id.getAsString());
            }
        }
        if (filters.isEmpty() && ids.isEmpty()) {
            throw new HttpError(400, "Name the actions by action_id, unique_id or collection_id");
        }
        List<JsonObject> selected = filter(filters);
        if (!ids.isEmpty()) {
            selected.removeIf(action -> !ids.contains(string(action, "id")));
        }
        if (selected.isEmpty()) {
            throw new HttpError(404, "No action matches");
        }
        return selected;
    }

    /**
     * The user starts the actions: they are assigned to it and start where it is.
     */
    private JsonArray track(JsonObject body) {
        String userId = string(body, "user_id");
        JsonObject user = user(userId);
        List<JsonObject> selected = select(body);
        for (JsonObject action : selected) {
            action.addProperty("user_id", userId);
            if (!action.has("started_at")) {
                action.addProperty("started_at", format(new Date()));
                action.add("started_place", placeOfUser(user));
            }
            action.addProperty("updated_at", format(new Date()));
        }
        return renderAll(selected);
    }

    private JsonArray complete(JsonObject body) {
        List<JsonObject> selected = select(body);
        for (JsonObject action : selected) {
            if (!FINISHED.contains(string(action, "status"))) {
                action.addProperty("status", "completed");
                action.addProperty("completed_at", format(new Date()));
                action.addProperty("updated_at", format(new Date()));
                String userId = string(action, "user_id");
                if (userId != null) {
                    action.add("completed_place", placeOfUser(user(userId)));
                }
            }
        }
        return renderAll(selected);
    }

    /**
     * A place at the user's last location, or JSON null when it has none.
     */
    private JsonElement placeOfUser(JsonObject user) {
        List<JsonObject> seen = list(locations, string(user, "id"));
        if (seen.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        JsonObject place = new JsonObject();
        place.add("location", seen.get(seen.size() - 1).get("geojson"));
        return place;
    }

    private JsonArray renderAll(List<JsonObject> selected) {
        JsonArray rendered = new JsonArray();
        for (JsonObject action : selected) {
            rendered.add(render(action));
        }
        return rendered;
    }

    /**
     * The action with its user's state: location, activity and health, the route travelled since
     * it started (or was created) until it finished (or now), with distance and duration, and the
     * remaining distance and ETA to its expected place.
     */
    private JsonObject render(JsonObject action) {
        JsonObject rendered = action.deepCopy();
        JsonObject display = new JsonObject();
        display.addProperty("distance_unit", "km");
        rendered.add("display", display);
        long start = time(action.has("started_at") ? "started_at" : "created_at", action);
        long end = action.has("completed_at") ? time("completed_at", action) : System.currentTimeMillis();
        rendered.addProperty("duration", (end - start) / 1000);
        String userId = string(action, "user_id");
        if (userId == null) {
            return rendered;
        }
        JsonObject user = renderUser(user(userId));
        JsonObject baseUser = new JsonObject();
        for (String key : new String[]{"id", "name", "phone", "unique_id", "photo"}) {
            if (user.has(key)) {
                baseUser.add(key, user.get(key));
            }
        }
        rendered.add("user", baseUser);
        rendered.add("health", user.get("health"));
        if (user.has("activity")) {
            rendered.add("activity", user.get("activity"));
        }
        List<JsonObject> route = within(list(locations, userId), start, end + 1);
        double distance = 0;
        for (int i = 1; i < route.size(); i++) {
            distance += distance(latLng(route.get(i - 1)), latLng(route.get(i)));
        }
        rendered.addProperty("distance", Math.round(distance));
        rendered.addProperty("location_time_series", encode(route));
        if (user.has("location")) {
            rendered.add("location", user.get("location"));
            JsonObject expected = action.has("expected_place") && action.get("expected_place").isJsonObject()
                    ? action.getAsJsonObject("expected_place") : null;
            if (expected != null && expected.has("location") && !FINISHED.contains(string(action, "status"))) {
                double remaining = distance(latLng(user.getAsJsonObject("location")), latLng(expected));
                rendered.addProperty("remaining_distance", Math.round(remaining));
                rendered.addProperty("eta", format(new Date(System.currentTimeMillis() + Math.round(remaining / SPEEDS.get("car") * 1000))));
            }
        }
        return rendered;
    }

    /**
     * A straight route from origin (required) to destination (else the expected place) at car
     * speed, a point every 50 m or so, starting now.
     */
    private JsonObject mockLocations(JsonObject action, Map<String, String> query) {
        double[] from = latLng(required(query, "origin"));
        double[] to;
        if (query.containsKey("destination")) {
            to = latLng(query.get("destination"));
        } else if (action.has("expected_place") && action.get("expected_place").isJsonObject()) {
            to = latLng(action.getAsJsonObject("expected_place"));
        } else {
            throw new HttpError(400, "No destination and no expected place");
        }
        double length = distance(from, to);
        int steps = (int) Math.max(1, Math.min(200, Math.ceil(length / 50)));
        long now = System.currentTimeMillis() / 1000 * 1000;
        List<JsonObject> route = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double share = (double) i / steps;
            JsonObject point = new JsonObject();
            JsonObject geojson = new JsonObject();
            JsonArray coordinates = new JsonArray();
            coordinates.add(from[1] + (to[1] - from[1]) * share);
            coordinates.add(from[0] + (to[0] - from[0]) * share);
            geojson.add("coordinates", coordinates);
            point.add("geojson", geojson);
            point.addProperty("recorded_at", format(new Date(now + Math.round(length * share / SPEEDS.get("car")) * 1000)));
            route.add(point);
        }
        JsonObject mock = new JsonObject();
        mock.addProperty("time_aware_polyline", encode(route));
        return mock;
    }

    // endregion

    // region Helpers

    private static List<JsonObject> list(Map<String, List<JsonObject>> lists, String userId) {
        return lists.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    /**
     * Copies the non-null values of the source into the target; a nested object (a place) replaces
     * the old one whole.
     */
    private static JsonObject merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            if (!entry.getValue().isJsonNull()) {
                target.add(entry.getKey(), entry.getValue());
            }
        }
        return target;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(Map<String, String> query, String key) {
        String value = query.get(key);
        if (value == null) {
            throw new HttpError(400, key + " is required");
        }
        return value;
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static long time(String key, JsonObject object) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(string(object, key)).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new HttpError(400, key + " is not a time: " + object.get(key));
        }
    }

    private static long time(JsonObject recorded) {
        return time("recorded_at", recorded);
    }

    /**
     * The items recorded from "from" (included) to "to" (excluded), in time order.
     */
    private static List<JsonObject> within(List<JsonObject> items, long from, long to) {
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject item : items) {
            if (time(item) >= from && time(item) < to) {
                selected.add(item);
            }
        }
        selected.sort((a, b) -> Long.compare(time(a), time(b)));
        return selected;
    }

    /**
     * [latitude, longitude] of "lat,lng" text, or of an object with a GeoJSON point under
     * "geojson" or "location".
     */
    private static double[] latLng(Object where) {
        if (where instanceof String) {
            String[] parts = ((String) where).split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        }
        JsonObject object = (JsonObject) where;
        JsonArray coordinates = object.getAsJsonObject(object.has("geojson") ? "geojson" : "location").getAsJsonArray("coordinates");
        return new double[]{coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble()};
    }

    /**
     * Meters along the earth's surface.
     */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * The time-aware polyline of located, recorded points: per point the differences from the one
     * before of latitude and longitude (1e-5 degrees) and time (seconds), each written as the
     * encoded polyline format writes a signed number.
     */
    static String encode(List<JsonObject> points) {
        StringBuilder encoded = new StringBuilder();
        long[] previous = new long[3];
        for (JsonObject point : points) {
            double[] latLng = latLng(point);
            long[] current = {Math.round(latLng[0] * 1e5), Math.round(latLng[1] * 1e5), time(point) / 1000};
            for (int i = 0; i < 3; i++) {
                long value = current[i] - previous[i];
                value = value < 0 ? ~(value << 1) : value << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            previous = current;
        }
        return encoded.toString();
    }

    // endregion
}
