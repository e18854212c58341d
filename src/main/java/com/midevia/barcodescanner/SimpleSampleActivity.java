/*
 * Opens the barcode scanner as soon as it is created and routes the scanned code to the screen for
 * the current mode. onCreate starts BarcodeReaderActivity with request code 1208, and
 * onActivityResult takes the Barcode from the result. handleScanResult then starts the matching
 * activity with the code as "contents" and the mode as "SCAN_MODE", and finishes. Back instead
 * exports whatever products the database holds and closes.
 */
package com.midevia.barcodescanner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.midevia.barcodescanner.barcode_reader.BarcodeReaderActivity;
import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.model.Product;
import com.midevia.barcodescanner.storage.DataManager;

import java.util.ArrayList;

public class SimpleSampleActivity extends AppCompatActivity
{
    /**
     * Whether the camera has a flash; passed to the scanner intent.
     */
    boolean hasFlash;

    private DatabaseHelper cart;

    private void startScanner()
    {
        Intent intent = BarcodeReaderActivity.createIntent(this, true, hasFlash);
        // 1208 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 1208);
    }

    public void handleScanResult(String code)
    {
        try
        {
            Log.i("4POS", "Scanned Code: " + code);

            // The mode comes from this activity's own launch intent. With no extras, no screen
            // opens and the activity just finishes.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                String scanMode = extras.getString("SCAN_MODE");
                // A missing SCAN_MODE makes equals throw; the catch prints it and the activity
                // still finishes.
                if (scanMode.equals("PRICE_CHECK"))
                {
                    Intent intent = new Intent(SimpleSampleActivity.this, PriceCheck.class);
                    intent.putExtra("contents", code);
                    intent.putExtra("SCAN_MODE", scanMode);
                    // CLEAR_TOP finishes the activities above an existing instance of the target
                    // in the task, if there is one, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // PRODUCT_MODE, CAPTURE_ORDER and INVOICE all open ProductScannedDetail, which
                // branches on the mode itself. A mode matching none of these checks opens nothing.
                if (scanMode.equals("PRODUCT_MODE"))
                {
                    Intent intent = new Intent(SimpleSampleActivity.this, ProductScannedDetail.class);
                    intent.putExtra("contents", code);
                    intent.putExtra("SCAN_MODE", scanMode);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                if (scanMode.equals("CAPTURE_ORDER"))
                {
                    Intent intent = new Intent(SimpleSampleActivity.this, ProductScannedDetail.class);
                    intent.putExtra("contents", code);
                    intent.putExtra("SCAN_MODE", scanMode);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                if(scanMode.equals("MEAT_LABEL"))
                {
                    Intent intent = new Intent(SimpleSampleActivity.this, MeatLabelDetailsActivity.class);
                    intent.putExtra("contents", code);
                    intent.putExtra("SCAN_MODE", scanMode);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                if (scanMode.equals("INVOICE"))
                {
                    Intent intent = new Intent(SimpleSampleActivity.this, ProductScannedDetail.class);
                    intent.putExtra("contents", code);
                    intent.putExtra("SCAN_MODE", scanMode);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Finishing here in every case means each scan gets a fresh instance of this screen, which
        // the detail screens start again.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan, including Back inside the scanner, shows a toast and closes
        // this screen.
        if (resultCode != RESULT_OK)
        {
            Toast.makeText(this, "error in  scanning", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        if (requestCode == 1208)
        {
            if (data != null)
            {
                Barcode barcode = data.getParcelableExtra(BarcodeReaderActivity.EXTRA_BARCODE);
                Toast.makeText(this, barcode.displayValue, Toast.LENGTH_SHORT)
                        .show();
                handleScanResult(barcode.displayValue);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        DataManager.enabled = true;

        // Only a non-empty database is exported. The mode comes from ScanModeHolder rather than
        // from this intent's extras.
        if(cart.getProductCount() > 0)
        {
            ArrayList<Product> activeProducts = new ArrayList<Product>();
            activeProducts.addAll(cart.getInStockProductsAndReset());
            new DataManager().exportToFile(activeProducts, ScanModeHolder.scanMode, this);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner);

        cart = new DatabaseHelper(this);
        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        startScanner();
    }
}
