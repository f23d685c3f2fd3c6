package com.renrelin.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The stand-in's endpoints for top-up, scratch cards and wallet history, each working on the stand-in's stored state.
 * Orders: a top-up or card purchase the wallet can pay is charged at once (fast and promo top-ups
 * and cards are done, slow top-ups wait as schedules until cancelled); one it cannot pay waits in
 * the deposit cart for the missing amount. Prices come from the value and the type's discount.
 */
class TopupApi {
    /** Order states, as the app reads them (CardRequest): waiting, done, cancelled. */
    static final int WAITING = 0, DONE = 2, CANCELLED = 9;
    static final int[] VALUES = {10000, 20000, 50000, 100000, 200000, 500000};
    static final String[][] TOPUP_TYPES = {
            // key, name, discount %, description
            {"NAP_NHANH", "Nạp ngay", "2", "Tiền vào tài khoản chính ngay, giảm 2%"},
            {"NAP_CHAM", "Nạp chậm", "5", "Nạp trong 24 giờ, giảm 5%"},
            {"NAP_VAO_KM", "Nạp vào KM", "3", "Nạp vào tài khoản khuyến mại, giảm 3%"},
            {"NAP_CHAM_TRASAU", "Nạp trả sau", "4", "Thanh toán cước trả sau trong 24 giờ, giảm 4%"},
    };
    static final String[][] TELCOS = {
            // code, name, number pattern
            {"VTT", "Viettel", "0(3[2-9]|86|9[678])\\d{7}"},
            {"VNP", "Vinaphone", "0(8[1-58]|9[14])\\d{7}"},
            {"VMS", "Mobifone", "0(7[06-9]|89|9[03])\\d{7}"},
            {"VNM", "Vietnamobile", "0(5[2689]|92)\\d{7}"},
    };
    static final String BLOCKED_PROMO_TELCO = "VNM";
    /** Card groups: group name, then code, name, price % of face value and the face values. */
    static final Object[][] CARD_GROUPS = {
            {"Thẻ điện thoại", new Object[][]{
                    {"VTT", "Viettel", 98, VALUES}, {"VNP", "Vinaphone", 98, VALUES},
                    {"VMS", "Mobifone", 98, VALUES}, {"VNM", "Vietnamobile", 97, VALUES}}},
            {"Thẻ game", new Object[][]{
                    {"ZING", "Zing", 95, new int[]{20000, 50000, 100000, 200000, 500000}},
                    {"GATE", "FPT Gate", 95, new int[]{20000, 50000, 100000, 200000, 500000}},
                    {"GARENA", "Garena", 96, new int[]{20000, 50000, 100000, 200000, 500000}}}},
            {"Thẻ data", new Object[][]{
                    {"VMSDATA", "3G Mobi", 97, new int[]{10000, 30000, 50000, 90000}}}},
    };
    static final String[] ICON_KEYS = {"TOPUP", "TOPUP_CARD", "NAP_NHANH", "NAP_VAO_KM", "NAP_CHAM", "KM_5K",
            "TRANS_FROM", "TRANS_TO", "KM_CTV_4K", "NAP_CHAM_TRASAU", "KM_31032016_5K", "KM_WHYPAY5K", "KM_WPREF3K",
            "TTDIEN", "TTNUOC", "PAYBILL", "TT_INTERNET", "KM_INTERNET_VT", "LIXI", "TRANSFER", "VEXERE",
            "CASH_OUT_BANK", "DEFAULT"};
    static final int PAGE_SIZE = 10;
    static final long DAY = 24 * 3600;

    static class Order {
        int id;
        StandInServer.Account account;
        String type;
        String number = "";
        String telco = "";
        String telcoName = "";
        int value;
        long price;
        int prepaid;
        int repeat;
        int quantity = 1;
        int status;
        boolean awaitingDeposit;
        long created;
        /** Deadline of a waiting schedule, or when a done top-up was made (seconds). */
        long time;
        int transId;
        String message;
        final List<Card> cards = new ArrayList<>();
    }

    static class Card {
        int id;
        Order order;
        String code;
        String serial;
        long expires;
        int read;
        boolean deleted;
    }

    final StandInServer s;
    final List<Order> orders = new ArrayList<>();
    /** Card codes sent by e-mail: one line per mail, "address: codes". */
    final List<String> mails = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextOrderId = 1;
    int nextCardId = 1;

