package com.renrelin.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * The stand-in's endpoints for the wallet's ekyc endpoints and the eKYC session API, each working on the stand-in's stored state.
 * <p>
 * Wallet side: {@code ekyc/init-session} opens a session for the logged-in account (the reply hands
 * out this server as the eKYC endpoint, its partner code, the session id and the session token);
 * {@code ekyc/client-callback} takes the module's outcome for that session.
 * <p>
 * Session API ({@code /api/partner/lv1/sdk/v1/session/...}, headers LEVEL1_SESSION_TOKEN and
 * PARTNER_CODE): start hands out the video plan; check/selfie, check/id-card-front and
 * check/id-card-back take multipart image uploads (what is not an image, or is too dark or too
 * light, is refused; the third refusal of a picture ends its attempts);
 * check/info reads the card back (number and type from the session, name from the account, the
 * other fields from what the account last confirmed); confirm/info checks and stores the person's
 * data; submit takes the video and its step times; quit closes the session. Errors are 4xx with
 * {code, errorCode, errorMessage}; a missing, closed or expired session is 401 (a closed one
 * still takes the quit log).
 */
public class EkycApi {
    public static final String PARTNER_CODE = "PAYWALLET";
    static final String SESSION_PATH = "/api/partner/lv1/sdk/v1/session/";
    static final long SESSION_TTL_MS = 30 * 60 * 1000L;
    static final int MAX_CHECK_FAILURES = 3;

    private static final Map<StandInServer, EkycApi> BY_SERVER = new WeakHashMap<>();

    /** One eKYC session, as the server stores it. */
    public static class Session {
        public final String id = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public final StandInServer.Account account;
        /** As the wallet received it: CMND, CMNDQD or PASSPORT. */
        public final String idCardType;
        public final String idCardNo;
        public long expiresAt = System.currentTimeMillis() + SESSION_TTL_MS;
        public boolean closed;
        public JSONObject device;
        public String pin;
        public String[] steps;
        public String turnHeadDirection;
        public String idCardPosition;
        public String videoSessionId;
        /** Uploaded pictures by part name: selfie, idCardFront, idCardBack. */
        public final Map<String, byte[]> images = new HashMap<>();
        public final Map<String, Integer> failedChecks = new HashMap<>();
        public boolean infoRead;
        public JSONObject confirmedInfo;
        public byte[] video;
        public JSONObject videoStepTimes;
        public String quitStep;
        public String result;

        Session(StandInServer.Account account, String idCardType, String idCardNo) {
            this.account = account;
            this.idCardType = idCardType;
            this.idCardNo = idCardNo;
        }

        boolean isPassport() {
            return "PASSPORT".equals(idCardType);
        }
    }

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    public final List<Session> sessions = new ArrayList<>();
    /** What each account last confirmed, read back by check/info in later sessions. */
    final Map<StandInServer.Account, JSONObject> confirmedByAccount = new HashMap<>();

    private EkycApi(StandInServer s) {
        this.s = s;
    }

