/*
 * Shows a camera preview on a SurfaceView and scans each preview frame for a QR code with ZXing,
 * writing the first decoded text into a TextView. The camera and the surface arrive independently:
 * openCamera (from onResume or a granted permission) and surfaceCreated each start the preview
 * only if the other is already present, so whichever comes second starts it. onPause releases the
 * camera and clears the field, so each resume reopens it. Once a frame decodes, the preview
 * callback is removed and scanning stops until the camera is opened again.
 */
package com.example.administrator.jtxcapp.Zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.jtxcapp.Activity.BaseActivity;
import com.example.administrator.jtxcapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：从相机预览中识别二维码（ZXing），显示扫描结果
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between a successful Camera.open and onPause. openCamera uses it as its
     * "already open" flag.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. startPreview needs it to be non-null.
     */
    private SurfaceHolder holder;
    private TextView tv_capture_result;
    /**
     * Configured once in onCreate and reused for every frame, with a reset after each attempt.
     */
    private MultiFormatReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.view_capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_capture_result = (TextView) findViewById(R.id.tv_capture_result);
        ((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
        reader = new MultiFormatReader();
        // The hints limit decoding to QR_CODE, so the reader tries no other barcode formats on
        // each frame, and they make the payload be read as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open needs the runtime CAMERA permission. When it is missing, the user's answer
        // comes back in onRequestPermissionsResult under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only CAMERA was requested, so only the first result is checked. An empty array, as when
        // the request is interrupted, counts as refusal and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void openCamera() {
        // Prevents a second open when both onResume and the permission callback reach this method.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() throws a RuntimeException when the camera cannot be connected, for
            // example when it is in use. That exception is caught below and reported with a toast.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview once it
            // arrives.
            if (holder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Log.d("lkw", "openCamera: " + e.getMessage());
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview() {
        try {
            // Rotates only what is displayed, by 90 degrees for portrait. The byte arrays passed
            // to onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d("lkw", "startPreview: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopPreview and release so that no frame is delivered
            // for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeping the holder lets openCamera start the preview later if the camera opens after the
        // surface is created.
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next surfaceCreated supplies a new holder. The camera itself is released in onPause,
        // not here.
        this.holder = null;
    }

    /**
     * 每一帧预览（NV21）：识别出二维码就显示结果并停止扫描
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame buffer matches the preview size. The source covers the whole frame, cropped
        // from (0, 0) at full width and height with no mirror flip, and reads its leading
        // luminance plane. For 640x480, that plane is the first 307200 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance values into black and white, and decodeWithState
            // reuses the hints set in onCreate.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            tv_capture_result.setText(result.getText());
            // Removing the callback ends scanning after the first result while the preview stays
            // on screen.
            camera.setPreviewCallback(null);
        } catch (ReaderException e) {
            //这一帧没有二维码，等下一帧
        } finally {
            // Clears the reader's per-decode state so each frame starts fresh, whether or not this
            // one decoded.
            reader.reset();
        }
    }
}
