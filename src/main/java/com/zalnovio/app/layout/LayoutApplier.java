/*
 * Walks a view tree depth first, colouring each view whose tag is a String of space-separated keys
 * looked up in the app layout's colour map. Background and border from one tag go into a single
 * GradientDrawable. AppData must be loaded first.
 */
package com.zalnovio.app.layout;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.data.AppData;

import java.util.Map;

/**
 * Colours views from the app layout. A view's String tag lists colour keys: a key ending in _bg sets the
 * background, one with brdr a border, and any other the text colour.
 */
public class LayoutApplier {

	private static final int BORDER_WIDTH = 2;

	private static LayoutApplier sInstance;

	public static synchronized LayoutApplier getInstance() {
		if (sInstance == null) {
			sInstance = new LayoutApplier();
		}
		return sInstance;
	}

	/** Colours view and every view below it. */
	public void applyColors(View view) {
		if (view.getTag() instanceof String) {
			Map<String, String> colors = AppData.getInstance().getAppLayout().getColors();
			Integer background = null;
			Integer border = null;
			// Example: for the tag "k_bg k_brdr k_txt", each key found in the map is applied in
			// turn and keys missing from it are skipped. A later key of the same kind overrides an
			// earlier one.
			for (String key : ((String) view.getTag()).trim().split("\\s+")) {
				String color = colors.get(key);
				if (color == null) {
					continue;
				}
				// _bg is tested first, so a key ending in _bg sets the background even if it also
				// contains brdr.
				if (key.endsWith("_bg")) {
					// Color.parseColor throws IllegalArgumentException for a value it can't read,
					// which stops the walk.
					background = Color.parseColor(color);
				} else if (key.toLowerCase().contains("brdr")) {
					border = Color.parseColor(color);
				} else if (view instanceof TextView) {
					((TextView) view).setTextColor(Color.parseColor(color));
				}
			}
			if (background != null || border != null) {
				GradientDrawable drawable = new GradientDrawable();
				// A border with no background gives a transparent fill with a stroke of
				// BORDER_WIDTH pixels.
				drawable.setColor(background != null ? background : Color.TRANSPARENT);
				if (border != null) {
					drawable.setStroke(BORDER_WIDTH, border);
				}
				// This replaces whatever background the view had.
				view.setBackground(drawable);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are coloured after their parent, so a child's tag never alters the
				// parent.
				applyColors(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
