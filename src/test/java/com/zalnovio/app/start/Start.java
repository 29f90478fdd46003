/*
 * Entry points run by hand. Each builds an activity on a 480 by 1200 dp screen, takes its input
 * from system properties and prints what the screen shows. text flattens a view tree into lines
 * and is also what TwitterPageTest compares against. conduit feeds the Twitter page through
 * WebLayer, and maps opens MapsActivity on a point and taps its marker.
 */
package com.zalnovio.app.start;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.pages.map.MapsActivity;
import com.google.android.maps.MapView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's starts, left out of the plain test run: each launches its activity under Robolectric, does
 * the host's part, and prints the text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class Start {

	@Test
	public void conduit() throws Exception {
		// A touch screen, as a phone's: no row is selected.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ConduitFragAct activity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		// The feed file is samples/feed.json unless the "feed" property names another, and its
		// path is read relative to the working directory.
		new WebLayer(activity, System.getProperty("feed", "samples/feed.json"));
		// Advances the main looper's clock by one second, running WebLayer's posted replies and
		// anything delayed up to then.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.print(text(activity.getWindow().getDecorView()));
	}

	@Test
	public void maps() {
		// A missing lat or lon property makes Double.parseDouble throw NullPointerException, while
		// a missing title or address only puts null extras.
		Intent intent = new Intent().putExtra(MapsActivity.POINT_KEY, new double[] {
				Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lon")) })
				.putExtra(MapsActivity.POINT_TITLE_KEY, System.getProperty("title"))
				.putExtra(MapsActivity.POINT_ADDRESS_KEY, System.getProperty("address"));
		MapView map = (MapView) Robolectric.buildActivity(MapsActivity.class, intent).setup().get()
				.findViewById(R.id.mapview);
		// The user taps the marker, which stands on the point in the map's middle.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one time and place, so the map sees a tap. The y sits 5 px above
			// the centre because a marker bound centre-bottom ends at the point, and Rect.contains
			// leaves out the bottom edge, so a tap right on the point would miss.
			map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, map.getWidth() / 2, map.getHeight() / 2 - 5, 0));
		}
		// E6 values divided by 1E6 give degrees, so 51500000 becomes 51.5.
		System.out.println("centre " + map.getMapCenter().getLatitudeE6() / 1E6 + ","
				+ map.getMapCenter().getLongitudeE6() / 1E6 + ", zoom " + map.getZoomLevel() + ", marker balloon:");
		System.out.print(text(map));
	}

	/** The text that view shows: a line a TextView, and "--" before each list row. */
	public static String text(View view) {
		// Walks depth first, parent before children: a list row holding Dana and dana gives
		// "--\nDana\ndana\n", and Buttons count as TextViews.
		StringBuilder text = new StringBuilder(view.getParent() instanceof ListView ? "--\n" : "");
		// Hidden or empty TextViews add nothing, and only the characters are kept, without spans.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			text.append(((TextView) view).getText()).append("\n");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
