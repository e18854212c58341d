package com.midevia.barcodescanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stubs.VoucherService;

/**
 * The app's start under Robolectric (README: mvn -q test -Dtest=StartApp): the servers on this
 * machine, then MainActivity from the launcher intent, storage allowed, and what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FtpServer ftp = Servers.startFtp(Files.createTempDirectory("ftp").toFile());
        HttpServer voucherService = VoucherService.start();
        // The finally block stops both servers even if the launch throws, which frees ports 21 and
        // 80 for the next run; stop(0) does not wait for running exchanges.
        try {
            PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("serverAddress", "127.0.0.1");
            print(Launch.mainScreen().getWindow().getDecorView());
        } finally {
            voucherService.stop(0);
            ftp.stop();
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE ends the walk for its whole subtree, and a
     * Button, being a TextView, prints its label too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
