/*
 * Stand-in for the Google Maps add-on (v1), which no registry serves: a plain map that keeps a centre and a
 * zoom level and hands taps to its overlays. No tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
