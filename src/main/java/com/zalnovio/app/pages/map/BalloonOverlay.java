/*
 * Keeps its items in a list that createItem and size read. It calls populate after each add so
 * that the overlay rebuilds its items. A balloon click asks the hosting MapsActivity to navigate
 * to the item's point, passing its snippet, so the map view's context must be a MapsActivity.
 */
package com.zalnovio.app.pages.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BalloonOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public BalloonOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	public void addOverlay(OverlayItem item) {
		mOverlays.add(item);
		// Without populate the overlay would not show or hit-test the new item.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		((MapsActivity) mMapView.getContext()).sendNavigationIntent(item.getPoint(), item.getSnippet());
		return true;
	}
}
