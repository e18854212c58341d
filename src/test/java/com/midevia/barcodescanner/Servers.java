/*
 * Sets up the local side of the app's tests: an FTP server on the loopback address with one
 * writable user rooted at a given folder, preferences that aim the app at that address, and export
 * files written under that folder. A test starts the server on a folder and gets the voucher's
 * directory from companyFolder on the same folder. It then writes the product file built from
 * productList and the customer file there. The caller owns the returned server and must stop it.
 */
package com.midevia.barcodescanner;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The servers on this machine that the app is pointed at: Apache FtpServer on 127.0.0.1:21 with
 * the app's user, and the files that the back office exports for a voucher.
 */
class Servers {

    /**
     * companyFolder always files exports under this voucher, whatever voucher
     * pointAppAtThisMachine is given, so pass this value there for the two to agree.
     */
    static final String VOUCHER = "1234";

    static FtpServer startFtp(File home) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("YOUR_FTP_USER");
        user.setPassword("YOUR_FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /**
     * Writes through the PreferenceStore of the Robolectric application, so it must run inside a
     * Robolectric test and before the app reads these keys.
     */
    static void pointAppAtThisMachine(String voucher) {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("serverAddress", "127.0.0.1");
        prefs.putString("voucherNumber", voucher);
    }

    /** The company folder of VOUCHER under the FTP home. */
    static File companyFolder(File home) {
        // For example, the path becomes home/CompanyPLU/1234; the result of mkdirs is ignored, so
        // an existing folder is fine and a failed create only shows up when a file is written.
        File folder = new File(home, "CompanyPLU/" + VOUCHER);
        folder.mkdirs();
        return folder;
    }

    /**
     * Writes the product list as the back office exports it: the JSON wrapped in one character on
     * each side, every character shifted up by one. Its first product entry is a header.
     */
    static void writeProductFile(File file, JSONObject plu) throws IOException {
        String plain = "[" + plu + "]";
        StringBuilder shifted = new StringBuilder();
        // For example, the opening "[{" becomes "\|", since '[' is U+005B and '{' is U+007B; the
        // char cast would wrap U+FFFF round to U+0000.
        for (char c : plain.toCharArray()) {
            shifted.append((char) (c + 1));
        }
        Files.write(file.toPath(), shifted.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject productList(String currency) throws Exception {
        JSONObject plu = new JSONObject();
        // A null currency leaves the key out altogether, so the list then has no currency field at
        // all.
        if (currency != null) {
            plu.put("currency", currency);
        }
        JSONArray products = new JSONArray();
        // Entry 0 is a header object with none of the product fields; after it come two 13-digit
        // barcodes and two short ones of three and two digits.
        products.put(new JSONObject().put("header", "4POS export"));
        products.put(product(1, "Milk 1L", "6001234567899", 10.0, 12.5, 3));
        products.put(product(2, "Bread", "6009876543219", 8.0, 9.0, 0));
        products.put(product(3, "Beef Mince", "123", 40.0, 50.0, 1));
        products.put(product(4, "Pork Ribs", "12", 60.0, 80.0, 0));
        return plu.put("product", products);
    }

    static JSONObject product(int id, String description, String barcode, double cost, double selling, int shrink)
            throws Exception {
        // JSONObject.put returns the same object, which is what lets the six fields chain in one
        // expression.
        return new JSONObject().put("ProductID", id).put("Description", description).put("Barcode", barcode)
                .put("CostPrice", cost).put("SellingPrice", selling).put("ShrinkQuantity", shrink);
    }

    static void writeCustomerFile(File file) throws Exception {
        JSONArray customers = new JSONArray();
        customers.put(new JSONObject().put("CustomerID", 7).put("Customer_InvoiceName", "Corner Cafe")
                .put("Customer_PhysicalAddress", "1 Main Road").put("Customer_PostalAddress", "PO Box 1"));
        customers.put(new JSONObject().put("CustomerID", 8).put("Customer_InvoiceName", "Hilltop Deli")
                .put("Customer_PhysicalAddress", "2 Hill Street").put("Customer_PostalAddress", "PO Box 2"));
        // Unlike the product file, this array is written as plain JSON, with no wrapping and no
        // shift.
        Files.write(file.toPath(), customers.toString().getBytes(StandardCharsets.UTF_8));
    }
}
