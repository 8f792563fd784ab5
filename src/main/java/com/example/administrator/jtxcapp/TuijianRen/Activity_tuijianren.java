/*
 * Subclass of Activity_yuyue that swaps in the User/my_tuijian path, its own title and its own
 * empty-list text. It also overrides row to map a returned user object to display fields.
 */
package com.example.administrator.jtxcapp.TuijianRen;

import android.os.Bundle;

import com.example.administrator.jtxcapp.Activity.Activity_yuyue;
import com.example.administrator.jtxcapp.Utils.Tools;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐的人：列出用我的推荐码注册的用户（界面与我的预约相同）
 */
public class Activity_tuijianren extends Activity_yuyue {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, whose views tv_yuyue_title and tv_yuyue_empty must already
        // exist for the next two lines.
        path = "User/my_tuijian";
        tv_yuyue_title.setText("推荐的人");
        tv_yuyue_empty.setText("暂无推荐的人");
    }

    @Override
    protected Map<String, Object> row(JSONObject user) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", user.optString("show_name"));
        //手机号中间四位显示为*
        map.put("detal", "手机号：" + Tools.getphoneNumber(user.optString("phone")));
        return map;
    }
}
