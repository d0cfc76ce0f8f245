/*
 * Backend replacement: a stand-in for the app's web backend and its update file, which can't be
 * had here. It keeps its state in memory, seeded from seed.json beside this file, and answers each
 * form POST by its "action" from that state. It serves site_url's address (port 8470 on this
 * machine) over HTTP and, when a key store is given as javax.net.ssl.trustStore (the tests' self-
 * signed one for update-host.example), update.json over HTTPS on 443. No SMS is sent: the app
 * compares the code itself.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    public static final int PORT = 8470;
    static final int LITRE_PRICE = 3000;
    static final int REFERRAL_LITRES = 60;
    static Backend running;

    public JSONObject state;
    /** The update file served to the update check; read from update.json at each start. */
    public String update;
    HttpServer http, https;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend replacement on http://localhost:" + PORT + "/api");
    }

    /** Starts the servers once per JVM; each call lays the state anew from the files. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend();
            running.listen();
        }
        running.state = new JSONObject(read("seed.json"));
        running.update = read("update.json");
        return running;
    }

    /** Closes the servers, as a backend that can't be reached; start() opens them again. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            if (running.https != null) {
                running.https.stop(0);
            }
            running = null;
        }
    }

    static String read(String name) throws IOException {
        return Files.readString(Path.of("stubs/backend", name));
    }

    void listen() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/api", this::answer);
        http.start();
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        if (keyStore != null) {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keyStore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/app-update/update.json", exchange -> reply(exchange, update));
            https.start();
        }
    }

    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String out;
        try {
            synchronized (this) {
                out = act(p);
            }
        } catch (JSONException | RuntimeException e) {
            out = fail(String.valueOf(e.getMessage()));
        }
        reply(exchange, out);
    }

    static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    String act(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "");
        String userId = p.getOrDefault("userId", "");
        switch (action) {
            case "sendRegisterSms": {
                String number = p.get("number");
                if ("user".equals(p.get("type"))) {
                    return new JSONObject().put("exist", find("users", "number", number) != null).toString();
                }
                JSONObject owner = find("owners", "number", number);
                return owner == null ? new JSONObject().put("exist", false).toString()
                        : new JSONObject().put("exist", true).put("userId", owner.get("id")).toString();
            }
            case "registerSimpleUser":
                return register(p.get("number"), p.get("referral_code"));
            case "passLogin": {
                JSONObject center = find("centers", "number", p.get("username"));
                if (center == null || !center.getString("pass").equals(p.get("pass"))) {
                    return fail("شماره یا رمز عبور نادرست است");
                }
                return new JSONObject().put("status", true).put("userId", center.get("id")).toString();
            }
            case "getUserData":
                return userData(userId);
            case "getOwnerData": {
                JSONObject owner = find("owners", "id", userId);
                if (owner == null) {
                    return fail("فروشگاه یافت نشد");
                }
                return new JSONObject().put("display_name", owner.get("store_name"))
                        .put("money_transactions", moneyTransactions("ownerId", userId)).toString();
            }
            case "getAllOwners":
                return select("owners", null, null, "id", "points", "address", "office_number", "description",
                        "store_name", "number").toString();
            case "checkOwner": {
                JSONObject owner = find("owners", "id", p.get("ownerId"));
                return owner == null ? new JSONObject().put("exist", false).toString()
                        : new JSONObject().put("exist", true).put("display_name", owner.get("store_name")).toString();
            }
            case "ReportUser": {
                String text = p.containsKey("text") ? p.get("text") : p.getOrDefault("report", "");
                state.getJSONArray("reports").put(new JSONObject().put("ownerId", p.getOrDefault("ownerId", ""))
                        .put("userId", userId).put("text", text).put("time", now()));
                return new JSONObject().put("status", true).toString();
            }
            case "getFuelCenters":
                return select("centers", null, null, "id", "display_name", "address", "type", "number", "description").toString();
            case "requestFuel":
                return requestFuel(p.get("centerId"), userId, p.get("amount"), p.get("nozel"), p.get("type"));
            case "getCenterTransactions": {
                JSONObject center = find("centers", "id", userId);
                if (center == null) {
                    return fail("جایگاه یافت نشد");
                }
                return new JSONObject().put("display_name", center.get("display_name"))
                        .put("transactions", fuelTransactions("centerId", userId)).toString();
            }
            case "getReferrals":
                return select("users", "referrer", userId, "number", "display_name", "time").toString();
            case "getReports": {
                JSONArray out = select("reports", "ownerId", userId, "userId", "text", "time");
                for (int i = 0; i < out.length(); i++) {
                    JSONObject by = find("users", "id", out.getJSONObject(i).getString("userId"));
                    out.getJSONObject(i).put("title", "گزارش " + (by == null ? "کاربر ناشناس" : by.getString("number")));
                }
                return out.toString();
            }
            default:
                return fail("unknown action: " + action);
        }
    }

    String register(String number, String referralCode) throws JSONException {
        JSONObject user = find("users", "number", number);
        if (user == null) {
            JSONObject referrer = referralCode == null ? null : find("users", "id", referralCode);
            if (referralCode != null && referrer == null) {
                return fail("کد معرف نادرست است");
            }
            JSONArray users = state.getJSONArray("users");
            user = new JSONObject().put("id", String.valueOf(1001 + users.length())).put("number", number)
                    .put("display_name", "false").put("fuel_wallet", 0).put("money_wallet", 0)
                    .put("pending_wallet", referrer == null ? 0 : REFERRAL_LITRES)
                    .put("referrer", referrer == null ? "" : referralCode).put("time", now());
            users.put(user);
        }
        return new JSONObject().put("status", true).put("userId", user.get("id")).toString();
    }

    String userData(String userId) throws JSONException {
        JSONObject user = find("users", "id", userId);
        if (user == null) {
            return fail("کاربر یافت نشد");
        }
        return copy(user, "fuel_wallet", "pending_wallet", "money_wallet").put("min_buy", state.get("min_buy"))
                .put("transactions", fuelTransactions("userId", userId))
                .put("money_transactions", moneyTransactions("userId", userId)).toString();
    }

    /** The fuel transactions whose field is id, named for both the customer and the station. */
    JSONArray fuelTransactions(String field, String id) throws JSONException {
        JSONArray out = select("fuel_transactions", field, id, "id", "time", "amount", "fuel_type", "nozel", "userId", "centerId");
        for (int i = 0; i < out.length(); i++) {
            JSONObject t = out.getJSONObject(i);
            t.put("fuel_center", find("centers", "id", t.getString("centerId")).get("display_name"))
                    .put("from_user", find("users", "id", t.getString("userId")).get("number"))
                    .put("from_user_id", t.get("userId"));
        }
        return out;
    }

    JSONArray moneyTransactions(String field, String id) throws JSONException {
        JSONArray out = select("money_transactions", field, id, "id", "time", "status", "amount", "amount_to_owner",
                "description_text", "userId", "ownerId");
        for (int i = 0; i < out.length(); i++) {
            JSONObject t = out.getJSONObject(i);
            t.put("from_user", find("users", "id", t.getString("userId")).get("number"))
                    .put("to_user", find("owners", "id", t.getString("ownerId")).get("store_name"));
        }
        return out;
    }

    String requestFuel(String centerId, String userId, String amount, String nozel, String type) throws JSONException {
        JSONObject center = find("centers", "id", centerId);
        JSONObject user = find("users", "id", userId);
        if (center == null || user == null) {
            return fail("جایگاه یا کاربر یافت نشد");
        }
        int cost = Integer.parseInt(amount) * LITRE_PRICE;
        if (user.getInt("fuel_wallet") < cost) {
            return fail("موجودی کیف پول ناکافی است");
        }
        user.put("fuel_wallet", user.getInt("fuel_wallet") - cost);
        JSONArray all = state.getJSONArray("fuel_transactions");
        all.put(new JSONObject().put("id", String.valueOf(all.length() + 1)).put("time", now()).put("userId", userId)
                .put("centerId", centerId).put("amount", amount).put("fuel_type", type).put("nozel", nozel));
        return new JSONObject().put("status", true).toString();
    }

    JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Copies of the rows of table whose field is value (every row when field is null). */
    JSONArray select(String table, String field, String value, String... fields) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (field == null || rows.getJSONObject(i).getString(field).equals(value)) {
                out.put(copy(rows.getJSONObject(i), fields));
            }
        }
        return out;
    }

    static JSONObject copy(JSONObject from, String... fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : fields) {
            out.put(field, from.get(field));
        }
        return out;
    }

    static String fail(String msg) {
        try {
            return new JSONObject().put("status", false).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
    }
}
