package com.renrelin.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet API's endpoints (https://api.paywallet.example/api/...), each working on the
 * stand-in's stored state.
 */
class WalletApi {
    static void register(StandInServer s) {
        s.route("user/loginv2", call -> login(s, call));
        s.route("user/request-register", call -> {
            if (!call.has("mobile", "password")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin");
            if (s.account(call.get("mobile")) != null) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số điện thoại đã được đăng ký");
            }
            s.pendingRegistrations.put(call.get("mobile"), call.get("password"));
            s.issueOtp(call.get("mobile"));
            return StandInServer.ok(null);
        });
        s.route("user/registerv2", call -> {
            if (!call.has("mobile", "code")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin");
            String password = s.pendingRegistrations.get(call.get("mobile"));
            if (password == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Chưa yêu cầu đăng ký");
            JSONObject otpError = s.checkOtp(call.get("mobile"), call.get("code"));
            if (otpError != null) return otpError;
            s.pendingRegistrations.remove(call.get("mobile"));
            StandInServer.Account account = s.createAccount(call.get("mobile"), password);
            account.name = call.has("name") ? call.get("name") : "";
            JSONObject data = new JSONObject();
            data.put("id", account.id);
            return StandInServer.ok(data);
        });
        s.authedRoute("user/get-user-info", call -> StandInServer.ok(userInfo(call.account)));
        s.authedRoute("user/logout", call -> {
            s.tokens.remove(call.account.token);
            call.account.token = null;
            return StandInServer.ok(null);
        });
        s.route("banner", call -> {
            JSONObject reply = StandInServer.ok(null);
            reply.put("banners", withImageUrls(s, s.areas().getJSONArray("banners")));
            reply.put("promotions", withImageUrls(s, s.areas().getJSONArray("promotions")));
            return reply;
        });
        s.route("area/get-provinces", call -> StandInServer.ok(s.areas().getJSONArray("provinces")));
        s.route("area/get-districts", call -> StandInServer.ok(filter(s.areas().getJSONArray("districts"), "province_id", call.get("province_id"))));
        s.route("area/get-communes", call -> StandInServer.ok(filter(s.areas().getJSONArray("communes"), "district_id", call.get("district_id"))));
        s.route("area/get-posts", call -> StandInServer.ok(filter(filter(s.areas().getJSONArray("posts"),
                "province_id", call.get("province_id")), "district_id", call.get("district_id"))));
    }

    static JSONObject login(StandInServer s, StandInServer.Call call) throws JSONException {
        if (!call.has("mobile", "password")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin");
        StandInServer.Account account = s.account(call.get("mobile"));
        if (account == null) return StandInServer.fail(StandInServer.LOGIN_FAIL, "Tài khoản không tồn tại");
        if (account.wrongPasswords >= StandInServer.MAX_TRIES) {
            return StandInServer.fail(StandInServer.PWMAX, "Tài khoản tạm khóa do nhập sai mật khẩu quá số lần cho phép");
        }
        if (!account.passwordMd5.equalsIgnoreCase(call.get("password"))) {
            account.wrongPasswords++;
            return StandInServer.fail(account.wrongPasswords >= StandInServer.MAX_TRIES ? StandInServer.PWMAX
                    : StandInServer.PWERR, "Mật khẩu không đúng");
        }
        account.wrongPasswords = 0;
        s.issueToken(account);
        return StandInServer.ok(loginData(account));
    }

    static JSONObject loginData(StandInServer.Account account) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("id", account.id);
        data.put("token", account.token);
        data.put("balance", account.balance);
        data.put("email", account.email);
        data.put("user_name", account.name);
        data.put("phone", account.phone);
        data.put("password", true);
        data.put("bank", JSONObject.NULL);
        data.put("address", JSONObject.NULL);
        data.put("area", new JSONArray());
        data.put("transfer_money_status", 0);
        data.put("fb_id", "");
        return data;
    }

    static JSONObject userInfo(StandInServer.Account account) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("name", account.name);
        info.put("identification_no", "");
        info.put("identification_place", "");
        info.put("identification_date", 0);
        info.put("birth", 0);
        info.put("gender", "");
        info.put("email", account.email);
        for (String key : new String[]{"province", "district", "commune", "address", "full_address",
                "c_province", "c_district", "c_commune", "c_address", "c_full_address"}) {
            info.put(key, "");
        }
        JSONObject data = new JSONObject();
        data.put("ekyc", account.ekyc);
        data.put("max_limit", account.maxLimit);
        data.put("info", info);
        data.put("open_wallet_require", 0);
        data.put("update_info_require", 0);
        return data;
    }

    /** The stored rows with their picture paths made into URLs of this server. */
    static JSONArray withImageUrls(StandInServer s, JSONArray rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            row.put("image", s.url(row.getString("image")));
            out.put(row);
        }
        return out;
    }

    static JSONArray filter(JSONArray rows, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).opt(key)).equals(value)) out.put(rows.getJSONObject(i));
        }
        return out;
    }
}
