package com.renrelin.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints for deposits, bills, vouchers and phone top-up, each working on the stand-in's stored state.
 * Banks to deposit through, the bill services with the bills due per customer code, and the top-up vouchers are stored here;
 * deposits raise a balance, paid bills and top-ups lower it and are recorded, a bill the balance cannot cover waits in the
 * account's pending list (topup/deposit-topup-list) until it is confirmed or cancelled. The smartlink deposit page the app's
 * WebView opens (transaction/deposit) is served here too.
 */
class DepositBillApi {
    static final String PAYBILL = "PAYBILL";

    /** A bill due: what bill-paying-service/query finds for a sub-service and customer code. */
    static class Bill {
        final String serviceCode;
        final int subServiceId;
        final String customerCode;
        final String customerName;
        long amount;

        Bill(String serviceCode, int subServiceId, String customerCode, String customerName, long amount) {
            this.serviceCode = serviceCode;
            this.subServiceId = subServiceId;
            this.customerCode = customerCode;
            this.customerName = customerName;
            this.amount = amount;
        }
    }

    /** A request waiting for money (the deposit cart and the bill reminders). */
    static class Pending {
        final int id;
        final Bill bill;
        final long price;
        final long created = System.currentTimeMillis() / 1000;

        Pending(int id, Bill bill, long price) {
            this.id = id;
            this.bill = bill;
            this.price = price;
        }
    }

    static class Voucher {
        final String code, description, shortDesc;
        final long minAmount, percent, fixed, maxDiscount;

        Voucher(String code, String description, String shortDesc, long minAmount, long percent, long fixed, long maxDiscount) {
            this.code = code;
            this.description = description;
            this.shortDesc = shortDesc;
            this.minAmount = minAmount;
            this.percent = percent;
            this.fixed = fixed;
            this.maxDiscount = maxDiscount;
        }

        long discount(long amount) {
            return Math.min(maxDiscount, fixed + amount * percent / 100);
        }
    }

    /** A phone top-up asked for through bill-paying/request, waiting for its OTP. */
    static class TopupRequest {
        final String id;
        final StandInServer.Account account;
        final String phone;
        final long amount, total;
        final Voucher voucher;

        TopupRequest(String id, StandInServer.Account account, String phone, long amount, long total, Voucher voucher) {
            this.id = id;
            this.account = account;
            this.phone = phone;
            this.amount = amount;
            this.total = total;
            this.voucher = voucher;
        }
    }

    /** A smartlink deposit started by the deposit page, paid by its form. */
    static class DepositOrder {
        final String id;
        final StandInServer.Account account;
        final long amount;
        final String bank;
        boolean paid;

        DepositOrder(String id, StandInServer.Account account, long amount, String bank) {
            this.id = id;
            this.account = account;
            this.amount = amount;
            this.bank = bank;
        }
    }

    private final StandInServer s;
    private final JSONArray services = new JSONArray();
    private final List<Bill> bills = new ArrayList<>();
    private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    private final Map<Integer, List<Pending>> pending = new HashMap<>();
    /** Paid bills per account: the history bill-paying-service/get-service lists. */
    private final Map<Integer, List<JSONObject>> paidBills = new HashMap<>();
    private final Map<Integer, List<String>> usedVouchers = new HashMap<>();
    /** Top-ups done per account (phone, amount, total paid). */
    final Map<Integer, List<JSONObject>> topups = new HashMap<>();
    /** Bank transfers the account reported (user/notify-transfer), for the staff to match. */
    final Map<Integer, List<JSONObject>> transferNotices = new HashMap<>();
    private final Map<String, TopupRequest> topupRequests = new HashMap<>();
    private final Map<String, DepositOrder> depositOrders = new HashMap<>();
    private int nextId = 1;

