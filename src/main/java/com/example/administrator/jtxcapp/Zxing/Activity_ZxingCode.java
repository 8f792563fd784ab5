/*
 * Shows a QR code for either the user's invitation code or a fixed download URL, picked by the
 * integer "code" intent extra. onCreate binds views through initView, builds the bitmap with
 * CreateQRImageTest and sets the title and which label shows. The bitmap stays in a field so the
 * save button can write it to the device's media store.
 */
package com.example.administrator.jtxcapp.Zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;

public class Activity_ZxingCode extends AppCompatActivity {

    private ImageView iv_zxcode;
    private TextView tv_zxcode_tuijianma, tv_zxcode_title, tv_zxcode_downLoad;

    private View view_tuijianma_back;

    public CreateQRImageTest createCode;
    /**
     * Set from createQRImage's return in onCreate; the save handler reads it later.
     */
    private Bitmap bitmap;

    private String url = "http://www.carwash.example/jtxc_fx_web/fx_web_u.php";

    /**
     * Comes from the "code" extra, which defaults to 0 when missing, so the referral branch is the
     * default.
     */
    int code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__zxing_code);

        // Must run before the branch below, which sets text and visibility on the views bound
        // here.
        initView();

        code = getIntent().getIntExtra("code", 0);

        createCode = new CreateQRImageTest();

        // code 0 shows the user's referral code, anything else the app download link
        if (code == 0) {
            // The ImageView is passed along with the content, and the returned bitmap is kept for
            // saving.
            bitmap = createCode.createQRImage(UserBean.getInstance().getInvcode(), iv_zxcode);
            tv_zxcode_title.setText("推荐码");
            tv_zxcode_downLoad.setVisibility(View.GONE);
            tv_zxcode_tuijianma.setVisibility(View.VISIBLE);
        } else {
            bitmap = createCode.createQRImage(url, iv_zxcode);
            tv_zxcode_title.setText("下载码");
            tv_zxcode_downLoad.setVisibility(View.VISIBLE);
            tv_zxcode_tuijianma.setVisibility(View.GONE);
        }
    }

    public void initView() {
        iv_zxcode = (ImageView) findViewById(R.id.iv_zxcode);
        tv_zxcode_tuijianma = (TextView) findViewById(R.id.tv_zxcode_tuijianma);

        tv_zxcode_title = (TextView) findViewById(R.id.tv_zxcode_title);
        tv_zxcode_downLoad = (TextView) findViewById(R.id.tv_zxcode_downLoad);

        view_tuijianma_back = findViewById(R.id.view_tuijianma_back);
        // This label text is always set, even when code is nonzero; onCreate only changes its
        // visibility.
        tv_zxcode_tuijianma.setText("推荐码：" + UserBean.getInstance().getInvcode());


        view_tuijianma_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_tuijian_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If QR generation returned null, a tap does nothing and shows no toast.
                if (bitmap != null) {
                    // Each tap inserts a new media store image with the same title and
                    // description.
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", "description");
                    Toast.makeText(Activity_ZxingCode.this, "已保存在相册", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
