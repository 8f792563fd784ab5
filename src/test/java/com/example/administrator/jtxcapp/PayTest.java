/*
 * Drives the order-creation and pay-confirmation screens under Robolectric against the test
 * server's tables, and covers each payment route: change with a six-digit password, member card,
 * points, Alipay and WeChat. Each test starts logged in as the seed user with merchant m7 present,
 * and openPay adds the unpaid 30.00 order XC9 and opens the pay screen with extras that match it.
 * The helpers click through the same popups a user would: choosePayType picks a method,
 * payWithPassword types digits on the keypad popup, and nextStarted polls for the screen that is
 * started once the server answers. Assertions then read the server rows back through wallet() and
 * order().
 */
package com.example.administrator.jtxcapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.jtxcapp.Activity.ActivityChongZhiDetal;
import com.example.administrator.jtxcapp.Activity.ActivityCreateOders;
import com.example.administrator.jtxcapp.Activity.Activity_addCar;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Setting.ActivitySetPayPassword;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {

    @Before
    public void login() throws Exception {
        loginSeedUser();
        // activityList1 is static, so it outlives a single test; clearing it here keeps entries
        // left by an earlier test out of this one.
        SaveActivtyToPay.activityList1.clear();
        // The mid, name, phone and address here are the same values that openCreate and openPay
        // put in their intents, so the app finds the merchant it is told about.
        server.table("merchants").add(new JSONObject().put("mid", "m7").put("mname", "七号洗车店")
                .put("m_address", "测试路7号").put("mtel", "01000000007"));
    }

    @After
    public void unpaid() {
        // Tests that set PAID to true would otherwise leave a paid answer in place for every later
        // test, because the field is static.
        PayTask.PAID = false;
    }

    private static PopupWindow latestPopup() {
        // The popup is looked up on the whole application, so right after a click it is the popup
        // that the click opened, whichever view owns it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Starting the next screen waits on a server reply, so this polls until an intent shows up
     * instead of reading it once. The one-element array lets the anonymous Callable hand the
     * intent back out, since it can only capture final locals.
     */
    private static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private ActivityCreateOders openCreate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateOders.class)
                .putExtra("mid", "m7").putExtra("mname", "七号洗车店").putExtra("phone", "01000000007")
                .putExtra("address", "测试路7号").putExtra("m_img_one", "");
        final ActivityCreateOders create = Robolectric.buildActivity(ActivityCreateOders.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The create screen loads its data behind a progress dialog, and clicks made
                // before it closes would act on a screen that is still empty.
                return !create.isProgressDialogShowing();
            }
        });
        return create;
    }

    /** An unpaid 30-yuan wash order on the server, and the pay screen as the create screen opens it. */
    private ActivityPaySure openPay() throws Exception {
        // The order starts as 待支付 so that a payment has a row to change. sub_order XC9 is the key
        // that order() looks up and that the details rows are matched on.
        server.table("orders").add(new JSONObject().put("uid", UID).put("sub_id", "9").put("sub_order", "XC9")
                .put("mid", "m7").put("mname", "七号洗车店").put("sub_class", "洗车").put("car_num", "京A12345")
                .put("sub_money", "30.00").put("con_id", "待支付").put("date", System.currentTimeMillis() / 1000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPaySure.class)
                .putExtra("money", "30.00").putExtra("mid", "m7").putExtra("name", "七号洗车店")
                .putExtra("sub_order", "XC9").putExtra("order_date", "2026-12-17 10:00").putExtra("sub_class", "洗车")
                .putExtra("sub_money", "30.00").putExtra("car_num", "京A12345").putExtra("type", "0");
        return Robolectric.buildActivity(ActivityPaySure.class, intent).setup().get();
    }

    private static void choosePayType(ActivityPaySure pay, int row) {
        // The chooser only takes effect through its sure button. Tapping a row alone, or leaving
        // by the back arrow, keeps the method that was shown before.
        pay.findViewById(R.id.tv_paysure_changeType).performClick();
        View chooser = latestPopup().getContentView();
        chooser.findViewById(row).performClick();
        chooser.findViewById(R.id.tv_popupwindow_sure).performClick();
    }

    /** 确认支付 opens the password popup; the six digits are typed on its own keys. */
    private static void payWithPassword(ActivityPaySure pay, String password) {
        pay.findViewById(R.id.tv_paysure_commit).performClick();
        View keys = latestPopup().getContentView();
        // Because the keypad must show 30.00, this helper fits only the order from openPay; a test
        // with another amount cannot use it.
        assertEquals("30.00", ((TextView) keys.findViewById(R.id.tv_shurupop_zhifu_money_pwd)).getText().toString());
        int[] ids = {R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
                R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};
        for (char c : password.toCharArray()) {
            // c - '0' turns a digit character into an index 0 to 9 of ids, so "123456" presses
            // tv_key_1 up to tv_key_6. A character that is not a digit falls outside the array and
            // throws.
            keys.findViewById(ids[c - '0']).performClick();
        }
    }

    private JSONObject wallet() {
        // wrongPasswordAndShortBalance writes through the object returned here to lower the
        // balance before its second attempt.
        return server.find("wallets", "uid", UID);
    }

    private JSONObject order() {
        return server.find("orders", "sub_order", "XC9");
    }

    @Test
    public void createOrderWithChosenCar() throws Exception {
        ActivityCreateOders create = openCreate();
        create.findViewById(R.id.tv_createoders_xuanzeCar).performClick();
        View chooser = latestPopup().getContentView();
        ListView cars = (ListView) chooser.findViewById(R.id.lv_carchoose);
        // Two cars are seeded for the user, and picking row 1 below fills the province spinner and
        // the plate field from the second one.
        assertEquals(2, cars.getAdapter().getCount());
        cars.performItemClick(null, 1, 1);
        chooser.findViewById(R.id.tv_carchoose_sure).performClick();
        assertEquals("粤", ((Spinner) create.findViewById(R.id.sp_createoders)).getSelectedItem().toString());
        assertEquals("B67890", ((EditText) create.findViewById(R.id.et_createoders_carMember)).getText().toString());
        ((EditText) create.findViewById(R.id.createoders_price)).setText("30");
        // The rebate field follows the price as it is typed, so a price of 30 shows a rebate of
        // 30.
        assertEquals("30", ((TextView) create.findViewById(R.id.createoders_fanli)).getText().toString());
        create.findViewById(R.id.tv_createoders_niming).performClick();
        create.findViewById(R.id.createoders_commit).performClick();

        Intent pay = nextStarted(create);
        assertEquals(ActivityPaySure.class.getName(), pay.getComponent().getClassName());
        // The price typed as "30" reaches the pay screen as "30.00". The plate is passed as
        // province plus number, 粤 + B67890.
        assertEquals("30.00", pay.getStringExtra("money"));
        assertEquals("粤B67890", pay.getStringExtra("car_num"));
        assertEquals("七号洗车店", pay.getStringExtra("name"));
        // The order's key comes from the intent, so the row checked is the one this create screen
        // just made; it is saved unpaid with show_pay "1".
        JSONObject order = server.find("orders", "sub_order", pay.getStringExtra("sub_order"));
        assertEquals("1", order.getString("show_pay"));
        assertEquals("待支付", order.getString("con_id"));
        assertEquals("洗车", order.getString("sub_class"));
    }

    @Test
    public void createOrderChecksAndNoCars() throws Exception {
        ActivityCreateOders create = openCreate();
        ((EditText) create.findViewById(R.id.createoders_price)).setText("30");
        ((EditText) create.findViewById(R.id.et_createoders_carMember)).setText("A123");
        // A four-character plate such as A123 is rejected, while the six-character A12345 gets
        // past that check and on to the empty-price check.
        create.findViewById(R.id.createoders_commit).performClick();
        waitForToast("车牌号码输入有误");
        ((EditText) create.findViewById(R.id.et_createoders_carMember)).setText("A12345");
        ((EditText) create.findViewById(R.id.createoders_price)).setText("");
        create.findViewById(R.id.createoders_commit).performClick();
        waitForToast("价格不可为空");
        // Neither rejected submit may move on to the pay screen.
        assertNull(shadowOf(create).getNextStartedActivity());

        // With no cars, tapping the car chooser opens a dialog instead of the list, and its
        // positive button leads to Activity_addCar.
        server.table("cars").clear();
        create = openCreate();
        create.findViewById(R.id.tv_createoders_xuanzeCar).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's work is queued on the main looper, so it has to be run before the
        // started intent can be read.
        idle();
        assertEquals(Activity_addCar.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payByChangeWithPassword() throws Exception {
        ActivityPaySure pay = openPay();
        // The pay type label must read 零钱支付 before payment, which shows that the sure button
        // applied the chosen row.
        choosePayType(pay, R.id.ll_popupwindow_linqian);
        assertEquals("零钱支付", ((TextView) pay.findViewById(R.id.tv_paysure_type)).getText().toString());
        payWithPassword(pay, PASSWORD);

        Intent result = nextStarted(pay);
        assertEquals(ActivityChongZhiDetal.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals(0, result.getIntExtra("code", -1));
        // The seeded change balance of 200.00 (unchanged in the Alipay test) less the 30.00 order
        // gives 170.00.
        assertEquals(170.0, wallet().getDouble("pocket_money"), 0.001);
        // The seeded rebate balance of 15.50 (shown on the wallet tab) plus a 30.00 rebate on this
        // order gives 45.50.
        assertEquals(45.5, wallet().getDouble("rebate_balance"), 0.001);
        assertEquals("待评价", order().getString("con_id"));
        assertEquals("零钱", order().getString("pay_class"));
        boolean rebateRecorded = false;
        // The rebate only counts as recorded when one detail row for XC9 has both the 返利明细 type
        // and a change of +30.00.
        for (JSONObject detail : server.findAll("details", "order_num", "XC9")) {
            rebateRecorded |= detail.getString("type").equals("返利明细") && detail.getString("balance_change").equals("+30.00");
        }
        assertTrue(rebateRecorded);

        // The result intent is fed into a real receipt screen, so the extras it carries are
        // checked by what that screen shows.
        ActivityChongZhiDetal detal = Robolectric.buildActivity(ActivityChongZhiDetal.class, result).setup().get();
        assertEquals("30.00元", ((TextView) detal.findViewById(R.id.tv_chongzhi_money)).getText().toString());
        assertEquals("零钱支付", ((TextView) detal.findViewById(R.id.tv_chongzhi_paytype)).getText().toString());
        assertEquals("七号洗车店", ((TextView) detal.findViewById(R.id.tv_chongzhi_storeName)).getText().toString());
        assertEquals("京A12345", ((TextView) detal.findViewById(R.id.tv_chongzhi_carNum)).getText().toString());
        assertEquals("30.00元", ((TextView) detal.findViewById(R.id.tv_chongzhi_rebate)).getText().toString());
        detal.findViewById(R.id.tv_chongzhi_finish).performClick();
        assertTrue(detal.isFinishing());
    }

    @Test
    public void wrongPasswordAndShortBalance() throws Exception {
        ActivityPaySure pay = openPay();
        choosePayType(pay, R.id.ll_popupwindow_linqian);
        payWithPassword(pay, "654321");
        waitForToast("支付密码错误");
        // The wrong password leaves the keypad flow, so a second attempt opens it again. With the
        // balance lowered to 10.00, the 30.00 order then fails on the balance and not on the
        // password.
        wallet().put("pocket_money", "10.00");
        payWithPassword(pay, PASSWORD);
        waitForToast("零钱余额不足");
        // A refused payment must leave both the balance and the order status as they were.
        assertEquals(10.0, wallet().getDouble("pocket_money"), 0.001);
        assertEquals("待支付", order().getString("con_id"));
    }

    @Test
    public void payByPointsAndMemberCard() throws Exception {
        ActivityPaySure pay = openPay();
        choosePayType(pay, R.id.ll_popupwindow_huiyuanka);
        payWithPassword(pay, PASSWORD);
        // The member card has too little balance for 30.00, so the same screen is then paid again
        // with points.
        waitForToast("会员卡余额不足");
        choosePayType(pay, R.id.ll_popupwindow_jifen);
        payWithPassword(pay, PASSWORD);
        assertEquals(4, nextStarted(pay).getIntExtra("type", 0));
        // The seeded 300 points less 30 for this order gives 270.
        assertEquals(270, wallet().getInt("integral"));
        assertEquals("积分", order().getString("pay_class"));
    }

    @Test
    public void noPayPasswordSetThenPay() throws Exception {
        // A pay password of "0" is how a user without one is set up, and it is changed both in the
        // client's UserBean and in the server's user row so the two agree.
        UserBean.getInstance().setPay_password("0");
        server.find("users", "uid", UID).put("pay_password", "0");
        ActivityPaySure pay = openPay();
        choosePayType(pay, R.id.ll_popupwindow_linqian);
        PopupWindow chooser = latestPopup();
        pay.findViewById(R.id.tv_paysure_commit).performClick();
        // With no password, the commit opens no keypad popup; the latest popup is still the
        // chooser, and a dialog is shown instead.
        assertTrue(latestPopup() == chooser);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent set = shadowOf(pay).getNextStartedActivity();
        assertEquals(ActivitySetPayPassword.class.getName(), set.getComponent().getClassName());

        ActivitySetPayPassword setter = Robolectric.buildActivity(ActivitySetPayPassword.class, set).setup().get();
        ((EditText) setter.findViewById(R.id.et_setpay_password)).setText("112233");
        ((EditText) setter.findViewById(R.id.et_setpay_password_again)).setText("112234");
        setter.findViewById(R.id.tv_setpay_commit).performClick();
        // 112234 differs from 112233 in its last digit, so the setter refuses until both fields
        // match.
        waitForToast("两次输入的密码不一致");
        ((EditText) setter.findViewById(R.id.et_setpay_password_again)).setText("112233");
        setter.findViewById(R.id.tv_setpay_commit).performClick();
        waitForToast("设置成功");
        assertTrue(setter.isFinishing());
        assertEquals("112233", UserBean.getInstance().getPay_password());
        assertEquals("112233", server.find("users", "uid", UID).getString("pay_password"));

        // The pay screen opened before the password was set takes the new password without being
        // rebuilt.
        payWithPassword(pay, "112233");
        assertEquals(ActivityChongZhiDetal.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        ActivityPaySure pay = openPay();
        // No method is chosen here, so the commit uses the screen's default, which the toast shows
        // to be Alipay.
        pay.findViewById(R.id.tv_paysure_commit).performClick();
        waitForToast("支付宝支付未完成，订单未付款");
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("待支付", order().getString("con_id"));
    }

    @Test
    public void alipayPaidIsCheckedByServer() throws Exception {
        // Alipay payment here only changes the order after the server checks it, so the wallet
        // keeps its 200.00 change while the rebate still rises from 15.50 to 45.50.
        PayTask.PAID = true;
        ActivityPaySure pay = openPay();
        pay.findViewById(R.id.tv_paysure_commit).performClick();
        Intent result = nextStarted(pay);
        assertEquals(ActivityChongZhiDetal.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("type", 0));
        assertEquals("支付宝", order().getString("pay_class"));
        assertEquals(200.0, wallet().getDouble("pocket_money"), 0.001);
        assertEquals(45.5, wallet().getDouble("rebate_balance"), 0.001);
    }

    @Test
    public void weChatDeclinesWithoutTheApp() throws Exception {
        ActivityPaySure pay = openPay();
        choosePayType(pay, R.id.ll_popupwindow_weinxin);
        pay.findViewById(R.id.tv_paysure_commit).performClick();
        waitForToast("未安装微信客户端，无法使用微信支付");
        // Without the WeChat client the payment stops at the toast and the order stays unpaid.
        assertEquals("待支付", order().getString("con_id"));
    }

    @Test
    public void weChatIsAskedForTheOrderAmountInWholeFen() throws Exception {
        ActivityPaySure first = openPay();
        // The second screen is built from the first one's intent with 19.99 as the money, which is
        // 1999 fen; 19.99 times 100 is not exact in double arithmetic. The test checks that this
        // amount still reaches the no-client toast.
        order().put("sub_money", "19.99");
        ActivityPaySure pay = Robolectric.buildActivity(ActivityPaySure.class,
                first.getIntent().putExtra("money", "19.99")).setup().get();
        choosePayType(pay, R.id.ll_popupwindow_weinxin);
        pay.findViewById(R.id.tv_paysure_commit).performClick();
        waitForToast("未安装微信客户端，无法使用微信支付");
    }
}
