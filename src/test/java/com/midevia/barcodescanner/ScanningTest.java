/*
 * End-to-end Robolectric tests of the scanning modes. Each test loads the product list into the
 * database with Scan.importLists, and for invoices the customer list as well. It then opens the
 * main screen, clicks a mode's entry and hands the scanner intent that entry starts to Scan.ean13,
 * which shows the camera a drawn EAN-13 and returns the screen the scan leads to. The tests check
 * that screen's fields and the JSON file written under 4Pos. Product entries start at index 1; in
 * an invoice the customer is at index 1 and the products follow it.
 */
package com.midevia.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.midevia.barcodescanner.database.DatabaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    private static final String MILK = "600123456789";
    private static final String BREAD = "600987654321";

    /** Clicks a main screen entry and returns the intent it starts the scanner with. */
    private static Intent entry(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Entries start the scanner for a result, so the intent is read with
        // getNextStartedActivityForResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void enterQuantity(ProductScannedDetail detail, String quantity) {
        ((EditText) detail.findViewById(R.id.et_product_quantity)).setText(quantity);
    }

    private static String latestAlert() {
        // Some alerts only come up after the looper runs, so this waits; tests call
        // ShadowAlertDialog.reset first so that an old alert cannot answer.
        Launch.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The one file in the folder whose name starts with prefix, as JSON. */
    private static JSONArray file(String folder, String prefix) throws Exception {
        File[] files = new File(Launch.storage(), "4Pos/" + folder).listFiles((dir, name) -> name.startsWith(prefix));
        // Exactly one matching file is required, so a save that splits or repeats a file fails
        // here.
        assertEquals(1, files.length);
        return new JSONArray(new String(Files.readAllBytes(files[0].toPath())));
    }

    private static void save(String folder, String prefix, int entry) throws Exception {
        Scan.importLists(false);
        MainActivity main = Launch.mainScreen();
        // Scan.ean13 adds the check digit to the 12 digits, which gives the 13-digit code the
        // product list holds.
        ProductScannedDetail detail = Scan.ean13(entry(main, entry), MILK);

        assertEquals("Milk 1L", text(detail, R.id.tv_product_description));
        // Cost price comes first, then selling price, each with the R currency from the product
        // list.
        assertEquals("R 10.00 / R 12.50", text(detail, R.id.tv_product_costPrice));
        enterQuantity(detail, "3");
        detail.findViewById(R.id.bt_save).performClick();

        JSONArray saved = file(folder, prefix);
        assertEquals("Milk 1L", saved.getJSONObject(1).getString("Description"));
        // The typed 3 is written with two decimals.
        assertEquals("3.00", saved.getJSONObject(1).getString("Quantity"));
        assertTrue(detail.isFinishing());
        // After saving, no product in the database still carries a counted quantity.
        assertTrue(new DatabaseHelper(detail).getInStockProductsAndReset().isEmpty());
    }

    @Test
    public void stockTakeWritesTheCountedProduct() throws Exception {
        save("4POS Scanned Files", "Handheld_", R.id.tv_scan);
    }

    @Test
    public void captureOrderWritesAnOrderFile() throws Exception {
        save("4POS Order Files", "Order_", R.id.tv_order);
    }

    @Test
    public void stockTakeSavesASecondApartKeepTheirOwnFiles() throws Exception {
        Scan.importLists(false);
        MainActivity main = Launch.mainScreen();
        for (String code : new String[] {MILK, BREAD}) {
            ProductScannedDetail detail = Scan.ean13(entry(main, R.id.tv_scan), code);
            enterQuantity(detail, "4");
            detail.findViewById(R.id.bt_save).performClick();
            // There is a pause of over a second between the saves, and each save must still make
            // its own file, which gives two files.
            Thread.sleep(1100);
        }
        assertEquals(2, new File(Launch.storage(), "4Pos/4POS Scanned Files").list().length);
    }

    @Test
    public void keyboardDoneKeepsTheQuantitySoTwoScansAddUp() throws Exception {
        Scan.importLists(false);
        MainActivity main = Launch.mainScreen();
        ProductScannedDetail first = Scan.ean13(entry(main, R.id.tv_scan), MILK);
        enterQuantity(first, "2");
        ((EditText) first.findViewById(R.id.et_product_quantity)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        ProductScannedDetail second = Scan.ean13(shadowOf(first).getNextStartedActivity(), MILK);
        enterQuantity(second, "3");
        second.findViewById(R.id.bt_save).performClick();

        assertEquals("5.00", file("4POS Scanned Files", "Handheld_").getJSONObject(1).getString("Quantity"));
    }

    @Test
    public void priceCheckShowsPricesWithTheCurrency() throws Exception {
        Scan.importLists(false);
        MainActivity main = Launch.mainScreen();
        PriceCheck check = Scan.ean13(entry(main, R.id.tv_price), BREAD);

        assertEquals("Bread", text(check, R.id.tv_product_description));
        assertEquals("R 9.00", text(check, R.id.tv_product_selling_price));
        assertEquals("R 8.00", text(check, R.id.tv_product_costPrice));
        assertEquals("0", text(check, R.id.tv_product_shrink_quantity));
        check.findViewById(R.id.bt_save).performClick();
        // The price check's button scans the next product in the same mode.
        assertEquals("PRICE_CHECK", shadowOf(check).getNextStartedActivity().getStringExtra("SCAN_MODE"));
    }

    @Test
    public void meatLabelAddsTheWeightFromThePriceAndSaves() throws Exception {
        Scan.importLists(false);
        MainActivity main = Launch.mainScreen();
        // PLU 0123 (product 123, R 50.00), label price 1250 cents
        MeatLabelDetailsActivity label = Scan.ean13(entry(main, R.id.scan_meat_products), "200123001250");

        assertEquals("Beef Mince", text(label, R.id.tv_product_description));
        // The quantity is the label price over the unit price: 12.50 / 50.00 = .25, shown without
        // a leading zero.
        assertEquals(".25", text(label, R.id.tv_product_quantity));
        // Continue scans again: PLU 0012 (product 12, R 80.00), label price 1600 cents
        label.findViewById(R.id.bt_continue).performClick();
        // Continue starts the scanner for a result, so the next label is scanned from that intent.
        label = Scan.ean13(shadowOf(label).getNextStartedActivityForResult().intent, "200012001600");
        assertEquals("Pork Ribs", text(label, R.id.tv_product_description));
        // 16.00 / 80.00 = .20.
        assertEquals(".20", text(label, R.id.tv_product_quantity));
        label.findViewById(R.id.bt_save).performClick();

        JSONArray saved = file("4POS Scanned Files", "Handheld_");
        assertEquals(".25", saved.getJSONObject(1).getString("Quantity"));
        // Both labels land in one file in scan order, and saving returns to the main screen.
        assertEquals(".20", saved.getJSONObject(2).getString("Quantity"));
        assertEquals(MainActivity.class.getName(), shadowOf(label).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invoiceGoesToTheChosenCustomerAndShowsTotals() throws Exception {
        Scan.importLists(true);
        MainActivity main = Launch.mainScreen();
        ProductScannedDetail detail = Scan.ean13(entry(main, R.id.invoice_tv), MILK);
        enterQuantity(detail, "2");
        detail.findViewById(R.id.bt_save).performClick();

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Customers are listed by toString, which is the invoice name; item 1 is the second
        // customer.
        assertEquals("Hilltop Deli", chooser.getListView().getAdapter().getItem(1).toString());
        shadowOf(chooser).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation repeats the chosen name before the invoice is written.
        assertEquals("Hilltop Deli", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishes later rather than within the click, so the test idles until
        // it does.
        Launch.idleUntil(detail::isFinishing);

        JSONArray invoice = file("4POS Scanned Files", "Invoice_");
        // The customer entry comes first, then the product line.
        assertEquals("Hilltop Deli", invoice.getJSONObject(1).getString("Customer_InvoiceName"));
        assertEquals("2.00", invoice.getJSONObject(2).getString("Quantity"));
        InvoiceActivity table = Robolectric.buildActivity(InvoiceActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TableLayout rows = table.findViewById(R.id.table_main);
        // 2.00 x 12.50 gives 25.00 in the product row, and with only one product the total in the
        // last row is the same.
        assertEquals("25.00", ((TextView) ((TableRow) rows.getChildAt(2)).getChildAt(5)).getText().toString());
        assertEquals("25.00", ((TextView) ((TableRow) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(5))
                .getText().toString());
    }

    @Test
    public void cancellingTheCustomerChoiceKeepsTheQuantityAndScansOn() throws Exception {
        Scan.importLists(true);
        MainActivity main = Launch.mainScreen();
        ProductScannedDetail detail = Scan.ean13(entry(main, R.id.invoice_tv), MILK);
        enterQuantity(detail, "2");
        detail.findViewById(R.id.bt_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling keeps the typed 2 on the product in the database, looked up by its 13-digit
        // code, and starts the invoice scanner again.
        assertEquals("2.00", new DatabaseHelper(detail).findProductByBarcode(MILK + "9").getQuantity());
        assertEquals("INVOICE", shadowOf(detail).getNextStartedActivity().getStringExtra("SCAN_MODE"));
    }

    @Test
    public void orderThatCannotBeWrittenSaysSo() throws Exception {
        Scan.importLists(false);
        // A plain file takes the order folder's name, so the order file cannot be written there.
        new File(Launch.storage(), "4Pos/4POS Order Files").createNewFile();
        MainActivity main = Launch.mainScreen();
        ProductScannedDetail detail = Scan.ean13(entry(main, R.id.tv_order), MILK);
        enterQuantity(detail, "3");
        detail.findViewById(R.id.bt_save).performClick();
        assertEquals("The file could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quantitiesAreRecordedWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, which must not reach the saved quantities.
        Locale.setDefault(Locale.GERMANY);
        try {
            Scan.importLists(false);
            // The meat label screen is started directly with a full 13-digit label, which skips
            // the camera.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeatLabelDetailsActivity.class)
                    .putExtra("contents", "2001230012502").putExtra("SCAN_MODE", "MEAT_LABEL");
            MeatLabelDetailsActivity label = Robolectric.buildActivity(MeatLabelDetailsActivity.class, intent).setup().get();
            assertEquals(".25", text(label, R.id.tv_product_quantity));

            MainActivity main = Launch.mainScreen();
            ProductScannedDetail detail = Scan.ean13(entry(main, R.id.tv_scan), MILK);
            enterQuantity(detail, "3");
            detail.findViewById(R.id.bt_save).performClick();
            JSONArray saved = file("4POS Scanned Files", "Handheld_");
            assertEquals("3.00", saved.getJSONObject(1).getString("Quantity"));
            // The .25 from the earlier meat label is saved in the same file as the milk, and both
            // are written with a dot.
            assertEquals(".25", saved.getJSONObject(2).getString("Quantity"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void zeroOrEmptyQuantityAndUnknownCodesAreRefused() throws Exception {
        Scan.importLists(true);
        MainActivity main = Launch.mainScreen();
        ProductScannedDetail detail = null;
        for (int mode : new int[] {R.id.tv_scan, R.id.invoice_tv}) {
            detail = Scan.ean13(entry(main, mode), MILK);
            // Zero, empty and a lone point are each refused, in both the stock-take and the
            // invoice modes.
            for (String quantity : new String[] {"0", "", "."}) {
                enterQuantity(detail, quantity);
                detail.findViewById(R.id.bt_save).performClick();
                assertEquals(detail.getString(R.string.alert_quantity_validation_msg), latestAlert());
                // The reset makes the next latestAlert wait for a new alert instead of reading
                // this one.
                ShadowAlertDialog.reset();
            }
        }
        // None of the refused quantities reached the database.
        assertTrue(new DatabaseHelper(detail).getInStockProductsAndReset().isEmpty());

        ShadowAlertDialog.reset();
        // A code that is not in the product list gives the not-exist alert, both in stock take and
        // in price check.
        Scan.ean13(entry(main, R.id.tv_scan), "400000000001");
        assertEquals(detail.getString(R.string.alert_product_not_exist), latestAlert());
        ShadowAlertDialog.reset();
        PriceCheck check = Scan.ean13(entry(main, R.id.tv_price), "400000000001");
        assertEquals(detail.getString(R.string.alert_product_not_exist), latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK closes the price check once the looper runs, and it restarts the scanner in
        // price-check mode.
        Launch.idleUntil(check::isFinishing);
        assertEquals("PRICE_CHECK", shadowOf(check).getNextStartedActivity().getStringExtra("SCAN_MODE"));
    }

    @Test
    public void meatLabelOfWrongLengthOrUnknownPluIsRefused() throws Exception {
        Scan.importLists(false);
        // The cases are a label that is too short, one with a non-digit inside, and a well-formed
        // label whose PLU 0999 is not in the product list.
        String[][] cases = {{"200123001", "Please enter valid barcode"}, {"2001230012x02", "Please enter valid barcode"},
                {"2009990012502", "Product does not exist in database"}};
        for (String[] c : cases) {
            ShadowAlertDialog.reset();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeatLabelDetailsActivity.class)
                    .putExtra("contents", c[0]).putExtra("SCAN_MODE", "MEAT_LABEL");
            // The alert comes up during setup, with no camera involved.
            Robolectric.buildActivity(MeatLabelDetailsActivity.class, intent).setup();
            assertEquals(c[1], latestAlert());
        }
    }

    @Test
    public void emptyDatabaseGivesAnAlertInsteadOfTheScanner() {
        MainActivity main = Launch.mainScreen();
        main.findViewById(R.id.tv_scan).performClick();
        // With nothing imported, stock take warns that the database is empty, and invoice warns
        // that there are no customers.
        assertEquals(main.getString(R.string.alert_database_empty), latestAlert());
        main.findViewById(R.id.invoice_tv).performClick();
        assertEquals(main.getString(R.string.alert_customer_empty), latestAlert());
        // Neither entry starts the scanner.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }
}
