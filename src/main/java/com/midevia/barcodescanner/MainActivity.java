/*
 * Main menu screen of a handheld barcode scanning app. It asks the user for a voucher number and
 * checks it against a web endpoint. It then fetches a product (PLU) file and a customer file over
 * FTP from a folder named after that voucher and, once the user confirms, replaces the local
 * database contents with them. The menu entries open the scanner activity in a mode recorded in
 * the static ScanModeHolder.scanMode, parse saved JSON files into product lists for
 * InvoiceActivity, or upload every saved file by FTP on a background thread. The voucher number
 * saved in PreferenceStore decides whether an import asks for a voucher or offers to download
 * again. On exit, in-stock products are exported through DataManager; on destroy, the product
 * table is dumped to a CSV file.
 */
package com.midevia.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.midevia.barcodescanner.database.DatabaseHelper;
import com.midevia.barcodescanner.model.Product;
import com.midevia.barcodescanner.storage.CsvWriter;
import com.midevia.barcodescanner.storage.DataManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MainActivity extends Activity
{

	private TextView versionText;
	private LinearLayout mainLayout;
	private TextView scanText, priceText, uploadText, orderText, uploadOrderText, meatText, uploadAllText;
	private LinearLayout importLayout;
	private Button exitButton;
	private TextView invoiceText, invoiceUploadText;
	private Button deleteButton;
	private DatabaseHelper database;
	private Context appContext;
	/**
	 * Request codes given to requestPermissions and switched on in onRequestPermissionsResult.
	 * They are final fields set from literals, so they count as constants and can serve as case
	 * labels. voucherRequestCode makes a grant carry on into the import flow; storageRequestCode
	 * only creates the app folder.
	 */
	private final int voucherRequestCode = 0;
	private final int storageRequestCode = 1;
	String statusMessage = "";
	PreferenceStore prefs;

	/**
	 * Shared progress dialog. promptVoucher shows it just before validateVoucher, and
	 * validateVoucher dismisses it in both its success and error paths. DownloadPluTask and the
	 * upload-all thread each use their own local dialog instead.
	 */
	ProgressDialog progressDialog;

	/**
	 * Values parsed from the voucher response, plus the last text typed into the voucher prompt.
	 * They start as "", so on the first call a response with no VoucherInfo elements leaves
	 * companyName empty and the voucher is rejected.
	 */
	private String companyName = "", validVoucher = "", voucherSold = "", voucherInput = "";

	// The server's address: the "serverAddress" setting, or the company's server while it is empty.
	private String serverAddress()
	{
		String address = prefs.getString("serverAddress");
		return address.equals("") ? "203.0.113.10" : address;
	}

	/**
	 * Non-cancellable message box. Its OK button dismisses it and then calls exportToCsv, so every
	 * message shown this way, such as import results or the empty-database warning, also rewrites
	 * the CSV dump.
	 */
	private void showAlert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				exportToCsv();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Asks whether to fetch the files again. OK starts a new DownloadPluTask only when
	 * isNetworkAvailable reports a connection, otherwise it shows a toast. Cancel just closes the
	 * dialog.
	 */
	private void showRetryDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				try {
					// validate internet connection
					if (isNetworkAvailable()) {
						new DownloadPluTask().execute();
					} else {
						Toast.makeText(appContext, "please check your internet connection. ", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Ends the activity and then the whole process with System.exit(0), so after an invalid
	 * voucher or a failed download the app has to be started again.
	 */
	private void showFatalAlert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
				System.exit(0);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Uploads one local file into CompanyPLU/<saved voucher>/ on the FTP server, keeping its file
	 * name. It returns false if the upload reports failure or anything throws.
	 */
	private boolean uploadScannedFile(String filePath) {

		boolean fileUploaded=false;

		try {

			Log.e("@#@#","UPLOAD FILE "+filePath);

			File f = new File(filePath);
			// Takes the text after the last '/': "/sdcard/a/b.txt" gives "b.txt", which is then
			// stored remotely as "CompanyPLU/123/b.txt" when the voucher is 123.
			String fileName = f.getAbsolutePath().substring((f.getAbsolutePath().lastIndexOf("/")+1));
			FtpManager ftp = new FtpManager(serverAddress(), "YOUR_FTP_USER","YOUR_FTP_PASSWORD");
			fileUploaded=ftp.uploadFile("CompanyPLU/"+prefs.getString("voucherNumber")+"/"+ fileName,filePath);
			ftp.disconnect();

		} catch(Exception e) {
			e.printStackTrace();
		}

		return fileUploaded;
	}

	/**
	 * Same steps and same remote folder as uploadScannedFile; the upload-all thread calls it for
	 * files in the order folder.
	 */
	private boolean uploadOrderFile(String filePath) {

		boolean fileUploaded=false;

		try {

			Log.e("@#@#","UPLOAD FILE "+filePath);

			File f = new File(filePath);
			String fileName = f.getAbsolutePath().substring((f.getAbsolutePath().lastIndexOf("/")+1));
			FtpManager ftp = new FtpManager(serverAddress(), "YOUR_FTP_USER","YOUR_FTP_PASSWORD");
			fileUploaded=ftp.uploadFile("CompanyPLU/"+prefs.getString("voucherNumber")+"/"+ fileName,filePath);
			ftp.disconnect();

		} catch(Exception e) {
			e.printStackTrace();
		}

		return fileUploaded;
	}

	/**
	 * Sends the voucher to the web API as a query parameter and parses the reply as XML. Volley
	 * delivers the listener on the main thread, so the FTP calls inside onResponse run there; that
	 * works only because onCreate relaxes StrictMode.
	 */
	private void validateVoucher(String voucherNumber)
	{

		final String url = "http://" + serverAddress() + "/StockTakeAPI/api/Voucher/ValidateVoucher?VoucherNumber=" + voucherNumber;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DocumentBuilderFactory dbf = null;
						DocumentBuilder db = null;
						try {
							dbf = DocumentBuilderFactory.newInstance();
							db = dbf.newDocumentBuilder();
							InputStream is = new ByteArrayInputStream(response.getBytes());
							Document doc = db.parse(is);

							// Reads the i-th CompanyName, isValidVoucher and isVoucherSold for
							// each VoucherInfo element, so the values from the last element are
							// the ones checked. Each tag is expected to occur as often as
							// VoucherInfo does.
							for (int i = 0; i < doc.getElementsByTagName("VoucherController.VoucherInfo").getLength(); i++) {
								companyName = doc.getElementsByTagName("CompanyName").item(i).getTextContent();
								validVoucher = doc.getElementsByTagName("isValidVoucher").item(i).getTextContent();
								voucherSold = doc.getElementsByTagName("isVoucherSold").item(i).getTextContent();
							}
							// The comparisons are exact and case-sensitive. An empty or "NA"
							// company, or a flag whose text is exactly "false", ends the app
							// through showFatalAlert.
							if (companyName.equals("") || companyName.equals("NA") || validVoucher.equals("false") || voucherSold.equals("false")) {
								showFatalAlert("Invalid Voucher");
							} else {
								Toast.makeText(appContext, "Valid Voucher", Toast.LENGTH_SHORT).show();
								// The voucher is saved only after it is accepted. From then on,
								// the import button offers a re-download instead of asking for a
								// voucher.
								prefs.putString("voucherNumber",voucherNumber);
								String fname = "/CompanyPLU/"+prefs.getString("voucherNumber")+"/4posplu.txt";
								String cust = "/CompanyPLU/"+prefs.getString("voucherNumber")+"/4POSCustomerPLU.txt";
								FtpManager ftpDir = new FtpManager(serverAddress(), "YOUR_FTP_USER","YOUR_FTP_PASSWORD");
								// Only the directory result and the PLU file's existence gate the
								// download; whether the customer file exists is only logged.
								boolean dir=ftpDir.makeDirectory("CompanyPLU/"+prefs.getString("voucherNumber"));
								boolean file=ftpDir.fileExists(fname);
								boolean custom = ftpDir.fileExists(cust);
								ftpDir.disconnect();
								Log.e("CUSTOMER","FILE"+custom);

								if (dir && file ) {

									FtpManager ftpDownload = new FtpManager(serverAddress(), "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
									boolean f = ftpDownload.downloadFile(fname,"4posplu.txt");
									boolean c = ftpDownload.downloadFile(cust,"4POSCustomerPLU.txt");

									// The import is offered if either download succeeded, so a
									// missing customer file alone does not block it.
									if (f||c) {
										confirmImport();
									}
									// confirmImport only shows a dialog and returns, so this
									// disconnect happens before the user taps Proceed; the import
									// itself reads the downloaded local files.
									ftpDownload.disconnect();
								}
								else {
									showFatalAlert("Please Export file from Backoffice First !");
								}
							}
							Log.e("Response", "@#@#@#@#" + response);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs on both success and parse failure, so the spinner shown by
							// promptVoucher is closed in every non-network outcome.
							progressDialog.dismiss();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures show Volley's message as a toast and leave the saved
				// voucher unchanged.
				progressDialog.dismiss();
				Log.e("Error", "" + error.getMessage());
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		);
		// A new request queue is created for each validation.
		Volley.newRequestQueue(this).add(stringRequest);
	}

	/**
	 * Dumps the ProductDetail table to 4pos.csv in the external storage root. The header row holds
	 * every column name, but each data row holds only columns 1 to 3. For a table with columns
	 * (id, a, b, c), the header has four entries and each row has three.
	 */
	private void exportToCsv()
	{
		getDatabasePath("pos.db");
		
		File exportDir = new File(Environment.getExternalStorageDirectory(), "");
		if (!exportDir.exists())
		{
			exportDir.mkdirs();
		}

		// Opening a FileWriter on the file truncates it, so each call replaces the previous dump;
		// createNewFile does nothing if the file already exists.
		File file = new File(exportDir, "4pos.csv");
		try
		{
			file.createNewFile();
			CsvWriter csvWrite = new CsvWriter(new FileWriter(file));
			SQLiteDatabase db = database.getReadableDatabase();
			Cursor curCSV = db.rawQuery("SELECT * FROM ProductDetail", null);
			csvWrite.writeNext(curCSV.getColumnNames());
			while (curCSV.moveToNext())
			{
				String arrStr[] =
					{
							curCSV.getString(1), curCSV.getString(2), curCSV.getString(3)
					};
				csvWrite.writeNext(arrStr);
				Log.e("Csv file", String.valueOf(arrStr[2]));
			}
			csvWrite.close();
			curCSV.close();
		}
		catch (Exception e)
		{
			// Any failure, for example a missing storage permission, is only logged, and the
			// method returns normally.
			Log.e("MainActivity", e.getMessage(), e);
		}
	}

	/**
	 * Binds the menu views, creates the DatabaseHelper used by every menu action, and shows the
	 * app's versionName. It must run after setContentView and after appContext is assigned,
	 * because it reads both.
	 */
	private void initViews()
	{
		RelativeLayout rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		rl_splash.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_scan));

		LinearLayout imgLogoLL = (LinearLayout) findViewById(R.id.img_logoLL);
		imgLogoLL.setVisibility(View.VISIBLE);
		versionText = (TextView) findViewById(R.id.versionTV);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		scanText = (TextView) findViewById(R.id.tv_scan);
		importLayout = (LinearLayout) findViewById(R.id.importFile);
		priceText = (TextView) findViewById(R.id.tv_price);
		uploadText = (TextView) findViewById(R.id.tv_upload);
		uploadOrderText = (TextView) findViewById(R.id.tv_upload_order);
		orderText = (TextView) findViewById(R.id.tv_order);
		meatText = (TextView) findViewById(R.id.scan_meat_products);
		invoiceText = (TextView) findViewById(R.id.invoice_tv);
		invoiceUploadText = (TextView) findViewById(R.id.invoice_upload_tv);
		uploadAllText = (TextView)findViewById(R.id.uploadallTV);
		exitButton = (Button) findViewById(R.id.exit);
		deleteButton = (Button) findViewById(R.id.delete);
		database = new DatabaseHelper(this);

		try
		{
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			String version = pInfo.versionName;
			versionText.setText(version);
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reports only whether an active network is connected, not whether the server can be reached.
	 */
	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * On OK, if the product table is not empty, it fetches the in-stock products and exports them
	 * with the mode last stored in ScanModeHolder.scanMode. The export runs before finish() and
	 * System.exit(0), so it completes before the process ends.
	 */
	private void confirmExit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(getString(R.string.alert_exit_app_msg));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (database.getProductCount() > 0)
				{
					ArrayList<Product> products = new ArrayList<Product>();
					products.addAll(database.getInStockProductsAndReset());
					DataManager dm = new DataManager();
					dm.exportToFile(products, ScanModeHolder.scanMode, MainActivity.this);
				}

				dialog.dismiss();
				finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * This dialog has no negative button and cannot be cancelled, so Proceed is its only way out.
	 * Proceed loads products and customers through DataManager and chooses a result message. The
	 * tables are cleared and refilled only when a real product list came back.
	 */
	private void confirmImport()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(getString(R.string.alert_proceed_msg));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.alert_proceed), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				DataManager dm = new DataManager();
				ArrayList<Product> products = dm.loadProducts(MainActivity.this);

				ArrayList customer = new DataManager().loadCustomers(MainActivity.this);
				Log.d("CUSTOMER LIST","CUSTOMER LIST>>>>"+customer);

				ArrayList<Product> importedProducts = new ArrayList<Product>();
				importedProducts.addAll(products);
				int msg = 0;
				// DataManager reports problems as a single product whose description is a marker.
				// For example, one product described "filenotfound" (compared ignoring case)
				// selects alert_file_not_found and leaves the database untouched.
				if (importedProducts.size() == 1 && importedProducts.get(0).getDescription().equalsIgnoreCase("FileNotFound"))
				{
					msg = R.string.alert_file_not_found;
				}
				else if (importedProducts.size() == 1 && importedProducts.get(0).getDescription().equalsIgnoreCase("CurrencyNotFound"))
				{
					msg = R.string.alert_currency_not_found;
				}
				else if (importedProducts.size() == 0)
				{
					msg = R.string.alert_file_empty;
				}
				else
				{
					database.deleteAllData();
					database.exportProducts(importedProducts);
					// Customers are written only when at least one was loaded; the customer table
					// has already been emptied by deleteAllData above.
					if(customer.size()>0) {
						database.exportCustomers(customer);
					}
					msg = R.string.alert_data_copied;
				}
				// showAlert also triggers exportToCsv when dismissed, so the CSV reflects the
				// newly imported data.
				showAlert(getString(msg));
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Shows an input dialog for the voucher. Empty input gives a toast; otherwise, if a network is
	 * connected, the shared progress dialog is shown and validateVoucher runs.
	 */
	public void promptVoucher()
	{
		LayoutInflater li = getLayoutInflater();
		final View userView = li.inflate(R.layout.prompts, null);
		final AlertDialog voucherDialog = new AlertDialog.Builder(this).create();
		voucherDialog.setTitle(getResources().getString(R.string.app_name));
		voucherDialog.setCancelable(false);
		final EditText userInput = (EditText) userView.findViewById(R.id.editTextDialogUserInput);

		voucherDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				voucherInput = userInput.getText().toString();
				if (voucherInput.equals("") || voucherInput == null) {
					Toast.makeText(appContext,"Please Provide Valid Voucher Number",Toast.LENGTH_SHORT).show();
				} else {
					try {
						// validate internet connection
						if (isNetworkAvailable()) {
							progressDialog.show();
							validateVoucher(voucherInput);
						} else {
							Toast.makeText(appContext, "please check your internet connection. ", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

		voucherDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});

		voucherDialog.setView(userView);
		voucherDialog.show();

	}

	@Override
	public void onBackPressed()
	{
		// Back asks for exit confirmation instead of closing the screen directly.
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Permits network and disk work on the main thread. validateVoucher's response handler
		// performs FTP calls synchronously there and would otherwise be stopped by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Must be set before initViews, which reads appContext to look up the package version.
		appContext = this;
		prefs = PreferenceStore.getInstance(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");

		initViews();

		// For using Permissions in android OS greater than 6.0 and ask for runtime permission
		if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{

			if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
				// Show an explanation to the user asynchronously -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("To read file, you have to allow access your Storage.");
				builder.setTitle("Storage Services");
				builder.setPositiveButton("OK", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(MainActivity.this,permissions,storageRequestCode);
					}
				});
				builder.show();

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(MainActivity.this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						storageRequestCode);
			}
		}
		else{
			File f = new File(Environment.getExternalStorageDirectory()+"/4Pos");
			if (!f.exists())
			{
				f.mkdir();
				Toast.makeText(MainActivity.this, "Folder Created", Toast.LENGTH_SHORT).show();
			}
		}

		// DataManager.enabled is a static flag. When set, the menu, exit and delete buttons are
		// hidden and the flag is cleared. onPostResume, which runs after onCreate on each resume,
		// clears it again and shows all three.
		if (DataManager.enabled)
		{
			mainLayout.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			DataManager.enabled = false;

		}
		else
		{
			mainLayout.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}

		importLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Uses voucherRequestCode, so when permission is granted,
				// onRequestPermissionsResult continues with the same voucher or re-download choice
				// as the branches below.
				if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
						// Show an explanation to the user asynchronously -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setMessage("To read file, you have to allow access your Storage.");
						builder.setTitle("Storage Services");
						builder.setPositiveButton("OK", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(MainActivity.this,permissions,voucherRequestCode);
							}
						});
						builder.show();

					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
								voucherRequestCode);
					}
				}
				else if(prefs.getString("voucherNumber")!=null && !prefs.getString("voucherNumber").equals(""))
				{
					showRetryDialog("Do you want to download Acme PLU File again?");
				}
				else{
					promptVoucher();
				}
			}
		});

		scanText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Scanning needs an imported product table. The mode is stored in the static
				// ScanModeHolder.scanMode as well as passed as an extra, because confirmExit later
				// reads the static value.
				if (database.getProductCount() == 0)
				{
					showAlert(getString(R.string.alert_database_empty));
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, SimpleSampleActivity.class);
					ScanModeHolder.scanMode = "PRODUCT_MODE";
					intent.putExtra("SCAN_MODE", ScanModeHolder.scanMode);
					startActivityForResult(intent, 0);
				}
			}
		});

		orderText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (database.getProductCount() == 0)
				{
					showAlert(getString(R.string.alert_database_empty));
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, SimpleSampleActivity.class );
					ScanModeHolder.scanMode = "CAPTURE_ORDER";
					intent.putExtra("SCAN_MODE", ScanModeHolder.scanMode);
					startActivityForResult(intent, 0);
				}
			}
		});

		priceText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (database.getProductCount() == 0)
				{
					showAlert(getString(R.string.alert_database_empty));
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, SimpleSampleActivity.class);
					ScanModeHolder.scanMode = "PRICE_CHECK";
					intent.putExtra("SCAN_MODE", ScanModeHolder.scanMode);
					startActivityForResult(intent, 0);
				}
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmExit();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(MainActivity.this, DeleteHandheldActivity.class);
				startActivity(i);
				// The menu is finished after opening DeleteHandheldActivity, so it is recreated on
				// the next return, and onDestroy writes the CSV dump.
				finish();
			}
		});

		meatText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (database.getProductCount() == 0)
				{
					showAlert(getString(R.string.alert_database_empty));
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, SimpleSampleActivity.class);
					ScanModeHolder.scanMode = "MEAT_LABEL";
					intent.putExtra("SCAN_MODE", ScanModeHolder.scanMode);
					startActivityForResult(intent, 0);
				}
			}
		});

		// invoice button action
		invoiceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Invoices need imported customers rather than products.
				if (database.getCustomerCount() == 0)
				{
					showAlert(getString(R.string.alert_customer_empty));
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, SimpleSampleActivity.class);
					ScanModeHolder.scanMode = "INVOICE";
					intent.putExtra("SCAN_MODE", ScanModeHolder.scanMode);
					startActivityForResult(intent, 0);
				}
			}
		});

		// Lets the user pick a .txt file from the scanned-files folder. Only names containing
		// "Handheld" are accepted, and the PLU file is always rejected.
		uploadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				File mPath = new File(Environment.getExternalStorageDirectory() + "/4Pos/4POS Scanned Files");
				final FileChooserDialog fileChooserDialog = new FileChooserDialog(MainActivity.this, mPath, ".txt");
				fileChooserDialog.setFileListener(new FileChooserDialog.FileListener() {
					@Override
					public void onFileSelected(File file) {
						Log.d(getClass().getName(), "selected file " + file.getName());

						// "Handheld_01.txt" passes this check, while "Order_01.txt" gets the toast
						// and nothing is parsed.
						if (file.getName().equals("4posplu.txt") || !(file.getName().contains("Handheld"))) {
							Toast.makeText(appContext,"Please select valid Order Files.",Toast.LENGTH_SHORT).show();
						} else {


							BufferedReader br = null;

							StringBuilder text = new StringBuilder();

							try {
								br = new BufferedReader(new FileReader(file));
								String line;

								// Rebuilds the file with a newline after each line so the JSON
								// parser sees the original text.
								while ((line = br.readLine()) != null) {
									text.append(line);
									Log.i("Test","text : "+text+" : end");
									text.append('\n');
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									br.close();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}

							try {

								JSONArray jsonArray = new JSONArray(text.toString());
								Log.d("(++)", "(++)" + jsonArray);

								ArrayList<Product> productlist = new ArrayList<Product>();
								// Element 0 of the array is skipped. For an array of 4 objects,
								// indexes 1 to 3 give three products. A missing key throws
								// JSONException, which is logged, and InvoiceActivity is not
								// started.
								for (int m = 1; m <= jsonArray.length() - 1; m++) {

									JSONObject object = jsonArray.getJSONObject(m);

									Product p = new Product();

									p.setId(object.getInt("ProductID"));
									p.setDescription(object.getString("Description"));
									p.setBarcode(object.getString("Barcode"));
									p.setCostPrice(object.getDouble("CostPrice"));
									p.setSellingPrice(object.getDouble("SellingPrice"));
									p.setQuantity(object.getString("Quantity"));

									productlist.add(p);
								}

								Intent intent = new Intent(MainActivity.this, InvoiceActivity.class);
								// The list goes through the Serializable overload of putExtra, so
								// Product objects must be serializable for the intent to be
								// delivered.
								intent.putExtra("list", productlist);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The chooser is dismissed after both an accepted and a rejected
						// selection.
						fileChooserDialog.dismiss();
					}
				});

			fileChooserDialog.refresh();

			}

		});

		uploadOrderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File mPath = new File(Environment.getExternalStorageDirectory() + "/4Pos/4POS Order Files");
				final FileChooserDialog fileChooserDialog = new FileChooserDialog(MainActivity.this, mPath, ".txt");
				fileChooserDialog.setFileListener(new FileChooserDialog.FileListener() {
					@Override
					public void onFileSelected(File file) {
						Log.d(getClass().getName(), "selected file " + file.getName());

						// Same flow over the order folder; accepts names containing "Order".
						if (file.getName().equals("4posplu.txt") || !(file.getName().contains("Order"))) {
							Toast.makeText(appContext,"Please select valid Order Files.",Toast.LENGTH_SHORT).show();
						} else {


							BufferedReader br = null;

							StringBuilder text = new StringBuilder();

							try {
								br = new BufferedReader(new FileReader(file));
								String line;

								while ((line = br.readLine()) != null) {
									text.append(line);
									Log.i("Test","text : "+text+" : end");
									text.append('\n');
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									br.close();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}

							try {

								JSONArray jsonArray = new JSONArray(text.toString());
								Log.d("(++)", "(++)" + jsonArray);

								ArrayList<Product> productlist = new ArrayList<Product>();
								for (int m = 1; m <= jsonArray.length() - 1; m++) {

									JSONObject object = jsonArray.getJSONObject(m);

									Product p = new Product();

									p.setId(object.getInt("ProductID"));
									p.setDescription(object.getString("Description"));
									p.setBarcode(object.getString("Barcode"));
									p.setCostPrice(object.getDouble("CostPrice"));
									p.setSellingPrice(object.getDouble("SellingPrice"));
									p.setQuantity(object.getString("Quantity"));

									productlist.add(p);
								}

								Intent intent = new Intent(MainActivity.this, InvoiceActivity.class);
								intent.putExtra("list", productlist);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						fileChooserDialog.dismiss();
					}
				});

				fileChooserDialog.refresh();
			}
		});

		// invoice upload functionality
		invoiceUploadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File mPath = new File(Environment.getExternalStorageDirectory() + "/4Pos/4POS Scanned Files");
				final FileChooserDialog fileChooserDialog = new FileChooserDialog(MainActivity.this, mPath, ".txt");
				fileChooserDialog.setFileListener(new FileChooserDialog.FileListener() {
					@Override
					public void onFileSelected(File file) {
						Log.d(getClass().getName(), "selected file " + file.getName());

						if (file.getName().equals("4posplu.txt") || !(file.getName().contains("Invoice"))) {
							Toast.makeText(appContext,"Please select valid Order Files.",Toast.LENGTH_SHORT).show();
						} else {


							BufferedReader br = null;

							StringBuilder text = new StringBuilder();

							try {
								br = new BufferedReader(new FileReader(file));
								String line;

								while ((line = br.readLine()) != null) {
									text.append(line);
									Log.i("Test","text : "+text+" : end");
									text.append('\n');
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									br.close();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}

							try {

								JSONArray jsonArray = new JSONArray(text.toString());
								Log.d("(++)", "(++)" + jsonArray);

								ArrayList<Product> productlist = new ArrayList<Product>();
								// Invoice files skip the first two elements: an array of 5 objects
								// gives the products at indexes 2, 3 and 4.
								for (int m = 2; m <= jsonArray.length() - 1; m++) {

									JSONObject object = jsonArray.getJSONObject(m);

									Product p = new Product();

									p.setId(object.getInt("ProductID"));
									p.setDescription(object.getString("Description"));
									p.setBarcode(object.getString("Barcode"));
									p.setCostPrice(object.getDouble("CostPrice"));
									p.setSellingPrice(object.getDouble("SellingPrice"));
									p.setQuantity(object.getString("Quantity"));

									productlist.add(p);
								}

								Intent intent = new Intent(MainActivity.this, InvoiceActivity.class);
								intent.putExtra("list", productlist);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						fileChooserDialog.dismiss();
					}
				});

				fileChooserDialog.refresh();
			}
		});

		// Created once in onCreate and captured by every upload-all thread. It counts files queued
		// from the folder currently being uploaded.
		final ArrayList<File> uploadedFiles = new ArrayList<File>();


		uploadAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// This local dialog shadows the shared progressDialog field, so the voucher flow's
				// dialog is not affected.
				final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setTitle("Please Wait !!");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("File Uploading to Server....");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
				final Thread uploadAll = new Thread(){

					@Override
					public void run() {

// Scanned Files Folder
						String path = Environment.getExternalStorageDirectory() +File.separator+ "/4Pos/4POS Scanned Files";
						File directory = new File(path);
						if (directory.isDirectory()) {
							File[] files = directory.listFiles();
							for (File file : files) {
								uploadedFiles.add(file);
								Log.i("Files", "#########" + file);

								// The dialog closes when the upload just attempted succeeds and
								// the counted files match the folder's current listing. For a
								// folder of 3 files, the third add makes the count 3; if that
								// upload succeeds, the list is cleared for the next folder and the
								// dialog dismissed.
								if (uploadScannedFile(file.getAbsolutePath()) && uploadedFiles.size() == directory.listFiles().length) {
									uploadedFiles.clear();
									progressDialog.dismiss();

								}
							}
						} else if (!directory.delete()) {
							progressDialog.dismiss();
							new FileNotFoundException("Failed to delete file: " + directory);
						}

// Order Files Folder
						String orderPath = Environment.getExternalStorageDirectory() +File.separator+ "/4Pos/4POS Order Files";
						File orderDirectory = new File(orderPath);
						if (orderDirectory.isDirectory()) {
							// The dialog is shown again for the order folder through
							// runOnUiThread, because this code runs on the worker thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.show();
								}
							});
							File[] orderFiles = orderDirectory.listFiles();
							for (File file : orderFiles) {
								uploadedFiles.add(file);
								Log.i("Files", "#########" + file);

								if (uploadOrderFile(file.getAbsolutePath()) && uploadedFiles.size() == orderDirectory.listFiles().length) {
									uploadedFiles.clear();
									progressDialog.dismiss();

								}
							}
						} else if (!orderDirectory.delete()) {
							progressDialog.dismiss();
							new FileNotFoundException("Failed to delete file: " + orderDirectory);
						}
						// Closes the dialog at the end even if some upload failed and the count
						// check never matched.
						progressDialog.dismiss();
					}

				};uploadAll.start();

			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Writes the CSV dump whenever the activity is destroyed, including after the delete
		// button finishes it.
		exportToCsv();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// The flag is cleared before it is tested, so the else branch runs and the menu and
		// buttons become visible on every resume.
		DataManager.enabled = false;
		Log.d("NMAI ACTIVITY", "OnReStart >> " + DataManager.enabled);
		if (DataManager.enabled)
		{
			mainLayout.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			mainLayout.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// A cancelled request delivers empty arrays. Only grantResults[0], the read permission, is
		// checked in either case.
		switch (requestCode) {
			case voucherRequestCode: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Continues the import exactly as the import button would once access is
					// granted: a saved voucher offers a re-download, otherwise a voucher is asked
					// for.
					if (prefs.getString("voucherNumber") != null && !prefs.getString("voucherNumber").equals("")) {
						showRetryDialog("Do you want to download Acme PLU File again?");
					} else {
						promptVoucher();
					}
					// permission was granted!

				}
				return;
			}

			case storageRequestCode:{

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

					File f = new File(Environment.getExternalStorageDirectory()+"/4Pos");

					if (!f.exists())
					{
						// mkdir creates only the last path level, under the external storage root.
						f.mkdir();

					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("NMAI ACTIVITY", "onStart");
	}

	/**
	 * Re-downloads the PLU and customer files for the saved voucher. onPreExecute shows a dialog
	 * on the UI thread, doInBackground does the FTP work on a worker thread and returns a message,
	 * and onPostExecute starts the import only when that message is the success text. Each task
	 * instance is executed once, so resultMessage starts as "".
	 */
	public class DownloadPluTask extends AsyncTask<String, Integer, String>{

		ProgressDialog progressDialog;
		FtpManager ftp;
		String resultMessage = "";
		@Override
		protected String doInBackground(String... strings) {
			try{
				String fname = "/CompanyPLU/"+prefs.getString("voucherNumber")+"/4posplu.txt";
				String directory = "CompanyPLU/"+prefs.getString("voucherNumber");
				ftp = new FtpManager(serverAddress(), "YOUR_FTP_USER","YOUR_FTP_PASSWORD");
				// The directory result is what lets the checks go on; if it reports false, the
				// user is told to export the file first.
				boolean directoryExists = ftp.makeDirectory(directory);
				System.out.println("@@@@@@@@@"+directoryExists);
				if (directoryExists)
				{
					boolean file=ftp.fileExists(fname);
					System.out.println("$$$$$$$"+file);
					String filePath_customer = "/CompanyPLU/"+prefs.getString("voucherNumber")+"/4POSCustomerPLU.txt";
					boolean cust = ftp.fileExists(filePath_customer);
					System.out.println("########"+cust);

					// Only the PLU file must exist. The first connection is closed, and a fresh
					// one performs both downloads, since the customer file may be absent.
					if (file)
					{
						ftp.disconnect();
						ftp = new FtpManager(serverAddress(), "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
						boolean f = ftp.downloadFile(fname,"4posplu.txt");
						boolean c = ftp.downloadFile(filePath_customer,"4POSCustomerPLU.txt");
						// If both downloads fail, resultMessage stays "", and onPostExecute shows
						// a fatal alert with an empty message.
						if(f||c) {
							resultMessage = "File Downloaded Successfully";
						}
					}
					else{
						resultMessage =  "Please Export file from Backoffice !";
					}
				}
				else{
					resultMessage = "Please Export file from Backoffice first !";

				}
			} catch(Exception e){
				e.printStackTrace();
				resultMessage = "Download failed: " + e.getMessage();
			}
			finally {
				// Closes whichever connection is open last: the first one when the PLU file was
				// missing, or the download connection otherwise.
				if (ftp != null) {
					ftp.disconnect();
				}
			}
			return resultMessage;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			progressDialog.dismiss();

			// Any result other than the exact success text, including an exception message, ends
			// the app through showFatalAlert.
			if(resultMessage.equals("File Downloaded Successfully")){
				confirmImport();
			}else{
				showFatalAlert(s);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Downloading File...");
			progressDialog.show();
		}
	}

}
