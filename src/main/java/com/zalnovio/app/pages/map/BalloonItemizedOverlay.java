/*
 * Tapping a marker records the time, removes any balloon already shown, and adds a fresh balloon
 * view to the MapView at margins worked out from the item's projected pixel point. hideBalloon
 * takes it off again, and a click on the balloon goes to onBalloonTap for subclasses to handle.
 */
package com.zalnovio.app.pages.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * An overlay whose tapped marker shows a balloon with the item's title and snippet above it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	/** When a marker was last tapped. A map tap hides the balloon only when it comes later. */
	public static long tapTime = 0;

	protected final MapView mMapView;
	private final int mMarkerHeight;
	private int mBalloonBottomOffset;
	private View mBalloonView;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenterBottom anchors each marker's bottom centre on its item's point, which the
		// balloon placement below relies on.
		super(boundCenterBottom(defaultMarker));
		mMapView = mapView;
		// Taken from the default marker only, so items with other markers are placed by this
		// height as well.
		mMarkerHeight = defaultMarker.getIntrinsicHeight();
	}

	public void setBalloonBottomOffset(int pixels) {
		mBalloonBottomOffset = pixels;
	}

	@Override
	protected boolean onTap(final int index) {
		tapTime = System.currentTimeMillis();
		// Removing the old balloon first means at most one balloon shows at a time.
		hideBalloon();
		final Item item = getItem(index);
		mBalloonView = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_overlay, mMapView, false);
		((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		mBalloonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		// The balloon stands centred over the marker's top, mBalloonBottomOffset pixels above it.
		mBalloonView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point point = mMapView.getProjection().toPixels(item.getPoint(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Example: a point at (200, 300), a marker 40 high, an offset of 10 and a balloon 120 by
		// 60 give a left margin of 200 − 60 = 140 and a top margin of 300 − 40 − 10 − 60 = 190.
		params.leftMargin = point.x - mBalloonView.getMeasuredWidth() / 2;
		params.topMargin = point.y - mMarkerHeight - mBalloonBottomOffset - mBalloonView.getMeasuredHeight();
		mMapView.addView(mBalloonView, params);
		// Returning true tells the map that the tap was handled.
		return true;
	}

	public void hideBalloon() {
		if (mBalloonView != null) {
			mMapView.removeView(mBalloonView);
			mBalloonView = null;
		}
	}

	protected boolean onBalloonTap(int index, Item item) {
		// The default ignores balloon clicks and reports them unhandled.
		return false;
	}
}
