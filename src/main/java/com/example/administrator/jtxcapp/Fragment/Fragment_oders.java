/*
 * Shows the user's orders one calendar month at a time in a pull-to-refresh list, with running
 * totals for washes, maintenance visits and money spent. getYearandMonth writes the current
 * month's start and end timestamps into timeStartandEnd. getOdresData sends them with the UserBean
 * uid to the order API on a background thread, then on the UI thread appends the parsed orders to
 * list_all and to per-category lists and adds the returned counts to the totals. Pulling up steps
 * year_int/month_int back one month and fetches again, so each pull appends an older month;
 * pulling down or resuming clears everything and reloads the current month. The visible list is
 * refilled from list_all or a category list according to All_int and the text of tv_oders_deatil,
 * and the adapter reports row button taps back through Click.
 */
package com.example.administrator.jtxcapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.Activity_oders_Pingjia;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.ActivityPaysureCal;
import com.example.administrator.jtxcapp.Adapter.OderlistAdapter;
import com.example.administrator.jtxcapp.Beans.Odres;
import com.example.administrator.jtxcapp.Beans.UserBean;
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
 * Implements OderlistAdapter.CallBack and passes itself to the adapter, so taps on a row's status
 * button arrive in Click.
 */
public class Fragment_oders extends Fragment implements OderlistAdapter.CallBack {
    private View view;
    private View empty;
    private PullToRefreshListView listView;
    private OderlistAdapter adapter;
    /**
     * Rows the adapter shows. It is only refilled in place with clear and addAll and never
     * reassigned, so it stays the same instance that was handed to the adapter's constructor.
     */
    private List<Odres> list = new ArrayList<>();
    /**
     * Every order fetched since the last reset, across all loaded months, in arrival order; the
     * three lists below hold subsets of the same Odres objects, split by sub_class and ins_class.
     */
    private List<Odres> list_all = new ArrayList<>();
    private List<Odres> list_xiche = new ArrayList<>();
    private List<Odres> list_baoyang = new ArrayList<>();
    private List<Odres> list_baoxian = new ArrayList<>();
    private TextView tv_oders_all, tv_oders_deatil, tv_oders_time, tv_oders_paytotal, tv_oders_xctimes, tv_oders_baoyangtimes;
    /**
     * 1 means the all tab is active and list mirrors list_all; 0 means list shows the category
     * whose label is in tv_oders_deatil. Being static, the value outlives this fragment instance.
     */
    private static int All_int = 1;
    private LinearLayout ll_oders_deatil_chose, ll_oders_layout_chose;
    private ImageView iv_fragment_oders_choose;
    /**
     * Year and month of the oldest month loaded so far; each pull-up decrements them before
     * building the next request range.
     */
    int year_int, month_int;
    String year, month, unix_begin, unix_end;
    /**
     * Label of the first month loaded, built as year + 年 + month + 月; it is the left end of the
     * range text in tv_oders_time, and its part before 年 is parsed back as the current year on
     * pull-up.
     */
    public static String NowDate;
    String url;
    /**
     * Static, so NowDate is set by the first getYearandMonth call in the process and kept by later
     * calls and later fragment instances.
     */
    public static boolean flagFrist = true;
    /**
     * type_pull is 0 for a full reload and 1 for appending an older month; recordListSize is the
     * list size after the previous append and drives the scroll position after the next one.
     */
    public static int type_pull = 0, recordListSize = 0;
    //记录正洗车次数，保养次数，以及所花的钱
    int xiCheNum = 0, baoYangNum = 0;
    /**
     * Raw strings from the latest response. Their parsed values are added to xiCheNum, baoYangNum
     * and totalPayMoney, so the totals cover every month loaded until a reset zeroes them.
     */
    String xiche_num, baoyang_num, u_consume;
    double totalPayMoney = 0.0;
    OkHttpManager okHttpManager = OkHttpManager.getInstance(getActivity());
    /**
     * Index 0 is the start and index 1 the end of the month to query. getYearandMonth and the
     * pull-up handlers write it; getOdresData receives this same array and reads it on its own
     * thread when building the request.
     */
    String[] timeStartandEnd = new String[2];

