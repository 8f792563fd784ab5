/*
 * Shows a user's wallet entries by month, fetched from a server and split into four category
 * lists, under a pull-to-refresh list. onCreate wires the views, registers the pull handlers and
 * requests the current month. getHTTPdata fetches one month on a worker thread and adds that
 * month's totals to running sums. It also appends each entry to list_all and to one category list,
 * then on the UI thread copies the chosen list into `list`, the list the adapter shows. The tabs
 * and the popup picker only change which list is copied and which totals are shown. Pulling down
 * clears everything and reloads the current month, while pulling up steps year/month back one
 * month and appends that month to what is already loaded.
 */
package com.example.administrator.jtxcapp.Activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Adapter.WalletAdapter;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Beans.WalletDetals;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.DateChange;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
 * A single screen whose state lives in the fields below; every handler runs on the UI thread
 * except the request thread and the OkHttp callback in getHTTPdata.
 */
public class ActivityWalletDetal extends BaseActivity implements View.OnClickListener {
    private View back;
    private LinearLayout ll_wallet_detal_showtime;
    private TextView tv_walletDetal_all;
    private TextView tv_walletDetal_deatil;
    private RelativeLayout rl_walletDatal_;
    private TextView tv_walletDeatl_time;
    private TextView tv_walletDetal_shouru;
    private TextView tv_walletDetal_xiaofei;
    private ImageView iv_mingxi_choose;
    private PullToRefreshListView listView;

    String res;

    /**
     * Static, so it is shared by every instance of this activity; it is overwritten, not summed,
     * by each response and shown as the month label only while `time` is still the current month.
     */
    public static String current_date;            //从网络获取的当前月份

    /**
     * These eight sums grow with each response, so after pull-ups they cover every loaded month;
     * only a pull-down that finds list_all non-empty sets them back to zero.
     */
    public double income_reward_count=0;       //月收入总和
    public double cons_count=0;                //月消费总和
    public double cons_integral_count=0;       //月总消费积分
    public double income_integral_count=0;     //月总收入积分
    public double rebate_balance_count=0;      //月总收入返利明细
    public double rebate_balance_consumption=0;//月总支出返利明细
    public double vipcard_increase_count=0;    //月总会员卡收入
    public double vipcard_consumption_count=0; //月总会员卡支出

    /**
     * 1 while the "all" tab is active and 0 otherwise; the response handler reads it to choose
     * between list_all and the category named in the tab text.
     */
    private int TotalClick=0;              //全部明细点击事件，判断计算总收入 好 时间显示


    /**
     * The adapter holds this exact instance, so every path clears and refills it rather than
     * assigning a new list; replacing it would leave the adapter showing stale rows.
     */
    private List<WalletDetals> list=new ArrayList<>();  //当前显示的数据
    /**
     * Every parsed entry lands here and, when its type matches one of the four labels, also in one
     * of the category lists below.
     */
    private List<WalletDetals> list_all=new ArrayList<>();  //总数据
    private List<WalletDetals> list_huiyuanka=new ArrayList<>();  //会员卡明细
    private List<WalletDetals> list_lingqian=new ArrayList<>();   //零钱明细
    private List<WalletDetals> list_jifen=new ArrayList<>();      //积分明细
    private List<WalletDetals> list_fanli=new ArrayList<>();      //返利明细
    private WalletAdapter adapter;

    /**
     * The month last requested, in the format DateChange.getTimeForYYmm gives; pull-up moves it
     * back one month and a pull-down that resets state moves it to the current month again.
     */
    private String time=DateChange.getTimeForYYmm();

    private String xuanze;

