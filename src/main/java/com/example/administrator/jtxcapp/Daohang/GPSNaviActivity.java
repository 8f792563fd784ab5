/*
 * Reads a start array and a Business from its Intent, builds a geo URI for the merchant and hands
 * it to whatever app handles ACTION_VIEW, then closes right away. Only the destination goes into
 * the URI; the start point is only written to the log.
 */
package com.example.administrator.jtxcapp.Daohang;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.Beans.Business;

/**
 * 导航：从 start（{经度, 纬度}）到 business。逐路口导航交给手机上的导航应用（标准的 geo Intent，带终点），然后关闭本界面
 */
public class GPSNaviActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double[] start = getIntent().getDoubleArrayExtra("start");
        Business business = (Business) getIntent().getSerializableExtra("business");
        // The start array is optional; when it is given, its first two entries are logged.
        if (start != null) {
            Log.d("lkw", "onCreate: 导航起点 " + start[0] + "," + start[1]);
        }
        // Latitude comes first and longitude second. With lat "30.5", lng "114.3" and name "A B",
        // the URI is geo:30.5,114.3?q=30.5,114.3(A%20B), and the encoded name keeps spaces or
        // brackets from breaking the query.
        String end = business.getLat() + "," + business.getLng();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + end + "?q=" + end + "(" + Uri.encode
                (business.getMname()) + ")"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到导航应用", Toast.LENGTH_SHORT).show();
        }
        // Runs on both paths, so this activity never stays on screen.
        finish();
    }
}
