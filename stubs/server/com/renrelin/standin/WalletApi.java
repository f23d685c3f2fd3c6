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
        s.route("user/verify-login-request", call -> {
            StandInServer.Account account = s.pendingLogins.get(call.get("key"));
            StandInServer.SecurityItem item = account == null ? null : securityItem(account, call.get("id"));
            if (item == null) return StandInServer.fail(StandInServer.LOGIN_FAIL, "Phiên đăng nhập không hợp lệ");
            String guide;
            if (item.type.equals("TOTP")) {
                guide = "Nhập mã 6 số của ứng dụng xác thực TOTP";
            } else {
                s.issueOtp(item.name);
                guide = "Mã xác thực đã được gửi tới " + item.name;
            }
            JSONObject data = new JSONObject();
            data.put("message", StandInServer.array(guide, "Không nhận được mã? ", "Dùng phương thức khác"));
            return StandInServer.ok(data);
        });
        s.route("user/verify-login", call -> {
            StandInServer.Account account = s.pendingLogins.get(call.get("key"));
            StandInServer.SecurityItem item = account == null ? null : securityItem(account, call.get("id"));
            if (item == null) return StandInServer.fail(StandInServer.LOGIN_FAIL, "Phiên đăng nhập không hợp lệ");
            JSONObject error = AccountApi.checkCode(s, item, call.get("code"));
            if (error != null) return error;
            s.pendingLogins.remove(call.get("key"));
            s.issueToken(account);
            return StandInServer.ok(loginData(account));
        });
        s.route("user/forget-password", call -> {
            if (s.account(call.get("mobile")) == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số điện thoại chưa đăng ký");
            s.issueOtp(call.get("mobile"));
            JSONObject data = new JSONObject();
            data.put("message", "Mã xác thực đã được gửi tới số " + call.get("mobile"));
            return StandInServer.ok(data);
        });
        s.route("user/forget-password-confirm", call -> {
            StandInServer.Account account = s.account(call.get("mobile"));
            if (account == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số điện thoại chưa đăng ký");
            JSONObject otpError = s.checkOtp(call.get("mobile"), call.get("otp"));
            if (otpError != null) return otpError;
            account.resetKey = java.util.UUID.randomUUID().toString();
            JSONObject data = new JSONObject();
            data.put("key", account.resetKey);
            return StandInServer.ok(data);
        });
        s.route("user/set-password", call -> {
            if (!call.has("password", "key")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin");
            for (StandInServer.Account account : s.accounts.values()) {
                if (call.get("key").equals(account.resetKey)) {
                    if (!call.get("password").equals(call.get("rpassword"))) {
                        return StandInServer.fail(StandInServer.INVALID_PARAMS, "Mật khẩu không khớp");
                    }
                    account.passwordMd5 = call.get("password");
                    account.resetKey = null;
                    account.wrongPasswords = 0;
                    return message("Đặt lại mật khẩu thành công, vui lòng đăng nhập lại");
                }
            }
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Yêu cầu đặt lại mật khẩu không hợp lệ");
        });
        s.authedRoute("user/change-password", call -> {
            if (!call.account.passwordMd5.equalsIgnoreCase(call.get("password"))) {
                return StandInServer.fail(StandInServer.PWERR, "Mật khẩu cũ không đúng");
            }
            if (!call.has("new_password")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu mật khẩu mới");
            call.account.passwordMd5 = call.get("new_password");
            return StandInServer.ok(profile(call.account));
        });
        s.authedRoute("user/update-info", call -> {
            if (call.params.containsKey("identification_no")) {
                return VerifyApi.updateIdentity(call);
            }
            if (!call.account.passwordMd5.equalsIgnoreCase(call.get("old_password"))) {
                return StandInServer.fail(StandInServer.PWERR, "Mật khẩu không đúng");
            }
            if (call.has("email")) call.account.email = call.get("email");
            if (call.has("phone")) call.account.contactPhone = call.get("phone");
            if (call.has("new_password")) call.account.passwordMd5 = call.get("new_password");
            return StandInServer.ok(profile(call.account));
        });
        s.authedRoute("user/reset-password", call -> {
            JSONObject data = new JSONObject();
            if (call.account.email.isEmpty()) {
                data.put("success", 0);
            } else {
                String password = String.format("%08d", new java.security.SecureRandom().nextInt(100000000));
                call.account.passwordMd5 = md5(password);
                s.mail(call.account.email, "Mật khẩu mới của bạn: " + password);
                data.put("success", 1);
            }
            return StandInServer.ok(data);
        });
        s.authedRoute("user/update-address", call -> {
            if (!call.has("province", "district", "commune", "address")) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin địa chỉ");
            }
            String commune = title(s.areas().getJSONArray("communes"), call.get("commune"));
            String district = title(s.areas().getJSONArray("districts"), call.get("district"));
            String province = title(s.areas().getJSONArray("provinces"), call.get("province"));
            if (commune == null || district == null || province == null) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Địa chỉ không hợp lệ");
            }
            StandInServer.Account account = call.account;
            account.province = call.get("province");
            account.district = call.get("district");
            account.commune = call.get("commune");
            account.address = call.get("address");
            account.fullAddress = account.address + ", " + commune + ", " + district + ", " + province;
            return message("Cập nhật địa chỉ thành công");
        });
        s.route("banner", call -> {
            JSONObject reply = StandInServer.ok(null);
            reply.put("banners", withImageUrls(s, s.areas().getJSONArray("banners")));
            reply.put("promotions", withImageUrls(s, s.areas().getJSONArray("promotions")));
            return reply;
        });
        JSONArray banks = readArray("banks.json");
        s.authedRoute("bank/support-list", call -> StandInServer.ok(withUrls(s, banks, "icon")));
        s.route("area/get-provinces", call -> StandInServer.ok(s.areas().getJSONArray("provinces")));
        s.route("area/get-districts", call -> StandInServer.ok(filter(s.areas().getJSONArray("districts"), "province_id", call.get("province_id"))));
        s.route("area/get-communes", call -> StandInServer.ok(filter(s.areas().getJSONArray("communes"), "district_id", call.get("district_id"))));
        s.route("area/get-posts", call -> StandInServer.ok(filter(filter(s.areas().getJSONArray("posts"),
                "province_id", call.get("province_id")), "district_id", call.get("district_id"))));
    }

    /** What the profile calls reply: the stored e-mail and contact phone, and that a password is set. */
    static JSONObject profile(StandInServer.Account account) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("success", true);
        data.put("email", account.email);
        data.put("phone", account.contactPhone.isEmpty() ? account.phone : account.contactPhone);
        data.put("password", true);
        return data;
    }

    static StandInServer.SecurityItem securityItem(StandInServer.Account account, String id) {
        for (StandInServer.SecurityItem item : account.securityItems) {
            if (String.valueOf(item.id).equals(id)) return item;
        }
        return null;
    }

    static String title(JSONArray rows, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get("id")).equals(id)) return rows.getJSONObject(i).getString("title");
        }
        return null;
    }

    static JSONObject message(String text) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("message", text);
        JSONObject reply = StandInServer.ok(data);
        reply.put("message", text);
        return reply;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
        StandInServer.SecurityItem item = account.twoStep ? AccountApi.loginItem(account) : null;
        if (item != null) {
            String tempToken = java.util.UUID.randomUUID().toString().replace("-", "");
            s.pendingLogins.put(tempToken, account);
            JSONObject option = new JSONObject();
            option.put("id", item.id);
            option.put("verify_type", item.type);
            option.put("name", item.name);
            JSONObject data = new JSONObject();
            data.put("two_step_verify", 1);
            data.put("temp_token", tempToken);
            data.put("options", StandInServer.array(option));
            return StandInServer.ok(data);
        }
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
        if (account.address.isEmpty()) {
            data.put("address", JSONObject.NULL);
        } else {
            JSONObject address = new JSONObject();
            address.put("province", account.province);
            address.put("district", account.district);
            address.put("commune", account.commune);
            address.put("address", account.address);
            address.put("full_address", account.fullAddress);
            data.put("address", address);
        }
        JSONArray area = new JSONArray();
        for (int id : account.areas) {
            area.put(new JSONObject().put("id", id));
        }
        data.put("area", area);
        data.put("transfer_money_status", 0);
        data.put("fb_id", "");
        return data;
    }

    static JSONObject userInfo(StandInServer.Account account) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("name", account.name);
        info.put("email", account.email);
        for (String key : new String[]{"identification_no", "identification_place", "gender", "province", "district",
                "commune", "address", "full_address", "c_province", "c_district", "c_commune", "c_address",
                "c_full_address"}) {
            info.put(key, account.info.getOrDefault(key, ""));
        }
        info.put("identification_date", Long.parseLong(account.info.getOrDefault("identification_date", "0")));
        info.put("birth", Long.parseLong(account.info.getOrDefault("birth", "0")));
        JSONObject data = new JSONObject();
        data.put("ekyc", account.ekyc);
        data.put("info", info);
        data.put("open_wallet_require", account.walletOpened ? 0 : 1);
        data.put("update_info_require", "APPROVE".equals(account.ekyc) ? 0 : 1);
        return data;
    }

    /** The stored rows with their picture paths made into URLs of this server. */
    static JSONArray withImageUrls(StandInServer s, JSONArray rows) throws JSONException {
        return withUrls(s, rows, "image");
    }

    /** The stored rows with the file path under key made into a URL of this server. */
    static JSONArray withUrls(StandInServer s, JSONArray rows, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            row.put(key, s.url(row.getString(key)));
            out.put(row);
        }
        return out;
    }

    /** A list stored beside this class (banks.json: the banks that can be linked). */
    static JSONArray readArray(String name) {
        try (java.io.InputStream in = WalletApi.class.getResourceAsStream(name)) {
            return new JSONArray(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static JSONArray filter(JSONArray rows, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).opt(key)).equals(value)) out.put(rows.getJSONObject(i));
        }
        return out;
    }
}
