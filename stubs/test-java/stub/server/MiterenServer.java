/*
 * Stands in for the MiteRen web server: the REST API at the base URL that the app's
 * network/MiterenApiService calls (native-lib setting MITEREN_BASE_URL) and the firmware files under
 * the firmware URL (MITEREN_FIRMWARE_URL = <base>firmware/). A JDK HttpServer on the loopback
 * address, memory only, doing the real work: accounts and sessions (a call without a valid
 * Authorization header is answered 401), padlocks, ownership, sharing, history, messages, location
 * reports and firmware (see Firmware). Errors carry a JSON {"message": ...} body.
 *
 * Port: main's argument, else the system property miteren.server.port, else the environment
 * variable MITEREN_SERVER_PORT, else a free port. Tests and the start call start() (once per JVM)
 * and arrange or inspect state through call(...) (the same API the app calls, without HTTP) and the
 * small methods at the end.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class MiterenServer {
    /** The fields a share lays over the padlock in the shared user's view of it. */
    private static final String[] SHARE_FIELDS = {"sharedUserWithEmail", "sharerName", "isAcceptedFlag",
            "isOwnerFlag", "accessRightsFlag", "securityLevel", "startDate", "expiryDate"};
    /** The fields device/update takes from the body; tone and alertLevel come from the query when not -1. */
    private static final String[] EDITABLE = {"name", "devicePicture", "alertLevel", "tone"};

    private static MiterenServer running;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();    // _id -> {_id, name, email, password}
    private final Map<String, String> sessions = new HashMap<>();            // authHeader -> user _id
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();  // deviceUUID -> padlock, userId = owner
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();   // _id -> share (mSharer fields)
    private final List<JsonObject> history = new ArrayList<>();
    private final List<JsonObject> locationReports = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private final Firmware firmware = new Firmware();
    private volatile boolean reachable = true;

    /** An answer other than 2xx, with the message the app shows. */
    public static final class Failure extends RuntimeException {
        public final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private MiterenServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "miteren-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("miteren.server.port", args[0]);
        }
        System.out.println("MiteRen server stand-in listening at " + start().address());
    }

    /** Starts the server on the configured port the first time; later calls return the same one. */
    public static synchronized MiterenServer start() {
        if (running == null) {
            String port = System.getProperty("miteren.server.port", System.getenv("MITEREN_SERVER_PORT"));
            try {
                running = new MiterenServer(port == null || port.isEmpty() ? 0 : Integer.parseInt(port));
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in could not listen on port " + port, e);
            }
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    /** Network loss and return: while unreachable every request's connection is dropped unanswered. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        if (!reachable) {
            ex.close();
            return;
        }
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String[] path = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            byte[] body = readAll(ex.getRequestBody());
            Object answer;
            if (ex.getRequestMethod().equals("GET") && path[0].equals("firmware")) {
                answer = firmware.file(String.join("/", Arrays.copyOfRange(path, 1, path.length)));
            } else {
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = form(ex.getRequestURI().getRawQuery());
                JsonObject json = null;
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                } else if (body.length > 0) {
                    json = parseObject(new String(body, StandardCharsets.UTF_8));
                }
                answer = route(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), params, json);
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                out = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            out = message(f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = message(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static JsonObject parseObject(String text) {
        try {
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "The request body is not a JSON object");
        }
    }

    // ---- the API ----

    /**
     * Answers one call of the app's API as the HTTP server does, without HTTP: method and path as
     * the app sends them (e.g. "POST", "device/insert"), the Authorization header (null before
     * sign-in), form fields or query parameters, and the JSON body. Throws Failure for a non-2xx answer.
     */
    public synchronized JsonElement call(String method, String path, String authHeader, Map<String, String> params, JsonObject body) {
        return (JsonElement) route(method, path.split("/"), authHeader, params == null ? new HashMap<>() : params, body);
    }

    private synchronized Object route(String method, String[] path, String auth, Map<String, String> params, JsonObject body) {
        String key = method + " " + path[0];
        String arg = path.length > 1 ? path[1] : "";
        switch (key) {
            case "POST login":
                return login(params.get("email"), params.get("password"));
            case "POST register":
                return publicUser(register(params.get("name"), params.get("email"), params.get("password")));
            case "POST forgot": {
                JsonObject user = userByEmail(params.get("email"));
                if (user == null) throw new Failure(404, "There is no account with this e-mail address");
                resetRequests.add(str(user, "email"));
                return message("A password reset link has been sent to " + str(user, "email"));
            }
            case "GET upgrade":
                return firmware.list();
        }
        JsonObject me = signedIn(auth);
        if (path[0].equals("device") || key.equals("POST share") && !arg.isEmpty()) {
            key += "/" + arg;
        }
        switch (key) {
            case "GET devices": {
                JsonObject user = users.get(arg);
                if (user == null) throw new Failure(404, "There is no such account");
                JsonArray list = new JsonArray();
                for (JsonObject device : devices.values()) {
                    JsonObject view = view(device, user);
                    if (view != null) list.add(view);
                }
                // the shared user has now received the padlocks shared with them
                for (JsonObject share : shares.values()) {
                    if (str(share, "sharedUserWithEmail").equalsIgnoreCase(str(user, "email"))) share.addProperty("isAcceptedFlag", 1);
                }
                return list;
            }
            case "POST device/insert": {
                String uuid = str(need(body), "deviceUUID");
                if (uuid.isEmpty()) throw new Failure(400, "A padlock needs its device UUID");
                JsonObject old = devices.get(uuid);
                if (old != null && !str(old, "userId").equals(str(me, "_id"))) {
                    throw new Failure(409, "This padlock is already registered to another account");
                }
                JsonObject device = body.deepCopy();
                for (String f : SHARE_FIELDS) device.remove(f);
                device.remove("offline_status");
                device.addProperty("_id", old != null ? str(old, "_id") : newId());
                device.addProperty("userId", str(me, "_id"));
                device.addProperty("timeCreated", old != null ? str(old, "timeCreated") : now());
                devices.put(uuid, device);
                return view(device, me);
            }
            case "POST device/fetch":
                return view(visibleDevice(body, me), me);
            case "POST device/claim": {
                JsonObject device = visibleDevice(body, me);
                for (String f : new String[]{"markAsLost", "markedByEmail", "markedByUsername"}) {
                    if (body.has(f)) device.add(f, body.get(f));
                }
                return view(device, me);
            }
            case "POST device/update": {
                JsonObject device = ownedDevice(body, me);
                for (String f : EDITABLE) {
                    if (body.has(f)) device.add(f, body.get(f));
                }
                if (!"-1".equals(params.getOrDefault("tone", "-1"))) device.addProperty("tone", Integer.parseInt(params.get("tone")));
                if (!"-1".equals(params.getOrDefault("level", "-1"))) device.addProperty("alertLevel", Integer.parseInt(params.get("level")));
                return view(device, me);
            }
            case "POST device/unlink": {
                // the padlock was given a new key: its shares (holding the old key) end
                JsonObject device = ownedDevice(body, me);
                if (body.has("passcode")) device.add("passcode", body.get("passcode"));
                shares.values().removeIf(s -> str(s, "deviceUUID").equals(str(device, "deviceUUID")));
                return view(device, me);
            }
            case "POST device/transfer": {
                JsonObject device = visibleDevice(body, me);
                for (String f : new String[]{"latitude", "longitude", "lastSeenTime"}) {
                    if (body.has(f)) device.add(f, body.get(f));
                }
                return view(device, me);
            }
            case "POST gps": {
                // a phone passing by reports where it saw a padlock (deviceName carries its timestamp)
                JsonObject report = new JsonObject();
                report.addProperty("deviceUUID", params.getOrDefault("deviceUUID", ""));
                report.addProperty("latitude", Double.parseDouble(params.getOrDefault("latitude", "0")));
                report.addProperty("longitude", Double.parseDouble(params.getOrDefault("longitude", "0")));
                report.addProperty("lastSeenTime", params.getOrDefault("deviceName", ""));
                report.addProperty("reportedBy", str(me, "_id"));
                locationReports.add(report);
                JsonObject device = devices.get(str(report, "deviceUUID"));
                if (device != null) {
                    for (String f : new String[]{"latitude", "longitude", "lastSeenTime"}) device.add(f, report.get(f));
                }
                return message("Location received");
            }
            case "POST messages":
            case "DELETE messages":
                return removeFromAccount(arg, me);
            case "GET owner": {
                String uuid = path.length > 2 ? path[2] : "";
                JsonObject device = devices.get(uuid);
                JsonObject user = users.get(arg);
                if (device == null || user == null) throw new Failure(404, "Padlock not found");
                JsonObject share = shareFor(uuid, str(user, "email"));
                JsonObject ownership = new JsonObject();
                ownership.addProperty("isPrimaryOwner", str(device, "userId").equals(arg) ? 1 : 0);
                ownership.addProperty("isSecondaryOwner", share != null && num(share, "isOwnerFlag") == 1 ? 1 : 0);
                ownership.addProperty("device_id", str(device, "_id"));
                ownership.addProperty("share_id", share == null ? "" : str(share, "_id"));
                ownership.addProperty("shareUserCount", sharesOf(uuid).size());
                return ownership;
            }
            case "GET history": {
                JsonArray list = new JsonArray();
                for (JsonObject row : history) {
                    if (str(row, "deviceUUID").equals(arg)) list.add(row);
                }
                return list;
            }
            case "POST history": {
                JsonObject row = need(body).deepCopy();
                row.remove("offline_updated");
                row.addProperty("_id", newId());
                if (str(row, "timeCreated").isEmpty()) row.addProperty("timeCreated", now());
                history.add(row);
                return row;
            }
            case "GET share": {
                JsonArray list = new JsonArray();
                for (JsonObject share : sharesOf(arg)) list.add(share);
                return list;
            }
            case "POST share": {
                JsonObject device = ownedDevice(body, me);
                String email = str(body, "sharedUserWithEmail");
                if (email.isEmpty()) throw new Failure(400, "Enter the e-mail address to share with");
                if (email.equalsIgnoreCase(str(me, "email")) || email.equalsIgnoreCase(ownerEmail(device))) {
                    throw new Failure(409, "This padlock already belongs to " + email);
                }
                if (sharesOf(str(device, "deviceUUID")).stream().anyMatch(s -> str(s, "sharedUserWithEmail").equalsIgnoreCase(email))) {
                    throw new Failure(409, "This padlock is already shared with " + email);
                }
                JsonObject share = body.deepCopy();
                share.addProperty("_id", newId());
                share.addProperty("userId", str(me, "_id"));
                share.addProperty("deviceUUID", str(device, "deviceUUID"));
                share.addProperty("isAcceptedFlag", 0);
                share.addProperty("timeCreated", now());
                shares.put(str(share, "_id"), share);
                return share;
            }
            case "POST share/update": {
                JsonObject share = shares.get(str(need(body), "_id"));
                if (share == null) throw new Failure(404, "This share no longer exists");
                ownedDevice(share, me);
                for (String f : new String[]{"sharerName", "masterKey", "isOwnerFlag", "accessRightsFlag", "securityLevel", "expiryDate"}) {
                    if (body.has(f)) share.add(f, body.get(f));
                }
                return share;
            }
            case "DELETE share": {
                JsonObject share = shares.get(arg);
                if (share == null) throw new Failure(404, "This share no longer exists");
                ownedDevice(share, me);
                shares.remove(arg);
                return message("Sharing stopped");
            }
        }
        throw new Failure(404, "No such call: " + method + " " + String.join("/", path));
    }

    private JsonObject login(String email, String password) {
        JsonObject user = userByEmail(email);
        if (user == null) throw new Failure(404, "There is no account with this e-mail address");
        if (!str(user, "password").equals(password)) throw new Failure(401, "The password is incorrect");
        JsonObject answer = publicUser(user);
        answer.addProperty("authHeader", newSession(user));
        return answer;
    }

    private JsonObject register(String name, String email, String password) {
        if (name == null || name.trim().isEmpty() || email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new Failure(400, "Name, e-mail and password are required");
        }
        if (userByEmail(email) != null) throw new Failure(409, "An account with this e-mail address already exists");
        JsonObject user = new JsonObject();
        user.addProperty("_id", newId());
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("password", password);
        users.put(str(user, "_id"), user);
        return user;
    }

    private String newSession(JsonObject user) {
        String header = "Bearer " + newId() + newId();
        sessions.put(header, str(user, "_id"));
        return header;
    }

    private JsonObject signedIn(String auth) {
        JsonObject user = auth == null ? null : users.get(sessions.get(auth));
        if (user == null) throw new Failure(401, "Your session has expired, please sign in again");
        return user;
    }

    /** The padlock as this user sees it: the owner's record, or the record with their share laid over; null if neither. */
    private JsonObject view(JsonObject device, JsonObject user) {
        String uuid = str(device, "deviceUUID");
        JsonObject view = device.deepCopy();
        view.addProperty("sharedUserCount", sharesOf(uuid).size());
        if (str(device, "userId").equals(str(user, "_id"))) {
            return view;
        }
        JsonObject share = shareFor(uuid, str(user, "email"));
        if (share == null) {
            return null;
        }
        for (String f : SHARE_FIELDS) {
            if (share.has(f)) view.add(f, share.get(f));
        }
        if (!str(share, "masterKey").isEmpty()) view.addProperty("passcode", str(share, "masterKey"));
        return view;
    }

    private JsonObject visibleDevice(JsonObject body, JsonObject me) {
        JsonObject device = devices.get(str(need(body), "deviceUUID"));
        if (device == null || view(device, me) == null) throw new Failure(404, "Padlock not found");
        return device;
    }

    /** The padlock, if this user owns it or holds a share with owner rights. */
    private JsonObject ownedDevice(JsonObject body, JsonObject me) {
        JsonObject device = visibleDevice(body, me);
        JsonObject share = shareFor(str(device, "deviceUUID"), str(me, "email"));
        if (!str(device, "userId").equals(str(me, "_id")) && (share == null || num(share, "isOwnerFlag") != 1)) {
            throw new Failure(403, "Only the owner of this padlock can do this");
        }
        return device;
    }

    /** messages/{id}: the owner removes the padlock (its _id) from the account, or a shared user their share (its _id). */
    private JsonObject removeFromAccount(String id, JsonObject me) {
        JsonObject share = shares.get(id);
        if (share != null && str(share, "sharedUserWithEmail").equalsIgnoreCase(str(me, "email"))) {
            shares.remove(id);
            return message("The padlock was removed from your account");
        }
        for (JsonObject device : devices.values()) {
            if (str(device, "_id").equals(id)) {
                if (!str(device, "userId").equals(str(me, "_id"))) throw new Failure(403, "Only the owner of this padlock can do this");
                String uuid = str(device, "deviceUUID");
                devices.remove(uuid);
                shares.values().removeIf(s -> str(s, "deviceUUID").equals(uuid));
                return message("The padlock was removed from your account");
            }
        }
        throw new Failure(404, "Padlock not found");
    }

    private List<JsonObject> sharesOf(String uuid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject share : shares.values()) {
            if (str(share, "deviceUUID").equals(uuid)) list.add(share);
        }
        return list;
    }

    /** The share of this padlock with this e-mail, unless its limited time (access rights 2) is over. */
    private JsonObject shareFor(String uuid, String email) {
        for (JsonObject share : sharesOf(uuid)) {
            if (str(share, "sharedUserWithEmail").equalsIgnoreCase(email)
                    && !(num(share, "accessRightsFlag") == 2 && expired(str(share, "expiryDate")))) {
                return share;
            }
        }
        return null;
    }

    private String ownerEmail(JsonObject device) {
        JsonObject owner = users.get(str(device, "userId"));
        return owner == null ? "" : str(owner, "email");
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (str(user, "email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.addProperty("authHeader", "");
        return answer;
    }

    private static JsonObject need(JsonObject body) {
        if (body == null) throw new Failure(400, "The request needs a JSON body");
        return body;
    }

    static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private String newId() {
        return String.format("%012x", random.nextLong() & 0xffffffffffffL);
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String now() {
        return utcFormat().format(new Date());
    }

    private static boolean expired(String utcTime) {
        try {
            return utcFormat().parse(utcTime).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- for tests: arrange and inspect state ----

    /** Registers an account as sign-up does; returns its _id. */
    public synchronized String addUser(String name, String email, String password) {
        return str(register(name, email, password), "_id");
    }

    /** Signs the account in as login does; returns the Authorization header value of the new session. */
    public synchronized String signIn(String email, String password) {
        return str(login(email, password), "authHeader");
    }

    /** Ends every session of the account, so its next call is answered 401. */
    public synchronized void expireSessions(String email) {
        JsonObject user = userByEmail(email);
        sessions.values().removeIf(id -> user != null && id.equals(str(user, "_id")));
    }

    /** Adds a padlock to the account as the app's device/insert does; returns the stored padlock. */
    public synchronized JsonObject addPadlock(String email, String password, String deviceUUID, String name, String passcode) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceUUID", deviceUUID);
        body.addProperty("name", name);
        body.addProperty("passcode", passcode);
        return call("POST", "device/insert", signIn(email, password), null, body).getAsJsonObject();
    }

    /** The account (with its password), or null. */
    public synchronized JsonObject user(String email) {
        JsonObject user = userByEmail(email);
        return user == null ? null : user.deepCopy();
    }

    /** The stored padlock, or null. */
    public synchronized JsonObject padlock(String deviceUUID) {
        JsonObject device = devices.get(deviceUUID);
        return device == null ? null : device.deepCopy();
    }

    /** How many password resets were asked for this e-mail. */
    public synchronized int resetRequests(String email) {
        return (int) resetRequests.stream().filter(email::equalsIgnoreCase).count();
    }

    public synchronized List<JsonObject> locationReports() {
        return new ArrayList<>(locationReports);
    }
}
