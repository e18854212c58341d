/*
 * Handles a tap in the customer list by looking up the tapped Customer in the adapter and asking
 * the user to confirm it in a second dialog. OK hands over to CustomerConfirmListener, which reads
 * this listener's list and detail fields. Cancelling returns the quantities through
 * detail.keepQuantities.
 */
package com.midevia.barcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.midevia.barcodescanner.model.Customer;

import java.util.ArrayList;

class CustomerSelectListener implements DialogInterface.OnClickListener {
    /**
     * Package-private so that CustomerConfirmListener can read the list and the activity.
     */
    final ArrayList list;
    final ArrayAdapter adapter;
    final ProductScannedDetail detail;

    CustomerSelectListener(ProductScannedDetail detail, ArrayAdapter adapter, ArrayList list)
    {
        this.detail = detail;
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is a row position, because the listener is attached with setAdapter.
        Customer customer = (Customer) adapter.getItem(which);
        AlertDialog.Builder builder = new AlertDialog.Builder(detail);
        builder.setMessage(customer.getInvoiceName());
        builder.setTitle("Your Selected Customer is");
        builder.setPositiveButton("Ok", new CustomerConfirmListener(this, customer));
        // Back on this step keeps the quantities, as cancelling the customer list does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                detail.keepQuantities(list);
            }
        });
        builder.show();
    }
}
