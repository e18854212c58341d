/*
 * Robolectric tests of the import and upload paths. They run against a real FTP server, which each
 * test starts on a temporary folder and stops afterwards, and for the voucher check against a stub
 * HTTP service. The app is pointed at this machine with or without a stored voucher number:
 * without one, the import entry first prompts for a number, and with one it goes straight to the
 * download question. Network answers arrive on the main looper, so each step waits through
 * Launch.idleUntil or waitForAlert before clicking on.
 */
package com.midevia.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.storage.DataManager;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.VoucherService;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Rule
    public TemporaryFolder ftpHome = new TemporaryFolder();

    private FtpServer ftp;

    @Before
    public void startFtp() throws Exception {
        // Each test gets a fresh FTP home from the TemporaryFolder rule, so files written by one
        // test do not reach the next.
        ftp = Servers.startFtp(ftpHome.getRoot());
    }

    @After
    public void stopFtp() {
        ftp.stop();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static AlertDialog waitForAlert(String message) {
        // All three checks are made on the latest dialog, so the wait ends only once the newest
        // alert is showing and its message includes the text.
        Launch.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message(ShadowAlertDialog.getLatestAlertDialog()).contains(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void voucherCheckAsksForANumberAndTheServiceRefusesIt() throws Exception {
        Servers.pointAppAtThisMachine("");
        HttpServer voucherService = VoucherService.start();
        try {
            MainActivity main = Launch.mainScreen();

            main.findViewById(R.id.importFile).performClick();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // An empty number is refused with a toast.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Launch.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Please Provide Valid Voucher Number", ShadowToast.getTextOfLatestToast());

            main.findViewById(R.id.importFile).performClick();
            prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("5678");
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForAlert("Invalid Voucher");
            // A refused voucher leaves the stored voucherNumber empty.
            assertEquals("", PreferenceStore.getInstance(main).getString("voucherNumber"));
        } finally {
            voucherService.stop(0);
        }
    }

    @Test
    public void importDownloadsProductsAndCustomersIntoTheDatabase() throws Exception {
        File company = Servers.companyFolder(ftpHome.getRoot());
        Servers.writeProductFile(new File(company, "4posplu.txt"), Servers.productList("R"));
        Servers.writeCustomerFile(new File(company, "4POSCustomerPLU.txt"));
        Servers.pointAppAtThisMachine(Servers.VOUCHER);
        MainActivity main = Launch.mainScreen();

        main.findViewById(R.id.importFile).performClick();
        // Three dialogs come in turn, the download question, the proceed question and the
        // data-copied notice, and each is answered Yes.
        waitForAlert("download").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert(main.getString(R.string.alert_proceed_msg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert(main.getString(R.string.alert_data_copied)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DatabaseHelper database = new DatabaseHelper(main);
        // Four products and the customer list end up in the database; the CSV file can appear
        // later than the last alert, so the test waits for it to exist.
        assertEquals(4, database.getProductCount());
        assertEquals("Corner Cafe", database.getCustomers().get(0).getInvoiceName());
        assertEquals("Milk 1L", database.findProductByBarcode("6001234567899").getDescription());
        File csvFile = new File(Launch.storage(), "4pos.csv");
        Launch.idleUntil(csvFile::exists);
        String csv = new String(Files.readAllBytes(csvFile.toPath()));
        assertTrue(csv, csv.contains("\"Bread\""));
    }

    @Test
    public void serverWithoutTheProductFileAsksForAnExport() throws Exception {
        // The company folder exists but holds no 4posplu.txt.
        Servers.companyFolder(ftpHome.getRoot());
        Servers.pointAppAtThisMachine(Servers.VOUCHER);
        MainActivity main = Launch.mainScreen();

        main.findViewById(R.id.importFile).performClick();
        waitForAlert("download").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("Please Export file from Backoffice !");
    }

    @Test
    public void serversThatDoNotAnswerLeaveNoProgressShowingAndNameTheFailure() throws Exception {
        // With FTP stopped and no voucher service started, nothing answers.
        ftp.stop();
        Servers.pointAppAtThisMachine("");
        MainActivity main = Launch.mainScreen();
        main.findViewById(R.id.importFile).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("5678");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog must first be shown and then be hidden again once the voucher
        // request fails.
        Launch.idleUntil(() -> ShadowDialog.getShownDialogs().contains(main.progressDialog));
        Launch.idleUntil(() -> !main.progressDialog.isShowing());

        // A stored voucher skips the prompt, so the FTP failure itself is reached and named in the
        // alert.
        PreferenceStore.getInstance(main).putString("voucherNumber", Servers.VOUCHER);
        main.findViewById(R.id.importFile).performClick();
        waitForAlert("download").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("Connection refused");
    }

    @Test
    public void ftpLoginMustBeAcceptedAndFileChecksFollowOneAnother() throws Exception {
        File company = Servers.companyFolder(ftpHome.getRoot());
        Servers.writeProductFile(new File(company, "4posplu.txt"), Servers.productList("R"));
        Servers.writeCustomerFile(new File(company, "4POSCustomerPLU.txt"));
        try {
            // A refused login throws from the constructor rather than giving a manager.
            new FtpManager("127.0.0.1", "YOUR_FTP_USER", "wrong");
            fail("a refused login gave a manager");
        } catch (Exception expected) {
            // refused
        }
        FtpManager manager = new FtpManager("127.0.0.1", "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
        // fileExists takes a full path on the server; the two written files are found and a
        // missing one is not.
        assertTrue(manager.fileExists("/CompanyPLU/1234/4posplu.txt"));
        assertTrue(manager.fileExists("/CompanyPLU/1234/4POSCustomerPLU.txt"));
        assertFalse(manager.fileExists("/CompanyPLU/1234/none.txt"));
        manager.disconnect();
    }

    @Test
    public void uploadAllStoresEveryFileOfBothFolders() throws Exception {
        Servers.companyFolder(ftpHome.getRoot());
        Servers.pointAppAtThisMachine(Servers.VOUCHER);
        MainActivity main = Launch.mainScreen();
        // Two scanned files and one order file, each holding its own relative path as its content.
        String[] names = {"4POS Scanned Files/Handheld_a_0101261200.txt", "4POS Scanned Files/Invoice_a_010126120000.txt",
                "4POS Order Files/Order_a_0101261200.txt"};
        for (String name : names) {
            File file = new File(Launch.storage(), "4Pos/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes());
        }

        main.findViewById(R.id.uploadallTV).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        File company = Servers.companyFolder(ftpHome.getRoot());
        // The wait ends when the company folder holds all three files and the progress dialog has
        // closed.
        Launch.idleUntil(() -> company.list().length == names.length && !progress.isShowing());
        for (String name : names) {
            String stored = new String(Files.readAllBytes(new File(company, new File(name).getName()).toPath()));
            // Comparing each file's content with its name shows that every file arrived whole and
            // under its own name.
            assertEquals(name, stored);
        }
    }

    @Test
    public void productFileCurrencyIsTakenWhenGivenAndRWhenBlankOrAbsent() throws Exception {
        File plu = new File(Launch.storage(), "4Pos/4posplu.txt");
        plu.getParentFile().mkdirs();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("4POS", 0);
        // Each case gives the currency written in the file, the expected stored currency and the
        // expected isCurrencyExist; blank and absent both fall back to R.
        String[][] cases = {{"USD", "USD", "true"}, {"  ", "R", "false"}, {null, "R", "false"}};
        for (String[] c : cases) {
            Servers.writeProductFile(plu, Servers.productList(c[0]));
            // The same file is overwritten for each case, and all four products load every time.
            assertEquals(4, new DataManager().loadProducts(RuntimeEnvironment.getApplication()).size());
            assertEquals(c[1], prefs.getString("currency", null));
            // The default passed to getBoolean is the opposite of the expected value, so a missing
            // key fails instead of passing by default.
            assertEquals(Boolean.parseBoolean(c[2]), prefs.getBoolean("isCurrencyExist", !Boolean.parseBoolean(c[2])));
        }
    }
}
