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
}
