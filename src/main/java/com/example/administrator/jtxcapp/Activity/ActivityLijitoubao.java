/*
 * Collects the details for a quick insurance request (name, phone, a six-character plate suffix
 * after a spinner prefix, and a photo of the vehicle licence) and passes them on to
 * ActivityPaysureCal. Each onResume refetches the user's cars from the server into the list that
 * the car-choosing popup reads, so a car added on another screen appears on return. The photo
 * comes from the camera or the gallery, then goes through a system crop step whose output replaces
 * a single cached file. Plate, name and phone are gathered in the shared Calculators singleton,
 * which the next screen can read.
 */
package com.example.administrator.jtxcapp.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.ActivityPaysureCal;
import com.example.administrator.jtxcapp.Adapter.AdapterPopwindowChooseYuyue;
import com.example.administrator.jtxcapp.Beans.Calculators;
import com.example.administrator.jtxcapp.Beans.MyCar;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.R;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.ParseData;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.example.administrator.jtxcapp.helper.Base64Utils;
import com.example.administrator.jtxcapp.helper.SaveActivtyToPay;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即投保
 */

public class ActivityLijitoubao extends BaseActivity implements View.OnClickListener {
    private EditText et_lijitoubao_name, et_lijitoubao_phone;
    private ImageView ima_lijitoubao_xingshizheng;
    private TextView tv_lijitoubao_shangchuanshili, tv_lijitoubao_xuanzeCar;
    private  Spinner sp_lijitoubao;
    private EditText et_lijitoubao_carMember;
    private Button btn_lijitoubao;
    /**
     * The user's cars, rebuilt by getAiche on the UI thread; the car popup's adapter wraps this
     * same instance, and an empty list makes the choose-car tap show the add-car dialog instead.
     */
    private ArrayList<MyCar> list = new ArrayList<>();
    /**
     * Response body after base64 decoding, written on the network callback thread and then parsed
     * inside the runnable posted to the UI thread.
     */
    String json_data;
    /**
     * 选择照片 --弹出的popwindow中的按钮
     */
    private Button bt_popupwindow_paizhao, bt_popupwindow_xiance, bt_popupwindow_cancle;
    public View view_pop;
    private View view;
    /**
     * Request codes that tell onActivityResult which step came back: gallery pick, camera capture,
     * or crop.
     */
    private static final int REQUEST_CODE_IMAGE = 3;
    private static final int REQUEST_CODE_CAMEIA = 4;
    private static final int REQUEST_CODE_CROP = 5;
    /**
     * Source image for the crop step, taken either from the camera file or from the gallery
     * result.
     */
    private Uri uri;
    private File tempFile;
    public File file;
    /**
     * Crop output target, which is the same cache-dir file the camera writes, so a crop overwrites
     * the earlier capture.
     */
    Uri tempuri;
    Bitmap photo;


