package com.renrelin.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The stand-in's endpoints for transfers, cash-in, cash-out, bank links, cash-on-delivery transfer and lixi, each working on the stand-in's stored state.
 * Money that moves changes the stored balances: a wallet transfer lowers the sender and raises the
 * receiver, a cash-in raises the wallet from a linked bank, a cash-out or withdrawal lowers it, a
 * cash-on-delivery transfer lowers the sender, a lixi moves its amount from its maker to whoever
 * opens it. Each money step is a request confirmed by the OTP sent to the account's phone.
 */
public class MoneyApi {
    private static final Map<StandInServer, MoneyApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
    /** The banks a wallet can link: code, name. */
    static final String[][] BANKS = {{"VCB", "Vietcombank"}, {"TCB", "Techcombank"}, {"BIDV", "BIDV"}};
    /** Seconds a courier has to answer a delivery task. */
    static final int TASK_WAIT = 60;

    /** A money step waiting for its OTP. */
    static class Request {
        final int id;
        final String type;
        final StandInServer.Account account;
        final Map<String, String> params;

        Request(int id, String type, StandInServer.Account account, Map<String, String> params) {
            this.id = id;
            this.type = type;
            this.account = account;
            this.params = new LinkedHashMap<>(params);
        }

        long amount() {
            return Long.parseLong(params.get("amount"));
        }
    }

    /** A bank account linked to a wallet. */
    public static class Link {
        public final int id;
        public final int owner;
        public final String bankCode;
        public final String holderName;
        public final String accountNumber;
        final long linkTime = System.currentTimeMillis() / 1000;

        Link(int id, int owner, String bankCode, String holderName, String accountNumber) {
            this.id = id;
            this.owner = owner;
            this.bankCode = bankCode;
            this.holderName = holderName;
            this.accountNumber = accountNumber;
        }
    }

    /** A cash-on-delivery transfer waiting for a courier: its receiver, amount and state. */
    public static class Task {
        public final int id;
        public final Map<String, String> detail;
        public final long expire;
        /** "WAITING", then "ACCEPTED" by one courier. */
        public String status = "WAITING";
        public int courier;
        public final Set<Integer> refusedBy = new LinkedHashSet<>();

        Task(int id, Map<String, String> detail, long expire) {
            this.id = id;
            this.detail = detail;
            this.expire = expire;
        }
    }

    /** A lixi: its maker, amount (0 for a wish only) and who opened it. */
    public static class Lixi {
        public final int id;
        public final String type;
        public final String token = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        public final int fromUser;
        public final String displayName;
        public final String content;
        public final long amount;
        public final int theme;
        public final long createTime = System.currentTimeMillis() / 1000;
        public final List<Integer> openers = new ArrayList<>();
        long openTime;

        Lixi(int id, String type, int fromUser, String displayName, String content, long amount, int theme) {
            this.id = id;
            this.type = type;
            this.fromUser = fromUser;
            this.displayName = displayName;
            this.content = content;
            this.amount = amount;
            this.theme = theme;
        }
    }

    private final StandInServer s;
    private final Map<Integer, Request> requests = new LinkedHashMap<>();
    public final Map<Integer, Link> links = new LinkedHashMap<>();
    public final Map<Integer, Task> tasks = new LinkedHashMap<>();
    public final List<Lixi> lixis = new ArrayList<>();
    private int nextId = 1;

    private MoneyApi(StandInServer s) {
        this.s = s;
    }

    /** The money state of a server (links, delivery tasks, lixis). */
    public static MoneyApi of(StandInServer s) {
        return INSTANCES.get(s);
    }

