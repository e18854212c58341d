/*
 * Shows an invoice for a list of products passed in by the calling screen. onCreate reads the list
 * from the "list" intent extra and then calls buildTable. buildTable adds rows to the table_main
 * layout in this order: a header row, a blank row, one row per product, another blank row, and a
 * grand-total row. Each product row multiplies selling price by the parsed quantity to get its
 * line total, and these line totals are summed for the grand total. Pressing back sets
 * DataManager.enabled, opens a new MainActivity and closes this screen.
 */
package com.midevia.barcodescanner;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.model.Product;
import com.midevia.barcodescanner.storage.DataManager;

import java.util.ArrayList;

public class InvoiceActivity extends AppCompatActivity {

    private DatabaseHelper database;
    private TableLayout table;
    /**
     * Starts empty in onCreate and is replaced by the intent's list when extras exist; buildTable
     * reads it and needs it to be non-null.
     */
    ArrayList<Product> products;

    /**
     * Must run after setContentView, because it looks up table_main. Each call appends rows and
     * never clears the table, so calling it twice would show the invoice twice.
     */
    public void buildTable() {
        table = (TableLayout) findViewById(R.id.table_main);
        TableRow row;
        TextView t1;
        // Header row with six columns. Every later row adds its cells in this same order, so that
        // values line up under these headings.
        row = new TableRow(this);
        t1 = new TextView(this);
        t1.setText(" Sl.No ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" Barcode ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" Description ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" Quantity ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" Price ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" Total ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);

        table.addView(row);

        // Spacer row of six single-space cells, which keeps the column count at six.
        row = new TableRow(this);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        table.addView(row);

        // one row per product, summing the line totals
        double total=0;
        for (int j = 0; j < products.size(); j++) {
            Product p = products.get(j);
            row = new TableRow(this);

            // Margins are set only on product rows, not on the header, spacer or total rows.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(10,10,20, 10);
            row.setLayoutParams(params);
            t1 = new TextView(this);
            // Serial numbers start at 1, so j = 0 shows "1".
            t1.setText("" + (j + 1));
            t1.setTextColor(Color.WHITE);
            t1.setGravity(Gravity.CENTER);
            row.addView(t1);

            t1 = new TextView(this);
            t1.setText(p.getBarcode());
            t1.setTextColor(Color.WHITE);
            t1.setGravity(Gravity.CENTER);
            row.addView(t1);

            t1 = new TextView(this);
            t1.setText(p.getDescription());
            t1.setTextColor(Color.WHITE);
            t1.setGravity(Gravity.CENTER);
            row.addView(t1);

            t1 = new TextView(this);
            // Quantity is shown as its stored string, without the two-place formatting used for
            // price and total.
            t1.setText(p.getQuantity());
            t1.setTextColor(Color.WHITE);
            t1.setGravity(Gravity.CENTER);
            row.addView(t1);

            t1 = new TextView(this);
            // "%.2f" uses the device's default locale, so some locales show a decimal comma here.
            t1.setText(String.format("%.2f",p.getSellingPrice()));
            t1.setTextColor(Color.WHITE);
            t1.setGravity(Gravity.CENTER);
            row.addView(t1);

            // Example: selling price 12.50 and quantity "2.00" give 25.00, shown as "25.00". A
            // quantity that is not a number throws NumberFormatException, and a null quantity
            // throws NullPointerException.
            double t=p.getSellingPrice()*Double.parseDouble(p.getQuantity());
            t1 = new TextView(this);
            t1.setText(String.format("%.2f",t));
            t1.setTextColor(Color.WHITE);
            t1.setGravity(Gravity.CENTER);
            row.addView(t1);

            // Unrounded line totals are summed, and rounding happens only when the total is shown.
            // For example, two lines of 1.004 each display "1.00", but the grand total displays
            // "2.01".
            total=total+t;
            table.addView(row);
        }
        // Blank row that separates the product rows from the total row.
        row = new TableRow(this);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        table.addView(row);

        row = new TableRow(this);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        // The label sits in the Quantity column and the amount in the Total column. With no
        // products the amount shown is "0.00".
        t1.setText("Grand Total");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(" ");
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.LEFT);
        row.addView(t1);
        t1 = new TextView(this);
        t1.setText(String.format("%.2f",total));
        t1.setTextColor(Color.WHITE);
        t1.setGravity(Gravity.CENTER);
        row.addView(t1);
        table.addView(row);

    }

    /**
     * Rather than returning to an earlier screen, this sets the static DataManager.enabled flag,
     * starts a new MainActivity, and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        DataManager.enabled = true;
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        database = new DatabaseHelper(this);
        products=new ArrayList<Product>();
        if (getIntent().getExtras() != null) {
            // Unchecked cast: the extra must be an ArrayList of Product. If extras exist but
            // "list" is absent, products becomes null and buildTable fails at products.size().
            products = (ArrayList<Product>) getIntent().getSerializableExtra("list");

        }
        // Runs only after products has been settled, because the table is built from it.
        buildTable();
    }
}
