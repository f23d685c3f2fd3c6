package com.renrelin.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in's endpoints for user security, two-step verification and TOTP, each working on the stand-in's stored state.
 * Two-step methods live on the account (StandInServer.SecurityItem); SMS and e-mail codes are the
 * server's OTPs keyed by the phone or address they go to; TOTP codes are checked with RFC 6238
 * (30 s steps, 6 digits, HMAC-SHA1 as in RFC 4226) against the item's base32 key.
 */
class AccountApi {
    static final String[] TYPES = {"TOTP", "EMAIL", "NOTIFY", "SMS"};
    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static void register(StandInServer s) {
        s.authedRoute("user-security/get-two-step-verification", call -> {
            StandInServer.Account account = call.account;
            JSONArray options = new JSONArray();
            // The app marks the first group as the default one, so the default type goes first.
            if (!account.defaultSecurityType.isEmpty()) options.put(group(account, account.defaultSecurityType));
            for (String type : TYPES) {
                if (!type.equals(account.defaultSecurityType)) options.put(group(account, type));
            }
            JSONObject data = new JSONObject();
            data.put("two_step_verify", account.twoStep ? 1 : 0);
            data.put("options", options);
            return StandInServer.ok(data);
        });
        s.authedRoute("user-security/enable-two-steps-verify", call -> {
            call.account.twoStep = "1".equals(call.get("enable"));
            return message(call.account.twoStep ? "Đã bật xác thực 2 lớp" : "Đã tắt xác thực 2 lớp");
        });
        s.authedRoute("user-security/set-default-security-type", call -> {
            if (!java.util.Arrays.asList(TYPES).contains(call.get("type"))) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Loại xác thực không hợp lệ");
            }
            call.account.defaultSecurityType = call.get("type");
            return message("Đã đặt làm phương thức mặc định");
        });
        s.authedRoute("user-security/get-totp-key", call -> {
            for (StandInServer.SecurityItem item : call.account.securityItems) {
                if (item.type.equals("TOTP")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Tài khoản đã có khóa TOTP");
            }
            StandInServer.SecurityItem item = s.addSecurityItem(call.account, "TOTP", "Khóa TOTP");
            JSONObject data = new JSONObject();
            data.put("secret", item.secret);
            data.put("message", "Đã tạo khóa TOTP");
            return ok(data, "Đã tạo khóa TOTP");
        });
        s.authedRoute("user-security/add-two-step-verification", call -> {
            String type = call.get("type");
            if (!call.has("type", "identification") || !("EMAIL".equals(type) || "SMS".equals(type))) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thông tin không hợp lệ");
            }
            StandInServer.SecurityItem item = s.addSecurityItem(call.account, type, call.get("identification"));
            item.priority = call.has("priority") ? Integer.parseInt(call.get("priority")) : 0;
            return message("Đã thêm " + item.name);
        });
        s.authedRoute("user-security/delete-item-security", call -> {
            StandInServer.SecurityItem item = item(call);
            if (item == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không tìm thấy phương thức xác thực");
            call.account.securityItems.remove(item);
            return message("Đã xóa " + item.name);
        });
        s.authedRoute("user-security/request-confirm", call -> {
            StandInServer.SecurityItem item = item(call);
            if (item == null || item.type.equals("TOTP")) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không tìm thấy phương thức xác thực");
            }
            s.issueOtp(item.name);
            JSONObject data = new JSONObject();
            data.put("message", (item.type.equals("SMS") ? "Mã xác nhận đã được gửi tới số " : "Mã xác nhận đã được gửi tới email ")
                    + item.name);
            return ok(data, "Đã gửi mã xác nhận");
        });
        s.authedRoute("user-security/validate-two-steps-verify", call -> {
            StandInServer.SecurityItem item = item(call);
            if (item == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không tìm thấy phương thức xác thực");
            JSONObject error = checkCode(s, item, call.get("code"));
            if (error != null) return error;
            item.verifyStatus = 1;
            return message("Xác minh thành công");
        });
        s.authedRoute("user-security/set-default-item-security", call -> {
            StandInServer.SecurityItem item = item(call);
            if (item == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không tìm thấy phương thức xác thực");
            for (StandInServer.SecurityItem other : call.account.securityItems) {
                other.isDefault = other == item;
            }
            call.account.defaultSecurityType = item.type;
            return message("Đã đặt " + item.name + " làm mặc định");
        });
    }

    /**
     * The method a two-step login uses: the default one of the default type, else the first
     * verified one; null when the account has no verified method.
     */
    static StandInServer.SecurityItem loginItem(StandInServer.Account account) {
        StandInServer.SecurityItem chosen = null;
        int best = -1;
        for (StandInServer.SecurityItem item : account.securityItems) {
            int rank = item.isDefault ? 2 : item.type.equals(account.defaultSecurityType) ? 1 : 0;
            if (item.verifyStatus == 1 && rank > best) {
                chosen = item;
                best = rank;
            }
        }
        return chosen;
    }

    /** Checks a code for a method: the OTP sent to its phone or address, or its TOTP. */
    static JSONObject checkCode(StandInServer s, StandInServer.SecurityItem item, String code) throws JSONException {
        if (!item.type.equals("TOTP")) return s.checkOtp(item.name, code);
        return totpMatches(item.secret, code, System.currentTimeMillis() / 1000)
                ? null : StandInServer.fail(StandInServer.OTPERR, "Mã xác thực không đúng");
    }

    /** RFC 6238: the code of the current 30 s step, or of the step before or after (clock drift). */
    static boolean totpMatches(String secret, String code, long epochSeconds) {
        long step = epochSeconds / 30;
        for (long counter = step - 1; counter <= step + 1; counter++) {
            if (hotp(base32Decode(secret), counter).equals(code)) return true;
        }
        return false;
    }

    /** RFC 4226: HMAC-SHA1 over the 8-byte counter, dynamic truncation, 6 digits. */
    static String hotp(byte[] key, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%06d", binary % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String base32(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int bit = 0; bit < data.length * 8; bit += 5) {
            int value = 0;
            for (int i = 0; i < 5; i++) {
                int b = bit + i;
                value = value << 1 | (b < data.length * 8 ? (data[b / 8] >> (7 - b % 8)) & 1 : 0);
            }
            out.append(ALPHABET.charAt(value));
        }
        return out.toString();
    }

