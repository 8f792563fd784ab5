/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java). */
package jtxcserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The Mine tab: profile and avatar, adding a car, reservations, referrals, mailing address,
 * feedback and the customer-service chat. The chat desk is people: User/kefu_answer is the one
 * endpoint through which a run or test plays the agent (it shows the user's conversation and,
 * given a content, posts a reply that the app picks up through User/kefu_reply).
 */
class MineApi {
    /** Shown for a user who has not uploaded an avatar yet (served from data/jtxcserver/img). */
    static final String DEFAULT_HEADER = "header_default.png";

    static void register(Server server) {
        server.route("User/personal_data", request -> {
            JSONObject user = server.user(request);
            JSONObject data = new JSONObject();
            for (String key : new String[]{"uid", "phone", "show_name", "true_name", "sex", "u_info", "invcode"}) {
                data.put(key, user.optString(key));
            }
            data.put("header", header(server, user));
            return Server.ok("查询成功").put("data", data);
        });
        server.route("User/header", request -> {
            JSONObject user = server.user(request);
            return Server.ok("查询成功").put("data", new JSONObject().put("header", header(server, user)));
        });
        server.route("User/modify_header", request -> {
            JSONObject user = server.user(request);
            byte[] image = request.files.get("file");
            if (image == null || image.length == 0) {
                throw new Server.Failure(400, "请选择头像图片");
            }
            user.put("header", server.putImage(image));
            return Server.ok("头像修改成功").put("data", new JSONObject().put("header", user.getString("header")));
        });
        server.route("User/modifyData", request -> {
            JSONObject user = server.user(request);
            for (String key : new String[]{"show_name", "true_name", "sex", "u_info"}) {
                user.put(key, request.param.optString(key));
            }
            return Server.ok("修改成功");
        });
        server.route("Car/add_car", request -> {
            JSONObject user = server.user(request);
            List<JSONObject> cars = server.table("cars");
            JSONObject car = new JSONObject().put("id", String.valueOf(nextId(cars))).put("uid", user.getString("uid"));
            for (String key : new String[]{"Brand", "Plate_num", "VIN_NO", "Engine_No", "Model", "Regdate"}) {
                String value = request.param.optString(key).trim();
                if (value.isEmpty()) {
                    throw new Server.Failure(400, "请将车辆信息填写完整");
                }
                car.put(key, value);
            }
            cars.add(car);
            return Server.ok("添加成功").put("data", car);
        });
        server.route("User/my_yuyue", request -> {
            JSONObject user = server.user(request);
            return Server.ok("查询成功").put("data", new JSONArray(server.findAll("reservations", "uid", user.getString("uid"))));
        });
        server.route("User/my_tuijian", request -> {
            JSONObject user = server.user(request);
            JSONArray data = new JSONArray();
            String invcode = user.optString("invcode");
            if (!invcode.isEmpty()) {
                for (JSONObject invited : server.findAll("users", "inviter", invcode)) {
                    data.put(new JSONObject().put("uid", invited.optString("uid"))
                            .put("show_name", invited.optString("show_name")).put("phone", invited.optString("phone")));
                }
            }
            return Server.ok("查询成功").put("data", data);
        });
        server.route("User/address", request -> {
            JSONObject user = server.user(request);
            return Server.ok("查询成功").put("data", new JSONObject().put("address", user.optString("address")));
        });
        server.route("User/save_address", request -> {
            JSONObject user = server.user(request);
            user.put("address", request.param.optString("address"));
            return Server.ok("保存成功");
        });
        server.route("User/feedback", request -> {
            JSONObject user = server.user(request);
            String content = request.param.optString("content").trim();
            if (content.isEmpty()) {
                throw new Server.Failure(400, "请输入反馈内容");
            }
            server.table("feedback").add(new JSONObject().put("uid", user.getString("uid"))
                    .put("content", content).put("date", now()));
            return Server.ok("提交成功，感谢您的反馈");
        });
        server.route("User/kefu_send", request -> {
            JSONObject user = server.user(request);
            String content = request.param.optString("content").trim();
            if (content.isEmpty()) {
                throw new Server.Failure(400, "请输入内容");
            }
            server.table("chat").add(new JSONObject().put("uid", user.getString("uid")).put("type", "yonghu")
                    .put("content", content).put("date", now()));
            return Server.ok("发送成功");
        });
        // The app polls this: the agent's replies not yet handed to the user, handed once.
        server.route("User/kefu_reply", request -> {
            JSONObject user = server.user(request);
            JSONArray data = new JSONArray();
            for (JSONObject row : server.findAll("chat", "uid", user.getString("uid"))) {
                if (row.optString("type").equals("kefu") && !row.optBoolean("delivered")) {
                    row.put("delivered", true);
                    data.put(new JSONObject().put("content", row.getString("content")).put("date", row.getString("date")));
                }
            }
            return Server.ok("查询成功").put("data", data);
        });
        // The agent's desk: {"uid": user, "content": reply (optional)} → the conversation with that user.
        server.route("User/kefu_answer", request -> {
            String uid = request.param.optString("uid");
            if (server.find("users", "uid", uid) == null) {
                throw new Server.Failure(400, "没有这个用户");
            }
            String content = request.param.optString("content").trim();
            if (!content.isEmpty()) {
                server.table("chat").add(new JSONObject().put("uid", uid).put("type", "kefu")
                        .put("content", content).put("date", now()).put("delivered", false));
            }
            return Server.ok("查询成功").put("data", new JSONArray(server.findAll("chat", "uid", uid)));
        });
    }

    /** The user's avatar URL, or the default picture's when none was uploaded. */
    private static String header(Server server, JSONObject user) {
        String header = user.optString("header");
        return header.isEmpty() ? server.imageUrl(DEFAULT_HEADER) : header;
    }

    private static int nextId(List<JSONObject> rows) {
        int max = 0;
        for (JSONObject row : rows) {
            max = Math.max(max, row.optInt("id"));
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
