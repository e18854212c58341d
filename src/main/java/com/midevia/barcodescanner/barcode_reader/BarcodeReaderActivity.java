/*
 * Runs one scan: once the preview surface exists it opens the camera with the focus and flash
 * chosen through createIntent, and every preview frame goes to onPreviewFrame, which decodes it
 * with ZXing. The first frame that decodes ends the scan; otherwise frames keep coming until the
 * surface goes or the activity pauses. The camera field is shared by surfaceCreated,
 * onPreviewFrame and releaseCamera, and releaseCamera nulls it, so the three release paths can run
 * in any order and only the first one acts.
 */
package com.midevia.barcodescanner.barcode_reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * The scanner screen: shows the camera preview and decodes its frames until a barcode is found,
 * then returns RESULT_OK with that Barcode in EXTRA_BARCODE. Back returns RESULT_CANCELED.
 */
public class BarcodeReaderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    public static final String EXTRA_BARCODE = "barcode";
    private static final String EXTRA_AUTO_FOCUS = "autoFocus";
    private static final String EXTRA_USE_FLASH = "useFlash";

    /**
     * One reader serves every frame; decodeWithState keeps the format readers it sets up, and the
     * reset in the finally block clears what a frame left behind before the next one.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    public static Intent createIntent(Context context, boolean autoFocus, boolean useFlash)
    {
        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(EXTRA_AUTO_FOCUS, autoFocus);
        intent.putExtra(EXTRA_USE_FLASH, useFlash);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        // The camera is opened only in surfaceCreated, because setPreviewDisplay needs a surface
        // that already exists.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Both extras default to false, so an intent not made by createIntent keeps the
            // camera's own focus and flash modes.
            if (getIntent().getBooleanExtra(EXTRA_AUTO_FOCUS, false))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (getIntent().getBooleanExtra(EXTRA_USE_FLASH, false))
            {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
        catch (IOException | RuntimeException e)
        {
            // Camera.open throws a RuntimeException when the camera is in use, and returns null
            // when there is no back-facing camera, which makes getParameters throw; either way
            // whatever was opened is released and no frames arrive.
            Log.e("BarcodeReader", "camera not available", e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        releaseCamera();
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width * height bytes are the
     * luminance that the barcode is read from.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // The size is read from the camera on each frame; for example, a 640 x 480 preview gives a
        // luminance plane of 307200 bytes at the start of data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try
        {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            // The camera is released before finish so that no later frame can decode a second
            // result.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, barcode));
            finish();
        }
        catch (NotFoundException e)
        {
            // no barcode in this frame: wait for the next one
        }
        finally
        {
            reader.reset();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera()
    {
        if (camera != null)
        {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
