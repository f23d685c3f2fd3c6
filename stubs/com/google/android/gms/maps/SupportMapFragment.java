package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' SupportMapFragment (the served one needs Google Play services, which a
 * JVM host has not): shows the stand-in GoogleMap's view and hands the map to getMapAsync's
 * callbacks once that view exists.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback callback : waiting) callback.onMapReady(map);
                waiting.clear();
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null && waiting.isEmpty()) {
            final OnMapReadyCallback ready = callback;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    ready.onMapReady(map);
                }
            });
        } else {
            waiting.add(callback);
        }
    }
}
