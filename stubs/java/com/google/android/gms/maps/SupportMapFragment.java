/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services (maps):
 * only an AndroidX build is served and the Play services host cannot run here.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A plain coloured view; a tap on it becomes a map click at that spot (see GoogleMap.tap). */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    private class MapView extends View {
        // where the last touch ended; a click without a touch taps the centre
        private float lastX = -1, lastY = -1;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.parseColor("#E8F0D8"));
            setClickable(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                lastX = event.getX();
                lastY = event.getY();
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performClick() {
            boolean handled = super.performClick();
            float x = lastX >= 0 ? lastX : getWidth() / 2f;
            float y = lastY >= 0 ? lastY : getHeight() / 2f;
            lastX = lastY = -1;
            map.tap(x, y, getWidth(), getHeight());
            return true;
        }
    }
}
