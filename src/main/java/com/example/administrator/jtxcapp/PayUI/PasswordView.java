/*
 * Six-cell payment PIN entry with its own on-screen digit keypad. Each digit key appends to
 * strPassword and fills the next cell with a dot. The delete key clears the last filled cell and
 * shortens the string, so the string's length always equals the number of filled cells. When the
 * sixth digit lands, the listener set through setOnFinishInput is told. The host reads the digits
 * with getStrPassword and wires up the cancel icon itself.
 */
package com.example.administrator.jtxcapp.PayUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;

/**
 * 支付密码输入框：六位密码格子加自带的数字键盘，输满六位时回调 OnPasswordInputFinish
 */
public class PasswordView extends LinearLayout {
    private String strPassword = "";
    private TextView[] tvList = new TextView[6];
    private ImageView iv_shurupop_cancle;
    /**
     * Optional; digits are still collected when no listener is set.
     */
    private OnPasswordInputFinish pass;
    private int[] pwdIds = {R.id.tv_pwd_1, R.id.tv_pwd_2, R.id.tv_pwd_3, R.id.tv_pwd_4, R.id.tv_pwd_5, R.id.tv_pwd_6};
    private int[] keyIds = {R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
            R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_password_view, this);
        iv_shurupop_cancle = (ImageView) view.findViewById(R.id.iv_shurupop_cancle);
        for (int i = 0; i < 6; i++) {
            tvList[i] = (TextView) view.findViewById(pwdIds[i]);
        }
        for (int i = 0; i < 10; i++) {
            // Each listener captures its own digit string, so key i always appends i.
            final String number = String.valueOf(i);
            TextView tv_key = (TextView) view.findViewById(keyIds[i]);
            tv_key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (strPassword.length() < 6) {
                        strPassword = strPassword + number;
                        // The new length minus one is the cell to fill: going from 12 to 123 fills
                        // cell index 2.
                        tvList[strPassword.length() - 1].setText("●");
                        if (strPassword.length() == 6 && pass != null) {
                            pass.inputFinish();
                        }
                    }
                }
            });
        }
        TextView tv_key_del = (TextView) view.findViewById(R.id.tv_key_del);
        tv_key_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard keeps an empty entry from indexing cell -1.
                if (strPassword.length() > 0) {
                    tvList[strPassword.length() - 1].setText("");
                    strPassword = strPassword.substring(0, strPassword.length() - 1);
                }
            }
        });
    }

    public String getStrPassword() {
        return strPassword;
    }

    public ImageView getCancelImageView() {
        return iv_shurupop_cancle;
    }

    public void setOnFinishInput(OnPasswordInputFinish pass) {
        this.pass = pass;
    }
}
