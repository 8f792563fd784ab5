package com.example.administrator.jtxcapp;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Activity.Activity_oders_Pingjia;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Beans.Odres;
import com.example.administrator.jtxcapp.version.Version;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jtxcserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab (Fragment_oders) against the server stand-in's seeded orders of user 1. */
@Config(qualifiers = "w360dp-h1400dp")
public class OrdersTest extends AppTest {

    /**
     * Kept so that tests can pause, resume or destroy the activity. openOrdersTab must run first,
     * since it sets both fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Starts the app logged in and opens the 订单 tab; waits for the current month (3 seeded orders). */
    private void openOrdersTab(final int rows) throws Exception {
        Version.firstToWel = 2; // the home page's first-run guide was seen before
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((RadioButton) main.findViewById(R.id.rb_main_oders)).performClick();
        // A negative rows value skips the wait, for tests where the list stays empty or never
        // loads.
        if (rows >= 0) {
            waitForRows(rows);
        }
    }

    @After
    public void guideAsNew() {
        // firstToWel is static, so it is restored after every test; otherwise the value 2 set in
        // openOrdersTab would carry over into later tests.
        Version.firstToWel = 1;
    }

    private ListView list() {
        // PullToRefreshListView wraps the real ListView. getRefreshableView returns the inner one,
        // whose adapter also counts the wrapper's header and footer views.
        return ((PullToRefreshListView) main.findViewById(R.id.fra_oder_listView)).getRefreshableView();
    }

