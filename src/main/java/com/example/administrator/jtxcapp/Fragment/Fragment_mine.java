/*
 * Shows the user-centre screen: a header with avatar and name, plus an eight-row menu, both driven
 * by the shared UserBean singleton. onCreateView inflates the layout and creates the QQ SDK
 * client. It then runs initView, which binds the views and adapter, and initEvent, which attaches
 * the listeners. Header clicks and menu clicks test UserBean.getUID() against null to choose
 * between a login prompt and opening another activity. isLogin reloads UserBean and redraws the
 * header whenever the fragment resumes or is unhidden. Row 4 opens a bottom share popup whose
 * buttons send the invite code through WechatShareUtil, QQ, Qzone or SMS, or open a QR-code
 * screen.
 */
package com.example.administrator.jtxcapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.Activity_MyCar;
import com.example.administrator.jtxcapp.Activity.Activity_feedBack;
import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Activity.Activity_mailAdress;
import com.example.administrator.jtxcapp.Activity.Activity_modifyData;
import com.example.administrator.jtxcapp.Activity.Activity_online;
import com.example.administrator.jtxcapp.Activity.Activity_setting;
import com.example.administrator.jtxcapp.Activity.Activity_yuyue;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.TuijianRen.Activity_tuijianren;
import com.example.administrator.jtxcapp.Utils.ScoreUtils;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.Zxing.Activity_ZxingCode;
import com.example.administrator.jtxcapp.helper.RoundImageView;
import com.example.administrator.jtxcapp.helper.ShareListener;
import com.example.administrator.jtxcapp.helper.WechatShareUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心Fragment
 */
