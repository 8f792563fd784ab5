/*
 * Shows the logged-in user's wallet screen. It looks up the balance and points views, and sends a
 * tap on each section to a detail activity or a help popup, but only when a stored UID is present.
 * Whenever the fragment resumes or is shown again, getWalletHttp builds a request from the
 * UserBean singleton's UID and access token. It sends that request through OkHttpManager from a
 * worker thread and posts the decoded reply back to the UI thread. A "200" reply fills the shared
 * Wallet singleton and the text views, and "499" is handed to Tools.token. The wallet field set
 * there is read later by the change-money tap to forward the balance.
 */
package com.example.administrator.jtxcapp.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.ActivityHowToGetPoints;
import com.example.administrator.jtxcapp.Activity.ActivityWalletDetal;
import com.example.administrator.jtxcapp.Activity.Activity_lingqian;
import com.example.administrator.jtxcapp.Activity.Activity_memberCard;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Beans.Wallet;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：钱包fragment页面
 */
public class Fragment_wallet extends Fragment implements View.OnClickListener {
    //会员卡
    private LinearLayout fra_wallet_memberCard;
    //积分管理
    private LinearLayout fra_wallet_point;
    //返利管理
    private LinearLayout fra_wallet_rebateMoney;
    //零钱管理
    private LinearLayout fra_wallet_lingqian;
    //总体布局
    private View view;
    //返利余额 帮助
    private RelativeLayout fra_wallet_fanliyue_wenhao;
    //如何获取积分
    private TextView fra_wallet_getpoint;
    //会员卡余额、返利余额、零钱余额、积分
    private TextView  text_change, text_integral, text_vipCard, text_rebate, text_integral_change;
    //保存的钱包数据:余额和积分
    public Wallet wallet;
    /**
     * Holds the raw reply and then its decoded form. It is written on the callback thread and read
     * inside the UI-thread runnable posted right after.
     */
    String json_str;
    //是否有网络
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivity) {

            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();

            if (networkinfo != null && networkinfo.isConnected()) {
                if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                } else {
                    Toast.makeText(context, "网络连接了，但是没法用", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (result == false)
            Toast.makeText(context, "无法连接到服务器", Toast.LENGTH_SHORT).show();
        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment is shown again after being hidden, and refreshes only if the
        // network check passes; that check toasts when it fails.
        if (!hidden) {
            boolean ISNET = isNetworkAvailable(getActivity());
            if (ISNET) {
                getWalletHttp();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // initView must run before initEvent, since initEvent sets listeners on the fields that
        // initView fills; in the reverse order those fields are still null.
        initView();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        // Unlike onHiddenChanged, this refresh skips the network check, so an offline resume ends
        // in the request's onFailure toast instead.
        super.onResume();

        //查询钱包余额
        getWalletHttp();

    }
    //监听初始化
    private void initEvent() {
        fra_wallet_memberCard.setOnClickListener(this);
        fra_wallet_point.setOnClickListener(this);
        fra_wallet_rebateMoney.setOnClickListener(this);
        fra_wallet_lingqian.setOnClickListener(this);
        fra_wallet_fanliyue_wenhao.setOnClickListener(this);
        fra_wallet_getpoint.setOnClickListener(this);
    }
    //布局组件初始化
    private void initView() {
        fra_wallet_memberCard = (LinearLayout) view.findViewById(R.id.fra_wallet_membercard);
        fra_wallet_point = (LinearLayout) view.findViewById(R.id.fra_wallet_points);
        fra_wallet_rebateMoney = (LinearLayout) view.findViewById(R.id.fra_wallet_rebateMoney);
        fra_wallet_lingqian = (LinearLayout) view.findViewById(R.id.fra_wallet_lingqian);
        text_vipCard = (TextView) view.findViewById(R.id.fra_wallet_membercard_text);
        text_rebate = (TextView) view.findViewById(R.id.fra_wallet_rebate_txt);
        text_change = (TextView) view.findViewById(R.id.fra_wallet_lingqian_txt);
        text_integral_change = (TextView) view.findViewById(R.id.fra_wallet_integral_change);
        text_integral = (TextView) view.findViewById(R.id.fra_wallet_text_integral);
        fra_wallet_fanliyue_wenhao = (RelativeLayout) view.findViewById(R.id.fra_wallet_fanliyue_wenhao);
        fra_wallet_getpoint = (TextView) view.findViewById(R.id.fra_wallet_getpoint);

    }

    //点击事件
    @Override
    public void onClick(View view) {
        // A null UID from Tools.inputUserBeanDesk means no login; every tap, including the help
        // popup, is then blocked with a toast.
        if (Tools.inputUserBeanDesk(getActivity()).getUID() == null) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            switch (view.getId()) {

                case R.id.fra_wallet_membercard:
                    //会员卡点击事件
                    Intent intent = new Intent(getActivity(), Activity_memberCard.class);


                    startActivity(intent);
                    break;

                case R.id.fra_wallet_rebateMoney:
                    //返利管理点击事件
                    Intent intent3 = new Intent(getActivity(), ActivityWalletDetal.class);
                    // The same activity class is started for rebate and points taps, differing
                    // only in this "type" extra.
                    intent3.putExtra("type", "返利明细");
                    startActivity(intent3);
                    break;
                case R.id.fra_wallet_fanliyue_wenhao:
                    // The help body joins two string resources with a newline between them.
                    showHelpDialog("返利余额详解", getResources().getString(R.string.fanliyue_wenhao1) + "\n" + getResources().getString(R.string.fanliyue_wenhao2));
                    break;
                case R.id.fra_wallet_lingqian:
                    //零钱管理点击事件
                    Intent intent4 = new Intent(getActivity(), Activity_lingqian.class);
                    // wallet stays null until the first "200" reply, so "0" is sent to keep the
                    // extra always present.
                    if (wallet == null) {
                        intent4.putExtra("change", "0");
                    } else {
                        intent4.putExtra("change", wallet.getChange());
                    }
                    startActivity(intent4);
                    break;

                case R.id.fra_wallet_points:
                    //积分管理点击事件
                    Intent intent5 = new Intent(getActivity(), ActivityWalletDetal.class);
                    intent5.putExtra("type", "积分明细");
                    startActivity(intent5);
                    break;
                case R.id.fra_wallet_getpoint:
                    //如何获取积分点击事件
                    Intent intent2 = new Intent(getActivity(), ActivityHowToGetPoints.class);
                    startActivity(intent2);

                    break;

            }
        }

    }

    //获取钱包余额数据
    private void getWalletHttp() {
        // No request is made without a stored UID, although the request itself reads UID and token
        // from UserBean.getInstance().
        if (Tools.inputUserBeanDesk(getActivity()).getUID() != null) {
            Log.d("lkw", "getWalletHttp: 正在执行该方法....");
            // Captured once so both callbacks use the same Activity for runOnUiThread and toasts.
            final Activity activity = getActivity();
            // Built by string concatenation, e.g. UID 42 gives {"uid":"42"}. It is then passed
            // through Base64Utils.getBase64 and sent as the paramJson query parameter together
            // with access_token.
            String paramJson = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";

            String paramJsonBase64 = Base64Utils.getBase64(paramJson);
            final String url = "http://203.0.113.10/jtxc/api.php/"
                    + "Wallet/wallet?paramJson=" + paramJsonBase64
                    + "&access_token=" + UserBean.getInstance().getAccess_token();

            // OkHttp callbacks arrive off the main thread, so every view update below is posted
            // back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("lkw", "run: ");
                    OkHttpManager.getInstance(activity).getOnlyUIDGetHttp(url, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.showToast("无法连接到服务器", activity);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body can be read only once; ParseData.base64Parse turns it into
                            // the JSON text parsed on the UI thread.
                            json_str = response.body().string();
                            Log.d("lkw", "onResponse: 钱包" +json_str);
                            json_str = ParseData.base64Parse(json_str);

                            Log.d("lkw", "onResponse: 钱包" + json_str);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(json_str);
                                        // optString gives "" when "code" is missing, so neither
                                        // branch runs and the views keep their old values; codes
                                        // other than 499 and 200 are ignored the same way.
                                        String code = jsonObject.optString("code");
                                        Log.d("lkw", "run: 钱包数据"+json_str);
                                        //判断Token是否过期
                                        if (code.equals("499")) {
                                            Tools.token(activity);
                                        }
                                        else if (code.equals("200")) {
                                            // getJSONObject throws if "data" is absent. The catch
                                            // below only prints it, leaving the views and Wallet
                                            // unchanged.
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String vipcard = data.optString("vip_money");
                                            String integral = data.optString("integral");
                                            // Key mapping: change_money feeds integral_change,
                                            // rebate_balance feeds balance, pocket_money feeds
                                            // change. Missing keys come back as "" from optString.
                                            String integral_change = data.optString("change_money");

                                            String balance = data.optString("rebate_balance");
                                            String change = data.optString("pocket_money");
                                            // Stored in the Wallet singleton and in the field, so
                                            // the change-money tap forwards the latest
                                            // pocket_money.
                                            wallet = Wallet.getInstance();
                                            wallet.setVipcard(vipcard);
                                            wallet.setIntegral(integral);
                                            wallet.setIntegral_change(integral_change);
                                            wallet.setBalance(balance);
                                            wallet.setChange(change);
                                            // An empty value is shown as zero: integral "" becomes
                                            // "0分", while "150" becomes "150分". The three money
                                            // fields below follow the same rule with "元".
                                            if (integral.isEmpty()) {
                                                Log.d("lkw", "run: 积分为空"+integral);
                                                text_integral.setText("0分");
                                            } else {
                                                Log.d("lkw", "run: 积分不为为空"+integral);
                                                text_integral.setText(integral + "分");
                                            }
                                            if (change.isEmpty()) {
                                                text_change.setText("0元");
                                            } else {
                                                text_change.setText(change + "元");
                                            }

                                            if (integral_change.isEmpty()) {
                                                text_integral_change.setText("0元");
                                            } else {
                                                text_integral_change.setText(integral_change + "元");
                                            }

                                            if (balance.isEmpty()) {
                                                text_rebate.setText("0元");
                                            } else {
                                                text_rebate.setText(balance + "元");
                                            }


                                        }
                                    } catch (JSONException e) {
                                        // Parse failures are only logged, so the screen keeps
                                        // whatever it last showed.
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

    /** 弹出返利帮助
     * @Title: showHelpDialog
     */
    private void showHelpDialog(String title,String message) {
        // Inflated with a null root because the popup window, not a parent view, hosts it.
        View popupView = LayoutInflater.from(getContext())
                .inflate(R.layout.cal_popupwinow, null);
        // The last argument makes the popup focusable, so it takes key and touch input while open.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        TextView txtTitle = (TextView) popupView.findViewById(R.id.cal_popup_title);
        TextView txtContent = (TextView) popupView.findViewById(R.id.cal_popup_content);
        txtTitle.setText(title);
        txtContent.setText(message);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Anchored to the fragment's root view at the bottom of the screen. The host window is
        // dimmed to 0.5 until the dismiss listener restores it.
        popupWindow.showAtLocation(view,
                Gravity.BOTTOM, 0, 0);
        backgroundAlpha(getActivity(),0.5f);
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // top is measured in popupView coordinates, the same space as event.getY(). With
                // top 400, a release at y=120 dismisses the popup and a release at y=500 keeps it.
                final int top = popupView.findViewById(R.id.ll_pop_help).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the popup view, including those that do
                // not dismiss it.
                return true;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity once the popup closes, however it was dismissed.
                backgroundAlpha(getActivity(),1f);
            }
        });

    }
    public void backgroundAlpha(Activity context , float bgAlpha) {
        // The window's own attributes are read, changed and re-applied with setAttributes, since
        // editing lp alone does not update the window. A bgAlpha of 0.5 makes the window half
        // transparent and 1 makes it opaque.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
}
