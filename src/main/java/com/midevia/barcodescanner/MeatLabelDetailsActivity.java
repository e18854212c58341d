/*
 * Handles one scanned 13-digit meat label. From the label it takes a PLU and a price in cents,
 * looks up the product's unit price, and works out a weight-style quantity as label price divided
 * by unit price. That quantity is written to the database, the updated product is shown, and an
 * error dialog sends the user back to the scanner in MEAT_LABEL mode. initViews must run before
 * processBarcode, because it creates the database helper and reads the currency preferences. Save
 * exports the database's product list through DataManager and returns to MainActivity.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.model.Product;
import com.midevia.barcodescanner.storage.DataManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MeatLabelDetailsActivity extends Activity {

    private DatabaseHelper database;
    private RelativeLayout mainLayout;
    TextView descriptionView;
    TextView costPriceView;
    TextView sellingPriceView;
    TextView shrinkQuantityView;
    TextView quantityView;
    private TextView saveButton;
    private TextView continueButton;
    ArrayList<Product> products;
    private String barcode;
    private String scanMode;
    private String currency;
    /**
     * Read once in initViews. The currency dialog writes the preference but never this field, so
     * each showProduct call in the same instance shows the dialog again while it stays false.
     */
    private boolean currencyExists;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Context context;

    /**
     * A null product hides the layout. A product with an empty description makes the layout
     * visible but leaves the fields as they were.
     */
    private void showProduct(Product product){
        if(product !=null){
            mainLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(product.getDescription())) {
                if(!currencyExists){
                    showCurrencyDialog();
                }

                descriptionView.setText(product.getDescription());
                // Cost and selling price share this one view, for example "R 10.00 / R 12.00".
                // sellingPriceView is not written here.
                String price=currency+" "+ String.format("%.2f",product.getCostPrice())+" / "+currency+" "+String.format("%.2f",product.getSellingPrice());
                costPriceView.setText(price);
                shrinkQuantityView.setText(String.valueOf(product.getShrinkQuantity()));
                quantityView.setText(product.getQuantity());

            }
        }
        else{
            mainLayout.setVisibility(View.GONE);
        }

    }
    private void initViews(){
        mainLayout=(RelativeLayout)findViewById(R.id.rl_main);
        descriptionView=(TextView)findViewById(R.id.tv_product_description);
        costPriceView=(TextView)findViewById(R.id.tv_product_costPrice);
        sellingPriceView=(TextView)findViewById(R.id.tv_product_selling_price);
        shrinkQuantityView=(TextView)findViewById(R.id.tv_product_shrink_quantity);
        quantityView=(TextView)findViewById(R.id.tv_product_quantity);
        saveButton=(TextView)findViewById(R.id.bt_save);
        continueButton=(TextView)findViewById(R.id.bt_continue);
        products=new ArrayList<Product>();
        context=this;
        // Same "4POS" file and keys as PriceCheck. Currency defaults to "R" and the existence flag
        // defaults to false.
        preferences=getSharedPreferences("4POS", Context.MODE_PRIVATE);
        currency=preferences.getString("currency", "R");
        currencyExists=preferences.getBoolean("isCurrencyExist", false);
        editor=preferences.edit();
        database = new DatabaseHelper(this);
    }
    /**
     * The dialog cannot be cancelled, so its only exit is the continue button, which reopens the
     * scanner and finishes this screen.
     */
    private void showMessageAndContinue(String msg){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.alert_continue), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sets the mode twice, once in the static ScanModeHolder and once as the SCAN_MODE
                // extra.
                Intent scanner = new Intent(MeatLabelDetailsActivity.this,SimpleSampleActivity.class);
                ScanModeHolder.scanMode="MEAT_LABEL";
                scanner.putExtra("SCAN_MODE","MEAT_LABEL");

                startActivityForResult(scanner, 0);
                finish();

            }
        });

        AlertDialog dlg = alert.create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

    }

    /**
     * Saves "R" as the currency and sets the flag to true. The in-memory currency is not changed,
     * so the text already shown keeps the value read at start-up.
     */
    private void showCurrencyDialog(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.alert_currency_not_exist));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                editor.putString("currency","R");
                editor.putBoolean("isCurrencyExist",true);
                editor.commit();
                dialog.dismiss();


            }
        });

        AlertDialog dlg = alert.create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

    }

    public void processBarcode(String code){
        // Only codes of exactly 13 characters are parsed. Any other length, or an empty code,
        // shows the invalid-barcode message.
        if(!code.equals("") && code.length()==13) {
            try {
                // digits 8-11 hold the label price in cents, digits 2-5 the PLU
                String price=code.substring(8,12);
                // Example: for "2300450012344", the PLU slice is "0045" and the price slice is
                // "1234", which become PLU "45" and 12.34.
                String plu=code.substring(2,6);
                // Every leading zero is removed: "0123" becomes "123", and "0012" becomes "12".
                while(plu.startsWith("0")){
                    plu=removeCharAt(plu,0);
                }

                // An unknown PLU gives an empty product, whose selling price is 0.
                double unitPrice = database.findProductByBarcode(plu).getSellingPrice();

                // Zero or a negative price counts as product not found.
                if(unitPrice>0){
                   // The price in cents becomes currency rounded to two places: "0123" gives 1.23.
                   // Dividing by a unit price of 0.50 then gives a quantity of 2.46.
                   // Formatted with a decimal point, whatever the device's locale, so it parses back.
                   double consolidatedPrice=Double.parseDouble(String.format(Locale.US,"%.2f",new BigDecimal(Double.parseDouble(price) /100)));
                   // Example: 12.34 / 5.00 = 2.468.
                   double qty=consolidatedPrice/unitPrice;
                   // "#.00" keeps exactly two decimals with no required leading zero, so 2.468
                   // gives "2.47" and 0.5 gives ".50". Rounding follows DecimalFormat's default
                   // half-even rule.
                   DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                   String q=formatter.format(qty);
                    Log.i("@#@#@#",">>"+q);
                    // The product is read again after this update, once for the list and once for
                    // display.
                    database.addProductQuantity(plu,q);
                    products.add(database.findProductByBarcode(plu));
                    showProduct(database.findProductByBarcode(plu));

                }
                else{
                    showMessageAndContinue("Product does not exist in database");

                }

            }
            catch(Exception e){
                e.printStackTrace();
                // A code that cannot be read as a meat label, such as a price that is not a number
                showMessageAndContinue("Please enter valid barcode");
            }

        }

        else{
            // Reached for an empty code or a code whose length is not 13.
            showMessageAndContinue("Please enter valid barcode");
        }

    }
    /**
     * Returns s without the character at pos. pos must be from 0 to length − 1, or substring
     * throws StringIndexOutOfBoundsException.
     */
    public String removeCharAt(String s, Integer pos) {
        return s.substring(0, pos) + s.substring(pos + 1, s.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meat_label_details);
        initViews();
        Bundle b=getIntent().getExtras();
        // With no extras no barcode is processed, and the layout stays as inflated.
        if(b !=null){
            scanMode=b.getString("SCAN_MODE");
            barcode=b.getString("contents");
            processBarcode(barcode);

        }
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue hides the product, reopens the scanner in MEAT_LABEL mode, and closes
                // this screen.
                mainLayout.setVisibility(View.GONE);
                Intent scanner = new Intent(MeatLabelDetailsActivity.this,SimpleSampleActivity.class);
                ScanModeHolder.scanMode="MEAT_LABEL";
                scanner.putExtra("SCAN_MODE","MEAT_LABEL");

                startActivityForResult(scanner, 0);
                finish();

            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory list is cleared. The export uses the list returned by
                // getInStockProductsAndReset instead.
                products.clear();
                ArrayList<Product> returnProducts = new ArrayList<Product>();
                returnProducts.addAll(database.getInStockProductsAndReset());
                DataManager dataManager=new DataManager();
                // Export is tagged with mode "MEAT_LABEL".
                dataManager.exportToFile(returnProducts,"MEAT_LABEL",MeatLabelDetailsActivity.this);

                Intent intent = new Intent(MeatLabelDetailsActivity.this,MainActivity.class);

                startActivity(intent);
                finish();
            }
        });




    }
}
