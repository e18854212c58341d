/*
 * Caches a row's checkbox and text views so the list adapter can fill reused rows without
 * searching the view tree again.
 */
package com.midevia.barcodescanner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private CheckBox checkBox;
    private TextView textView;

    /**
     * Both child views start null; callers set them through the setters before the holder is used
     * for binding.
     */
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