    private DepositBillApi(StandInServer s) throws JSONException {
        this.s = s;
        String icon = "/files/banner_bill.png";
        services.put(service(1, "TTDIEN", "Hóa đơn điện", "Thanh toán tiền điện hằng tháng", icon,
                subService(11, 1, "Điện lực Hà Nội", "Mã khách hàng", "Mã khách hàng in trên hóa đơn tiền điện (PD...)", icon),
                subService(12, 1, "Điện lực TP Hồ Chí Minh", "Mã khách hàng", "Mã khách hàng in trên hóa đơn tiền điện (PE...)", icon)));
        services.put(service(2, "TTNUOC", "Hóa đơn nước", "Thanh toán tiền nước hằng tháng", icon,
                subService(21, 2, "Nước sạch Hà Nội", "Mã khách hàng", "Mã khách hàng in trên hóa đơn tiền nước", icon)));
        bills.add(new Bill("TTDIEN", 11, "PD0100123456", "Nguyễn Văn An", 350000));
        bills.add(new Bill("TTDIEN", 11, "PD0100654321", "Trần Thị Bình", 1250000));
        bills.add(new Bill("TTDIEN", 12, "PE0200111222", "Lê Văn Cường", 480000));
        bills.add(new Bill("TTNUOC", 21, "NHN0012345", "Phạm Thị Dung", 120000));
        vouchers.put("NAP10", new Voucher("NAP10", "Giảm 10%, tối đa 20.000đ, khi nạp từ 50.000đ", "Giảm 10%", 50000, 10, 0, 20000));
        vouchers.put("NAP5K", new Voucher("NAP5K", "Giảm 5.000đ khi nạp từ 20.000đ", "Giảm 5.000đ", 20000, 0, 5000, 5000));
    }

    static void register(StandInServer s) throws IOException {
        DepositBillApi api;
        try {
            api = new DepositBillApi(s);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        s.route("banner/get-banks", call -> StandInServer.ok(api.banks()));
        // Bills waiting for a deposit, after the top-up orders that wait for one (TopupApi).
        StandInServer.Handler topupOrders = s.authedHandler("topup/deposit-topup-list");
        s.authedRoute("topup/deposit-topup-list", call -> {
            JSONObject data = api.pendingList(call.account);
            if (topupOrders != null) {
                JSONObject orders = topupOrders.handle(call).getJSONObject("data");
                JSONArray list = orders.getJSONArray("list");
                for (int i = 0; i < data.getJSONArray("list").length(); i++) list.put(data.getJSONArray("list").get(i));
                data.put("list", list);
                data.put("total", data.getLong("total") + orders.getLong("total"));
            }
            return StandInServer.ok(data);
        });
        s.authedRoute("topup/confirm-scheduler", api::confirmScheduled);
        s.authedRoute("user/notify-transfer", call -> {
            if (!call.has("bank_account")) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu số tài khoản ngân hàng");
            JSONObject notice = new JSONObject();
            for (String key : new String[]{"bank_account", "date", "amount", "message"}) notice.put(key, call.get(key));
            api.transferNotices.computeIfAbsent(call.account.id, k -> new ArrayList<>()).add(notice);
            JSONObject data = new JSONObject();
            data.put("success", true);
            return StandInServer.ok(data);
        });
        s.route("bill-paying-service/get-all", call -> StandInServer.ok(withIcons(s, api.services)));
        s.authedRoute("bill-paying-service/get-service", api::getService);
        s.authedRoute("bill-paying-service/query", api::query);
        s.authedRoute("bill-paying-service/pay", api::pay);
        s.authedRoute("voucher/get-list", api::voucherList);
        s.authedRoute("bill-paying/get-price", call -> {
            Object price = api.price(call);
            if (price instanceof JSONObject && ((JSONObject) price).has("status")) return (JSONObject) price;
            return StandInServer.ok(price);
        });
        s.authedRoute("bill-paying/request", api::requestTopup);
        s.authedRoute("bill-paying/confirm", api::confirmTopup);
        s.context("/api/transaction/", api::serveDepositPage);
    }

    // ---- deposit: banks, pending list, smartlink page ---------------------------------------

    private JSONObject banks() throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray all = new JSONArray();
        all.put(bank("VCB", "Vietcombank", 0.011, 1100));
        all.put(bank("TCB", "Techcombank", 0.012, 1650));
        data.put("all", all);
        JSONArray wp = new JSONArray();
        JSONObject vcb = bank("VCB", "Vietcombank", 0, 0);
        vcb.put("branch", "Chi nhánh Hà Nội");
        vcb.put("account_name", "CONG TY VI DIEN TU");
        vcb.put("account_number", "0011000123456");
        wp.put(vcb);
        JSONObject bidv = bank("BIDV", "BIDV", 0, 0);
        bidv.put("branch", "Chi nhánh Cầu Giấy");
        bidv.put("account_name", "CONG TY VI DIEN TU");
        bidv.put("account_number", "12510000987654");
        wp.put(bidv);
        data.put("wp", wp);
        return data;
    }

