/*
 * Serializable record of one product, matching a ProductDetail row, filled and read by
 * DatabaseHelper through its setters and getters. Id, description, barcode, prices and shrink
 * quantity can come in through the six-argument constructor, while quantity is only ever set on
 * its own.
 */
package com.midevia.barcodescanner.model;

import java.io.Serializable;

public class Product implements Serializable {
	private int id;
	private String description;
	private String barcode;
	private double costPrice;
	private double sellingPrice;
	private int shrinkQuantity;
	/**
	 * Kept as text to match the database column, where addProductQuantity writes values such as
	 * "3.75".
	 */
	private String quantity;

	public Product() {

	}
	
	/**
	 * Leaves quantity null; callers that need it must call setQuantity.
	 */
	public Product(int id, String description, String barcode,
			double costPrice, double sellingPrice, int shrinkQuantity) {
		this.id = id;
		this.description = description;
		this.barcode = barcode;
		this.sellingPrice = sellingPrice;
		this.costPrice = costPrice;
		this.shrinkQuantity = shrinkQuantity;
	}

	public String getBarcode() {
		return barcode;
	}

	public double getCostPrice() {
		return costPrice;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getQuantity() {
		return quantity;
	}

	public double getSellingPrice() {
		return sellingPrice;
	}

	public int getShrinkQuantity() {
		return shrinkQuantity;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setCostPrice(double costPrice) {
		this.costPrice = costPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setSellingPrice(double sellingPrice) {
		this.sellingPrice = sellingPrice;
	}

	public void setShrinkQuantity(int shrinkQuantity) {
		this.shrinkQuantity = shrinkQuantity;
	}

}