public class Fragment_mine extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "lkw";
    /**
     * Root view inflated in onCreateView; initView looks up its children here, and showPopupwindow
     * anchors the popup to it.
     */
    private View view;
    private ListView listView_mine;
    private LinearLayout fra_login;
    private TextView fra_mine_setting;
    private SimpleAdapter adapter;
    private RoundImageView iv_personal_touxiang;
    private TextView fra_mine_name;
    private ImageView iv_mine_edit;
    /**
     * Created in onCreateView; shareToQQ and shareToQzone call through it, so they only work after
     * the view has been created.
     */
    public Tencent mTencent;
    /**
     * Rebuilt on every showPopupwindow call; the tv_pop_* fields, ll_popup_tuijianma and
     * tv_popup_tuijianma always point into the most recently inflated popup.
     */
    private View view_pop;
    public TextView tv_pop_weixin;
    public TextView tv_pop_pengyouquan;
    public TextView tv_pop_qq;
    public TextView tv_pop_qqkongjian;
    public TextView tv_pop_weibo;
    public TextView tv_pop_duanxin;
    private TextView tv_popup_tuijianma;
    /**
     * The invite code handed to WechatShareUtil, read again each time the share popup opens, as the
     * QQ, SMS and popup label texts read getInvcode() fresh on each use.
     */
    public String text= UserBean.getInstance().getInvcode();
    /**
     * Replaced on each popup open by a new instance built with the invite code current at that
     * moment.
     */
    public WechatShareUtil wechatShareUtil;
    private LinearLayout ll_popup_tuijianma;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        mTencent= Tencent.createInstance("YOUR_QQ_APP_ID",getActivity().getApplicationContext());

        // initView must run before initEvent, because initEvent sets listeners on fields that
        // initView assigns; in the other order they would still be null and throw.
        initView();
        initEvent();
        return view;
    }

    /**
     * Builds one map per menu row under the keys img, title and jiantou. The list order fixes the
     * position values that onItemClick switches on (0 = my car … 7 = online service), so adding or
     * reordering a row means changing that switch too.
     */
    private List initData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.mipmap.my2);
        map.put("title", "我的爱车");
        map.put("jiantou", R.mipmap.jiantou_right);
        list.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("img", R.mipmap.yuyue);
        map1.put("title", "我的预约");
        map1.put("jiantou", R.mipmap.jiantou_right);
        list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("img", R.mipmap.recommend);
        map2.put("title", "推荐的人");
        map2.put("jiantou", R.mipmap.jiantou_right);
        list.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("img", R.mipmap.my3);
        map3.put("title", "邮寄地址");
        map3.put("jiantou", R.mipmap.jiantou_right);
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("img", R.mipmap.my4);
        map4.put("title", "推荐极途洗车给朋友");
        map4.put("jiantou", R.mipmap.jiantou_right);
        list.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("img", R.mipmap.my5);
        map5.put("title", "点赞极途洗车");
        map5.put("jiantou", R.mipmap.jiantou_right);
        list.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("img", R.mipmap.my6);
        map6.put("title", "意见反馈");
        map6.put("jiantou", R.mipmap.jiantou_right);
        list.add(map6);
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("img", R.mipmap.my7);
        map7.put("title", "在线客服");
        map7.put("jiantou", R.mipmap.jiantou_right);
        list.add(map7);

        return list;
    }

    private void initEvent() {
        fra_login.setOnClickListener(this);
        fra_mine_setting.setOnClickListener(this);
        listView_mine.setOnItemClickListener(this);

    }

    private void initView() {
        listView_mine = (ListView) view.findViewById(R.id.fra_mine_listView);
        //使用SimpleAdapter创建适配器
        adapter = new SimpleAdapter(getContext(), initData(),
                R.layout.item_mine, new String[]{"img", "title", "jiantou"},
                new int[]{R.id.item_mine_ima, R.id.item_mine_txt, R.id.item_mine_jiantou});
        // SimpleAdapter pairs the keys and the view ids by array index: img goes to item_mine_ima,
        // title to item_mine_txt and jiantou to item_mine_jiantou. Both arrays must stay the same
        // length and order.
        listView_mine.setAdapter(adapter);
        //登录
        fra_login = (LinearLayout) view.findViewById(R.id.fra_mine_login);
        //设置
        fra_mine_setting = (TextView) view.findViewById(R.id.fra_mine_setting);
        fra_mine_name = (TextView) view.findViewById(R.id.fra_mine_name);
        iv_mine_edit = (ImageView) view.findViewById(R.id.iv_mine_edit);

        iv_personal_touxiang = (RoundImageView) view.findViewById(R.id.iv_personal_touxiang);

    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can yield null; that case skips straight to the failure toast.
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {// 当前网络是连接的
                    return true;
                } else {
                    Toast.makeText(context, "网络连接了，但是没法用", Toast.LENGTH_SHORT).show();
                }
            }
        }
        Toast.makeText(context, "无法连接到服务器", Toast.LENGTH_SHORT).show();

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the two ids registered in initEvent reach this switch; list rows go to onItemClick
        // instead.
        switch (v.getId()) {
            case R.id.fra_mine_login:
                // A null UID means no user is logged in. The login screen starts with request code
                // 1, and the header is redrawn by onResume when this fragment comes back.
                if(UserBean.getInstance().getUID()==null){
                    Intent intent = new Intent(getActivity(), Activity_login.class);
                    startActivityForResult(intent, 1);
                }else{
                    Intent intent=new Intent(getActivity(), Activity_modifyData.class);
                    startActivity(intent);
                }

                break;
            case R.id.fra_mine_setting:
                // Settings needs a logged-in user; without one it only shows a toast.
                if(UserBean.getInstance().getUID()==null){
                    Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getActivity(), Activity_setting.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // After super.onResume, isLogin redraws the header, so a login, logout or profile edit
        // made on another screen shows up on return.
        super.onResume();
        //每次界面出现的时候都观察是否登录了，根据是否登录决定显示不同的内容
        isLogin();

    }

    /**
     * 设置监听跳转到不同的页面
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The login check guards every row, including the share and rating rows, so a logged-out
        // user only gets the toast.
        if(UserBean.getInstance().getUID()==null){
            Toast.makeText(getActivity(), "您尚未登录，请登录", Toast.LENGTH_SHORT).show();
        }else{
            // i is the row position, which follows the order of the maps in initData.
            switch (i) {
                case 0:
                    //我的爱车
                    Intent intent7=new Intent(getActivity(), Activity_MyCar.class);
                    startActivity(intent7);

                    break;
                case 1:
                    //我的预约
                    Intent intent6=new Intent(getActivity(), Activity_yuyue.class);
                    startActivity(intent6);
                    break;

                case 2:
                    //推荐的人
                    Intent intent1=new Intent(getActivity(), Activity_tuijianren.class);
                    startActivity(intent1);
                    break;
                case 3:
                    //邮寄地址
                    Intent intent2=new Intent(getActivity(), Activity_mailAdress.class);
                    startActivity(intent2);
                    break;
                // Row 4 is the only row that starts no activity directly; it opens the share popup
                // over this screen.
                case 4:
                    //推荐朋友
                    showPopupwindow();
                    break;
                case 5:
                    //跳转到应用商店的详情页
                    ScoreUtils.launchAppDetail("com.example.administrator.jtxcapp","",getActivity());
                    break;
                case 6:
                    //意见反馈
                    Intent intent4=new Intent(getActivity(), Activity_feedBack.class);
                    startActivity(intent4);
                    break;
                case 7:
                    //在线客服
                    Intent intent5=new Intent(getActivity(), Activity_online.class);
                    startActivity(intent5);
                    break;
            }
        }

       }

    /**
     * 根据登录状态刷新界面
     */
    public boolean isLogin() {
        //从本地获取相关信息
        // Reloads UserBean from local storage before checking UID, so a login or logout saved by
        // another screen is visible here.
        Tools.inputUserBeanDesk(getActivity());
        // With a UID the header shows the display name, the edit icon and the avatar. Without one
        // it falls back to the login prompt, a hidden edit icon and the default image.
        if (UserBean.getInstance().getUID() != null) {

            fra_mine_name.setText(UserBean.getInstance().getShow_name());
            Log.d(TAG, "isLogin: 已经登录咯"+UserBean.getInstance().getShow_name());
            iv_mine_edit.setVisibility(View.VISIBLE);

            // A cached avatar file in the external cache directory takes precedence. Only when it
            // is missing is the avatar loaded from the header URL, and a background thread calls
            // Tools.getBitMapFromUrl with that URL.
            File file=new File(getActivity().getExternalCacheDir() + "/image.png");
            if(file.exists()){
                Log.d(TAG, "isLogin: 头像文件存在");
                // NO_CACHE on both memory and network makes Picasso read the source every time, so
                // a replaced avatar file or URL shows up instead of a stale cached bitmap.
                Picasso.with(getActivity()).load(file).memoryPolicy(MemoryPolicy.NO_CACHE).
                        networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.my1).error(R.mipmap.my1).into(iv_personal_touxiang);
            }else{
                Log.d(TAG, "isLogin: 头像文件不存在，请求网络下载头像，地址为 " +UserBean.getInstance().getHeader());
                Picasso.with(getActivity()).load(UserBean. getInstance().getHeader()).memoryPolicy(MemoryPolicy.NO_CACHE).
                        networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.my1).error(R.mipmap.my1).into(iv_personal_touxiang);

                // Tools.getBitMapFromUrl runs on its own thread so the UI thread does not block on
                // it while Picasso fills the view.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: MainActivity 获取头像的地址");
                        Tools.getBitMapFromUrl(UserBean.getInstance().getHeader(),getActivity());
                    }
                }).start();
            }

        } else {
            Log.d(TAG, "isLogin:  我的这一页面还没有登录");
            fra_mine_name.setText("立即登录");
            iv_mine_edit.setVisibility(View.INVISIBLE);
            // Loading the default resource into the view replaces whatever avatar was shown
            // before, so a previous user's picture does not stay visible after logout.
            Picasso.with(getActivity()).load(R.mipmap.my1).memoryPolicy(MemoryPolicy.NO_CACHE).
                    networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.my1).error(R.mipmap.my1).into(iv_personal_touxiang);


        }

        // Always true: callers learn the login state from UserBean.getUID(), not from this return
        // value.
        return true;
    }

    /**
     * 第三方分享功能的实现
     */
    public void showPopupwindow() {

        // The invite code is re-read here so the share content matches the user logged in now. A
        // new WechatShareUtil is built and registered on every open.
        text = UserBean.getInstance().getInvcode();
        wechatShareUtil = new WechatShareUtil(getActivity(),text);
        wechatShareUtil.regToWx();
        // Inflated with a null parent because the PopupWindow hosts it; every findViewById below
        // targets this fresh view.
        view_pop = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_share, null);
        tv_pop_weixin=(TextView)view_pop.findViewById(R.id.tv_pop_weixin);
        tv_pop_pengyouquan=(TextView)view_pop.findViewById(R.id.tv_pop_pengyouquan);
        tv_pop_qq=(TextView)view_pop.findViewById(R.id.tv_pop_qq);
        tv_pop_qqkongjian=(TextView)view_pop.findViewById(R.id.tv_pop_qqkongjian);
        tv_pop_weibo=(TextView)view_pop.findViewById(R.id.tv_pop_weibo);
        tv_pop_duanxin=(TextView)view_pop.findViewById(R.id.tv_pop_duanxin);
        ll_popup_tuijianma=(LinearLayout)view_pop.findViewById(R.id.ll_popup_tuijianma);
        tv_popup_tuijianma=(TextView)view_pop.findViewById(R.id.tv_popop_tuijianma);
        tv_popup_tuijianma.setText(UserBean.getInstance().getInvcode());
        // Focusable, outside-touchable and a non-null background drawable together let a touch
        // outside the popup, or the back key, dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view_pop, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);//动画
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置pop透明效果
        backgroundAlpha(0.5f);

        // Just before this the host window was dimmed to half opacity. Each dismissal path ends in
        // the OnDismissListener below, which sets it back to 1f.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view_pop);


        view_pop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dismisses on ACTION_UP when the touch is above the top of ll_pop_share in
                // view_pop coordinates. For example, with the panel top at 300, a tap at y=120
                // closes the popup and a tap at y=450 inside the panel does not. Returning true
                // consumes every touch on the root.
                int height = view_pop.findViewById(R.id.ll_pop_share).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        //popWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the dimming applied when the popup opened.
                backgroundAlpha(1f);
            }
        });

        // Both WeChat buttons use the WechatShareUtil created in this call, and so the invite code
        // read when the popup opened.
        tv_pop_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "--->微信分享");
                    wechatShareUtil.shareWebPageToWx();
            }
        });
        tv_pop_pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "--->微信朋友圈分享");
                    wechatShareUtil.shareWebPageToPengyouQuan();
            }
        });

        tv_pop_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ and Qzone share the same title, summary, link and image. The invite code is
                // read again at click time rather than taken from the text field.
                shareToQQ("极途洗车", "极途洗车用户端,洗车百分百返利,推荐码:"+UserBean.getInstance().getInvcode(), "http://www.carwash.example/jtxc_fx_web/fx_web_u.php", "http://203.0.113.10/jtxc/img/public_img/jtxc_u512px.png");
            }
        });
        tv_pop_qqkongjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQzone("极途洗车", "极途洗车用户端,洗车百分百返利,推荐码:"+UserBean.getInstance().getInvcode(), "http://www.carwash.example/jtxc_fx_web/fx_web_u.php", "http://203.0.113.10/jtxc/img/public_img/jtxc_u512px.png");
            }
        });
        tv_pop_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Weibo only shows a not-yet-available toast; nothing is shared.
                Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
        tv_pop_duanxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An smsto: URI with no number opens the SMS composer with only the body
                // prefilled, leaving the recipient to the user.
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", "极途洗车百分百返利，快去下载吧 http://www.carwash.example/jtxc_fx_web/fx_web_u.php,推荐码:"+UserBean.getInstance().getInvcode());
                startActivity(mIntent);
            }
        });
        ll_popup_tuijianma.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), Activity_ZxingCode.class);
                //判断是推荐人还是我的二维码
                intent.putExtra("code", 0);
                startActivity(intent);
            }
        });
    }
    //判断手机上是否安装了微信
    private boolean isWebchatAvaliable() {
        // getPackageInfo throws when the package com.tencent.mm is not installed. Because the
        // catch is for any Exception, every failure maps to false.
        PackageManager manager = getActivity().getPackageManager();
        try {
            manager.getPackageInfo("com.tencent.mm",
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }

    }
    /**
     * Sets the alpha of the whole host activity window, dimming everything behind the popup: 0.5f
     * is half-transparent and 1f fully opaque. It needs an attached activity, since it goes
     * through getActivity().
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
    /**
     * Packs the share fields into a Bundle under the QQ SDK's parameter keys, with imageUrl as a
     * single string. The ShareListener receives the outcome of the share.
     */
    public void shareToQQ(String title,String summary,String targeturl,String imageurl){
        ShareListener myListener = new ShareListener(getActivity());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targeturl);
        params.putString("imageUrl",imageurl);

        mTencent.shareToQQ(getActivity(), params, myListener);
    }
    /**
     * 分享到qq空间
     */
    private void shareToQzone(String title,String summary,String targeturl,String imageurl) {
        ShareListener myListener = new ShareListener(getActivity());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);//类型
        params.putString("title", title);//标题
        params.putString("summary", summary);//摘要
        params.putString("targetUrl", targeturl);//内容地址
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(imageurl);
        params.putStringArrayList("imageUrl", imgs);
        mTencent.shareToQzone(getActivity(), params, myListener);

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide fragment switching does not call onResume, so becoming visible again here is
        // the other point where the header is refreshed.
        if(!hidden){
            //获取数据
            isLogin();
        }
    }
}
