// Stand-in for the game's servers: the login host (login.<gameID>.g6.sdkhost.example, "do="
// actions), the user portal (portal.example, /api/login/...), the wallet that checks store
// receipts (billing.example), the
// pre-registration reward delivery (api.rewards.example) and the data-pipeline web socket
// (data-ingestion.example). One MockWebServer on 127.0.0.1:443 with TLS answers them all; the
// hosts file stubs/hosts points the names here. Every answer is worked out from what the request
// carries and from the state kept in memory (users, sessions, guest email mappings, credited
// receipts, delivered rewards); signatures ("sig") and "ver" are accepted without checking.
//
// Rules:
// - Users: ids are "<number>-<gameID>" (e.g. "100001-gt1"); a lookup uses the part before "-".
//   A numeric id the server has never seen is taken as an account it already had (memory starts
//   empty); any other unknown id gives returnCode -1 "User not found".
// - createUser/guest: one user per deviceID (empty deviceID -> -1). createUser/<social>: one user
//   per social type + socialID (empty socialID or oauthCode -> -1). createGameSession/<type>: the
//   user must be of that type (else -1), a social session needs an oauthCode (else -2); each
//   success gives a new sessionID.
// - mapGuestEmail: guests only (-1), email must hold "@" and password is needed (-1), an account
//   that is already protected -> -1, an email used by another account -> -2 with the email as
//   message. recoverGuestEmail: email and password hash must match a mapping (else -1).
//   forgotPassword: the email must protect an account (else -1). updateGuestInfo: sessionID must
//   be the user's current one and email hold "@" (else -1); stores the contact email.
// - Every login answer carries extInfo {"byPass":true,"isShowFormInfo":ask}: ask is true only for
//   createGameSession/guest (a returning guest) with neither a protecting nor a contact email.
// - FilterIP.active: every client comes from 127.0.0.1, a private address with no country, so the
//   answer is the game's home market: country VN, language EN.
// - Bootstrap.show: the game version sent as "game_version" (e.g. "1.0_1") below 0.1 is banned,
//   below 1.0 gets a notice alert, otherwise neither; channels GU / FB+GG / LINE, support PA / RA,
//   two daily local pushes (12:00, 20:00) stamped with the server's start time.
// - Popup.show: the only news notice is in Vietnamese, so it shows (show true, notify = page URL)
//   when "lang" is "vi" or "vn".
// - EventButton.show: shown for a known userID (empty or unknown -> show "false"); items: a news
//   event, customer support (timestamp "-1") and an ended event (show "false").
// - Wallet (payIap): userID, productID and clientKey are needed (-1, final); the receipt JSON
//   must name the productID and be purchased (purchaseState 0) with a receiptSign (else -2,
//   final); an order (orderId, else purchaseToken) credited before -> -3 (final); a productID
//   containing "retry" is answered -503 (retryable) the first time its order is seen and credited
//   on a later try; success -> 1.
// - Reward delivery: userID, serverID, roleID and packageID are needed (-1); the embedded receipt
//   must name the packageID (-2); a purchase delivered before -> -21; success -> 1.
// - Web socket /sdk/v1.1 and /sdk-google/v1.1: needs an "authorization" header (else 401); first
//   message {"timestamp":"<ms>"}; every message received is recorded, and so is each socket
//   until the client closes it.
// - Log.* and Tracking.submitTracking are recorded and answered returnCode 1; /img/*.png is a
//   1x1 PNG.
package gthost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.security.KeyStore;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    static final String[] HOSTS = {
            "login.gt1.g6.sdkhost.example", "portal.example", "billing.example",
            "api.rewards.example", "data-ingestion.example"
    };
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static MockWebServer server;
    private static long startSeconds;
    private static int nextUser = 100001;
    private static final Map<String, User> users = new HashMap<>();          // number -> user
    private static final Map<String, String> guests = new HashMap<>();       // deviceID -> number
    private static final Map<String, String> socials = new HashMap<>();      // type:socialID -> number
    private static final Map<String, String> emails = new HashMap<>();       // email -> number
    private static final Set<String> busyOrders = new HashSet<>();
    private static final Set<String> credited = new HashSet<>();
    private static final Set<String> delivered = new HashSet<>();
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static final Map<WebSocket, String> openSockets = new ConcurrentHashMap<>();   // socket -> path

    static final class User {
        String number, type, name = "", email = "", passHash = "", contact = "", session = "";
    }

    private StubServer() {
    }

    /**
     * Starts the server once per JVM: writes a trust store holding its certificate and points
     * javax.net.ssl.trustStore at it before anything speaks TLS to it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        LOG.setLevel(Level.WARNING);
        try {
            HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("gthost stand-in");
            for (String host : HOSTS) {
                builder.addSubjectAlternativeName(host);
            }
            HeldCertificate held = builder.build();

            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("gthost", held.certificate());
            File file = File.createTempFile("gthost-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                    .heldCertificate(held).build();
            MockWebServer mock = new MockWebServer();
            mock.useHttps(certificates.sslSocketFactory(), false);
            mock.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            mock.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            startSeconds = System.currentTimeMillis() / 1000;
            // Listens where the hosts file (-Djdk.net.hosts.file) puts the servers.
            mock.start(InetAddress.getByName("portal.example"), 443);
            server = mock;
            // On a device Retrofit hands responses to the main thread; it tells a device by the VM's
            // name, read once when its platform is first used.
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            new retrofit2.Retrofit.Builder();
            System.setProperty("java.vm.name", vm);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * Parameters of every request received for a "do=" action (e.g. "Log.writeLog"), a path (e.g.
     * "/api/login/mapGuestEmail") or a web socket path ("/sdk/v1.1": one map per message).
     */
    public static synchronized List<Map<String, String>> received(String key) {
        List<Map<String, String>> list = received.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The web sockets on the path that the client holds open (it has not sent a close). */
    public static Set<WebSocket> openSockets(String path) {
        Set<WebSocket> open = new HashSet<>();
        for (Map.Entry<WebSocket, String> e : openSockets.entrySet()) {
            if (e.getValue().equals(path)) open.add(e.getKey());
        }
        return open;
    }

    private static synchronized void record(String key, Map<String, String> params) {
        received.computeIfAbsent(key, k -> new ArrayList<>()).add(params);
    }

    private static MockResponse answer(RecordedRequest request) {
        String host = request.getHeader("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String target = request.getPath();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return socket(request, path);
        }
        Map<String, String> p = new LinkedHashMap<>();
        try {
            if (q >= 0) {
                readForm(target.substring(q + 1), p);
            }
            String type = request.getHeader("Content-Type");
            String body = request.getBody().readUtf8();
            if (type != null && type.startsWith("application/json")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, json.optString(key));
                }
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readForm(body, p);
            }
            synchronized (StubServer.class) {
                String action = p.get("do");
                record(action != null ? action : path, p);
                if (host.startsWith("login.") && host.endsWith(".g6.sdkhost.example") && path.equals("/")) {
                    return rootAction("https://" + host, host.substring(6, host.indexOf(".g6.")), p);
                }
                if (host.startsWith("login.") && path.startsWith("/img/") && path.endsWith(".png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
                }
                if (host.equals("portal.example") && path.startsWith("/api/login/")) {
                    return json(portal(path.substring("/api/login/".length()), p));
                }
                if (host.equals("billing.example") && path.equals("/fe/api/iap/payIap")) {
                    return json(wallet(p));
                }
                if (host.equals("api.rewards.example") && path.endsWith("/pre-registration-reward/deliveryPackage/")) {
                    return json(reward(p));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
    }

    private static void readForm(String form, Map<String, String> into) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("returnCode", code).put("message", message);
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    // ---- login host: do= actions ----

    private static MockResponse rootAction(String root, String gameID, Map<String, String> p) throws Exception {
        String action = get(p, "do");
        switch (action) {
            case "FilterIP.active":
                return json(new JSONObject().put("country", "VN").put("country_language", "EN")
                        .put("default_lang", "EN").put("flag", root + "/img/flag_vn.png"));
            case "Bootstrap.show":
                return json(bootstrap(gameID, get(p, "package"), get(p, "game_version")));
            case "Popup.show": {
                String lang = get(p, "lang").toLowerCase();
                boolean show = lang.equals("vi") || lang.equals("vn");
                return json(new JSONObject().put("show", show).put("notify", show
                        ? root + "/?do=Popup.page&lang=" + lang + "&userID=" + get(p, "userID") : ""));
            }
            case "EventButton.show":
                return json(eventButton(root, get(p, "userID")));
            case "Log.writeLogOpenApp":
            case "Log.writeLog":
            case "Log.writeLoginFailed":
            case "Tracking.submitTracking":
                return json(result(1, "Recorded"));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Dotted number at the start of a version like "1.0_1" or "0.9.2", compared with major.minor. */
    private static int compareVersion(String version, int major, int minor) {
        String[] parts = version.split("[^0-9.]", 2)[0].split("\\.");
        int[] have = new int[2];
        for (int i = 0; i < 2 && i < parts.length; i++) {
            have[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        }
        return have[0] != major ? Integer.compare(have[0], major) : Integer.compare(have[1], minor);
    }

    private static JSONObject bootstrap(String gameID, String pkg, String version) throws JSONException {
        boolean known = !version.isEmpty() && Character.isDigit(version.charAt(0));
        boolean banned = known && compareVersion(version, 0, 1) < 0;
        boolean notice = known && !banned && compareVersion(version, 1, 0) < 0;

        JSONObject bann = new JSONObject().put("banned", banned)
                .put("notify", banned ? "Version " + version + " of " + gameID + " is no longer supported. Please update the game." : "")
                .put("button", "Update")
                .put("url", "https://portal.example/update?package=" + pkg);
        JSONObject notify = new JSONObject().put("show", notice)
                .put("notify", notice ? "A new version of " + gameID + " is available (1.0). You have " + version + "." : "");

        JSONArray channels = new JSONArray()
                .put(channel("GU", 1, 1)).put(channel("FB", 2, 1)).put(channel("GG", 2, 2)).put(channel("LINE", 3, 1));
        JSONObject support = new JSONObject().put("is_show", "1")
                .put("list", new JSONArray().put(channel("PA", 1, 1)).put(channel("RA", 2, 1)));

        JSONArray pushes = new JSONArray()
                .put(new JSONObject().put("content", "Your daily gift in " + gameID + " is ready!").put("timer", nextTime(12)))
                .put(new JSONObject().put("content", "The evening event of " + gameID + " starts now!").put("timer", nextTime(20)));

        return new JSONObject().put("bann", bann).put("notify", notify)
                .put("login_channel", new JSONObject().put("list", channels).put("support", support))
                .put("local_push", new JSONObject().put("update_time", startSeconds).put("data", pushes))
                .put("appsflyer", new JSONObject().put("appsflyer_time_session", "30"));
    }

    private static JSONObject channel(String name, int line, int index) throws JSONException {
        return new JSONObject().put("name", name).put("line", line).put("index", index);
    }

    /** Next time the local clock shows hour:00, in epoch seconds. */
    private static long nextTime(int hour) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis());
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis() / 1000;
    }

    private static JSONObject eventButton(String root, String userID) throws JSONException {
        if (find(userID, "guest") == null) {
            return new JSONObject().put("show", "false");
        }
        JSONArray items = new JSONArray()
                .put(eventItem("true", String.valueOf(startSeconds), root + "/?do=Event.page&id=1", "1", root))
                .put(eventItem("true", "-1", "", "2", root))
                .put(eventItem("false", String.valueOf(startSeconds - 86400), root + "/?do=Event.page&id=3", "3", root));
        return new JSONObject().put("show", "true").put("data", items);
    }

    private static JSONObject eventItem(String show, String timestamp, String link, String index, String root)
            throws JSONException {
        return new JSONObject().put("show", show).put("timestamp", timestamp).put("link", link)
                .put("index", index).put("image", root + "/img/event" + index + ".png")
                .put("image_reddot", root + "/img/event" + index + "_reddot.png");
    }

    // ---- portal: accounts ----

    /** The user for an id "<number>[-...]"; an unseen numeric id is taken on with the given type. */
    private static User find(String userID, String type) {
        String number = userID.split("-")[0];
        if (!number.matches("[0-9]+")) {
            return null;
        }
        User user = users.get(number);
        if (user == null) {
            user = newUser(number, type);
        }
        return user;
    }

    private static User newUser(String number, String type) {
        User user = new User();
        user.number = number;
        user.type = type;
        user.name = type.equals("guest") ? "Guest" + number : "";
        users.put(number, user);
        nextUser = Math.max(nextUser, Integer.parseInt(number) + 1);
        return user;
    }

    private static JSONObject session(User user, String gameID, boolean returning) throws JSONException {
        user.session = UUID.randomUUID().toString().replace("-", "");
        boolean ask = returning && user.type.equals("guest") && user.email.isEmpty() && user.contact.isEmpty();
        JSONObject data = new JSONObject().put("userID", user.number + "-" + gameID)
                .put("sessionID", user.session).put("accountName", user.name)
                .put("map", !user.email.isEmpty())
                .put("extInfo", new JSONObject().put("byPass", true).put("isShowFormInfo", ask));
        if (!user.email.isEmpty()) {
            data.put("email", user.email);
        }
        return result(1, "Success").put("data", data);
    }

    private static JSONObject portal(String action, Map<String, String> p) throws JSONException {
        String gameID = get(p, "gameID");
        if (action.startsWith("createUser/")) {
            String type = action.substring("createUser/".length());
            String key;
            if (type.equals("guest")) {
                if (get(p, "deviceID").isEmpty()) {
                    return result(-1, "Missing deviceID");
                }
                key = get(p, "deviceID");
                String number = guests.get(key);
                if (number == null) {
                    number = newUser(String.valueOf(nextUser), type).number;
                    guests.put(key, number);
                }
                return session(users.get(number), gameID, false);
            }
            if (get(p, "socialID").isEmpty() || get(p, "oauthCode").isEmpty()) {
                return result(-1, "Missing socialID or oauthCode");
            }
            key = type + ":" + get(p, "socialID");
            String number = socials.get(key);
            if (number == null) {
                number = newUser(String.valueOf(nextUser), type).number;
                socials.put(key, number);
            }
            return session(users.get(number), gameID, false);
        }
        if (action.startsWith("createGameSession/")) {
            String type = action.substring("createGameSession/".length());
            User user = find(get(p, "userID"), type);
            if (user == null || !user.type.equals(type)) {
                return result(-1, "User not found");
            }
            if (!type.equals("guest") && get(p, "oauthCode").isEmpty()) {
                return result(-2, "Invalid oauthCode, please log in again");
            }
            return session(user, gameID, true);
        }
        if (action.equals("mapGuestEmail")) {
            User user = find(get(p, "userID"), "guest");
            String email = get(p, "email").toLowerCase();
            if (user == null) {
                return result(-1, "User not found");
            }
            if (!user.type.equals("guest")) {
                return result(-1, "Only guest accounts can be protected");
            }
            if (!email.contains("@") || get(p, "password").isEmpty()) {
                return result(-1, "Email and password are required");
            }
            if (!user.email.isEmpty()) {
                return result(-1, "This account is already protected");
            }
            if (emails.containsKey(email)) {
                return result(-2, email);
            }
            user.email = email;
            user.passHash = get(p, "password");
            emails.put(email, user.number);
            return result(1, "Success");
        }
        if (action.equals("recoverGuestEmail")) {
            String number = emails.get(get(p, "email").toLowerCase());
            if (number == null) {
                return result(-1, "This email protects no account");
            }
            User user = users.get(number);
            if (!user.passHash.equalsIgnoreCase(get(p, "password"))) {
                return result(-1, "Wrong password");
            }
            user.name = user.email;
            return session(user, gameID, false);
        }
        if (action.equals("updateGuestInfo")) {
            User user = find(get(p, "userID"), "guest");
            if (user == null || user.session.isEmpty() || !user.session.equals(get(p, "sessionID"))) {
                return result(-1, "Your session has expired, please log in again");
            }
            if (!get(p, "email").contains("@")) {
                return result(-1, "Invalid email");
            }
            user.contact = get(p, "email").toLowerCase();
            return result(1, "Success");
        }
        if (action.equals("forgotPassword")) {
            String email = get(p, "email").toLowerCase();
            return emails.containsKey(email) ? result(1, "A reset mail was sent to " + email)
                    : result(-1, "This email protects no account");
        }
        return result(-1, "Unknown action " + action);
    }

    // ---- wallet and rewards ----

    private static String orderOf(JSONObject receipt) {
        String order = receipt.optString("orderId");
        return order.isEmpty() ? receipt.optString("purchaseToken") : order;
    }

    private static JSONObject wallet(Map<String, String> p) throws JSONException {
        String product = get(p, "productID");
        JSONObject receipt;
        try {
            receipt = new JSONObject(get(p, "receipt"));
        } catch (JSONException e) {
            receipt = new JSONObject();
        }
        String order = orderOf(receipt);
        JSONObject answer = new JSONObject();
        if (get(p, "userID").isEmpty() || product.isEmpty() || get(p, "clientKey").isEmpty()) {
            return answer.put("returnCode", -1).put("returnMessage", "Missing userID, productID or clientKey");
        }
        if (!product.equals(receipt.optString("productId")) || receipt.optInt("purchaseState", 0) != 0
                || order.isEmpty() || get(p, "receiptSign").isEmpty()) {
            return answer.put("returnCode", -2).put("returnMessage", "Invalid receipt");
        }
        if (credited.contains(order)) {
            return answer.put("returnCode", -3).put("returnMessage", "This receipt was already used");
        }
        if (product.contains("retry") && busyOrders.add(order)) {
            return answer.put("returnCode", -503).put("returnMessage", "The wallet is busy, the purchase will be checked again");
        }
        credited.add(order);
        return answer.put("returnCode", 1).put("returnMessage", "Success");
    }

    private static JSONObject reward(Map<String, String> p) throws JSONException {
        String pack = get(p, "packageID");
        JSONObject receipt;
        try {
            receipt = new JSONObject(new JSONObject(get(p, "embedData")).optString("receipt"));
        } catch (JSONException e) {
            receipt = new JSONObject();
        }
        int code;
        String message;
        if (get(p, "userID").isEmpty() || get(p, "serverID").isEmpty() || get(p, "roleID").isEmpty() || pack.isEmpty()) {
            code = -1;
            message = "Missing userID, serverID, roleID or packageID";
        } else if (!pack.equals(receipt.optString("productId")) || orderOf(receipt).isEmpty()) {
            code = -2;
            message = "Invalid pre-registration receipt";
        } else if (!delivered.add(orderOf(receipt))) {
            code = -21;
            message = "The reward was already delivered";
        } else {
            code = 1;
            message = "Reward " + pack + " delivered to role " + get(p, "roleID");
        }
        return new JSONObject().put("returnCode", code)
                .put("returnMessageInLang", new JSONObject().put("en", message));
    }

    // ---- data pipeline ----

    private static MockResponse socket(RecordedRequest request, final String path) {
        String token = request.getHeader("authorization");
        if (!path.equals("/sdk/v1.1") && !path.equals("/sdk-google/v1.1")) {
            return new MockResponse().setResponseCode(404);
        }
        if (token == null || token.isEmpty()) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                openSockets.put(webSocket, path);
                webSocket.send("{\"timestamp\":\"" + System.currentTimeMillis() + "\"}");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Map<String, String> message = new LinkedHashMap<>();
                try {
                    JSONObject json = new JSONObject(text);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        message.put(key, json.optString(key));
                    }
                } catch (JSONException e) {
                    message.put("", text);
                }
                record(path, message);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                openSockets.remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                openSockets.remove(webSocket);
            }
        });
    }
}
