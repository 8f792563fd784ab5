/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java). */
package jtxcserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Orders (table "orders"): wash/maintenance rows carry sub_id, sub_class (洗车/保养), sub_money, pay_class
 * (set once paid) and con_id (待评价/已评价); insurance rows carry shop_id, ins_class 保险, pay_ins_money and
 * ord_type (待支付 until paid). Every row has uid and date (Unix seconds).
 * Seed rows give months_ago and day instead of date, so that the seed always covers this month and the ones before.
 */
class OrderApi {
    static void register(Server server) {
        datesFromSeed(server.table("orders"));

        // The user's orders of [unix_begin, unix_end), newest first, with the month's totals of paid orders.
        // A wash/maintenance order is listed once it is paid; insurance orders are listed 待支付 too.
        server.route("Order/show_order", request -> {
            JSONObject user = server.user(request);
            long begin = Long.parseLong(request.param.optString("unix_begin"));
            long end = Long.parseLong(request.param.optString("unix_end"));
            List<JSONObject> rows = new ArrayList<>();
            int xiche = 0, baoyang = 0;
            BigDecimal consume = BigDecimal.ZERO;
            for (JSONObject row : server.findAll("orders", "uid", user.optString("uid"))) {
                long date = row.optLong("date");
                boolean wash = !row.optString("sub_id").isEmpty();
                if (date < begin || date >= end || wash && row.optString("pay_class").isEmpty()) {
                    continue;
                }
                rows.add(row);
                if (wash) {
                    if (row.optString("sub_class").equals("洗车")) {
                        xiche++;
                    } else if (row.optString("sub_class").equals("保养")) {
                        baoyang++;
                    }
                    consume = consume.add(new BigDecimal(row.optString("sub_money", "0")));
                } else if (!row.optString("ord_type").equals("待支付")) {
                    consume = consume.add(new BigDecimal(row.optString("pay_ins_money", "0")));
                }
            }
            rows.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
            return Server.ok("获取成功").put("data", new JSONObject()
                    .put("xiche_num", String.valueOf(xiche))
                    .put("baoyang_num", String.valueOf(baoyang))
                    .put("u_consume", consume.setScale(2, RoundingMode.HALF_UP).toPlainString())
                    .put("order", new JSONArray(rows)));
        });

        // Rating of a wash/maintenance order waiting for one: stars and comment; the order becomes 已评价.
        server.route("Order/pingjia", request -> {
            JSONObject user = server.user(request);
            String subId = request.param.optString("sub_id");
            JSONObject order = null;
            for (JSONObject row : server.findAll("orders", "uid", user.optString("uid"))) {
                if (!subId.isEmpty() && row.optString("sub_id").equals(subId)) {
                    order = row;
                }
            }
            if (order == null) {
                throw new Server.Failure(400, "订单不存在");
            }
            order.put("con_id", "已评价")
                    .put("star", request.param.optString("grade"))
                    .put("content", request.param.optString("content"));
            return Server.ok("评价成功");
        });
    }

    private static void datesFromSeed(List<JSONObject> rows) {
        try {
            datesFromSeedRows(rows);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed table orders", e);
        }
    }

    private static void datesFromSeedRows(List<JSONObject> rows) throws JSONException {
        long now = System.currentTimeMillis();
        for (JSONObject row : rows) {
            if (!row.has("months_ago")) {
                continue;
            }
            Calendar day = Calendar.getInstance();
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.set(Calendar.HOUR_OF_DAY, 10);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.MONTH, -row.optInt("months_ago"));
            day.add(Calendar.DAY_OF_MONTH, row.optInt("day", 1) - 1);
            if (day.getTimeInMillis() > now) {
                day.setTimeInMillis(now);
            }
            row.remove("months_ago");
            row.remove("day");
            row.put("date", day.getTimeInMillis() / 1000);
            row.put("close_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day.getTime()));
        }
    }
}
