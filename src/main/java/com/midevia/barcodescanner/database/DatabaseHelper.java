/*
 * Stores products and customers in a local SQLite database named pos.db and moves data between its
 * tables and the model objects. The export methods insert a list of customers or products, close
 * the connection, then copy the raw database file to the root of external storage. Scanning runs
 * through addProductQuantity, which adds to a product's text quantity by barcode.
 * getInStockProductsAndReset then returns every product with a non-zero quantity and sets all
 * quantities back to zero. Most methods close the helper's database when done, so each call
 * reopens it.
 */
package com.midevia.barcodescanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.midevia.barcodescanner.model.Customer;
import com.midevia.barcodescanner.model.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Reused by getInStockProductsAndReset, which clears it at the start of each call and returns
	 * this same list, so a list a caller holds is emptied and refilled by the next call.
	 */
	private final ArrayList<Product> products = new ArrayList<Product>();
	private Context context;

	public DatabaseHelper(Context context) {
		// Version 1 of pos.db; onUpgrade only runs if this number is raised.
		super(context, "pos.db", null, 1);
		this.context = context;
	}
	
	/**
	 * Allows checking whether the database exists before creating it
	 */
	private boolean databaseExists() {
		SQLiteDatabase tempDB = null;
		// Any SQLiteException while opening is swallowed, so a failure to open counts as the
		// database not existing.
		try {
			tempDB = SQLiteDatabase.openDatabase("pos.db", null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {}
		
		if (tempDB != null)	tempDB.close();
		return tempDB != null;
	}
	
	/**
	 * Closes the database if it is still open.
	 */
	public void closeDatabase() {
		// getReadableDatabase opens the helper's connection if it is closed, so this call ends
		// with the connection closed.
		SQLiteDatabase db = getReadableDatabase();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public void deleteAllData() {
		SQLiteDatabase db = this.getWritableDatabase();
		// An empty where clause adds no WHERE, so every row of both tables is removed while the
		// tables themselves remain.
		db.delete("ProductDetail", "", null);
		db.delete("CustomerDetail", "", null);
		db.close();
	}
	
	public ArrayList<Customer> getCustomers() {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		SQLiteDatabase db = null;
		Cursor res = null;
		try {
			db = this.getWritableDatabase();
			res = db.rawQuery("SELECT  * FROM CustomerDetail", null);

			System.out.println("-------------------" + res.getCount());

			// moveToFirst is false on an empty table, which leaves the list empty.
			if (res.moveToFirst()) {
				do {
					Customer cust = new Customer();
					cust.setId(res.getInt(res.getColumnIndex("customer_id")));
					cust.setInvoiceName(res.getString(res.getColumnIndex("customer_invoicename")));
					cust.setPhysicalAddress(res.getString(res.getColumnIndex("customer_physicaladdress")));
					cust.setPostalAddress(res.getString(res.getColumnIndex("customer_postaladdress")));
					customers.add(cust);
				} while (res.moveToNext());
			}

			if (!res.isClosed()) {
				res.close();
				db.close();
			}
		} catch (Exception e) {
			// Failures are only logged, and the caller gets whatever customers were read so far,
			// possibly none.
			Log.e("all_data", "" + e);
		}
		return customers;
	}
	
	/*
	 * Returns the products with a non-zero quantity, then resets all quantities to zero
	 */
	public ArrayList<Product> getInStockProductsAndReset() {
		
		SQLiteDatabase db = null;
		Cursor res = null;
		try {
			products.clear();
			db = this.getWritableDatabase();
			// Rows are read before the reset below, so the returned products carry their
			// quantities as they were before the reset.
			res = db.rawQuery("SELECT  * FROM ProductDetail WHERE product_quantity != 0", null);

			System.out.println("-------------------" + res.getCount());

			if (res.moveToFirst()) {
				do {
					Product product = new Product();
					product.setId(res.getInt(res.getColumnIndex("product_id")));
					product.setDescription(res.getString(res.getColumnIndex("product_description")));
					product.setBarcode(res.getString(res.getColumnIndex("product_barcode")));
					product.setCostPrice(res.getDouble(res.getColumnIndex("product_cost_price")));
					product.setSellingPrice(res.getDouble(res.getColumnIndex("product_selling_price")));
					product.setShrinkQuantity(res.getInt(res.getColumnIndex("product_shrink_quantity")));
					product.setQuantity(res.getString(res.getColumnIndex("product_quantity")));
					products.add(product);
				} while (res.moveToNext());
			}
			
			// reset the instock quantities
			ContentValues cv = new ContentValues();
			cv.put("product_quantity", "0");
			// The empty where clause updates every row, not just the rows returned above.
			db.update("ProductDetail", cv, "", null);

			if (!res.isClosed()) {
				res.close();
				db.close();
			}
		} catch (Exception e) {
			Log.e("all_data", "" + e);
		}
		// Returns the shared field, not a copy.
		return products;
	}

	public int getCustomerCount() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor res = db.rawQuery("SELECT  * FROM CustomerDetail", null);
		final int count = res.getCount();
		res.close();
		db.close();
		return count;
	}

	public int getProductCount() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor res = db.rawQuery("SELECT  * FROM ProductDetail", null);
		final int count = res.getCount();
		res.close();
		db.close();
		return count;
	}

	public Product findProductByBarcode(String barcode) {
		String query = "SELECT product_id,product_description,product_cost_price," +
				"product_selling_price,product_shrink_quantity,product_quantity,product_barcode" +
				" FROM ProductDetail WHERE product_barcode = ?";
		SQLiteDatabase db = null;
		Cursor res = null;
		// Created before the query, so an unknown barcode returns a blank Product (id 0, null
		// strings, zero prices) rather than null.
		Product product = new Product();
		try {
			db = this.getWritableDatabase();
			res = db.rawQuery(query, new String[] { barcode });

			System.out.println("-------------------" + res.getCount());

			if (res.moveToFirst()) {
				do {
					// Indexes follow the column order of the SELECT; if several rows share the
					// barcode, the last row overwrites the earlier ones.
					product.setId(res.getInt(0));
					product.setDescription(res.getString(1));
					product.setCostPrice(res.getDouble(2));
					product.setSellingPrice(res.getDouble(3));
					product.setShrinkQuantity(res.getInt(4));
					product.setQuantity(res.getString(5));
					product.setBarcode(res.getString(6));
				} while (res.moveToNext());
			}
			if (!res.isClosed()) {
				res.close();
				db.close();
			}
		} catch (Exception e) {
			Log.e("all_data", "" + e);
		}

		return product;
	}

	public void exportCustomers(ArrayList<Customer> customers) {
		final List<String> printed = new ArrayList<String>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				// Each customer becomes one insert; insert reports failure by returning -1 rather
				// than throwing, so a rejected row is skipped without reaching the catch.
				for (int i = 0; i < customers.size(); i++) {
					Log.i("FO", "Data Count " + printed.size());
					ContentValues values = new ContentValues();
					values.put("customer_id", customers.get(i).getId());
					values.put("customer_invoicename", customers.get(i).getInvoiceName());
					values.put("customer_physicaladdress", customers.get(i).getPhysicalAddress());
					values.put("customer_postaladdress", customers.get(i).getPostalAddress());
					db.insert("CustomerDetail", null, values);
				}
			}

		} catch (final SQLException e) {
			e.printStackTrace();
		} finally {
			// close db when done
			this.closeDatabase();
		}

		// copy the database file to external storage
		try {
			// Open your local db as the input stream
			final InputStream myInput = new FileInputStream("/data/data/com.midevia.barcodescanner/databases/pos.db");

			// The copy goes to pos.db at the root of external storage; FileOutputStream truncates
			// an existing file, so each export replaces the previous copy.
			final File checkPosDB = new File(Environment.getExternalStorageDirectory().getPath() + "/pos.db");
			if (!checkPosDB.exists()) {
				try {
					checkPosDB.createNewFile();
				} catch (final IOException e) {
					Log.i("FO", "File creation failed for " + checkPosDB);
				}
			}

			// Open the external copy as the output stream
			final OutputStream myOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/pos.db");

			// transfer bytes from the inputfile to the outputfile
			final byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of file, which ends the loop; each chunk is at most 1024
			// bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Log.i("FO", "copied");

		} catch (final Exception e) {
			Log.i("FO", "exception=" + e);
		}
	}
	
	public void exportProducts(ArrayList<Product> productList) {
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				for (int i = 0; i < productList.size(); i++) {

					Log.i("FO", "Data Count " + productList.size());

					final ContentValues cv = new ContentValues();
					// The primary key joins the product id and the barcode, e.g. id 12 and barcode
					// 6001 give 12_6001; a repeat of that pair collides with the existing key and
					// that insert fails.
					final String id = productList.get(i).getId() + "_" + productList.get(i).getBarcode();
					cv.put("id", id);
					cv.put("product_id", productList.get(i).getId());
					cv.put("product_description", productList.get(i).getDescription());
					cv.put("product_barcode", productList.get(i).getBarcode());
					cv.put("product_cost_price", productList.get(i).getCostPrice());
					cv.put("product_selling_price", productList.get(i).getSellingPrice());
					cv.put("product_shrink_quantity", productList.get(i).getShrinkQuantity());
					// Exported products start at quantity 0 whatever the Product holds.
					cv.put("product_quantity", "0");

					db.insert("ProductDetail", null, cv);

				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// close db when done
			this.closeDatabase();
		}

		// copy the database file to external storage
		try {
			// Open your local db as the input stream
			final InputStream myInput = new FileInputStream("/data/data/com.midevia.barcodescanner/databases/pos.db");

			// Same copy as in exportCustomers, run after the inserts and the close, so the copied
			// file includes the new rows.
			final File checkBackUpDB = new File(Environment.getExternalStorageDirectory().getPath() + "/pos.db");
			if (!checkBackUpDB.exists()) {
				try {
					checkBackUpDB.createNewFile();
				} catch (final IOException e) {
					Log.i("FO", "File creation failed for " + checkBackUpDB);
				}
			}

			// Open the external copy as the output stream
			final OutputStream myOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/pos.db");

			// transfer bytes from the inputfile to the outputfile
			final byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Log.i("FO", "copied");

		} catch (final Exception e) {
			Log.i("FO", "exception=" + e);
		}
	}
	
	public void addProductQuantity(String barcode, String amount) {
		final SQLiteDatabase db = this.getWritableDatabase();
		final String[] barcodeArgs = new String[] { String.valueOf(barcode) };
		
		// get previous quantity
		final String quantityQuery = "SELECT ProductDetail.product_quantity FROM ProductDetail WHERE product_barcode = ?";
		final Cursor res = db.rawQuery(quantityQuery, barcodeArgs);
		// Stays 0 when no row matches the barcode; the update below then matches no row either.
		double previousQuantity = 0;
		if (res.moveToFirst()) {
			// The stored quantity is text and must parse as a number, or NumberFormatException
			// escapes to the caller.
			previousQuantity = Double.parseDouble(res.getString(res.getColumnIndex("product_quantity")));
		}
		res.close();

		// add on new previous quantity, written with a decimal point whatever the locale, so that
		// it parses back
		final DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Both values are rounded to two decimals before adding: amount 2.5 and a stored 1.25 give
		// 2.50 + 1.25 = 3.75, saved as "3.75". Zero formats as ".00", which still parses back.
		final double formatedQty = Double.parseDouble(df.format(Double.parseDouble(amount))) + Double.parseDouble(df.format(previousQuantity));

		// update in db
		final String quantity = df.format(formatedQty);
		final ContentValues cv = new ContentValues();
		cv.put("product_quantity", quantity);
		// Every row with this barcode gets the new quantity.
		db.update("ProductDetail", cv, "product_barcode = ?", barcodeArgs);
		this.closeDatabase();
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are created only when databaseExists reports false.
		if (!databaseExists()) {
			// Quantity is TEXT because addProductQuantity writes formatted strings; id is a text
			// key so it can hold the id_barcode value from exportProducts.
			db.execSQL("CREATE TABLE ProductDetail (id TEXT PRIMARY KEY , product_id INTEGER, product_description TEXT, product_barcode TEXT, product_cost_price INTEGER, product_selling_price INTEGER, product_shrink_quantity INTEGER, product_quantity TEXT)");
			db.execSQL("CREATE TABLE CustomerDetail (id TEXT PRIMARY KEY , customer_id INTEGER, customer_invoicename TEXT, customer_physicaladdress TEXT, customer_postaladdress TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only ProductDetail is dropped and nothing is recreated here; CustomerDetail is kept.
		db.execSQL("DROP TABLE IF EXISTS ProductDetail");
	}
}
