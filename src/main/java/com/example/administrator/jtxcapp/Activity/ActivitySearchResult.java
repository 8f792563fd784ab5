/*
 * Runs a keyword search for merchants and lists the results. The keyword arrives as the "str"
 * extra, and the prompt text counts as no keyword. A background thread builds a JSON request from
 * the keyword plus the city and coordinates held in static fields of Fragment_homepage,
 * Base64-encodes it and sends it with the user's access token. The reply is Base64-decoded, then
 * parsed into Business items on the UI thread, and those items feed SearchAdaper. The list field
 * is shared between that parse and onItemClick, so a tapped row maps straight to the Business
 * passed to the merchant details screen.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Adapter.SearchAdaper;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Fragment.Fragment_homepage;
import com.example.administrator.jtxcapp.Merchant.Activity_Merchant_Details;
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

import org.json.JSONObject;

public class ActivitySearchResult extends BaseActivity implements AdapterView.OnItemClickListener{

    String TAG ="lkw";
    private ListView listView;
    /**
     * Starts empty and is replaced whole by each parse, so row positions always match the adapter
     * built from it.
     */
    private List<Business> list = new ArrayList<Business>();
    /**
     * Holds the raw body and then its decoded form, which the UI runnable reads afterwards.
     */
    String result;
    private String intent_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_result);
        intent_search = getIntent().getStringExtra("str");
        // the untouched prompt text means no keyword was entered
        if (intent_search.equals("点击该按钮可以进行搜")){
            // An empty keyword is still sent, as "keyword":"" in the request JSON.
            intent_search="";
        }
        // Must run before getHttpData, because the response callback sets the adapter on listView.
        initView();
        Log.d("lkw", "onCreate: 即将执行请求网络的方法"+intent_search);
        getHttpData();
    }

    private void initView() {
        Log.d("lkw", "initView: initView方法");
        findViewById(R.id.view_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_search);
        listView.setOnItemClickListener(this);

    }

    private void getHttpData() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run:   11111");
                // Only the keyword goes through JSONObject.quote, which adds the quotes and
                // escapes, so ab becomes "ab". City and coordinates are pasted inside quotes as
                // they are, with doubles[1] as lat and doubles[0] as lng.
                String text = "{\"keyword\":"+JSONObject.quote(intent_search)+",\"city\":\""+
                        Fragment_homepage.dingWeiCity+"\",\"lat\":\""+
                        Fragment_homepage.doubles[1]+"\",\"lng\":\""+
                        Fragment_homepage.doubles[0]+"\"}";
                String base_text= Base64Utils.getBase64(text);
                // paramJson carries the Base64 text and access_token comes from the UserBean
                // singleton.
                String path ="http://203.0.113.10/jtxc/api.php/User/getFuzzYsearch?paramJson="+base_text+"&access_token="+ UserBean.getInstance().getAccess_token();
                OkHttpManager.getInstance(ActivitySearchResult.this).getOnlyUIDGetHttp(path,new Callback(){

                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        showToast("无法连接到服务器", ActivitySearchResult.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressDialog();
                       result = response.body().string();
                        Log.d(TAG, "onResponse: "+result);
                        // The server's reply is itself Base64 and must be decoded before parsing.
                        result = ParseData.base64Parse(result);
                        runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing on the UI thread keeps list and the adapter in step
                                    // for onItemClick.
                                    list = ParseData.getInstance().parseSearch(result);
                                    Log.d(TAG, "run: "+list.toString());
                                    // With no matches only a toast appears and the list view keeps
                                    // whatever adapter it had.
                                    if (list.size() == 0){
                                        Toast.makeText(ActivitySearchResult.this, "没有符合条件的数据", Toast.LENGTH_SHORT).show();
                                    }else {
                                        listView.setAdapter(new SearchAdaper(ActivitySearchResult.this,list));
                                    }
                                }
                            });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(this,Activity_Merchant_Details.class);
        // The Business object travels as an intent extra, so it has to be Serializable or
        // Parcelable for this putExtra overload.
        in.putExtra("business",list.get(position));
        startActivity(in);
    }
}
