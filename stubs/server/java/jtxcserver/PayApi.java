/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java). */
package jtxcserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Creating an order at a merchant and paying it. Car/my_car lists the user's `cars`;
 * Order/createOders appends an unpaid row (con_id 待支付) to `orders`. Paying goes by order number:
 * a merchant order's sub_order or an insurance order's ins_ord_num. Pay/zhifuPay (零钱 or 积分) and
 * Pay/payVipCard (member card) check the pay password and the balance; Pay/yanQianZFB checks
 * Alipay's result string; each then deducts, marks the order paid, credits the rebate (the order
 * amount, as the create screen shows it) and points (one a yuan, not when paying with points) and
 * writes `details` rows. Pay/payWeiXin answers a prepay order for the WeChat SDK.
 * User/setPayPassword sets the six-digit pay password ("0" = none set).
 */
class PayApi {
    static void register(final Server server) {
        server.route("Car/my_car", request -> {
            JSONObject user = server.user(request);
            JSONArray cars = new JSONArray();
            for (JSONObject car : server.findAll("cars", "uid", user.getString("uid"))) {
                cars.put(car);
            }
            return Server.ok("获取成功").put("data", cars);
        });

        server.route("Order/createOders", request -> {
            JSONObject user = server.user(request);
            JSONObject p = request.param;
            double money = money(p.optString("sub_money"));
            if (money <= 0) {
                throw new Server.Failure(400, "价格有误");
            }
            if (p.optString("car_num").length() != 7) {
                throw new Server.Failure(400, "车牌号码输入有误");
            }
            JSONObject merchant = server.find("merchants", "mid", p.optString("mid"));
            if (merchant == null) {
                throw new Server.Failure(404, "商家不存在");
            }
            Date now = new Date();
            String subId = String.valueOf(server.table("orders").size() + 1);
            String subOrder = "XC" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + subId;
            String orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
            JSONObject order = new JSONObject()
                    .put("uid", user.getString("uid"))
                    .put("date", now.getTime() / 1000)
                    .put("sub_id", subId)
                    .put("sub_order", subOrder)
                    .put("mid", merchant.optString("mid"))
                    .put("mname", merchant.optString("mname"))
                    .put("m_img_one", merchant.optString("m_img_one"))
                    .put("m_address", merchant.optString("m_address"))
                    .put("mtel", merchant.optString("mtel"))
                    .put("grade", merchant.optString("grade"))
                    .put("sub_class", p.optString("sub_class"))
                    .put("car_class", p.optString("car_class"))
                    .put("car_num", p.optString("car_num"))
                    .put("sub_money", String.format("%.2f", money))
                    .put("show_pay", p.optString("show_pay"))
                    .put("close_date", orderDate)
                    .put("pay_class", "")
                    .put("con_id", "待支付")
                    .put("shop_id", "")
                    .put("ins_class", "");
            server.table("orders").add(order);
            return Server.ok("下单成功").put("data", new JSONObject()
                    .put("uid", order.getString("uid"))
                    .put("mid", order.getString("mid"))
                    .put("sub_class", order.getString("sub_class"))
                    .put("sub_order", subOrder)
                    .put("order_date", orderDate)
                    .put("show_pay", order.getString("show_pay"))
                    .put("sub_money", order.getString("sub_money"))
                    .put("sub_id", subId));
        });

        server.route("Pay/zhifuPay", request -> {
            JSONObject user = server.user(request);
            checkPayPassword(user, request.param.optString("pay_password"));
            JSONObject order = unpaidOrder(server, user, request.param.optString("order_no"));
            String type = request.param.optString("type");
            double amount = amount(order);
            JSONObject wallet = server.find("wallets", "uid", user.getString("uid"));
            if (type.equals("积分")) {
                long integral = (long) money(wallet.optString("integral"));
                if (integral < (long) Math.ceil(amount)) {
                    throw new Server.Failure(400, "积分不足");
                }
                wallet.put("integral", String.valueOf(integral - (long) Math.ceil(amount)));
            } else if (type.equals("零钱")) {
                double pocket = money(wallet.optString("pocket_money"));
                if (pocket < amount) {
                    throw new Server.Failure(400, "零钱余额不足");
                }
                wallet.put("pocket_money", String.format("%.2f", pocket - amount));
            } else {
                throw new Server.Failure(400, "不支持的支付方式");
            }
            JSONObject paid = paid(server, user, order, type, type.equals("积分") ? "积分明细" : "零钱明细",
                    type.equals("积分") ? "-" + (long) Math.ceil(amount) + "分" : "-" + String.format("%.2f", amount));
            return Server.ok("支付成功").put("data", new JSONObject()
                    .put("RebateMoney", paid.getString("rebate_balance"))
                    .put("ord_num", paid.getString("order_num"))
                    .put("PayMoney", paid.getString("pay_money"))
                    .put("project", paid.getString("project"))
                    .put("car_num", paid.getString("plate_number"))
                    .put("integral", paid.getString("integral"))
                    .put("rebate_balance", paid.getString("rebate_balance"))
                    .put("date", paid.getString("date")));
        });

        server.route("Pay/payVipCard", request -> {
            JSONObject user = server.user(request);
            checkPayPassword(user, request.param.optString("pay_password"));
            JSONObject order = unpaidOrder(server, user, request.param.optString("order_no"));
            double amount = amount(order);
            JSONObject wallet = server.find("wallets", "uid", user.getString("uid"));
            double card = money(wallet.optString("vip_money"));
            if (card < amount) {
                throw new Server.Failure(400, "会员卡余额不足");
            }
            wallet.put("vip_money", String.format("%.2f", card - amount));
            order.put("class", request.param.optString("class"));
            JSONObject paid = paid(server, user, order, "会员卡", "会员卡明细", "-" + String.format("%.2f", amount));
            return Server.ok("支付成功").put("data", paid.put("rebate_money", paid.getString("rebate_balance")));
        });

        server.route("Pay/yanQianZFB", request -> {
            JSONObject user = server.user(request);
            String result = request.param.optString("result");
            if (!"true".equals(field(result, "success"))) {
                throw new Server.Failure(400, "验签失败");
            }
            JSONObject order = unpaidOrder(server, user, field(result, "out_trade_no"));
            if (Math.abs(money(field(result, "total_fee")) - amount(order)) > 0.001) {
                throw new Server.Failure(400, "验签失败：金额不符");
            }
            JSONObject paid = paid(server, user, order, "支付宝", null, null);
            return Server.ok("支付成功").put("data", new JSONObject()
                    .put("integral", paid.getString("integral"))
                    .put("rebate_balance", paid.getString("rebate_balance")));
        });

        server.route("Pay/payWeiXin", request -> {
            JSONObject user = server.user(request);
            JSONObject order = unpaidOrder(server, user, request.param.optString("out_trade_no"));
            if (Math.round(amount(order) * 100) != (long) money(request.param.optString("total_fee"))) {
                throw new Server.Failure(400, "金额不符");
            }
            return Server.ok("获取成功").put("data", new JSONObject()
                    .put("appid", "YOUR_WX_APP_ID")
                    .put("partnerid", "YOUR_WX_MCH_ID")
                    .put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""))
                    .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("package", "Sign=WXPay")
                    .put("sign", "stand-in"));
        });

        server.route("User/setPayPassword", request -> {
            JSONObject user = server.user(request);
            String password = request.param.optString("pay_password");
            if (!password.matches("[0-9]{6}")) {
                throw new Server.Failure(400, "支付密码须为六位数字");
            }
            user.put("pay_password", password);
            return Server.ok("设置成功");
        });
    }

    private static void checkPayPassword(JSONObject user, String password) throws Server.Failure {
        if ("0".equals(user.optString("pay_password"))) {
            throw new Server.Failure(400, "您还未设置支付密码");
        }
        if (!user.optString("pay_password").equals(password)) {
            throw new Server.Failure(400, "支付密码错误");
        }
    }

    /** The user's order with this number (a merchant order's sub_order or an insurance ins_ord_num), unpaid. */
    private static JSONObject unpaidOrder(Server server, JSONObject user, String orderNo) throws Server.Failure {
        JSONObject order = null;
        for (JSONObject row : server.findAll("orders", "uid", user.optString("uid"))) {
            if (!orderNo.isEmpty() && (orderNo.equals(row.optString("sub_order")) || orderNo.equals(row.optString("ins_ord_num")))) {
                order = row;
            }
        }
        if (order == null) {
            throw new Server.Failure(404, "订单不存在");
        }
        if (!"待支付".equals(insurance(order) ? order.optString("ord_type") : order.optString("con_id"))) {
            throw new Server.Failure(400, "订单已支付");
        }
        return order;
    }

    private static boolean insurance(JSONObject order) {
        return order.optString("sub_order").isEmpty();
    }

    private static double amount(JSONObject order) {
        return money(insurance(order) ? order.optString("pay_ins_money") : order.optString("sub_money"));
    }

    /**
     * Marks the order paid by payType, credits rebate and points, writes the details rows (the
     * payment's own row only when detailType is given) and returns what the pay screens show.
     */
    private static JSONObject paid(Server server, JSONObject user, JSONObject order, String payType,
                                   String detailType, String change) throws Exception {
        if (order.has("vip_type")) return WalletApi.vipCardPaid(server, user, order, payType, detailType, change); // 会员卡购买订单
        double amount = amount(order);
        boolean insurance = insurance(order);
        if (insurance) {
            order.put("ord_type", "已支付").put("pay_type", payType);
        } else {
            order.put("con_id", "待评价").put("pay_class", payType);
        }
        JSONObject wallet = server.find("wallets", "uid", user.getString("uid"));
        String rebate = String.format("%.2f", amount);
        wallet.put("rebate_balance", String.format("%.2f", money(wallet.optString("rebate_balance")) + amount));
        long points = payType.equals("积分") ? 0 : (long) Math.floor(amount);
        wallet.put("integral", String.valueOf((long) money(wallet.optString("integral")) + points));

        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
        String orderNo = insurance ? order.optString("ins_ord_num") : order.optString("sub_order");
        String project = insurance ? order.optString("ins_class") : order.optString("sub_class");
        String plate = insurance ? order.optString("plate_number") : order.optString("car_num");
        String title = insurance ? "车险" : order.optString("mname");
        if (detailType != null) {
            detail(server, user, now, detailType, change, orderNo, project, plate, amount, title, payType + "支付");
        }
        detail(server, user, now, "返利明细", "+" + rebate, orderNo, project, plate, amount, title, "消费返利");
        if (points > 0) {
            detail(server, user, now, "积分明细", "+" + points + "分", orderNo, project, plate, amount, title, "消费积分");
        }
        return new JSONObject()
                .put("order_num", orderNo)
                .put("pay_money", String.format("%.2f", amount))
                .put("project", project)
                .put("plate_number", plate)
                .put("integral", String.valueOf(points))
                .put("rebate_balance", rebate)
                .put("date", date);
    }

    private static void detail(Server server, JSONObject user, Date now, String type, String change, String orderNo,
                               String project, String plate, double amount, String title, String description)
            throws Exception {
        server.table("details").add(new JSONObject()
                .put("uid", user.getString("uid"))
                .put("month", new SimpleDateFormat("yyyyMM").format(now))
                .put("type", type)
                .put("balance_change", change)
                .put("order_num", orderNo)
                .put("description", description)
                .put("close_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
                .put("sub_class", project)
                .put("car_num", plate)
                .put("order_money", String.format("%.2f", amount))
                .put("title", title));
    }

    /** A field of Alipay's result string: key="value" joined by &. */
    private static String field(String result, String key) {
        for (String pair : result.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1).replace("\"", "");
            }
        }
        return "";
    }

    private static double money(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
