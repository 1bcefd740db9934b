package com.apps.peachstudio.kachingmerchant.Activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.peachstudio.kachingmerchant.R;

public class Preview1 extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.fineprint)).setText(getArguments().getString("fineprint"));
        ((TextView) view.findViewById(R.id.enddate)).setText("Valid till " + getArguments().getString("enddate"));
        return view;
    }
}
