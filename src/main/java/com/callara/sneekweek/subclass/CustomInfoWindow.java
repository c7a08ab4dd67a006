/*
 * Builds a map info window from the tooltip layout; for a spot, tapping the window asks the
 * hosting activity to open that spot's overlay.
 */
package com.callara.sneekweek.subclass;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;
import com.callara.sneekweek.R;
import com.callara.sneekweek.fragments.MainInterface;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;

/**
 * Custom class for the InfoWindow of a SpotMarker.
 */
public class CustomInfoWindow extends InfoWindow {

    private MainInterface mListener;

    public CustomInfoWindow(Activity delegate, MapView map, final Spot spot) {
        super(R.layout.tooltip, map);

        // The activity must implement MainInterface, or this cast throws at construction.
        mListener = (MainInterface) delegate;

        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger release; returning true consumes every touch so it is not
                // passed on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mListener.openSpotOverlay(spot);
                }
                return true;
            }
        });
    }

    /**
     * The friend variant registers no touch listener and sets mListener to nothing.
     */
    public CustomInfoWindow(Activity delegate, MapView map, Friend friend) {
        super(R.layout.tooltip, map);
    }
}