    TopupApi(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        TopupApi api = new TopupApi(s);
        s.route("topup/get-config-v3", call -> StandInServer.ok(api.config()));
        s.authedRoute("topup/get-config-price", api::configPrice);
        s.authedRoute("topup/request-topup", api::requestTopup);
        s.authedRoute("topup/delete-topup-request", api::deleteRequest);
        s.authedRoute("topup/deposit-topup-list", api::depositList);
        s.authedRoute("buy-card/get-provider-list-v2", call -> StandInServer.ok(api.providers()));
        s.authedRoute("buy-card/request-topup", api::buyCards);
        s.authedRoute("buy-card/topup-request-list", api::cardRequests);
        s.authedRoute("buy-card/card-topup-list", api::cardList);
        s.authedRoute("buy-card/update-card", api::updateCard);
        s.authedRoute("buy-card/send-mail", api::sendMail);
        s.authedRoute("wallet/history", api::history);
    }

    // ---- prices -------------------------------------------------------------------------------

    static String[] topupType(String key) {
        for (String[] type : TOPUP_TYPES) {
            if (type[0].equals(key)) return type;
        }
        return null;
    }

    static String[] telcoOf(String number) {
        for (String[] telco : TELCOS) {
            if (number != null && Pattern.matches(telco[2], number)) return telco;
        }
        return null;
    }

    static boolean isSchedule(String type) {
        return "NAP_CHAM".equals(type) || "NAP_CHAM_TRASAU".equals(type);
    }

    /** A postpaid bill is paid in steps of 50,000 đồng, the surplus counting for next month. */
    static int quotedValue(String type, int value) {
        return "NAP_CHAM_TRASAU".equals(type) ? (value + 49999) / 50000 * 50000 : value;
    }

    static long priceOf(String[] type, int value) {
        return (long) value * (100 - Integer.parseInt(type[2])) / 100;
    }

    /** Null when the type, value and carrier can be sold, else why not. */
    static String refusal(String[] type, int value, String telco) {
        if (type == null) return "Hình thức nạp không hợp lệ";
        boolean postpaid = "NAP_CHAM_TRASAU".equals(type[0]);
        if (postpaid ? value < 10000 || value > 5000000 : java.util.Arrays.stream(VALUES).noneMatch(v -> v == value)) {
            return "Số tiền nạp không hợp lệ";
        }
        if ("NAP_VAO_KM".equals(type[0]) && BLOCKED_PROMO_TELCO.equals(telco)) {
            return "Vietnamobile chưa hỗ trợ nạp vào khuyến mại";
        }
        return null;
    }

    JSONObject config() throws JSONException {
        JSONArray prices = new JSONArray();
        for (String[] type : TOPUP_TYPES) {
            if ("NAP_CHAM_TRASAU".equals(type[0])) continue;
            for (int value : VALUES) {
                prices.put(new JSONObject().put("type", type[0] + "-" + value).put("price", priceOf(type, value))
                        .put("status", 1).put("discount", type[2]).put("message", ""));
            }
        }
        prices.put(new JSONObject().put("type", "NAP_VAO_KM-" + BLOCKED_PROMO_TELCO).put("price", 0).put("status", 0)
                .put("discount", "0").put("message", refusal(topupType("NAP_VAO_KM"), VALUES[0], BLOCKED_PROMO_TELCO)));
        JSONArray types = new JSONArray();
        for (String[] type : TOPUP_TYPES) {
            if ("NAP_CHAM_TRASAU".equals(type[0])) continue;
            types.put(new JSONObject().put("key", type[0]).put("name", type[1])
                    .put("default", "NAP_NHANH".equals(type[0])).put("desc", type[3]));
        }
        JSONArray telcos = new JSONArray();
        for (String[] telco : TELCOS) {
            telcos.put(new JSONObject().put("regex", telco[2]).put("telco", telco[0]).put("name", telco[1]));
        }
        JSONArray values = new JSONArray();
        for (int value : VALUES) values.put(value);
        return new JSONObject().put("prices", prices).put("values", values).put("types", types).put("telco_regex", telcos);
    }

    JSONObject configPrice(StandInServer.Call call) throws JSONException {
        String[] type = topupType(call.get("type"));
        int value = parseInt(call.get("value"));
        String refusal = refusal(type, value, null);
        if (refusal != null) {
            JSONObject reply = StandInServer.fail(StandInServer.INVALID_PARAMS, refusal);
            reply.put("data", new JSONObject().put("link", ""));
            return reply;
        }
        int quoted = quotedValue(type[0], value);
        return StandInServer.ok(new JSONObject().put("price", priceOf(type, quoted)).put("value", quoted)
                .put("message", type[1] + " giảm " + type[2] + "%")
                .put("time", isSchedule(type[0]) ? now() + DAY : now()));
    }

