package com.renrelin.standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's endpoints for account verification and wallet opening, each working on
 * the stand-in's stored state: the identity the user gives (user/update-info, in WalletApi) is
 * stored on the account; opening the
 * wallet (wallet/open-wallet-*) or creating the linked wallet account (bank/create-wallet-*) takes
 * an OTP sent for that request.
 */
class VerifyApi {
    static final String[] IDENTITY = {"name", "identification_no", "identification_date", "identification_place",
            "email", "birth", "gender", "c_province_id", "c_district_id", "c_commune_id", "c_address",
            "province_id", "district_id", "commune_id", "address"};

    static void register(StandInServer s) {
        Map<String, StandInServer.Account> requests = new HashMap<>();
        s.authedRoute("wallet/open-wallet-request", call -> {
            if (!call.account.info.containsKey("identification_no")) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Chưa cập nhật thông tin định danh");
            }
            return otpRequest(s, requests, call.account);
        });
        s.authedRoute("wallet/open-wallet-confirm", call -> {
            JSONObject error = checkRequest(s, requests, call);
            if (error != null) return error;
            call.account.walletOpened = true;
            JSONObject reply = StandInServer.ok(null);
            reply.put("message", "Mở ví thành công");
            return reply;
        });
        s.authedRoute("bank/create-wallet-request", call -> {
            if (!call.account.info.containsKey("identification_no")) {
                return StandInServer.fail(StandInServer.INVALID_PARAMS, "Chưa cập nhật thông tin định danh");
            }
            return otpRequest(s, requests, call.account);
        });
        s.authedRoute("bank/create-wallet-confirm", call -> {
            JSONObject error = checkRequest(s, requests, call);
            if (error != null) return error;
            StandInServer.Account account = call.account;
            account.walletOpened = true;
            account.walletAccountNumber = String.format("9704%08d", account.id);
            JSONObject data = new JSONObject();
            data.put("bank_code", "PAYWALLET");
            data.put("holder_name", account.name);
            data.put("account_number", account.walletAccountNumber);
            return StandInServer.ok(data);
        });
    }

    /** user/update-info with the identity form (RegistrationFormFragment, VerifyAccountFragment). */
    static JSONObject updateIdentity(StandInServer.Call call) throws Exception {
        if (!call.has("name", "identification_no")) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin");
        }
        for (String key : IDENTITY) {
            if (call.params.get(key) != null) call.account.info.put(key, call.get(key));
        }
        call.account.name = call.get("name");
        if (call.has("email")) call.account.email = call.get("email");
        return StandInServer.ok(null);
    }

    static JSONObject otpRequest(StandInServer s, Map<String, StandInServer.Account> requests,
                                 StandInServer.Account account) throws Exception {
        String requestId = "W" + (requests.size() + 1) + "-" + account.id;
        requests.put(requestId, account);
        s.issueOtp(requestId);
        JSONObject data = new JSONObject();
        data.put("request_id", requestId);
        JSONObject reply = StandInServer.ok(data);
        reply.put("message", "Mã xác thực đã được gửi tới số " + account.phone);
        return reply;
    }

    /** Null when the OTP confirms the caller's own request, else the error reply. */
    static JSONObject checkRequest(StandInServer s, Map<String, StandInServer.Account> requests,
                                   StandInServer.Call call) throws Exception {
        if (requests.get(call.get("request_id")) != call.account) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Yêu cầu không hợp lệ");
        }
        return s.checkOtp(call.get("request_id"), call.get("otp"));
    }
}
