/*
 * Lets the signed-in user view and edit their profile (display name, real name, sex, description)
 * and avatar. On creation it fetches the profile and the avatar URL from the server on background
 * threads, then fills the form and image view on the UI thread. Tapping the avatar opens a popup
 * that starts the camera or gallery, and each result goes through the system crop activity into
 * imageTemp.png in the external cache directory, which is decoded into the shared photo field. The
 * save button compares the form with the cached UserBean and uploads the avatar, the profile
 * fields or both, with a type argument deciding which request dismisses the progress dialog and
 * closes the screen.
 */
package com.example.administrator.jtxcapp.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Serves as its own click listener for the back button, the save button and the avatar image; the
 * popup's buttons get separate anonymous listeners.
 */
public class Activity_modifyData extends BaseActivity implements View.OnClickListener {
    private static final String JPG = ".jpg";
    private static final String PNG = ".png";
    private View back;
    private EditText showName;
    private EditText turnName;
    private EditText message;
    private Spinner sexSpinner;
    private TextView sure;
    /**
     * Starts as the shared UserBean singleton and is replaced by the parsed server profile in
     * getHTTPdata; ifModifyDate compares the form against it, and modify writes the saved values
     * back into it.
     */
    private UserBean userBean = UserBean.getInstance();
    /**
     * Decoded profile response, written on the OkHttp callback thread and read by the UI-thread
     * runnable posted right after it.
     */
    private String httpResponse;
    private ImageView iv_personal_touxiang;
    //拍照和相册集成相关
    private static final int REQUEST_CODE_IMAGE = 3;//相册返回
    private static final int REQUEST_CODE_CAMEIA = 4; //相机返回
    //POPUPWINDOW 的内容
    private Button bt_popupwindow_paizhao;
    private Button bt_popupwindow_xiance;
    private Button bt_popupwindow_cancle;
    private View view;
    /**
     * Holds the return value of Tools.deleteImageHeaderTemp once the avatar upload has a response.
     */
    boolean headerTempDeleted=false;

