/*
 * Holds one customer's ID, invoice name and two addresses in a single shared instance, created
 * when the class loads. Callers fill it through the setters, and exportToFile in DataManager reads
 * it back when it builds an invoice file; the private constructor keeps a second instance from
 * being made.
 */
package com.midevia.barcodescanner.storage;

public class CustomerInfo {
	private static final CustomerInfo instance = new CustomerInfo();

	public static CustomerInfo getInstance() {
		return instance;
	}

	int customerId;
	String invoiceName;
	String physicalAddress;
	String postalAddress;

	private CustomerInfo() {

	}

	public int getCustomerId() {
		return customerId;
	}

	public String getInvoiceName() {
		return invoiceName;
	}

	public String getPhysicalAddress() {
		return physicalAddress;
	}

	public String getPostalAddress() {
		return postalAddress;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setInvoiceName(String invoiceName) {
		this.invoiceName = invoiceName;
	}

	public void setPhysicalAddress(String physicalAddress) {
		this.physicalAddress = physicalAddress;
	}

	public void setPostalAddress(String postalAddress) {
		this.postalAddress = postalAddress;
	}

}
