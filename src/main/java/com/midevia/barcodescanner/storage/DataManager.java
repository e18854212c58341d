/*
 * Moves scan data between the app and JSON text files on external storage. exportToFile turns a
 * product list, with a device entry and, for invoices, the shared CustomerInfo, into one JSON
 * array and writes it to a timestamped file chosen by scan mode. loadCustomers and loadProducts
 * read fixed files back into model lists. loadProducts also saves the file's currency to shared
 * preferences, and it reports a missing file or bad number by returning one placeholder product
 * rather than throwing.
 */
package com.midevia.barcodescanner.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.midevia.barcodescanner.model.Customer;
import com.midevia.barcodescanner.model.Product;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	@SuppressLint("SimpleDateFormat")
	public void exportToFile(ArrayList<Product> list, String scanMode,
			Context context) {
		Log.e("@@@@@@@@@@", "###########" + list);
		// An empty list writes no file and shows no message.
		if (list.size() > 0) {
			File folder = null;
			File file = null;
			try {
				JSONArray array = new JSONArray();
				JSONObject jsonObject = new JSONObject();

				// The customer goes in at index 1 first; org.json pads index 0 with null, which
				// the device entry then replaces, so an invoice with two products ends up as
				// [device, customer, product, product].
				if (scanMode.equals("INVOICE")) {
					JSONObject customer = new JSONObject();
					CustomerInfo info = CustomerInfo.getInstance();
					customer.put("CustomerID", info.getCustomerId());
					customer.put("Customer_InvoiceName",
							info.getInvoiceName());
					customer.put("Customer_PhysicalAddress",
							info.getPhysicalAddress());
					customer.put("Customer_PostalAddress",
							info.getPostalAddress());
					array.put(1, customer);
				}

				jsonObject.put("deviceId", getDeviceId(context));
				array.put(0, jsonObject);

				// Products are appended after the header entries, starting at index 1, or index 2
				// for invoices.
				for (int i = 0; i < list.size(); i++) {

					JSONObject jsonobject = new JSONObject();
					jsonobject.put("ProductID", list.get(i).getId());
					jsonobject.put("Description", list.get(i).getDescription());
					jsonobject.put("Barcode", list.get(i).getBarcode());
					jsonobject.put("CostPrice", list.get(i).getCostPrice());
					jsonobject
							.put("SellingPrice", list.get(i).getSellingPrice());
					jsonobject.put("Quantity", list.get(i).getQuantity());
					array.put(jsonobject);
				}

				Date date = new Date();
				// Second resolution on the 24-hour clock: exports a second or more apart get
				// their own names.
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"ddMMyyHHmmss");
				String filename = "";

				// Only these four mode strings choose a folder. Any other string leaves folder null,
				// and the NullPointerException is caught below: nothing is written, and the user is
				// told so.
				if (scanMode.equals("PRODUCT_MODE")) {
					folder = new File(Environment.getExternalStorageDirectory(),
							"4Pos/4POS Scanned Files");
					// The timestamp is twelve digits: day, month, two-digit year, hour, minute,
					// second.
					filename = "Handheld_" + getDeviceId(context) + "_"
							+ timeStampFormat.format(date) + ".txt";
					file = new File(folder, filename);
				} else if (scanMode.equals("CAPTURE_ORDER")) {
					folder = new File(Environment.getExternalStorageDirectory(),
							"4Pos/4POS Order Files");
					filename = "Order_" + getDeviceId(context) + "_"
							+ timeStampFormat.format(date) + ".txt";
					file = new File(folder, filename);
				} else if (scanMode.equals("MEAT_LABEL")) {
					folder = new File(Environment.getExternalStorageDirectory(),
							"4Pos/4POS Scanned Files");
					filename = "Handheld_" + getDeviceId(context) + "_"
							+ timeStampFormat.format(date) + ".txt";
					file = new File(folder, filename);
				} else if (scanMode.equals("INVOICE")) {
					folder = new File(Environment.getExternalStorageDirectory(),
							"4Pos/4POS Scanned Files");
					filename = "Invoice_" + getDeviceId(context) + "_"
							+ timeStampFormat.format(date) + ".txt";
					file = new File(folder, filename);
				}
				if (!folder.exists())
					folder.mkdirs();
				FileWriter fw = new FileWriter(file.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
				// Closing in finally flushes the buffered JSON even if write throws, and closes
				// the FileWriter underneath.
				try {
					bw.write(array.toString());
				} finally {
					bw.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "The file could not be saved.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns the platform's ANDROID_ID string; exportToFile puts it both inside the JSON and in
	 * the file name.
	 */
	public static String getDeviceId(Context context) {
		String android_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}

	/**
	 * Assigned afresh on each loadProducts call and used only there.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;

	/**
	 * A missing file gives an empty list; a read error or bad JSON gives whatever customers were
	 * parsed before the failure, with no message.
	 */
	public ArrayList<Customer> loadCustomers(Context context) {

		ArrayList<Customer> list = new ArrayList<Customer>();
		File file = new File(Environment.getExternalStorageDirectory(),
				"4Pos/4POSCustomerPLU.txt");

		if (file.exists()) {

			BufferedReader br = null;
			String line = null;
			StringBuilder builder = new StringBuilder();
			try {

				br = new BufferedReader(new FileReader(file));

				while ((line = br.readLine()) != null) {
					builder.append(line);
					Log.i("Test", "text : " + builder + " : end");
					builder.append('\n');
				}

			} catch (IOException e) {
				e.printStackTrace();

			} finally {

				try {
					if (br != null)
						br.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				JSONArray jArray = new JSONArray(builder.toString());
				Log.d("(++)", "CUSTOMER" + jArray);

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = (JSONObject) jArray.get(i);
					// Each element must be an object with all four keys; the first one lacking a
					// key ends the loop through the empty catch below.
					list.add(new Customer(obj.getInt("CustomerID"), obj
							.getString("Customer_InvoiceName"), obj
							.getString("Customer_PhysicalAddress"), obj
							.getString("Customer_PostalAddress")));
				}
			} catch (Exception e) {

			}
		}
		return list;

	}

	public static boolean enabled = false;

	/**
	 * Undoes the file's character shift, parses one JSON object, saves the currency, then returns
	 * one Product per array entry after the first.
	 */
	public ArrayList<Product> loadProducts(Context context) {

		preferences = context.getSharedPreferences("4POS", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		ArrayList<Product> list = new ArrayList<Product>();
		try {

			File file = new File(Environment.getExternalStorageDirectory(),
					"4Pos/4posplu.txt");
			FileReader fR = new FileReader(file);
			StringBuilder builder = new StringBuilder();
			int i;

			try {
				while ((i = fR.read()) != -1) {
					// Each character in the file is stored shifted up by one
					builder.append(Character.toString((char) (i - 1)));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("ScannerApp", "String Builder: " + e.getMessage());
			}

			String s;
			JSONObject jsonObject;
			JSONArray jsonArray;

			// The content is wrapped in one extra character on each side
			jsonObject = new JSONObject(builder.toString().substring(1,
					builder.toString().length() - 1));

			// A missing or blank currency stores R with isCurrencyExist false; a non-blank one is
			// stored trimmed with true. Committing here means the currency persists even if the
			// product array then fails.
			if (jsonObject.has("currency")) {
				s = jsonObject.getString("currency").trim();
				if (s.length() == 0) {
					preferencesEditor.putString("currency", "R");
					preferencesEditor.putBoolean("isCurrencyExist", false);
				} else {
					preferencesEditor.putString("currency", s);
					preferencesEditor.putBoolean("isCurrencyExist", true);
				}
				preferencesEditor.commit();
			} else {
				Log.i("ScannerApp", "Currency Not Exist");
				preferencesEditor.putString("currency", "R");
				preferencesEditor.putBoolean("isCurrencyExist", false);
				preferencesEditor.commit();
			}

			jsonArray = jsonObject.getJSONArray("product");
			JSONObject obj;

			// The first entry of the product array is skipped
			for (int i1 = 1; i1 <= jsonArray.length() - 1; i1++) {
				obj = jsonArray.getJSONObject(i1);
				// Quantity comes from ShrinkQuantity; a missing key throws JSONException, keeping
				// the products already added.
				list.add(new Product(obj.getInt("ProductID"), obj
						.getString("Description"), obj.getString("Barcode"), obj
						.getDouble("CostPrice"), obj.getDouble("SellingPrice"),
						obj.getInt("ShrinkQuantity")));
			}

		} catch (FileNotFoundException e) {
			list.clear();
			list.add(new Product(0, "FileNotFound", "", 0, 0, 0));
			return list;
		} catch (JSONException e) {
			e.printStackTrace();

		} catch (NumberFormatException e) {
			Log.i("ScannerApp", "NumberFormatException:" + e.getMessage());
			list.clear();
			list.add(new Product(0, "CurrencyNotFound", "", 0, 0, 0));
			preferencesEditor.clear().commit();
			return list;
		}
		return list;
	}
}
