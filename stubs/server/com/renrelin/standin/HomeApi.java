package com.renrelin.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's endpoints for home, balance and background endpoints (issues 5 and 6), each working on the stand-in's stored state.
 */
class HomeApi {
    /** The carriers' promotions the app can add to a package, by network (promotions/get-promotion). */
    static final Map<String, JSONArray> carrierPromotions = new HashMap<>();

    static void register(StandInServer s) {
        try {
            carrierPromotions.put("VIETTEL", StandInServer.array(
                    promotion("Gọi nội mạng giảm 50%", callCriteria(3, 6, "discount", 50), null, period(3, 10000)),
                    promotion("SMS nội mạng 100đ", null, smsCriteria(2, 100), period(0, 0))));
            carrierPromotions.put("MOBI", StandInServer.array(
                    promotion("Miễn phí 10 phút nội mạng", callCriteria(1, 60, "free_amount", 10), null, period(0, 5000))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The app reads the list from "promotion", beside the envelope.
        s.route("promotions/get-promotion", call -> {
            JSONObject reply = StandInServer.ok(null);
            JSONArray list = carrierPromotions.get(call.get("network"));
            reply.put("promotion", list == null ? new JSONArray() : list);
            return reply;
        });
        // The carriers' data packages (ApiService.getPackage3g / getPackage3gList read "packages").
        s.route("package3g", call -> {
            JSONObject reply = StandInServer.ok(null);
            reply.put("packages", s.dataPackages);
            return reply;
        });
        // A device's push token; with the apptoken header it is kept for that account.
        s.route("user/save-reg-id", call -> {
            if (!call.has("reg_id")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu reg_id");
            StandInServer.Account account = s.tokens.get(call.headers.get("apptoken"));
            s.regIds.put(call.get("reg_id"), account == null ? "" : account.phone);
            return StandInServer.ok(null);
        });
    }

    static JSONObject promotion(String name, JSONObject intraCall, JSONObject intraSms, JSONObject period) throws JSONException {
        JSONObject promotion = new JSONObject();
        promotion.put("enable", true);
        promotion.put("name", name);
        if (intraCall != null) promotion.put("intra_call_criteria", intraCall);
        if (intraSms != null) promotion.put("intra_sms_criteria", intraSms);
        promotion.put("period_criteria", period);
        return promotion;
    }

    static JSONObject callCriteria(int type, int block, String key, int value) throws JSONException {
        return new JSONObject().put("type", type).put("block", block).put(key, value);
    }

    static JSONObject smsCriteria(int type, int amount) throws JSONException {
        return new JSONObject().put("type", type).put("amount", amount);
    }

    static JSONObject period(int type, int price) throws JSONException {
        return new JSONObject().put("type", type).put("auto_extend", true).put("price", price);
    }

    /** One data package as the package3g list carries it. */
    static JSONObject dataPackage(int id, String network, String name, String serviceNumber, int cost,
                                  int costExtra, int period, int block, int volumeMb) throws Exception {
        JSONObject p = new JSONObject();
        p.put("id", id);
        p.put("network", network);
        p.put("name", name);
        p.put("service_number", serviceNumber);
        p.put("unreg_service_number", serviceNumber);
        p.put("mo_reg", name);
        p.put("mo_unreg", "HUY " + name);
        p.put("cost", cost);
        p.put("cost_extra", costExtra);
        p.put("period", period);
        p.put("block", block);
        p.put("volumn", volumeMb);
        return p;
    }

    static JSONArray defaultDataPackages() {
        try {
            return StandInServer.array(
                    dataPackage(1, "VIETTEL", "MI10", "191", 10000, 25, 30, 50, 50),
                    dataPackage(2, "VIETTEL", "MI30", "191", 30000, 25, 30, 50, 200),
                    dataPackage(3, "MOBI", "M10", "999", 10000, 25, 30, 50, 50),
                    dataPackage(4, "VINA", "MAX", "888", 70000, 0, 30, 50, 600));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