    // ---- top-up orders ------------------------------------------------------------------------

    JSONObject requestTopup(StandInServer.Call call) throws JSONException {
        StandInServer.Account account = call.account;
        if (!account.passwordMd5.equalsIgnoreCase(String.valueOf(call.get("password")))) {
            return StandInServer.fail(StandInServer.PWERR, "Mật khẩu không đúng");
        }
        String number = String.valueOf(call.get("number")).replaceAll("[^\\d]", "");
        String[] telco = telcoOf(number);
        if (telco == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số điện thoại không hợp lệ");
        String[] type = topupType(call.get("type"));
        int value = parseInt(call.get("value"));
        String refusal = refusal(type, value, telco[0]);
        if (refusal != null) return StandInServer.fail(StandInServer.INVALID_PARAMS, refusal);

        Order order = newOrder(account, type[0]);
        order.number = number;
        order.telco = telco[0];
        order.telcoName = telco[1];
        order.value = quotedValue(type[0], value);
        order.price = priceOf(type, order.value);
        order.prepaid = parseInt(call.get("prepaid"));
        order.repeat = parseInt(call.get("repeat"));
        order.message = type[1] + " " + String.format("%,d", order.value) + "đ cho " + number;
        long deposit = pay(order, "TOPUP");
        if (deposit == 0) {
            order.status = isSchedule(type[0]) ? WAITING : DONE;
            order.time = isSchedule(type[0]) ? now() + DAY : now();
        }
        return StandInServer.ok(new JSONObject().put("price", order.price).put("message", order.message)
                .put("value", order.value).put("type", order.type).put("number", number).put("repeat", order.repeat)
                .put("require_deposit", deposit).put("prepaid", order.prepaid).put("time", order.time));
    }

    Order newOrder(StandInServer.Account account, String type) {
        Order order = new Order();
        order.id = nextOrderId++;
        order.account = account;
        order.type = type;
        order.created = now();
        orders.add(order);
        return order;
    }

    /**
     * Charges the order to its wallet, or, when the balance is short, keeps it waiting in the
     * deposit cart: returns the amount still missing (0 when paid).
     */
    long pay(Order order, String transType) throws JSONException {
        StandInServer.Account account = order.account;
        if (account.balance < order.price) {
            order.awaitingDeposit = true;
            order.status = WAITING;
            return order.price - account.balance;
        }
        JSONObject row = s.move(account, -order.price, transType, order.message);
        row.put("number", order.number).put("provider", order.telco).put("quantity", order.quantity)
                .put("scheduler_id", String.valueOf(order.id));
        order.transId = row.getInt("id");
        return 0;
    }

    JSONObject deleteRequest(StandInServer.Call call) throws JSONException {
        Order order = find(call.account, parseInt(call.get("id")));
        if (order == null || order.status != WAITING) {
            return StandInServer.ok(new JSONObject().put("success", 0));
        }
        order.status = CANCELLED;
        if (!order.awaitingDeposit) {
            JSONObject row = s.move(order.account, order.price, "TOPUP", "Hoàn tiền: " + order.message);
            row.put("number", order.number).put("provider", order.telco).put("scheduler_id", String.valueOf(order.id));
        }
        return StandInServer.ok(new JSONObject().put("success", 1));
    }

    JSONObject depositList(StandInServer.Call call) throws JSONException {
        long total = 0;
        JSONArray list = new JSONArray();
        for (Order order : orders) {
            if (order.account != call.account || !order.awaitingDeposit || order.status != WAITING) continue;
            total += order.price;
            JSONObject row = orderRow(order).put("group_type", "TOPUP").put("telco", order.telco)
                    .put("telco_name", order.telcoName).put("repeat", order.repeat);
            list.put(row);
        }
        return StandInServer.ok(new JSONObject().put("total", total).put("balance", call.account.balance).put("list", list));
    }

    /** The fields every order list shares. */
    static JSONObject orderRow(Order order) throws JSONException {
        return new JSONObject().put("id", order.id).put("type", order.type).put("message", order.message)
                .put("price", order.price).put("value", order.value).put("quantity", order.quantity)
                .put("number", order.number).put("prepaid", order.prepaid).put("status", order.status)
                .put("create_date", order.created).put("time", order.time);
    }

    Order find(StandInServer.Account account, int id) {
        for (Order order : orders) {
            if (order.id == id && order.account == account) return order;
        }
        return null;
    }

    // ---- scratch cards ------------------------------------------------------------------------

    JSONArray providers() throws JSONException {
        JSONArray groups = new JSONArray();
        for (Object[] group : CARD_GROUPS) {
            JSONArray list = new JSONArray();
            for (Object[] provider : (Object[][]) group[1]) {
                JSONArray values = new JSONArray();
                for (int value : (int[]) provider[3]) {
                    values.put(new JSONObject().put("name", value).put("price", (long) value * (int) provider[2] / 100)
                            .put("description", "Thẻ " + provider[1] + " mệnh giá " + String.format("%,d", value) + "đ"));
                }
                list.put(new JSONObject().put("name", provider[1]).put("code", provider[0])
                        .put("img", s.url("/files/banner_topup.png")).put("value", values));
            }
            groups.put(new JSONObject().put("name", group[0]).put("list", list));
        }
        return groups;
    }

    static Object[] provider(String code) {
        for (Object[] group : CARD_GROUPS) {
            for (Object[] provider : (Object[][]) group[1]) {
                if (provider[0].equals(code)) return provider;
            }
        }
        return null;
    }

    JSONObject buyCards(StandInServer.Call call) throws JSONException {
        StandInServer.Account account = call.account;
        if (!account.passwordMd5.equalsIgnoreCase(String.valueOf(call.get("password")))) {
            return StandInServer.fail(StandInServer.PWERR, "Mật khẩu không đúng");
        }
        Object[] provider = provider(call.get("telco"));
        int value = parseInt(call.get("value"));
        int quantity = parseInt(call.get("quantity"));
        if (provider == null || java.util.Arrays.stream((int[]) provider[3]).noneMatch(v -> v == value)
                || quantity < 1 || quantity > 100) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thông tin thẻ không hợp lệ");
        }
        Order order = newOrder(account, "TOPUP_CARD");
        order.telco = (String) provider[0];
        order.telcoName = (String) provider[1];
        order.value = value;
        order.quantity = quantity;
        order.price = (long) value * (int) provider[2] / 100 * quantity;
        order.message = "Mua " + quantity + " thẻ " + provider[1] + " " + String.format("%,d", value) + "đ";
        long deposit = pay(order, "TOPUP_CARD");
        if (deposit == 0) {
            order.status = DONE;
            order.time = now();
            StringBuilder codes = new StringBuilder();
            for (int i = 0; i < quantity; i++) {
                Card card = new Card();
                card.id = nextCardId++;
                card.order = order;
                card.code = digits(13);
                card.serial = digits(11);
                card.expires = now() + 365 * DAY;
                order.cards.add(card);
                codes.append(' ').append(card.code);
            }
            String email = call.get("email");
            if (email != null && email.contains("@")) mails.add(email + ":" + codes);
        }
        return StandInServer.ok(new JSONObject().put("price", order.price).put("message", order.message)
                .put("value", value).put("quantity", quantity).put("telco", order.telco)
                .put("telco_name", order.telcoName).put("require_deposit", deposit));
    }