    /**
     * Shared singleton: this screen stores plate, name and phone in it before starting the next
     * activity.
     */
    private Calculators calculators = Calculators.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lijitoubao);
        initView();
        saveActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than only in onCreate, so the list is current after
        // returning from Activity_addCar.
        getAiche();
    }

    /**
     * Afterwards activityList1 holds exactly this activity in both branches; the branches differ
     * only in their log line.
     */
    public void saveActivity() {
        if (SaveActivtyToPay.activityList1.size() == 0) {
            SaveActivtyToPay.activityList1.add(this);
            Log.d("lkw", "saveActivity: 立即投保页面");
        } else {
            SaveActivtyToPay.activityList1.clear();
            SaveActivtyToPay.activityList1.add(this);
            Log.d("lkw", "saveActivity: 立即投保之前不为空");
        }
    }

    private void initView() {


        findViewById(R.id.ac_lijitoubao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_lijitoubao_name = (EditText) findViewById(R.id.et_lijitoubao_name);
        et_lijitoubao_phone = (EditText) findViewById(R.id.et_lijitoubao_phone);
        ima_lijitoubao_xingshizheng = (ImageView) findViewById(R.id.ima_lijitoubao_xingshizheng);
        ima_lijitoubao_xingshizheng.setOnClickListener(this);
        tv_lijitoubao_shangchuanshili = (TextView) findViewById(R.id.tv_lijitoubao_shangchuanshili);
        tv_lijitoubao_shangchuanshili.setOnClickListener(this);
        btn_lijitoubao = (Button) findViewById(R.id.btn_lijitoubao);
        btn_lijitoubao.setOnClickListener(this);
        tv_lijitoubao_xuanzeCar = (TextView) findViewById(R.id.tv_lijitoubao_xuanzeCar);
        tv_lijitoubao_xuanzeCar.setOnClickListener(this);
        sp_lijitoubao = (Spinner) findViewById(R.id.sp_lijitoubao );
        et_lijitoubao_carMember = (EditText) findViewById(R.id.et_lijitoubao_carMember);


        /**
         * 图片显示，将保存的图片文件显示到ImageView中
         */

        file = new File(Tools.getSDCardBasePath(this) + "/imageLijitoubao.png");
        // The file == null test never holds after a constructor call; only the exists() check
        // decides, and the return just skips showing a preview.
        if (file == null || !file.exists())
            return;
        // Caching is disabled because the image is always written to the same file name, so a
        // cached bitmap would show an earlier photo.
        Picasso.with(this)
                .load(file)
                .memoryPolicy(MemoryPolicy.NO_CACHE)//禁用内存缓存
                .networkPolicy(NetworkPolicy.NO_CACHE)//禁止硬盘缓存
                .into(ima_lijitoubao_xingshizheng);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_lijitoubao_xuanzeCar:
                if (list.size() != 0) {
                    showPopupWindow();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您还未添加车辆信息哦");
                    builder.setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(ActivityLijitoubao.this, Activity_addCar.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.create();
                    builder.show();
                }
                break;
            case R.id.ima_lijitoubao_xingshizheng:
                popupWindowChoseImage();
                break;
            case R.id.tv_lijitoubao_shangchuanshili:
                /**
                 * 显示  上传示例的  PopupWindow
                 */
                popupWindowShangchuanshili();
                break;
            case R.id.btn_lijitoubao:
                /**
                 * 点击"立即投保",将车牌号封装到 Calculators 对象中，然后判断是否满足 车牌+手机号+已上传的行驶证，是否为空或者格式是否正确。
                 */
                String str_sp_content=sp_lijitoubao.getSelectedItem().toString();
                String str_et_content= et_lijitoubao_carMember.getText().toString();

                calculators.setPlate(str_sp_content + str_et_content);

                litoubaoBtn();
                break;
        }
    }

    /**
     * Checks in a fixed order and shows only the first failing message: all three text fields
     * non-empty, plate suffix exactly 6 characters, photo file present, phone exactly 11
     * characters. For example, name "a", suffix "B12345", photo present and phone "1380000000" (10
     * characters) stops at the phone-format toast.
     */
    private void litoubaoBtn() {
        if (!et_lijitoubao_name.getText().toString().equals("") &&
                !et_lijitoubao_phone.getText().toString().equals("") &&
                !et_lijitoubao_carMember.getText().toString().equals("")) {

            // Length counts characters, so a suffix of "B1234" (5) or "B123456" (7) is rejected
            // here.
            if (et_lijitoubao_carMember.getText().toString().length() != 6) {
                showToast("车牌号输入有误",this);
            }else {


                // Looked up again at submit time, so a photo saved after onCreate is still found.
                file = new File(Tools.getSDCardBasePath(this) + "/imageLijitoubao.png");
                if (file == null || !file.exists()) {
                    showToast("请上传图片",this);
                }else {
                    String string = et_lijitoubao_phone.getText().toString();
                    if (string.length() != 11) {
                        showToast("请输入正确格式的手机号",this);
                    }else {
                        // 封装需要的姓名和电话信息到 Calculators中。
                        calculators.setU_name(et_lijitoubao_name.getText().toString());
                        calculators.setU_tel_num(et_lijitoubao_phone.getText().toString());
            /*
            跳转到  在线计算页面
             */
                        Intent intent = new Intent(this, ActivityPaysureCal.class);
                        // File is Serializable, so it can travel as an Intent extra; the type "0"
                        // extra is a fixed value sent with every submit.
                        intent.putExtra("file", file);
                        intent.putExtra("type", "0");
                        startActivity(intent);
                    }
                }
            }
        } else {
            showToast("请将内容填写完整",this);
        }
    }

    /**
     * Shows the upload-example layout centred and dims the window; the dismiss listener restores
     * full opacity.
     */
    private void popupWindowShangchuanshili() {
        view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow_shangchuanshili, null);
        // This inflated layout is never attached; it is only passed to showAtLocation as the view
        // argument.
        view = LayoutInflater.from(this).inflate(R.layout.activity_modify_data, null);
        final PopupWindow popup = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
    /**
     * 创建弹出选择图片方式的PopupWindow
     */
    public void popupWindowChoseImage() {
        view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow_chose_image, null);
        bt_popupwindow_paizhao = (Button) view_pop.findViewById(R.id.bt_popupwindow_paizhao);
        bt_popupwindow_xiance = (Button) view_pop.findViewById(R.id.bt_popupwindow_xiance);
        bt_popupwindow_cancle = (Button) view_pop.findViewById(R.id.bt_popupwindow_cancle);
        view = LayoutInflater.from(this).inflate(R.layout.activity_modify_data, null);
        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view_pop);
        //拍照的监听
        bt_popupwindow_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImageFromCamera();
                popupWindow.dismiss();
            }
        });
        //相册的监听
        bt_popupwindow_xiance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
                getAlbum.setType("image/*");
                // Gallery results are read from data.getData() in onActivityResult, not from a
                // returned bitmap.
                getAlbum.putExtra("return-data", true);
                startActivityForResult(getAlbum, REQUEST_CODE_IMAGE);
                popupWindow.dismiss();
            }
        });
        //取消的监听
        bt_popupwindow_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Dims or undims the entire activity window: 0.5f while a popup is open, 1f in every popup's
     * dismiss listener.
     */
    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 拍照获取图片
     */
    protected void getImageFromCamera() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full-size image to this cache-dir path; onActivityResult rebuilds
        // the same path instead of reading the returned Intent.
        Uri uri = Uri.fromFile(new File(getExternalCacheDir() + "/imageLijitoubao.png"));
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(getImageByCamera, REQUEST_CODE_CAMEIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow: gallery (3) or camera (4) leads to doCropPhoto, and crop (5) decodes the cropped
        // file into the ImageView.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 图片裁减后  设置ImageView的显示图片
         */

        if (requestCode == REQUEST_CODE_CROP) {
            // Crop completion is judged by a non-null Intent, not by resultCode; the bitmap is
            // then read from the file the crop wrote.
            if (data != null) {
                //裁减后的图片保存在缓存目录下的 “imageLijitoubao.png” 中。
                photo = BitmapFactory.decodeFile(getExternalCacheDir() + "/imageLijitoubao.png");
                ima_lijitoubao_xingshizheng.setImageBitmap(photo);
            }
        } else if (requestCode == REQUEST_CODE_CAMEIA && resultCode == RESULT_OK) {
            uri = Uri.fromFile(new File(getExternalCacheDir() + "/imageLijitoubao.png"));
            // Uri.fromFile returns a Uri object here, so this check never rejects it.
            if (uri != null) {
                //裁减图片
                doCropPhoto(uri);
            }
        } else if (requestCode == REQUEST_CODE_IMAGE) {
            // A cancelled gallery pick returns null data, so no crop starts.
            if (data != null) {
                uri = data.getData();
                doCropPhoto(uri);
                Log.d("lkw", "onActivityResult: " + uri.toString());
            }
        }
    }

    protected void doCropPhoto(Uri uri) {
        Intent getIntent = getCropImageIntent(uri);
        startActivityForResult(getIntent, REQUEST_CODE_CROP);
    }

    /**
     * Aspect ratio and output size match the ImageView's current pixel size, e.g. a 600x400 view
     * asks for a 600:400 crop returned as 600x400, so the result fills the preview without
     * rescaling.
     */
    public Intent getCropImageIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", ima_lijitoubao_xingshizheng.getWidth());
        intent.putExtra("aspectY", ima_lijitoubao_xingshizheng.getHeight());
        intent.putExtra("outputX", ima_lijitoubao_xingshizheng.getWidth());
        intent.putExtra("outputY", ima_lijitoubao_xingshizheng.getHeight());
        tempuri = getTempUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
        // With return-data false the cropped image goes only to EXTRA_OUTPUT, which is why the
        // crop branch decodes the file.
        intent.putExtra("return-data", false);
        return intent;
    }

    private Uri getTempUri() {
        Uri tempPhotoUri = Uri.fromFile(getTempFile());
        return tempPhotoUri;
    }
    /**
     * createNewFile only creates the file if it is missing; an IOException is ignored and the File
     * is returned either way.
     */
    private File getTempFile() {
        File f = new File(getExternalCacheDir(), "/imageLijitoubao.png");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        return f;
    }
    /**
     * Shows a progress dialog, then on a background thread sends the user's uid as base64-encoded
     * JSON in paramJson together with the access token; both callbacks dismiss the dialog.
     */
    private void getAiche() {
        showProgressDialog();
        final OkHttpManager ok = OkHttpManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base = "{\"uid\":\"" + UserBean.getInstance().getUID() + "\"}";
                String param = Base64Utils.getBase64(base);

                ok.getOnlyUIDGetHttp("http://203.0.113.10/jtxc/api.php/Car" + "/my_car?paramJson=" + param + "" +
                        "&access_token=" + UserBean.getInstance().getAccess_token(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        dismissProgressDialog();
                        showToast("无法连接到服务器",ActivityLijitoubao.this);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        dismissProgressDialog();

                        json_data =response.body().string();
                        // The server body is itself base64; it is decoded here before being parsed
                        // as JSON.
                        json_data = ParseData.base64Parse(json_data);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject json_date = null;
                                try {
                                    json_date = new JSONObject(json_data);
                                    String code = json_date.optString("code");

                                    // Code 200 rebuilds the list, 499 goes to Tools.token, and any
                                    // other code shows the server's message text.
                                    if (code.equals("200")) {

                                        // getJSONArray throws before the list is cleared when
                                        // "data" is missing, so the old list then survives; the
                                        // catch only prints the exception.
                                        JSONArray json = json_date.getJSONArray("data");
                                        if(list.size()!=0){
                                            list.clear();
                                        }
                                        for (int i = 0; i < json.length(); i++) {

                                            MyCar myCar = new MyCar();
                                            JSONObject jsonObject = json.optJSONObject(i);
                                            /** 车辆编号 id */
                                            String id = jsonObject.optString("id");
                                            myCar.setId(id);
                                        /* 车品牌 brand  */
                                            myCar.setCarBrand(jsonObject.optString("Brand"));
                                        /* 车牌号 plate_num  */
                                            myCar.setCarMember(jsonObject.optString("Plate_num"));
                                        /*车架号  vin_no */
                                            myCar.setCarFrameMember(jsonObject.optString("VIN_NO"));
                                        /* 发动机引擎号  engine_no */
                                            myCar.setEngineNumber(jsonObject.optString("Engine_No"));
                                        /* 车型 model */
                                            myCar.setCarType(jsonObject.optString("Model"));
                                        /* regdate 注册日期 */
                                            myCar.setRegdate(jsonObject.optString("Regdate"));

                                            // Every fetched car starts unselected.
                                            myCar.setChooseState(false);
                                            list.add(myCar);
                                        }
                                        Log.d("lkw", list.toArray().toString());

                                    } else if (code.equals("499")) {
                                        Tools.token(ActivityLijitoubao.this);
                                    } else {
                                        Toast.makeText(ActivityLijitoubao.this, json_date.optString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }


    /**
     * 显示车辆信息的popupWindow
     */
    private void showPopupWindow() {
        // Lists the cars through AdapterPopwindowChooseYuyue; the confirm button copies the chosen
        // plate back into the spinner and text field.
        View view_pop = LayoutInflater.from(this).inflate(R.layout.popupwindow_chooseyuyue, null);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_choose_yu_yue, null, false);
        ImageView iv_popupwindow_back = (ImageView) view_pop.findViewById(R.id.iv_popupwindow_yuyue_back);
        TextView tv_popupwindow_sure = (TextView) view_pop.findViewById(R.id.tv_popupwindow_yuyue_sure);
        ListView lv_popupwindow_create = (ListView) view_pop.findViewById(R.id.lv_popupwindow_yuyue);

        final AdapterPopwindowChooseYuyue adapter = new AdapterPopwindowChooseYuyue(list, this);
        lv_popupwindow_create.setAdapter(adapter);

        lv_popupwindow_create.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The choice is kept in a static field of ActivityChooseYuYue, not in this popup,
                // so it is shared across screens and remains set after the popup closes.
                ActivityChooseYuYue.XZ_POSITION = i;
                // Redraws the rows so the adapter can mark the newly selected row.
                adapter.notifyDataSetChanged();
            }
        });

        // Unlike the two photo popups this one wraps its content, and it is centred over the
        // unattached activity_choose_yu_yue view.
        final PopupWindow popupWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //0.0-1.0
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        /**
         * 设置popupWindow的消失的监听事件
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        iv_popupwindow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


        tv_popupwindow_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* 关闭弹窗，并将选中车辆的车牌号填入输入框 */
                popupWindow.dismiss();
                // Position i in this array is used as spinner position i, so the spinner's entries
                // must keep this exact order.
                String[] data = new String[]{"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂",
                        "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
                // Reads the list entry at the shared static position; the full plate also goes to
                // Calculators before it is split.
                String xz_carmember = list.get(ActivityChooseYuYue.XZ_POSITION).getCarMember();
                Log.d("lkw", "onClick: " + xz_carmember);
                calculators.setPlate(xz_carmember);
                // The first character is the province prefix and the rest is the suffix, e.g.
                // "粤B12345" gives "粤", which selects position 4, and "B12345", which passes the
                // 6-character check.
                String xz_carmember_start = xz_carmember.substring(0, 1);
                Log.d("lkw", "onClick: " + xz_carmember_start);
                String xz_carmember_end = xz_carmember.substring(1);
                // The entries are distinct, so at most one position matches; with no match the
                // spinner keeps its current selection.
                for (int i = 0; i < data.length; i++) {
                    if (xz_carmember_start.equals(data[i])) {
                        Log.d("lkw", "onClick: ----" + i + "-----" + data[i]);
                        sp_lijitoubao.setSelection(i);
                    }
                }
                et_lijitoubao_carMember.setText(xz_carmember_end);

            }
        });

    }

}
