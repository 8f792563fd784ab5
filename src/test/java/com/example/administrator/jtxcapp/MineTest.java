/*
 * Drives the screens reached from the mine tab under Robolectric, against the server field
 * inherited from AppTest: profile editing, avatar upload, cars, reservations and referrals,
 * mailing address, sharing, feedback and customer chat. Each test calls loginSeedUser first, works
 * the views by id through type, text and waitForRows, then uses waitFor to poll until background
 * replies land. It checks both what the screen shows and what reached the server's tables, with
 * seedUser reading the logged-in user's row. Some tests start a separate delayed or malformed
 * HttpServer through CoreTest.reply or replyRaw and stop it at the end.
 */
package com.example.administrator.jtxcapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.Activity_MyCar;
import com.example.administrator.jtxcapp.Activity.Activity_addCar;
import com.example.administrator.jtxcapp.Activity.Activity_feedBack;
import com.example.administrator.jtxcapp.Activity.Activity_mailAdress;
import com.example.administrator.jtxcapp.Activity.Activity_modifyData;
import com.example.administrator.jtxcapp.Activity.Activity_online;
import com.example.administrator.jtxcapp.Activity.Activity_yuyue;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Fragment.Fragment_mine;
import com.example.administrator.jtxcapp.TuijianRen.Activity_tuijianren;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.example.administrator.jtxcapp.helper.WechatShareUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTest {

    /**
     * Replaces the whole text of the EditText with this id in one setText call, with no key
     * events. It throws ClassCastException if the view is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the current text of a TextView by id. It is cheap enough to run inside waitFor lambdas
     * as the polling condition.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows this many rows; returns the text of the last row's item view. */
    private static String waitForRows(final ListView list, final int count) throws Exception {
        // The count must match exactly, so a list that holds more rows than expected never
        // satisfies the wait.
        waitFor(() -> list.getAdapter().getCount() == count);
        // Index count - 1 is the last row. A null convertView makes the adapter build a fresh row
        // view, so the text comes from the adapter's data rather than from whatever is on screen.
        android.view.View row = list.getAdapter().getView(count - 1, null, list);
        StringBuilder text = new StringBuilder();
        // The row text is flattened so that callers can test it with contains without knowing the
        // row layout.
        collect(row, text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first and appends every TextView's text followed by '|'. For
     * example, a row with a plate label and a brand label yields "plate|brand|". Buttons and
     * EditTexts count because they extend TextView. Views that are neither a TextView nor a
     * ViewGroup add nothing.
     */
    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /**
     * Looks the row up again on every call, so asserts made after a save see the server's current
     * values.
     */
    private JSONObject seedUser() {
        return server.find("users", "uid", UID);
    }

    @Test
    public void profileEditIsSavedAndAnIncompleteFormIsNotSent() throws Exception {
        loginSeedUser();
        final Activity_modifyData activity = Robolectric.buildActivity(Activity_modifyData.class).setup().get();
        // Waits until the profile load has filled the form. Text typed before that could be
        // overwritten when the load arrives.
        waitFor(() -> text(activity, R.id.txt_name).equals("王明"));

        // A blank true name makes the form incomplete.
        type(activity, R.id.txt_name, "");
        activity.findViewById(R.id.ac_data_sure).performClick();
        // This is checked right after the click, before idle, which shows that no request was
        // started for the incomplete form.
        assertFalse(activity.isProgressDialogShowing());
        idle();
        assertTrue(ShadowToast.showedToast("请将资料填写完整"));

        type(activity, R.id.txt_showName, "阿明");
        type(activity, R.id.txt_name, "王小明");
        type(activity, R.id.txt_message, "周末洗车");
        activity.findViewById(R.id.ac_data_sure).performClick();
        // The activity finishing is the only sign that the save reply was accepted.
        waitFor(activity::isFinishing);
        // The three fields map to the server columns show_name, true_name and u_info. The UserBean
        // singleton must be updated as well, so the rest of the app sees the new name.
        assertEquals("阿明", seedUser().getString("show_name"));
        assertEquals("王小明", seedUser().getString("true_name"));
        assertEquals("周末洗车", seedUser().getString("u_info"));
        assertEquals("阿明", UserBean.getInstance().getShow_name());
    }

    @Test
    public void saveTappedBeforeTheProfileArrivesAsksForTheFullForm() throws Exception {
        loginSeedUser();
        // The delayed reply carries show_name, sex and header but no true name, so the form stays
        // incomplete even after it arrives.
        HttpServer slow = CoreTest.reply("{\"code\":200,\"data\":{\"show_name\":\"小明\",\"sex\":\"男\",\"header\":\""
                + server.imageUrl("none.png") + "\"}}", 1000);
        final Activity_modifyData activity = Robolectric.buildActivity(Activity_modifyData.class).setup().get();
        // Save is clicked while the profile request is still pending, so the form is still empty
        // and must be refused.
        activity.findViewById(R.id.ac_data_sure).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("请将资料填写完整"));
        // Confirms that the late reply is still applied after the refusal.
        waitFor(() -> text(activity, R.id.txt_showName).equals("小明"));
        slow.stop(0);
    }

    @Test
    public void aSlowSaveReplyIsNotAwaitedOnTheMainThread() throws Exception {
        loginSeedUser();
        final Activity_modifyData activity = Robolectric.buildActivity(Activity_modifyData.class).setup().get();
        waitFor(() -> text(activity, R.id.txt_name).equals("王明"));
        // This server holds the save reply back, so the body stays pending while the main looper
        // runs.
        HttpServer slow = CoreTest.reply("{\"code\":200,\"message\":\"修改成功\"}", 4000);
        type(activity, R.id.txt_message, "周末洗车");
        activity.findViewById(R.id.ac_data_sure).performClick();
        Thread.sleep(500); // the reply's headers are in, its body is not
        // The main looper has to drain quickly while the body is still outstanding. A save that
        // waited for the body on the main thread would stall here.
        CoreTest.idleQuickly();
        waitFor(activity::isFinishing);
        assertEquals("周末洗车", UserBean.getInstance().getU_info());
        slow.stop(0);
    }

    @Test
    public void aSaveReplyNotInTheServersFormKeepsTheScreen() throws Exception {
        loginSeedUser();
        final Activity_modifyData activity = Robolectric.buildActivity(Activity_modifyData.class).setup().get();
        waitFor(() -> text(activity, R.id.txt_name).equals("王明"));
        // The reply is HTML rather than JSON, so it has no code field to read.
        HttpServer bad = CoreTest.replyRaw("<html>502 Bad Gateway</html>", 0);
        type(activity, R.id.txt_message, "周末洗车");
        activity.findViewById(R.id.ac_data_sure).performClick();
        // A log entry under tag "lkw" starting with "修改资料 " is the signal that the reply was
        // handled. Only after it appears can the check that the screen stayed open mean anything.
        waitFor(() -> ShadowLog.getLogsForTag("lkw").stream().anyMatch(log -> log.msg.startsWith("修改资料 ")));
        assertFalse(activity.isFinishing());
        bad.stop(0);
    }

    @Test
    public void avatarFromAlbumIsUploaded() throws Exception {
        loginSeedUser();
        final Activity_modifyData activity = Robolectric.buildActivity(Activity_modifyData.class).setup().get();
        waitFor(() -> text(activity, R.id.txt_name).equals("王明"));

        // The avatar click opens a PopupWindow. The album button inside it must start an
        // ACTION_GET_CONTENT picker.
        activity.findViewById(R.id.iv_personal_touxiang).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_popupwindow_xiance).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Returning a content URI from the album makes the activity start the crop action next.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result intent carries no data, so a 20×20 PNG is written as imageTemp.png in
        // the external cache dir before the result is delivered. This is where the activity picks
        // up the cropped image.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), "imageTemp.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        activity.findViewById(R.id.ac_data_sure).performClick();
        waitFor(activity::isFinishing);
        // The saved header must be a URL under the server's /img/ path, and it must serve a
        // non-empty body. Together these show that the upload happened before the profile save.
        String header = seedUser().getString("header");
        assertTrue(header, header.startsWith(server.address() + "/img/"));
        try (InputStream in = new URL(header).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void addedCarIsListedAndAnIncompleteCarIsRefused() throws Exception {
        loginSeedUser();
        ActivityController<Activity_MyCar> myCar = Robolectric.buildActivity(Activity_MyCar.class).setup();
        // seeded is the number of car rows the server already holds for this user, so the test
        // does not depend on the exact seed data.
        int seeded = server.findAll("cars", "uid", UID).size();
        waitForRows((ListView) myCar.get().findViewById(R.id.lv_mycar), seeded);
        myCar.get().findViewById(R.id.tv_mycar_add).performClick();
        Intent next = shadowOf(myCar.get()).getNextStartedActivity();
        assertEquals(Activity_addCar.class.getName(), next.getComponent().getClassName());
        // The car list is paused while the add screen is in front. The resume further down is what
        // makes it reload.
        myCar.pause();

        Activity_addCar add = Robolectric.buildActivity(Activity_addCar.class, next).setup().get();
        type(add, R.id.et_addcar_brand, "大众");
        // With only the brand filled in, the add screen must refuse with a toast and stay open.
        add.findViewById(R.id.tv_addcar_sure).performClick();
        idle();
        assertEquals("请将车辆信息填写完整", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_addcar_plate, "粤A12345");
        type(add, R.id.et_addcar_vin, "LSVAA000000000001");
        type(add, R.id.et_addcar_engine, "E123456");
        type(add, R.id.et_addcar_model, "朗逸");
        type(add, R.id.et_addcar_regdate, "2016-05-01");
        add.findViewById(R.id.tv_addcar_sure).performClick();
        waitFor(add::isFinishing);
        // The server stores the plate under the key Plate_num, and the new car must belong to the
        // logged-in user.
        assertEquals(UID, server.find("cars", "Plate_num", "粤A12345").getString("uid"));

        myCar.resume();
        // After the reload, the last row is the new car and must show its plate, brand and engine
        // number.
        String row = waitForRows((ListView) myCar.get().findViewById(R.id.lv_mycar), seeded + 1);
        assertTrue(row, row.contains("粤A12345") && row.contains("大众") && row.contains("E123456"));
    }

    @Test
    public void reservationsAndReferralsAreListed() throws Exception {
        loginSeedUser();
        server.table("reservations").add(new JSONObject().put("id", "1").put("uid", UID).put("mid", "1")
                .put("mname", "极途洗车城南店").put("m_address", "城南路1号").put("mtel", "020-1234567")
                .put("service", "洗车").put("car_num", "粤A12345").put("date", "2026-12-18 10:00"));
        // This reservation belongs to uid "2". Since waitForRows needs exactly one row, listing it
        // would make the wait fail.
        server.table("reservations").add(new JSONObject().put("id", "2").put("uid", "2").put("mname", "别人的店"));
        Activity_yuyue yuyue = Robolectric.buildActivity(Activity_yuyue.class).setup().get();
        String row = waitForRows((ListView) yuyue.findViewById(R.id.lv_yuyue), 1);
        assertTrue(row, row.contains("极途洗车城南店") && row.contains("2026-12-18 10:00"));

        Activity_tuijianren tuijian = Robolectric.buildActivity(Activity_tuijianren.class).setup().get();
        // The referral screen reuses the id lv_yuyue for its list. Its single row comes from the
        // seeded referral data and shows a masked phone number.
        row = waitForRows((ListView) tuijian.findViewById(R.id.lv_yuyue), 1);
        assertTrue(row, row.contains("小红") && row.contains("138****0002"));
    }

    @Test
    public void mailingAddressIsSavedAndShownAgain() throws Exception {
        loginSeedUser();
        final Activity_mailAdress activity = Robolectric.buildActivity(Activity_mailAdress.class).setup().get();
        // Typing only starts once the progress dialog is gone, so the initial address load cannot
        // overwrite the new text.
        waitFor(() -> !activity.isProgressDialogShowing());
        type(activity, R.id.et_mail_adress, "广州市天河区体育西路1号");
        activity.findViewById(R.id.tv_mail_sure).performClick();
        waitForToast("保存成功");
        assertTrue(activity.isFinishing());
        assertEquals("广州市天河区体育西路1号", seedUser().getString("address"));

        // A fresh activity must load the saved address back from the server into the input field.
        final Activity_mailAdress again = Robolectric.buildActivity(Activity_mailAdress.class).setup().get();
        waitFor(() -> text(again, R.id.et_mail_adress).equals("广州市天河区体育西路1号"));
    }

    @Test
    public void shareToQqFromTheMineTabReachesTheListener() throws Exception {
        loginSeedUser();
        // The invite code is cleared and written to disk before MainActivity is built, so the mine
        // tab is created without one.
        UserBean.getInstance().setInvcode(null);
        Tools.outputUserBeanDesk(UserBean.getInstance(), RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_main_mine)).performClick();
        idle();
        assertEquals("小明", text(main, R.id.fra_mine_name));
        // the invite code arrives after the tab was built
        UserBean.getInstance().setInvcode("JT0001");
        Tools.outputUserBeanDesk(UserBean.getInstance(), RuntimeEnvironment.getApplication());
        ListView rows = (ListView) main.findViewById(R.id.fra_mine_listView);
        // Position 4 of the mine list opens the share popup. The clicked view is passed as null,
        // and the id is 4.
        rows.performItemClick(null, 4, 4);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("JT0001", ((TextView) popup.getContentView().findViewById(R.id.tv_popop_tuijianma)).getText().toString());
        popup.getContentView().findViewById(R.id.tv_pop_weixin).performClick();
        // inviteCode is a private field of WechatShareUtil, so reflection is the only way to check
        // that the fragment's share helper got the late code.
        Field inviteCode = WechatShareUtil.class.getDeclaredField("inviteCode");
        inviteCode.setAccessible(true);
        assertEquals("JT0001", inviteCode.get(((Fragment_mine) main.getShownFragment()).wechatShareUtil));
        popup.getContentView().findViewById(R.id.tv_pop_qq).performClick();
        idle();
        // No QQ app exists in the test environment, so the QQ share must end in the failure toast
        // rather than a crash.
        assertEquals("分享失败：未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        loginSeedUser();
        Activity_feedBack activity = Robolectric.buildActivity(Activity_feedBack.class).setup().get();
        // An empty submit must be refused with a toast, before anything is sent.
        activity.findViewById(R.id.tv_feedback_commit).performClick();
        idle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_feedback_content, "希望多开几家店");
        activity.findViewById(R.id.tv_feedback_commit).performClick();
        waitForToast("提交成功，感谢您的反馈");
        // Exactly one feedback row shows that the empty attempt sent nothing.
        assertEquals(1, server.table("feedback").size());
        assertEquals("希望多开几家店", server.table("feedback").get(0).getString("content"));
    }

    @Test
    public void chatIsKeptAcrossVisitsAndTheAgentsReplyIsShown() throws Exception {
        loginSeedUser();
        ActivityController<Activity_online> first = Robolectric.buildActivity(Activity_online.class).setup();
        type(first.get(), R.id.et_online_content, "洗车要多久？");
        first.get().findViewById(R.id.tv_online_send).performClick();
        final ListView list = (ListView) first.get().findViewById(R.id.lv_online);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The first visit is fully destroyed, so anything the second visit shows must have been
        // kept outside the activity.
        first.pause().stop().destroy();

        // The agent's reply is injected straight through the server's kefu_answer route. paramJson
        // is the Base64 form of a JSON object that addresses uid 1 and carries the reply text.
        String param = Base64Utils.getBase64("{\"uid\":\"1\",\"content\":\"大约二十分钟\"}");
        try (InputStream in = new URL(server.address() + "/jtxc/api.php/User/kefu_answer?paramJson=" + param).openStream()) {
            in.readAllBytes();
        }

        Activity_online second = Robolectric.buildActivity(Activity_online.class).setup().get();
        final ListView again = (ListView) second.findViewById(R.id.lv_online);
        // Item 0 is read right after setup without waiting, so the earlier user message (type
        // yonghu) must be restored while the activity is being created.
        HashMap<?, ?> kept = (HashMap<?, ?>) again.getAdapter().getItem(0);
        assertEquals("yonghu", kept.get("type"));
        assertEquals("洗车要多久？", kept.get("content"));
        // The agent reply, type kefu, arrives later from the server and is appended as item 1.
        waitFor(() -> again.getAdapter().getCount() == 2);
        HashMap<?, ?> reply = (HashMap<?, ?>) again.getAdapter().getItem(1);
        assertEquals("kefu", reply.get("type"));
        assertEquals("大约二十分钟", reply.get("content"));
    }
}
