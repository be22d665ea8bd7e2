/*
 * Stand-in for the operator's backend, for tests and the local start. It serves only the endpoints
 * the app calls (the services in fokusonlibrary/service and api), under the portal base path
 * http://localhost:<port>/fokuson, plus the routing answer at /routing, the statistics sink at
 * /statistics. State lives in memory and is seeded from
 * backend-data.json (next to this class on the class path); it is not part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendStub {

    private static final String BASE = "/fokuson";
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;
    /** Programme ids are epgStationId * PROGRAMME_ID_FACTOR + start minute since the epoch. */
    private static final long PROGRAMME_ID_FACTOR = 100000000L;
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final JsonObject data;
    private final Map<Long, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final List<String> forgotPasswordRequests = new ArrayList<>();
    /** "METHOD path" of every request received, in order. */
    private final List<String> requests = new ArrayList<>();
    /** The statistics batches received (master data and events), in order. */
    private final List<JsonObject> statistics = new ArrayList<>();
    private String serviceStatus = "ok";
    /** The routing answer's status: 0 serves the app, any other refuses it. */
    private int routingStatus = 0;
    /** Source of new device, favourite list and recording ids. */
    private long nextId = 9000;
    private HttpServer server;
    private ExecutorService executor;

    /** An account as in the data file (read by Gson) plus its live state. */
    private static final class Account {
        String username, password, email, customerNumber;
        int deviceLimit, maxConcurrentStreams;
        long leaseLifetimeMillis;
        JsonObject profile;
        JsonArray products, favoriteLists, locks, recordings;
        final transient Map<Long, JsonObject> favouriteById = new LinkedHashMap<>();
        final transient Map<Long, Boolean> lockByChannel = new LinkedHashMap<>();
        final transient Map<Long, Recording> recordingById = new LinkedHashMap<>();
        final transient List<Device> devices = new ArrayList<>();
        /** Open playback leases by X-Playback-Session-Id; one stream per session. */
        final transient Map<String, Lease> leases = new HashMap<>();
    }

    private static final class Device {
        long id;
        String serial, accessKey, mac;
        Account account;
        final Set<String> events = new LinkedHashSet<>();
    }

    private static final class Lease {
        String stream;
        long expires;
    }

    /** One generated programme of a channel's title cycle. */
    private static final class Prog {
        JsonObject channel, entry;
        long start, end;

        String id() {
            return String.valueOf(channel.get("epgStationId").getAsLong() * PROGRAMME_ID_FACTOR + start / MINUTE);
        }
    }

    private static final class Recording {
        long customerId, channelId;
        String recordingId;
        Prog prog;
    }

    private static final class Res {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Res header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private BackendStub(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("channels")) {
            channels.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            Account a = GSON.fromJson(e, Account.class);
            for (JsonElement f : a.favoriteLists) {
                a.favouriteById.put(f.getAsJsonObject().get("id").getAsLong(), f.getAsJsonObject());
            }
            for (JsonElement l : a.locks) {
                a.lockByChannel.put(l.getAsJsonObject().get("channelId").getAsLong(), l.getAsJsonObject().get("locked").getAsBoolean());
            }
            for (JsonElement r : a.recordings) {
                JsonObject ch = channels.get(r.getAsJsonObject().get("channelId").getAsLong());
                long at = now + r.getAsJsonObject().get("hoursFromNow").getAsLong() * HOUR;
                List<Prog> found = programmes(ch, at, at + 1);
                if (!found.isEmpty()) {
                    addRecording(a, found.get(0));
                }
            }
            accounts.put(a.username, a);
        }
    }

    /** Starts a stand-in on the loopback address; port 0 picks a free port. */
    public static BackendStub start(int port) throws IOException {
        JsonObject data;
        try (InputStream in = BackendStub.class.getResourceAsStream("backend-data.json")) {
            if (in == null) {
                throw new IOException("backend-data.json is not on the class path next to BackendStub");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        final BackendStub stub = new BackendStub(data);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.executor = Executors.newFixedThreadPool(6);
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<String> forgotPasswordRequests() {
        return new ArrayList<>(forgotPasswordRequests);
    }

    /** Queues a heartbeat event (e.g. ON_CHANNEL_DATA_CHANGED) for every device of the account. */
    public synchronized void queueEvent(String username, String eventType) {
        for (Device d : accounts.get(username).devices) {
            d.events.add(eventType);
        }
    }

    public synchronized void setServiceStatus(String status) {
        serviceStatus = status;
    }

    public synchronized void setRoutingStatus(int status) {
        routingStatus = status;
    }

    /** Makes the channel's programmes of this title recordable or not from now on. */
    public synchronized void setRecordable(long channelId, String title, boolean recordable) {
        for (JsonElement e : channels.get(channelId).getAsJsonArray("programmes")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                e.getAsJsonObject().addProperty("recordable", recordable);
            }
        }
    }

    public synchronized int recordingCount(String username) {
        return accounts.get(username).recordingById.size();
    }

    public synchronized Map<Long, Boolean> locks(String username) {
        return new LinkedHashMap<>(accounts.get(username).lockByChannel);
    }

    /** A setting of the account's active profile as the stand-in holds it (e.g. "ageRating.ageLevels"). */
    public synchronized String profileSetting(String username, String key) {
        JsonElement value = accounts.get(username).profile.getAsJsonObject("settings").get(key);
        return value == null ? null : value.getAsString();
    }

    /** Channel ids of the account's list named "favourites", empty if it has none. */
    public synchronized List<Long> favouriteListOrder(String username) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject f : accounts.get(username).favouriteById.values()) {
            if ("favourites".equals(f.get("name").getAsString()) && f.has("favoriteListOrder")) {
                for (JsonElement e : f.getAsJsonArray("favoriteListOrder")) {
                    ids.add(e.getAsLong());
                }
                break;
            }
        }
        return ids;
    }

    public synchronized int deviceCount(String username) {
        return accounts.get(username).devices.size();
    }

    /** "METHOD path" of every request received so far, e.g. "PUT /fokuson/auth/rs/channels/1/playing". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                res = route(ex, body);
            }
        } catch (RuntimeException e) {
            res = error(400, "bad-request", e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
        }
        ex.close();
    }

    private Res route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + port();
        }
        if (path.equals("/routing")) {
            return json(200, obj("status", routingStatus, "protocol", "http://", "fokusonHost", host, "path", BASE,
                    "errormessage", routingStatus == 0 ? "" : "No service for this app"));
        }
        if (path.equals("/statistics")) {
            statistics.add(JsonParser.parseString(query.get("body")).getAsJsonObject());
            return json(200, new JsonObject());
        }
        if (!path.startsWith(BASE + "/")) {
            return error(404, "not-found", path);
        }
        String p = path.substring(BASE.length());
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        String key = method + " " + p;
        if (p.startsWith("/auth/")) {
            Account account = null;
            Device device = null;
            String[] credentials = basicCredentials(ex.getRequestHeaders().getFirst("Authorization"));
            if (credentials != null) {
                Account a = accounts.get(credentials[0]);
                if (a != null && a.password.equals(credentials[1])) {
                    account = a;
                }
                for (Device d : devices.values()) {
                    if (account == null && String.valueOf(d.id).equals(credentials[0]) && d.accessKey.equals(credentials[1])) {
                        device = d;
                        account = d.account;
                    }
                }
            }
            if (account == null) {
                return error(401, "not-authorized", "wrong credentials").header("WWW-Authenticate", "Basic realm=\"backend\"");
            }
            return routeAuth(ex, key.replace(" /auth", " "), query, body, account, device, host);
        }
        Matcher m;
        if ((m = match("GET /rs/epg/stations/(\\d+)/(\\d+)_(\\d+)", key)) != null) {
            return stationProgrammes(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)) * HOUR, Long.parseLong(m.group(3)) * HOUR);
        }
        if (key.equals("POST /rs/customer/forgotPassword")) {
            String email = form(body).get("email");
            forgotPasswordRequests.add(email);
            for (Account a : accounts.values()) {
                if (a.email.equalsIgnoreCase(email) || a.username.equals(email)) {
                    return json(200, new JsonObject());
                }
            }
            return error(400, "unknown-email", "no customer with e-mail " + email);
        }
        if (key.equals("GET /rs/system/customOptions") || key.equals("GET /rs/system/settings")) {
            JsonObject source = data.getAsJsonObject(p.endsWith("customOptions") ? "customOptions" : "systemSettings");
            JsonObject answer = new JsonObject();
            if (source.has(query.get("key"))) {
                answer.add(query.get("key"), source.get(query.get("key")));
            }
            return json(200, answer);
        }
        if (key.startsWith("GET /json-facade/CommonPropertyFacade.get")) {
            JsonObject properties = data.getAsJsonObject("properties").deepCopy();
            properties.addProperty("statistics.v2.url", "http://" + host + "/statistics");
            JsonObject request = JsonParser.parseString(query.get("json")).getAsJsonObject();
            JsonObject answer = new JsonObject();
            if (p.endsWith("getNumberProperty")) {
                JsonElement value = properties.get(request.get("key").getAsString());
                if (value == null) {
                    return error(404, "unknown-property", request.get("key").getAsString());
                }
                answer.add("value", value);
            } else {
                JsonObject values = new JsonObject();
                for (JsonElement k : request.getAsJsonArray("keys")) {
                    if (properties.has(k.getAsString())) {
                        values.add(k.getAsString(), properties.get(k.getAsString()));
                    }
                }
                answer.add("value", values);
            }
            return json(200, answer);
        }
        if ((m = match("GET /res/(.+)_i(\\d+)x(\\d+)\\.png", key)) != null) {
            return icon(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        if (method.equals("GET") && !p.startsWith("/rs/") && !p.startsWith("/json-facade/")) {
            String page = "<!DOCTYPE html><html><head><title>Portal</title></head><body><h1>Portal</h1><p>" + p + "</p></body></html>";
            return new Res(200, "text/html; charset=utf-8", bytes(page));
        }
        return error(404, "not-found", path);
    }

    private Res routeAuth(HttpExchange ex, String key, Map<String, String> query, String body,
                          Account account, Device device, String host) {
        String version = data.get("fokusonVersion").getAsString();
        String session = ex.getRequestHeaders().getFirst("X-Playback-Session-Id");
        if (session == null) {
            session = device != null ? "device-" + device.id : "account";
        }
        boolean notify = !"NONE".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-Notification-Type"));
        Matcher m;
        if (key.equals("GET /rs/customer/auth")) {
            return json(200, obj("customerNumber", account.customerNumber)).header("Fokuson-Version", version);
        }
        if (key.equals("POST /rs/device/register2")) {
            return register(account, query.get("serial")).header("Fokuson-Version", version);
        }
        if (key.equals("POST /rs/device/updatedevice2")) {
            if (device == null) {
                return error(400, "device-required", "log in with the device id and access key");
            }
            return json(200, new JsonObject());
        }
        if ((m = match("GET /rs/device/(\\d+)/heartbeat", key)) != null) {
            Device d = devices.get(Long.parseLong(m.group(1)));
            if (d == null || d.account != account) {
                return error(404, "device-not-found", m.group(1));
            }
            JsonArray events = new JsonArray();
            for (String type : d.events) {
                events.add(obj("eventType", type));
            }
            d.events.clear();
            return json(200, events);
        }
        if (key.equals("GET /rs/customer/serviceStatus")) {
            return json(200, obj("status", serviceStatus));
        }
        if (key.equals("GET /rs/customer/productSubscriptions")) {
            String type = query.get("productType");
            JsonArray list = new JsonArray();
            for (JsonElement e : account.products) {
                String productType = e.getAsJsonObject().getAsJsonObject("product").get("productType").getAsString();
                if (type == null || type.isEmpty() || type.equalsIgnoreCase(productType)) {
                    list.add(e);
                }
            }
            return json(200, list);
        }
        if (key.equals("GET /rs/profiles/active")) {
            return json(200, account.profile);
        }
        if ((m = match("PUT /rs/profiles/active/settings/(.+)", key)) != null) {
            JsonElement value;
            try {
                value = JsonParser.parseString(body.trim());
            } catch (RuntimeException e) {
                value = new JsonPrimitive(body.trim());
            }
            account.profile.getAsJsonObject("settings").add(m.group(1), value);
            queue(account, "ON_PROFILE_CHANGED");
            return json(200, new JsonObject());
        }
        if (key.equals("GET /rs/profiles/active/favoritelists")) {
            return json(200, GSON.toJsonTree(account.favouriteById.values()));
        }
        if (key.equals("POST /rs/profiles/active/favoritelists")
                || (m = match("PUT /rs/profiles/active/favoritelists/(\\d+)", key)) != null) {
            long id = key.startsWith("POST") ? ++nextId : Long.parseLong(m.group(1));
            if (!account.favouriteById.containsKey(id) && key.startsWith("PUT")) {
                return error(404, "favorite-list-not-found", String.valueOf(id));
            }
            JsonObject list = JsonParser.parseString(body).getAsJsonObject();
            list.addProperty("id", id);
            if (!list.has("favoriteListOrder")) {
                list.add("favoriteListOrder", new JsonArray());
            }
            account.favouriteById.put(id, list);
            queue(account, "ON_FAVOURITE_LIST_CHANGED");
            return json(200, list);
        }
        if (key.equals("GET /rs/channels")) {
            JsonArray list = new JsonArray();
            if (query.get("type") == null || "TV".equalsIgnoreCase(query.get("type"))) {
                for (JsonObject ch : channels.values()) {
                    JsonObject channelJson = new JsonObject();
                    for (String field : new String[] {"id", "name", "description", "epgStationId", "operatorRef", "timeshiftable", "parentalLock"}) {
                        channelJson.add(field, ch.get(field));
                    }
                    channelJson.addProperty("channelType", "TV");
                    channelJson.add("iconImage", ch.get("icon"));
                    list.add(channelJson);
                }
            }
            return json(200, list);
        }
        if (key.equals("GET /rs/locks")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, Boolean> lock : account.lockByChannel.entrySet()) {
                list.add(obj("channelId", lock.getKey(), "locked", lock.getValue()));
            }
            return json(200, list);
        }
        if (key.equals("POST /rs/locks")) {
            JsonObject lock = JsonParser.parseString(body).getAsJsonObject();
            long channelId = lock.get("channelId").getAsLong();
            if (!channels.containsKey(channelId)) {
                return error(404, "channel-not-found", "channel not found: " + channelId);
            }
            account.lockByChannel.put(channelId, lock.get("locked").getAsBoolean());
            queue(account, "ON_CHANNEL_LOCKS_CHANGED");
            return json(200, new JsonObject());
        }
        if ((m = match("GET /rs/channels/(\\d+)/play", key)) != null) {
            JsonObject ch = channels.get(Long.parseLong(m.group(1)));
            if (ch == null) {
                return error(404, "channel-not-found", "channel not found: " + m.group(1));
            }
            Res refused = openLease(account, session, "channel/" + m.group(1));
            if (refused != null) {
                return refused;
            }
            long now = System.currentTimeMillis();
            List<Prog> nowNext = programmes(ch, now, now + 1);
            if (!nowNext.isEmpty()) {
                nowNext.addAll(programmes(ch, nowNext.get(0).end, nowNext.get(0).end + 1));
            }
            JsonObject nowNextJson = obj("currentProgramId", nowNext.size() > 0 ? nowNext.get(0).id() : null,
                    "nextProgramId", nowNext.size() > 1 ? nowNext.get(1).id() : null, "stationId", ch.get("epgStationId").getAsString());
            JsonArray streams = new JsonArray();
            String subtitles = ch.has("subtitles") ? "?subtitles=" + String.join(",", GSON.fromJson(ch.get("subtitles"), String[].class)) : "";
            streams.add(obj("url", "http://" + host + "/streams/" + m.group(1) + "/live.m3u8" + subtitles));
            return json(200, obj("channelId", ch.get("id"), "requestTime", date(now), "nowNext", nowNextJson, "streams", streams)).header("X-Playback-Lease-Lifetime", String.valueOf(account.leaseLifetimeMillis));
        }
        if ((m = match("GET /rs/recordings/(.+)/play", key)) != null) {
            Recording r = null;
            for (Recording x : account.recordingById.values()) {
                if (x.recordingId.equals(m.group(1))) {
                    r = x;
                }
            }
            if (r == null || System.currentTimeMillis() < r.prog.start) {
                return error(404, "recording-not-found", "recording not found or not started: " + m.group(1));
            }
            Res refused = openLease(account, session, "recording/" + r.recordingId);
            if (refused != null) {
                return refused;
            }
            JsonArray list = new JsonArray();
            list.add(obj("url", "http://" + host + "/streams/rec/" + r.recordingId + ".m3u8?duration=" + durationSeconds(r),
                    "format", obj("name", "HLS"), "asset", r.recordingId));
            return json(200, list).header("X-Playback-Lease-Lifetime", String.valueOf(account.leaseLifetimeMillis));
        }
        if ((m = match("(PUT|DELETE) /rs/(channels|recordings)/(.+)/playing", key)) != null) {
            String stream = ("channels".equals(m.group(2)) ? "channel/" : "recording/") + m.group(3);
            if (m.group(1).equals("DELETE")) {
                Lease lease = account.leases.get(session);
                if (lease != null && lease.stream.equals(stream)) {
                    account.leases.remove(session);
                }
                return json(200, new JsonObject());
            }
            Res refused = openLease(account, session, stream);
            return refused != null ? refused
                    : json(200, new JsonObject()).header("X-Playback-Lease-Lifetime", String.valueOf(account.leaseLifetimeMillis));
        }
        if (key.equals("GET /rs/recordings2")) {
            JsonArray list = new JsonArray();
            for (Recording r : account.recordingById.values()) {
                list.add(recordingJson(r));
            }
            return json(200, list);
        }
        if (key.equals("POST /rs/recordings2")) {
            return schedule(account, JsonParser.parseString(body).getAsJsonObject(), host, notify);
        }
        if ((m = match("DELETE /rs/recordings2/(\\d+)", key)) != null) {
            if (account.recordingById.remove(Long.parseLong(m.group(1))) == null) {
                return error(404, "recording-not-found", m.group(1));
            }
            if (notify) {
                queue(account, "ON_RECORDING_CHANGED");
            }
            return json(200, new JsonObject());
        }
        return error(404, "not-found", key);
    }

    // ---------------------------------------------------------------- the work behind the endpoints

    private Res register(Account account, String serial) {
        if (serial == null || serial.isEmpty()) {
            return error(400, "serial-missing", "serial is required");
        }
        Device device = null;
        for (Device d : account.devices) {
            if (d.serial.equals(serial)) {
                device = d;
            }
        }
        if (device == null) {
            if (account.devices.size() >= account.deviceLimit) {
                return error(409, "max-devices-exceeded", "the account already has " + account.deviceLimit + " devices");
            }
            device = new Device();
            device.id = ++nextId;
            device.serial = serial;
            device.account = account;
            // Starts with a letter so that no store can mistake it for a number.
            device.accessKey = "k" + UUID.randomUUID().toString().replace("-", "");
            device.mac = String.format("02:00:00:%02x:%02x:%02x", (device.id >> 16) & 255, (device.id >> 8) & 255, device.id & 255);
            account.devices.add(device);
            devices.put(device.id, device);
        }
        return json(200, obj("id", device.id, "accessKey", device.accessKey, "mac", device.mac));
    }

    private Res schedule(Account account, JsonObject request, String host, boolean notify) {
        long channelId = request.get("channelId").getAsLong();
        String programId = request.get("programId").getAsString();
        JsonObject ch = channels.get(channelId);
        if (ch == null) {
            return error(400, "channel-not-found", "channel not found: " + channelId);
        }
        Prog prog = null;
        try {
            long id = Long.parseLong(programId);
            for (JsonObject c : channels.values()) {
                if (prog == null && c.get("epgStationId").getAsLong() == id / PROGRAMME_ID_FACTOR) {
                    long start = id % PROGRAMME_ID_FACTOR * MINUTE;
                    for (Prog p : programmes(c, start, start + 1)) {
                        if (p.id().equals(programId)) {
                            prog = p;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            prog = null;
        }
        if (prog == null) {
            return error(400, "program-not-found", "program not found: " + programId);
        }
        if (prog.channel.get("epgStationId").getAsLong() != ch.get("epgStationId").getAsLong()) {
            return error(400, "program-not-on-channel", "program " + programId + " is not on channel " + channelId);
        }
        if (!bool(prog.entry, "recordable", true)) {
            return error(400, "program-not-recordable", "program-not-recordable: " + programId);
        }
        Recording recording = null;
        for (Recording r : account.recordingById.values()) {
            if (r.channelId == channelId && r.prog.id().equals(programId)) {
                recording = r; // a repeated POST (Volley retries once) gives the same recording
            }
        }
        if (recording == null) {
            recording = addRecording(account, prog);
            recording.channelId = channelId;
            if (notify) {
                queue(account, "ON_RECORDING_CHANGED");
            }
        }
        return json(201, new JsonObject())
                .header("Location", "http://" + host + BASE + "/auth/rs/recordings2/" + recording.customerId);
    }

    private Recording addRecording(Account account, Prog prog) {
        Recording r = new Recording();
        r.customerId = ++nextId;
        r.recordingId = String.valueOf(700000 + r.customerId);
        r.channelId = prog.channel.get("id").getAsLong();
        r.prog = prog;
        account.recordingById.put(r.customerId, r);
        return r;
    }

    private long durationSeconds(Recording r) {
        return (r.prog.end - r.prog.start) / 1000 + data.get("startEarlySeconds").getAsLong() + data.get("finishLateSeconds").getAsLong();
    }

    private JsonObject recordingJson(Recording r) {
        long recordedAt = r.prog.end + data.get("finishLateSeconds").getAsLong() * 1000;
        boolean recorded = System.currentTimeMillis() >= recordedAt;
        JsonObject rec = obj("id", r.recordingId, "recordingType", "NETWORK_PVR", "channelId", r.channelId,
                "programId", Long.parseLong(r.prog.id()), "title", r.prog.entry.get("title"),
                "startTime", date(r.prog.start), "endTime", date(r.prog.end), "playableFrom", recorded ? date(recordedAt) : null,
                "durationSeconds", durationSeconds(r), "startEarlySeconds", data.get("startEarlySeconds"),
                "finishLateSeconds", data.get("finishLateSeconds"), "minimumAge", num(r.prog.entry, "minimumAge"));
        return obj("id", r.customerId, "status", recorded ? "RECORDED" : "SCHEDULED", "recording", rec);
    }

    /** Opens or renews the lease of a playback session; returns the 400 answer when the account is at its limit. */
    private Res openLease(Account account, String session, String stream) {
        long now = System.currentTimeMillis();
        for (Iterator<Lease> it = account.leases.values().iterator(); it.hasNext(); ) {
            if (it.next().expires <= now) {
                it.remove();
            }
        }
        int others = account.leases.size() - (account.leases.containsKey(session) ? 1 : 0);
        if (others >= account.maxConcurrentStreams) {
            JsonObject elements = obj("maxChannelConcurrentStreams", account.maxConcurrentStreams,
                    "maxConcurrentStreams", account.maxConcurrentStreams, "maxDevices", account.deviceLimit);
            return json(400, obj("errorKey", "max-playback-leases-exceeded-concurrent", "elements", elements));
        }
        Lease lease = new Lease();
        lease.stream = stream;
        lease.expires = now + account.leaseLifetimeMillis;
        account.leases.put(session, lease);
        return null;
    }

    private Res stationProgrammes(long stationId, long from, long length) {
        for (JsonObject ch : channels.values()) {
            if (ch.get("epgStationId").getAsLong() == stationId) {
                JsonArray list = new JsonArray();
                for (Prog p : programmes(ch, from, from + length)) {
                    String title = p.entry.get("title").getAsString();
                    String genre = p.entry.get("genre").getAsString();
                    list.add(obj("id", p.id(), "title", title, "startTime", date(p.start), "endTime", date(p.end), "genre", genre,
                            "shortText", title + " (" + genre + ")",
                            "longText", title + ": " + genre.toLowerCase(Locale.ROOT) + " on " + ch.get("name").getAsString() + ".",
                            "hasImage", false, "recordable", bool(p.entry, "recordable", true), "minimumAge", num(p.entry, "minimumAge")));
                }
                return json(200, list);
            }
        }
        return error(404, "station-not-found", String.valueOf(stationId));
    }

    /**
     * The channel's programmes overlapping [from, to). The title cycle is laid end to end from the
     * epoch, so a programme keeps its start and id; only the part from epgHoursBefore hours before
     * now to epgHoursAfter hours after now exists.
     */
    private List<Prog> programmes(JsonObject ch, long from, long to) {
        long now = System.currentTimeMillis();
        from = Math.max(from, now / HOUR * HOUR - data.get("epgHoursBefore").getAsLong() * HOUR);
        to = Math.min(to, now + data.get("epgHoursAfter").getAsLong() * HOUR);
        JsonArray cycle = ch.getAsJsonArray("programmes");
        long cycleLength = 0;
        for (JsonElement e : cycle) {
            cycleLength += e.getAsJsonObject().get("minutes").getAsLong() * MINUTE;
        }
        List<Prog> list = new ArrayList<>();
        long t = from / cycleLength * cycleLength;
        for (int i = 0; t < to; i = (i + 1) % cycle.size()) {
            Prog p = new Prog();
            p.channel = ch;
            p.entry = cycle.get(i).getAsJsonObject();
            p.start = t;
            p.end = t + p.entry.get("minutes").getAsLong() * MINUTE;
            if (p.end > from) {
                list.add(p);
            }
            t = p.end;
        }
        return list;
    }

    private Res icon(String ref, int width, int height) {
        boolean known = false;
        for (JsonObject ch : channels.values()) {
            known |= ch.getAsJsonObject("icon").get("ref").getAsString().equals(ref);
        }
        if (!known) {
            return error(404, "icon-not-found", ref);
        }
        BufferedImage image = new BufferedImage(Math.max(1, Math.min(width, 640)), Math.max(1, Math.min(height, 640)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(ref.hashCode() & 0xffffff));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Res(200, "image/png", out.toByteArray());
    }

    private void queue(Account account, String eventType) {
        for (Device d : account.devices) {
            d.events.add(eventType);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static Matcher match(String regex, String key) {
        Matcher m = Pattern.compile(regex).matcher(key);
        return m.matches() ? m : null;
    }

    private static String[] basicCredentials(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Parses a query string or form body; a part that is not valid URL encoding is kept as it is. */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        return o.has(key) ? o.get(key).getAsBoolean() : fallback;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Res json(int code, JsonElement body) {
        return new Res(code, "application/json; charset=utf-8", bytes(GSON.toJson(body)));
    }

    private static Res error(int code, String errorKey, String message) {
        return json(code, obj("errorKey", errorKey, "message", message));
    }

    /** A JSON object from alternating keys and values (any value Gson can write, null included). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }
}
