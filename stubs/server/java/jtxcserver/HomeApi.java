/* Stand-in for the app's server: the endpoints of one part of the app (see Server.java).
 * Home: Merchant/geoquery (merchants by distance from jd/wd, with the distance "juli" in km),
 * User/getFuzzYsearch (merchants whose name, address or district holds the keyword, in the city),
 * User/android_upgrading (the version in the versions table and the apk, served under /img/),
 * User/uploadLocation (kept in locations), Merchant/yuyue (a booking, kept in reservations).
 * Merchant pictures (m_img_one) and the apk are names of files in data/jtxcserver/img, answered as
 * URLs at the server's own address. */
package jtxcserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class HomeApi {
    static void register(final Server server) {
        server.route("Merchant/geoquery", request -> {
            double lng = number(request.param.optString("jd"));
            double lat = number(request.param.optString("wd"));
            return Server.ok("查询成功").put("data", byDistance(server, server.table("merchants"), lng, lat));
        });
        server.route("User/getFuzzYsearch", request -> {
            String keyword = request.param.optString("keyword").trim();
            String city = request.param.optString("city").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : server.table("merchants")) {
                String mCity = m.optString("city");
                boolean inCity = city.isEmpty() || mCity.contains(city) || city.contains(mCity);
                boolean match = m.optString("mname").contains(keyword) || m.optString("m_address").contains(keyword)
                        || m.optString("area").contains(keyword);
                if (inCity && match) {
                    found.add(m);
                }
            }
            return Server.ok("查询成功").put("data", byDistance(server, found,
                    number(request.param.optString("lng")), number(request.param.optString("lat"))));
        });
        server.route("User/android_upgrading", request -> {
            JSONObject version = server.table("versions").get(0);
            return Server.ok("查询成功").put("data", new JSONObject()
                    .put("u_verson_code", version.optInt("u_verson_code"))
                    .put("u_verson_name", version.optString("u_verson_name"))
                    .put("u_down_url", server.imageUrl(version.optString("apk"))));
        });
        server.route("User/uploadLocation", request -> {
            JSONObject user = server.user(request);
            JSONObject row = server.find("locations", "uid", user.getString("uid"));
            if (row == null) {
                row = new JSONObject().put("uid", user.getString("uid"));
                server.table("locations").add(row);
            }
            row.put("lng", request.param.optString("jd")).put("lat", request.param.optString("wd"))
                    .put("date", System.currentTimeMillis() / 1000);
            return Server.ok("上传成功");
        });
        server.route("Merchant/yuyue", request -> {
            JSONObject user = server.user(request);
            JSONObject m = server.find("merchants", "mid", request.param.optString("mid"));
            if (m == null) {
                throw new Server.Failure(400, "商家不存在");
            }
            String carNum = request.param.optString("car_num").trim();
            String date = request.param.optString("date").trim();
            if (carNum.isEmpty() || date.isEmpty()) {
                throw new Server.Failure(400, "请选择车辆和预约时间");
            }
            List<JSONObject> reservations = server.table("reservations");
            JSONObject row = new JSONObject().put("id", String.valueOf(reservations.size() + 1))
                    .put("uid", user.getString("uid")).put("mid", m.optString("mid")).put("mname", m.optString("mname"))
                    .put("m_address", m.optString("m_address")).put("mtel", m.optString("mtel"))
                    .put("service", request.param.optString("service")).put("car_num", carNum).put("date", date);
            reservations.add(row);
            return Server.ok("预约成功").put("data", row);
        });
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies of the merchants, nearest first, each with its distance (juli, km) and picture URL. */
    private static JSONArray byDistance(Server server, List<JSONObject> merchants, double lng, double lat)
            throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : merchants) {
            JSONObject row = new JSONObject(m.toString());
            row.put("juli", String.format(Locale.US, "%.2f",
                    distance(lng, lat, number(m.optString("lng")), number(m.optString("lat")))));
            String img = m.optString("m_img_one");
            if (!img.isEmpty() && !img.startsWith("http")) {
                row.put("m_img_one", server.imageUrl(img));
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> number(r.optString("juli"))));
        return new JSONArray(rows);
    }

    /** Great-circle distance in km. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
