/*
 * Runs the app's home screen: an AMap map centred on the device, blue markers for nearby merchants
 * fetched from the server, a search box that suggests those merchants' names, and shortcuts to the
 * scan, pay-code, voice and merchant-list screens. onCreateView wires the views, starts a
 * repeating location client, schedules the guide popup after 500 ms and starts the version check.
 * The first good fix in onLocationChanged stores coordinates in the static doubles array, moves
 * the camera and calls getRoundMessage. That response replaces list, redraws the markers, rebuilds
 * the suggestions and caches the list in StoreListMeaage. Tapping a marker opens a detail popup
 * with call, chat, booking and navigation actions.
 */
package com.example.administrator.jtxcapp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.example.administrator.jtxcapp.Activity.ActivityBuyMemberCard;
import com.example.administrator.jtxcapp.Activity.ActivityChooseYuYue;
import com.example.administrator.jtxcapp.Activity.ActivityHowToGetPoints;
import com.example.administrator.jtxcapp.Activity.ActivitySearchResult;
import com.example.administrator.jtxcapp.Activity.ActivityYuyin;
import com.example.administrator.jtxcapp.Activity.Activity_find;
import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Activity.Activity_online;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Adapter.MerchantViewPagerAdapter;
import com.example.administrator.jtxcapp.Beans.Business;
import com.example.administrator.jtxcapp.Beans.StoreListMeaage;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Daohang.GPSNaviActivity;
import com.example.administrator.jtxcapp.Merchant.Activity_Merchant_List;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.Zxing.Activity_ZxingCode;
import com.example.administrator.jtxcapp.Zxing.CaptureActivity;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.example.administrator.jtxcapp.version.DownLoadApk;
import com.example.administrator.jtxcapp.version.Version;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click handler, location callback, map location source and map-click
 * listener, so the client, the map and the views all call back into this one object.
 */
