/*
 * Stand-in for the app's server: registering (User/register), a forgotten password (User/forget),
 * both checking the SMS code User/sendSmsCode issued (table sms_codes, see CoreApi), and the system
 * bulletins (Notice/show_notice, table notices).
 */
package jtxcserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class AccountApi {
    static void register(Server server) {
        server.route("User/register", request -> {
            String phone = request.param.optString("phone");
            checkCode(server, phone, request.param.optString("code"));
            if (server.find("users", "phone", phone) != null) {
                throw new Server.Failure(403, "该手机号已注册");
            }
            int uid = 0;
            for (JSONObject user : server.table("users")) {
                uid = Math.max(uid, user.optInt("uid"));
            }
            uid++;
            server.table("users").add(new JSONObject()
                    .put("uid", String.valueOf(uid)).put("phone", phone)
                    .put("password", request.param.optString("password"))
                    .put("access_token", UUID.randomUUID().toString())
                    .put("show_name", phone).put("true_name", "").put("sex", "").put("u_info", "")
                    .put("header", "").put("pay_password", "0").put("invcode", String.format("JT%04d", uid))
                    .put("inviter", "").put("withdraw_num", "0").put("ali_account", "").put("ali_name", "")
                    .put("address", ""));
            server.table("wallets").add(new JSONObject()
                    .put("uid", String.valueOf(uid)).put("pocket_money", "0.00").put("rebate_balance", "0.00")
                    .put("integral", "0").put("change_money", "0.00").put("vip_money", "0.00").put("vip_type", ""));
            return Server.ok("注册成功").put("data", new JSONObject().put("uid", String.valueOf(uid)));
        });

        server.route("User/forget", request -> {
            String phone = request.param.optString("phone");
            JSONObject user = server.find("users", "phone", phone);
            if (user == null) {
                throw new Server.Failure(404, "该手机号尚未注册");
            }
            checkCode(server, phone, request.param.optString("code"));
            user.put("password", request.param.optString("password"));
            return Server.ok("密码修改成功");
        });

        server.route("Notice/show_notice", request -> {
            JSONArray data = new JSONArray();
            for (JSONObject notice : server.findAll("notices", "type", request.param.optString("type"))) {
                data.put(notice);
            }
            return Server.ok("获取成功").put("data", data);
        });
    }

    /** The code must be the one last issued to the phone; it is used up. */
    private static void checkCode(Server server, String phone, String code) throws Exception {
        JSONObject sms = server.find("sms_codes", "phone", phone);
        if (sms == null || !sms.optString("code").equals(code)) {
            throw new Server.Failure(402, "验证码错误");
        }
        server.table("sms_codes").remove(sms);
    }
}
