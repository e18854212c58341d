/*
 * Binds a list of DisplayState entries to list rows, each showing a checkbox and a text. getView
 * reuses recycled row views through an ItemViewHolder kept in the view's tag, so child views are
 * looked up only when a row is first inflated.
 */
package com.midevia.barcodescanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midevia.barcodescanner.model.DisplayState;

import java.util.List;

public class CheckableItemAdapter extends BaseAdapter {

    private List<DisplayState> items = null;
    private Context context = null;

    public CheckableItemAdapter(Context context, List<DisplayState> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot rather than the entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        ItemViewHolder holder = null;

        if (convertView != null) {

            view = convertView;

            // A recycled view carries the holder attached by the else branch, so no findViewById
            // calls are needed here.
            holder = (ItemViewHolder)view.getTag();
        }else {
            view = View.inflate(context, R.layout.activity_list_view_with_checkbox_item, null);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_view_item_checkbox);

            TextView textView = (TextView) view.findViewById(R.id.list_view_item_text);

            holder = new ItemViewHolder(view);

            holder.setCheckBox(checkBox);

            holder.setTextView(textView);

            view.setTag(holder);
        }

        DisplayState state = items.get(position);

        // Checked state and text are both set on every bind, so a recycled row never keeps the
        // previous row's values.
        holder.getCheckBox().setChecked(state.isChecked());

        holder.getTextView().setText(state.getText());

        return view;
    }
}
