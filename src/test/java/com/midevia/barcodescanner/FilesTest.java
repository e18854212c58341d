/*
 * Robolectric tests for the main screen's file entries. Results are written with
 * DataManager.exportToFile into the scanned or order folder, then either picked from the chooser
 * dialog and shown by InvoiceActivity, or checked and removed on DeleteHandheldActivity; the exit
 * confirmation is tested too. export, choose and view chain together: export returns the written
 * name, and view clicks an entry, walks the chooser with choose and builds the activity that was
 * started. Dialogs are answered through Robolectric shadows, and the main looper is idled where a
 * dialog click is handled there.
 */
package com.midevia.barcodescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.midevia.barcodescanner.model.DisplayState;
import com.midevia.barcodescanner.model.Product;
import com.midevia.barcodescanner.storage.CustomerInfo;
import com.midevia.barcodescanner.storage.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private static final String SCANNED = "4Pos/4POS Scanned Files";
    private static final String ORDERS = "4Pos/4POS Order Files";

    /** Writes a result file as the app does, and returns its name. */
    private static String export(String mode, String folder) {
        // Milk 2 at 12.5 gives a line of 25.00 and Bread 1 at 9.0 gives 9.00, so view expects a
        // total of 34.00.
        Product milk = new Product(1, "Milk 1L", "6001234567899", 10.0, 12.5, 3);
        milk.setQuantity("2.00");
        Product bread = new Product(2, "Bread", "6009876543219", 8.0, 9.0, 0);
        bread.setQuantity("1.00");
        new DataManager().exportToFile(new ArrayList<>(Arrays.asList(milk, bread)), mode, RuntimeEnvironment.getApplication());
        // Taking the first listed name assumes the export is the only file in the folder.
        return new File(Launch.storage(), folder).list()[0];
    }

    /** Picks the named entry in the file chooser that is showing. */
    private static void choose(String name) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Items are matched by their shown text, so a name must be given exactly as the chooser
        // lists it.
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf(name));
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** The table InvoiceActivity shows for the file picked from the entry. */
    private static TableLayout view(MainActivity main, int entry, String... path) {
        main.findViewById(entry).performClick();
        for (String name : path) {
            choose(name);
        }
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TableLayout table = invoice.findViewById(R.id.table_main);
        // Row 2 holds the first product and column 5 its line total; the last row holds the grand
        // total.
        assertEquals("Milk 1L", cell(table, 2, 2));
        assertEquals("25.00", cell(table, 2, 5));
        assertEquals("Bread", cell(table, 3, 2));
        assertEquals("34.00", cell(table, table.getChildCount() - 1, 5));
        return table;
    }

    @Test
    public void stockTakeFileOpensAsATable() {
        String name = export("PRODUCT_MODE", SCANNED);
        view(Launch.mainScreen(), R.id.tv_upload, name);
    }

    @Test
    public void orderFileOpensAfterGoingUpAndIntoItsFolder() {
        String name = export("CAPTURE_ORDER", ORDERS);
        // The order entry's chooser does not open in the order folder: '..' goes up to 4Pos, where
        // the order folder is listed.
        view(Launch.mainScreen(), R.id.tv_upload_order, "..", "4POS Order Files", name);
    }

    @Test
    public void invoiceFileOpensWithItsProductsAfterTheCustomer() {
        // The invoice name is set on the shared CustomerInfo before export, so the written invoice
        // carries a customer.
        CustomerInfo.getInstance().setInvoiceName("Corner Cafe");
        String name = export("INVOICE", SCANNED);
        TableLayout table = view(Launch.mainScreen(), R.id.invoice_upload_tv, name);
        assertEquals(6, table.getChildCount());
    }

    @Test
    public void fileOfTheWrongKindIsRefused() {
        String name = export("INVOICE", SCANNED);
        MainActivity main = Launch.mainScreen();
        main.findViewById(R.id.tv_upload).performClick();
        choose(name);
        // An invoice file picked from the stock-take entry gives a toast and starts no screen.
        assertEquals("Please select valid Order Files.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private static DeleteHandheldActivity deleteScreen(String... scannedFiles) throws Exception {
        for (String name : scannedFiles) {
            File file = new File(Launch.storage(), SCANNED + "/" + name);
            // The files are created empty, because only their names matter to the delete screen
            // here.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        MainActivity main = Launch.mainScreen();
        main.findViewById(R.id.delete).performClick();
        return Robolectric.buildActivity(DeleteHandheldActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static ListView rows(DeleteHandheldActivity screen) {
        ListView list = screen.findViewById(R.id.list_view_with_checkbox);
        // Makes the ListView build its row views, so that getChildAt can reach each row's
        // checkbox.
        shadowOf(list).populateItems();
        return list;
    }

    /** Removes the checked files, answering Yes. */
    private static void remove(DeleteHandheldActivity screen) {
        screen.findViewById(R.id.list_remove_selected_rows).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal runs only when the looper is idled after Yes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] left(String folder) {
        String[] names = new File(Launch.storage(), folder).list();
        // File.list has no fixed order, so the names are sorted before they are compared.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void deleteRemovesTheCheckedFilesAndBackReturnsToTheMainScreen() throws Exception {
        DeleteHandheldActivity screen = deleteScreen("Handheld_a.txt", "Handheld_b.txt", "Invoice_c.txt");
        ListView list = rows(screen);
        String first = ((DisplayState) list.getItemAtPosition(0)).getText();

        // check two rows, then uncheck the second
        for (int row : new int[] {0, 1, 1}) {
            shadowOf(list).performItemClick(row);
        }
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.list_view_item_checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.list_view_item_checkbox)).isChecked());
        remove(screen);

        // Only the checked file goes: three were made, and two are left on disk and in the list.
        assertFalse(Arrays.asList(left(SCANNED)).contains(first));
        assertEquals(2, left(SCANNED).length);
        assertEquals(2, list.getAdapter().getCount());

        // Select all followed by select none leaves nothing checked, so remove refuses with a
        // toast instead of showing the Yes dialog.
        screen.findViewById(R.id.list_select_all).performClick();
        screen.findViewById(R.id.list_select_none).performClick();
        screen.findViewById(R.id.list_remove_selected_rows).performClick();
        assertEquals("Please select files", ShadowToast.getTextOfLatestToast());

        screen.onBackPressed();
        // Back leads to a fresh start of MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingAllCheckedRowsTogetherLeavesTheNoItemsPanel() throws Exception {
        DeleteHandheldActivity screen = deleteScreen("Handheld_a.txt", "Handheld_b.txt");
        screen.findViewById(R.id.list_select_all).performClick();
        remove(screen);

        assertEquals(0, left(SCANNED).length);
        // With every row removed, the list panel hides and the no-items panel shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noitemLL).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listLL).getVisibility());
    }

    @Test
    public void orderListDeletesFromTheOrderFolder() throws Exception {
        File order = new File(Launch.storage(), ORDERS + "/Order_a.txt");
        order.getParentFile().mkdirs();
        order.createNewFile();
        // The same name exists in both folders, so the asserts show which folder the order list
        // deletes from: only the order copy goes.
        DeleteHandheldActivity screen = deleteScreen("Order_a.txt");
        screen.findViewById(R.id.orderTV).performClick();
        shadowOf(rows(screen)).performItemClick(0);
        remove(screen);

        assertArrayEquals(new String[0], left(ORDERS));
        assertArrayEquals(new String[] {"Order_a.txt"}, left(SCANNED));
    }

    @Test
    public void exitAsksFirstAndCancelStays() {
        MainActivity main = Launch.mainScreen();
        // Both ways out, the exit button and the back key, must show the same confirmation.
        for (Runnable exit : new Runnable[] {() -> main.findViewById(R.id.exit).performClick(), main::onBackPressed}) {
            exit.run();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.alert_exit_app_msg), shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the dismissal from the Cancel click finish before isShowing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(confirm.isShowing());
            assertFalse(main.isFinishing());
        }
    }
}
