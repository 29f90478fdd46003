/*
 * Shows one location on a map inside a window that fills the gap between a caller's header and
 * footer, and returns to the caller on Back. onCreate reads the point, title, address and screen
 * dimensions from the starting intent, sizes and places the window, and adds a balloon marker for
 * the point. A gesture listener on the map hides balloons on single tap and zooms on double tap.
 * sendNavigationIntent hands a point or an address to an external map viewer, reverse-geocoding on
 * a worker thread through DecodeAddress when no address is given.
 */
package com.zalnovio.app.pages.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends MapActivity {

	/**
	 * Result code sent to the caller when the user leaves with the Back key.
	 */
	public static final int BACK_BUTTON_PRESSED = 2;
	private static final int INITIAL_MAP_ZOOM = 17;
	private static final int BALLON_BOTTOM_OFFSET = 5;
	/**
	 * Intent extra holding a double array of latitude then longitude in degrees.
	 */
	public final static String POINT_KEY = "location";
	public final static String POINT_TITLE_KEY = "title_key";
	public final static String POINT_ADDRESS_KEY = "address_key";
	/**
	 * Intent extra holding an int array of header height, footer height and status bar height, in
	 * that order, in pixels.
	 */
	public static final String FOOTER_AND_HEADER_SIZE_KEY = "dimensions";
	/**
	 * Intent extra holding the animation resource used for the exit transition, or NO_TRANSITION
	 * for the default.
	 */
	public static final String EXTRA_BACK_TRANSITION = "extranAnimate";
	public static final int NO_TRANSITION = -1;

	private MapView mMapView;
	private int mBackTransition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);

		mMapView = (MapView) findViewById(R.id.mapview);

		int headerHeight = 0;
		int footerHeight = 0;
		int statusBarHeight = 0;
		GeoPoint geoPoint = null;
		String pointTitle = null;
		String pointAddress = null;

		Drawable mPointMarker = getResources().getDrawable(R.drawable.ic_location);
		BalloonOverlay mBalloonOverlay = new BalloonOverlay(mPointMarker, mMapView);
		mBalloonOverlay.setBalloonBottomOffset(BALLON_BOTTOM_OFFSET);
		
		// The transition is read before the intent is cleared further down, so it survives the
		// later setIntent(null).
		mBackTransition = getIntent().getIntExtra(EXTRA_BACK_TRANSITION, NO_TRANSITION);

		Intent intent = getIntent();

		if (intent != null) {

			// Without this extra all three heights stay 0 and the window takes the full display
			// height from the top.
			int[] dimensions = intent.getIntArrayExtra(FOOTER_AND_HEADER_SIZE_KEY);

			if (dimensions != null) {
				headerHeight = dimensions[0];
				footerHeight = dimensions[1];
				statusBarHeight = dimensions[2];
			}

			Display mDisplay = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			// The window covers only the space between header and footer; for example a display
			// height of 800 with status bar 25, header 50 and footer 60 gives height 665 and y
			// offset 75.
			params.height = mDisplay.getHeight() - statusBarHeight - headerHeight - footerHeight;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.y = statusBarHeight + headerHeight;

			double[] location = intent.getDoubleArrayExtra(POINT_KEY);
			if (location != null) {
				// GeoPoint takes integer microdegrees, so 32.5 degrees becomes 32500000.
				geoPoint = new GeoPoint((int) (location[0] * 1E6), (int) (location[1] * 1E6));
			}

			pointTitle = intent.getStringExtra(POINT_TITLE_KEY);
			pointAddress = intent.getStringExtra(POINT_ADDRESS_KEY);

			// Clearing the intent means later getIntent calls return null, so the extras are
			// consumed once.
			setIntent(null);
		}

		final GestureDetector mGestureDetector = new GestureDetector(this, new MyGestureDetector());

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};

		mMapView.setOnTouchListener(rootListener);

		Window win = getWindow();

		// Touches outside the window's bounds go to the windows behind it, and with dimming
		// cleared the caller's screen stays fully visible.
		win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// With no point given, the map keeps its default view and no marker or overlay is added.
		if (geoPoint != null) {

			MapController mMapController = mMapView.getController();
			mMapController.animateTo(geoPoint);
			mMapController.setZoom(INITIAL_MAP_ZOOM);

			OverlayItem overlayitem = new OverlayItem(geoPoint, pointTitle, pointAddress);
			mBalloonOverlay.addOverlay(overlayitem);
			mMapView.getOverlays().add(mBalloonOverlay);
		}

	}

	/**
	 * A non-blank address is sent directly as a geo query on the calling thread; otherwise the
	 * point is reverse-geocoded on a new thread before the viewer is started.
	 */
	public void sendNavigationIntent(final GeoPoint point, String address) {
		final Intent navIntent = new Intent(Intent.ACTION_VIEW);

		if (!Utils.isBlankString(address)) {
			String uriString = "geo: 0,0?q=" + Uri.encode(address);
			navIntent.setData(Uri.parse(uriString));
			startActivity(navIntent);
			return;
		}

		Thread thread = new Thread(new Runnable() {

			public void run() {
				String adressString = DecodeAddress(point);
				String uriString = null;
				if (adressString == null) {
					// When geocoding yields nothing, raw coordinates are sent with zoom 18; for
					// example latitude 32500000 microdegrees becomes 32.5.
					uriString = "geo: " + point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6 + "?z=18";
				} else {
					uriString = "geo: 0,0?q=" + Uri.encode(adressString);
				}
				navIntent.setData(Uri.parse(uriString));
				startActivity(navIntent);
			}
		});

		thread.start();
	}

	/**
	 * Returns the first geocoder match's address lines joined by commas, or null when the lookup
	 * throws IOException or finds nothing.
	 */
	public String DecodeAddress(GeoPoint point) {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			// Up to 100 results are requested, but only the first one is used below.
			addresses = geocoder.getFromLocation((double) point.getLatitudeE6() / 1000000, (double) point.getLongitudeE6() / 1000000, 100);
		} catch (IOException e) {
			return null;
		}

		if (addresses == null || addresses.size() == 0)
			return null;

		Address address = addresses.get(0);

		String result = "";

		// Each line is followed by a comma, so lines "A" and "B" build "A,B,", and the final
		// substring trims it to "A,B".
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
			result = result + address.getAddressLine(i) + ",";

		// no address lines at all
		if (result.length() == 0)
			return null;

		return result.substring(0, result.length() - 1);
	}

	/**
	 * MapActivity requires this answer; no route is ever drawn here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The caller receives BACK_BUTTON_PRESSED with no data; an enter animation of 0 means
			// only the exit animation is overridden.
			setResult(BACK_BUTTON_PRESSED, null);
			finish();
			if (mBackTransition != NO_TRANSITION) {
				overridePendingTransition(0, mBackTransition);
			}
			result = true;
			break;
		}

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Time in milliseconds of the most recent touch down on the map, set by the gesture listener
	 * below.
	 */
	private long downTime = -1;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Balloons are hidden only when this touch began later than
			// BalloonItemizedOverlay.tapTime; every overlay of that type on the map is hidden.
			if (downTime > BalloonItemizedOverlay.tapTime) {
				List<Overlay> overLays = mMapView.getOverlays();
				for (Overlay overlay : overLays) {
					if (overlay instanceof BalloonItemizedOverlay)
						((BalloonItemizedOverlay) overlay).hideBalloon();
				}
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			downTime = System.currentTimeMillis();
			return super.onDown(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();

			// Zooms in one level while keeping the tapped pixel fixed on screen.
			mMapView.getController().zoomInFixing(x, y);
			return super.onDoubleTap(e);
		}
	}
}
