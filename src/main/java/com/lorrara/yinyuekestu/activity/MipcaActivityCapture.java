/*
 * Scans QR codes from the live camera preview. The camera is opened in `onResume` and released in
 * `onPause`. Preview starts only once both an open camera and a ready surface exist: `onResume`
 * starts it when the surface already exists, and `surfaceCreated` starts it when the camera is
 * already open. Each preview frame is decoded on the callback thread. The first frame that yields
 * text closes the camera and finishes the Activity with that text as the result.
 */
package com.lorrara.yinyuekestu.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.BaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码：相机预览的每一帧(NV21)交给zxing识别，识别到后以RESULT_OK返回，extra "result" 为二维码文字
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {

    /**
     * Non-null only between a successful `openCamera()` and `closeCamera()`.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Kept in step with the surface callbacks, so `onResume` knows whether the preview can start
     * right away.
     */
    private boolean hasSurface;
    /**
     * The preview size is captured when the camera opens, and `decode` needs it to interpret the
     * raw frame bytes.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        SurfaceView capturePreviewView = (SurfaceView) findViewById(R.id.capturePreviewView);
        surfaceHolder = capturePreviewView.getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.captureBack).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When `openCamera()` fails, it has already shown a toast and called `finish()`.
        if (openCamera() && hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera in `onPause` frees it for other apps while this screen is in the
        // background.
        closeCamera();
    }

    /**
     * 打开后置相机并设置预览回调；打不开（没有权限、被占用或没有后置相机）时提示并关闭本页
     */
    private boolean openCamera() {
        try {
            // `Camera.open()` returns null when there is no back camera and throws
            // RuntimeException when access is refused or the camera is in use. Both cases end in
            // the null check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is used only when the device lists it; otherwise the focus mode
        // stays at its default.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The preview size is never set, so frames arrive at the device's default preview size.
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // 竖屏显示
        camera.setDisplayOrientation(90);
        // This registers a repeating callback, so every preview frame is delivered until the
        // callback is cleared.
        camera.setPreviewCallback(this);
        return true;
    }

    private void startPreview() {
        try {
            // If attaching the surface fails, the exception is only printed and `startPreview()`
            // is still called.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release, so no frame is delivered for a camera that
            // no longer exists.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每一帧预览图像：识别出二维码就返回结果
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The callback arrives on the thread that called `Camera.open()`, which is the main thread
        // here, so each decode runs there.
        String text = decode(data);
        // A null result means nothing was found; the next frame is simply tried.
        if (text != null) {
            handleResult(text);
        }
    }

    /**
     * 用NV21数据的亮度部分识别二维码，识别不出返回null
     */
    private String decode(byte[] data) {
        // The leading width×height bytes of an NV21 frame are the luminance plane, and the whole
        // frame is used, without cropping or mirroring. For example, a 640×480 preview uses its
        // first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        // `HybridBinarizer` turns the luminance into black and white using local thresholds before
        // the QR reader runs.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = qrCodeReader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            // 这一帧里没有可识别的二维码
            return null;
        } finally {
            // Runs whether or not decoding succeeded, so no state carries over from one frame to
            // the next.
            qrCodeReader.reset();
        }
    }

    private void handleResult(String text) {
        // The camera closes before the result is set, so a later frame cannot trigger a second
        // result.
        closeCamera();
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Callers read the decoded text under the key "result".
        bundle.putString("result", text);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This covers the case where `onResume` opened the camera before the surface existed.
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, `onResume` waits for the next `surfaceCreated` before starting a preview.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.captureBack:
                // No result is set here, so the caller receives `RESULT_CANCELED`.
                finish();
                break;
            default:
                break;
        }
    }
}