    private JSONObject bank(String code, String name, double feePercent, int feeAdditional) throws JSONException {
        JSONObject bank = new JSONObject();
        bank.put("bank_code", code);
        bank.put("bank_name", name);
        bank.put("image", s.url("/files/banner_topup.png"));
        bank.put("fee_percent", feePercent);
        bank.put("fee_additional", feeAdditional);
        return bank;
    }

    private JSONObject pendingList(StandInServer.Account account) throws JSONException {
        JSONArray list = new JSONArray();
        long total = 0;
        for (Pending p : pending.getOrDefault(account.id, new ArrayList<>())) {
            JSONObject row = new JSONObject();
            row.put("id", p.id);
            row.put("type", p.bill.serviceCode);
            row.put("group_type", PAYBILL);
            row.put("number", p.bill.customerCode);
            row.put("prepaid", 0);
            row.put("time", 0);
            row.put("repeat", 0);
            row.put("message", "Chờ nạp tiền để thanh toán");
            row.put("price", p.price);
            row.put("value", p.price);
            row.put("status", 0);
            row.put("create_date", p.created);
            row.put("title", serviceName(p.bill.serviceCode) + " " + p.bill.customerCode);
            row.put("desc", p.bill.customerName);
            list.put(row);
            total += p.price;
        }
        JSONObject data = new JSONObject();
        data.put("total", total);
        data.put("balance", account.balance);
        data.put("message", "Bạn không có hóa đơn nào cần thanh toán");
        data.put("list", list);
        return data;
    }

    /** data is [{id, status}]: status 0 pays the request, 9 cancels it. */
    private JSONObject confirmScheduled(StandInServer.Call call) throws JSONException {
        if (!passwordMatches(call)) return StandInServer.fail(StandInServer.PWERR, "Mật khẩu không đúng");
        List<Pending> mine = pending.getOrDefault(call.account.id, new ArrayList<>());
        JSONArray items = new JSONArray(call.has("data") ? call.get("data") : "[]");
        List<Pending> toPay = new ArrayList<>();
        long sum = 0;
        for (int i = 0; i < items.length(); i++) {
            Pending p = find(mine, items.getJSONObject(i).getInt("id"));
            if (p == null) continue;
            if (items.getJSONObject(i).getInt("status") == 9) {
                mine.remove(p);
            } else {
                toPay.add(p);
                sum += p.price;
            }
        }
        JSONObject data = new JSONObject();
        data.put("require_deposit", Math.max(0, sum - call.account.balance));
        if (sum <= call.account.balance) {
            for (Pending p : toPay) {
                payBill(call.account, p.bill, 0);
                mine.remove(p);
            }
        }
        return StandInServer.ok(data);
    }

