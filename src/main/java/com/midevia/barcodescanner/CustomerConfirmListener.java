/*
 * When a customer is confirmed, copies that customer's id, invoice name and addresses into the
 * shared CustomerInfo instance, exports the scanned list through DataManager in the detail
 * screen's scan mode, then opens InvoiceActivity with the list and closes the detail screen.
 * CustomerSelectListener creates it, and that listener's list and detail fields supply the data
 * and the activity.
 */
package com.midevia.barcodescanner;

import android.content.DialogInterface;
import android.content.Intent;

import com.midevia.barcodescanner.model.Customer;
import com.midevia.barcodescanner.storage.CustomerInfo;
import com.midevia.barcodescanner.storage.DataManager;

class CustomerConfirmListener implements DialogInterface.OnClickListener {
    final Customer customer;
    final CustomerSelectListener selectListener;

    CustomerConfirmListener(CustomerSelectListener selectListener, Customer customer)
    {
        this.selectListener = selectListener;
        this.customer = customer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        CustomerInfo customerInfo = CustomerInfo.getInstance();
        customerInfo.setCustomerId(customer.getId());
        customerInfo.setInvoiceName(customer.getInvoiceName());
        customerInfo.setPhysicalAddress(customer.getPhysicalAddress());
        customerInfo.setPostalAddress(customer.getPostalAddress());
        dialogInterface.dismiss();
        DataManager dm = new DataManager();
        dm.exportToFile(selectListener.list, selectListener.detail.scanMode, selectListener.detail);
        Intent intent = new Intent(selectListener.detail, InvoiceActivity.class);
        // ArrayList is Serializable, so the list travels as a serializable extra under the key
        // "list".
        intent.putExtra("list", selectListener.list);
        selectListener.detail.startActivity(intent);
        selectListener.detail.finish();
    }
}
