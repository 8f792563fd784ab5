/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java). */
package jtxcserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Car insurance. Order/lijitoubao takes the licence photo and the owner's name, phone and plate
 * (OkHttpManager.lijitoubaoHttp) and creates the insurance order in `orders` as 待支付, priced from
 * the `insurance_rates` table (compulsory part sali_money + commercial part ins_money, by the
 * plate's province, "*" for any other). Paying it goes through Pay/zhifuPay (PayApi) by ins_ord_num.
 */
class InsuranceApi {
    static void register(Server server) {
        server.route("Order/lijitoubao", request -> {
            JSONObject user = server.user(request);
            byte[] photo = request.files.get("file");
            if (photo == null || photo.length == 0) {
                throw new Server.Failure(400, "请上传行驶证照片");
            }
            String plate = request.param.optString("plate");
            JSONObject rate = server.find("insurance_rates", "province", plate.isEmpty() ? "*" : plate.substring(0, 1));
            if (rate == null) {
                rate = server.find("insurance_rates", "province", "*");
            }
            double sali = Double.parseDouble(rate.getString("sali_money"));
            double ins = Double.parseDouble(rate.getString("ins_money"));
            Date now = new Date();
            String insOrdNum = "BX" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + (server.table("orders").size() + 1);
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
            JSONObject order = new JSONObject()
                    .put("uid", user.getString("uid"))
                    .put("date", now.getTime() / 1000)
                    .put("close_date", date)
                    .put("shop_id", "1")
                    .put("ins_class", "保险")
                    .put("ins_ord_num", insOrdNum)
                    .put("u_name", request.param.optString("u_name"))
                    .put("u_tel_num", request.param.optString("u_tel_num"))
                    .put("plate_number", plate)
                    .put("sali_money", String.format("%.2f", sali))
                    .put("ins_money", String.format("%.2f", ins))
                    .put("pay_ins_money", String.format("%.2f", sali + ins))
                    .put("ord_type", "待支付")
                    .put("pay_type", "0")
                    .put("img", server.putImage(photo));
            server.table("orders").add(order);
            return Server.ok("提交成功").put("data", new JSONObject()
                    .put("ins_ord_num", insOrdNum)
                    .put("pay_ins_money", order.getString("pay_ins_money"))
                    .put("ins_date", date));
        });
    }
}
