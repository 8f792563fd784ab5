/*
 * Drives the home screen of MainActivity and the screens it opens under Robolectric against
 * AppTest's server. These include map markers and their popup, booking, the merchant list and
 * details, search, voice input, QR scanning, the pay code, the first-run guide and the version
 * check. Several flows start from homeWithFix, which feeds a location fix straight into
 * Fragment_homepage and waits for four merchants to appear in the StoreListMeaage singleton.
 * Started screens are only recorded, not launched: each test takes the Intent with next and builds
 * the target activity itself with start.
 */
package com.example.administrator.jtxcapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.example.administrator.jtxcapp.Activity.ActivityChooseYuYue;
import com.example.administrator.jtxcapp.Activity.ActivityCreateOders;
import com.example.administrator.jtxcapp.Activity.ActivitySearchResult;
import com.example.administrator.jtxcapp.Activity.ActivityYuyin;
import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Activity.MainActivity;
import com.example.administrator.jtxcapp.Beans.StoreListMeaage;
import com.example.administrator.jtxcapp.Daohang.GPSNaviActivity;
import com.example.administrator.jtxcapp.Fragment.Fragment_homepage;
import com.example.administrator.jtxcapp.Merchant.Activity_Merchant_Details;
import com.example.administrator.jtxcapp.Merchant.Activity_Merchant_List;
import com.example.administrator.jtxcapp.Zxing.Activity_ZxingCode;
import com.example.administrator.jtxcapp.Zxing.CaptureActivity;
import com.example.administrator.jtxcapp.version.Version;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.List;

import jtxcserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Only home sets this, so it refers to the MainActivity that home built most recently.
     */
    private MainActivity main;

    private Fragment_homepage home() {
        // Each call builds, creates, starts and resumes a new MainActivity; the home fragment is
        // the one it shows first.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (Fragment_homepage) main.getShownFragment();
    }

    /** A fix as the device's location service hands it over (成都, next to the merchant 1). */
    private static AMapLocation fix(int error) {
        // Error code 0 makes this a usable fix; fix(12) is used for a failed one. The coordinates
        // match merchant 1's, so its distance later reads 0.00.
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(error);
        location.setLongitude(104.0668);
        location.setLatitude(30.5728);
        location.setProvince("四川省");
        location.setCity("成都市");
        return location;
    }

    private Fragment_homepage homeWithFix() throws Exception {
        // The list is a singleton that outlives an activity and a test, so leftovers would make
        // the size check pass too early or never.
        StoreListMeaage.getInstance().getList().clear();
        Fragment_homepage home = home();
        home.onLocationChanged(fix(0));
        // Waiting for the exact count of four makes sure the reply for this fix has been applied
        // to the list.
        waitFor(() -> StoreListMeaage.getInstance().getList().size() == 4);
        return home;
    }

    private Intent next(Activity activity) {
        // Robolectric records startActivity instead of launching the screen; this takes and
        // removes one recorded Intent, and fails if none was recorded.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PopupWindow popup() {
        // Popups are looked up through the application's shadow, which keeps the last PopupWindow
        // shown anywhere in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The map's marker-tap listener (the device calls it on a touch). */
    private static AMap.OnMarkerClickListener markerListener(Object o, int depth) throws Exception {
        // Walks every non-primitive field of o and of its superclasses and returns the first value
        // that is a marker listener. Values whose class is in the com.amap package are searched in
        // turn, one level less deep each time. With depth 3 from the map, fields are read on
        // objects up to three steps below it.
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Primitive fields cannot hold a listener.
                if (f.getType().isPrimitive()) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(o);
                if (v instanceof AMap.OnMarkerClickListener) {
                    return (AMap.OnMarkerClickListener) v;
                }
                // Only library objects are searched further, and depth bounds the recursion.
                if (v != null && depth > 0 && v.getClass().getName().startsWith("com.amap")) {
                    AMap.OnMarkerClickListener l = markerListener(v, depth - 1);
                    if (l != null) {
                        return l;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void fixUploadsLoadsAndMarksNearbyMerchantsAndPopupBooks() throws Exception {
        // Logging in first makes the app upload the fix under UID, which the check on the
        // locations table relies on.
        loginSeedUser();
        homeWithFix();
        assertEquals("极途洗车天府店", StoreListMeaage.getInstance().getList().get(0).getMname());
        // Merchant 1 shares the fix's coordinates, so its distance formats as 0.00.
        assertEquals("0.00", StoreListMeaage.getInstance().getList().get(0).getJuli());
        waitFor(() -> server.find("locations", "uid", UID) != null);
        assertEquals("104.0668", server.find("locations", "uid", UID).getString("lng"));
        AutoCompleteTextView search = main.findViewById(R.id.fra_homepage_search);
        // The search box's suggestions are filled from the same four merchants.
        assertEquals(4, search.getAdapter().getCount());

        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // Zooming out to level 3 keeps all four merchants on screen for getMapScreenMarkers.
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(4, markers.size());
        Marker first = null;
        for (Marker m : markers) {
            if ("极途洗车天府店".equals(m.getTitle())) {
                first = m;
            }
        }
        // Simulates a tap by calling the listener the app registered, which reflection finds among
        // the map's internal objects.
        markerListener(map, 3).onMarkerClick(first);
        View pop = popup().getContentView();
        assertEquals("极途洗车天府店", text(pop, R.id.home_popup_name));
        assertEquals("0.00km", text(pop, R.id.home_popup_juli));
        pop.findViewById(R.id.home_popup_yuyue).performClick();
        Intent book = next(main);
        assertEquals(ActivityChooseYuYue.class.getName(), book.getComponent().getClassName());
        // Navigation goes through GPSNaviActivity, which starts a geo: Intent carrying the
        // merchant's latitude, longitude and encoded name, then finishes itself.
        pop.findViewById(R.id.home_popup_daohang).performClick();
        Activity navi = start(GPSNaviActivity.class, next(main));
        assertEquals("geo:30.5728,104.0668?q=30.5728,104.0668(" + Uri.encode("极途洗车天府店") + ")",
                next(navi).getDataString());
        assertTrue(navi.isFinishing());

        // the booking screen: my cars from the server, pick one, book
        ActivityChooseYuYue choose = start(ActivityChooseYuYue.class, book);
        // The first tap on the car field fetches the user's cars behind a progress dialog; the
        // second tap, once that dialog is gone, opens the car chooser.
        choose.findViewById(R.id.tv_chooseyuyue_car).performClick();
        waitFor(() -> !choose.isProgressDialogShowing());
        choose.findViewById(R.id.tv_chooseyuyue_car).performClick();
        View cars = popup().getContentView();
        ListView lv = cars.findViewById(R.id.lv_popupwindow_yuyue);
        // The ListView in the popup is never laid out in the test, so its item views are created
        // before the second car is clicked.
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(1);
        cars.findViewById(R.id.tv_popupwindow_yuyue_sure).performClick();
        assertEquals("粤B67890", text(choose.getWindow().getDecorView(), R.id.tv_chooseyuyue_car));
        choose.findViewById(R.id.tv_chooseyuyue_commit).performClick();
        waitForToast("预约成功");
        // The reservation is made for the merchant whose popup was tapped, merchant 1, with the
        // car picked above.
        JSONObject row = server.find("reservations", "uid", UID);
        assertEquals("1", row.getString("mid"));
        assertEquals("粤B67890", row.getString("car_num"));
        assertEquals("洗车", row.getString("service"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void failedFixWarnsOnce() {
        Fragment_homepage home = home();
        home.onLocationChanged(fix(12));
        home.onLocationChanged(fix(12));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("定位失败,请检查是否打开定位权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void merchantListOpensDetailsWhichOpenOrder() throws Exception {
        loginSeedUser();
        homeWithFix();
        // Opens the panel that holds the merchant-list entry.
        main.findViewById(R.id.fra_homepage_pay).performClick();
        main.findViewById(R.id.tv_merchant_List).performClick();
        Activity_Merchant_List list = start(Activity_Merchant_List.class, next(main));
        ListView lv = list.findViewById(R.id.lv_merchant_list);
        assertEquals(4, lv.getAdapter().getCount());
        // The title is built from the fix's province and city.
        assertEquals("四川省成都市商家", text(list.getWindow().getDecorView(), R.id.tv_merchant_list_title));
        // Position 1 is the second merchant in the list, which the extras checked below show is
        // merchant 3.
        shadowOf(lv).performItemClick(1);
        Intent details = next(list);
        Activity_Merchant_Details shown = start(Activity_Merchant_Details.class, details);
        shown.findViewById(R.id.tv_merchant_details_xiadan).performClick();
        Intent order = next(shown);
        assertEquals(ActivityCreateOders.class.getName(), order.getComponent().getClassName());
        assertEquals("3", order.getStringExtra("mid"));
        assertEquals("蓝天汽车美容", order.getStringExtra("mname"));
        assertEquals(server.imageUrl("merchant3.png"), "http://" + order.getStringExtra("m_img_one"));
    }

    @Test
    public void typedSearchListsMatchesOrToastsNone() throws Exception {
        home();
        AutoCompleteTextView search = main.findViewById(R.id.fra_homepage_search);
        shadowOf(main).setCurrentFocus(search); // the user typed into it
        search.setText("春熙");
        // Sending from the keyboard submits the typed query and opens ActivitySearchResult with
        // it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent intent = next(main);
        assertEquals(ActivitySearchResult.class.getName(), intent.getComponent().getClassName());
        ActivitySearchResult result = start(ActivitySearchResult.class, intent);
        ListView lv = result.findViewById(R.id.lv_search);
        // The result list gets its adapter only once the reply has arrived.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Intent details = next(result);
        start(Activity_Merchant_Details.class, details);

        // A query that matches no merchant ends in a toast instead of a list.
        start(ActivitySearchResult.class, new Intent(main, ActivitySearchResult.class).putExtra("str", "加油站"));
        waitForToast("没有符合条件的数据");
    }

    @Test
    public void voiceResultIsAppendedAndTappingItSearches() {
        home().getView().findViewById(R.id.fra_homepage_yuyin).performClick();
        ActivityYuyin yuyin = start(ActivityYuyin.class, next(main));
        yuyin.findViewById(R.id.yuyin_btn).performClick();
        // Plays the recognizer's final result. The words of the ws entries are joined in order, so
        // 洗车, 店 and 。 give 洗车店。.
        RecognizerDialog.getShown().getListener().onResult(new RecognizerResult(
                "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"洗车\"}]},{\"cw\":[{\"w\":\"店\"}]},{\"cw\":[{\"w\":\"。\"}]}]}"),
                true);
        TextView content = yuyin.findViewById(R.id.yuyin_content);
        assertEquals("洗车店。", content.getText().toString());
        content.performClick();
        Intent search = next(yuyin);
        assertEquals(ActivitySearchResult.class.getName(), search.getComponent().getClassName());
        // The trailing 。 is dropped from the search text: 洗车店。 becomes 洗车店.
        assertEquals("洗车店", search.getStringExtra("str"));
    }

    @Test
    public void scanDecodesAQrCodeInAPreviewFrame() throws Exception {
        home();
        main.findViewById(R.id.tv_homepage_saoma).performClick();
        // The camera permission is granted before the capture screen is built, so its setup can
        // open the camera.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = start(CaptureActivity.class, next(main));
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: the luminance plane holds the code, the colour plane is grey
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // NV21 takes width × height × 3 / 2 bytes; for example, 640×480 gives 460800. Filling
        // every byte with 128 sets it to mid grey, and the luminance bytes are overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        // The code is a square whose side is the preview height, so it fits inside a frame that is
        // wider than it is tall.
        BitMatrix code = new QRCodeWriter().encode("JT0001", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0; everything else, including the columns to the
                // right of the square, becomes 255.
                frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame over as the camera's preview callback would; the screen decodes it and
        // shows the text.
        capture.onPreviewFrame(frame, camera);
        assertEquals("JT0001", text(capture.getWindow().getDecorView(), R.id.tv_capture_result));
    }

    @Test
    public void payCodeShowsTheDownloadLinkAndSavesIt() throws Exception {
        loginSeedUser();
        home();
        main.findViewById(R.id.fra_homepage_pay).performClick();
        main.findViewById(R.id.tv_homepage_payma).performClick();
        Activity_ZxingCode code = start(Activity_ZxingCode.class, next(main));
        // The QR image is read back from the ImageView and decoded with ZXing to check the address
        // it holds.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_zxcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://www.carwash.example/jtxc_fx_web/fx_web_u.php", decoded);
        code.findViewById(R.id.tv_tuijian_save).performClick();
        assertEquals("已保存在相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideShowsFivePagesOnce() throws Exception {
        // firstToWel is a static that the home screen reads; at 1 the guide is shown and the value
        // moves to 2.
        Version.firstToWel = 1;
        home();
        // The guide appears after a delay, so the looper is advanced by 600 ms of simulated time
        // before looking for it.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PopupWindow guide = popup();
        assertTrue(guide.isShowing());
        ViewPager pager = guide.getContentView().findViewById(R.id.vp_popup_homepage_yindao);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, Version.firstToWel);
        // not logged in: the first page's picture leads to the login
        View page = pager.getChildAt(0);
        page.findViewById(R.id.iv_viewpager_mcl_details).performClick();
        assertEquals(Activity_login.class.getName(), next(main).getComponent().getClassName());
        // Tapping the page image closes the guide.
        page.findViewById(R.id.iv_vp_homepage).performClick();
        assertFalse(guide.isShowing());

        // With firstToWel now 2, a second home screen shows no new popup, so the latest popup is
        // still the closed guide.
        home();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(popup() == guide);
    }

    @Test
    public void versionPopupOnlyForANewerVersionAndUpdateDownloads() throws Exception {
        homeWithFix(); // the version check is asked before the merchants
        // Gives the version reply time to arrive; the seeded version must not raise a popup.
        Thread.sleep(300);
        idle();
        assertTrue(popup() == null);

        server.table("versions").get(0).put("u_verson_code", 0); // the server's build is older than this one
        homeWithFix();
        Thread.sleep(300);
        idle();
        assertTrue(popup() == null);

        // A higher code makes the app offer the update, named by u_verson_name.
        server.table("versions").get(0).put("u_verson_code", 2).put("u_verson_name", "1.1");
        home();
        waitFor(() -> popup() != null);
        View pop = popup().getContentView();
        assertEquals("更新至1.1版本", text(pop, R.id.tv_message));
        pop.findViewById(R.id.tv_update).performClick();
        // Update downloads the file first, so the install Intent is only started after the
        // download has finished.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is kept as jtxc.apk in the app's external downloads directory.
        File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "jtxc.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void leavingBeforeTheRepliesArriveCrashesNothing() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // Both routes block until held is released, so their replies land after the activity is
        // destroyed. The data carries u_verson_code 2, so the version reply would ask for a popup.
        Server.Api late = request -> {
            held.await();
            return Server.ok("查询成功").put("data", new JSONObject().put("u_verson_code", 2));
        };
        server.route("Merchant/geoquery", late);
        server.route("User/android_upgrading", late);
        assertNoCrashAfter(held, () -> {
            ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
            ((Fragment_homepage) app.get().getShownFragment()).onLocationChanged(fix(0));
            // pause, stop and destroy all run while both requests are still held.
            return app.pause().stop().destroy();
        });
    }
}