    /**
     * Cropped avatar decoded from imageTemp.png, or the camera thumbnail; a non-null value is what
     * makes the save button treat the avatar as changed.
     */
    Bitmap photo;
    /**
     * Static, so it keeps the last file written by readBitmapToByteArray across instances of this
     * activity; that method returns it.
     */
    static File myCaptureFile;
    /**
     * The request codes 3, 4 and 5 must stay distinct because onActivityResult tells album, camera
     * and crop results apart only by this number.
     */
    private static final int PHOTO_REQUEST_CUT = 5;   //裁剪返回
    private Uri uri; //图片的唯一标识
    Uri tempuri;
    public View view_pop; //弹出的pop
    public File file;
    /**
     * Set from photo when save is pressed, or from the camera thumbnail, and handed to uploadImage
     * as the file to send; null means no new avatar.
     */
    public File fileTemp; //要上传的头像图片file对象

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_modify_data);
        initView();
        initEvent();

        // Both requests start at once and run independently; only getHTTPdata shows the progress
        // dialog, but callbacks of either request may dismiss it.
        getHTTPdata();
        getImage();
    }

    //获取头像的图片
    private void getImage() {
        // getImage touches no views before the request, so the whole URL is built inside the
        // worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The uid is spliced into a hand-built JSON object, then Base64-encoded so it can
                // travel as the paramJson query parameter; for uid 42 the plain text is
                // {"uid":"42"}.
                String json = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}"; //组合要传过去的json串
                String body = Base64Utils.getBase64(json);
                OkHttpManager.getInstance(Activity_modifyData.this).getOnlyUIDGetHttp("http://203.0.113.10/jtxc/api.php/User/header"
                        + "?paramJson=" + body + "&access_token=" + UserBean.getInstance().getAccess_token(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) { //访问服务器失败时调用
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_modifyData.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException { //访问成功一次
                        dismissProgressDialog();
                        // The server reply is itself Base64 text and is decoded by
                        // ParseData.base64Parse before JSON parsing.
                        String result = response.body().string();
                        result = ParseData.base64Parse(result);
                        Log.d("lkw", "onResponse: 查询头像" + result);
                        try {
                            // parseHeader returns a string array whose third element is used as
                            // the avatar image URL; a JSONException or NullPointerException while
                            // parsing is only printed, leaving the view unchanged.
                            String[] message = ParseData.getInstance().parseHeader(result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("lkw", "run: " + message[2]);
                                    // Picasso skips both memory and HTTP caches so a just-uploaded
                                    // avatar at the same URL is fetched again; the default my1
                                    // image shows while loading and on error.
                                    Picasso.with(Activity_modifyData.this)
                                            .load(message[2])
                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .networkPolicy(NetworkPolicy.NO_CACHE)
                                            .placeholder(R.mipmap.my1)
                                            .error(R.mipmap.my1)
                                            .into(iv_personal_touxiang);
                                }
                            });

                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }).start();
    }

    //获取个人资料
    private void getHTTPdata() {
        // Same request encoding as getImage: the uid JSON Base64-encoded, plus the access token in
        // the query string.
        String json1 = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}"; //组合要传过去的json串
        String body = Base64Utils.getBase64(json1);
        final String url = "http://203.0.113.10/jtxc/api.php/User/personal_data" + "?paramJson=" + body + "&access_token=" + UserBean.getInstance().getAccess_token();
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpManager.getInstance(Activity_modifyData.this).getOnlyUIDGetHttp(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) { //访问服务器失败时调用
                        dismissProgressDialog();
                        showToast("无法连接到服务器", Activity_modifyData.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException { //访问成功一次
                        // body().string() can be read only once, so the decoded text is kept in
                        // httpResponse for the UI runnable.
                        httpResponse = response.body().string();
                        httpResponse = ParseData.base64Parse(httpResponse);

                        dismissProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing and view assignment both happen on the UI thread, and
                                // the parsed bean replaces the field, becoming the baseline for
                                // change detection in ifModifyDate.
                                userBean = ParseData.getInstance().parseSearchPersonData(httpResponse, Activity_modifyData.this);
                                //获取到json之后，给界面上的数据赋值
                                showName.setText(userBean.getShow_name());
                                // The server may send the literal text "null" for missing values,
                                // so both a null reference and that string leave the field empty.
                                if (userBean.getTrue_name() != null && !userBean.getTrue_name().equals("null")) {
                                    turnName.setText(userBean.getTrue_name());
                                }
                                if (userBean.getU_info() != null && !userBean.getU_info().equals("null")) {
                                    message.setText(userBean.getU_info());
                                }
                                Log.d("lkw", "run: " + userBean.getSex());
                                // Spinner index 0 is chosen for 男 and 1 for 女; any other value
                                // keeps the spinner's current selection. getSex must not return
                                // null here.
                                if (userBean.getSex().equals("男")) {
                                    sexSpinner.setSelection(0);
                                } else if (userBean.getSex().equals("女")) {
                                    sexSpinner.setSelection(1);
                                }
                                Log.d("lkw", "run:    "+userBean.getShow_name());
                            }
                        });


                    }
                });
            }
        }).start();
    }


    private void initEvent() {
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        iv_personal_touxiang.setOnClickListener(this);
    }

    private void initView() {
        back = findViewById(R.id.ac_modify_back);
        showName = (EditText) findViewById(R.id.txt_showName);
        turnName = (EditText) findViewById(R.id.txt_name);
        message = (EditText) findViewById(R.id.txt_message);
        sexSpinner = (Spinner) findViewById(R.id.spin_sex);
        sure = (TextView) findViewById(R.id.ac_data_sure);
        iv_personal_touxiang = (ImageView) findViewById(R.id.iv_personal_touxiang);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_modify_back:
                finish();
                break;
            case R.id.iv_personal_touxiang:
                popupWindowChoseImage();

                break;
            case R.id.ac_data_sure:


                // ifModifyDate returns true both when nothing changed and when a required field is
                // empty (after showing a toast), so an incomplete form never triggers modify.
                boolean noDataToSave = ifModifyDate();
                // Only a picked or cropped photo is written to imageTemp.png and set as the upload
                // file; otherwise fileTemp keeps whatever earlier value it had.
                if(photo!=null)
                fileTemp = readBitmapToByteArray(photo,"imageTemp.png");

                // Four cases from the two flags: a new photo with an unchanged form gives fileTemp
                // non-null and noDataToSave true, so only uploadimage(0) runs and that request
                // closes the screen.
                if(fileTemp==null&&noDataToSave){
                    showToast("请修改后再点击保存",Activity_modifyData.this);
                }else if(fileTemp!=null&&noDataToSave){
                    uploadimage(0);
                    Log.d("lkw", "onClick: 仅仅修改头像");
                }else if(fileTemp==null&&!noDataToSave) {
                    modify(0);
                    Log.d("lkw", "onClick: 仅仅修改资料");
                }else{
                    // With both changes, type 1 makes uploadimage show the dialog but leave
                    // dismissing and finishing to modify, which skips showing a second dialog.
                    uploadimage(1);
                    modify(1);
                    Log.d("lkw", "onClick: 资料和头像同时修改");
                }
                break;
            default:
                break;
        }

    }

    //上传头像
    private void uploadimage(final int type) {
        // The dialog is shown for both types; with type 1 it is the only dialog of the combined
        // save.
        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(Activity_modifyData.this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    ok.uploadImage("http://203.0.113.10/jtxc/api.php/User/modify_header", fileTemp, new Callback() {
                        public void onFailure(Call call, IOException e) {
                            // For type 1 a failed upload leaves the dialog open for modify's
                            // callback to close.
                            if(type==0)
                                dismissProgressDialog();
                        }

                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            result = ParseData.base64Parse(result);
                            Log.d("lkw", "run: 上传头像 onresponse " + result);
                            // After a response the bitmap is also saved as image.png in the cache
                            // directory, the file the camera branch of onActivityResult falls back
                            // to.
                            readBitmapToByteArray(photo,"image.png");
                            // The temporary avatar file is removed only after the server has
                            // answered.
                            headerTempDeleted = Tools.deleteImageHeaderTemp(Activity_modifyData.this);
                            // Only an avatar-only save ends the activity here; in a combined save
                            // modify finishes it once the profile is stored.
                            if(type==0){
                                finish();
                                dismissProgressDialog();
                            }
                        }

                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Returns true when there is nothing to save for the profile fields: either every field equals
     * the UserBean value, or display name, real name or description is empty.
     */
    private boolean ifModifyDate(){
        String newShowName = showName.getText().toString();
        Log.d("lkw", "modify: textview上显示的内容" + newShowName);
        String newTurnName = turnName.getText().toString();
        String newSex = sexSpinner.getSelectedItem().toString();
        String newUtxt = message.getText().toString();
        // equals is called on the form values, so a null bean value counts as changed; a bean true
        // name of null and a typed "Li" give unchanged false.
        boolean unchanged = newShowName.equals(userBean.getShow_name()) && newTurnName.equals(userBean.getTrue_name()) && newSex.equals(userBean.getSex()) && newUtxt.equals(userBean.getU_info());
        // This check runs after the comparison but takes priority: an empty field yields true even
        // when other fields differ.
        if (TextUtils.isEmpty(showName.getText()) || TextUtils.isEmpty(turnName.getText()) || TextUtils.isEmpty(message.getText())) { //如果有一个为空就进入
            showToast("请将资料填写完整",Activity_modifyData.this);
            return true;
        }
        return unchanged;
    }


    //上传用户修改的信息
    private void modify(final int type) {
        // Values are read on the UI thread and captured as finals, so the worker and callback use
        // exactly the text that was submitted.
        final String newShowName = showName.getText().toString();
        Log.d("lkw", "modify: textview上显示的内容" + newShowName);
        final String newTurnName = turnName.getText().toString();
        final String newSex = sexSpinner.getSelectedItem().toString();
        final String newUtxt = message.getText().toString();

            // Type 0 is a profile-only save that needs its own dialog; with type 1 uploadimage has
            // already shown one.
            if(type==0)
            showProgressDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkHttpManager.getInstance(Activity_modifyData.this).modifyData(newShowName, newTurnName, newSex, newUtxt, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {// 访问服务器失败时调用
                                dismissProgressDialog();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException { //访问成功一次
                                dismissProgressDialog();
                                final String body = response.body().string();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String result = ParseData.base64Parse(body);
                                            Log.d("lkw", "run: 上传用户资料" + result);
                                            String[] message = ParseData.getInstance().parseRegisterData(result);
                                            Toast.makeText(Activity_modifyData.this, message[1], Toast.LENGTH_SHORT).show();
                                            // Status "200" means saved: the new values go into the
                                            // shared UserBean and are persisted by
                                            // Tools.outputUserBeanDesk before the activity closes.
                                            // Status "499" hands over to Tools.token; any other
                                            // status only shows the server message from
                                            // message[1].
                                            if (message[0].equals("200")) {
                                                userBean.setShow_name(newShowName);
                                            Log.d("lkw", "run: 修改后的昵称" + newShowName);
                                            userBean.setTrue_name(newTurnName);
                                            Log.d("lkw", "run: 修改后的真实名字" + newTurnName);
                                            userBean.setSex(newSex);
                                            Log.d("lkw", "run: 修改后的性别" + newSex);
                                            userBean.setU_info(newUtxt);
                                            Tools.outputUserBeanDesk(userBean, Activity_modifyData.this); //将修改过的用户信息输出到桌面
                                                dismissProgressDialog();
                                                finish();
                                            } else if (message[0].equals("499")) {
                                                Tools.token(Activity_modifyData.this);
                                            }
                                        } catch (JSONException | NullPointerException e) {
                                            e.printStackTrace();
                                            Log.d("lkw", "修改资料 " + e.getMessage());
                                        }
                                    }

                                });


                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();


    }

    /**
     * 从相册获取图片
     */
    protected void getImageFromAlbum() {
        // ACTION_GET_CONTENT with an image MIME type opens a picker; the chosen content URI comes
        // back in data.getData() under request code 3.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE); //带回结果
    }

    /**
     * 从相机获取图片
     */
    protected void getImageFromCamera() {
        String state = android.os.Environment.getExternalStorageState();
        // The camera is launched only when external storage is mounted, since its image ends up in
        // the external cache directory; otherwise a toast asks for an SD card.
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAMEIA);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 处理相册、相机和裁剪的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE) { // 相册返回
            if (data != null) {
                uri = data.getData();
                doCropPhoto(uri); //裁剪照片

                Log.d("lkw", "onActivityResult: " + uri.toString());

            }
        } else if (requestCode == REQUEST_CODE_CAMEIA) { //直接调用相机返回的请求码
            if (data != null) {

                // Some camera apps return a URI and others only a small thumbnail Bitmap in the
                // "data" extra, so both are handled.
                uri = data.getData(); //利用摄像头拍照的唯一标识
                if(uri==null){
                    Bundle bundle = data.getExtras();
                    // 获取相机返回的数据，并转换为图片格式
                    if(bundle!=null){
                        photo = (Bitmap) bundle.get("data");
                        // The thumbnail is written to imageTemp.png first and becomes the upload
                        // file even before cropping finishes.
                        fileTemp = Tools.readBitmapToByteArray(photo,"/imageTemp.png", this);
                        doCropPhoto(photo);
                    }else {
                        // With neither URI nor extras, the previously saved image.png from the
                        // cache directory is shown instead.
                        Picasso.with(this)
                                .load(new File(getSDCardBasePath()+"/image.png"))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .error(R.mipmap.my1)
                                .into(iv_personal_touxiang);
                    }
                }else {
                    doCropPhoto(uri);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) { //裁剪返回，显示裁剪后的图片
            if (data != null) {
                // The crop intent sets return-data false and EXTRA_OUTPUT to imageTemp.png, so the
                // cropped image is read from that file rather than from the intent; decodeFile
                // yields null if the file cannot be decoded.
                photo =BitmapFactory.decodeFile(getExternalCacheDir()+"/imageTemp.png");
                iv_personal_touxiang.setImageBitmap(photo);
            }

        } else {
            // Any other request code resets the avatar view to the default image.
            iv_personal_touxiang.setImageResource(R.mipmap.my1);
        }
    }
    /**
     * Compresses the bitmap as PNG into the external cache directory under fileName, creating the
     * directory if needed, and returns the file; if the file cannot be opened the stack trace is
     * printed and the returned File still points to that path.
     */
    public File readBitmapToByteArray(Bitmap bitmap, String fileName) {

        //创建文件夹用来存放图片
        String sdcardPath = getSDCardBasePath()+"/";
        BufferedOutputStream bos = null;
        File file = new File(sdcardPath);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            try {
                // fileName is appended after the slash already added to the base path, so callers
                // pass a bare name such as imageTemp.png.
                myCaptureFile = new File(sdcardPath + fileName);
                Log.d("lkw", "readBitmapToByteArray: "+sdcardPath +"--->"+fileName);
                bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                // For PNG the quality value 80 has no effect, since Android's PNG encoding is
                // lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } finally {
            // The stream is flushed and closed in finally so the file is complete before the
            // caller uploads or decodes it.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return myCaptureFile;
    }


    /**
     * 判断是否有SD卡
     */
    public static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部缓存目录，没有SD卡时返回null
     */
    public String getSDCardBasePath() {
        // getExternalCacheDir is only called when storage is mounted; otherwise null is returned.
        return isSDCardMounted() ? getExternalCacheDir().getAbsolutePath() : null;
    }


    /**
     * 弹出窗口选择照片
     */
    public void popupWindowChoseImage() {
        view_pop
                = LayoutInflater.from(this).inflate(R.layout.popupwindow_chose_image, null);
        bt_popupwindow_paizhao
                = (Button) view_pop.findViewById(R.id.bt_popupwindow_paizhao);
        bt_popupwindow_xiance
                = (Button) view_pop.findViewById(R.id.bt_popupwindow_xiance);
        bt_popupwindow_cancle
                = (Button) view_pop.findViewById(R.id.bt_popupwindow_cancle);
        // A fresh, unattached copy of the activity layout is used only as the parent passed to
        // showAtLocation.
        view
                = LayoutInflater.from(this).inflate(R.layout.activity_modify_data, null);

        // The popup spans the screen width and wraps its height; focusable true lets its buttons
        // receive clicks.
        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);      //设置此参数获得焦点，否则无法点击
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, which fires the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);//屏幕背景变暗，百分比越小越暗
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view_pop);

        //设置拍照按钮的点击事件
        bt_popupwindow_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromCamera();//获得相机返回结果，并输出文件
                popupWindow.dismiss();
            }
        });
        //设置从手机相册选择图片的点击事件
        bt_popupwindow_xiance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromAlbum();//获得相册返回的对象位置，并输出文件
                popupWindow.dismiss();
            }
        });
        //设置取消按钮的点击事件
        bt_popupwindow_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //窗口关闭时恢复背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Button clicks and outside taps both dismiss the popup, so this undoes the 0.5
                // dimming in each case.
                backgroundAlpha(1f);
            }
        });

    }


    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Changing these attributes affects the whole activity window, which is why the page
        // behind the popup darkens.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    protected void doCropPhoto(Uri uri) {
        Intent intent = getCropImageIntent(uri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    public Intent getCropImageIntent(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        tempuri = getTempUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
        // return-data false plus EXTRA_OUTPUT makes the cropper write the result into
        // imageTemp.png instead of returning a bitmap, and that file is where onActivityResult
        // reads it.
        intent.putExtra("return-data", false);

        return intent;
    }

    protected void doCropPhoto(Bitmap data) {
        Intent intent = getCropImageIntent(data);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    public Intent getCropImageIntent(Bitmap data) {
        // The thumbnail was written to imageTemp.png just before this is called, so that file is
        // both the crop source and the crop destination.
        String sdcardPath = getSDCardBasePath()+"/imageTemp.png";
        Uri uri2 = Uri.fromFile(new File(sdcardPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        Log.d("lkw", "getCropImageIntent: "+sdcardPath);
        intent.setDataAndType(uri2, "image/*");
        // The bitmap is also attached as the "data" extra alongside the file URI.
        intent.putExtra("data",data);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        tempuri = getTempUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
        intent.putExtra("return-data", false);
        return intent;
    }

    private Uri getTempUri() {
        Uri tempPhotoUri = Uri.fromFile(getTempFile());
        return tempPhotoUri;
    }

    private File getTempFile() {
        File fileDir = getExternalCacheDir();

        // The fixed name imageTemp.png ties together the crop output, the decode in
        // onActivityResult and the file written for upload.
        File tempFile = new File(fileDir, "imageTemp.png");
        try {
            // createNewFile returns false without error when the file already exists; an
            // IOException is ignored and the File is still returned.
            tempFile.createNewFile();
        } catch (IOException e) {
        }

        return tempFile;
    }
}