    static void register(StandInServer s) {
        MoneyApi api = new MoneyApi(s);
        INSTANCES.put(s, api);
        // wallet to wallet
        s.authedRoute("wallet/send-to-wallet-info", api::sendToWalletInfo);
        s.authedRoute("wallet/send-to-wallet", api::sendToWallet);
        s.authedRoute("wallet/send-to-wallet-confirm", call -> api.confirm(call, "send-to-wallet"));
        // withdrawal at a counter
        s.authedRoute("wallet/withdraw-fee", call -> {
            long amount = amount(call);
            if (amount <= 0) return invalid("Số tiền không hợp lệ");
            JSONObject data = new JSONObject();
            data.put("fee", bankFee(amount));
            data.put("vat", bankFee(amount) / 10);
            return StandInServer.ok(data);
        });
        s.authedRoute("wallet/withdraw", api::withdraw);
        s.authedRoute("wallet/withdraw-confirm", call -> api.confirm(call, "withdraw"));
        // bank links
        s.authedRoute("bank/support-list", call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : BANKS) {
                JSONObject row = new JSONObject();
                row.put("bank_code", bank[0]);
                row.put("bank_name", bank[1]);
                row.put("icon", s.url("/files/bank.png"));
                banks.put(row);
            }
            return StandInServer.ok(banks);
        });
        s.authedRoute("bank/linked-list", api::linkedList);
        s.authedRoute("bank/link-request", api::linkRequest);
        s.authedRoute("bank/link-confirm", call -> api.confirm(call, "link"));
        s.authedRoute("bank/unlink-request", api::unlink);
        s.authedRoute("bank/fee", api::bankFeeReply);
        s.authedRoute("bank/cashin-request", call -> api.bankRequest(call, "cashin"));
        s.authedRoute("bank/cashin-confirm", call -> api.confirm(call, "cashin"));
        s.authedRoute("bank/cashout-request", call -> api.bankRequest(call, "cashout"));
        s.authedRoute("bank/cashout-confirm", call -> api.confirm(call, "cashout"));
        // cash-on-delivery transfer
        s.authedRoute("transfer-money/fee", call -> {
            long amount = amount(call);
            if (amount <= 0) return invalid("Số tiền không hợp lệ");
            return StandInServer.ok(deliveryFee(amount));
        });
        s.authedRoute("transfer-money/create", api::createTransfer);
        s.authedRoute("transfer-money/create-pre-confirm", call -> api.confirm(call, "transfer-pre"));
        s.authedRoute("transfer-money/create-confirm", call -> api.confirm(call, "transfer"));
        s.authedRoute("transfer-money/info", api::taskInfo);
        s.authedRoute("transfer-money/accept", api::acceptTask);
        s.authedRoute("transfer-money/cancel-deliver", api::cancelDeliver);
        s.authedRoute("transfer-money/request-area", api::requestArea);
        // lixi
        s.authedRoute("lixi/list", api::lixiList);
        s.authedRoute("lixi/create", api::createLixi);
        s.authedRoute("lixi/get-info", call -> {
            Lixi lixi = api.lixi(call);
            return lixi == null ? invalid("Lì xì không tồn tại") : StandInServer.ok(wrap(api.lixiJson(lixi, call.account)));
        });
        s.authedRoute("lixi/open", api::openLixi);
    }

    // ---- rules ------------------------------------------------------------------------------

    /** Wallet transfer fee: 0.5% of the amount, at least 1,000. */
    static long transferFee(long amount) {
        return Math.max(1000, amount / 200);
    }

    /** Bank and counter fee: 1% of the amount, at least 2,000; VAT is a tenth of it. */
    static long bankFee(long amount) {
        return Math.max(2000, amount / 100);
    }

    /** Cash-on-delivery fee: 2% of the amount, at least 15,000; the courier earns half of it. */
    static JSONObject deliveryFee(long amount) throws JSONException {
        long fee = Math.max(15000, amount / 50);
        JSONObject data = new JSONObject();
        data.put("fee", fee);
        data.put("s_commission", fee / 4);
        data.put("r_commission", fee / 2);
        return data;
    }

    static final String CASH_OUT_RULE = "Số tiền rút tối thiểu 10.000 VND và là bội số của 1.000 VND";

    /** Cash-out and withdrawal: at least 10,000, in steps of 1,000. */
    static boolean cashOutAmount(long amount) {
        return amount >= 10000 && amount % 1000 == 0;
    }

    private static long amount(StandInServer.Call call) {
        try {
            return Long.parseLong(call.get("amount"));
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static JSONObject invalid(String message) throws JSONException {
        return StandInServer.fail(StandInServer.INVALID_PARAMS, message);
    }

    private static JSONObject notEnough() throws JSONException {
        return invalid("Số dư trong ví không đủ để thực hiện giao dịch");
    }

    /** null when the md5 password matches, else PWERR or PWMAX (counted like the login's). */
    private static JSONObject checkPassword(StandInServer.Call call) throws JSONException {
        StandInServer.Account account = call.account;
        if (account.wrongPasswords >= StandInServer.MAX_TRIES) {
            return StandInServer.fail(StandInServer.PWMAX, "Nhập sai mật khẩu quá số lần cho phép");
        }
        if (!account.passwordMd5.equalsIgnoreCase(String.valueOf(call.get("password")))) {
            account.wrongPasswords++;
            return StandInServer.fail(account.wrongPasswords >= StandInServer.MAX_TRIES ? StandInServer.PWMAX
                    : StandInServer.PWERR, "Mật khẩu không đúng");
        }
        account.wrongPasswords = 0;
        return null;
    }

    /** Stores a step and sends its OTP to the account's phone; replies with its request_id. */
    private JSONObject request(StandInServer.Call call, String type, Map<String, String> params) throws JSONException {
        Request request = new Request(nextId++, type, call.account, params);
        requests.put(request.id, request);
        s.issueOtp(call.account.phone);
        JSONObject data = new JSONObject();
        data.put("request_id", request.id);
        data.put("link", "");
        JSONObject reply = StandInServer.ok(data);
        reply.put("message", "Mã xác thực đã được gửi đến số điện thoại " + call.account.phone);
        return reply;
    }

    /** Checks the OTP of the caller's pending step of that type and carries the step out. */
    private JSONObject confirm(StandInServer.Call call, String type) throws JSONException {
        Request request = null;
        try {
            request = requests.get(Integer.valueOf(call.get("request_id")));
        } catch (NumberFormatException e) {
            // no such request
        }
        if (request == null || !request.type.equals(type) || request.account != call.account) {
            return invalid("Giao dịch không tồn tại");
        }
        JSONObject otpError = s.checkOtp(call.account.phone, call.get("otp"));
        if (otpError != null) return otpError;
        requests.remove(request.id);
        return carryOut(request);
    }

    private JSONObject carryOut(Request request) throws JSONException {
        StandInServer.Account account = request.account;
        Map<String, String> p = request.params;
        switch (request.type) {
            case "send-to-wallet": {
                StandInServer.Account receiver = s.account(p.get("mobile"));
                long total = request.amount() + transferFee(request.amount());
                if (account.balance < total) return notEnough();
                account.balance -= total;
                receiver.balance += request.amount();
                return done("Chuyển tiền thành công", account);
            }
            case "withdraw":
            case "cashout": {
                long fee = bankFee(request.amount());
                long total = request.amount() + fee + fee / 10;
                if (account.balance < total) return notEnough();
                account.balance -= total;
                return done(request.type.equals("withdraw")
                        ? "Yêu cầu rút tiền thành công. Quý khách vui lòng đến điểm giao dịch để nhận tiền."
                        : "Rút tiền về tài khoản ngân hàng thành công", account);
            }
            case "cashin":
                account.balance += request.amount();
                return done("Nạp tiền vào ví thành công", account);
            case "link": {
                Link link = new Link(nextId++, account.id, p.get("bank_code"), p.get("name"), p.get("account"));
                links.put(link.id, link);
                return done("Liên kết tài khoản ngân hàng thành công", account);
            }
            case "transfer-pre":
                // the first code checked; the second code confirms the transfer itself
                return request(callOf(account), "transfer", p);
            case "transfer":
                return transfer(account, p) == null ? notEnough() : done("Tạo lệnh chuyển tiền thành công", account);
            default:
                return invalid("Giao dịch không tồn tại");
        }
    }

    private static StandInServer.Call callOf(StandInServer.Account account) {
        StandInServer.Call call = new StandInServer.Call();
        call.account = account;
        return call;
    }

    private static JSONObject done(String message, StandInServer.Account account) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("balance", account.balance);
        JSONObject reply = StandInServer.ok(data);
        reply.put("message", message);
        return reply;
    }

    // ---- wallet -----------------------------------------------------------------------------

    private JSONObject sendToWalletInfo(StandInServer.Call call) throws JSONException {
        long amount = amount(call);
        if (amount <= 0) return invalid("Số tiền không hợp lệ");
        StandInServer.Account receiver = s.account(call.get("mobile"));
        if (receiver == null) return invalid("Số điện thoại người nhận chưa có ví");
        if (receiver == call.account) return invalid("Không thể chuyển tiền cho chính mình");
        JSONObject user = new JSONObject();
        user.put("id", receiver.id);
        user.put("mobile", receiver.phone);
        user.put("user_name", receiver.name);
        JSONObject data = new JSONObject();
        data.put("user", user);
        data.put("fee", transferFee(amount));
        return StandInServer.ok(data);
    }

    private JSONObject sendToWallet(StandInServer.Call call) throws JSONException {
        long amount = amount(call);
        StandInServer.Account receiver = s.account(call.get("mobile"));
        if (amount <= 0 || receiver == null || receiver == call.account) return invalid("Thông tin chuyển tiền không hợp lệ");
        if (call.account.balance < amount + transferFee(amount)) return notEnough();
        return request(call, "send-to-wallet", call.params);
    }

    private JSONObject withdraw(StandInServer.Call call) throws JSONException {
        JSONObject passwordError = checkPassword(call);
        if (passwordError != null) return passwordError;
        long amount = amount(call);
        if (!cashOutAmount(amount)) return invalid(CASH_OUT_RULE);
        if (call.account.balance < amount + bankFee(amount) + bankFee(amount) / 10) return notEnough();
        return request(call, "withdraw", call.params);
    }

    // ---- banks ------------------------------------------------------------------------------

    /** A bank account linked on the server, as a finished link-request/confirm leaves it. */
    public Link link(StandInServer.Account owner, String bankCode, String holderName, String accountNumber) {
        synchronized (s) {
            Link link = new Link(nextId++, owner.id, bankCode, holderName, accountNumber);
            links.put(link.id, link);
            return link;
        }
    }

    private JSONObject linkedList(StandInServer.Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Link link : links.values()) {
            if (link.owner != call.account.id) continue;
            JSONObject row = new JSONObject();
            row.put("id", link.id);
            row.put("bank_code", link.bankCode);
            row.put("holder_name", link.holderName);
            row.put("account_number", link.accountNumber);
            row.put("icon", s.url("/files/bank.png"));
            // a link the wallet made itself can be unlinked and used for cash-in and cash-out
            row.put("unlinkable", 1);
            row.put("link_time", link.linkTime);
            rows.put(row);
        }
        return StandInServer.ok(rows);
    }

    private JSONObject linkRequest(StandInServer.Call call) throws JSONException {
        if (!call.has("account", "name", "nationalId", "issue_date", "bank_code")) return invalid("Vui lòng nhập đủ thông tin");
        boolean known = false;
        for (String[] bank : BANKS) known |= bank[0].equals(call.get("bank_code"));
        if (!known) return invalid("Ngân hàng chưa được hỗ trợ");
        for (Link link : links.values()) {
            if (link.owner == call.account.id && link.bankCode.equals(call.get("bank_code"))
                    && link.accountNumber.equals(call.get("account"))) {
                return invalid("Tài khoản này đã được liên kết");
            }
        }
        return request(call, "link", call.params);
    }

    private Link ownLink(StandInServer.Call call) {
        try {
            Link link = links.get(Integer.valueOf(call.get("link_id")));
            return link != null && link.owner == call.account.id ? link : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject unlink(StandInServer.Call call) throws JSONException {
        JSONObject passwordError = checkPassword(call);
        if (passwordError != null) return passwordError;
        Link link = ownLink(call);
        if (link == null) return invalid("Liên kết không tồn tại");
        links.remove(link.id);
        return done("Hủy liên kết tài khoản ngân hàng thành công", call.account);
    }

    private JSONObject bankFeeReply(StandInServer.Call call) throws JSONException {
        long amount = amount(call);
        if (amount <= 0 || ownLink(call) == null) return invalid("Thông tin không hợp lệ");
        JSONObject data = new JSONObject();
        data.put("fee", bankFee(amount));
        data.put("vat", bankFee(amount) / 10);
        data.put("total", amount + bankFee(amount) + bankFee(amount) / 10);
        return StandInServer.ok(data);
    }

    private JSONObject bankRequest(StandInServer.Call call, String type) throws JSONException {
        long amount = amount(call);
        if (amount <= 0 || ownLink(call) == null) return invalid("Thông tin không hợp lệ");
        if (type.equals("cashout") && !cashOutAmount(amount)) return invalid(CASH_OUT_RULE);
        if (type.equals("cashout") && call.account.balance < amount + bankFee(amount) + bankFee(amount) / 10) {
            return notEnough();
        }
        return request(call, type, call.params);
    }

    // ---- cash-on-delivery transfer ----------------------------------------------------------

    private JSONObject createTransfer(StandInServer.Call call) throws JSONException {
        JSONObject passwordError = checkPassword(call);
        if (passwordError != null) return passwordError;
        long amount = amount(call);
        if (amount <= 0 || !call.has("smobile", "sname", "rmobile", "rname", "rcommune", "raddress", "type")) {
            return invalid("Vui lòng nhập đủ thông tin người gửi và người nhận");
        }
        if (call.account.balance < amount + deliveryFee(amount).getLong("fee")) return notEnough();
        return request(call, "transfer-pre", call.params);
    }

    /**
     * Carries out a confirmed cash-on-delivery transfer (the create form's keys): lowers the
     * sender by amount and fee and puts up the delivery task for couriers; null if the balance is
     * short.
     */
    public Task transfer(StandInServer.Account sender, Map<String, String> form) throws JSONException {
        synchronized (s) {
            long amount = Long.parseLong(form.get("amount"));
            long total = amount + deliveryFee(amount).getLong("fee");
            if (sender.balance < total) return null;
            sender.balance -= total;
            Task task = new Task(nextId++, new LinkedHashMap<>(form), System.currentTimeMillis() / 1000 + TASK_WAIT);
            tasks.put(task.id, task);
            return task;
        }
    }

    private Task task(StandInServer.Call call) {
        try {
            return tasks.get(Integer.valueOf(call.get("id")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject taskInfo(StandInServer.Call call) throws JSONException {
        Task task = task(call);
        if (task == null) return invalid("Đơn giao tiền không tồn tại");
        long left = task.expire - System.currentTimeMillis() / 1000;
        if (left <= 0 && task.status.equals("WAITING")) return invalid("Đơn giao tiền đã hết hạn");
        Map<String, String> p = task.detail;
        JSONObject detail = new JSONObject();
        detail.put("amount", Long.parseLong(p.get("amount")));
        detail.put("r_commission", deliveryFee(Long.parseLong(p.get("amount"))).getLong("r_commission"));
        detail.put("r_name", p.get("rname"));
        detail.put("r_mobile", p.get("rmobile"));
        detail.put("r_address", p.get("raddress"));
        detail.put("r_full_address", areaName("communes", p.get("rcommune")) + "|" + areaName("districts", p.get("rdistrict"))
                + "|" + areaName("provinces", p.get("rprovince")));
        JSONObject taskJson = new JSONObject();
        taskJson.put("id", task.id);
        taskJson.put("status", task.status);
        taskJson.put("expire", task.expire);
        JSONObject data = new JSONObject();
        data.put("task", taskJson);
        data.put("detail", detail);
        data.put("wait_time", Math.max(0, left));
        return StandInServer.ok(data);
    }

    private String areaName(String list, String id) throws JSONException {
        JSONArray rows = s.areas().getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get("id")).equals(id)) return rows.getJSONObject(i).getString("title");
        }
        return "";
    }

    private JSONObject acceptTask(StandInServer.Call call) throws JSONException {
        Task task = task(call);
        if (task == null) return invalid("Đơn giao tiền không tồn tại");
        if (!task.status.equals("WAITING")) return invalid("Đơn giao tiền đã có người nhận");
        if (task.expire <= System.currentTimeMillis() / 1000) return invalid("Đơn giao tiền đã hết hạn");
        task.status = "ACCEPTED";
        task.courier = call.account.id;
        JSONObject reply = StandInServer.ok(null);
        reply.put("message", "Nhận đơn thành công. Vui lòng giao tiền cho " + task.detail.get("rname"));
        return reply;
    }

    private JSONObject cancelDeliver(StandInServer.Call call) throws JSONException {
        Task task = task(call);
        if (task == null) return invalid("Đơn giao tiền không tồn tại");
        if (task.status.equals("ACCEPTED") && task.courier != call.account.id) return invalid("Đơn giao tiền đã có người nhận");
        // the task goes back to waiting for another courier
        task.status = "WAITING";
        task.courier = 0;
        task.refusedBy.add(call.account.id);
        JSONObject reply = StandInServer.ok(null);
        reply.put("message", "Đã từ chối đơn giao tiền");
        return reply;
    }

    private JSONObject requestArea(StandInServer.Call call) throws JSONException {
        List<Integer> communes = new ArrayList<>();
        try {
            for (String id : String.valueOf(call.get("commune_id")).split(",")) {
                if (areaName("communes", id.trim()).isEmpty()) return invalid("Địa bàn không hợp lệ");
                communes.add(Integer.valueOf(id.trim()));
            }
        } catch (NumberFormatException e) {
            return invalid("Địa bàn không hợp lệ");
        }
        call.account.areas.clear();
        call.account.areas.addAll(communes);
        JSONObject reply = StandInServer.ok(null);
        reply.put("message", "Đăng ký địa bàn hoạt động thành công");
        return reply;
    }

    // ---- lixi -------------------------------------------------------------------------------

    private JSONObject lixiJson(Lixi lixi, StandInServer.Account viewer) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("id", lixi.id);
        row.put("type", lixi.type);
        row.put("token", lixi.token);
        row.put("from_user", lixi.fromUser);
        row.put("to_user", lixi.openers.contains(viewer.id) ? viewer.id : lixi.openers.isEmpty() ? 0 : lixi.openers.get(0));
        row.put("display_name", lixi.displayName);
        row.put("content", lixi.content);
        row.put("wish", lixi.content);
        row.put("avatar", "");
        row.put("amount", lixi.amount);
        row.put("theme", lixi.theme);
        row.put("open_count", lixi.openers.size());
        row.put("remain", lixi.type.equals("PUBLIC") || lixi.openers.isEmpty() ? 1 : 0);
        row.put("open_time", lixi.openTime);
        row.put("reply_content", "");
        row.put("ref_lixi", 0);
        row.put("origin_lixi_id", lixi.id);
        row.put("create_time", lixi.createTime);
        row.put("status", 1);
        return row;
    }

    private static JSONObject wrap(JSONObject lixi) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("data", lixi);
        return data;
    }

    private Lixi lixi(StandInServer.Call call) {
        for (Lixi lixi : lixis) {
            if (String.valueOf(lixi.fromUser).equals(call.get("user_id")) && lixi.token.equals(call.get("token"))) return lixi;
        }
        return null;
    }

    private JSONObject lixiList(StandInServer.Call call) throws JSONException {
        StandInServer.Account account = call.account;
        Lixi publicLixi = null;
        JSONArray personal = new JSONArray();
        JSONArray received = new JSONArray();
        for (Lixi lixi : lixis) {
            if (lixi.fromUser == account.id && lixi.type.equals("PUBLIC")) publicLixi = lixi;
            else if (lixi.fromUser == account.id) personal.put(lixiJson(lixi, account));
            if (lixi.openers.contains(account.id)) received.put(lixiJson(lixi, account));
        }
        if (publicLixi == null) {
            // every wallet has one wish lixi for everybody ("cả làng")
            publicLixi = new Lixi(nextId++, "PUBLIC", account.id, account.name, "Chúc mừng năm mới, vạn sự như ý!", 0, 1);
            lixis.add(publicLixi);
        }
        JSONObject config = new JSONObject();
        config.put("themes", StandInServer.array(1, 2, 3));
        config.put("wish", StandInServer.array("An khang thịnh vượng", "Vạn sự như ý", "Sức khỏe dồi dào"));
        JSONObject lucky = new JSONObject();
        lucky.put("68000", "Lộc phát");
        lucky.put("79000", "Thần tài");
        config.put("lucky_number", lucky);
        JSONObject data = new JSONObject();
        data.put("config", config);
        data.put("public_lixi", lixiJson(publicLixi, account));
        data.put("personal_lixi", personal);
        data.put("lixi_received", received);
        return StandInServer.ok(data);
    }

    private JSONObject createLixi(StandInServer.Call call) throws JSONException {
        long amount = amount(call);
        if (amount < 0 || !call.has("name", "content")) return invalid("Vui lòng nhập đủ thông tin lì xì");
        if (call.account.balance < amount) return notEnough();
        int theme;
        try {
            theme = Integer.parseInt(call.get("theme"));
        } catch (NumberFormatException e) {
            theme = 1;
        }
        Lixi lixi = lixi(call.account, String.valueOf(call.get("type")), call.get("name"), call.get("content"), amount, theme);
        JSONObject data = new JSONObject();
        data.put("from_user", lixi.fromUser);
        data.put("token", lixi.token);
        return StandInServer.ok(data);
    }

    /** A lixi made by from (its amount taken from from's wallet), as lixi/create leaves it. */
    public Lixi lixi(StandInServer.Account from, String type, String name, String wish, long amount, int theme) {
        synchronized (s) {
            from.balance -= amount;
            Lixi lixi = new Lixi(nextId++, type, from.id, name, wish, amount, theme);
            lixis.add(lixi);
            return lixi;
        }
    }

    private JSONObject openLixi(StandInServer.Call call) throws JSONException {
        Lixi lixi = lixi(call);
        if (lixi == null) return invalid("Lì xì không tồn tại");
        if (lixi.fromUser == call.account.id) return invalid("Bạn không thể tự mở lì xì của mình");
        if (lixi.openers.contains(call.account.id)) return invalid("Bạn đã mở lì xì này rồi");
        if (!lixi.type.equals("PUBLIC") && !lixi.openers.isEmpty()) return invalid("Lì xì đã được người khác mở");
        lixi.openers.add(call.account.id);
        lixi.openTime = System.currentTimeMillis() / 1000;
        call.account.balance += lixi.amount;
        return StandInServer.ok(wrap(lixiJson(lixi, call.account)));
    }
}
