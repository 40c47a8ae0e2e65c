// Stand-in for Google Play services maps (GoogleMap): the real library needs the Play services app
// on a device, which Robolectric does not have. This map draws nothing; it keeps the camera, the
// markers, the polylines and the camera listeners. animateCamera moves the camera at once and
// reports the change and the idle camera. dragTo plays a user's drag, and getMarkers and
// getPolylines show what is drawn, for tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mCameraChangeListener;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;
    private OnCameraIdleListener mCameraIdleListener;

    public void setBuildingsEnabled(boolean enabled) {
        // Nothing is drawn here: no buildings to show or hide.
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        // Nothing is drawn here: no my-location button to click.
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * Unlike the real map, no move start is reported here, so a move-started listener hears only
     * dragTo's gestures.
     */
    public void animateCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? mCameraPosition.zoom : update.zoom;
        moveTo(new CameraPosition(update.target, zoom));
    }

    /**
     * Stand-in only: plays a user dragging the map so that its centre ends at target. It reports
     * the move start with REASON_GESTURE, moves the camera (same zoom) and reports the idle camera.
     */
    public void dragTo(LatLng target) {
        if (mCameraMoveStartedListener != null) {
            mCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        moveTo(new CameraPosition(target, mCameraPosition.zoom));
    }

    private void moveTo(CameraPosition position) {
        mCameraPosition = position;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(position);
        }
        if (mCameraIdleListener != null) {
            mCameraIdleListener.onCameraIdle();
        }
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * The options, and with them the line's points, are dropped; the Polyline holds nothing.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline();
        mPolylines.add(polyline);
        return polyline;
    }

    /** Stand-in only, for tests: the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /** Stand-in only, for tests: the lines now on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }
}
