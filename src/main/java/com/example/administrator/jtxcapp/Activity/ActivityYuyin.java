/*
 * Voice search screen that turns Mandarin speech into a search query. A button tap sets up an
 * iFlytek recognizer and its dialog, clears the text view and shows the dialog. Each recognized
 * chunk is parsed by ParseData.parseyuyinResult and appended to that text view. Tapping the text
 * then sends its contents, minus the last character, to ActivitySearchResult as the "str" extra.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

public class ActivityYuyin extends BaseActivity implements View.OnClickListener {
    private String APP_ID = "YOUR_APP_ID";

    /**
     * The recognized text builds up here across result callbacks, and the search reads it from
     * here.
     */
    private TextView yuyin_content;

    private ImageButton yuyin_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yuyin);
        findViewById(R.id.ac_yuyin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        yuyin_content = (TextView) findViewById(R.id.yuyin_content);
        yuyin_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityYuyin.this,ActivitySearchResult.class);
                String str_sub;
                // drop the trailing character of the recognized text
                String content = yuyin_content.getText().toString();
                // Without this guard an empty text would call substring(0, -1) and throw. A
                // 4-character text yields its first 3 characters.
                if (content.length() > 0) {
                    str_sub = content.substring(0, content.length() - 1);
                } else {
                    str_sub = content;
                }
                intent.putExtra("str",str_sub);
                Log.d("lkw", "onClick:语音搜索界面 "+str_sub);
                startActivity(intent);
            }
        });

        yuyin_btn = (ImageButton) findViewById(R.id.yuyin_btn);
        yuyin_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        //1.创建SpeechRecognizer对象，第二个参数：本地听写时传InitListener
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(this, null);
        //2.创建RecognizerDialog对象
        RecognizerDialog iatDialog = new RecognizerDialog(this, null);
        //3.设置参数
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        // Cleared so chunks from this session are not appended after the previous query.
        yuyin_content.setText("");

        //4.设置回调接口
        iatDialog.setListener(new RecognizerDialogListener() {

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                Log.d("Result", results.getResultString());
                // Every callback's chunk is appended whether or not isLast is set, so the full
                // sentence builds up in order.
                String text = ParseData.parseyuyinResult(results.getResultString());
                yuyin_content.append(text);
            }
            /**
             * 识别回调错误.
             */
            @Override
            public void onError(SpeechError error) {
                // Recognition errors only show a toast, and any text already appended stays.
                showToast(error.getPlainDescription(true), ActivityYuyin.this);
            }
        });
        //5.显示dialog，接收语音输入
        iatDialog.show();
    }
}
