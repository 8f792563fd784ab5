/*
 * Drives the account screens under Robolectric against the test server held by the base class.
 * Each test builds an activity, types into its fields and clicks, then polls with waitFor until
 * the server or the activity reaches the expected state. A screen started by another is built from
 * the intent its shadow recorded, and results go back through receiveResult. SMS codes are read
 * from the server's sms_codes rows. Assertions cover the UI (toasts, texts, the progress dialog)
 * and stored state: UserBean, the user read back through Tools.inputUserBeanDesk, and the server's
 * user rows.
 */
package com.example.administrator.jtxcapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.ActivityForget;
import com.example.administrator.jtxcapp.Activity.Activity_Bulletin;
import com.example.administrator.jtxcapp.Activity.Activity_BulletinDetal;
import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Activity.Activity_register;
import com.example.administrator.jtxcapp.Activity.Activity_setting;
import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account path: login (password, SMS code), register back into the login form, forgotten
 * password, settings' log out, the bulletins.
 */
public class AccountTest extends AppTest {

    /**
     * Sets the text directly. TextWatchers still fire, but no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Also works for EditText, which extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the activity has called finish(), so a screen that closes itself on success ends
     * the wait.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Clicks the send-code view and returns the code the server issued to the phone. */
    private String sendCode(Activity activity, int id, final String phone) throws Exception {
        // The click sends the request. The code is then taken from the server's stored row for
        // this phone once that row exists.
        activity.findViewById(id).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // find returns null until the server has stored a code for this phone.
                return server.find("sms_codes", "phone", phone) != null;
            }
        });
        return server.find("sms_codes", "phone", phone).getString("code");
    }

    /**
     * The saved-avatar file these tests check: image.png in the application's external cache
     * directory.
     */
    private static File avatar() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "image.png");
    }

    /** The app from its start, on tab 我的. */
    private ActivityController<MainActivity> startOnMine() {
        // setup() runs create, start, resume and visible, so the tab bar exists before the click.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.rb_main_mine)).performClick();
        // Runs the posted work so the mine tab finishes showing before the test reads it.
        idle();
        return main;
    }

    @Test
    public void passwordLoginFromMineAfterAWrongPasswordClosesTheProgressDialog() throws Exception {
        ActivityController<MainActivity> main = startOnMine();
        // "立即登录" in the name field shows that nobody is logged in yet.
        assertEquals("立即登录", text(main.get(), R.id.fra_mine_name));
        main.get().findViewById(R.id.fra_mine_login).performClick();
        // Login is started for a result, so it is built from the intent that MainActivity
        // recorded.
        Activity_login login = Robolectric.buildActivity(Activity_login.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
        type(login, R.id.ac_login_userName, PHONE);
        // A wrong password first. The screen must stay open, and the progress dialog must be
        // closed after the error toast.
        type(login, R.id.ac_login_password, "000000");
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(login.isProgressDialogShowing());

        type(login, R.id.ac_login_password, PASSWORD);
        login.findViewById(R.id.ac_login).performClick();
        waitForFinish(login);
        idle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://", UserBean.getInstance().getHeader());
        assertFalse("no avatar: the dialog is closed too", login.isProgressDialogShowing());
        // Login reports success to its caller with result code 1.
        assertEquals(1, shadowOf(login).getResultCode());
        // Clearing the in-memory user proves that the UID on the next line comes from the saved
        // copy.
        UserBean.setUserBean(null);
        assertEquals(UID, Tools.inputUserBeanDesk(login).getUID());
        // Pausing and resuming makes the mine tab show the logged-in name.
        main.pause().resume();
        assertEquals("小明", text(main.get(), R.id.fra_mine_name));
    }

    @Test
    public void smsCodeLoginCountsDownAndSavesTheAvatar() throws Exception {
        // Stores an 8x8 PNG on the server as the user's header, so a login has an avatar to fetch
        // and save.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.find("users", "uid", UID).put("header", server.putImage(png.toByteArray()));
        // Marks external storage as mounted, so the avatar can be written to the external cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        // Switches to SMS-code login, which hides the password row and shows the code row.
        login.findViewById(R.id.ac_login_yanzhengmadenglu).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.ac_login_line_mimadenglu2).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ac_login_line_yanzhengma2).getVisibility());
        type(login, R.id.ac_login_userName, PHONE);
        String code = sendCode(login, R.id.tv_login_smscode, PHONE);
        idle();
        // After sending, the button shows digits followed by 秒, for example "45秒", and stays
        // disabled during the countdown.
        assertTrue(text(login, R.id.tv_login_smscode).matches("\\d+秒"));
        assertFalse(login.findViewById(R.id.tv_login_smscode).isEnabled());

        type(login, R.id.et_login_smscode, code);
        login.findViewById(R.id.ac_login).performClick();
        waitForFinish(login);
        // Success in this mode writes the avatar file and closes the dialog.
        assertTrue(avatar().exists());
        assertFalse(login.isProgressDialogShowing());
    }

    @Test
    public void emptyFieldsAndUncheckedTermsSendNothing() throws Exception {
        // Checks the validation order: username first, then password, then the code in SMS mode. A
        // 7-digit number, "1380000", is rejected before any code is sent, and the button keeps its
        // label.
        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("用户名不能为空");
        type(login, R.id.ac_login_userName, PHONE);
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("密码不能为空");
        login.findViewById(R.id.ac_login_yanzhengmadenglu).performClick();
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("验证码不能为空");
        type(login, R.id.ac_login_userName, "1380000");
        login.findViewById(R.id.tv_login_smscode).performClick();
        waitForToast("请输入正确格式的手机号码");
        assertEquals("获取验证码", text(login, R.id.tv_login_smscode));

        // Clicking flips the terms box. The assertion message treats the result as terms not
        // accepted, so even a filled-in form must start no login.
        login.findViewById(R.id.cb_login).performClick();
        type(login, R.id.et_login_smscode, "123456");
        login.findViewById(R.id.ac_login).performClick();
        idle();
        assertFalse("terms not accepted: no login", login.isProgressDialogShowing());
    }

    @Test
    public void registerReturnsPhoneAndPasswordToTheLoginForm() throws Exception {
        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        login.findViewById(R.id.ac_login_loginToResgi).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity_register register = Robolectric.buildActivity(Activity_register.class, started).setup().get();
        String phone = "13900000009";
        type(register, R.id.et_register_phone, phone);
        type(register, R.id.et_register_password, "abc123");
        String code = sendCode(register, R.id.tv_register_smscode, phone);
        // Chooses a code that cannot be the issued one: "000000", unless that was issued, in which
        // case "111111".
        type(register, R.id.et_register_smscode, "000000".equals(code) ? "111111" : "000000");
        register.findViewById(R.id.tv_register).performClick();
        waitForToast("验证码错误");

        type(register, R.id.et_register_smscode, code);
        register.findViewById(R.id.tv_register).performClick();
        waitForFinish(register);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Delivers the register screen's result to login, as onActivityResult would, so login
        // fills in the phone and password from it.
        shadowOf(login).receiveResult(started, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(phone, text(login, R.id.ac_login_userName));
        assertEquals("abc123", text(login, R.id.ac_login_password));
        login.findViewById(R.id.ac_login).performClick();
        waitForFinish(login);
        // Logging in with the returned credentials must yield the UID the server assigned at
        // registration.
        assertEquals(server.find("users", "phone", phone).getString("uid"), UserBean.getInstance().getUID());
    }

    @Test
    public void forgottenPasswordIsChangedWithTheIssuedCode() throws Exception {
        ActivityForget forget = Robolectric.buildActivity(ActivityForget.class).setup().get();
        type(forget, R.id.et_register_phone, PHONE);
        type(forget, R.id.et_register_password, "newpass");
        // The phone is already typed, so sendCode's click sends for that phone. The issued code is
        // then typed into the code field.
        type(forget, R.id.et_register_smscode, sendCode(forget, R.id.tv_register_smscode, PHONE));
        forget.findViewById(R.id.tv_register).performClick();
        waitForFinish(forget);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Reads the server row directly. It must hold exactly the new password as typed.
        assertEquals("newpass", server.find("users", "uid", UID).getString("password"));
    }

    @Test
    public void logOutFromSettingsClearsTheSavedUserAndMineShowsLogin() throws Exception {
        // Puts the seeded user into the logged-in state before MainActivity starts.
        loginSeedUser();
        // Creates the avatar file so the test can see logout delete it.
        assertTrue(avatar().createNewFile());
        ActivityController<MainActivity> main = startOnMine();
        assertEquals("小明", text(main.get(), R.id.fra_mine_name));
        main.get().findViewById(R.id.fra_mine_setting).performClick();
        Activity_setting setting = Robolectric.buildActivity(Activity_setting.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.tv_setting_logout).performClick();
        // Checked without waiting, so logout must finish the settings screen synchronously.
        assertTrue(setting.isFinishing());
        assertFalse(avatar().exists());
        // Both the in-memory user and the copy read back from storage must lose their UID.
        assertNull(UserBean.getInstance().getUID());
        assertNull(Tools.inputUserBeanDesk(setting).getUID());
        main.pause().resume();
        assertEquals("立即登录", text(main.get(), R.id.fra_mine_name));
    }

    @Test
    public void bulletinsAreListedFromSettingsAndOpenInFull() throws Exception {
        loginSeedUser();
        Activity_setting setting = Robolectric.buildActivity(Activity_setting.class).setup().get();
        setting.findViewById(R.id.tv_setting_bulletin).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        final BaseActivity bulletins = Robolectric.buildActivity(Activity_Bulletin.class, started).setup().get();
        final ListView list = (ListView) bulletins.findViewById(R.id.lv_bulletin);
        // Waits until the list has an adapter and the loading dialog has closed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && !bulletins.isProgressDialogShowing();
            }
        });
        // Exactly two rows must be listed, which the message describes as only the users' notices.
        assertEquals("only the users' notices", 2, list.getAdapter().getCount());
        // populateItems lays the rows out, so getChildAt returns real row views.
        shadowOf(list).populateItems();
        // Position 1 is the second notice in the list.
        View row = list.getChildAt(1);
        assertEquals("会员卡优惠活动", ((TextView) row.findViewById(R.id.tv_item_bulletin_title)).getText().toString());
        assertEquals("2026-12-01", ((TextView) row.findViewById(R.id.tv_item_bulletin_date)).getText().toString());

        // Clicking position 1 must open the detail screen for that same notice.
        shadowOf(list).performItemClick(1);
        Activity detail = Robolectric.buildActivity(Activity_BulletinDetal.class,
                shadowOf(bulletins).getNextStartedActivity()).setup().get();
        assertEquals("会员卡优惠活动", text(detail, R.id.tv_bulletin_detal_title));
        // Only the start of the content is compared.
        assertTrue(text(detail, R.id.tv_bulletin_detal_content).startsWith("12月内购买任意会员卡"));
    }
}
