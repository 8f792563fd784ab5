/*
 * Runs a login screen with two modes chosen by loginType: "0" needs a password and "1" needs an
 * SMS code. Tab clicks switch which layout pairs are visible. The code button starts the 60-second
 * TimeCount and asks OkHttpManager to send a code. The login button, allowed only with a network
 * and the box ticked, checks the input and calls OkHttpManager.login on a worker thread. Replies
 * are Base64-decoded by ParseData, and views change only through runOnUiThread. A successful login
 * fills the UserBean singleton, sets result code 1, may save the header image, then finishes.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view shares this class as its listener, so onClick tells them apart by view id.
 */
public class Activity_login extends BaseActivity implements View.OnClickListener {
    private TextView ac_login_mima, ac_login_yanzheng;
    private LinearLayout line1, line2, line3, line4;
    private TextView loginToResgister;
    private View back;
    private EditText editText_password, editText_userName, et_login_smscode;
    /**
     * Only the two tab cases in onClick change this, so login() never sees any value other than
     * "0" or "1".
     */
    private String loginType = "0"; //分别对应的是密码和验证码
    private TextView ac_login_forget, login, tv_login_smscode, tv_login_ruler;
    private CheckBox cb_login;
    /**
     * Mirrors the checkbox through its change listener. It starts as true, so login works before
     * the box is touched unless the layout starts it unchecked.
     */
    private boolean check = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // initView must run before initEvent, because initEvent calls setOnClickListener on the
        // fields that initView assigns; swapping the two calls would throw a NullPointerException.
        initView();
        initEvent();
    }

    private void initEvent() {
        ac_login_mima.setOnClickListener(this);
        ac_login_yanzheng.setOnClickListener(this);
        loginToResgister.setOnClickListener(this);
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        tv_login_smscode.setOnClickListener(this);
        tv_login_ruler.setOnClickListener(this);
    }

    private void initView() {
        ac_login_mima = (TextView) findViewById(R.id.ac_login_mimadengdenglu);
        ac_login_yanzheng = (TextView) findViewById(R.id.ac_login_yanzhengmadenglu);
        line1 = (LinearLayout) findViewById(R.id.ac_login_line_mimadenglu);
        line2 = (LinearLayout) findViewById(R.id.ac_login_line_yanzhengma);
        line3 = (LinearLayout) findViewById(R.id.ac_login_line_mimadenglu2);
        line4 = (LinearLayout) findViewById(R.id.ac_login_line_yanzhengma2);
        loginToResgister = (TextView) findViewById(R.id.ac_login_loginToResgi);
        back = findViewById(R.id.ac_login_back);
        editText_password = (EditText) findViewById(R.id.ac_login_password);
        editText_userName = (EditText) findViewById(R.id.ac_login_userName);
        ac_login_forget = (TextView) findViewById(R.id.ac_login_forget);
        // The forget-password view is wired here rather than in initEvent, but it reaches the same
        // onClick.
        ac_login_forget.setOnClickListener(this);
        login = (TextView) findViewById(R.id.ac_login);
        tv_login_smscode = (TextView) findViewById(R.id.tv_login_smscode);
        et_login_smscode = (EditText) findViewById(R.id.et_login_smscode);
        tv_login_ruler = (TextView) findViewById(R.id.tv_login_ruler);
        cb_login = (CheckBox) findViewById(R.id.cb_login);
        cb_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check = isChecked;
            }
        });
    }


    /**
     * Handles every request code, though only the register screen is started for a result (request
     * code 1). A returned Intent pre-fills the user name and password fields from its "userName"
     * and "password" extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            editText_userName.setText(data.getStringExtra("userName"));
            editText_password.setText(data.getStringExtra("password"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_login_back:
                finish();
                break;
            // Makes the first tab active by swapping the two color resources between the tab
            // views. It shows line1 and line3 and hides line2 and line4, which selects password
            // mode.
            case R.id.ac_login_mimadengdenglu:
                ac_login_mima.setBackgroundColor(getResources().getColor(R.color.chengse));
                ac_login_yanzheng.setBackgroundColor(getResources().getColor(R.color.baise));
                ac_login_yanzheng.setTextColor(getResources().getColor(R.color.login));
                ac_login_mima.setTextColor(getResources().getColor(R.color.baise));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.GONE);
                loginType = "0";
                break;
            // The mirror image of the case above: it shows line2 and line4, hides line1 and line3,
            // and selects code mode "1".
            case R.id.ac_login_yanzhengmadenglu:
                ac_login_yanzheng.setBackgroundColor(getResources().getColor(R.color.chengse));
                ac_login_mima.setBackgroundColor(getResources().getColor(R.color.baise));
                ac_login_mima.setTextColor(getResources().getColor(R.color.login));
                ac_login_yanzheng.setTextColor(getResources().getColor(R.color.baise));
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                line4.setVisibility(View.VISIBLE);
                line3.setVisibility(View.GONE);
                loginType = "1";
                break;
            case R.id.tv_login_smscode://发送验证码获取
                final String tempPhone = editText_userName.getText().toString();
                // Only the length is checked, so any 11 characters pass. For example "1380013800"
                // (10 characters) gets the format toast and starts no timer.
                if (tempPhone.length() == 11) {
                    // The timer starts before the request, so onTick disables the button while the
                    // code is being sent. Each failure path below cancels the timer and turns the
                    // button back on.
                    timeCount.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OkHttpManager.getInstance(Activity_login.this).sendSmsCode("1", tempPhone, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("验证码发送失败", Activity_login.this);
                                            timeCount.cancel();
                                            tv_login_smscode.setText("获取验证码");
                                            tv_login_smscode.setEnabled(true);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    try {
                                        Log.d("lkw", "onResponse: 11111111");
                                        String res = response.body().string();
                                        res = ParseData.base64Parse(res);
                                        Log.d("lkw", "onResponse: 登录界面发送验证码获取结果************ "+res);
                                        // Only message[0] is ever filled. Any code other than 200
                                        // resets the button. On 200 nothing happens here, and the
                                        // countdown keeps running until onFinish.
                                        String message[] = new String[3];
                                        JSONObject jsonObject = new JSONObject(res);
                                        message[0] = jsonObject.getInt("code") + "";
                                        if (!message[0].equals("200")){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast("获取失败", Activity_login.this);
                                                    timeCount.cancel();
                                                    tv_login_smscode.setText("获取验证码");
                                                    tv_login_smscode.setEnabled(true);
                                                }
                                            });
                                        }
                                    } catch (JSONException | NullPointerException e) {
                                        e.printStackTrace();
                                        onFailure(call, new IOException(e));
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    showToast("请输入正确格式的手机号码", Activity_login.this);
                }
                break;
            case R.id.ac_login_forget: //忘记密码controller
                Intent intent = new Intent(this, ActivityForget.class);
                startActivity(intent);
                break;
            case R.id.ac_login_loginToResgi:
                Intent loginToResgisterIntent = new Intent(this, Activity_register.class);
                startActivityForResult(loginToResgisterIntent, 1);
                break;
            case R.id.tv_login_ruler://服务条款
                startActivity(new Intent(Activity_login.this, Activity_serviceRuler.class));
                break;
            case R.id.ac_login://登录
                Log.d("lkw", "onClick:  登录按钮已经点击");
                boolean isNet = isNetworkAvailable(Activity_login.this);
                // If either condition fails, the click does nothing and shows no message.
                if (isNet && check)
                    login();
                break;
        }
    }

    private void login() {
        final String inputPhoneNumber = editText_userName.getText().toString();
        final String inputPassword = editText_password.getText().toString();
        final String inputSmscode = et_login_smscode.getText().toString();
        if (TextUtils.isEmpty(inputPhoneNumber)) {
            showToast("用户名不能为空", Activity_login.this);
        } else {
            // Only the field for the current mode is checked for emptiness, but all three values
            // are sent to the server whatever the mode.
            if (loginType.equals("0")) {
                if (TextUtils.isEmpty(inputPassword)) {
                    showToast("密码不能为空", Activity_login.this);
                    return;
                }
            } else if (loginType.equals("1")) {
                if (TextUtils.isEmpty(inputSmscode)) {
                    showToast("验证码不能为空", Activity_login.this);
                    return;
                }
            }
            // The dialog is shown before the worker thread starts. Each reply path below calls
            // dismissProgressDialog before it finishes or returns.
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpManager okHttpManager = OkHttpManager.getInstance(Activity_login.this);
                    Log.d("lkw", "run: 正要调取登录接口");
                        try {
                            okHttpManager.login("http://203.0.113.10/jtxc/api.php/User/login", inputPhoneNumber,
                                    inputPassword, loginType, inputSmscode, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            dismissProgressDialog();
                                            Log.d("lkw", "onFailure: 登录的网络请求失败结果"+e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // read stays null if reading the body throws, and the
                                            // UI block below treats that as a failed login.
                                            String read = null;
                                            try {
                                                //字符串，Base64 加密
                                                read = response.body().string();
                                                //解析base64
                                                read = ParseData.base64Parse(read);
                                                Log.d("lkw", "登录后获取的数据 " + read);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            final String result = read;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If parseLoginData throws, message is still this
                                                    // fresh array with only [1] set. For example, a bad
                                                    // reply gives {null, "登录失败", null}, so the toast
                                                    // shows that text, "200".equals(null) is false, and
                                                    // the dialog is dismissed.
                                                    String[] message = new String[3];
                                                    if (result != null) {
                                                        try {
                                                            // Going by its use below, the returned array holds
                                                            // the code in [0], the text for the toast in [1] and
                                                            // the user id in [2].
                                                            message = ParseData.getInstance().parseLoginData(result);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            message[1] = "登录失败";
                                                        }
                                                        showToast(message[1], Activity_login.this);
                                                        if ("200".equals(message[0])) { //登录成功
                                                            final Intent intent = new Intent();
                                                            // The show name and header are read from the
                                                            // UserBean singleton as it stands after parsing,
                                                            // before the UID and user name below are set.
                                                            intent.putExtra("showname", UserBean.getInstance().getShow_name());
                                                            intent.putExtra("image", UserBean.getInstance().getHeader());

                                                            Log.d("lkw", "run: intent传回的showname值"+UserBean.getInstance().getShow_name());
                                                                    UserBean.getInstance().setUID(message[2]);
                                                            // The user name saved is the phone number as typed,
                                                            // not a value from the server.
                                                            UserBean.getInstance().setUserName(inputPhoneNumber);
                                                            Tools.outputUserBeanDesk(UserBean.getInstance(), Activity_login.this);
                                                            // The result is set before any finish call, so
                                                            // whichever branch below ends the screen, the caller
                                                            // receives code 1 with the show name and header
                                                            // extras.
                                                            setResult(1, intent);
                                                            if (UserBean.getInstance().getHeader().equals("http://")) {
                                                                Log.d("lkw", "run:   登录后没有图片");
                                                                dismissProgressDialog();
                                                                finish();
                                                            } else {
                                                                // The image fetch runs on its own thread, and only
                                                                // the save and finish steps go back to the UI
                                                                // thread.
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        final Bitmap bitmap = OkHttpManager.getInstance(Activity_login.this).
                                                                                getHttpImageHeader(UserBean.getInstance().getHeader());
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // The screen finishes whether or not the download
                                                                                // gave a bitmap. Only a non-null bitmap is saved as
                                                                                // "image.png" through Tools.
                                                                                if (bitmap != null) {
                                                                                    new Tools().saveBitmapToSDCardPrivateCacheDir(bitmap,
                                                                                            "image.png", Activity_login.this);
                                                                                    dismissProgressDialog();
                                                                                    finish();
                                                                                } else {
                                                                                    dismissProgressDialog();
                                                                                    finish();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }).start();

                                                            }
                                                        } else {
                                                            // A parsed reply with any code other than 200 only
                                                            // hides the dialog. The screen stays open after the
                                                            // toast already shown above.
                                                            dismissProgressDialog();
                                                        }
                                                    } else {
                                                        dismissProgressDialog();
                                                        showToast("登录失败", Activity_login.this);
                                                    }
                                                }
                                            });
                                        }
                                    });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }}}).start();
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from touching tv_login_smscode after
        // the activity is destroyed.
        timeCount.cancel();
    }

    /*计时器*/
    TimeCount timeCount = new TimeCount(60000, 1000);

    /**
     * An inner, non-static class, so its callbacks can reach this activity's tv_login_smscode. One
     * instance is built when the activity object is created and is reused on each code request.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Turns the code button back on with its original label once the 60 seconds have
            // passed.
            tv_login_smscode.setText("获取验证码");
            tv_login_smscode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_login_smscode.setEnabled(false);
            // Whole seconds left, rounded down: for example, 45300 ms left shows "45秒".
            tv_login_smscode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
