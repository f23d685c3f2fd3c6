package com.renrelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to and that cannot be had here: the wallet API
 * (https://api.paywallet.example/api/), the carrier portal API (apiv2.php) and the eKYC session API.
 * It runs on loopback on a free port and keeps its state in memory: accounts (passwords stored as
 * the app sends them, md5), login tokens, issued OTPs, wallet balances and the lists the app
 * creates. Wallet replies use the envelope {status, code, message, data}; the app reaches it
 * through the system property renrelin.api.base (see README).
 */
public class StandInServer {
    public static final String SUCCESS = "SUCCESS";
    public static final String LOGIN_FAIL = "LOGIN_FAIL";
    public static final String PWERR = "PWERR";
    public static final String PWMAX = "PWMAX";
    public static final String OTPERR = "OTPERR";
    public static final String OTPMAX = "OTPMAX";
    public static final String INVALID_PARAMS = "INVALID_PARAMS";
    static final int MAX_TRIES = 5;

    /** What a handler gets: the path's query and body values, and the caller's account if any. */
    public static class Call {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public Account account;

        public String get(String name) {
            return params.get(name);
        }

        public boolean has(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value == null || value.isEmpty()) return false;
            }
            return true;
        }
    }

    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    public static class Account {
        public final int id;
        public final String phone;
        public String passwordMd5;
        public String name = "";
        public String email = "";
        public long balance;
        public String token;
        public int wrongPasswords;
        public String ekyc = "NONE";
        /** Identity and address fields as user/update-info stored them (identification_no, birth ...). */
        public final Map<String, String> info = new HashMap<>();
        public boolean walletOpened;
        public String walletAccountNumber;
        /** Contact phone given with user/update-info (the login phone stays the account's key). */
        public String contactPhone = "";
        /** Key handed out by user/forget-password-confirm, taken by user/set-password. */
        public String resetKey;
        /** Address from user/update-address: area ids, house number and the full text. */
        public String province = "", district = "", commune = "", address = "", fullAddress = "";
        /** Communes chosen with transfer-money/request-area. */
        public final java.util.List<Integer> areas = new java.util.ArrayList<>();
        /** Two-step verification: on/off, the default type and the account's methods. */
        public boolean twoStep;
        public String defaultSecurityType = "";
        public final java.util.List<SecurityItem> securityItems = new java.util.ArrayList<>();
        /** Wallet history rows (wallet/history), newest last; see move(). */
        public final java.util.List<JSONObject> history = new java.util.ArrayList<>();
        /** The settings the app saves with user/setting (share_location, login_alert, fingerprint). */
        public int shareLocation, loginAlert, fingerprint;
        /** Id of the account whose gift code (ctv/enter-ctv-code) this account entered; 0 for none. */
        public int referrerId;

        Account(int id, String phone, String passwordMd5) {
            this.id = id;
            this.phone = phone;
            this.passwordMd5 = passwordMd5;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> walletRoutes = new HashMap<>();
    private final Map<String, Handler> authedRoutes = new HashMap<>();
    private final Map<String, Handler> portalRoutes = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    /** Pending registrations: phone -> md5 password given with the request. */
    final Map<String, String> pendingRegistrations = new HashMap<>();
    /** Logins waiting for their two-step code: temp token -> account. */
    final Map<String, Account> pendingLogins = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private int nextSecurityItemId = 1;
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Integer> otpTries = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject areas;
    private int nextAccountId = 1;
    private int nextTransactionId = 1;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/api/", this::serveWallet);
        http.createContext("/files/", this::serveFile);
        http.createContext("/apiv2.php/", this::servePortal);
        try (InputStream in = StandInServer.class.getResourceAsStream("areas.json")) {
            areas = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        WalletApi.register(this);
        HomeApi.register(this);
        PortalApi.register(this);
        AccountApi.register(this);
        TopupApi.register(this);
        DepositBillApi.register(this);
        MoneyApi.register(this);
        EkycApi.register(this);
        VerifyApi.register(this);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base of the wallet API, to be given to the app as renrelin.api.base. */
    public String walletUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Starts a server and points the app's API setting at it. */
    public static StandInServer startForApp() throws IOException {
        StandInServer server = new StandInServer().start();
        System.setProperty("renrelin.api.base", server.walletUrl());
        System.setProperty("renrelin.portal.base", server.portalUrl());
        return server;
    }

    /** A path under /apiv2.php/ (the carrier portal API); the handler builds the whole reply. */
    public void portalRoute(String path, Handler handler) {
        portalRoutes.put(path, handler);
    }

    /** Base of the carrier portal API, given to the app as renrelin.portal.base. */
    public String portalUrl() {
        return url("/apiv2.php/");
    }

    /** Any other HTTP context on this server (the eKYC session API takes multipart uploads). */
    public void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void route(String path, Handler handler) {
        walletRoutes.put(path, handler);
    }

    /** The handler registered so far for an authed path (another area may add to its reply). */
    Handler authedHandler(String path) {
        return authedRoutes.get(path);
    }

    /** A route that needs the apptoken header of a logged-in account. */
    public void authedRoute(String path, Handler handler) {
        authedRoutes.put(path, handler);
    }

    JSONObject areas() {
        return areas;
    }

    // ---- accounts and OTPs -----------------------------------------------------------------

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    public synchronized Account createAccount(String phone, String passwordMd5) {
        Account account = new Account(nextAccountId++, phone, passwordMd5);
        accounts.put(phone, account);
        return account;
    }

    public synchronized String issueToken(Account account) {
        if (account.token != null) tokens.remove(account.token);
        account.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(account.token, account);
        return account.token;
    }

    /** Issues a new 6-digit OTP for key (a phone number or a request id), as an SMS would carry it. */
    public synchronized String issueOtp(String key) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(key, otp);
        otpTries.put(key, 0);
        return otp;
    }

    /** The last OTP issued for key and not used yet: what the person would read in the SMS. */
    public synchronized String otpFor(String key) {
        return otps.get(key);
    }

    /** Checks an OTP: null when it matches (and is used up), else the error envelope. */
    synchronized JSONObject checkOtp(String key, String otp) throws JSONException {
        String expected = otps.get(key);
        if (expected == null) return fail(OTPERR, "Mã xác nhận không hợp lệ");
        int tries = otpTries.getOrDefault(key, 0);
        if (tries >= MAX_TRIES) return fail(OTPMAX, "Nhập sai mã xác nhận quá số lần cho phép");
        if (!expected.equals(otp)) {
            otpTries.put(key, tries + 1);
            return fail(tries + 1 >= MAX_TRIES ? OTPMAX : OTPERR, "Mã xác nhận không đúng");
        }
        otps.remove(key);
        otpTries.remove(key);
        return null;
    }

    /** One two-step verification method of an account: a TOTP key, an e-mail address or a phone. */
    public static class SecurityItem {
        public final int id;
        public final String type;
        /** The address or number the codes go to; for TOTP a label. */
        public final String name;
        /** Base32 key of a TOTP item. */
        public final String secret;
        public int verifyStatus;
        public boolean isDefault;
        public int priority;
        public final long createdAt = System.currentTimeMillis() / 1000;

        SecurityItem(int id, String type, String name, String secret) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.secret = secret;
        }
    }

    /** Adds an unverified two-step method to the account (TOTP items get a new random key). */
    public synchronized SecurityItem addSecurityItem(Account account, String type, String name) {
        byte[] key = new byte[20];
        random.nextBytes(key);
        SecurityItem item = new SecurityItem(nextSecurityItemId++, type, name,
                "TOTP".equals(type) ? AccountApi.base32(key) : "");
        account.securityItems.add(item);
        return item;
    }

    /** Sends a mail: the last one to an address is what the person would read in that mailbox. */
    synchronized void mail(String address, String text) {
        mails.put(address, text);
    }

    public synchronized String mailFor(String address) {
        return mails.get(address);
    }

    /**
     * Moves money on an account's wallet (amount below 0 takes it out): changes the balance and
     * adds a row to its wallet history, returned so the caller can fill in the row's details.
     */
    public synchronized JSONObject move(Account account, long amount, String transType, String description)
            throws JSONException {
        account.balance += amount;
        JSONObject row = new JSONObject();
        row.put("id", nextTransactionId++);
        row.put("amount", amount);
        row.put("description", description);
        row.put("trans_type", transType);
        row.put("response_desc", "Thành công");
        row.put("create_date", System.currentTimeMillis() / 1000);
        row.put("scheduler_id", "");
        row.put("reference_number", "");
        row.put("number", "");
        row.put("provider", "");
        row.put("bill_code", "");
        row.put("quantity", 0);
        account.history.add(row);
        return row;
    }

    // ---- envelope ---------------------------------------------------------------------------

    public static JSONObject ok(Object data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("code", SUCCESS);
        reply.put("message", "Thành công");
        reply.put("data", data == null ? JSONObject.NULL : data);
        return reply;
    }

    public static JSONObject fail(String code, String message) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("status", 0);
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", JSONObject.NULL);
        return reply;
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serveWallet(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length()).trim();
        JSONObject reply;
        try {
            Call call = readCall(exchange);
            Handler handler = walletRoutes.get(path);
            if (handler == null && authedRoutes.containsKey(path)) {
                synchronized (this) {
                    call.account = tokens.get(call.headers.get("apptoken"));
                }
                handler = call.account == null ? c -> fail(LOGIN_FAIL, "Phiên đăng nhập không hợp lệ")
                        : authedRoutes.get(path);
            }
            if (handler == null) {
                send(exchange, 404, "{\"status\":0,\"code\":\"NOT_FOUND\",\"message\":\"" + path + "\"}");
                return;
            }
            synchronized (this) {
                reply = handler.handle(call);
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"status\":0,\"code\":\"ERROR\",\"message\":\"" + e + "\"}");
            return;
        }
        send(exchange, 200, reply.toString());
    }

    private void servePortal(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/apiv2.php/".length());
        Handler handler = portalRoutes.get(path);
        if (handler == null) {
            send(exchange, 404, "{\"errorCode\":\"404\",\"message\":\"" + path + "\"}");
            return;
        }
        try {
            Call call = readCall(exchange);
            JSONObject reply;
            synchronized (this) {
                reply = handler.handle(call);
            }
            send(exchange, 200, reply.toString());
        } catch (Exception e) {
            send(exchange, 500, "{\"errorCode\":\"500\",\"message\":\"" + e + "\"}");
        }
    }

    /** Static files (banner pictures) stored beside this class. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        try (InputStream in = name.matches("[a-z_]+\\.png") ? StandInServer.class.getResourceAsStream(name) : null) {
            if (in == null) {
                send(exchange, 404, "{}");
                return;
            }
            byte[] bytes = in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Absolute URL of a path on this server ("/files/x.png"). */
    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    private static Call readCall(HttpExchange exchange) throws IOException, JSONException {
        Call call = new Call();
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String text = body.toString(StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = json.get(key);
                call.params.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
            }
        }
        return call;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- home and background (HomeApi) --------------------------------------------------------

    /** The carriers' data packages the package3g endpoint lists. */
    public final JSONArray dataPackages = HomeApi.defaultDataPackages();
    /** Push tokens sent with user/save-reg-id: token -> phone of the account it came with ("" for none). */
    public final Map<String, String> regIds = new LinkedHashMap<>();

    // ---- carrier portal (PortalApi) ---------------------------------------------------------

    /** A carrier portal login: its password, session token, refresh key and account balances. */
    public static class PortalAccount {
        public final String phone;
        public String password;
        public String token;
        public String keyRefresh;
        /** Balances in dong by account name: "account_1" main, "account_10", "account_22", "account_34". */
        public final Map<String, Long> balances = new LinkedHashMap<>();

        PortalAccount(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    final Map<String, PortalAccount> portalAccounts = new LinkedHashMap<>();
    /** Captchas issued by getCaptcha and not used yet: sid -> the text the picture shows. */
    final Map<String, String> captchas = new LinkedHashMap<>();

    public synchronized PortalAccount portalAccount(String phone) {
        return portalAccounts.get(phone);
    }

    public synchronized PortalAccount createPortalAccount(String phone, String password) {
        PortalAccount account = new PortalAccount(phone, password);
        account.balances.put("account_1", 0L);
        portalAccounts.put(phone, account);
        return account;
    }

    /** The text of the captcha picture issued last and not used yet: what the person reads off it. */
    public synchronized String lastCaptcha() {
        String text = null;
        for (String value : captchas.values()) {
            text = value;
        }
        return text;
    }

    /** The OTP the portal last sent by SMS to phone for a registration, not used yet. */
    public String portalOtpFor(String phone) {
        return otpFor("portal:" + phone);
    }

    static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) array.put(item);
        return array;
    }
}
