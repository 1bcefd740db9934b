/*
 * Suggests AutoItem entries in an autocomplete field by case-insensitive substring match on their
 * titles. The constructor keeps a copy of the full list in mCustomers. The Filter builds matches
 * from that copy off the main thread. publishResults then replaces the items the adapter shows
 * with those matches.
 */
package com.apps.peachstudio.kachingmerchant.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.apps.peachstudio.kachingmerchant.Item.AutoItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<AutoItem> {
    List<AutoItem> items;
    Context context;
    List<AutoItem> mCustomers;
    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The chosen suggestion's title is the text written into the field.
            return ((AutoItem) (resultValue)).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint returns empty results, which publishResults treats as a request to
            // show every item.
            if (constraint != null) {
                ArrayList<AutoItem> suggestions = new ArrayList<AutoItem>();
                for (AutoItem customer : mCustomers) {
                    // Both sides are lowercased, so typing "ba" matches a title "Pasta Bar".
                    if (customer.getTitle().toLowerCase().contains(constraint.toString()
                            .toLowerCase())) {
                        suggestions.add(customer);
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            notifyDataSetChanged();
            // No matches, or a null constraint, fall back to the whole list rather than an empty
            // dropdown.
            if (results != null && results.count > 0) {
                addAll((ArrayList<AutoItem>) results.values);
                Log.d("ssspub", ((ArrayList<AutoItem>) results.values).get(0).getTitle());
            } else {
                addAll(mCustomers);
            }
            if (!mCustomers.isEmpty())
                Log.d("sssItems", mCustomers.get(0).getTitle());
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public AutoCompleteAdapter(Context context, List<AutoItem> items) {
        // The adapter starts with no items; its rows come only from publishResults.
        super(context, R.layout.autocompleteitem);
        this.items = items;
        mCustomers = new ArrayList<AutoItem>(items.size());
        mCustomers.addAll(items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not used.
        View layout = LayoutInflater.from(context).inflate(R.layout.autocompleteitem, null);
        TextView textView = (TextView) layout.findViewById(R.id.textView8);
        AutoItem data = getItem(position);
        textView.setText(data.getTitle());
        return layout;
    }
}
