package com.renrelin.standin;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The stand-in's endpoints for the carrier portal API, apiv2.php, each working on the stand-in's stored state.
 * Portal replies are {errorCode, message, data}, errorCode 0 meaning success. Registration OTPs
 * are issued under the key "portal:" + phone (StandInServer.portalOtpFor). Also the wallet API's
 * settings and gift-code endpoints (user/setting, user/get-setting, ctv/enter-ctv-code).
 */
class PortalApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s) {
        s.portalRoute("getCaptcha", call -> {
            String sid = UUID.randomUUID().toString().replace("-", "");
            s.captchas.put(sid, String.format("%05d", RANDOM.nextInt(100000)));
            JSONObject data = new JSONObject();
            data.put("sid", sid);
            data.put("url", s.url("/captcha/" + sid + ".png"));
            return reply(0, "", data);
        });
        s.context("/captcha/", exchange -> {
            String sid = exchange.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
            String text;
            synchronized (s) {
                text = s.captchas.get(sid);
            }
            byte[] png = text == null ? new byte[0] : picture(text);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(text == null ? 404 : 200, png.length == 0 ? -1 : png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        s.portalRoute("getOtp", call -> {
            if (!call.has("msisdn")) return reply(1, "Vui lòng nhập số điện thoại", null);
            if (s.portalAccounts.containsKey(call.get("msisdn"))) return reply(1, "Số điện thoại đã được đăng ký", null);
            s.issueOtp("portal:" + call.get("msisdn"));
            return reply(0, "Mã OTP đã được gửi tới số " + call.get("msisdn"), null);
        });
        s.portalRoute("registerV2", call -> {
            String expected = call.has("sid") ? s.captchas.remove(call.get("sid")) : null;
            if (expected == null || !expected.equalsIgnoreCase(call.get("captcha"))) {
                return reply(2, "Mã bảo mật không đúng", null);
            }
            String phone = call.get("username");
            if (!call.has("username", "password", "otp_code")) return reply(1, "Vui lòng nhập đầy đủ thông tin", null);
            if (!call.get("password").equals(call.get("password_again"))) return reply(3, "Mật khẩu nhập lại không khớp", null);
            if (s.portalAccounts.containsKey(phone)) return reply(1, "Số điện thoại đã được đăng ký", null);
            JSONObject otpError = s.checkOtp("portal:" + phone, call.get("otp_code"));
            if (otpError != null) return reply(4, otpError.getString("message"), null);
            s.createPortalAccount(phone, call.get("password"));
            return reply(0, "Đăng ký thành công", null);
        });
        s.portalRoute("getSignin3", call -> {
            StandInServer.PortalAccount account = s.portalAccounts.get(call.get("username"));
            if (account == null || !account.password.equals(call.get("password"))) {
                return reply(1, "Sai số điện thoại hoặc mật khẩu", null);
            }
            return reply(0, "", newSession(s, account));
        });
        s.portalRoute("reToken", call -> {
            StandInServer.PortalAccount account = find(s, a -> call.has("keyRefresh") && call.get("keyRefresh").equals(a.keyRefresh));
            if (account == null) return reply(2, "Phiên đăng nhập đã hết hạn", null);
            return reply(0, "", newSession(s, account));
        });
        s.portalRoute("viewAccountInfo", call -> {
            StandInServer.PortalAccount account = find(s, a -> call.has("token") && call.get("token").equals(a.token));
            if (account == null) return reply(2, "Phiên đăng nhập đã hết hạn", null);
            JSONObject data = new JSONObject();
            data.put("msisdn", account.phone);
            for (Map.Entry<String, Long> balance : account.balances.entrySet()) {
                data.put(balance.getKey(), balance.getValue() + " đồng");
            }
            return reply(0, "", data);
        });

        // Wallet settings (SettingsFragment) and gift codes (CouponFragment).
        s.authedRoute("user/get-setting", call -> StandInServer.ok(settings(call.account)));
        s.authedRoute("user/setting", call -> {
            if (!call.has("share_location", "login_alert", "fingerprint")) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin");
            }
            call.account.shareLocation = Integer.parseInt(call.get("share_location"));
            call.account.loginAlert = Integer.parseInt(call.get("login_alert"));
            call.account.fingerprint = Integer.parseInt(call.get("fingerprint"));
            return StandInServer.ok(settings(call.account));
        });
        s.authedRoute("ctv/enter-ctv-code", call -> {
            StandInServer.Account referrer = null;
            for (StandInServer.Account account : s.accounts.values()) {
                if (String.valueOf(account.id).equals(call.get("id"))) referrer = account;
            }
            if (referrer == null || referrer == call.account) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Mã không hợp lệ");
            }
            if (call.account.referrerId != 0) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Bạn đã nhập mã rồi");
            call.account.referrerId = referrer.id;
            JSONObject data = new JSONObject();
            data.put("success", 1);
            return StandInServer.ok(data);
        });
    }

    static JSONObject settings(StandInServer.Account account) throws Exception {
        JSONObject data = new JSONObject();
        data.put("share_location", account.shareLocation);
        data.put("login_alert", account.loginAlert);
        data.put("fingerprint", account.fingerprint);
        return data;
    }

    static JSONObject newSession(StandInServer s, StandInServer.PortalAccount account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.keyRefresh = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject();
        data.put("token", account.token);
        data.put("keyRefresh", account.keyRefresh);
        return data;
    }

    static StandInServer.PortalAccount find(StandInServer s, java.util.function.Predicate<StandInServer.PortalAccount> test) {
        for (StandInServer.PortalAccount account : s.portalAccounts.values()) {
            if (test.test(account)) return account;
        }
        return null;
    }

    static JSONObject reply(int errorCode, String message, Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("errorCode", errorCode);
        reply.put("message", message);
        reply.put("data", data == null ? JSONObject.NULL : data);
        return reply;
    }

    /** The captcha picture: its digits drawn as plain bars, one group of strokes per digit. */
    static byte[] picture(String text) throws java.io.IOException {
        BufferedImage image = new BufferedImage(12 * text.length() + 8, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // Seven-segment strokes: a top, b upper right, c lower right, d bottom, e lower left,
        // f upper left, g middle.
        String[] segments = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};
        for (int i = 0; i < text.length(); i++) {
            int x = 4 + 12 * i;
            for (char seg : segments[text.charAt(i) - '0'].toCharArray()) {
                switch (seg) {
                    case 'a': g.fillRect(x, 3, 8, 2); break;
                    case 'b': g.fillRect(x + 7, 3, 2, 9); break;
                    case 'c': g.fillRect(x + 7, 12, 2, 9); break;
                    case 'd': g.fillRect(x, 19, 8, 2); break;
                    case 'e': g.fillRect(x, 12, 2, 9); break;
                    case 'f': g.fillRect(x, 3, 2, 9); break;
                    default: g.fillRect(x, 11, 8, 2); break;
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
