/*
 * Map fragment whose root view is its usual map view placed inside a TouchableWrapper. Every press
 * or drag on the map then reaches the OnTouchListener before the map handles it; with no listener
 * set, touches just pass on.
 */
package com.apps.peachstudio.kachingmerchant.Views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {
    private OnTouchListener mListener;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        // super.onCreateView still builds the map view; only the wrapper is returned, so it
        // becomes the fragment's root.
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }

    // tells the listener of every touch on the map, so that the scroll view around it lets the map be dragged
    class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mListener != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE))
                mListener.onTouch();
            // The event is always passed on and its result returned, so the listener never keeps a
            // touch from the map.
            return super.dispatchTouchEvent(event);
        }
    }
}
