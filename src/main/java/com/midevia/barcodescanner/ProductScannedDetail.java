/*
 * Shows the product whose barcode arrives as the "contents" extra, takes a quantity for it, and
 * acts on it according to the "SCAN_MODE" extra. onCreate loads preferences and the database,
 * initViews looks the product up, and then either the product's details or a not-found dialog
 * appear. Save adds the quantity to the database and gathers the stocked products. It then either
 * exports them and finishes (PRODUCT_MODE, CAPTURE_ORDER) or opens the customer dialogs (INVOICE).
 * Done on the keyboard adds the quantity and reopens the scanner for the next item. Each path back
 * to the scanner sets DataManager.enabled to true and passes the scan mode on.
 */
package com.midevia.barcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.model.Customer;
import com.midevia.barcodescanner.model.Product;
import com.midevia.barcodescanner.storage.DataManager;

import java.util.ArrayList;

public class ProductScannedDetail extends Activity
{

    private TextView
            descriptionView,
            costPriceView,
            sellingPriceView,
            shrinkQuantityView,
            saveButton,
            cancelButton;

    private EditText quantityInput;

    /**
     * Stays empty when the intent has no extras. The mode is handed back to SimpleSampleActivity
     * on every return to the scanner.
     */
    String scanMode = "";

    private DatabaseHelper scanDatabase;

    private String barcode;

    Bundle extras;

    /**
     * Holds the looked-up product at index 0 until a save replaces the contents with the list from
     * getInStockProductsAndReset.
     */
    private ArrayList<Product> scannedItems;

    SharedPreferences prefs;
    /**
     * Read once in onCreate; showCurrencyNotFound stores the preference but does not change these
     * fields.
     */
    private boolean currencyExists;
    private String currency;
    SharedPreferences.Editor prefsEditor;

