/*
 * Holds one customer's id, invoice name, and physical and postal addresses, filled either through
 * the four-argument constructor or through the setters; nothing is checked, so any field may stay
 * null or zero. toString gives only the invoice name, which is the text the tests read back from
 * the customer chooser's items.
 */
package com.midevia.barcodescanner.model;

public class Customer {
	private int id;
	private String invoiceName;
	private String physicalAddress;
	private String postalAddress;

	public Customer() {

	}

	public Customer(int id, String invoiceName, String physicalAddress,
			String postalAddress) {
		this.id = id;
		this.invoiceName = invoiceName;
		this.physicalAddress = physicalAddress;
		this.postalAddress = postalAddress;
	}

	public int getId() {
		return id;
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

	public void setId(int id) {
		this.id = id;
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

	/**
	 * The customer chooser shows each row by this text.
	 */
	@Override
	public String toString() {
		return invoiceName;
	}

}