    private int rows() {
        ListView lv = list();
        ListAdapter adapter = lv.getAdapter();
        // Header and footer views are subtracted. For example, three orders plus one header and
        // one footer give an adapter count of 5, which yields 3. Before the first load there is no
        // adapter, which counts as 0.
        return adapter == null ? 0 : adapter.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private void waitForRows(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows() == n;
            }
        });
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The shown row whose project text starts with the given text. */
    private View row(String project) throws Exception {
        idle();
        ListView lv = list();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_oders_item_project);
            if (tv != null && tv.getText().toString().startsWith(project)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + project);
    }

    private static String status(View row) {
        // The same view shows the order status and serves as the row's action button that the
        // tests click.
        return ((TextView) row.findViewById(R.id.tv_oders_item_daipingjia)).getText().toString();
    }

    /** A finger dragging the list from fromY to toY. */
    private void drag(float fromY, float toY) {
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.fra_oder_listView);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void showsThisMonthThenPullUpAddsTheMonthBeforeWithTotals() throws Exception {
        loginSeedUser();
        // a wash order left unpaid is not listed
        server.table("orders").add(new JSONObject().put("uid", "1").put("sub_id", "104").put("sub_class", "洗车")
                .put("sub_money", "30.00").put("date", System.currentTimeMillis() / 1000));
        openOrdersTab(3);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero based, hence the + 1. Month 0 becomes "1月", giving the label form
        // "YYYY年M月".
        String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        assertEquals(thisMonth, text(R.id.tv_oders_time));
        assertEquals("洗车：1次", text(R.id.tv_oders_xctimes));
        assertEquals("保养：1次", text(R.id.tv_oders_baoyangtimes));
        assertEquals("花了：230.0元", text(R.id.tv_oders_paytotal));
        assertEquals("待评价", status(row("洗车(XC2001010001)")));
        assertEquals("待支付", status(row("保险(BX2001010003)")));

        // Pulling up adds the previous month: six rows in total, and a label that spans both
        // months joined by "—".
        drag(600, 100);
        waitForRows(6);
        // Stepping back one month through Calendar also rolls January over into December of the
        // previous year.
        now.add(Calendar.MONTH, -1);
        assertEquals(thisMonth + "—" + now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                text(R.id.tv_oders_time));
        assertEquals("洗车：3次", text(R.id.tv_oders_xctimes));
        assertEquals("保养：1次", text(R.id.tv_oders_baoyangtimes));
        assertEquals("花了：3085.0元", text(R.id.tv_oders_paytotal));

        // Pulling down resets the list to the current month only, along with its totals.
        drag(100, 600);
        waitForRows(3);
        assertEquals(thisMonth, text(R.id.tv_oders_time));
        assertEquals("花了：230.0元", text(R.id.tv_oders_paytotal));
    }

    @Test
    public void comingBackAfterPullingUpShowsThisMonthAgain() throws Exception {
        loginSeedUser();
        openOrdersTab(3);
        drag(600, 100);
        waitForRows(6);
        // A pause and resume after pulling up must reload only the current month.
        controller.pause();
        controller.resume();
        Calendar now = Calendar.getInstance();
        final String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        waitFor(() -> rows() == 3 && text(R.id.tv_oders_time).equals(thisMonth));
        assertEquals("花了：230.0元", text(R.id.tv_oders_paytotal));
    }

    @Test
    public void leavingBeforeTheOrdersArriveCrashesNothing() throws Exception {
        loginSeedUser();
        CountDownLatch held = new CountDownLatch(1);
        // The show_order route blocks on the latch, so the orders request stays unanswered while
        // the activity is torn down.
        server.route("Order/show_order", request -> {
            held.await();
            return Server.ok("获取成功");
        });
        assertNoCrashAfter(held, () -> {
            // rows is -1 because the orders never arrive while the latch is held.
            openOrdersTab(-1);
            return controller.pause().stop().destroy();
        });
    }

    @Test
    public void pickerFiltersTheLoadedOrdersAndAnUnpaidInsuranceOrderOpensPayment() throws Exception {
        loginSeedUser();
        openOrdersTab(3);
        main.findViewById(R.id.ll_oders_deatil_chose).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker popup's content view is itself a ListView.
        ListView picker = (ListView) popup.getContentView();
        // Item 2 is the insurance entry. Its view comes from getView so that the click carries a
        // real row.
        picker.performItemClick(picker.getAdapter().getView(2, null, picker), 2, 2);
        assertEquals("保险", text(R.id.tv_oders_deatil));
        waitForRows(1);

        row("保险").findViewById(R.id.tv_oders_item_daipingjia).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        // Clicking an unpaid insurance order must open ActivityPaysureCal. type "1" and the order
        // number and amounts are passed as string extras.
        assertEquals(ActivityPaysureCal.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("type"));
        assertEquals("BX2001010003", pay.getStringExtra("ins_ord_num"));
        assertEquals("3200.00", pay.getStringExtra("ins_total_money"));
        assertEquals("950.00", pay.getStringExtra("sali_money"));

        // The all button clears the filter, bringing back all three current-month rows.
        main.findViewById(R.id.tv_oders_all).performClick();
        waitForRows(3);
    }

    @Test
    public void ratingAnOrderStoresItAndTheOrderShowsRated() throws Exception {
        loginSeedUser();
        openOrdersTab(3);
        row("洗车").findViewById(R.id.tv_oders_item_daipingjia).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_oders_Pingjia.class.getName(), intent.getComponent().getClassName());
        // The rating screen receives the whole order as a Serializable Odres; 101 is the seeded
        // wash order.
        assertEquals("101", ((Odres) intent.getSerializableExtra("oders")).getSub_id());

        // The main activity is paused while the rating screen is in front, so that the resume
        // below reloads the orders.
        controller.pause();
        Activity_oders_Pingjia pingjia = Robolectric.buildActivity(Activity_oders_Pingjia.class, intent).setup().get();
        ((RatingBar) pingjia.findViewById(R.id.rb_pingjia)).setRating(4);
        ((EditText) pingjia.findViewById(R.id.et_pingjia_content)).setText("洗得很干净");
        ((Button) pingjia.findViewById(R.id.btn_pingjia_commit)).performClick();
        waitForToast("评价成功");
        assertTrue(pingjia.isFinishing());
        JSONObject order = server.find("orders", "sub_id", "101");
        // A rating sets con_id to "已评价" and stores the star count as the string "4".
        assertEquals("已评价", order.getString("con_id"));
        assertEquals("4", order.getString("star"));
        assertEquals("洗得很干净", order.getString("content"));

        controller.resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows() == 3 && status(row("洗车")).equals("已评价");
            }
        });
    }

    @Test
    public void aMonthWithoutOrdersShowsTheEmptyView() throws Exception {
        loginSeedUser();
        // With no orders at all, the current month has nothing to load.
        server.table("orders").clear();
        openOrdersTab(-1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total reaching 0.0 is the sign that the empty reply was handled. After that
                // the list has no rows and the empty view shows.
                return text(R.id.tv_oders_paytotal).equals("花了：0.0元");
            }
        });
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_listview_empty).getVisibility());
    }

    @Test
    public void aStaleTokenSendsTheUserToLogIn() throws Exception {
        loginSeedUser();
        // Changing the token on the server makes the token the app holds stale, so the next orders
        // request is refused. The app must then show the timeout toast and start Activity_login.
        server.find("users", "uid", UID).put("access_token", "token-elsewhere");
        openOrdersTab(-1);
        waitForToast("登录已超时，请重新登录");
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
    }
}
