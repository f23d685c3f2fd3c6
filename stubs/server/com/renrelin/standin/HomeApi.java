package com.renrelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's endpoints for home, balance and background endpoints (issues 5 and 6), each working on the stand-in's stored state.
 */
class HomeApi {
    static void register(StandInServer s) {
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