    static byte[] base32Decode(String text) {
        String s = text.replace("=", "").replace(" ", "").toUpperCase();
        byte[] out = new byte[s.length() * 5 / 8];
        for (int bit = 0; bit < out.length * 8; bit++) {
            int value = ALPHABET.indexOf(s.charAt(bit / 5));
            if ((value >> (4 - bit % 5) & 1) == 1) out[bit / 8] |= 1 << (7 - bit % 8);
        }
        return out;
    }

    private static JSONObject group(StandInServer.Account account, String type) throws JSONException {
        JSONArray values = new JSONArray();
        for (StandInServer.SecurityItem item : account.securityItems) {
            if (!item.type.equals(type)) continue;
            JSONObject value = new JSONObject();
            value.put("id", item.id);
            value.put("name", item.name);
            value.put("type", item.type);
            value.put("secret", item.secret);
            value.put("verify_status", item.verifyStatus);
            value.put("created_at", item.createdAt);
            values.put(value);
        }
        JSONObject group = new JSONObject();
        group.put("type", type);
        group.put("value", values);
        return group;
    }

    private static StandInServer.SecurityItem item(StandInServer.Call call) {
        for (StandInServer.SecurityItem item : call.account.securityItems) {
            if (String.valueOf(item.id).equals(call.get("id"))) return item;
        }
        return null;
    }

    private static JSONObject message(String text) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("message", text);
        return ok(data, text);
    }

    private static JSONObject ok(JSONObject data, String text) throws JSONException {
        JSONObject reply = StandInServer.ok(data);
        reply.put("message", text);
        return reply;
    }
}