    private void initViews()
    {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_splash);
        relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_scan));
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.rl_main);
        contentLayout.setVisibility(View.VISIBLE);

        descriptionView = (TextView) findViewById(R.id.tv_product_description);
        costPriceView = (TextView) findViewById(R.id.tv_product_costPrice);
        sellingPriceView = (TextView) findViewById(R.id.tv_product_selling_price);
        shrinkQuantityView = (TextView) findViewById(R.id.tv_product_shrink_quantity);
        saveButton = (TextView) findViewById(R.id.bt_save);
        cancelButton = (TextView) findViewById(R.id.bt_cancel);
        quantityInput = (EditText) findViewById(R.id.et_product_quantity);

        Intent intent = getIntent();
        // The product is looked up by the "contents" extra that SimpleSampleActivity puts on the
        // intent. scanDatabase must already exist, so onCreate creates it before calling
        // initViews.
        barcode = intent.getExtras()
                .getString("contents");

        scannedItems = new ArrayList<Product>();
        scannedItems.add(scanDatabase.findProductByBarcode(barcode));

    }

    /**
     * A quantity is valid when it is non-empty and does not parse to zero. For example "0" and
     * "0.0" are rejected, while "-2" and "1.5" pass. Text that is not a number, such as ".", is
     * rejected too.
     */
    private boolean isValidQuantity(String quantity)
    {
        try
        {
            // Double.valueOf also accepts forms such as "1e2", which passes as 100. Text that
            // fails to parse throws and lands in the catch.
            return !TextUtils.isEmpty(quantity) && (Double.valueOf(quantity) != 0) && quantity.length() > 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Cancelling the customer choice exports nothing, so the quantities that the save took out of
     * the database go back in, as Done leaves them, and the scanner opens again.
     */
    void keepQuantities(ArrayList<Product> list)
    {
        for (Product product : list)
        {
            scanDatabase.addProductQuantity(product.getBarcode(), product.getQuantity());
        }
        // Re-enabling DataManager and reopening the scanner in the same mode matches the cancel
        // button, so the user carries on scanning.
        DataManager.enabled = true;
        Intent intent = new Intent(ProductScannedDetail.this, SimpleSampleActivity.class);
        intent.putExtra("SCAN_MODE", scanMode);
        startActivity(intent);
        finish();
    }

    private void showCustomerDialog(final ArrayList<Product> list)
    {

        final ArrayList<Customer> customers = scanDatabase.getCustomers();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.app_icon);
        builder.setTitle("Select Customer Name:");
        // The adapter shows each Customer by its string form, in the order the database returns
        // them.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.dialog_row, customers);

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // dialog.cancel() fires the OnCancelListener below, which is why the button itself
                // does no other work.
                dialog.cancel();
            }
        });
        // The cancel button and Back both keep the quantities.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                keepQuantities(list);
            }
        });

        // The list is handed to CustomerSelectListener, which carries it to the confirm step where
        // it is exported.
        builder.setAdapter(adapter, new CustomerSelectListener(this, adapter, list));

        builder.show();
    }

    private void showQuantityError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.alert_quantity_validation_msg));
        // Neither Back nor a touch outside closes the dialog, so the user must pick OK or rescan.
        // The flags are set on both the builder and the created dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
                        // OK clears the rejected text and leaves the user on this screen to type
                        // again.
                        quantityInput.setText("");
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.alert_rescan),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // Rescan drops this product without adding any quantity and reopens the
                        // scanner in the same mode.
                        DataManager.enabled = true;
                        Intent intent = new Intent(ProductScannedDetail.this, SimpleSampleActivity.class);
                        intent.putExtra("SCAN_MODE", scanMode);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so Back does not leave this screen; it only
        // re-enables DataManager.
        DataManager.enabled = true;
    }

    private void showProductNotFound()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");

        builder.setMessage(getString(R.string.alert_product_not_exist));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With no product there is nothing to save, so OK goes straight back to
                        // the scanner.
                        dialog.dismiss();
                        Intent intent = new Intent(ProductScannedDetail.this, SimpleSampleActivity.class);
                        intent.putExtra("SCAN_MODE", scanMode);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showCurrencyNotFound()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.alert_currency_not_exist));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK stores "R" as the currency and marks it as set, so later launches of
                        // this screen skip the dialog. commit writes synchronously.
                        prefsEditor.putString("currency", "R");
                        prefsEditor.putBoolean("isCurrencyExist", true);
                        prefsEditor.commit();
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Application.setCurrentActivity(this);

        prefs = getSharedPreferences("4POS", MODE_PRIVATE);
        // The currency defaults to "R" when the preference is missing, so prices display even
        // before the currency dialog is confirmed.
        currency = prefs.getString("currency", "R");
        currencyExists = prefs.getBoolean("isCurrencyExist", false);
        prefsEditor = prefs.edit();

        scanDatabase = new DatabaseHelper(this);

        extras = getIntent().getExtras();
        if (extras != null)
        {
            scanMode = extras.getString("SCAN_MODE");
        }

        initViews();

        // Only a product with a non-empty description counts as found; otherwise the not-found
        // dialog is shown. The button listeners below are attached in both cases.
        if (scannedItems != null && !TextUtils.isEmpty(scannedItems.get(0)
                .getDescription()))
        {

            if (!currencyExists)
            {
                showCurrencyNotFound();
            }

            descriptionView.setText(scannedItems.get(0)
                            .getDescription());

            // Formats both prices to two decimals with the currency in front. For example,
            // currency "R", cost 12.5 and selling price 15 give "R 12.50 / R 15.00".
            String price = currency + " "
                    + String.format("%.2f", scannedItems.get(0)
                    .getCostPrice()) + " / "
                    + currency + " "
                    + String.format("%.2f", scannedItems.get(0)
                    .getSellingPrice());

            // The combined string goes into costPriceView; sellingPriceView is not filled here.
            costPriceView.setText(price);

            shrinkQuantityView.setText(String.valueOf(scannedItems.get(0)
                    .getShrinkQuantity()));

            // The editor listener below relies on the Done action.
            quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.toggleSoftInput(quantityInput.getId(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        else
        {
            showProductNotFound();
        }

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each mode is compared against a fixed string. Any other mode, including an empty
                // one, only shows the quantity error.
                if (scanMode.equals("PRODUCT_MODE"))
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // The trimmed text is validated, so surrounding spaces do not matter: " 4 "
                    // passes as 4.
                    if (isValidQuantity(quantityInput.getText()
                            .toString()
                            .trim()))
                    {
                        String qty = quantityInput.getText()
                                .toString()
                                .trim();
                        // The typed quantity is added to the database under this barcode before
                        // the stocked products are collected, so the new quantity is part of the
                        // export.
                        scanDatabase.addProductQuantity(barcode, qty);

                        scannedItems.clear();

                        // Clearing first means only the list from the database is exported.
                        scannedItems.addAll(scanDatabase.getInStockProductsAndReset());
                        Log.e("ON 0 BUTTON", "ARRAY >> " + scannedItems);
                        DataManager dm = new DataManager();
                        dm.exportToFile(scannedItems, scanMode, ProductScannedDetail.this);
                        // This screen finishes without reopening the scanner and without setting
                        // DataManager.enabled.
                        finish();
                    }
                    else
                    {
                        showQuantityError();
                    }
                }
                else if (scanMode.equals("CAPTURE_ORDER"))
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if (isValidQuantity(quantityInput.getText()
                            .toString()
                            .trim()))
                    {
                        String qty = quantityInput.getText()
                                .toString()
                                .trim();
                        // CAPTURE_ORDER takes the same steps as PRODUCT_MODE; only the mode passed
                        // to exportToFile differs.
                        scanDatabase.addProductQuantity(barcode, qty);

                        scannedItems.clear();

                        scannedItems.addAll(scanDatabase.getInStockProductsAndReset());
                        Log.e("ON 1 BUTTON", "ARRAY >> " + scannedItems);
                        DataManager dm = new DataManager();
                        dm.exportToFile(scannedItems, scanMode, ProductScannedDetail.this);
                        finish();
                    }
                    else
                    {
                        showQuantityError();
                    }
                }
                else if (scanMode.equals("INVOICE"))
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if (isValidQuantity(quantityInput.getText()
                            .toString()
                            .trim()))
                    {
                        String qty = quantityInput.getText()
                                .toString()
                                .trim();
                        // INVOICE adds the quantity the same way, but the list waits for a
                        // customer choice; cancelling returns it through keepQuantities.
                        scanDatabase.addProductQuantity(barcode, qty);

                        scannedItems.clear();

                        scannedItems.addAll(scanDatabase.getInStockProductsAndReset());
                        Log.e("ON 2 BUTTON", "ARRAY >> " + scannedItems);

                        // Nothing is exported until a customer is confirmed.
                        showCustomerDialog(scannedItems);
                    }
                    else
                    {
                        showQuantityError();
                    }
                }
                else
                {
                    showQuantityError();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Cancel adds nothing and returns to the scanner in the same mode.
                DataManager.enabled = true;
                Intent intent = new Intent(ProductScannedDetail.this, SimpleSampleActivity.class);
                intent.putExtra("SCAN_MODE", scanMode);
                startActivity(intent);
                finish();
            }
        });

        quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action is handled; any other editor action passes through.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (isValidQuantity(quantityInput.getText()
                            .toString()
                            .trim()))
                    {
                        String qty = quantityInput.getText()
                                .toString()
                                .trim();
                        // Done adds the quantity but exports nothing, in any mode. It reopens the
                        // scanner so more items can be scanned into the database.
                        scanDatabase.addProductQuantity(barcode, qty);

                        Log.e("ON EVENT", "ARRAY >> " + scannedItems);

                        DataManager.enabled = true;
                        Intent intent = new Intent(ProductScannedDetail.this, SimpleSampleActivity.class);
                        intent.putExtra("SCAN_MODE", scanMode);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        showQuantityError();
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling for Done
                // also runs.
                return false;
            }
        });

    }
}
