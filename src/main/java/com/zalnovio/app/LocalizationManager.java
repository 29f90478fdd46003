/*
 * A lazily created singleton that looks up texts in the app layout's translations and formats
 * integers for the default locale. It reads AppData, so AppData.load must have run before either
 * lookup.
 */
package com.zalnovio.app;

import com.zalnovio.app.data.AppData;

import java.text.NumberFormat;

public class LocalizationManager {

	private static LocalizationManager sInstance;

	public static synchronized LocalizationManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocalizationManager();
		}
		return sInstance;
	}

	/** The app layout's translation of key, or defaultValue where it has none. */
	public String getTranslatedString(String key, String defaultValue) {
		String translation = AppData.getInstance().getAppLayout().getTranslations().get(key);
		return translation != null ? translation : defaultValue;
	}

	/** With the locale's grouping, as 12,345 in English. */
	public String formatNumber(int number) {
		return NumberFormat.getIntegerInstance().format(number);
	}
}
