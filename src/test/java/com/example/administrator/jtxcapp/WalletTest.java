/*
 * Drives the wallet tab and the screens it opens under Robolectric against the test server:
 * balances, month-by-month details, buying a member card, binding an Alipay account and
 * withdrawing. Tests log in as the seed user, act through real clicks and popups, and check both
 * what the screens show and the server's wallet and user rows. The detail screens' pull-to-refresh
 * is triggered by reading the library's private listener field through reflection. The last tests
 * use latches on a server route to hold a reply until its screen has been destroyed.
 */
package com.example.administrator.jtxcapp;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.ActivityBianJiZhangHao;
import com.example.administrator.jtxcapp.Activity.ActivityBuyMemberCard;
import com.example.administrator.jtxcapp.Activity.ActivityChongZhiDetal;
import com.example.administrator.jtxcapp.Activity.ActivityHowToGetPoints;
import com.example.administrator.jtxcapp.Activity.ActivityTiXian;
import com.example.administrator.jtxcapp.Activity.ActivityTiXianDetal;
import com.example.administrator.jtxcapp.Activity.ActivityWalletDetal;
import com.example.administrator.jtxcapp.Activity.Activity_lingqian;
import com.example.administrator.jtxcapp.Activity.Activity_memberCard;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Fragment.Fragment_wallet;
import com.example.administrator.jtxcapp.Utils.DateChange;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jtxcserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject wallet() {
        return server.find("wallets", "uid", UID);
    }

    /**
     * The screen is started only after a server reply, so this polls until an intent appears and
     * then checks that it is for the expected class before returning it.
     */
    private Intent next(android.app.Activity a, Class<?> expected) throws Exception {
        final android.app.Activity activity = a;
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Types the six digits on the pay password popup's own keys. */
    private static void typePassword(String digits) throws Exception {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char c : digits.toCharArray()) {
            // Each digit becomes a field name such as tv_key_5, whose id is read from R.id by
            // reflection. A character that is not a digit has no such field and throws
            // NoSuchFieldException.
            popup.findViewById(R.id.class.getField("tv_key_" + c).getInt(null)).performClick();
        }
    }

    @Test
    public void walletTabShowsBalancesAndItsRowsOpenTheirScreens() throws Exception {
        loginSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_main_wallet)).performClick();
        // The balances fill in from a server reply after the tab is shown, so this waits on the
        // first one; the others come from the same reply.
        waitFor(() -> text(main, R.id.fra_wallet_lingqian_txt).equals("200.00元"));
        assertEquals("15.50元", text(main, R.id.fra_wallet_rebate_txt));
        // The seed user has 300 points, shown beside their value of 3.00 yuan.
        assertEquals("300分", text(main, R.id.fra_wallet_text_integral));
        assertEquals("3.00元", text(main, R.id.fra_wallet_integral_change));

        main.findViewById(R.id.fra_wallet_lingqian).performClick();
        // Each row passes what its screen needs: the change balance as "200.00", and a detail type
        // that selects which list the shared details screen shows.
        assertEquals("200.00", next(main, Activity_lingqian.class).getStringExtra("change"));
        main.findViewById(R.id.fra_wallet_points).performClick();
        assertEquals("积分明细", next(main, ActivityWalletDetal.class).getStringExtra("type"));
        main.findViewById(R.id.fra_wallet_rebateMoney).performClick();
        assertEquals("返利明细", next(main, ActivityWalletDetal.class).getStringExtra("type"));
        main.findViewById(R.id.fra_wallet_membercard).performClick();
        next(main, Activity_memberCard.class);
        main.findViewById(R.id.fra_wallet_getpoint).performClick();
        next(main, ActivityHowToGetPoints.class);

        main.findViewById(R.id.fra_wallet_fanliyue_wenhao).performClick();
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertEquals("返利余额详解", ((TextView) help.getContentView().findViewById(R.id.cal_popup_title)).getText().toString());
    }

    @Test
    public void detailsOfThisMonthThenTheMonthBeforeOnPullUp() throws Exception {
        loginSeedUser();
        ActivityWalletDetal detal = Robolectric.buildActivity(ActivityWalletDetal.class,
                new Intent().putExtra("type", "零钱明细")).setup().get();
        PullToRefreshListView listView = (PullToRefreshListView) detal.findViewById(R.id.lv_wallet);
        ListView list = listView.getRefreshableView();
        // This month's change entries total 25.0 spent and 20.0 received across 2 rows.
        waitFor(() -> text(detal, R.id.tv_walletDetal_xiaofei).equals("消费：25.0元"));
        assertEquals("收入：20.0元", text(detal, R.id.tv_walletDetal_shouru));
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // pull up: the month before is added
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(listView)).onPullUpToRefresh(listView);
        // Adding the month before brings in one more row and 100.0 more spending, so 25.0 becomes
        // 125.0 across 3 rows.
        waitFor(() -> text(detal, R.id.tv_walletDetal_xiaofei).equals("消费：125.0元"));
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // the picker switches the type; 全部明细 shows every row of both months
        detal.findViewById(R.id.rl_walletDatal_).performClick();
        ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 1 of the type picker is 积分明细, whose totals for the two loaded months are 25.0 points
        // received and 50.0 spent.
        picker.performItemClick(null, 1, 1);
        assertEquals("积分明细", text(detal, R.id.tv_walletDetal_deatil));
        assertEquals("收入：25.0分", text(detal, R.id.tv_walletDetal_shouru));
        assertEquals("消费：50.0分", text(detal, R.id.tv_walletDetal_xiaofei));
        detal.findViewById(R.id.tv_walletDetal_all).performClick();
        // 全部明细 shows the rows of every type for both loaded months, 8 in all.
        assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        detal.onBackPressed();

        // opened again: this month, in the chosen type
        ActivityWalletDetal again = Robolectric.buildActivity(ActivityWalletDetal.class,
                new Intent().putExtra("type", "零钱明细")).setup().get();
        ListView againList = ((PullToRefreshListView) again.findViewById(R.id.lv_wallet)).getRefreshableView();
        // A fresh screen starts over at the current month with 2 rows, so the month added by the
        // pull-up does not carry over to a new instance.
        waitFor(() -> text(again, R.id.tv_walletDetal_xiaofei).equals("消费：25.0元"));
        assertEquals(2, againList.getAdapter().getCount() - againList.getHeaderViewsCount() - againList.getFooterViewsCount());
    }

    @Test
    public void buyAMemberCardAndPayWithChange() throws Exception {
        loginSeedUser();
        Activity_memberCard card = Robolectric.buildActivity(Activity_memberCard.class).setup().get();
        waitFor(() -> text(card, R.id.tv_membercard_type).equals("未开通会员卡"));
        card.findViewById(R.id.tv_membercard_buy).performClick();
        ActivityBuyMemberCard buy = Robolectric.buildActivity(ActivityBuyMemberCard.class,
                next(card, ActivityBuyMemberCard.class)).setup().get();
        ListView cards = (ListView) buy.findViewById(R.id.lv_buy_member_card);
        // The card list loads from the server, and 6 card types are offered; row 0 is type "1"
        // priced at 100.00.
        waitFor(() -> cards.getAdapter().getCount() == 6);
        cards.performItemClick(null, 0, 0);

        Intent payIntent = next(buy, ActivityPayVipcardSure.class);
        assertEquals("1", payIntent.getStringExtra("vipCardType"));
        assertEquals("100.00", payIntent.getStringExtra("total_fee"));
        ActivityPayVipcardSure pay = Robolectric.buildActivity(ActivityPayVipcardSure.class, payIntent).setup().get();
        assertEquals("极途会员普通卡", text(pay, R.id.tv_pay_vipcard_sure_leixing));
        // a row tapped, then the chooser left by its back arrow: payment keeps to the method shown
        pay.findViewById(R.id.tv_pay_vipcard_sure_changeType).performClick();
        View left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        left.findViewById(R.id.ll_popupwindow_linqian).performClick();
        // Leaving the chooser by its back arrow drops the tapped row, so the commit below still
        // goes through Alipay and ends unpaid.
        left.findViewById(R.id.iv_popupwindow_back).performClick();
        pay.findViewById(R.id.tv_pay_vipcard_sure_commit).performClick();
        waitForToast("支付宝支付未完成，订单未付款");
        pay.findViewById(R.id.tv_pay_vipcard_sure_changeType).performClick();
        View types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        types.findViewById(R.id.ll_popupwindow_linqian).performClick();
        types.findViewById(R.id.tv_popupwindow_sure).performClick();
        assertEquals("零钱支付", text(pay, R.id.tv_pay_vipcard_sure_type));
        pay.findViewById(R.id.tv_pay_vipcard_sure_commit).performClick();
        typePassword("123456");

        assertEquals(3, next(pay, ActivityChongZhiDetal.class).getIntExtra("code", 0));
        // Change of 200.00 less the 100.00 card price leaves 100.00, and that amount becomes the
        // card balance.
        assertEquals("100.00", wallet().getString("pocket_money"));
        assertEquals("100.00", wallet().getString("vip_money"));
        Activity_memberCard after = Robolectric.buildActivity(Activity_memberCard.class).setup().get();
        waitFor(() -> text(after, R.id.tv_membercard_money).equals("100.00元"));
        assertEquals("极途会员普通卡", text(after, R.id.tv_membercard_type));
    }

    @Test
    public void bindTheAlipayAccountThenWithdrawWithThePayPassword() throws Exception {
        loginSeedUser();
        // The withdraw count is set to "1" both in the client's UserBean and on the server, so the
        // two sides agree on it.
        UserBean.getInstance().setWithdraw_num("1");
        server.find("users", "uid", UID).put("withdraw_num", "1");
        Activity_lingqian lingqian = Robolectric.buildActivity(Activity_lingqian.class,
                new Intent().putExtra("change", "200.00")).setup().get();
        lingqian.findViewById(R.id.tv_lingqian_tixian).performClick();
        Intent tixianIntent = next(lingqian, ActivityTiXian.class);
        ActivityTiXian tixian = Robolectric.buildActivity(ActivityTiXian.class, tixianIntent).setup().get();

        tixian.findViewById(R.id.tv_tixian_zhbianji).performClick();
        ActivityBianJiZhangHao bianji = Robolectric.buildActivity(ActivityBianJiZhangHao.class,
                next(tixian, ActivityBianJiZhangHao.class)).setup().get();
        ((EditText) bianji.findViewById(R.id.et_bianji_zhanghao)).setText("13800000001");
        ((EditText) bianji.findViewById(R.id.et_bianji_name)).setText("王明");
        bianji.findViewById(R.id.tv_bianji_sure).performClick();
        waitFor(bianji::isFinishing);
        assertEquals("13800000001", server.find("users", "uid", UID).getString("ali_account"));

        ActivityTiXian again = Robolectric.buildActivity(ActivityTiXian.class, tixianIntent).setup().get();
        // The account is shown with its first three and last four digits kept, and the name with
        // everything but its last character replaced by a single star.
        waitFor(() -> text(again, R.id.tv_tixian_zhanghao).equals("138****0001"));
        assertEquals("*明", text(again, R.id.tv_tixian_zhName));
        ((EditText) again.findViewById(R.id.et_tixian_money)).setText("100");
        // The fee is shown as the amount is typed: 1 yuan for 100.
        assertEquals("当前手续费：1元", text(again, R.id.tv_tixian_yue));
        again.findViewById(R.id.tv_tixian_botton).performClick();
        typePassword("123456");

        Intent detalIntent = next(again, ActivityTiXianDetal.class);
        // The 200.00 balance less the 100 withdrawn and the 1-yuan fee leaves 99.00.
        assertEquals("99.00", wallet().getString("pocket_money"));
        ActivityTiXianDetal detal = Robolectric.buildActivity(ActivityTiXianDetal.class, detalIntent).setup().get();
        assertEquals("100元", text(detal, R.id.tv_tixiandetal_money));
        assertEquals("1元", text(detal, R.id.tv_tixiandetal_shouxufei));
        assertEquals("支付宝 138****0001", text(detal, R.id.tv_tixiandetal_zhanghao));
    }

    @Test
    public void withdrawalChecksMinimumBalanceAndPassword() throws Exception {
        loginSeedUser();
        server.find("users", "uid", UID).put("ali_account", "13800000001").put("ali_name", "王明");
        ActivityTiXian tixian = Robolectric.buildActivity(ActivityTiXian.class,
                new Intent().putExtra("money", "200.00")).setup().get();
        waitFor(() -> text(tixian, R.id.tv_tixian_zhanghao).equals("138****0001"));
        EditText money = (EditText) tixian.findViewById(R.id.et_tixian_money);

        money.setText("0.5");
        tixian.findViewById(R.id.tv_tixian_botton).performClick();
        // Amounts under 1 yuan are refused, as 0.5 is here.
        waitForToast("最小金额1元");
        money.setText("300");
        tixian.findViewById(R.id.tv_tixian_botton).performClick();
        waitForToast("余额不足");
        // An amount over the 200.00 balance is refused, and the field is reset to the whole
        // balance.
        assertEquals("200.00", money.getText().toString());

        money.setText("50");
        tixian.findViewById(R.id.tv_tixian_botton).performClick();
        typePassword("111111");
        waitForToast("支付密码错误");
        // A wrong password leaves the balance untouched and opens no receipt.
        assertEquals("200.00", wallet().getString("pocket_money"));
        assertNull(shadowOf(tixian).getNextStartedActivity());
    }

    /**
     * Shares the reflection used to reach the private listener. up pulls in the month before, and
     * down reloads.
     */
    private static void pull(ActivityWalletDetal detal, boolean up) throws Exception {
        PullToRefreshListView listView = (PullToRefreshListView) detal.findViewById(R.id.lv_wallet);
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(listView);
        if (up) {
            listener.onPullUpToRefresh(listView);
        } else {
            listener.onPullDownToRefresh(listView);
        }
    }

    @Test
    public void eachDetailsScreenPullsUpFromItsOwnMonth() throws Exception {
        loginSeedUser();
        ActivityWalletDetal first = Robolectric.buildActivity(ActivityWalletDetal.class,
                new Intent().putExtra("type", "零钱明细")).setup().get();
        waitFor(() -> text(first, R.id.tv_walletDetal_xiaofei).equals("消费：25.0元"));
        pull(first, true);
        waitFor(() -> text(first, R.id.tv_walletDetal_xiaofei).equals("消费：125.0元"));
        ActivityWalletDetal second = Robolectric.buildActivity(ActivityWalletDetal.class,
                new Intent().putExtra("type", "积分明细")).setup().get();
        // The points screen has its own month state, so opening it does not move the first
        // screen's month.
        waitFor(() -> text(second, R.id.tv_walletDetal_shouru).equals("收入：25.0分"));

        // the first screen goes on to two months back, which has no entries
        pull(first, true);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -2);
        // The expected label is the current month from DateChange, an em dash, then the month two
        // months back in yyyyMM form.
        String shown = DateChange.getTimeForYYmm() + "—" + new SimpleDateFormat("yyyyMM").format(month.getTime());
        waitFor(() -> text(first, R.id.tv_walletDeatl_time).equals(shown));
        assertEquals("消费：125.0元", text(first, R.id.tv_walletDetal_xiaofei));
    }

    @Test
    public void detailsArePulledAgainAfterTheFirstRequestFails() throws Exception {
        loginSeedUser();
        // Port 1 on the local host has no server listening, so the first request fails and the
        // connection toast appears.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
        ActivityWalletDetal detal = Robolectric.buildActivity(ActivityWalletDetal.class,
                new Intent().putExtra("type", "零钱明细")).setup().get();
        waitForToast("无法连接到服务器");
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.address());
        // With the address restored, a pull-down makes the request again and fills in this month's
        // totals.
        pull(detal, false);
        waitFor(() -> text(detal, R.id.tv_walletDetal_xiaofei).equals("消费：25.0元"));
    }

    @Test
    public void walletTabAnsweredAfterItsScreenIsGone() throws Exception {
        loginSeedUser();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // The route counts down asked once the request arrives, then blocks until answer is
        // released, so the test can destroy the screen while the reply is still pending.
        server.route("Wallet/wallet", request -> {
            asked.countDown();
            answer.await(10, TimeUnit.SECONDS);
            return Server.ok("查询成功").put("data", new org.json.JSONObject().put("integral", "300"));
        });
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment_wallet wallet = new Fragment_wallet();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, wallet).commitNow();
        TextView integral = (TextView) wallet.getView().findViewById(R.id.fra_wallet_text_integral);
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        host.pause().stop().destroy();
        // The reply arrives only after the host has been destroyed, and the fragment's detached
        // view must still take the 300分 text without failing.
        answer.countDown();
        waitFor(() -> integral.getText().toString().equals("300分"));

        // and a request that fails after its screen is gone
        CountDownLatch askedAgain = new CountDownLatch(1);
        // This route sleeps for two seconds before answering, and the server is stopped within
        // that time, so the pending request fails after its screen is gone.
        server.route("Wallet/wallet", request -> {
            askedAgain.countDown();
            Thread.sleep(2000);
            return Server.ok("查询成功");
        });
        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class).setup();
        again.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_wallet()).commitNow();
        assertTrue(askedAgain.await(10, TimeUnit.SECONDS));
        again.pause().stop().destroy();
        server.stop();
        // The failure is still reported with the connection toast and does not fail on the
        // destroyed screen.
        waitForToast("无法连接到服务器");
    }

    @Test
    public void accountWithoutNameAndAllOfAnOddBalance() throws Exception {
        loginSeedUser();
        UserBean.getInstance().setWithdraw_num("1");
        server.find("users", "uid", UID).put("ali_account", "13800000001").put("ali_name", "");
        ActivityTiXian tixian = Robolectric.buildActivity(ActivityTiXian.class,
                new Intent().putExtra("money", "164.70")).setup().get();
        waitFor(() -> text(tixian, R.id.tv_tixian_zhanghao).equals("138****0001"));
        // With an empty name the masked name is a single star.
        assertEquals("*", text(tixian, R.id.tv_tixian_zhName));
        // 全部提现: the balance less the one-yuan fee
        tixian.findViewById(R.id.tv_tixian_total_tixian).performClick();
        // 全部提现 fills in the balance less the one-yuan fee: 164.70 less 1 gives 163.70, kept to two
        // decimals.
        assertEquals("163.70", ((EditText) tixian.findViewById(R.id.et_tixian_money)).getText().toString());
    }
}
