package com.midevia.barcodescanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        com.sun.net.httpserver.HttpServer voucherService = VoucherService.start();
        try {
            PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                    .putString("serverAddress", "127.0.0.1");
            print(Launch.mainScreen().getWindow().getDecorView());
        } finally {
            voucherService.stop(0);
            ftp.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isClickable() ? "[" : "") + ((TextView) view).getText()
                    + (view.isClickable() ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
