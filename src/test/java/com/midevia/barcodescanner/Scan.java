package com.midevia.barcodescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.midevia.barcodescanner.barcode_reader.BarcodeReaderActivity;
import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.storage.DataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Scans a printed barcode through the app's own scanner screens, as a user holds it to the camera. */
class Scan {

    /** The product and customer lists in the database, as an import leaves them. */
    static void importLists(boolean withCustomers) throws Exception {
        File folder = new File(Launch.storage(), "4Pos");
        folder.mkdirs();
        Servers.writeProductFile(new File(folder, "4posplu.txt"), Servers.productList("R"));
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The files are written first and then loaded through DataManager into the database, as
        // the import does.
        database.exportProducts(new DataManager().loadProducts(RuntimeEnvironment.getApplication()));
        if (withCustomers) {
            Servers.writeCustomerFile(new File(folder, "4POSCustomerPLU.txt"));
            database.exportCustomers(new DataManager().loadCustomers(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Opens the scanner screen that scannerIntent starts, shows the camera an EAN-13 of the 12
     * digits given (the check digit is added), and returns the screen the scan opens, or null.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T ean13(Intent scannerIntent, String digits) throws Exception {
        SimpleSampleActivity scanner = Robolectric.buildActivity(SimpleSampleActivity.class, scannerIntent).setup().get();
        // The scanner screen starts BarcodeReaderActivity for a result; its intent carries the
        // focus and flash extras.
        Intent readerIntent = shadowOf(scanner).getNextStartedActivityForResult().intent;
        BarcodeReaderActivity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, readerIntent).setup().get();
        SurfaceView surface = (SurfaceView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric creates no real surface, so the callbacks are called by hand; this opens the
        // camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera field is private, so it is reached by reflection.
        Field field = BarcodeReaderActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(reader);
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), digits));

        // Hands the reader's result back to the scanner screen, as the system would when the
        // reader finishes.
        shadowOf(scanner).receiveResult(readerIntent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        Intent next = shadowOf(scanner).getNextStartedActivity();
        // null when the scan opened no further screen, for example when an alert was shown
        // instead.
        if (next == null) {
            return null;
        }
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** An NV21 preview frame: the barcode printed black on white in the middle, chroma neutral. */
    private static byte[] frame(Camera.Size size, String digits) throws Exception {
        // The code is half the frame's width and a third of its height; EAN-13 encoding adds the
        // check digit to the 12 digits.
        BitMatrix code = new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, size.width / 2, size.height / 3);
        // NV21 holds width × height luminance bytes followed by half as many chroma bytes, for
        // example 640 × 480 → 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // 128 is the neutral chroma value, so the frame has no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the code, for example (640 − 320) / 2 = 160 columns from the left.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Luminance is stored row by row, so a pixel's index is row × width + column.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