    /**
     * Working copies of the month in `time`, filled by getTimeNow and decremented by
     * onPullUpToRefresh.
     */
    private int month;
    private int year;
    /**
     * Shown by the pull list in place of rows whenever `list` is empty.
     */
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detal);
            xuanze=getIntent().getStringExtra("type");
            initView();
        initEvent();
        // Only registers the pull handlers. getTimeNow runs right after, before any gesture can
        // reach onPullUpToRefresh, so month and year are set before the first pull-up.
        onRefresh();
        getTimeNow();
        // The initial load. Until its response arrives all lists are empty and the empty view is
        // visible.
        getHTTPdata(time);
        //设置初始值
        tv_walletDetal_deatil.setText(getIntent().getStringExtra("type"));

    }


    /**
     * Wires back, the "all" tab, the category tab and the picker row to onClick, which dispatches
     * on view id.
     */
    private void initEvent() {
        back.setOnClickListener(this);
        tv_walletDetal_all.setOnClickListener(this);
        tv_walletDetal_deatil.setOnClickListener(this);
        rl_walletDatal_.setOnClickListener(this);
    }

    /*
     * 初始化控件
     */

    private void initView() {
        back=findViewById(R.id.walletBack);
        ll_wallet_detal_showtime= (LinearLayout) findViewById(R.id.ll_wallet_detal_showtime);
        tv_walletDetal_all= (TextView) findViewById(R.id.tv_walletDetal_all);
        tv_walletDetal_deatil= (TextView) findViewById(R.id.tv_walletDetal_deatil);
        rl_walletDatal_= (RelativeLayout) findViewById(R.id.rl_walletDatal_);
        tv_walletDeatl_time= (TextView) findViewById(R.id.tv_walletDeatl_time);
        tv_walletDetal_shouru= (TextView) findViewById(R.id.tv_walletDetal_shouru);
        tv_walletDetal_xiaofei= (TextView) findViewById(R.id.tv_walletDetal_xiaofei);
        iv_mingxi_choose= (ImageView) findViewById(R.id.iv_mingxi_choose);

        listView= (PullToRefreshListView) findViewById(R.id.lv_wallet);
        // BOTH enables the header (pull-down refresh) and the footer (pull-up loads an older
        // month).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        empty = findViewById(R.id.ll_listview_empty);
        listView.setEmptyView(empty);
        // Sets the loading labels before the adapter is attached.
        init();
        // Binds the adapter to `list`; the other lists are never given to it directly.
        adapter = new WalletAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /*
     * 网络请求获取的数据
     */

    private void getHTTPdata(final String date) {
        // Builds the request off the main thread. The response is then handled in the OkHttp
        // callback and moved back to the UI thread below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A hand-built JSON object carrying the user id and the requested month. The
                // values are concatenated in as they are, without escaping.
                final String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\",\"month\":\"" + date + "\"}";  //base64编码前的数据
                // Base64-encodes that JSON so it can travel as the paramJson query value.
                final String param = Base64Utils.getBase64(base);  //base64编码后的数据
                String add = "http://203.0.113.10/jtxc/api.php/user/getUserDetails?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token();
                // Logs the URL only up to the token parameter, so the access token is left out of
                // the log.
                Log.d("lkw", "run: 钱包明细请求地址"+add.substring(0, add.indexOf("&access_token=")));
                OkHttpManager.getInstance(ActivityWalletDetal.this).getOnlyUIDGetHttp(add, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("无法连接到服务器", ActivityWalletDetal.this);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is passed through ParseData.base64Parse before JSON parsing.
                        // The mirror of the Base64 encoding of the request.
                        final String res = ParseData.base64Parse(response.body().string());
                        Log.d("lkw", "onResponse: 钱包明细网络数据"+res);
                        // The callback is not on the main thread, so all field and view updates
                        // are posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(res);
                                    // Only code 200 adds to the sums and lists. 499 goes to
                                    // Tools.token, and any other code skips parsing, but the
                                    // display update after the try still runs.
                                    if (jsonObject1.getInt("code")==200) {
                                        JSONObject jsonObject = jsonObject1.getJSONObject("data");
                                        // optDouble yields NaN when a key is missing or not
                                        // numeric, and NaN then stays in that sum until a
                                        // pull-down resets it.
                                        income_reward_count+= jsonObject.optDouble("income_reward_count");
                                        cons_count+=jsonObject.optDouble("cons_count");
                                        current_date=jsonObject.optString("current_month");
                                        cons_integral_count+=jsonObject.optDouble("cons_integral_count");
                                        income_integral_count+=jsonObject.optDouble("income_integral_count");
                                        rebate_balance_count+=jsonObject.optDouble("rebate_balance_count");
                                        rebate_balance_consumption+=jsonObject.optDouble("rebate_balance_consumption");
                                        vipcard_increase_count+=jsonObject.optDouble("vipcard_increase_count");
                                        vipcard_consumption_count+=jsonObject.optDouble("vipcard_consumption_count");
                                        // getJSONArray throws when "list" is absent. The catch
                                        // below then leaves the totals already added in place and
                                        // keeps going to the display code.
                                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            WalletDetals walletDetals = new WalletDetals();
                                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                                            walletDetals.setBalance_change(jsonObject2.optString("balance_change"));
                                            walletDetals.setType(jsonObject2.optString("type"));
                                            walletDetals.setOrder_num(jsonObject2.optString("order_num"));
                                            walletDetals.setDescription(jsonObject2.optString("description"));
                                            walletDetals.setClose_date(jsonObject2.optString("close_date"));
                                            walletDetals.setSub_class(jsonObject2.optString("sub_class"));
                                            walletDetals.setCar_num(jsonObject2.optString("car_num"));
                                            walletDetals.setOrder_money(jsonObject2.optString("order_money"));
                                            walletDetals.setTitle(jsonObject2.optString("title"));
                                            walletDetals.setBalance_change(jsonObject2.optString("balance_change"));
                                            // The entry is added to list_all before the type
                                            // switch, so types that match none of the four labels
                                            // still appear under the "all" tab.
                                            list_all.add(walletDetals);

                                            // getString throws if "type" is missing, which ends
                                            // the loop. Entries parsed before it stay in the
                                            // lists.
                                            switch (jsonObject2.getString("type")) {
                                                case "零钱明细":
                                                    list_lingqian.add(walletDetals);
                                                    break;
                                                case "积分明细":
                                                    list_jifen.add(walletDetals);
                                                    break;
                                                case "会员卡明细":
                                                    list_huiyuanka.add(walletDetals);
                                                    break;
                                                case "返利明细":
                                                    list_fanli.add(walletDetals);
                                                    break;
                                            }
                                        }
                                    }
                                    else  //token过期
                                        if (jsonObject1.getInt("code")==499)
                                        {
                                            // Session handling for an expired token is left
                                            // entirely to Tools.token.
                                            Tools.token(ActivityWalletDetal.this);
                                        }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after every response, parsed or not. In the "all" tab it
                                // shows every loaded entry; otherwise it refreshes the month label
                                // and the totals for the category named in the tab text.
                                if (TotalClick == 1) {
                                    if (list.size() != 0)
                                        list.clear();
                                    list.addAll(list_all);

                                } else {
                                    //显示当前月份
                                    if (time.equals(DateChange.getTimeForYYmm())) {
                                        tv_walletDeatl_time.setText(current_date);
                                    } else {
                                        tv_walletDeatl_time.setText(DateChange.getTimeForYYmm() + "—" + time);
                                    }
                                    // The tab text starts as the intent's "type" extra. If it
                                    // matches none of the four labels, `list` keeps its previous
                                    // contents and the totals are not updated.
                                    switch (tv_walletDetal_deatil.getText().toString()) {
                                        case "零钱明细":
                                            //加载零钱明细
                                            tv_walletDetal_shouru.setText("收入：" + income_reward_count + "元");
                                            tv_walletDetal_xiaofei.setText("消费：" + cons_count + "元");
                                            //填充数据
                                            if (list.size() != 0)
                                                list.clear();
                                            list.addAll(list_lingqian);
                                            break;
                                        case "积分明细":
                                            tv_walletDetal_shouru.setText("收入：" + income_integral_count + "分");
                                            tv_walletDetal_xiaofei.setText("消费：" + cons_integral_count + "分");
                                            if (list.size() != 0)
                                                list.clear();
                                            list.addAll(list_jifen);
                                            break;
                                        case "会员卡明细":
                                            tv_walletDetal_shouru.setText("收入：" + vipcard_increase_count + "元");
                                            tv_walletDetal_xiaofei.setText("消费：" + vipcard_consumption_count + "元");
                                            if (list.size() != 0)
                                                list.clear();
                                            list.addAll(list_huiyuanka);
                                            break;
                                        case "返利明细":
                                            tv_walletDetal_shouru.setText("收入：" + rebate_balance_count + "元");
                                            tv_walletDetal_xiaofei.setText("消费：" + rebate_balance_consumption + "元");
                                            if (list.size() != 0)
                                                list.clear();
                                            list.addAll(list_fanli);
                                            break;
                                    }
                                }
                                // The list was changed in place, so the adapter must be told to
                                // redraw.
                                adapter.notifyDataSetChanged();
                                // Registers the pull handlers again. They read only fields, so
                                // each registration behaves the same.
                                onRefresh();
                            }
                        });
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())       {
            case R.id.walletBack://返回
                // Resets the tab flag before the screen closes.
                TotalClick = 0;
                finish();
                break;
            case R.id.tv_walletDetal_all://全部明细
                // Entering the "all" tab hides the month and totals row. That row shows
                // per-category sums, which do not apply here.
                if (TotalClick == 0) {
                    TotalClick = 1;
                    //把月份布局隐藏掉
                    ll_wallet_detal_showtime.setVisibility(View.GONE);
                }
                tv_walletDetal_all.setBackgroundResource(R.color.xiugai);
                tv_walletDetal_all.setTextColor(getResources().getColor(R.color.baise));
                rl_walletDatal_.setBackgroundResource(R.color.baise);
                tv_walletDetal_deatil.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_walletDetal_deatil.setBackgroundResource(R.color.baise);
                iv_mingxi_choose.setImageResource(R.mipmap.jiantou_bottom);
                //加载全部数据
                if (list.size()!=0)
                    list.clear();
                // Shows list_all, which spans every month loaded so far and not only the one in
                // `time`.
                list.addAll(list_all);

                adapter.notifyDataSetChanged();
                onRefresh();

                break;

            case R.id.tv_walletDetal_deatil://分类明细
                // Clearing the flag makes later responses refresh this category view instead of
                // the "all" view.
                TotalClick = 0;
                //显示月份布局
                ll_wallet_detal_showtime.setVisibility(View.VISIBLE);

                //改变颜色
                tv_walletDetal_all.setBackgroundResource(R.color.baise);
                tv_walletDetal_all.setTextColor(getResources().getColor(R.color.colorPrimary));
                rl_walletDatal_.setBackgroundResource(R.color.xiugai);
                tv_walletDetal_deatil.setBackgroundResource(R.color.xiugai);
                tv_walletDetal_deatil.setTextColor(getResources().getColor(R.color.baise));
                iv_mingxi_choose.setImageResource(R.mipmap.jiantou_bottom_bai);
                //显示当前月份
                if (time.equals(DateChange.getTimeForYYmm())){
                    tv_walletDeatl_time.setText(current_date);
                }else {
                    tv_walletDeatl_time.setText(DateChange.getTimeForYYmm()+"—"+time);
                }
                //显示总额
                switch (tv_walletDetal_deatil.getText().toString()) {
                    case "零钱明细":
                        //加载零钱明细
                        tv_walletDetal_shouru.setText("收入：" + income_reward_count + "元");
                        tv_walletDetal_xiaofei.setText("消费：" + cons_count + "元");
                        //填充数据
                        if (list.size() != 0)
                            list.clear();
                        list.addAll(list_lingqian);
                        break;
                    case "积分明细":
                        tv_walletDetal_shouru.setText("收入：" + income_integral_count + "分");
                        tv_walletDetal_xiaofei.setText("消费：" + cons_integral_count + "分");
                        if (list.size() != 0)
                            list.clear();
                        list.addAll(list_jifen);

                        break;
                    case "会员卡明细":
                        tv_walletDetal_shouru.setText("收入：" + vipcard_increase_count + "元");
                        tv_walletDetal_xiaofei.setText("消费：" + vipcard_consumption_count + "元");
                        if (list.size() != 0)
                            list.clear();
                        list.addAll(list_huiyuanka);
                        break;
                    case "返利明细":
                        tv_walletDetal_shouru.setText("收入：" + rebate_balance_count + "元");
                        tv_walletDetal_xiaofei.setText("消费：" + rebate_balance_consumption + "元");
                        if (list.size() != 0)
                            list.clear();
                        list.addAll(list_fanli);
                        break;
                }
                adapter.notifyDataSetChanged();
                onRefresh();

                break;


            case R.id.rl_walletDatal_:
                // The picker always switches to category mode. The item handler below restores the
                // matching colours, label and row visibility.
                TotalClick=0;

                //点击之后导入数据(popupwindow)
                showWalletPicker(v, new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> v, View arg1, int position, long id) {
                        // The string from R.array.walletArray is matched against the four labels,
                        // so an array entry selects a list only if it equals one of them exactly.
                        String item = (String) v.getItemAtPosition(position); //item为点击时候 item 对应的文字
                        switch (item) {
                            case "零钱明细":
                                //加载零钱明细
                                tv_walletDetal_shouru.setText("收入："+income_reward_count+"元");
                                tv_walletDetal_xiaofei.setText("消费："+cons_count+"元");
                                //填充数据
                                if (list.size()!=0)
                                    list.clear();
                                list.addAll(list_lingqian);
                                break;
                                case "积分明细":
                                tv_walletDetal_shouru.setText("收入："+income_integral_count+"分");
                                tv_walletDetal_xiaofei.setText("消费："+cons_integral_count+"分");
                                if (list.size()!=0)
                                    list.clear();
                                list.addAll(list_jifen);
                                break;
                            case "会员卡明细":
                                tv_walletDetal_shouru.setText("收入："+vipcard_increase_count+"元");
                                tv_walletDetal_xiaofei.setText("消费："+vipcard_consumption_count+"元");
                                if (list.size()!=0)
                                    list.clear();
                                list.addAll(list_huiyuanka);
                                break;
                            case "返利明细":
                                tv_walletDetal_shouru.setText("收入："+rebate_balance_count+"元");
                                tv_walletDetal_xiaofei.setText("消费："+rebate_balance_consumption+"元");
                                if (list.size()!=0)
                                    list.clear();
                                list.addAll(list_fanli);
                                break;
                        }
                        adapter.notifyDataSetChanged();
                        onRefresh();

                        //设置当前tv文字，并且显示当前月份
                        tv_walletDetal_deatil.setText(item);
                        if (time.equals(DateChange.getTimeForYYmm())){
                            tv_walletDeatl_time.setText(current_date);
                        }else {
                            tv_walletDeatl_time.setText(DateChange.getTimeForYYmm()+"—"+time);
                        }
                        ll_wallet_detal_showtime.setVisibility(View.VISIBLE);
                        //改变背景色
                        tv_walletDetal_all.setBackgroundResource(R.color.baise);
                        tv_walletDetal_all.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rl_walletDatal_.setBackgroundResource(R.color.xiugai);
                        tv_walletDetal_deatil.setBackgroundResource(R.color.xiugai);
                        tv_walletDetal_deatil.setTextColor(getResources().getColor(R.color.baise));
                        iv_mingxi_choose.setImageResource(R.mipmap.jiantou_bottom_bai);

                    }
                }, getResources().getStringArray(R.array.walletArray));

                break;
        }
    }

    /*
     * 下拉刷新当前月，上拉加载上一个月
     */
    public void onRefresh() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resets only when something is loaded. With list_all empty, time, month/year and
                // the sums keep their values, so the request below goes to whatever month `time`
                // holds.
                if (list_all.size() != 0) {
                    list_all.clear();
                    list_fanli.clear();
                    list_huiyuanka.clear();
                    list_jifen.clear();
                    list_lingqian.clear();
                    list.clear();
                    time = DateChange.getTimeForYYmm();
                    // Re-parses month and year from the current date so later pull-ups count back
                    // from now again.
                    getTimeNow();
                    income_reward_count = 0;
                    cons_count = 0;
                    cons_integral_count = 0;
                    income_integral_count = 0;
                    rebate_balance_count = 0;
                    rebate_balance_consumption = 0;
                    vipcard_increase_count = 0;
                    vipcard_consumption_count = 0;
                }
                // Without the reset above, this reloads the month in `time` and appends its
                // entries to the lists that are already loaded.
                getHTTPdata(time);
                Log.d("lkw", "onPullDownToRefresh:刷新 " + time);

                // The spinner closes after one second no matter when the response arrives. Rows
                // that arrive later simply appear via notifyDataSetChanged.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Steps back one month with year wrap: from month 1 it becomes month 12 of year-1.
                // From month 5 it becomes month 4 and time is year+"04".
                if (month == 1) {
                    year -= 1;
                    month = 12;
                    time=String.valueOf(year)+"12";
                } else {
                    month -= 1;
                    // Pads single-digit months to two digits, so `time` keeps the same shape as
                    // DateChange.getTimeForYYmm.
                    if (month<10){
                        time=String.valueOf(year)+"0"+String.valueOf(month);
                    }else {
                        time=String.valueOf(year)+String.valueOf(month);
                    }
                }

                // The lists are not cleared here, so the older month's entries and totals are
                // added to those already shown.
                getHTTPdata(time);
                Log.d("lkw", "onPullUpToRefresh: 加载" + time);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }
    /*
      * 获取当前时间
      */

    public int getTimeNow() {
        String timeDate = DateChange.getTimeForYYmm();

        // Takes the last two characters as the month; everything before them is taken as the year.
        String month=timeDate.substring(timeDate.length()-2,timeDate.length());
        String year=timeDate.substring(0,timeDate.length()-2);
        this.year = Integer.parseInt(year);
        this.month = Integer.parseInt(month);

        // Returns the month. Both callers in this class ignore the return value and only use the
        // field side effects.
        return this.month;
    }


    /**
     * Shows a dropdown list under v built from `data`, forwards a tap to `ic` and then closes
     * itself; the window is dimmed while it is open.
     */
    private PopupWindow showWalletPicker(View v, final AdapterView.OnItemClickListener ic, String[] data) {
        Log.d("lkw", "showPeiFuEduPicker: popupwindow");
        final ListView ls = new ListView(this);
        // Each row uses item_wallet_popup with its text in item_tv_walletDetal_deatil.
        ls.setAdapter(new ArrayAdapter(this, R.layout.item_wallet_popup, R.id.item_tv_walletDetal_deatil, data));
        ls.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_bai));

        // Makes the popup as wide as the root layout. That width is read at click time, after
        // layout, so it is not zero.
        final PopupWindow pw = new PopupWindow(findViewById(R.id.rl_fra_wallet_detal).getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("lkw", "onItemClick: ic为空 " + position);
                // A null `ic` is allowed; the popup still closes on a tap.
                if (ic != null) {
                    Log.d("lkw", "onItemClick: ic不为空 " + position);
                    ic.onItemClick(parent, view, position, id);
                }
                // Dismissing here also fires the dismiss listener below, which restores the window
                // brightness.
                pw.dismiss();
            }
        });
        pw.setOutsideTouchable(true);

        pw.setContentView(ls);
        ////取得焦点
        pw.setFocusable(true);
        pw.setTouchable(true);
        // Dims the activity window to half opacity while the popup is open.
        backgroundAlpha(0.5f);
        //设置背景颜色
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_line)));
        pw.showAsDropDown(v);
        //设置监听
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        return pw;
    }

    // 设置屏幕的背景透明度
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window through its layout params. Valid values
        // run from 0 (fully transparent) to 1 (opaque).
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        this.getWindow().setAttributes(lp);
    }

    /**
     * Sets the text of the pull-down header and the pull-up footer.
     */
    private void init() {
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示

        // These calls overwrite the labels set just above. For each end, the refreshing label that
        // takes effect is the last one set.
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载...");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
    }
}
