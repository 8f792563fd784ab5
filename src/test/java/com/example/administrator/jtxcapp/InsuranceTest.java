/*
 * Walks the insurance application and payment flow under Robolectric. The 车险 entry of
 * Activity_find opens ActivityLijitoubao, the form takes a licence photo through album and crop
 * Intents, and submitting it opens ActivityPaysureCal. That screen either submits offline or pays
 * by 零钱 with the six-digit pay password. Each test starts with the seeded user logged in and
 * SaveActivtyToPay.activityList1 emptied, and results are checked against the server's orders and
 * wallets tables. The tests that pay from 订单 build ActivityPaysureCal directly with the extras of
 * a seeded order.
 */
package com.example.administrator.jtxcapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.ActivityChongZhiDetal;
import com.example.administrator.jtxcapp.Activity.ActivityLijitoubao;
import com.example.administrator.jtxcapp.Activity.Activity_find;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsuranceTest extends AppTest {

    @Before
    public void login() {
        loginSeedUser();
        // activityList1 is static, so screens added by an earlier test would otherwise stay in it.
        SaveActivtyToPay.activityList1.clear();
        // the device's external storage, where the photo is kept
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** 发现 → 车险 opens the application form, already past its car list request. */
    private ActivityLijitoubao openForm() throws Exception {
        Activity_find find = Robolectric.buildActivity(Activity_find.class).setup().get();
        find.findViewById(R.id.tv_find_chexian).performClick();
        Intent intent = shadowOf(find).getNextStartedActivity();
        assertEquals(ActivityLijitoubao.class.getName(), intent.getComponent().getClassName());
        // The form starts a request behind a progress dialog as soon as it is created; waiting for
        // the dialog to close keeps that reply from landing in the middle of the test's steps.
        final ActivityLijitoubao form = Robolectric.buildActivity(ActivityLijitoubao.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !form.isProgressDialogShowing();
            }
        });
        return form;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void fill(Activity a, String name, String phone, String plate) {
        ((EditText) a.findViewById(R.id.et_lijitoubao_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_lijitoubao_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_lijitoubao_carMember)).setText(plate);
    }

    /** Picks the licence photo from the album, then plays the crop app writing the cropped picture. */
    private static void choosePhoto(ActivityLijitoubao form) throws Exception {
        form.findViewById(R.id.ima_lijitoubao_xingshizheng).performClick();
        PopupWindow chooser = latestPopup();
        chooser.getContentView().findViewById(R.id.bt_popupwindow_xiance).performClick();
        // The album is opened for a result; receiveResult hands back the picked file's Uri, as the
        // album app would.
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(form.getCacheDir(), "picked.png");
        writePicture(picked);
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Receiving the picked picture makes the form start a crop. Its output path comes from
        // EXTRA_OUTPUT, and the test writes a picture there as the crop app would.
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Drops the other recorded Intents, so the next getNextStartedActivity returns only what
        // the submit starts.
        shadowOf(form).clearNextStartedActivities();
    }

    private static void writePicture(File file) throws Exception {
        // A small 60×40 PNG is enough to give a non-empty file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private JSONObject insuranceOrder() {
        for (JSONObject row : server.findAll("orders", "uid", UID)) {
            // the application of these tests (the seeded orders carry no u_name)
            if (row.optString("ins_class").equals("保险") && row.optString("u_name").equals("王明")) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void applyWithPhotoAndSubmitOffline() throws Exception {
        ActivityLijitoubao form = openForm();
        fill(form, "王明", "13800000001", "A12345");
        choosePhoto(form);
        // The form keeps the cropped picture as imageLijitoubao.png in its external cache, and
        // passes that file on to payment.
        File photo = new File(form.getExternalCacheDir(), "imageLijitoubao.png");
        assertTrue(photo.length() > 0);

        form.findViewById(R.id.btn_lijitoubao).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityPaysureCal.class.getName(), next.getComponent().getClassName());
        // type 0 marks the payment screen as opened from a new application; the tests from 订单 pass
        // 1.
        assertEquals("0", next.getStringExtra("type"));
        assertEquals(photo, next.getSerializableExtra("file"));

        final ActivityPaysureCal pay = Robolectric.buildActivity(ActivityPaysureCal.class, next).setup().get();
        // rbtn_paysure_cal1 selects offline submission, so commit creates the order unpaid.
        pay.findViewById(R.id.rbtn_paysure_cal1).performClick();
        pay.findViewById(R.id.tv_paysureCal_commit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        assertTrue(form.isFinishing());
        JSONObject order = insuranceOrder();
        assertNotNull(order);
        assertEquals("待支付", order.getString("ord_type"));
        assertEquals("王明", order.getString("u_name"));
        assertEquals("13800000001", order.getString("u_tel_num"));
        // 京 rate: compulsory 950 + commercial 3280
        assertEquals("950.00", order.getString("sali_money"));
        assertEquals("3280.00", order.getString("ins_money"));
        // The total is the sum of the two: 950.00 + 3280.00 = 4230.00.
        assertEquals("4230.00", order.getString("pay_ins_money"));
        // The photo file is removed once the application has been sent.
        assertFalse(photo.exists());
    }

    @Test
    public void formChecksPhotoAndPhone() throws Exception {
        ActivityLijitoubao form = openForm();
        // Deleting a photo left by an earlier test makes the missing-photo check reachable.
        new File(form.getExternalCacheDir(), "imageLijitoubao.png").delete();
        fill(form, "王明", "13800000001", "A12345");
        form.findViewById(R.id.btn_lijitoubao).performClick();
        waitForToast("请上传图片");

        choosePhoto(form);
        // The checks run in the order photo, phone, plate, so each failing field is tried with the
        // fields before it valid; 1380000 has only seven digits.
        fill(form, "王明", "1380000", "A12345");
        form.findViewById(R.id.btn_lijitoubao).performClick();
        waitForToast("请输入正确格式的手机号");

        // A123 fails the plate check, where A12345 passes.
        fill(form, "王明", "13800000001", "A123");
        form.findViewById(R.id.btn_lijitoubao).performClick();
        waitForToast("车牌号输入有误");
        // None of the failed checks may open the payment screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void routeButtonsSwitchTheModeTheyName() {
        // type 0 starts in online mode, with the commit reading 立即支付.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPaysureCal.class).putExtra("type", "0");
        ActivityPaysureCal pay = Robolectric.buildActivity(ActivityPaysureCal.class, intent).setup().get();
        TextView commit = (TextView) pay.findViewById(R.id.tv_paysureCal_commit);
        TextView change = (TextView) pay.findViewById(R.id.tv_paysureCal_changeType);
        View payType = pay.findViewById(R.id.ll_paysure_cal);
        assertEquals("立即支付", commit.getText().toString());

        ((RadioButton) pay.findViewById(R.id.rbtn_paysure_cal1)).performClick();
        // In offline mode the commit reads 确定, the link offers the offline process and the
        // payment-method row is hidden.
        assertEquals("确定", commit.getText().toString());
        assertEquals("了解线下支付流程", change.getText().toString());
        assertEquals(View.GONE, payType.getVisibility());

        ((RadioButton) pay.findViewById(R.id.rbtn_paysure_cal2)).performClick();
        // Back in online mode, the method row returns and the link changes the method.
        assertEquals("立即支付", commit.getText().toString());
        assertEquals("更换支付方式", change.getText().toString());
        assertEquals(View.VISIBLE, payType.getVisibility());
    }

    /** Chooses 零钱, submits, enters the pay password shown with the money; returns the screen started then. */
    private static Intent payByChange(final ActivityPaysureCal pay, String money) throws Exception {
        // Opens the method chooser; 零钱 is selected and confirmed before submitting.
        pay.findViewById(R.id.tv_paysureCal_changeType).performClick();
        final PopupWindow chooserWindow = latestPopup();
        View chooser = chooserWindow.getContentView();
        chooser.findViewById(R.id.ll_popupwindow_cal_linqian).performClick();
        chooser.findViewById(R.id.tv_popupwindow_cal_sure).performClick();
        assertEquals("零钱支付", ((TextView) pay.findViewById(R.id.tv_paysureCal_type)).getText().toString());

        pay.findViewById(R.id.tv_paysureCal_commit).performClick();
        // The commit goes to the server first and then shows the password keypad as a new popup,
        // which is detected as any popup other than the chooser.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestPopup() != chooserWindow;
            }
        });
        View keys = latestPopup().getContentView();
        assertEquals(money, ((TextView) keys.findViewById(R.id.tv_shurupop_zhifu_money_pwd)).getText().toString());
        int[] digits = {R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
                R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};
        // Taps each password digit on the keypad: c - '0' turns '1' into index 1, so 123456 taps
        // keys 1 through 6.
        for (char c : PASSWORD.toCharArray()) {
            keys.findViewById(digits[c - '0']).performClick();
        }
        final Intent[] started = new Intent[1];
        // The payment reply arrives asynchronously; the one-element array lets the anonymous
        // Callable hand the started Intent back out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(pay).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(ActivityChongZhiDetal.class.getName(), started[0].getComponent().getClassName());
        assertEquals(2, started[0].getIntExtra("code", 0));
        return started[0];
    }

    /** Online: 立即支付 by 零钱 creates the order, then the pay password pays it. */
    @Test
    public void payOnlineByChange() throws Exception {
        // Raises the balance so that 零钱 covers the 4230.00 premium.
        server.find("wallets", "uid", UID).put("pocket_money", "5000.00");
        ActivityLijitoubao form = openForm();
        fill(form, "王明", "13800000001", "A12345");
        choosePhoto(form);
        form.findViewById(R.id.btn_lijitoubao).performClick();
        ActivityPaysureCal pay = Robolectric.buildActivity(ActivityPaysureCal.class,
                shadowOf(form).getNextStartedActivity()).setup().get();

        payByChange(pay, "4230.00");
        assertEquals("已支付", insuranceOrder().getString("ord_type"));
        // The balance drops by the premium: 5000 − 4230 = 770.
        assertEquals(5000 - 4230, server.find("wallets", "uid", UID).getDouble("pocket_money"), 0.001);
    }

    /** From 订单: the seeded 待支付 insurance order, with the extras Fragment_oders passes, paid by 零钱. */
    @Test
    public void payAnInsuranceOrderFromOrdersByChange() throws Exception {
        server.find("wallets", "uid", UID).put("pocket_money", "5000.00");
        // The extras match the seeded unpaid order BX2001010003: a total of 3200.00 = 950.00 +
        // 2250.00.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPaysureCal.class)
                .putExtra("type", "1").putExtra("ins_ord_num", "BX2001010003").putExtra("ins_total_money", "3200.00")
                .putExtra("sali_money", "950.00").putExtra("ins_money", "2250.00");
        ActivityPaysureCal pay = Robolectric.buildActivity(ActivityPaysureCal.class, intent).setup().get();
        // From 订单 the online/offline choice is hidden, leaving only online payment.
        assertEquals(View.GONE, pay.findViewById(R.id.paysure_radioGroup).getVisibility());
        assertEquals("3200.00元", ((TextView) pay.findViewById(R.id.tv_paysureCal_total)).getText().toString());

        // 零钱 pays the whole 3200.00, leaving 5000 − 3200 = 1800.
        payByChange(pay, "3200.00");
        assertEquals("已支付", server.find("orders", "ins_ord_num", "BX2001010003").getString("ord_type"));
        assertEquals(5000 - 3200, server.find("wallets", "uid", UID).getDouble("pocket_money"), 0.001);
    }

    /** From 订单 by WeChat, in whole fen; a chooser left by its back arrow changes nothing. */
    @Test
    public void payAnInsuranceOrderFromOrdersByWeChat() throws Exception {
        // Sets a total with fen on both the server row and the extras: 4096.15 = 950.00 + 3146.15.
        server.find("orders", "ins_ord_num", "BX2001010003").put("pay_ins_money", "4096.15");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPaysureCal.class)
                .putExtra("type", "1").putExtra("ins_ord_num", "BX2001010003").putExtra("ins_total_money", "4096.15")
                .putExtra("sali_money", "950.00").putExtra("ins_money", "3146.15");
        ActivityPaysureCal pay = Robolectric.buildActivity(ActivityPaysureCal.class, intent).setup().get();
        pay.findViewById(R.id.tv_paysureCal_changeType).performClick();
        View chooser = latestPopup().getContentView();
        chooser.findViewById(R.id.ll_popupwindow_cal_weinxin).performClick();
        chooser.findViewById(R.id.tv_popupwindow_cal_sure).performClick();
        pay.findViewById(R.id.tv_paysureCal_changeType).performClick();
        chooser = latestPopup().getContentView();
        chooser.findViewById(R.id.ll_popupwindow_cal_linqian).performClick();
        // The back arrow leaves the chooser without applying the 零钱 selection, so 微信 stays the
        // method.
        chooser.findViewById(R.id.iv_popupwindow_cal_back).performClick();
        pay.findViewById(R.id.tv_paysureCal_commit).performClick();
        // With no 微信 client installed, committing ends in this toast.
        waitForToast("未安装微信客户端，无法使用微信支付");
    }
}
