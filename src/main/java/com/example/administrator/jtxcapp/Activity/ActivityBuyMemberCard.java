/*
 * Shows the member cards the server offers and starts a purchase for the one the user taps.
 * getVipCardsHttp fills two parallel lists from Wallet/vipCardList: types holds each card's type,
 * and names holds its display text, which backs the ListView. Tapping row i sends types[i] to
 * Wallet/buyVipCard. When that returns "200", ActivityPayVipcardSure is started with the order
 * number, amount and card type. The activity also registers itself in
 * SaveActivtyToPay.activityList1 so the payment result screen can close it later. Both requests
 * run on new threads, and their replies are handled on the UI thread.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.administrator.jtxcapp.ActivityPayVipcardSure;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买会员卡：六种卡（类型"1"-"6"）及价格来自服务器，选一种 → 服务器生成购买订单 → 确认支付
 */
public class ActivityBuyMemberCard extends BaseActivity {
    private ListView lv_buy_member_card;
    //卡的类型和显示的文字（名称、价格）
    private List<String> types = new ArrayList<>();
    /**
     * Index i in types and index i in names always describe the same card, because both are
     * cleared and appended together in one loop; the click handler depends on this alignment.
     */
    private List<String> names = new ArrayList<>();
    /**
     * The adapter wraps the names list itself, so changing names and then calling
     * notifyDataSetChanged is how the rows are refreshed.
     */
    private ArrayAdapter<String> adapter;
    /**
     * json_str and order_str carry each reply's decoded body from the callback to its UI runnable;
     * keeping separate fields stops the two requests from overwriting each other's text.
     */
    String json_str;
    String order_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member_card);
        findViewById(R.id.view_buymembercard_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_buy_member_card = (ListView) findViewById(R.id.lv_buy_member_card);
        // Each string in names is shown in tv_item_member_card inside an item_buy_member_card row.
        adapter = new ArrayAdapter<>(this, R.layout.item_buy_member_card, R.id.tv_item_member_card, names);
        lv_buy_member_card.setAdapter(adapter);
        lv_buy_member_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes types directly, which is valid only while
                // types and names stay aligned.
                buyVipCardHttp(types.get(position));
            }
        });
        // Registration happens before any request, so this screen is already in the list by the
        // time the purchase flow moves on.
        saveActivity();
        getVipCardsHttp();
    }

    //把活动添加到集合（支付完成后一起关闭）
    public void saveActivity() {
        // Both branches leave the list holding only this activity; any earlier entries are dropped
        // without being finished. For example, a list holding two older screens ends up holding
        // just this one.
        if (SaveActivtyToPay.activityList1.size() == 0) {
            SaveActivtyToPay.activityList1.add(this);
        } else {
            SaveActivtyToPay.activityList1.clear();
            SaveActivtyToPay.activityList1.add(this);
        }
    }

    //会员卡种类和价格
    private void getVipCardsHttp() {
        // The request body carries only the uid, written as a JSON string by hand before Base64
        // encoding.
        final String url = "http://203.0.113.10/jtxc/api.php/Wallet/vipCardList?paramJson="
                + Base64Utils.getBase64("{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}")
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(ActivityBuyMemberCard.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("无法连接到服务器", ActivityBuyMemberCard.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        json_str = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 会员卡种类" + json_str);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(json_str);
                                    String code = jsonObject.optString("code");
                                    if (code.equals("499")) {
                                        Tools.token(ActivityBuyMemberCard.this);
                                    } else if (code.equals("200")) {
                                        // If "data" is missing, getJSONArray throws, and the lists
                                        // stay as they were because the clear below is never
                                        // reached.
                                        JSONArray data = jsonObject.getJSONArray("data");
                                        // The lists are cleared before filling, so a reply
                                        // replaces the cards instead of adding to them.
                                        types.clear();
                                        names.clear();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject card = data.getJSONObject(i);
                                            types.add(card.optString("type"));
                                            // The display text is the name, four spaces, then the
                                            // money with 元 appended; for example, name "A" and
                                            // money "100" give "A    100元".
                                            names.add(card.optString("name") + "    " + card.optString("money") + "元");
                                        }
                                        // The refresh is called only after both lists are
                                        // complete, so no row is shown without a matching type.
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    //生成购买订单，去支付
    private void buyVipCardHttp(final String vipCardType) {
        // The tapped card's type is sent with the uid; the server answers with an order for that
        // card.
        final String url = "http://203.0.113.10/jtxc/api.php/Wallet/buyVipCard?paramJson="
                + Base64Utils.getBase64("{\"uid\":\"" + UserBean.getInstance().getUID() + "\",\"vipCardType\":\"" + vipCardType + "\"}")
                + "&access_token=" + UserBean.getInstance().getAccess_token();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(ActivityBuyMemberCard.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("无法连接到服务器", ActivityBuyMemberCard.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        order_str = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 会员卡订单" + order_str);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(order_str);
                                    String code = jsonObject.optString("code");
                                    if (code.equals("499")) {
                                        Tools.token(ActivityBuyMemberCard.this);
                                    } else if (code.equals("200")) {
                                        // out_trade_no and total_fee are passed on as strings
                                        // exactly as the server sent them; optString turns a
                                        // missing key into an empty string.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        Intent intent = new Intent(ActivityBuyMemberCard.this, ActivityPayVipcardSure.class);
                                        intent.putExtra("out_trade_no", data.optString("out_trade_no"));
                                        intent.putExtra("total_fee", data.optString("total_fee"));
                                        // vipCardType comes from the tapped row rather than from
                                        // the reply.
                                        intent.putExtra("vipCardType", vipCardType);
                                        // This screen is not finished here, so it stays in
                                        // activityList1 until the result screen closes it.
                                        startActivity(intent);
                                    } else {
                                        // Failures other than "499" show the server's message, and
                                        // the user can tap another card.
                                        showToast(jsonObject.optString("message"), ActivityBuyMemberCard.this);
                                    }
                                } catch (JSONException e) {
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
