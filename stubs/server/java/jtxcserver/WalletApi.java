/*
 * Stand-in for the app's server: the wallet's endpoints (see Server.java): balances, details by
 * month, member cards (prices, purchase orders, crediting a paid card), the Alipay account for
 * withdrawals, withdrawals.
 */
package jtxcserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class WalletApi {

    /** Detail types the app sorts by, with the reply's keys for their income and spending totals. */
    private static final String[][] TOTALS = {
            {"零钱明细", "income_reward_count", "cons_count"},
            {"积分明细", "income_integral_count", "cons_integral_count"},
            {"会员卡明细", "vipcard_increase_count", "vipcard_consumption_count"},
            {"返利明细", "rebate_balance_count", "rebate_balance_consumption"}};

    static void register(Server server) {
        server.route("Wallet/wallet", request -> {
            JSONObject wallet = wallet(server, server.user(request));
            JSONObject data = new JSONObject(wallet.toString());
            JSONObject card = server.find("vipcards", "type", wallet.optString("vip_type"));
            data.put("vip_name", card == null ? "" : card.getString("name"));
            return Server.ok("查询成功").put("data", data);
        });

        server.route("user/getUserDetails", request -> {
            JSONObject user = server.user(request);
            String month = request.param.optString("month");
            JSONObject data = new JSONObject();
            for (String[] total : TOTALS) {
                data.put(total[1], 0.0).put(total[2], 0.0);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : details(server)) {
                if (!row.optString("uid").equals(user.getString("uid")) || !row.optString("month").equals(month)) {
                    continue;
                }
                rows.add(row);
                // "+20.00", "-25.00", "+25分"
                double change = Double.parseDouble(row.optString("balance_change").replaceAll("[^0-9.+-]", ""));
                for (String[] total : TOTALS) {
                    if (total[0].equals(row.optString("type"))) {
                        String key = change >= 0 ? total[1] : total[2];
                        data.put(key, Math.round((data.getDouble(key) + Math.abs(change)) * 100) / 100.0);
                    }
                }
            }
            Date date = new SimpleDateFormat("yyyyMM").parse(month);
            data.put("current_month", new SimpleDateFormat("yyyy年M月").format(date));
            // newest first
            rows.sort((a, b) -> b.optString("close_date").compareTo(a.optString("close_date")));
            data.put("list", new JSONArray(rows));
            return Server.ok("查询成功").put("data", data);
        });

        server.route("Wallet/vipCardList", request -> {
            server.user(request);
            return Server.ok("查询成功").put("data", new JSONArray(server.table("vipcards")));
        });

        // The purchase order of a member card: a row of `orders` (no date, so it is in no month's
        // order list) that the Pay endpoints find by its number; paying it credits the card (vipCardPaid).
        server.route("Wallet/buyVipCard", request -> {
            JSONObject user = server.user(request);
            JSONObject card = server.find("vipcards", "type", request.param.optString("vipCardType"));
            if (card == null) {
                throw new Server.Failure(400, "没有这种会员卡");
            }
            String orderNo = "VIP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + server.table("orders").size();
            server.table("orders").add(new JSONObject().put("uid", user.getString("uid"))
                    .put("sub_order", orderNo).put("sub_money", card.getString("money"))
                    .put("sub_class", "会员卡").put("mname", card.getString("name")).put("car_num", "")
                    .put("con_id", "待支付").put("vip_type", card.getString("type")));
            return Server.ok("订单已生成").put("data", new JSONObject()
                    .put("out_trade_no", orderNo).put("total_fee", card.getString("money")));
        });

        server.route("User/show_account_ali", request -> {
            JSONObject user = server.user(request);
            if (user.optString("ali_account").isEmpty()) {
                throw new Server.Failure(400, "未绑定支付宝账号");
            }
            return Server.ok("查询成功").put("data", new JSONObject()
                    .put("u_account_ali", user.getString("ali_account"))
                    .put("u_account_name", user.getString("ali_name")));
        });

        server.route("User/bind_account_ali", request -> {
            JSONObject user = server.user(request);
            String account = request.param.optString("u_account_ali");
            String name = request.param.optString("u_account_name");
            if (account.length() < 7 || name.length() < 2) {
                throw new Server.Failure(400, "请填写正确的支付宝账号和姓名");
            }
            user.put("ali_account", account).put("ali_name", name);
            return Server.ok("保存成功");
        });

        server.route("Wallet/tiXian", request -> {
            JSONObject user = server.user(request);
            if (!user.optString("pay_password").equals(request.param.optString("pay_password"))
                    || user.optString("pay_password").equals("0")) {
                throw new Server.Failure(400, "支付密码错误");
            }
            if (user.optString("ali_account").isEmpty()) {
                throw new Server.Failure(400, "请先绑定支付宝账号");
            }
            double money = Double.parseDouble(request.param.optString("money", "0"));
            if (money < 1) {
                throw new Server.Failure(400, "最小金额1元");
            }
            if (money > 500000) {
                throw new Server.Failure(400, "单笔提现金额上限50万");
            }
            double fee = fee(user, money);
            JSONObject wallet = wallet(server, user);
            double pocket = Double.parseDouble(wallet.optString("pocket_money", "0"));
            if (money + fee > pocket + 0.000001) {
                throw new Server.Failure(400, "余额不足");
            }
            wallet.put("pocket_money", money(pocket - money - fee));
            user.put("withdraw_num", String.valueOf(Integer.parseInt(user.optString("withdraw_num", "0")) + 1));
            addDetail(server, user.getString("uid"), "零钱明细", "提现到支付宝", "-" + money(money + fee),
                    "提现" + money(money) + "元，手续费" + money(fee) + "元，到账账户" + user.getString("ali_account"), "");
            return Server.ok("提现申请已提交").put("data", new JSONObject()
                    .put("money", money(money)).put("fee", money(fee)).put("pocket_money", wallet.get("pocket_money")));
        });
    }

    /**
     * Pays a member-card purchase order (PayApi hands it over once the payment is taken): the order is
     * paid, the card's price goes to the member-card balance and the card becomes the user's card.
     * Writes the payment's own details row when detailType is given, and returns what PayApi's
     * replies read (no rebate or points for buying a card).
     */
    static JSONObject vipCardPaid(Server server, JSONObject user, JSONObject order, String payType,
                                  String detailType, String change) throws JSONException {
        double fee = Double.parseDouble(order.getString("sub_money"));
        order.put("con_id", "已支付").put("pay_class", payType);
        JSONObject wallet = wallet(server, user);
        double vip = Double.parseDouble(wallet.optString("vip_money", "0"));
        wallet.put("vip_money", money(vip + fee)).put("vip_type", order.getString("vip_type"));
        String uid = user.getString("uid");
        String orderNo = order.getString("sub_order");
        if (detailType != null) {
            addDetail(server, uid, detailType, "购买" + order.getString("mname"), change, payType + "支付", orderNo);
        }
        addDetail(server, uid, "会员卡明细", "购买" + order.getString("mname"), "+" + money(fee), payType + "支付", orderNo);
        return new JSONObject().put("order_num", orderNo).put("pay_money", money(fee))
                .put("project", "会员卡").put("plate_number", "").put("integral", "0")
                .put("rebate_balance", "0.00").put("vip_card_base_balance", wallet.getString("vip_money"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /** Appends a row to the details, dated now (other areas may call it for their payments). */
    static void addDetail(Server server, String uid, String type, String title, String change, String description,
                          String orderNum) throws JSONException {
        Date now = new Date();
        details(server).add(new JSONObject().put("uid", uid).put("type", type).put("title", title)
                .put("balance_change", change).put("description", description)
                .put("month", new SimpleDateFormat("yyyyMM").format(now))
                .put("close_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
                .put("order_num", orderNum).put("sub_class", "").put("car_num", "").put("order_money", ""));
    }

    /** Withdrawal fee: the first withdrawal (withdraw_num "0") is free, then 0.5%, at least 1, at most 25. */
    static double fee(JSONObject user, double money) {
        if (user.optString("withdraw_num", "0").equals("0")) {
            return 0;
        }
        double fee = Math.ceil(Math.round(money * 100) * 0.005) / 100;
        return Math.min(25, Math.max(1, fee));
    }

    /**
     * The details table. Seeded rows carry months_ago (0 this month, 1 the month before) and a day,
     * so the seed stays current; they get their month and close_date the first time it is read.
     */
    static List<JSONObject> details(Server server) throws JSONException {
        List<JSONObject> rows = server.table("details");
        for (JSONObject row : rows) {
            if (!row.has("month")) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -row.getInt("months_ago"));
                String month = new SimpleDateFormat("yyyyMM").format(calendar.getTime());
                row.put("month", month);
                row.put("close_date", new SimpleDateFormat("yyyy-MM-").format(calendar.getTime()) + row.getString("day"));
            }
        }
        return rows;
    }

    private static JSONObject wallet(Server server, JSONObject user) throws JSONException {
        JSONObject wallet = server.find("wallets", "uid", user.getString("uid"));
        if (wallet == null) {
            wallet = new JSONObject().put("uid", user.getString("uid")).put("pocket_money", "0.00")
                    .put("rebate_balance", "0.00").put("integral", "0").put("change_money", "0.00")
                    .put("vip_money", "0.00").put("vip_type", "");
            server.table("wallets").add(wallet);
        }
        return wallet;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
