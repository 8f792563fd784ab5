/*
 * Stand-in for the app's server: logging in (User/login, by password or by SMS code) and sending
 * SMS codes (User/sendSmsCode). The SMS gateway is outside: the code is logged, and kept in the table
 * sms_codes {phone, code} (one row a phone) for login, register and forgotten password to check.
 * Each login issues a fresh access_token; an older one is stale (499, see Server.user).
 */
package jtxcserver;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class CoreApi {

    private static final Random RANDOM = new Random();

    static void register(Server server) {
        server.route("User/login", request -> {
            String phone = request.param.optString("phone");
            JSONObject user = server.find("users", "phone", phone);
            if (user == null) {
                throw new Server.Failure(404, "该手机号尚未注册");
            }
            if ("1".equals(request.param.optString("type"))) {
                JSONObject sms = server.find("sms_codes", "phone", phone);
                if (sms == null || !sms.optString("code").equals(request.param.optString("code"))) {
                    throw new Server.Failure(402, "验证码错误");
                }
                server.table("sms_codes").remove(sms);
            } else if (!user.optString("password").equals(request.param.optString("password"))) {
                throw new Server.Failure(401, "密码错误");
            }
            user.put("access_token", UUID.randomUUID().toString());
            String header = user.optString("header");
            JSONObject data = new JSONObject()
                    .put("uid", user.optString("uid"))
                    .put("access_token", user.optString("access_token"))
                    .put("show_name", user.optString("show_name"))
                    .put("true_name", user.optString("true_name"))
                    .put("sex", user.optString("sex"))
                    .put("u_info", user.optString("u_info"))
                    .put("header", header.isEmpty() ? "http://" : header)
                    .put("pay_password", user.optString("pay_password"))
                    .put("invcode", user.optString("invcode"))
                    .put("withdraw_num", user.optString("withdraw_num"));
            return Server.ok("登录成功").put("data", data);
        });

        server.route("User/sendSmsCode", request -> {
            String phone = request.param.optString("phone");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject old = server.find("sms_codes", "phone", phone);
            if (old != null) {
                server.table("sms_codes").remove(old);
            }
            server.table("sms_codes").add(new JSONObject().put("phone", phone).put("code", code));
            System.out.println("SMS to " + phone + " (type " + request.param.optString("type") + "): 验证码 " + code);
            return Server.ok("验证码已发送");
        });
    }
}
