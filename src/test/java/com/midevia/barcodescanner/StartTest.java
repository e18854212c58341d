/*
 * Launches the main screen and checks four things: its version text, that three views are visible,
 * the scan label, and that a 4Pos folder exists in the storage Launch provides.
 */
package com.midevia.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMainScreenAndCreatesFolderOnceStorageIsGranted() {
        MainActivity main = Launch.mainScreen();

        assertEquals("1.0", ((TextView) main.findViewById(R.id.versionTV)).getText().toString());
        // Each of the three views must be VISIBLE; INVISIBLE or GONE fails the test.
        for (int id : new int[] {R.id.ll_main, R.id.exit, R.id.delete}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals("Stock Take", ((TextView) main.findViewById(R.id.tv_scan)).getText().toString());
        assertTrue(new File(Launch.storage(), "4Pos").isDirectory());
    }
}