    /** The page at transaction/deposit (GET, apptoken header) and its form's target (POST transaction/deposit/pay). */
    private void serveDepositPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (s) {
            if (path.equals("/api/transaction/deposit") && exchange.getRequestMethod().equals("GET")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                StandInServer.Account account = s.tokens.get(exchange.getRequestHeaders().getFirst("apptoken"));
                long amount = toLong(query.get("amount"));
                String bank = query.get("bank");
                if (account == null) {
                    html(exchange, 401, "<p>Phiên đăng nhập không hợp lệ</p>");
                } else if (amount <= 0 || bank == null || !bankCodes("all").contains(bank)) {
                    html(exchange, 400, "<p>Yêu cầu nạp tiền không hợp lệ</p>");
                } else {
                    DepositOrder order = new DepositOrder("D" + nextId++, account, amount, bank);
                    depositOrders.put(order.id, order);
                    html(exchange, 200, "<h3>Nạp " + new DecimalFormat("###,###").format(amount) + " đ vào ví qua " + bank + "</h3>"
                            + "<form method=\"post\" action=\"/api/transaction/deposit/pay\">"
                            + "<input type=\"hidden\" name=\"order\" value=\"" + order.id + "\">"
                            + "<input name=\"card_number\" placeholder=\"Số thẻ\">"
                            + "<button type=\"submit\">Thanh toán</button></form>"
                            + "<a href=\"http://sunwallet-mobile.example/api/transaction/deposit-cancel\">Hủy</a>");
                }
            } else if (path.equals("/api/transaction/deposit/pay") && exchange.getRequestMethod().equals("POST")) {
                DepositOrder order = depositOrders.get(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("order"));
                if (order == null || order.paid) {
                    html(exchange, 400, "<p>Giao dịch không hợp lệ hoặc đã thanh toán</p>");
                } else {
                    order.paid = true;
                    order.account.balance += order.amount;
                    exchange.getResponseHeaders().set("Location", "http://sunwallet-mobile.example/api/transaction/deposit-success?order=" + order.id);
                    html(exchange, 302, "");
                }
            } else {
                html(exchange, 404, "<p>Không tìm thấy</p>");
            }
        }
    }

    private List<String> bankCodes(String list) throws IOException {
        List<String> codes = new ArrayList<>();
        try {
            JSONArray banks = banks().getJSONArray(list);
            for (int i = 0; i < banks.length(); i++) codes.add(banks.getJSONObject(i).getString("bank_code"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return codes;
    }

    // ---- bills --------------------------------------------------------------------------------

    private JSONObject getService(StandInServer.Call call) throws JSONException {
        JSONObject service = findService(call.get("service_code"));
        if (service == null) return withDesc(StandInServer.fail(StandInServer.INVALID_PARAMS, "Dịch vụ không tồn tại"));
        JSONObject data = new JSONObject(withIcons(s, StandInServer.array(service)).getJSONObject(0).toString());
        JSONArray history = new JSONArray();
        for (JSONObject paid : paidBills.getOrDefault(call.account.id, new ArrayList<>())) {
            if (paid.getString("service_code").equals(call.get("service_code"))) history.put(paid);
        }
        if (history.length() > 0) data.put("history", history);
        return StandInServer.ok(data);
    }

    private JSONObject query(StandInServer.Call call) throws JSONException {
        if (!call.has("service_code", "customer_code", "sub_service_id")) {
            return withDesc(StandInServer.fail(StandInServer.INVALID_PARAMS, "Thiếu thông tin tra cứu"));
        }
        Bill bill = findBill(call.get("service_code"), call.get("sub_service_id"), call.get("customer_code"));
        JSONObject response = new JSONObject();
        if (bill == null) {
            response.put("status", 0);
            response.put("amount", 0);
            response.put("msg", "Không tìm thấy khách hàng có mã " + call.get("customer_code"));
        } else {
            response.put("status", 1);
            response.put("amount", bill.amount);
            response.put("cust_name", bill.customerName);
            response.put("msg", bill.amount > 0 ? "Khách hàng " + bill.customerName + " cần thanh toán " + money(bill.amount) + " đ"
                    : "Khách hàng " + bill.customerName + " không còn nợ cước");
        }
        JSONObject reply = StandInServer.ok(null);
        reply.put("response", response);
        return reply;
    }

    /** Pays the bill from the balance, or puts it in the pending list and asks for a deposit. */
    private JSONObject pay(StandInServer.Call call) throws JSONException {
        if (!passwordMatches(call)) return StandInServer.fail(StandInServer.PWERR, "Mật khẩu không đúng");
        Bill bill = findBill(call.get("service_code"), call.get("sub_service_id"), call.get("customer_code"));
        if (bill == null || bill.amount <= 0) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Không có hóa đơn cần thanh toán");
        if (toLong(call.get("amount")) != bill.amount) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số tiền thanh toán không đúng");
        JSONObject data = new JSONObject();
        if (call.account.balance >= bill.amount) {
            long amount = bill.amount;
            payBill(call.account, bill, (int) toLong(call.get("remind")));
            data.put("require_deposit", 0);
            data.put("message", "Thanh toán thành công " + money(amount) + " đ cho khách hàng " + bill.customerCode);
        } else {
            List<Pending> mine = pending.computeIfAbsent(call.account.id, k -> new ArrayList<>());
            boolean queued = false;
            for (Pending p : mine) queued |= p.bill == bill;
            if (!queued) mine.add(new Pending(nextId++, bill, bill.amount));
            data.put("require_deposit", bill.amount - call.account.balance);
            data.put("message", "Số dư ví không đủ. Vui lòng nạp thêm " + money(bill.amount - call.account.balance)
                    + " đ để thanh toán hóa đơn " + bill.customerCode);
        }
        return StandInServer.ok(data);
    }

    private void payBill(StandInServer.Account account, Bill bill, int remind) throws JSONException {
        account.balance -= bill.amount;
        bill.amount = 0;
        List<JSONObject> history = paidBills.computeIfAbsent(account.id, k -> new ArrayList<>());
        for (JSONObject paid : history) {
            if (paid.getString("customer_code").equals(bill.customerCode) && paid.getInt("sub_service_id") == bill.subServiceId) return;
        }
        JSONObject paid = new JSONObject();
        paid.put("id", nextId++);
        paid.put("sub_service_id", bill.subServiceId);
        paid.put("customer_code", bill.customerCode);
        paid.put("customer_info", bill.customerName);
        paid.put("service_code", bill.serviceCode);
        paid.put("remind", remind);
        history.add(paid);
    }

    // ---- phone top-up through bill-paying, with vouchers ---------------------------------------

    private JSONObject voucherList(StandInServer.Call call) throws JSONException {
        JSONArray list = new JSONArray();
        long amount = toLong(call.get("amount"));
        for (Voucher voucher : vouchers.values()) {
            if (!"TOPUP".equals(call.get("service")) || amount < voucher.minAmount
                    || usedVouchers.getOrDefault(call.account.id, new ArrayList<>()).contains(voucher.code)) continue;
            JSONObject row = new JSONObject();
            row.put("voucher_code", voucher.code);
            row.put("description", voucher.description);
            row.put("short_desc", voucher.shortDesc);
            list.put(row);
        }
        return StandInServer.ok(list);
    }

    /** The price of a top-up: {fee, discount, total}, or the error envelope for a voucher that does not apply. */
    private Object price(StandInServer.Call call) throws JSONException {
        long amount = toLong(call.get("amount"));
        Voucher voucher = vouchers.get(call.get("voucher"));
        boolean noVoucher = !call.has("voucher") || "null".equals(call.get("voucher"));
        if (amount <= 0) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số tiền không hợp lệ");
        if (!noVoucher && (voucher == null || amount < voucher.minAmount
                || usedVouchers.getOrDefault(call.account.id, new ArrayList<>()).contains(voucher.code))) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Mã khuyến mại không áp dụng được");
        }
        long discount = noVoucher ? 0 : voucher.discount(amount);
        JSONObject price = new JSONObject();
        price.put("fee", 0);
        price.put("discount", discount);
        price.put("total", amount - discount);
        return price;
    }

    private JSONObject requestTopup(StandInServer.Call call) throws JSONException {
        if (!call.has("amount", "customer_code") || !call.get("customer_code").matches("0\\d{9,10}")) {
            return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số điện thoại hoặc số tiền không hợp lệ");
        }
        Object price = price(call);
        if (price instanceof JSONObject && ((JSONObject) price).has("status")) return (JSONObject) price;
        long total = ((JSONObject) price).getLong("total");
        if (call.account.balance < total) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số dư ví không đủ để nạp " + money(total) + " đ");
        TopupRequest request = new TopupRequest("BP" + nextId++, call.account, call.get("customer_code"),
                toLong(call.get("amount")), total, vouchers.get(call.get("voucher")));
        topupRequests.put(request.id, request);
        s.issueOtp(call.account.phone);
        JSONObject data = new JSONObject();
        data.put("request_id", request.id);
        JSONObject reply = StandInServer.ok(data);
        reply.put("message", "Mã xác thực đã được gửi tới số điện thoại " + call.account.phone);
        return reply;
    }

    private JSONObject confirmTopup(StandInServer.Call call) throws JSONException {
        TopupRequest request = topupRequests.get(call.get("request_id"));
        if (request == null || request.account != call.account) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Giao dịch không tồn tại");
        JSONObject otpError = s.checkOtp(call.account.phone, call.get("otp"));
        if (otpError != null) return otpError;
        topupRequests.remove(request.id);
        if (call.account.balance < request.total) return StandInServer.fail(StandInServer.INVALID_PARAMS, "Số dư ví không đủ");
        call.account.balance -= request.total;
        if (request.voucher != null) usedVouchers.computeIfAbsent(call.account.id, k -> new ArrayList<>()).add(request.voucher.code);
        JSONObject topup = new JSONObject();
        topup.put("phone", request.phone);
        topup.put("amount", request.amount);
        topup.put("total", request.total);
        topups.computeIfAbsent(call.account.id, k -> new ArrayList<>()).add(topup);
        JSONObject reply = StandInServer.ok(topup);
        reply.put("message", "Nạp " + money(request.amount) + " đ cho số " + request.phone + " thành công");
        return reply;
    }

    // ---- helpers ------------------------------------------------------------------------------

    private boolean passwordMatches(StandInServer.Call call) {
        return call.has("password") && call.account.passwordMd5.equalsIgnoreCase(call.get("password"));
    }

    private Bill findBill(String serviceCode, String subServiceId, String customerCode) {
        for (Bill bill : bills) {
            if (bill.serviceCode.equals(serviceCode) && String.valueOf(bill.subServiceId).equals(subServiceId)
                    && bill.customerCode.equalsIgnoreCase(customerCode == null ? "" : customerCode.trim())) return bill;
        }
        return null;
    }

    private JSONObject findService(String serviceCode) throws JSONException {
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("service_code").equals(serviceCode)) return services.getJSONObject(i);
        }
        return null;
    }

    private String serviceName(String serviceCode) throws JSONException {
        JSONObject service = findService(serviceCode);
        return service == null ? serviceCode : service.getString("name");
    }

    private static Pending find(List<Pending> list, int id) {
        for (Pending p : list) if (p.id == id) return p;
        return null;
    }

    private static JSONObject service(int id, String code, String name, String description, String icon, JSONObject... subs) throws JSONException {
        JSONObject service = new JSONObject();
        service.put("id", id);
        service.put("status", 1);
        service.put("type", 1);
        service.put("name", name);
        service.put("service_code", code);
        service.put("description", description);
        service.put("icon", icon);
        service.put("sub_service", StandInServer.array((Object[]) subs));
        return service;
    }

    private static JSONObject subService(int id, int serviceId, String name, String inputLabel, String guide, String icon) throws JSONException {
        JSONObject sub = new JSONObject();
        sub.put("id", id);
        sub.put("service_id", serviceId);
        sub.put("status", 1);
        sub.put("name", name);
        sub.put("description", name);
        sub.put("icon", icon);
        sub.put("input_label", inputLabel);
        sub.put("guide", guide);
        return sub;
    }

    /** The services with their icon paths made into URLs of this server. */
    private static JSONArray withIcons(StandInServer s, JSONArray services) throws JSONException {
        JSONArray out = new JSONArray(services.toString());
        for (int i = 0; i < out.length(); i++) {
            out.getJSONObject(i).put("icon", s.url(out.getJSONObject(i).getString("icon")));
            JSONArray subs = out.getJSONObject(i).getJSONArray("sub_service");
            for (int j = 0; j < subs.length(); j++) subs.getJSONObject(j).put("icon", s.url(subs.getJSONObject(j).getString("icon")));
        }
        return out;
    }

    /** The bill screens read a failure's text from "desc". */
    private static JSONObject withDesc(JSONObject reply) throws JSONException {
        reply.put("desc", reply.getString("message"));
        return reply;
    }

    private static String money(long amount) {
        return new DecimalFormat("###,###").format(amount);
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void html(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
