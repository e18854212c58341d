package com.midevia.barcodescanner.model;

public class DisplayState {
	private boolean visible = false;
	private String text = "";
	private String label = "";

	public DisplayState() {
	}

	public String getText() {
		return text;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setText(String text) {
		this.text = text;
	}

}