    String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(random.nextInt(10));
        return out.toString();
    }

    static JSONObject cardRow(Card card) throws JSONException {
        return new JSONObject().put("id", card.id).put("provider", card.order.telco).put("card_code", card.code)
                .put("card_serial", card.serial).put("expired_date", card.expires).put("is_read", card.read)
                .put("scheduler_id", card.order.id);
    }

    /** The account's card purchases, newest first; one whose cards are all deleted is gone. */
    JSONObject cardRequests(StandInServer.Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.account != call.account || !"TOPUP_CARD".equals(order.type)) continue;
            JSONArray cards = new JSONArray();
            for (Card card : order.cards) {
                if (!card.deleted) cards.put(cardRow(card));
            }
            if (order.status == DONE && cards.length() == 0) continue;
            rows.put(orderRow(order).put("telco", order.telco).put("list_card", cards));
        }
        return StandInServer.ok(rows);
    }

    JSONObject cardList(StandInServer.Call call) throws JSONException {
        JSONArray cards = new JSONArray();
        for (Order order : orders) {
            if (order.account != call.account) continue;
            boolean wanted = call.has("scheduler_id") ? order.id == parseInt(call.get("scheduler_id"))
                    : order.transId != 0 && order.transId == parseInt(call.get("trans_id"));
            if (!wanted) continue;
            for (Card card : order.cards) {
                if (!card.deleted) cards.put(cardRow(card));
            }
        }
        return StandInServer.ok(cards);
    }

    Card card(StandInServer.Account account, int id) {
        for (Order order : orders) {
            for (Card card : order.cards) {
                if (card.id == id && order.account == account) return card;
            }
        }
        return null;
    }

    JSONObject updateCard(StandInServer.Call call) throws JSONException {
        Card card = card(call.account, parseInt(call.get("card_id")));
        if (card == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không tìm thấy thẻ");
        card.read = parseInt(call.get("is_read")) == 1 ? 1 : 0;
        card.deleted = card.deleted || parseInt(call.get("is_deleted")) == 1;
        return StandInServer.ok(cardRow(card));
    }

    JSONObject sendMail(StandInServer.Call call) throws JSONException {
        Order order = find(call.account, parseInt(call.get("scheduler_id")));
        if (order == null) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không tìm thấy giao dịch");
        if (call.account.email == null || !call.account.email.contains("@")) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Bạn chưa cập nhật email");
        }
        StringBuilder codes = new StringBuilder();
        for (Card card : order.cards) {
            if (!card.deleted) codes.append(' ').append(card.code);
        }
        mails.add(call.account.email + ":" + codes);
        return StandInServer.ok(null).put("message", "Mã thẻ đã được gửi vào email " + call.account.email);
    }

    // ---- wallet history -----------------------------------------------------------------------

    /**
     * Without "active": the wallet's money movements (type in / out / all), newest first, a page
     * after last_id, with the icons and, on the first page, the waiting schedules. With "active":
     * the top-up schedules waiting (1) or cancelled (0), or (2) the top-ups done.
     */
    JSONObject history(StandInServer.Call call) throws JSONException {
        StandInServer.Account account = call.account;
        String active = call.get("active");
        if ("2".equals(active)) {
            JSONArray done = new JSONArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order order = orders.get(i);
                if (order.account != account || order.status != DONE) continue;
                done.put(new JSONObject().put("message", order.message).put("number", order.number)
                        .put("price", order.price).put("topup_time", order.time).put("status", order.status)
                        .put("value", order.value).put("type", order.type).put("telco", order.telco));
            }
            return StandInServer.ok(done);
        }
        if ("1".equals(active) || "0".equals(active)) {
            int status = "1".equals(active) ? WAITING : CANCELLED;
            JSONArray schedules = new JSONArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order order = orders.get(i);
                if (order.account != account || !isSchedule(order.type) || order.awaitingDeposit || order.status != status) continue;
                JSONArray topups = StandInServer.array(new JSONObject().put("value", order.value).put("topup_time", order.time));
                schedules.put(orderRow(order).put("amount", order.value).put("trans_type", order.type).put("topups", topups));
            }
            return StandInServer.ok(new JSONObject().put("transactions", schedules));
        }
        String type = call.has("type") ? call.get("type") : "";
        int lastId = parseInt(call.get("last_id"));
        JSONArray rows = new JSONArray();
        for (int i = account.history.size() - 1; i >= 0 && rows.length() < PAGE_SIZE; i--) {
            JSONObject row = account.history.get(i);
            long amount = row.getLong("amount");
            if (lastId > 0 && row.getInt("id") >= lastId) continue;
            if (type.equals("in") && amount <= 0 || type.equals("out") && amount >= 0) continue;
            rows.put(row);
        }
        JSONObject icons = new JSONObject();
        for (String key : ICON_KEYS) icons.put(key, s.url("/files/banner_topup.png"));
        JSONObject data = new JSONObject().put("icons", icons).put("transactions", rows);
        if (lastId == 0) {
            JSONArray items = new JSONArray();
            for (Order order : orders) {
                if (order.account == account && isSchedule(order.type) && !order.awaitingDeposit && order.status == WAITING) {
                    items.put(new JSONObject().put("id", order.id).put("type", order.type)
                            .put("desc", order.message).put("create_date", order.created));
                }
            }
            data.put("schedulers", new JSONObject().put("item", items)
                    .put("message", "Tiền của lịch nạp đã được giữ trong ví cho tới khi nạp xong"));
        }
        return StandInServer.ok(data);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
