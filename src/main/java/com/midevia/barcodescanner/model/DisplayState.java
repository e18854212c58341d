/*
 * Mutable holder for a checked flag and a text string, starting unchecked with empty text, read
 * and changed through getters and setters.
 */
package com.midevia.barcodescanner.model;

public class DisplayState {
	private boolean checked = false;
	private String text = "";
	private String label = "";

	public DisplayState() {
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setText(String text) {
		this.text = text;
	}

}