public class Fragment_homepage extends Fragment implements View.OnClickListener, AMapLocationListener, LocationSource,
        AMap.OnMapClickListener {
    private TextView fra_homepage_find, fra_homepage_pay;
    @SuppressWarnings("FieldCanBeLocal")
    private View view;
    /**
     * Panel toggled by the pay button once the user is logged in; onPause hides it again so it
     * never stays open when the user returns.
     */
    private LinearLayout window;
    @SuppressWarnings("FieldCanBeLocal")
    private String result;
    private MapView mapView;
    private AMap aMap;
    //声明mListener对象，定位监听器
    private OnLocationChangedListener mListener = null;
    /**
     * isFirstLoc stays true until the first successful fix, which does the one-time camera move
     * and fetch. isFrrstLocFail lets the failure toast show once per run of failures: each success
     * sets it back to true, and each failure sets it to false.
     */
    private boolean isFirstLoc = true, isFrrstLocFail = true;
    //声明mLocationOption对象，定位参数
    @SuppressWarnings("FieldCanBeLocal")
    private AMapLocationClientOption mLocationOption = null;
    //定位发起端
    private AMapLocationClient mLocationClient = null;
    private TextView tv_homepage_saoma;
    private TextView tv_homepage_payma, tv_merchant_List;
    private ArrayAdapter adapter_auto;
    private AutoCompleteTextView fra_homepage_search;
    /**
     * Nearby merchants. Each non-empty geoquery response replaces it, and the guide-page handlers
     * swap in the StoreListMeaage copy. It is passed to the merchant list screen as a Serializable
     * extra.
     */
    private List<Business> list = new ArrayList<>();
    /**
     * Set only on the first successful fix, so both are null before it; the guide handlers skip
     * the merchant list screen while city is still null.
     */
    private String province, city;
    //语音图标
    private ImageView fra_homepage_yuyin;
    /**
     * Scratch list of merchant names that buildAuto clears and refills before turning it into the
     * suggestion array.
     */
    private List<String> list_auto = new ArrayList<>();
    /**
     * Last known position shared through a static: index 0 is longitude and index 1 is latitude.
     * Both stay 0.0 until the first successful fix. The navigation screen receives the array as
     * its start point.
     */
    public static double[] doubles = new double[2];
    /**
     * Static default city that each successful fix overwrites with the city AMap reports.
     */
    public static String dingWeiCity = "成都";
    private ImageButton dinwgeiBtn;

    //版本更新
    private static int versionCode;
    private static String versionName;
    @SuppressWarnings("FieldCanBeLocal")
    PopupWindow popupWindow;
    @SuppressWarnings("FieldCanBeLocal")
    TextView tv_version_title, tv_cancle, tv_update;
    TextView tv_message;

    @SuppressWarnings("FieldCanBeLocal")
    ViewPager vp_popup_homepage_yindao;
    @SuppressWarnings("FieldCanBeLocal")
    ImageView iv_vp_homepage, iv_viewpager_mcl_details;
    MerchantViewPagerAdapter pagerAdapter;
    ProgressDialog dialog;

    /**
     * Used only to delay mRunnable. It is bound to the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler();


    /**
     * Runs 500 ms after onCreateView. It shows the guide only while Version.firstToWel is 1, and
     * showYinDao then sets that flag to 2, so later view creations skip the guide.
     */
    public Runnable mRunnable = () -> {
        if (Version.firstToWel == 1)
            showYinDao();             ///引导页

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_homepage, null);
        initView();
        versionCode = Version.getVersionCode(getActivity());
        versionName = Version.getVersionName(getActivity());
        mapView.getMap();
        // The AMap MapView must receive onCreate with the saved state before its map is
        // configured; onResume, onPause and onDestroy below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // On first creation aMap is null and is taken from the new MapView; if the field already
        // holds a map, the view is detached from any previous parent instead.
        if (aMap == null) {
            aMap = mapView.getMap();
        } else {

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        UiSettings settings = aMap.getUiSettings();
        // Registering the fragment as LocationSource makes the map call activate with the listener
        // that onLocationChanged later feeds on the first fix.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置地图模式
        settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // Enabling the location layer is what makes the map call activate; the built-in locate
        // button is hidden because dingweiBtn does that job.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapClickListener(this);
        // initLoc must run after aMap is assigned because it sets the map's location icon style;
        // initEvent needs the views that initView found.
        initLoc();
        initEvent();

        mHandler.postDelayed(mRunnable, 500);    //引导页
        // Runs the version request on its own thread, so it does not wait for the guide delay or
        // the first location fix.
        getVersionFromHttp();                    //版本更新
        return view;
    }

    //初始化定位
    private void initLoc() {
        // The client keeps reporting rather than stopping after one fix (setOnceLocation(false)),
        // every 50 000 ms, in high-accuracy mode. Address data is requested because
        // onLocationChanged reads the province and city.
        mLocationClient = new AMapLocationClient(getContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(50000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // From here results arrive in onLocationChanged; onDestroy stops the client.
        mLocationClient.startLocation();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置定位的图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dt_xyd));
        aMap.setMyLocationStyle(myLocationStyle);

    }

    /**
     * 初始化button点击事件
     */
    private void initEvent() {
        // Every button below goes to the one onClick switch, which tells them apart by view id.
        fra_homepage_find.setOnClickListener(this);
        fra_homepage_pay.setOnClickListener(this);
        tv_homepage_saoma.setOnClickListener(this);
        tv_homepage_payma.setOnClickListener(this);
        tv_merchant_List.setOnClickListener(this);
        fra_homepage_yuyin.setOnClickListener(this);
        dinwgeiBtn.setOnClickListener(this);
    }

    /**
     * 初始化view
     */

    private void initView() {
        fra_homepage_find = (TextView) view.findViewById(R.id.fra_home_page_find);
        fra_homepage_pay = (TextView) view.findViewById(R.id.fra_homepage_pay);
        window = view.findViewById(R.id.fra_home_popup);
        mapView = view.findViewById(R.id.map);
        tv_homepage_saoma = view.findViewById(R.id.tv_homepage_saoma);
        tv_homepage_payma = view.findViewById(R.id.tv_homepage_payma);
        tv_merchant_List = view.findViewById(R.id.tv_merchant_List);
        fra_homepage_yuyin = view.findViewById(R.id.fra_homepage_yuyin);
        fra_homepage_search = view.findViewById(R.id.fra_homepage_search);
        // Fires on the keyboard's send action, or on an Enter key-down from a hardware key. It
        // hides the keyboard and opens the search screen with the typed text under the extra
        // "str".
        fra_homepage_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent
                        .KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //隐藏软键盘并跳转至搜索结果
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent = new Intent(getActivity(), ActivitySearchResult.class);
                    intent.putExtra("str", fra_homepage_search.getText().toString());
                    startActivity(intent);
                }

                // Returning false lets the text view's default editor handling run after the
                // search screen is started.
                return false;
            }
        });

        // Must be looked up before initEvent, which attaches the click listener to it.
        dinwgeiBtn = view.findViewById(R.id.dingweiBtn);
    }

    /**
     * 处理点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Each case is chosen by the id of the tapped view; ids with no case are ignored.
        switch (view.getId()) {
            case R.id.fra_home_page_find:
                Intent intent = new Intent(getActivity(), Activity_find.class);
                startActivity(intent);
                break;
            case R.id.fra_homepage_pay:
                // The stored user has a null UID when nobody is logged in; break leaves the pay
                // panel untouched and only shows a login prompt.
                UserBean user = Tools.inputUserBeanDesk(getActivity());
                if (user.getUID() == null) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Toggles the pay panel between VISIBLE and INVISIBLE, so it keeps its layout
                // space while hidden.
                if (window.getVisibility() == View.INVISIBLE) {
                    window.setVisibility(View.VISIBLE);
                } else {
                    window.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.fra_homepage_yuyin:         //语音

                Intent intent2 = new Intent(getActivity(), ActivityYuyin.class);
                startActivity(intent2);
                break;
            case R.id.tv_merchant_List:
                Intent intent1 = new Intent(getActivity(), Activity_Merchant_List.class);
                // Passes the merchant list as it stands. province and city are still null if no
                // fix has arrived yet.
                intent1.putExtra("list", (Serializable) list);
                intent1.putExtra("province", province);
                intent1.putExtra("city", city);
                startActivity(intent1);
                break;
            case R.id.tv_homepage_saoma:
                //扫码
                Intent intent_saoma = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent_saoma);
                break;
            case R.id.tv_homepage_payma:
                Intent intent_zxcode = new Intent(getActivity(), Activity_ZxingCode.class);
                // The code screen gets 1 under "code"; guide page 3 opens the same screen without
                // this extra.
                intent_zxcode.putExtra("code", 1);
                startActivity(intent_zxcode);
                break;
            case R.id.dingweiBtn:                       //点击按钮回到定位点
                // LatLng takes latitude first, hence doubles[1] before doubles[0]. Before any fix
                // both are 0.0, so the camera goes to (0, 0) at zoom 14.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(doubles[1], doubles[0])));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                // Refetches merchants around the same stored point, passing longitude first as
                // getRoundMessage expects.
                getRoundMessage(doubles[0], doubles[1]);     //再次刷新数据
                break;
            case R.id.iv_vp_homepage:
                // Closes the guide popup if one has been created.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }

    }

    /**
     * Builds the five-page guide popup, dims the screen behind it and gives each page a close
     * image and an action image. Page 0's handlers are set directly because onPageSelected does
     * not fire for the page shown first; the other pages get theirs when selected.
     */
    @SuppressWarnings("unchecked")
    public void showYinDao() {
        //初始化引导页需要的图片及点击事件
        addViewToViewPager();
        View view_pop;
        view_pop = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_homepage_yindao, null);
        // Replaces the fragment's view field with a newly inflated layout that serves as the popup
        // anchor; showPopupWindow later anchors to this field too.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_homepage, null);
        vp_popup_homepage_yindao = (ViewPager) view_pop.findViewById(R.id.vp_popup_homepage_yindao);
        popupWindow = new PopupWindow(view_pop, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Halves the window alpha while the guide is open; the dismiss listener sets it back to 1.
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(view_pop);
        pagerAdapter = new MerchantViewPagerAdapter(list_pop_yindao);
        vp_popup_homepage_yindao.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // First-visit branch: wires page 0's images and then moves firstToWel to 2 so mRunnable
        // will not show the guide again.
        if (Version.firstToWel == 1) {
            //判断是否是第一次进入，实现引导页
            View view_vp_1 = list_pop_yindao.get(0);
            iv_vp_homepage = (ImageView) view_vp_1.findViewById(R.id.iv_vp_homepage);
            iv_viewpager_mcl_details = (ImageView) view_vp_1.findViewById(R.id.iv_viewpager_mcl_details);
            iv_vp_homepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            iv_viewpager_mcl_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users get the cached StoreListMeaage merchants and the merchant
                    // list screen, which starts only once city is known; other users go to the
                    // login screen.
                    UserBean user = Tools.inputUserBeanDesk(getActivity());
                    if (user.getUID() != null) {
                        StoreListMeaage listMeaage = StoreListMeaage.getInstance();
                        list = listMeaage.getList();
                        Intent intent = new Intent(getActivity(), Activity_Merchant_List.class);
                        intent.putExtra("list", (Serializable) list);
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        if (city != null) {
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), Activity_login.class);
                        startActivity(intent);
                    }
                }
            });
            // Marks the guide as shown, so the check in mRunnable fails on later view creations.
            Version.firstToWel = 2;

        }
        // Rebinds both images of whichever page becomes selected. The close image always dismisses
        // the popup; what the action image opens depends on the page index.
        vp_popup_homepage_yindao.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                View view_pop_yindao = list_pop_yindao.get(position);
                iv_vp_homepage = (ImageView) view_pop_yindao.findViewById(R.id.iv_vp_homepage);
                iv_viewpager_mcl_details = (ImageView) view_pop_yindao.findViewById(R.id.iv_viewpager_mcl_details);
                iv_vp_homepage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // Page 0 repeats the first-visit merchant-list handler, so it still works after
                // swiping away and back.
                if (position == 0) {
                    //mcl业务
                    iv_viewpager_mcl_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UserBean user = Tools.inputUserBeanDesk(getActivity());
                            if (user.getUID() != null) {
                                StoreListMeaage listMeaage = StoreListMeaage.getInstance();
                                list = listMeaage.getList();
                                Intent intent = new Intent(getActivity(), Activity_Merchant_List.class);
                                intent.putExtra("list", (Serializable) list);
                                intent.putExtra("province", province);
                                intent.putExtra("city", city);
                                if (city != null) {
                                    startActivity(intent);

                                }
                            } else {
                                Intent intent = new Intent(getActivity(), Activity_login.class);
                                startActivity(intent);
                            }

                        }
                    });
                } else if (position == 1) {
                    //购买会员卡

                    iv_viewpager_mcl_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Page 1 opens the member card purchase screen for logged-in users and
                            // the login screen otherwise.
                            UserBean user = Tools.inputUserBeanDesk(getActivity());
                            if (user.getUID() != null) {
                                Intent intent = new Intent(getActivity(), ActivityBuyMemberCard.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), Activity_login.class);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (position == 2) {
                    //如何获取积分

                    iv_viewpager_mcl_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Page 2 needs no login check and goes straight to the points
                            // explanation screen.
                            Intent intent = new Intent(getActivity(), ActivityHowToGetPoints.class);
                            startActivity(intent);
                        }
                    });
                } else if (position == 3) {

                    iv_viewpager_mcl_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Page 3 opens the code screen with no "code" extra and no login
                            // check.
                            Intent intent_zxcode = new Intent(getActivity(), Activity_ZxingCode.class);
                            startActivity(intent_zxcode);
                        }
                    });
                } else if (position == 4) {
                    //跳转到商家列表
                    iv_viewpager_mcl_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Page 4 repeats page 0's merchant-list action.
                            UserBean user = Tools.inputUserBeanDesk(getActivity());
                            //当点击图片时，若已登陆则跳转相应界面，否则跳转登录界面
                            if (user.getUID() != null) {
                                StoreListMeaage listMeaage = StoreListMeaage.getInstance();
                                list = listMeaage.getList();
                                Intent intent = new Intent(getActivity(), Activity_Merchant_List.class);
                                intent.putExtra("list", (Serializable) list);
                                intent.putExtra("province", province);
                                intent.putExtra("city", city);
                                if (city != null) {
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), Activity_login.class);
                                startActivity(intent);
                            }

                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Guide page views in display order; the guide's page index selects from this list.
     */
    List<View> list_pop_yindao = new ArrayList<>();

    /**
     * Inflates the same page layout five times and loads home1 to home5 into each copy with
     * Picasso. iv_viewpager_mcl_details ends up pointing at the fifth page's image until a page
     * handler rebinds it.
     */
    public void addViewToViewPager() {
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.img_vp_homepage, null);
        iv_viewpager_mcl_details = view1.findViewById(R.id.iv_viewpager_mcl_details);
        Picasso.with(getActivity()).load(R.mipmap.home1).into(iv_viewpager_mcl_details);
        list_pop_yindao.add(view1);
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.img_vp_homepage, null);
        iv_viewpager_mcl_details = view2.findViewById(R.id.iv_viewpager_mcl_details);
        Picasso.with(getActivity()).load(R.mipmap.home2).into(iv_viewpager_mcl_details);
        list_pop_yindao.add(view2);

        View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.img_vp_homepage, null);
        iv_viewpager_mcl_details = view3.findViewById(R.id.iv_viewpager_mcl_details);
        Picasso.with(getActivity()).load(R.mipmap.home3).into(iv_viewpager_mcl_details);
        list_pop_yindao.add(view3);

        View view4 = LayoutInflater.from(getActivity()).inflate(R.layout.img_vp_homepage, null);
        iv_viewpager_mcl_details = view4.findViewById(R.id.iv_viewpager_mcl_details);
        Picasso.with(getActivity()).load(R.mipmap.home4).into(iv_viewpager_mcl_details);
        list_pop_yindao.add(view4);

        View view5 = LayoutInflater.from(getActivity()).inflate(R.layout.img_vp_homepage, null);
        iv_viewpager_mcl_details = view5.findViewById(R.id.iv_viewpager_mcl_details);
        Picasso.with(getActivity()).load(R.mipmap.home5).into(iv_viewpager_mcl_details);
        list_pop_yindao.add(view5);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the pay panel so it is closed when the user returns, then forwards pause to the
        // map.
        window.setVisibility(View.INVISIBLE);
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在onDestroy时执行mapView.onDestroy()销毁地图，同时销毁定位客户端
        mapView.onDestroy();
        // The location client is stopped together with the map so no further fixes reach this
        // fragment after it is destroyed.
        mLocationClient.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        //在onResume时执行mapView.onResume()，重新绘制加载地图
        mapView.onResume();

    }


    /**
     * AMap calls this every location interval. Error code 0 means a usable fix; any other code
     * logs the error and may show the failure toast.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                isFrrstLocFail = true;
                @SuppressWarnings("unused")
                int locationType = amapLocation.getLocationType();           //获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                @SuppressWarnings("unused")
                double latitude = amapLocation.getLatitude();                //获取纬度
                @SuppressWarnings("unused")
                double longitude = amapLocation.getLongitude();               //获取经度
                // Updates the shared position on every fix, longitude first, which the locate
                // button, onHiddenChanged and navigation all read.
                doubles[0] = amapLocation.getLongitude();
                doubles[1] = amapLocation.getLatitude();
                dingWeiCity = amapLocation.getCity();
                float accuracy = amapLocation.getAccuracy();                  //获取精度信息
                @SuppressWarnings("SimpleDateFormat")
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                Date date = new Date(amapLocation.getTime());
                // Formats the fix time; the returned string is not kept.
                df.format(date);
                String address = amapLocation.getAddress();                    //地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                String country = amapLocation.getCountry();                   //国家信息
                String province = amapLocation.getProvince();                 //省信息
                String city = amapLocation.getCity();                        //城市信息
                String district = amapLocation.getDistrict();                  //城区信息
                String street = amapLocation.getStreet();                     //街道信息
                String streetNum = amapLocation.getStreetNum();                 //街道门牌号信息
                String cityCode = amapLocation.getCityCode();                  //城市编码
                String adCode = amapLocation.getAdCode();                    //地区编码
                // The upload is gated on the in-memory user singleton rather than the stored user
                // the click handlers read. With the 50 000 ms interval, a logged-in user's
                // position is sent about once every 50 seconds.
                UserBean user = UserBean.getInstance();
                if (user.getUID() == null) {
                    Log.d("jdoe", "onLocationChanged: 未登录 不执行上传定位信息方法");
                } else {
                    Log.d("jdoe", "onLocationChanged: 已登录 执行上传定位信息方法");
                    uploadLocationMessage(amapLocation.getLongitude(), amapLocation.getLatitude());    //当登陆之后才上传
                }
                // First good fix only: fetch merchants, remember province and city, zoom to 14 and
                // centre on the fix, then pass it to the map's listener so the location icon
                // appears.
                if (isFirstLoc) {
                    //如果是首次定位成功，记录相关地址信息
                    getRoundMessage(amapLocation.getLongitude(), amapLocation.getLatitude());
                    this.province = amapLocation.getProvince();
                    this.city = amapLocation.getCity();
                    Log.d("jdoe", "onLocationChanged:首次定位 " + this.province + this.city);
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(),
                            amapLocation.getLongitude())));
                    mListener.onLocationChanged(amapLocation);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(amapLocation.getCountry() + amapLocation.getProvince() + amapLocation.getCity() +
                            amapLocation.getProvince() + amapLocation.getDistrict() + amapLocation.getStreet() +
                            amapLocation.getStreetNum());
                    // Clearing the flag stops later fixes from moving the camera or refetching;
                    // the locate button and onHiddenChanged refetch instead.
                    isFirstLoc = false;
                }

            } else {  //定位失败
                Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" +
                        amapLocation.getErrorInfo());
                // Shows the permission toast only if the previous result was a success or this is
                // the first result.
                if (isFrrstLocFail)
                    Toast.makeText(getContext(), "定位失败,请检查是否打开定位权限", Toast.LENGTH_LONG).show();
                isFrrstLocFail = false;

            }
        }
    }

    /**
     * @param JD 经度
     * @param WD 纬度
     *           上传定位信息至服务器
     */
    private void uploadLocationMessage(double JD, double WD) {
        // Sends longitude and latitude through OkHttpManager. Both outcomes are only logged, and
        // the response is closed to release its connection without reading the body.
        OkHttpManager.getInstance(getActivity()).uploadLocation(JD, WD, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("jdoe", "onFailure:   定位信息上传失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                Log.d("jdoe", "onResponse:   定位信息上传成功");

            }
        });
    }

    /**
     * Returns true only when there is an active network that reports both isConnected and state
     * CONNECTED. Every false result shows the "cannot reach server" toast. A connected network
     * whose state is not CONNECTED first gets an extra toast, so two appear.
     */
    public static boolean isNetworkAvailable(Context context) {
        //检测网络是否可用
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                result = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                if (!result) {
                    Toast.makeText(context, "网络连接了，但是没法用", Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            }
        }
        Toast.makeText(context, "无法连接到服务器", Toast.LENGTH_SHORT).show();
        return result;
    }

    /**
     * Does nothing when isNetworkAvailable is false; otherwise it sends the geoquery request on a
     * new thread and applies the result on the UI thread.
     */
    private void getRoundMessage(double JD, double WD) {
        //根据当前的地址获取周围商家的信息
        boolean ISNET = isNetworkAvailable(getActivity());
        if (ISNET) {

            // Builds the parameter JSON by hand from the doubles. For JD 104.06 and WD 30.67 it
            // becomes {"jd":"104.06","wd":"30.67"}, which is then Base64-encoded into the
            // paramJson query value.
            String base = "{\"jd\":\"" + JD + "\",\"wd\":\"" + WD + "\"}";
            String param = Base64Utils.getBase64(base);
            final String url = "http://203.0.113.10/jtxc/api.php/Merchant/geoquery?paramJson=" + param;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpManager.getInstance(getContext()).getOnlyUIDGetHttp(url, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The callback can arrive after the fragment has left its activity;
                            // without the null check, runOnUiThread would be called on null.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "无法连接服务器", Toast.LENGTH_SHORT).show();
                                    MainActivity.showToast("无法连接服务器", getActivity());
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on the callback thread and decoded by
                            // ParseData.base64Parse before any UI work.
                            result = response.body().string();
                            result = ParseData.base64Parse(result);
                            Log.d("jdoe", "onResponse: 首页获取数据" + result);
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty decoded body leaves the current markers,
                                    // suggestions and cached list as they are.
                                    if (result != null && !result.equals("")) {
                                        // UI work happens here because addMark and buildAuto touch
                                        // the map and the search view. The same list is also
                                        // stored in StoreListMeaage for the guide pages and other
                                        // screens.
                                        list = ParseData.getInstance().parseRoundMessage(result);
                                        addMark(list);
                                        buildAuto(list);
                                        StoreListMeaage storeList = StoreListMeaage.getInstance();
                                        storeList.setList(list);

                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Rebuilds the suggestion list from merchant names, in list order, and sets a new adapter each
     * time; an empty list gives an adapter with no suggestions.
     */
    private void buildAuto(List<Business> list) {
        //搜索框架自动搜索
        list_auto.clear();
        for (int i = 0; i < list.size(); i++) {
            list_auto.add(list.get(i).getMname());
        }
        String[] arr = list_auto.toArray(new String[list_auto.size()]);
        adapter_auto = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, arr);
        fra_homepage_search.setAdapter(adapter_auto);
    }

    /**
     * Every marker addMark creates is appended here, and all of them are reset to the blue icon
     * before the tapped one turns red.
     */
    List<Marker> list_marker = new ArrayList<>();
    /**
     * Field used as addMark's loop counter. Its current value is boxed into each marker with
     * setObject, so a tapped marker maps back to its Business by position.
     */
    int i;

    /**
     * Clears the map, then adds one blue marker per merchant with its name as title and province,
     * city and area as snippet.
     */
    private void addMark(final List<Business> list) {
        //添加点标记
        aMap.clear();
        for (i = 0; i < list.size(); i++) {
            //解析经度和纬度
            double lat = 0;
            double lng = 0;
            // A merchant with an empty latitude or longitude string keeps 0.0 for both, so its
            // marker sits at (0, 0).
            if (!list.get(i).getLat().equals("") && !list.get(i).getLng().equals("")) {
                lat = Double.parseDouble(list.get(i).getLat());
                lng = Double.parseDouble(list.get(i).getLng());
            }
            LatLng latLng = new LatLng(lat, lng);
            Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.lanse)).title(list.get(i).getMname()).snippet(list.get(i).getProvince() +
                    list.get(i).getCity() + list.get(i).getArea()));
            marker.setObject(i);
            // Each pass replaces the map's single marker-click listener. All versions read the
            // same list, so the last one set handles every marker.
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    for (int j = 0; j < list_marker.size(); j++) {
                        list_marker.get(j).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.lanse));
                    }
                    // Reads the index stored with setObject to fetch the merchant. For example,
                    // the third marker added carries 2 and opens list.get(2).
                    showPopupWindow(list.get((Integer) marker.getObject()));
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.hongse));
                    // Returning true marks the tap as handled, so the map does not also run its
                    // default marker behaviour.
                    return true;
                }
            });
            list_marker.add(marker);
        }

    }

    /**
     * The map calls this when the location layer is enabled; the listener it supplies is what the
     * first fix is handed to.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        // Cleared when the map no longer wants location updates.
        mListener = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Builds a full-width popup of the merchant's details at the bottom of the screen and dims the
     * window until it is dismissed. Call, chat, booking and navigation buttons each start their
     * own screen.
     */
    private void showPopupWindow(final Business business) {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_homepage, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow的动画
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);                           //设置屏幕透明度
        View view1 = contentView.findViewById(R.id.home_popup_bottom);
        // This listener is replaced further down by one that dismisses the popup.
        view1.setOnClickListener(this);
        //显示PopupWindow


        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(contentView);

        ImageView imageView = contentView.findViewById(R.id.home_popup_image);
        // Picasso shows the loading image while the merchant photo downloads and the error image
        // if it fails.
        Picasso.with(getContext()).load(business.getIma1()).placeholder(R.mipmap.tpjzz).error(R.mipmap.tpjzsb).into
                (imageView);

        TextView name = contentView.findViewById(R.id.home_popup_name);
        name.setText(business.getMname());

        TextView phone = contentView.findViewById(R.id.home_popup_phone);
        phone.setText(business.getMtel());
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拨打电话
                Intent intent = new Intent();
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it,
                // starting the intent throws.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + business.getMtel()));
                startActivity(intent);
            }
        });
        TextView adress = contentView.findViewById(R.id.home_popup_location);
        adress.setText(business.getArea() + business.getM_address());

        RatingBar grade = contentView.findViewById(R.id.home_popup_ratingBar);
        // The grade must be a numeric string; anything else makes parseFloat throw
        // NumberFormatException.
        grade.setRating(Float.parseFloat(business.getGrade()));

        TextView waitnum = contentView.findViewById(R.id.home_popup_waitnum);
        waitnum.setText("当前等待车辆：" + business.getWait_num() + " 辆");
        TextView money = contentView.findViewById(R.id.home_popup_money);
        money.setText(business.getMoney_one() + " 元");
        TextView waitTime = contentView.findViewById(R.id.home_popup_wait_date);
        // The server's "no data" text is replaced with a zero wait time; any other value is shown
        // as sent.
        if (business.getWait_date().equals("没有数据")) {
            waitTime.setText("预计等待时间：00:00:00");
        } else {
            waitTime.setText("预计等待时间：" + business.getWait_date());
        }
        TextView juli = contentView.findViewById(R.id.home_popup_juli);
        juli.setText(business.getJuli() + "km");
        TextView allnum = contentView.findViewById(R.id.home_popup_all_num);
        allnum.setText("最近 " + business.getAll_num() + " 单");
        TextView lianxikefu = contentView.findViewById(R.id.home_popup_lianxikefu);
        lianxikefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBean user = Tools.inputUserBeanDesk(getActivity());
                // Chat with support needs a logged-in user; otherwise only a login toast is shown.
                if (user.getUID() == null) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), Activity_online.class);
                    startActivity(intent);
                }

            }
        });
        Button yuyue = contentView.findViewById(R.id.home_popup_yuyue);
        yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBean user = Tools.inputUserBeanDesk(getActivity());
                if (user.getUID() == null) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ActivityChooseYuYue.class);
                    // The booking screen receives the whole Business as an extra, so Business must
                    // be Serializable or Parcelable.
                    intent.putExtra("business", business);
                    startActivity(intent);
                }
            }
        });
        Button daohang = contentView.findViewById(R.id.home_popup_daohang);
        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GPSNaviActivity.class);
                intent.putExtra("business", business);
                // Passes the shared position array as the start point, longitude at index 0 and
                // latitude at index 1.
                intent.putExtra("start", doubles);
                startActivity(intent);
                Toast.makeText(getContext(), "导航", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });

        // Dismissing by any route, whether an outside tap, the bottom bar or navigation, restores
        // full window alpha.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        contentView.findViewById(R.id.home_popup_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Sets the activity window's alpha, from 0.0 to 1.0, with the dim-behind flag. Popups pass 0.5
     * when they open and 1 when they close.
     */
    private void backgroundAlpha(float v) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        //0.0~1.0
        lp.alpha = v;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        //切换至本界面更新信息
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, merchants are refetched around the
        // last stored position, which is (0, 0) if no fix has arrived yet.
        if (!hidden) {
            getRoundMessage(doubles[0], doubles[1]);
        }
    }

    /**
     * @param verson_name 版本号
     * @param i           版本更新状态
     * @param down_url    apk地址
     */

    public void showPopupVersion(final String verson_name, final int i, final String down_url) {
        // Shows the update popup. i is 0 for a required update, where cancel closes the activity,
        // and 1 for an optional one, where cancel only closes the popup.
        View view_pop;
        view_pop = LayoutInflater.from(getActivity()).inflate(R.layout.popup_version_updata, null);
        // Like showYinDao, this overwrites the view field with a new layout that serves as the
        // anchor.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_homepage, null, false);
        tv_version_title = view_pop.findViewById(R.id.tv_version_title);
        tv_message = view_pop.findViewById(R.id.tv_message);
        tv_cancle = view_pop.findViewById(R.id.tv_cancle);
        tv_update = view_pop.findViewById(R.id.tv_update);
        tv_message.setText("更新至" + verson_name + "版本");
        final PopupWindow popupWindow = new PopupWindow(view_pop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);      //设置屏幕透明度
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(view_pop);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A required update leaves no way to keep using the app: cancelling finishes the
                // hosting activity.
                if (i == 0) {             //必须更新，取消则退出
                    popupWindow.dismiss();
                    getActivity().finish();             //退出应用
                } else if (i == 1) {   //可以自主选择是否更新
                    popupWindow.dismiss();
                    // Restores alpha straight away; the dismiss listener below sets the same value
                    // again.
                    backgroundAlpha(1f);                   //恢复屏幕透明度

                }
            }
        });
        tv_update.setOnClickListener(new View.OnClickListener() {         //下载最新apk
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Shows a progress dialog, runs DownLoadApk.downLoadFile on a new thread and
                // closes the dialog when that call returns.
                dialog = ProgressDialog.show(getActivity(), null, "正在更新中,请稍后");
                dialog.onStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownLoadApk.downLoadFile(down_url, getActivity());
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                }).start();


            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 获取版本更新信息
     */
    public void getVersionFromHttp() {
        // Sends the update request on a new thread. Network failures are ignored, and a popup
        // appears only after a full decode with code 200 and a data object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(getActivity()).getOnlyUIDGetHttp("http://203.0.113.10/jtxc/api.php/User" +
                                "/android_upgrading",
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String string = response.body().string();
                                if (string != null && !string.equals("")) {
                                    try {
                                        // The outer JSON carries the real payload Base64-encoded
                                        // in paramJson; the decoded text is parsed again for code
                                        // and data.
                                        JSONObject json = new JSONObject(string);
                                        String paramJson = json.optString("paramJson");
                                        string = Base64Utils.getFromBase64(paramJson);
                                        Log.d("jdoe", "onResponse: " + string);
                                        if (string != null && !string.equals("")) {
                                            JSONObject json1 = new JSONObject(string);
                                            int i = json1.optInt("code");
                                            if (i == 200) {
                                                JSONObject data = json1.optJSONObject("data");
                                                if (data != null) {
                                                    final String u_verson_name = data.optString("u_verson_name");
                                                    final int u_verson_code = data.optInt("u_verson_code");
                                                    final String u_down_url = data.optString("u_down_url");

                                                    Log.d("jdoe", "onResponse: 版本号" + u_verson_code);
                                                    Log.d("jdoe", "onResponse: 版本名称" + u_verson_name);
                                                    Log.d("jdoe", "onResponse: apk地址" + u_down_url);
                                                    // Stops if the fragment has already left its
                                                    // activity, since the popup needs getActivity.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Equal codes with different names give an optional
                                                            // update (1). A larger server code gives a required
                                                            // one (0). For a local code of 5, a server code of 6
                                                            // forces the update, while 5 with a new name only
                                                            // offers it. A larger local code shows nothing.
                                                            if (versionCode == u_verson_code) {
                                                                if (!versionName.equals(u_verson_name)) {
                                                                    showPopupVersion(u_verson_name, 1, u_down_url);
                                                                    Log.d("jdoe", "onResponse: 版本名称" + u_verson_name);
                                                                    Log.d("jdoe", "onResponse: apk地址" + u_down_url);
                                                                    Log.d("jdoe", "onResponse: 本地版本名称" + versionName);
                                                                    Log.d("jdoe", "onResponse: 本地版本" + versionCode);

                                                                }
                                                            } else if (versionCode < u_verson_code) {
                                                                showPopupVersion(u_verson_name, 0, u_down_url);
                                                                Log.d("jdoe", "onResponse: 版本名称" + u_verson_name);
                                                                Log.d("jdoe", "onResponse: apk地址" + u_down_url);
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                        }


                                    } catch (JSONException e) {
                                        // Malformed JSON in either layer is printed and dropped,
                                        // so no popup is shown.
                                        e.printStackTrace();
                                    }


                                }

                            }
                        });
            }
        }).start();

    }

}
