package com.apps.peachstudio.kachingmerchant.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.apps.peachstudio.kachingmerchant.Item.TagItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

public class TagAdapter extends ArrayAdapter<TagItem> {
    Context context;

    public TagAdapter(Context context, ArrayList<TagItem> items) {
        super(context, R.layout.tagitem, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.tagitem, parent, false);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
        final TagItem data = getItem(position);
        checkBox.setText(data.getTitle());
        checkBox.setChecked(data.getSelected());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setSelected(checkBox.isChecked());
            }
        });
        return layout;
    }
}
