/*
 * Displays one announcement passed as a Serializable "bulletin" extra, putting its title, date and
 * content into three views. The back view finishes the screen.
 */
package com.example.administrator.jtxcapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Beans.Bulletin;
import com.example.administrator.jtxcapp.R;

/**
 * 公告详情：显示传来的bulletin
 */
public class Activity_BulletinDetal extends BaseActivity {
    private TextView tv_title, tv_date, tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bulletin_detal);
        tv_title = (TextView) findViewById(R.id.tv_bulletin_detal_title);
        tv_date = (TextView) findViewById(R.id.tv_bulletin_detal_date);
        tv_content = (TextView) findViewById(R.id.tv_bulletin_detal_content);
        findViewById(R.id.ac_BulletinDetal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Serializable is used here, so the sender has to put the Bulletin with the same
        // "bulletin" key.
        Bulletin bulletin = (Bulletin) getIntent().getSerializableExtra("bulletin");
        // Without the extra, the three views keep whatever text the layout gives them.
        if (bulletin != null) {
            tv_title.setText(bulletin.getTitle());
            tv_date.setText(bulletin.getDate());
            tv_content.setText(bulletin.getContent());
        }
    }
}
