/*
 * Stand-in for the Google Maps add-on (v1), which no registry serves: a plain map that keeps a centre and a
 * zoom level and hands taps to its overlays. No tiles are drawn.
 */
package com.google.android.maps;

public class MapController {

	private static final int MAX_ZOOM = 21;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Sets the centre at once, whereas the add-on's animateTo pans the map there over an
	 * animation.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		return mMapView.mZoom;
	}

	/**
	 * Zooms in one level so that the point under pixel (x, y) stays there: the new centre is halfway
	 * between the old centre and that point.
	 */
	public boolean zoomInFixing(int x, int y) {
		if (mMapView.mZoom >= MAX_ZOOM) {
			return false;
		}
		GeoPoint fixed = mMapView.getProjection().fromPixels(x, y);
		GeoPoint center = mMapView.mCenter;
		mMapView.mCenter = new GeoPoint((fixed.getLatitudeE6() + center.getLatitudeE6()) / 2,
				(fixed.getLongitudeE6() + center.getLongitudeE6()) / 2);
		mMapView.mZoom++;
		return true;
	}
}
