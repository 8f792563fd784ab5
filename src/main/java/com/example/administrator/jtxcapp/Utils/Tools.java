/*
 * Persists and restores the logged-in user's data and a customer-service chat record as encoded
 * text files, caches the downloaded avatar bitmap in the external cache directory, and holds small
 * helpers for storage checks, dp/px conversion, date parsing, digit checks and phone masking. The
 * user record is written by outputUserBeanDesk into app-private storage and read back by
 * inputUserBeanDesk into the UserBean singleton; deleteUserBean, deleteImageHeader and token undo
 * that state. All methods but one are static; saveBitmapToSDCardPrivateCacheDir needs an instance.
 */
package com.example.administrator.jtxcapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.helper.Base64Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {


    /**
     * 将登录的信息，存储至应用私有目录中
     *
     * @param userBean
     * @param context
     */

    public static void outputUserBeanDesk(UserBean userBean, Context context) {
        try {
            // Always writes to the app-private file; the external-storage copy is only read as a
            // fallback and removed below.
            OutputStream outputStream = new FileOutputStream(userBeanFile(context));
            String s = userBean.toString();
            Log.d("lkw", "outputMerchantBeanDesk: 写加密前数据");

            // The UTF-8 bytes of UserBean.toString() are passed through the same-package
            // Base64.encode, and inputUserBeanDesk expects that text to be JSON with the keys it
            // reads.
            s= Base64.encode(s.getBytes("utf-8"));
            Log.d("lkw", "outputMerchantBeanDesk: 写加密数据");
            BufferedWriter object_out = new BufferedWriter(new OutputStreamWriter(outputStream));
            object_out.write(s);
            object_out.flush();
            object_out.close();
            // Reached only after the new file was written without an exception, so a failed write
            // leaves any external-storage copy in place for inputUserBeanDesk to fall back on.
            legacyUserBeanFile().delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("lkw", "outputUserBeanDesk: " + e.getMessage());
        } catch (IOException e) {
            Log.d("lkw", "outputUserBeanDesk: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 读取应用私有目录中的文件，并且将东西放在内存管理者的实体类中。
     *
     * @param context
     * @return
     */

    public static UserBean inputUserBeanDesk(Context context) {
        StringBuilder stringBuilder
                = new StringBuilder();
        String s = null;
        try {
            File file = userBeanFile(context);
            // If the private file has never been written, the copy in external storage is tried
            // instead; if neither exists, the FileNotFoundException is caught and the builder
            // stays empty.
            if (!file.exists()) {
                file = legacyUserBeanFile();
            }
            InputStream inputStream = new FileInputStream(file);
           BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line file is joined into one string
                // before decoding.
                stringBuilder.append(str);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("lkw", "inputUserBeanDesk:        " + "已经读出");

        if (stringBuilder != null) {
            s=String.valueOf( stringBuilder);
            Log.d("lkw", "inputMerchantBeanDesk: 读解密前数据");

        }

        if(s!=null) {

            try {
                String fromBase64 = Base64Utils.getFromBase64(s);
                Log.d("lkw", "inputMerchantBeanDesk: 获取的解密后的数据");
                if (fromBase64!=null) {
                    // optString returns an empty string for any key missing from the JSON, so
                    // absent fields become empty rather than null on the singleton.
                    JSONObject json_data = new JSONObject(fromBase64);
                    UserBean u = UserBean.getInstance();
                    u.setUID(json_data.optString("UID"));
                    u.setUserName(json_data.optString("userName"));
                    u.setPassword(json_data.optString("password"));
                    u.setShow_name(json_data.optString("show_name"));
                    u.setTrue_name(json_data.optString("true_name"));
                    u.setSex(json_data.optString("sex"));
                    u.setU_info(json_data.optString("u_info"));
                    u.setHeader(json_data.optString("header"));
                    u.setAccess_token(json_data.optString("access_token"));
                    u.setPay_password(json_data.optString("pay_password"));
                    u.setInvcode(json_data.optString("invcode"));

                    Log.d("lkw", "inputMerchantBeanDesk: 读取数据保存至实体类");
                    // Both this return and the one at the end give UserBean.getUserBean(), so
                    // callers get that value whether or not the file could be read and parsed; on
                    // failure the singleton's fields are left untouched.
                    return UserBean.getUserBean();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("lkw","inputMerchantBeanDesk:读取的数据 ");
        return UserBean.getUserBean();
    }


    /**
     * 删除信息
     *
     * @param context
     * @return
     */
    public static boolean deleteUserBean(Context context) {
        UserBean.setUserBean(null);
        File file = userBeanFile(context);
        Log.d("lkw", "deleteUserBean:     删除成功");
        // The non-short-circuit | makes both deletes run even when the first succeeds, and the
        // result is true if either file was removed.
        return file.delete() | legacyUserBeanFile().delete();

    }

    /**
     * Same file name as the external-storage location, placed under the app's private files
     * directory.
     */
    private static File userBeanFile(Context context) {
        return new File(context.getFilesDir(), "JTXC");
    }

    private static File legacyUserBeanFile() {
        return new File(Environment.getExternalStorageDirectory(), "JTXC");
    }

    /**
     * Performs a blocking HTTP request on the calling thread, so it must be called off Android's
     * main thread. On a 200 response the decoded bitmap is saved as image.png in the external
     * cache, the file deleteImageHeader removes; other responses and undecodable bodies save
     * nothing.
     */
    public static void getBitMapFromUrl(String URL, final Context context) {

        URL htmlUrl;
        URLConnection URLConnection;

        try {
            htmlUrl = new URL(URL);
            URLConnection = htmlUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) URLConnection;

            int responseCode = httpConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream input = httpConnection.getInputStream();
                Bitmap bm = BitmapFactory.decodeStream(input);
                input.close();
                if (bm != null) {
                    Log.d("lkw", "getBitMapFromUrl: 读取头像成功");
                    readBitmapToByteArray(bm, "/image.png", context);
                    Log.d("lkw", "getBitMapFromUrl: 写入头像成功");
                }

            }
            httpConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG into the external cache directory; name is appended to the path as
     * a string, so it must start with a separator, as in "/image.png" giving "<cache>/image.png".
     */
    public static File readBitmapToByteArray(Bitmap bitmap, String name, Context context) {
        BufferedOutputStream bos = null;
        File path = context.getExternalCacheDir();
        if (!path.exists()) {
            path.mkdir();
        }
        File myCaptureFile = null;
        FileOutputStream fos = null;

        try {
            myCaptureFile = new File(path + name);
            Log.d("lkw", "readBitmapToByteArray: " + path + "--->" + name);
            fos = new FileOutputStream(myCaptureFile);
            bos = new BufferedOutputStream(fos);

            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The File object is created before the stream is opened, so it is returned even when
        // opening the stream failed and nothing was written.
        return myCaptureFile;
    }

    public static byte[] readImageFromSdcard(String filePathName) {
        byte[] bt = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePathName);
            // The array is sized from available() and filled by a single read; if the file cannot
            // be opened, null is returned.
            int lenght = in.available();
            // 创建byte数组
            bt = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(bt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bt;
    }

    public static boolean deleteImageHeader(Context context) {
        // Besides removing the cached avatar, this also clears the in-memory user singleton, like
        // deleteUserBean.
        UserBean.setUserBean(null);
        File file = new File(context.getExternalCacheDir() + "", "image.png");
        Log.d("lkw", "deleteUserBean:     删除成功");
        return file.delete();

    }

    /**
     * Removes imageTemp.png from the external cache; nothing in these files writes that name.
     */
    public static boolean deleteImageHeaderTemp(Context context) {
        File file = new File(context.getExternalCacheDir() + "", "imageTemp.png");
        return file.delete();
    }

    /**
     * 方法描述:将图片保存到本地
     *
     * @param bm
     * @param context
     * @param fileName 返回值 boolean
     */
    public boolean saveBitmapToSDCardPrivateCacheDir(Bitmap bm, final String fileName,
                                                     Context context) {
        if (isSDCardMounted()) {
            BufferedOutputStream bos = null;
            Log.d("lkw", "saveBitmapToSDCardPrivateCacheDir:  " + context.getExternalCacheDir());
            File fileDir = new File(context.getExternalCacheDir() + "");
            try {
                bos = new BufferedOutputStream(new FileOutputStream(new File(fileDir, fileName)));
                // The format follows the file name: "a.png" or "a.PNG" is saved as PNG, any other
                // name such as "a.jpg" as JPEG, both at quality 100.
                if (fileName != null && (fileName.contains(".png") || fileName.contains(".PNG"))) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                } else {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                bos.flush();

            } catch (Exception e) {
                e.printStackTrace();
                // False is returned on any exception while writing and when external storage is
                // not mounted; true only after the flush succeeded.
                return false;
            } finally {
                try {
                    if (bos != null)
                        bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        return true;

    }

    /**
     * 方法描述:检查外存空间是否可用 (方法)
     *
     * @return boolean 返回值
     */
    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 方法描述:得到手机外存的全路径名 (方法)
     *
     * @param context 返回值 String
     */
    public static String getSDCardBasePath(Context context) {
        String basePath = null;
        if (isSDCardMounted()) {
            // Returns null when external storage is not mounted, so callers must check before
            // building paths from it.
            basePath = context.getExternalCacheDir().toString();
        }
        return basePath;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole value, for example 75 px at
        // density 2.0 gives 37.5 + 0.5 = 38 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction, for example 10 dp at density 1.5 gives 15 + 0.5 =
        // 15.5, cast to 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static long dateToStamplong(String s) throws ParseException {
        // The date-only pattern gives midnight of that day in the device's default time zone,
        // returned as milliseconds since the epoch; text that does not match throws ParseException
        // to the caller.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return ts;
    }

    public static boolean isNumeric(String str) {
        // The * quantifier also accepts zero digits, so an empty string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static StringBuilder getphoneNumber(String string) {
        StringBuilder stringBuilder = null;
        if (!TextUtils.isEmpty(string)) {
            // Strings of six characters or fewer, and empty or null strings, return null rather
            // than a builder.
            if (string.length() > 6) {
                stringBuilder = new StringBuilder();
                for (int i = 0; i < string.length(); i++) {
                    char c = string.charAt(i);
                    // Characters at indices 3 to 6 become asterisks, for example "13812345678"
                    // becomes "138****5678"; a seven-character input ends in four asterisks.
                    if (i >= 3 && i <= 6) {
                        stringBuilder.append('*');
                    } else {
                        stringBuilder.append(c);
                    }
                }
            }
        }
        return stringBuilder;
    }


    public static void token(final Activity context) {
        // Only the toast is posted to the UI thread; the deletions and the login start below run
        // at once on the calling thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "登录已超时，请重新登录", Toast.LENGTH_SHORT).show();
            }
        });
        // Clears the cached avatar, the user singleton and both stored user files before sending
        // the user to the login screen.
        Tools.deleteImageHeader(context);
        Tools.deleteUserBean(context);

        context.startActivity(new Intent(context, Activity_login.class));
    }


    /**
     * 将客服聊天数据保存至sd卡中
     * @param jsonObject
     * @param context
     */

    public static void outputKeFuRecode(String jsonObject, Context context) {
        try {
            File path = context.getExternalCacheDir();
            // The chat record goes to the external cache directory as JtxcKeFu and is encoded the
            // same way as the user file.
            OutputStream outputStream = new FileOutputStream(new File(path, "JtxcKeFu"));
            String s = jsonObject;
            Log.d("lkw", "outputMerchantBeanDesk: 写加密前数据"+s);

            s= Base64.encode(s.getBytes("utf-8"));
            Log.d("lkw", "outputMerchantBeanDesk: 写加密数据"+s);
            BufferedWriter object_out = new BufferedWriter(new OutputStreamWriter(outputStream));
            object_out.write(s);
            object_out.flush();
            object_out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("lkw", "outputUserBeanDesk: " + e.getMessage());
        } catch (IOException e) {
            Log.d("lkw", "outputUserBeanDesk: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static String inputKeFuRecode(Context context) {
        StringBuilder stringBuilder
                = new StringBuilder();
        String s = null;
        try {
            File path = context.getExternalCacheDir();
            InputStream inputStream = new FileInputStream(new File(path, "JtxcKeFu"));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("lkw", "inputUserBeanDesk:        " + "已经读出");

        if (stringBuilder != null) {
            s=String.valueOf( stringBuilder);
            Log.d("lkw", "inputMerchantBeanDesk: 读解密前数据"+s);

        }

        if(s!=null) {
            try {
                // Reverses the encoding used by outputKeFuRecode and returns the text as UTF-8;
                // the null return below is reached when that decoding throws
                // UnsupportedEncodingException.
                String fromBase64 = new String(Base64.decode(s), "utf-8");
                Log.d("lkw", "inputMerchantBeanDesk: 获取的解密后的数据" + fromBase64);
                return fromBase64;
            }  catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Log.d("lkw","inputMerchantBeanDesk:读取的数据 ");
        return null;
    }

}
