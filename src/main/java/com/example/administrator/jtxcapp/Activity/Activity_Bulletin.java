/*
 * Shows the list of notices and opens the one tapped. The request is a fixed JSON asking for type
 * U, Base64-encoded into the paramJson query without an access token. It is sent from a background
 * thread through the OkHttpManager singleton. A non-empty decoded reply is parsed into Bulletin
 * items on the UI thread and shown through BulletinAdapter. onCreate's order matters: iniView must
 * fill view and listView before initEvent and the response callback use them.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.administrator.jtxcapp.Adapter.BulletinAdapter;
import com.example.administrator.jtxcapp.Beans.Bulletin;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Activity_Bulletin extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private View view;
    private ListView listView;
    String result;
    /**
     * Replaced by the parsed notices, and onItemClick indexes into it by row position.
     */
    private List<Bulletin> list = new ArrayList<Bulletin>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin);
        iniView();
        initEvent();
        initData();
    }

    private void initData() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager ok = OkHttpManager.getInstance(context);
                String getData ="{\"type\":\"U\"}";
                // The request body never changes, so every load fetches the same notice set.
                String base = Base64Utils.getBase64(getData);
                String putUrl = "http://203.0.113.10/jtxc/api.php/Notice/show_notice?paramJson="+base;
                ok.getOnlyUIDGetHttp(putUrl, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器",Activity_Bulletin.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                        Log.d("lkw", "onResponse: 公告 "+response);
                        result = response.body().string();
                        // The reply body is Base64 and is decoded before it is checked and parsed.
                        result = ParseData.base64Parse(result);
                        Log.d("lkw", "onResponse: "+result);
                        // A null or empty decoded reply leaves the list view without an adapter,
                        // with the progress dialog already dismissed.
                        if (result != null && !result.equals("")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    list= ParseData.getInstance().parseBulletin(result);
                                    BulletinAdapter bulletinAdapter = new BulletinAdapter(Activity_Bulletin.this,list);
                                    // A new adapter is set on each successful load rather than
                                    // updating an existing one.
                                    listView.setAdapter(bulletinAdapter);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    private void initEvent() {
        view.setOnClickListener(this);
    }

    private void iniView() {
        view = findViewById(R.id.ac_Bulletin_back);
        listView = (ListView) findViewById(R.id.lv_bulletin);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the back view is registered with this listener, so that is the only id handled.
            case R.id.ac_Bulletin_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(this,Activity_BulletinDetal.class);
        // The selected Bulletin goes to the detail screen as the "bulletin" extra.
        in.putExtra("bulletin",list.get(position));
        startActivity(in);
    }
}
