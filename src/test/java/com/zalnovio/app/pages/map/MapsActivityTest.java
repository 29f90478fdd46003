/*
 * Robolectric tests of MapsActivity, driven by the intent extras it reads: the point, title,
 * address, header and footer sizes, and back transition. A Geocoder shadow lets a test choose the
 * addresses returned. Helpers start the activity, send down-and-up touch pairs at map pixels, tap
 * the marker and read the balloon, and follow a balloon click to the VIEW intent it starts.
 */
package com.zalnovio.app.pages.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.GivenAddresses.class)
public class MapsActivityTest {

	/** Geocoder answers with the addresses that a test gives. */
	@Implements(Geocoder.class)
	public static class GivenAddresses {
		/**
		 * Static and shared across tests, so a test that adds addresses must clear them
		 * afterwards, as the navigation test does.
		 */
		static List<Address> sAddresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and limit and always returns this same list.
			return sAddresses;
		}
	}

	private MapsActivity mActivity;
	private MapView mMapView;

	private void start(double[] location, String address) {
		// The three sizes sum to 135, which is what the first test expects taken off the display
		// height.
		Intent intent = new Intent().putExtra(MapsActivity.POINT_KEY, location)
				.putExtra(MapsActivity.POINT_TITLE_KEY, "Office").putExtra(MapsActivity.POINT_ADDRESS_KEY, address)
				.putExtra(MapsActivity.FOOTER_AND_HEADER_SIZE_KEY, new int[] { 50, 60, 25 })
				.putExtra(MapsActivity.EXTRA_BACK_TRANSITION, R.anim.slide_out_right);
		// setup runs the activity through create, start and resume, so the map is laid out before
		// any taps.
		mActivity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
		mMapView = (MapView) mActivity.findViewById(R.id.mapview);
	}

	private void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make a single tap.
		mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the marker, just above the point in the map's middle, and gives the balloon's texts. */
	private String tapMarker() {
		// The marker's bottom centre sits on the point, so its body lies above the map's centre.
		tap(mMapView.getWidth() / 2, mMapView.getHeight() / 2 - 5);
		return ((TextView) mMapView.findViewById(R.id.balloon_item_title)).getText() + " / "
				+ ((TextView) mMapView.findViewById(R.id.balloon_item_snippet)).getText();
	}

	@Test
	public void showsPointBetweenHeaderAndFooterWithItsBalloon() {
		start(new double[] { 32.5, 34.75 }, "Dizengoff St 50");
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		// The window is 135 pixels shorter than the display, the sum of 50, 60 and 25.
		assertEquals(mActivity.getWindowManager().getDefaultDisplay().getHeight() - 135, params.height);
		assertEquals(75, params.y);
		// Coordinates are in microdegrees, so 32.5 becomes 32500000.
		assertEquals(32500000, mMapView.getMapCenter().getLatitudeE6());
		assertEquals(34750000, mMapView.getMapCenter().getLongitudeE6());
		assertEquals(17, mMapView.getZoomLevel());
		assertEquals("Office / Dizengoff St 50", tapMarker());

		// Without a point the activity adds no overlay and stays at zoom 1.
		start(null, null);
		assertEquals(0, mMapView.getOverlays().size());
		assertEquals(1, mMapView.getZoomLevel());
	}

	@Test
	public void doubleTapZoomsInKeepingTheTappedPoint() {
		start(new double[] { 32.5, 34.75 }, "Dizengoff St 50");
		GeoPoint before = mMapView.getProjection().fromPixels(40, 60);
		tap(40, 60);
		// Moving the main looper on 100 ms between the taps keeps them close enough to count as a
		// double tap, which zooms one level, from 17 to 18.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(40, 60);
		assertEquals(18, mMapView.getZoomLevel());
		GeoPoint after = mMapView.getProjection().fromPixels(40, 60);
		// A drift under 10 microdegrees means the tapped pixel still shows the same place after
		// the zoom.
		assertTrue(Math.abs(after.getLatitudeE6() - before.getLatitudeE6()) < 10);
		assertTrue(Math.abs(after.getLongitudeE6() - before.getLongitudeE6()) < 10);
	}

	@Test
	public void singleTapOnMapHidesBalloonAndBackFinishes() {
		start(new double[] { 32.5, 34.75 }, "Dizengoff St 50");
		tapMarker();
		// The 400 ms idles let delayed tap handling run before the child count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The balloon is the map view's only child.
		assertEquals(1, mMapView.getChildCount());
		// A tap away from the marker comes after tapTime, so it hides the balloon.
		tap(10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, mMapView.getChildCount());

		// Back should set the result code, finish the activity and use the exit animation given in
		// EXTRA_BACK_TRANSITION.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MapsActivity.BACK_BUTTON_PRESSED, shadowOf(mActivity).getResultCode());
		assertTrue(mActivity.isFinishing());
		assertEquals(R.anim.slide_out_right, shadowOf(mActivity).getPendingTransitionExitAnimationResourceId());
	}

	private String navigate(double[] point, String address) throws InterruptedException {
		start(point, address);
		tapMarker();
		// The balloon is child 0, and clicking it runs onBalloonTap, which asks MapsActivity to
		// navigate.
		mMapView.getChildAt(0).performClick();
		// Polls up to 100 times at 20 ms, about 2 seconds, because the intent may be started later
		// than the click.
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(mActivity).getNextStartedActivity();
			if (intent != null) {
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				return intent.getDataString();
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no navigation");
	}

	@Test
	public void balloonTapNavigatesToAddressOrGeocodedPoint() throws Exception {
		double[] office = { 32.5, 34.75 };
		// With an address, the URI queries that address, URL-encoded with spaces as %20, at 0,0.
		assertEquals("geo: 0,0?q=Dizengoff%20St%2050", navigate(office, "Dizengoff St 50"));
		// With no address, the URI carries the point itself with zoom 18.
		assertEquals("geo: -33.25,151.5?z=18", navigate(new double[] { -33.25, 151.5 }, null));
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "Dizengoff St 50");
		address.setAddressLine(1, "Tel Aviv");
		GivenAddresses.sAddresses.add(address);
		// A blank address falls back to the geocoder, whose address lines are joined by a comma,
		// encoded as %2C.
		assertEquals("geo: 0,0?q=Dizengoff%20St%2050%2CTel%20Aviv", navigate(office, " "));
		GivenAddresses.sAddresses.clear();
	}
}
