/*
 * Stand-in for the Google Maps add-on (v1), which no registry serves: a plain map that keeps a centre and a
 * zoom level and hands taps to its overlays. No tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/** The world is 256 * 2^zoom pixels wide over 360 degrees, with the centre in the view's middle. */
	public Projection getProjection() {
		// Latitude maps linearly here, while the add-on's map uses the Mercator projection, so
		// points away from the equator land on other pixels.
		final double scale = 256.0 * (1 << mZoom) / 360E6;
		return new Projection() {

			public Point toPixels(GeoPoint in, Point out) {
				out = out == null ? new Point() : out;
				out.set(getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) * scale),
						getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) * scale));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(mCenter.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale),
						mCenter.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale));
			}
		};
	}

	/** A tap goes to the overlays, the top one first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP acts, as a tap at its point, while the add-on's map also pans on drags.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0 && !mOverlays.get(i).onTap(point, this); i--) {
			}
		}
		return true;
	}
}