    public static EkycApi of(StandInServer s) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(s);
        }
    }

    static void register(StandInServer s) {
        EkycApi api = new EkycApi(s);
        synchronized (BY_SERVER) {
            BY_SERVER.put(s, api);
        }
        s.authedRoute("ekyc/init-session", api::initSession);
        s.authedRoute("ekyc/client-callback", api::clientCallback);
        s.context(SESSION_PATH, api::serveSession);
    }

    /** The last session opened for an account. */
    public Session sessionOf(StandInServer.Account account) {
        synchronized (s) {
            for (int i = sessions.size() - 1; i >= 0; i--) {
                if (sessions.get(i).account == account) return sessions.get(i);
            }
            return null;
        }
    }

    // ---- wallet side --------------------------------------------------------------------------

    private JSONObject initSession(StandInServer.Call call) throws JSONException {
        String type = call.get("idCardType");
        String number = call.get("idCardNo") == null ? "" : call.get("idCardNo").trim();
        if (type == null || !type.matches("CMND|CMNDQD|PASSPORT")) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Loại giấy tờ không hợp lệ");
        }
        boolean valid = "PASSPORT".equals(type) ? number.matches("[A-Za-z0-9]{8,9}") : number.matches("\\d{9}|\\d{12}");
        if (!valid) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số giấy tờ không hợp lệ");
        }
        // One open session per account: a new one closes the earlier ones.
        for (Session old : sessions) {
            if (old.account == call.account) old.closed = true;
        }
        Session session = new Session(call.account, type, number);
        sessions.add(session);
        JSONObject data = new JSONObject();
        data.put("ekyc", true);
        data.put("endpoint", s.url(""));
        data.put("partnerCode", PARTNER_CODE);
        data.put("sessionId", session.id);
        data.put("token", session.token);
        return StandInServer.ok(data);
    }

    private JSONObject clientCallback(StandInServer.Call call) throws JSONException {
        Session session = null;
        for (Session candidate : sessions) {
            if (candidate.id.equals(call.get("sessionId")) && candidate.account == call.account) session = candidate;
        }
        if (session == null || call.get("result") == null) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Phiên định danh không tồn tại");
        }
        if ("FINISHED".equals(call.get("result")) && session.video == null) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Phiên định danh chưa hoàn tất");
        }
        session.result = call.get("result");
        session.closed = true;
        JSONObject reply = StandInServer.ok(null);
        if ("FINISHED".equals(session.result)) {
            reply.put("message", "Hồ sơ định danh đã được gửi. Kết quả sẽ được thông báo sau khi xét duyệt");
        }
        return reply;
    }

    // ---- session API --------------------------------------------------------------------------

    private void serveSession(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(SESSION_PATH.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status;
        JSONObject reply;
        try {
            synchronized (s) {
                Session session = null;
                String token = exchange.getRequestHeaders().getFirst("LEVEL1_SESSION_TOKEN");
                for (Session candidate : sessions) {
                    if (candidate.token.equals(token)) session = candidate;
                }
                // The module logs its quit step while the host reports the run's result on its own
                // queue: a session the result has closed still takes that log, whichever comes first.
                if (session == null || (session.closed && !"quit".equals(path))
                        || session.expiresAt < System.currentTimeMillis()) {
                    status = 401;
                    reply = error(401, "unauthorized", "Phiên làm việc đã hết hạn");
                } else if (!PARTNER_CODE.equals(exchange.getRequestHeaders().getFirst("PARTNER_CODE"))) {
                    status = 403;
                    reply = error(403, "invalid-partner", "Đối tác không hợp lệ");
                } else {
                    reply = handle(session, path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    status = reply.getInt("code");
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject handle(Session session, String path, String contentType, byte[] body) throws JSONException {
        switch (path) {
            case "start":
                return start(session, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "check/selfie":
                return checkImage(session, "selfie", multipart(contentType, body), null);
            case "check/id-card-front":
                return checkImage(session, "idCardFront", multipart(contentType, body), "selfie");
            case "check/id-card-back":
                return checkImage(session, "idCardBack", multipart(contentType, body), "idCardFront");
            case "check/info":
                return info(session);
            case "confirm/info":
                return confirm(session, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "submit":
                return submit(session, multipart(contentType, body));
            case "quit":
                session.quitStep = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("quitStep", null);
                session.closed = true;
                return success();
            default:
                return error(404, "not-found", path);
        }
    }

    private JSONObject start(Session session, JSONObject device) throws JSONException {
        if ("WAITING".equals(session.account.ekyc)) {
            return error(400, "cif-has-video-in-process", null);
        }
        if ("APPROVE".equals(session.account.ekyc)) {
            return error(400, "cif-has-approved-video", null);
        }
        session.device = device;
        session.pin = String.format("%04d", random.nextInt(10000));
        // A passport holder turns the head; an ID card is shown to the camera.
        session.steps = new String[]{"PIN", session.isPassport() ? "TURN_HEAD" : "ID_CARD"};
        session.turnHeadDirection = random.nextBoolean() ? "LEFT" : "RIGHT";
        session.idCardPosition = random.nextBoolean() ? "TOP" : "BOTTOM";
        session.videoSessionId = UUID.randomUUID().toString();
        JSONObject reply = success();
        reply.put("pin", session.pin);
        reply.put("steps", StandInServer.array((Object[]) session.steps));
        reply.put("turnHeadDirection", session.turnHeadDirection);
        reply.put("idCardPosition", session.idCardPosition);
        reply.put("videoSessionId", session.videoSessionId);
        return reply;
    }

    /** Stores the uploaded picture when it is one; needs the session started and the previous picture. */
    private JSONObject checkImage(Session session, String part, Map<String, byte[]> parts, String before) throws JSONException {
        if (session.pin == null || (before != null && !session.images.containsKey(before)) || !parts.containsKey(part)) {
            return error(400, "invalid-param", "Yêu cầu không hợp lệ");
        }
        BufferedImage image = image(parts.get(part));
        String[] refusal = image == null ? new String[]{"unsupported-image", "Ảnh không hợp lệ, vui lòng chụp lại"}
                : brightness(image) < 20 ? new String[]{"lvl1-photo-too-dark", "Ảnh quá tối, vui lòng chụp lại"}
                : brightness(image) > 235 ? new String[]{"lvl1-photo-too-light", "Ảnh quá sáng, vui lòng chụp lại"} : null;
        if (refusal != null) {
            int failures = session.failedChecks.merge(part, 1, Integer::sum);
            if (failures >= MAX_CHECK_FAILURES) {
                return error(400, "lvl1-maximum-attempts-exceeded", "Quá số lần thử cho phép");
            }
            return error(400, refusal[0], refusal[1]);
        }
        session.images.put(part, parts.get(part));
        return success();
    }

    private JSONObject info(Session session) throws JSONException {
        if (!session.images.containsKey("idCardFront") || (!session.isPassport() && !session.images.containsKey("idCardBack"))) {
            return error(400, "invalid-param", "Chưa chụp đủ giấy tờ");
        }
        session.infoRead = true;
        JSONObject confirmed = session.confirmedInfo != null ? session.confirmedInfo : confirmedByAccount.get(session.account);
        JSONObject reply = success();
        reply.put("idCardNo", session.idCardNo);
        reply.put("idCardType", moduleType(session.idCardType));
        reply.put("fullname", session.account.name.toUpperCase());
        for (String key : new String[]{"birthDate", "gender", "address", "issueDate", "issuePlace", "expiryDate"}) {
            reply.put(key, confirmed == null ? JSONObject.NULL : confirmed.opt(key));
        }
        reply.put("faceExisted", session.images.containsKey("selfie"));
        reply.put("faceMatched", session.images.containsKey("selfie"));
        return reply;
    }

    private JSONObject confirm(Session session, JSONObject info) throws JSONException {
        if (!session.infoRead) {
            return error(400, "invalid-param", "Chưa đọc thông tin giấy tờ");
        }
        for (String key : new String[]{"fullname", "birthDate", "gender", "address", "issueDate", "issuePlace"}) {
            if (info.optString(key, "").trim().isEmpty()) return error(400, "invalid-param", "Thiếu " + key);
        }
        if (!info.getString("gender").matches("MALE|FEMALE")) {
            return error(400, "invalid-param", "Giới tính không hợp lệ");
        }
        if (!info.getString("fullname").matches("[A-Za-z ]+")
                || !info.getString("fullname").equalsIgnoreCase(session.account.name)) {
            return error(400, "invalid-fullname", "Họ tên không khớp với giấy tờ");
        }
        Date birth = date(info.getString("birthDate"));
        Date issue = date(info.getString("issueDate"));
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -14);
        if (birth == null || birth.after(adult.getTime())) {
            return error(400, "lvl1-birth-date-invalid", "Ngày sinh không hợp lệ");
        }
        if (issue == null || !issue.after(birth) || issue.after(new Date())) {
            return error(400, "lvl1-issue-date-invalid", "Ngày cấp không hợp lệ");
        }
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(issue);
        expiry.add(Calendar.YEAR, session.isPassport() ? 10 : 15);
        if (expiry.getTime().before(new Date())) {
            return error(400, "lvl1-id-card-expired", "Giấy tờ đã hết hạn");
        }
        JSONObject stored = new JSONObject(info.toString());
        stored.put("expiryDate", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()));
        session.confirmedInfo = stored;
        confirmedByAccount.put(session.account, stored);
        return success();
    }

    private JSONObject submit(Session session, Map<String, byte[]> parts) throws JSONException {
        if (session.confirmedInfo == null || !parts.containsKey("video") || parts.get("video").length == 0
                || !parts.containsKey("data")) {
            return error(400, "invalid-param", "Yêu cầu không hợp lệ");
        }
        if ("WAITING".equals(session.account.ekyc)) {
            return error(400, "cif-has-video-in-process", null);
        }
        session.videoStepTimes = new JSONObject(new String(parts.get("data"), StandardCharsets.UTF_8));
        session.video = parts.get("video");
        session.account.ekyc = "WAITING";
        return success();
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The module's names of the ID types (the wallet's CMND and CMNDQD are its CCCD and CMTQD). */
    static String moduleType(String walletType) {
        return "CMND".equals(walletType) ? "CCCD" : "CMNDQD".equals(walletType) ? "CMTQD" : walletType;
    }

    private static Date date(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Mean luminance, 0 to 255, over a grid of samples. */
    private static double brightness(BufferedImage image) {
        double sum = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y += Math.max(1, image.getHeight() / 50)) {
            for (int x = 0; x < image.getWidth(); x += Math.max(1, image.getWidth() / 50)) {
                int rgb = image.getRGB(x, y);
                sum += 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                count++;
            }
        }
        return sum / count;
    }

    private static JSONObject success() throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        return reply;
    }

    private static JSONObject error(int code, String errorCode, String message) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("errorCode", errorCode);
        reply.put("errorMessage", message == null ? JSONObject.NULL : message);
        return reply;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, Math.max(0, next - 2 - (headersEnd + 4)));
                parts.put(name, content.toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
