/*
 * Shows price details for one scanned barcode. onCreate reads the currency preferences, then
 * setupViews looks up the product by the "contents" extra into a one-entry list. A product with a
 * description fills the description, selling price, cost price and shrink quantity views.
 * Otherwise a not-found dialog sends the user back to the scanner in PRICE_CHECK mode. Back is
 * disabled, so the screen is left only through a dialog or button.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.model.Product;

import java.util.ArrayList;

public class PriceCheck extends Activity {

    private TextView descriptionView;
    private TextView costPriceView;
    private TextView sellingPriceView;
    private TextView shrinkQuantityView;
    private DatabaseHelper database;
    private ArrayList<Product> products;
    private String barcode;
    private TextView saveButton;
    private TextView cancelButton;
    private String currency;
    private boolean currencyExists;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Precondition: the intent must carry extras. If getExtras() returns null, getString throws
     * NullPointerException.
     */
    private void setupViews() {

        ((RelativeLayout)findViewById(R.id.rl_splash)).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_scan));
        ((RelativeLayout)findViewById(R.id.rl_main)).setVisibility(View.VISIBLE);
        descriptionView=(TextView) findViewById(R.id.tv_product_description);
        costPriceView=(TextView)findViewById(R.id.tv_product_costPrice);
        sellingPriceView=(TextView)findViewById(R.id.tv_product_selling_price);
        shrinkQuantityView=(TextView)findViewById(R.id.tv_product_shrink_quantity);
        saveButton=(TextView)findViewById(R.id.bt_save);
        cancelButton=(TextView)findViewById(R.id.bt_cancel);
        database=new DatabaseHelper(this);
        Bundle b=getIntent().getExtras();
        barcode=b.getString("contents");
        products=new ArrayList<Product>();
        // The list always holds exactly one entry; an unknown barcode gives an empty product.
        products.add(database.findProductByBarcode(barcode));
    }
    /**
     * The only button reopens the scanner in PRICE_CHECK mode and finishes this screen.
     */
    private void showProductNotFoundDialog(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.alert_product_not_exist));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Intent back = new Intent(PriceCheck.this,
                        SimpleSampleActivity.class);
                back.putExtra("SCAN_MODE", "PRICE_CHECK");
                dialog.dismiss();
                startActivity(back);
                finish();


            }
        });

        AlertDialog dlg = alert.create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

    }
    /**
     * Stores "R" and sets the flag in the shared "4POS" preferences. The currency already read
     * into this instance is not updated.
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



    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_check);
        Application.setCurrentActivity(this);

        // Must be read before the product is shown, because the currency prefixes both price
        // views.
        preferences=getSharedPreferences("4POS",Context.MODE_PRIVATE);
        currency=preferences.getString("currency", "R");
        currencyExists=preferences.getBoolean("isCurrencyExist", false);
        editor=preferences.edit();
        // Must come before the check below, because it fills products.
        setupViews();
        // The null check is on the list, which is never null here. An empty product, with no
        // description, shows the not-found dialog.
        if(products !=null && !TextUtils.isEmpty(products.get(0).getDescription())){
            if(!currencyExists){
                showCurrencyDialog();
            }

            descriptionView.setText(products.get(0).getDescription());
            // Selling and cost prices go to separate views, each with the currency and two decimal
            // places, for example "R 12.00".
            sellingPriceView.setText(currency+" "+String.format("%.2f",products.get(0).getSellingPrice()));
            costPriceView.setText(currency+" "+String.format("%.2f",products.get(0).getCostPrice()));

            shrinkQuantityView.setText(String.valueOf(products.get(0).getShrinkQuantity()));
        }
        else{
            showProductNotFoundDialog();
        }

        // Save stores nothing. It only starts a new scan in PRICE_CHECK mode and closes this
        // screen.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PriceCheck.this,SimpleSampleActivity.class);
                intent.putExtra("SCAN_MODE","PRICE_CHECK");
                startActivity(intent);
                finish();


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is followed by System.exit(0), which ends the whole app process and
                // every activity in it.
                finish();
                System.exit(0);

            }
        });



    }
}
