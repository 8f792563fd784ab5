/*
 * Runs a support chat: it restores a saved conversation, sends the user's text to the server and
 * polls the server for replies while the screen is visible. All messages live in one list of
 * string maps shared by the adapter, readRecode and saveRecode. Each confirmed send and each
 * non-empty batch of replies appends to the list, rewrites the whole list through
 * Tools.outputKeFuRecode and refreshes the adapter. Polling starts in onResume and stops in
 * onPause through one Runnable on one Handler. Both calls go through request, which passes the
 * reply to the given Reply on the main thread only when code is "200".
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Adapter.OnLineAdapter;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 在线客服：用户发出的消息交给服务器，客服的回复每隔几秒向服务器取一次；聊天记录保存在本地
 */
public class Activity_online extends BaseActivity implements View.OnClickListener {
    private static final int POLL_DELAY = 5000; //取客服回复的间隔（毫秒）
    private View back;
    private ListView lv_online;
    private EditText et_online_content;
    private TextView tv_online_send;
    private OnLineAdapter adapter;
    /**
     * Each map is one message with the keys type, date and content. The adapter holds this same
     * list, so it is changed only on the main thread and each change is followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so poll runs there and getReply only starts
     * the request.
     */
    private Handler handler = new Handler();
    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            getReply();
            // Reschedules itself after each run, so one post gives a fetch at once and then one
            // every 5000 ms. It does not wait for the previous request, so a slow reply can
            // overlap the next poll.
            handler.postDelayed(this, POLL_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        back = findViewById(R.id.ac_online_back);
        lv_online = (ListView) findViewById(R.id.lv_online);
        et_online_content = (EditText) findViewById(R.id.et_online_content);
        tv_online_send = (TextView) findViewById(R.id.tv_online_send);
        back.setOnClickListener(this);
        tv_online_send.setOnClickListener(this);
        // Restores history before the adapter is built, so the first display already shows the
        // saved messages.
        readRecode();
        adapter = new OnLineAdapter(list, this);
        lv_online.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses post rather than postDelayed, so replies are fetched as soon as the screen comes
        // back.
        handler.post(poll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further polls only; a request already in flight can still append a reply after the
        // pause.
        handler.removeCallbacks(poll);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_online_back:
                finish();
                break;
            case R.id.tv_online_send:
                String content = et_online_content.getText().toString();
                // Text that is only whitespace is rejected, but otherwise the untrimmed text is
                // sent and stored.
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    send(content);
                }
                break;
        }
    }

    //读出本地保存的聊天记录
    private void readRecode() {
        // A null or empty string means there is no history. If parsing fails partway, the entries
        // added before the bad element stay in the list.
        String recode = Tools.inputKeFuRecode(this);
        if (TextUtils.isEmpty(recode)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(recode);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                addMessage(json.optString("type"), json.optString("date"), json.optString("content"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //把聊天记录保存到本地
    private void saveRecode() {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> map : list) {
            // Each map becomes an object with the same three keys that readRecode reads back.
            array.put(new JSONObject(map));
        }
        Tools.outputKeFuRecode(array.toString(), this);
    }

    private void addMessage(String type, String date, String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("date", date);
        map.put("content", content);
        list.add(map);
    }

    //发送消息
    private void send(final String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("User/kefu_send", json, new Reply() {
            @Override
            public void onOk(JSONObject result) {
                // The message is added locally only after the server answers 200. It is stamped
                // with device time at minute precision, not with a server time.
                addMessage("yonghu", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), content);
                saveRecode();
                adapter.notifyDataSetChanged();
                // The input is cleared only on success, so text that failed to send stays in the
                // box.
                et_online_content.setText("");
            }
        });
    }

    //获取客服的回复
    private void getReply() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserBean.getInstance().getUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("User/kefu_reply", json, new Reply() {
            @Override
            public void onOk(JSONObject result) {
                // A missing or empty data array adds nothing and skips the save and refresh.
                JSONArray data = result.optJSONArray("data");
                if (data == null || data.length() == 0) {
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject reply = data.optJSONObject(i);
                    // Replies are appended in the server's array order, each with type "kefu" and
                    // the date the server gave.
                    addMessage("kefu", reply.optString("date"), reply.optString("content"));
                }
                saveRecode();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 服务器返回 200 时在主线程调用 */
    interface Reply {
        void onOk(JSONObject result);
    }

    private void request(String path, JSONObject json, final Reply reply) {
        // The caller builds the JSON; here it is Base64-encoded into paramJson and the access
        // token is appended.
        final String url = "http://203.0.113.10/jtxc/api.php/" + path + "?paramJson=" + Base64Utils.getBase64(json.toString())
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        // The call is started from a new thread, and its result is moved to the main thread before
        // the shared list is touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(Activity_online.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // showToast posts to the main looper, so it can be called from this
                        // callback thread.
                        showToast("无法连接到服务器", Activity_online.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String result = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 在线客服" + result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // Reading the code as a string gives "200" whether the server
                                    // sends the number 200 or the text "200".
                                    String code = json.optString("code");
                                    if (code.equals("200")) {
                                        reply.onOk(json);
                                    } else if (code.equals("499")) {
                                        Tools.token(Activity_online.this);
                                    } else {
                                        Toast.makeText(Activity_online.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
