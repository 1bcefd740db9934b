/*
 * Backs a spinner with AutoItem titles while leaving the list's last item out of the dropdown
 * count. getCount trims that one entry. getView gives the last item its own layout when it is the
 * selected view, and getDropDownView draws each open row with the plain item layout.
 */
package com.apps.peachstudio.kachingmerchant.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.peachstudio.kachingmerchant.Item.AutoItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<AutoItem> {
    ArrayList<AutoItem> items;
    Context context;

    public SpinnerAdapter(Context context, ArrayList<AutoItem> items) {
        super(context, R.layout.autocompleteitem, items);
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount() {
        int count=super.getCount();
        // With 4 items the spinner reports 3, which hides index 3; with 0 or 1 items the count is
        // unchanged.
        return count>1? count-1:count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout;
        // The last item, hidden from the dropdown but still selectable by position, uses
        // autocompleteitem2; all other items use autocompleteitem1.
        if (position == items.size() - 1) {
            layout= LayoutInflater.from(context).inflate(R.layout.autocompleteitem2, null);
        }
        else
            layout= LayoutInflater.from(context).inflate(R.layout.autocompleteitem1, null);

        TextView textView = (TextView) layout.findViewById(R.id.textView8);
        AutoItem data = items.get(position);
        textView.setText(data.getTitle());
        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View layout= LayoutInflater.from(context).inflate(R.layout.autocompleteitem, null);
        TextView textView = (TextView) layout.findViewById(R.id.textView8);
        textView.setVisibility(View.VISIBLE);
        AutoItem data = items.get(position);
        textView.setText(data.getTitle());
        return layout;
    }
}