    //有网络连接的话返回true  判断网络连接的方法

    public static boolean isNetworkAvailable(Context context) {
        // Returns true only for an active network whose state is CONNECTED; every other path ends
        // at the generic toast and returns false, and a null ConnectivityManager also falls
        // through to it.
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    Toast.makeText(context, "网络连接了，但是没法用", Toast.LENGTH_SHORT).show();
                }
            }
        }
        Toast.makeText(context, "无法连接到服务器", Toast.LENGTH_SHORT).show();
        return false;
    }

    //上拉下拉初始化
    private void init() {
        // The first flag selects the header (pull-down) layout and the second the footer (pull-up)
        // layout.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);  //下拉刷新样式
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);      //上拉更多样式
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示

        // The labels are set again through fresh proxies; these later calls are the ones that stay
        // in effect, so both ends show 正在加载... while refreshing.
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载...");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");

    }


    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public Fragment_oders() {


    }

    /**
     * Inflates the layout, binds the views, attaches the adapter to list and installs the first
     * refresh listener; the first data load starts later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_oders, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.fra_oder_listView);
        tv_oders_all = (TextView) view.findViewById(R.id.tv_oders_all);
        tv_oders_deatil = (TextView) view.findViewById(R.id.tv_oders_deatil);
        ll_oders_deatil_chose = (LinearLayout) view.findViewById(R.id.ll_oders_deatil_chose);
        tv_oders_time = (TextView) view.findViewById(R.id.tv_oders_time);
        tv_oders_paytotal = (TextView) view.findViewById(R.id.tv_oders_paytotal);
        tv_oders_xctimes = (TextView) view.findViewById(R.id.tv_oders_xctimes);
        tv_oders_baoyangtimes = (TextView) view.findViewById(R.id.tv_oders_baoyangtimes);
        ll_oders_layout_chose = (LinearLayout) view.findViewById(R.id.ll_oders_layout_chose);
        iv_fragment_oders_choose = (ImageView) view.findViewById(R.id.iv_fragment_oders_choose);
        // BOTH enables the pull-down handler and the pull-up handler.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        empty = view.findViewById(R.id.ll_listview_empty);
        // The empty layout replaces the list whenever the adapter has no rows, such as before the
        // first response or when the filtered category has no orders.
        listView.setEmptyView(empty);
        adapter = new OderlistAdapter(getContext(), list, this);
        listView.setAdapter(adapter);
        // list is empty on a new fragment instance, so the listener is set here; after each
        // successful response getOdresData installs a new listener with the same behaviour. When
        // the view is recreated for an instance that already holds rows, no listener is set at
        // this point.
        if (list.size() == 0) {
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down restarts from the current month: lists, scroll record and totals
                    // are cleared first so the reply replaces the rows instead of being appended
                    // to them.
                    type_pull = 0;
                    // Nothing is cleared when list_all is empty, since nothing has been loaded
                    // yet.
                    if (list_all.size() != 0) {
                        list.clear();
                        list_all.clear();
                        list_xiche.clear();
                        list_baoyang.clear();
                        list_baoxian.clear();
                        recordListSize = 0;
                        xiCheNum = 0;
                        baoYangNum = 0;
                        totalPayMoney = 0;
                    }
                    getYearandMonth();
                    getOdresData(timeStartandEnd);
                    // The refresh indicator is closed after a fixed 1000 ms, whether or not the
                    // request has returned by then.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    type_pull = 1;
                    // January wraps to December of the previous year. For year_int Y, the new
                    // range is (Y-1)年12月01日 to Y年01月01日, and year_int becomes Y-1.
                    if (month_int == 1) {
                        year_int = year_int - 1;
                        month_int = 12;
                        unix_begin = DateChange.getStringToDate(year_int + "年12月01日00时00分00秒") + "";
                        // year_int + 1 is evaluated as integer addition before the string
                        // concatenation, because the expression is evaluated left to right.
                        unix_end = DateChange.getStringToDate(year_int + 1 + "年01月01日00时00分00秒") + "";
                        // NowDate begins with the year followed by 年, so str[0] is the year of the
                        // first loaded month.
                        String[] str = NowDate.split("年");
                        int now_year = Integer.parseInt(str[0]);
                        if (year_int == now_year - 1) {
                            // The label becomes the range from NowDate back to December of the new
                            // year_int.
                            tv_oders_time.setText(NowDate + "—" + (now_year - 1) + "年12月");
                        } else {
                            tv_oders_time.setText(NowDate + "—" + year_int + "年12月");
                        }
                    } else {
                        // For months 2 to 12, the range stays within one year; for example,
                        // stepping from 3 to 2 queries 2月01日 to 3月01日. month_int + 1 is at most 12
                        // here.
                        month_int = month_int - 1;
                        tv_oders_time.setText(NowDate + "—" + year_int + "年" + month_int + "月");
                        unix_begin = DateChange.getStringToDate(year_int + "年" + month_int + "月01日00时00分00秒") + "";
                        unix_end = DateChange.getStringToDate(year_int + "年" + (month_int + 1) + "月01日00时00分00秒") + "";
                    }
                    // The new bounds go into the shared array that getOdresData reads.
                    timeStartandEnd[0] = unix_begin;
                    timeStartandEnd[1] = unix_end;
                    Log.d("lkw", "onPullUpToRefresh: 加载开始时间" + DateChange.getDateToString(Long.parseLong(timeStartandEnd[0])));
                    Log.d("lkw", "onPullUpToRefresh: 加载结束时间" + DateChange.getDateToString(Long.parseLong(timeStartandEnd[1])));
                    getOdresData(timeStartandEnd);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }

            });
        }
        init();
        return view;
    }

    /**
     * When the fragment resumes with rows already shown, it clears all state and reloads the
     * current month. On the first resume list is still empty, so the request from
     * onActivityCreated is the only load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (list.size() != 0) {
            type_pull = 0;
            list.clear();
            list_all.clear();
            list_xiche.clear();
            list_baoyang.clear();
            list_baoxian.clear();
            recordListSize = 0;
            xiCheNum = 0;
            baoYangNum = 0;
            totalPayMoney = 0;
            getYearandMonth();
            getOdresData(timeStartandEnd);
        }
    }

    /**
     * Installs the click handlers for the all tab, the detail tab and the popup arrow;
     * onActivityCreated calls it once after the views exist.
     */
    public void clickView() {
        tv_oders_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving the all tab state at 1 makes later responses also fill list from
                // list_all.
                if (All_int == 0)
                    All_int = 1;
                tv_oders_all.setBackgroundColor(getResources().getColor(R.color.xiugai));
                tv_oders_all.setTextColor(getResources().getColor(R.color.baise));
                tv_oders_deatil.setBackgroundColor(getResources().getColor(R.color.baise));
                ll_oders_deatil_chose.setBackgroundColor(getResources().getColor(R.color.baise));
                tv_oders_deatil.setTextColor(getResources().getColor(R.color.colorPrimary));
                iv_fragment_oders_choose.setImageResource(R.mipmap.jiantou_bottom);
                // The active tab is made unclickable and the other clickable, so a tap only acts
                // when it switches tabs.
                tv_oders_all.setClickable(false);
                tv_oders_deatil.setClickable(true);
                if (list.size() != 0) {
                    list.clear();
                }
                // list gets every loaded order across all categories.
                list.addAll(list_all);
                adapter.notifyDataSetChanged();

            }
        });
        tv_oders_deatil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The detail tab reuses the category last chosen in the popup, read back from its
                // own text. Text that matches none of the three labels leaves list as it was, but
                // the adapter is still notified.
                All_int = 0;
                tv_oders_all.setBackgroundColor(getResources().getColor(R.color.baise));
                tv_oders_all.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_oders_deatil.setBackgroundColor(getResources().getColor(R.color.xiugai));
                ll_oders_deatil_chose.setBackgroundColor(getResources().getColor(R.color.xiugai));
                tv_oders_deatil.setTextColor(getResources().getColor(R.color.baise));
                iv_fragment_oders_choose.setImageResource(R.mipmap.jiantou_bottom_bai);
                String detail = tv_oders_deatil.getText().toString();
                tv_oders_all.setClickable(true);
                tv_oders_deatil.setClickable(false);
                if (detail.equals("洗车")) {
                    if (list.size() != 0) {
                        list.clear();
                    }
                    list.addAll(list_xiche);
                } else if (detail.equals("保养")) {
                    if (list.size() != 0) {
                        list.clear();
                    }
                    list.addAll(list_baoyang);
                } else if (detail.equals("保险")) {
                    if (list.size() != 0) {
                        list.clear();
                    }
                    list.addAll(list_baoxian);

                }
                adapter.notifyDataSetChanged();
            }
        });
        // The arrow area opens a popup anchored under ll_oders_layout_chose, with choices from
        // R.array.oders.
        ll_oders_deatil_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                All_int = 0;
                showOdersPicker(ll_oders_layout_chose, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = (String) parent.getItemAtPosition(position);
                        tv_oders_all.setBackgroundColor(getResources().getColor(R.color.baise));
                        tv_oders_all.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // The chosen label is stored in tv_oders_deatil. That text is the state
                        // the detail tab and getOdresData read to choose the category list.
                        tv_oders_deatil.setText(item);
                        tv_oders_deatil.setTextColor(getResources().getColor(R.color.baise));
                        tv_oders_deatil.setBackgroundColor(getResources().getColor(R.color.xiugai));
                        ll_oders_deatil_chose.setBackgroundColor(getResources().getColor(R.color.xiugai));
                        iv_fragment_oders_choose.setImageResource(R.mipmap.jiantou_bottom_bai);
                        tv_oders_all.setClickable(true);
                        tv_oders_deatil.setClickable(false);
                        // list is replaced with the chosen category's orders; an unmatched label
                        // leaves list as it was.
                        if (item.equals("洗车")) {
                            if (list.size() != 0) {
                                list.clear();
                            }
                            list.addAll(list_xiche);

                        } else if (item.equals("保养")) {
                            if (list.size() != 0) {
                                list.clear();
                            }
                            list.addAll(list_baoyang);
                        } else if (item.equals("保险")) {
                            if (list.size() != 0) {
                                list.clear();
                            }
                            list.addAll(list_baoxian);

                        }
                        adapter.notifyDataSetChanged();
                    }
                }, getResources().getStringArray(R.array.oders));

            }
        });
    }

    /**
     * Shows data in a ListView inside a PopupWindow as wide as the anchor, placed below the
     * anchor, and dims the activity window while the popup is open. Item taps are forwarded to ic
     * and then close the popup; the dismiss listener restores full opacity for both item taps and
     * outside touches.
     */
    private PopupWindow showOdersPicker(View v, AdapterView.OnItemClickListener ic, String[] data) {
        Log.d("lkw", "showPeiFuEduPicker: popupwindow");
        ListView ls = new ListView(getActivity());
        ls.setAdapter(new ArrayAdapter(getActivity(), R.layout.popupwindow_oders, R.id.tv_oders_popupwind_byang, data));
        PopupWindow pw = new PopupWindow(v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("lkw", "onItemClick: ic为空 " + position);
                if (ic != null) {
                    Log.d("lkw", "onItemClick: ic不为空 " + position);
                    ic.onItemClick(parent, view, position, id);
                }
                // pw.dismiss runs the dismiss listener, which sets the alpha back to 1 after this
                // line.
                backgroundAlpha(0.5f);
                pw.dismiss();
            }
        });
        // A background drawable set together with outside-touchable and focusable lets a touch
        // outside the popup close it.
        pw.setOutsideTouchable(true);
        pw.setContentView(ls);
        pw.setFocusable(true);
        pw.setTouchable(true);
        backgroundAlpha(0.5f);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_line)));
        // 在锚点视图下方展示
        pw.showAsDropDown(v);
        // The listener is attached right after showing, before any tap can dismiss the popup.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (pw != null) {
                    backgroundAlpha(1f);
                }
            }
        });
        return pw;
    }

    //设置窗口背景透明度，popWin弹出和关闭时使用

    private void backgroundAlpha(float bgAlpha) {
        // Dims by changing the alpha of the host activity's window; getActivity() is dereferenced,
        // so the fragment must be attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);

    }

    /**
     * The first load runs only when the network check passes, and the check shows a toast when it
     * fails. clickView runs either way, so the filters also work on an empty list.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean ISNET = isNetworkAvailable(getActivity());
        if (ISNET) {
            getYearandMonth();
            getOdresData(timeStartandEnd);
        }
        clickView();
    }

    /**
     * Adapter callback for a row's status button: the button's text selects the action, and its
     * tag carries that row's Odres. 待评价 opens the rating screen with the whole order, and 待支付
     * opens the payment screen. 已评价 and 已支付 do nothing.
     */
    @Override
    public void Click(TextView view) {
        switch (view.getId()) {
            case R.id.tv_oders_item_daipingjia:
                String s = view.getText().toString();
                Odres odres = (Odres) view.getTag();

                if (s.equals("待评价")) {
                    Intent intent = new Intent(getActivity(), Activity_oders_Pingjia.class);
                    // Passing the Odres as an extra compiles only because the class is
                    // Serializable or Parcelable.
                    intent.putExtra("oders", odres);
                    startActivity(intent);
                } else if (s.equals("已评价")) {

                } else if (s.equals("待支付")) {
                    Intent intent = new Intent(getActivity(), ActivityPaysureCal.class);
                    // The payment screen receives type 1, and ins_total_money is filled from
                    // pay_ins_money, sali_money from sali_money and ins_money from ins_money.
                    intent.putExtra("type", "1");
                    intent.putExtra("ins_ord_num", odres.getIns_ord_num());
                    intent.putExtra("ins_total_money", odres.getPay_ins_money());
                    intent.putExtra("sali_money", odres.getSali_money());
                    intent.putExtra("ins_money", odres.getIns_money());
                    startActivity(intent);
                } else if (s.equals("已支付")) {

                }
                break;
        }
    }

    /**
     * Fetches the orders for the range params[0] to params[1] and merges them into the lists and
     * totals. It never clears anything itself, so callers reset state first when they want a full
     * reload. The URL is built on a new thread, the HTTP callback reads the body, and all list and
     * view changes run on the UI thread.
     */
    public void getOdresData(final String[] params) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request is a hand-built JSON object with uid, unix_begin and unix_end,
                // Base64-encoded into the paramJson query parameter; the access token travels as a
                // separate parameter.
                String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\",\"unix_begin\":\"" + params[0]
                        + "\",\"unix_end\":\"" + params[1] + "\"}";
                String param = Base64Utils.getBase64(base);
                url = "http://203.0.113.10/jtxc/api.php/Order/show_order?paramJson=" + param + "&access_token=" + UserBean.getInstance().getAccess_token();
                okHttpManager.getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // getActivity() is null after the fragment detaches, so the failure toast
                        // is skipped then.
                        if (getActivity() != null) {
                            MainActivity.showToast("无法连接到服务器", getActivity());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread. The text returned by
                        // ParseData.base64Parse is what gets parsed as JSON.
                        String body = response.body().string();
                        final String result = ParseData.base64Parse(body);
                        Log.d("lkw", "onResponse: 订单返回数据" + result);
                        // A response that arrives after detaching is dropped before any list or
                        // view is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty result produces no change and no message.
                                if (result != null && !result.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.optInt("code");
                                        String message = jsonObject.optString("message");
                                        // Only code 200 with a data object updates the lists; 499
                                        // goes to Tools.token, and any other code is ignored.
                                        if (code == 200) {
                                            JSONObject json_data = jsonObject.optJSONObject("data");
                                            if (json_data != null) {
                                                xiche_num = json_data.optString("xiche_num");
                                                // The counts are added, not assigned: after the
                                                // current month and two older months are loaded, the
                                                // label shows the sum of three responses. A value
                                                // that is not an integer throws
                                                // NumberFormatException, which the JSONException
                                                // catch below does not handle.
                                                xiCheNum = Integer.parseInt(xiche_num) + xiCheNum;
                                                baoyang_num = json_data.optString("baoyang_num");
                                                baoYangNum = Integer.parseInt(baoyang_num) + baoYangNum;
                                                u_consume = json_data.optString("u_consume");
                                                totalPayMoney = Double.parseDouble(u_consume) + totalPayMoney;
                                                // The loop requires order to be present as a JSON
                                                // array.
                                                JSONArray json_orderArray = json_data.optJSONArray("order");
                                                for (int i = 0; i < json_orderArray.length(); i++) {
                                                    // Each order is copied field by field with
                                                    // optString, which never returns null, so the equals
                                                    // checks below cannot meet a null.
                                                    Odres odres = new Odres();
                                                    JSONObject jsonOrder = json_orderArray.optJSONObject(i);
                                                    odres.setSub_id(jsonOrder.optString("sub_id"));
                                                    odres.setMid(jsonOrder.optString("mid"));
                                                    odres.setUid(jsonOrder.optString("uid"));
                                                    odres.setCar_num(jsonOrder.optString("car_num"));
                                                    odres.setSub_class(jsonOrder.optString("sub_class"));
                                                    odres.setSub_order(jsonOrder.optString("sub_order"));
                                                    odres.setSub_money(jsonOrder.optString("sub_money"));
                                                    odres.setClose_date(jsonOrder.optString("close_date"));
                                                    odres.setPay_class(jsonOrder.optString("pay_class"));
                                                    //下面是添加商户信息
                                                    odres.setMname(jsonOrder.optString("mname"));
                                                    odres.setCon_id(jsonOrder.optString("con_id"));
                                                    odres.setM_img_one(jsonOrder.optString("m_img_one"));
                                                    odres.setM_address(jsonOrder.optString("m_address"));
                                                    odres.setMtel(jsonOrder.optString("mtel"));
                                                    odres.setGrade(jsonOrder.optString("grade"));
                                                    odres.setShop_id(jsonOrder.optString("shop_id"));
                                                    //下面是添加保险信息
                                                    odres.setIns_ord_num(jsonOrder.optString("ins_ord_num"));
                                                    odres.setU_tel_num(jsonOrder.optString("u_tel_num"));
                                                    odres.setPay_ins_money(jsonOrder.optString("pay_ins_money"));
                                                    odres.setOrd_type(jsonOrder.optString("ord_type"));
                                                    odres.setPay_type(jsonOrder.optString("pay_type"));
                                                    odres.setPlate_number(jsonOrder.optString("plate_number"));
                                                    //添加保险金额显示
                                                    odres.setIns_class(jsonOrder.optString("ins_class"));
                                                    odres.setIns_money(jsonOrder.optString("ins_money"));
                                                    odres.setSali_money(jsonOrder.optString("sali_money"));
                                                    // Every order goes into list_all. sub_class 洗车 or 保养
                                                    // also puts it in that category's list, and, checked
                                                    // separately, ins_class 保险 puts it in list_baoxian,
                                                    // so one order can be in two lists.
                                                    list_all.add(odres);
                                                    if(odres.getSub_class().equals("洗车")){
                                                        list_xiche.add(odres);
                                                    }else if (odres.getSub_class().equals("保养")){
                                                        list_baoyang.add(odres);
                                                    }
                                                    if (odres.getIns_class().equals("保险")){
                                                        list_baoxian.add(odres);                                                    }
                                                }
                                                // The visible list is rebuilt from the full lists
                                                // under the current filter, so rows from earlier
                                                // months stay visible after an append.
                                                if (All_int == 1) {
                                                    if (list.size() != 0) {
                                                        list.clear();
                                                    }
                                                    list.addAll(list_all);
                                                } else {
                                                    // Text matching none of the cases leaves list
                                                    // unchanged.
                                                    switch (tv_oders_deatil.getText().toString()) {
                                                        case "洗车":
                                                            if (list.size() != 0) {
                                                                list.clear();
                                                            }
                                                            list.addAll(list_xiche);
                                                            break;
                                                        case "保养":
                                                            if (list.size() != 0) {
                                                                list.clear();
                                                            }
                                                            list.addAll(list_baoyang);
                                                            break;
                                                        case "保险":
                                                            if (list.size() != 0) {
                                                                list.clear();
                                                            }
                                                            list.addAll(list_baoxian);
                                                            break;
                                                    }
                                                }
                                                tv_oders_xctimes.setText("洗车：" + xiCheNum + "次");
                                                tv_oders_baoyangtimes.setText("保养：" + baoYangNum + "次");
                                                // The total prints as a double, so 30 plus 15.5
                                                // shows as 45.5 and a whole amount ends in .0.
                                                tv_oders_paytotal.setText("花了：" + totalPayMoney + "元");
                                                adapter.notifyDataSetChanged();
                                                // After an append, the list selects index
                                                // recordListSize + 1, just past the rows it held
                                                // before, and then records the new size. For
                                                // example, the first pull-up selects index 1 and may
                                                // record 8; the next pull-up then selects index 9.
                                                if (type_pull == 1) {
                                                    listView.getRefreshableView().setSelection(recordListSize + 1);
                                                    recordListSize = list.size();
                                                }
                                                // The refresh listener is replaced after every
                                                // successful response with one that behaves like the
                                                // listener from onCreateView.
                                                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                                    @Override
                                                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        // As on the first listener, pull-down clears all
                                                        // loaded data and totals before reloading the
                                                        // current month.
                                                        type_pull = 0;
                                                        if (list_all.size() != 0) {
                                                            list.clear();
                                                            list_all.clear();
                                                            list_xiche.clear();
                                                            list_baoyang.clear();
                                                            list_baoxian.clear();
                                                            recordListSize = 0;
                                                            xiCheNum = 0;
                                                            baoYangNum = 0;
                                                            totalPayMoney = 0;
                                                        }
                                                        getYearandMonth();
                                                        getOdresData(timeStartandEnd);
                                                        listView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listView.onRefreshComplete();
                                                            }
                                                        }, 1000);
                                                    }

                                                    @Override
                                                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        type_pull = 1;
                                                        Log.d("lkw", "onPullUpToRefresh: " + recordListSize);
                                                        // Same month stepping as in onCreateView: January
                                                        // wraps to December of year_int - 1, and other
                                                        // months step back within the year.
                                                        if (month_int == 1) {
                                                            year_int = year_int - 1;
                                                            month_int = 12;
                                                            unix_begin = DateChange.getStringToDate(year_int + "年12月01日00时00分00秒") + "";
                                                            unix_end = DateChange.getStringToDate(year_int + 1 + "年01月01日00时00分00秒") + "";
                                                            String[] str = NowDate.split("年");
                                                            int now_year = Integer.parseInt(str[0]);
                                                            if (year_int == now_year - 1) {
                                                                tv_oders_time.setText(NowDate + "—" + (now_year - 1) + "年12月");
                                                            } else {
                                                                tv_oders_time.setText(NowDate + "—" + year_int + "年12月");
                                                            }
                                                        } else {
                                                            month_int = month_int - 1;
                                                            tv_oders_time.setText(NowDate + "—" + year_int + "年" + month_int + "月");
                                                            unix_begin = DateChange.getStringToDate(year_int + "年" + month_int + "月01日00时00分00秒") + "";
                                                            unix_end = DateChange.getStringToDate(year_int + "年" + (month_int + 1) + "月01日00时00分00秒") + "";
                                                        }
                                                        // The new range is stored in the shared array and
                                                        // then passed straight to getOdresData.
                                                        timeStartandEnd[0] = unix_begin;
                                                        timeStartandEnd[1] = unix_end;
                                                        Log.d("lkw", "onPullUpToRefresh: 加载开始时间" + DateChange.getDateToString(Long.parseLong(timeStartandEnd[0])));
                                                        Log.d("lkw", "onPullUpToRefresh: 加载结束时间" + DateChange.getDateToString(Long.parseLong(timeStartandEnd[1])));
                                                        getOdresData(timeStartandEnd);
                                                        listView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listView.onRefreshComplete();
                                                            }
                                                        }, 1000);
                                                    }

                                                });
                                            }
                                        } else if (code == 499) {
                                            // Code 499 is passed to Tools.token along with the
                                            // activity.
                                            Tools.token(getActivity());
                                        }
                                    } catch (JSONException e) {
                                        // On a JSON error, orders added before the failure stay in
                                        // the lists, but the visible list, the labels and the
                                        // adapter are not updated.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                });
            }
        }).start();

    }

    /**
     * Parses DateChange.getNowDate(), which must hold a year before 年 and a month before 月, into
     * year_int and month_int, and shows it in tv_oders_time. Because it resets these fields, the
     * next pull-up starts from the month before the current one.
     */
    public void getYearandMonth() {

        String date = DateChange.getNowDate();
        tv_oders_time.setText(date);
        // str[1] must exist and contain 月, or the next lines throw.
        String[] str = date.split("年");
        year = str[0];
        String[] str1 = str[1].split("月");
        month = str1[0];

        year_int = Integer.parseInt(year);
        month_int = Integer.parseInt(month);
        unix_begin = DateChange.getStringToDate(year_int + "年" + month_int + "月01日00时00分00秒") + "";
        // December wraps: for year Y, the range is Y年12月01日 to (Y+1)年1月01日. Other months end on
        // the first of month_int + 1 in the same year.
        if (month_int == 12) {

            unix_end = DateChange.getStringToDate(year_int + 1 + "年1月01日00时00分00秒") + "";

        } else {
            unix_end = DateChange.getStringToDate(year_int + "年" + (month_int + 1) + "月01日00时00分00秒") + "";
        }
        Log.d("lkw", "getYearandMonth:当前时间的年" + year_int);
        Log.d("lkw", "getYearandMonth:当前时间的月" + month_int);
        Log.d("lkw", "getYearandMonth:当前月的开始时间" + DateChange.getDateToString(Long.parseLong(unix_begin)) + "--时间戳-->" + unix_begin);
        Log.d("lkw", "getYearandMonth:当前月的结束时间" + DateChange.getDateToString(Long.parseLong(unix_end)) + "--时间戳-->" + unix_end);

        // NowDate is set only on the first call; later calls keep that label even after the
        // calendar month changes.
        if (flagFrist) {
            flagFrist = false;
            NowDate = year_int + "年" + month_int + "月";
        }
        // The array is updated only after both bounds have been computed.
        timeStartandEnd[0] = unix_begin;
        timeStartandEnd[1] = unix_end;
    }
}
