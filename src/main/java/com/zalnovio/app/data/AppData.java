/*
 * A lazily created singleton whose load reads the layout JSON from the app's assets through Gson,
 * with a custom adapter choosing each page's class. Every getter returns null until load has run,
 * so load must come first, as ConduitFragAct.onCreate does.
 */
package com.zalnovio.app.data;

import android.content.Context;

import com.zalnovio.app.pages.twitter.TwitterPageData;
import com.zalnovio.app.pages.webmodule.WebModulePageData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The app layout from assets/app_layout.json, loaded once.
 */
public class AppData {

	private static final String APP_LAYOUT_FILE = "app_layout.json";

	private static AppData sInstance;
	private AppLayout mAppLayout;

	public static synchronized AppData getInstance() {
		if (sInstance == null) {
			sInstance = new AppData();
		}
		return sInstance;
	}

	public synchronized void load(Context context) {
		// Later calls return at once, so the file is parsed only once, and synchronized keeps two
		// first calls from both parsing.
		if (mAppLayout != null) {
			return;
		}
		// A page's "type" picks the class that its JSON is read into.
		Gson gson = new GsonBuilder().registerTypeAdapter(BasePageData.class, new JsonDeserializer<BasePageData>() {

			@Override
			public BasePageData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				// A page object without a "type" field fails here, because get returns null for a
				// missing member.
				String type = json.getAsJsonObject().get("type").getAsString();
				// "twitter" gives a TwitterPageData, "webmodule" a WebModulePageData, and any
				// other type string a plain BasePageData.
				return context.deserialize(json, type.equals("twitter") ? TwitterPageData.class
						: type.equals("webmodule") ? WebModulePageData.class : BasePageData.class);
			}
		}).create();
		// try-with-resources closes the reader. A missing or unreadable file becomes an
		// IllegalStateException that wraps the IOException.
		try (Reader reader = new InputStreamReader(context.getAssets().open(APP_LAYOUT_FILE), "UTF-8")) {
			mAppLayout = gson.fromJson(reader, AppLayout.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public AppLayout getAppLayout() {
		return mAppLayout;
	}

	/**
	 * Gson fills these fields from the JSON keys with the same names, and a key absent from the
	 * file leaves its field null.
	 */
	public static class AppLayout {
		private Meta meta;
		private Map<String, String> colors;
		private Map<String, String> translations;
		private List<BasePageData> pages;

		public Meta getMeta() {
			return meta;
		}

		public Map<String, String> getColors() {
			return colors;
		}

		public Map<String, String> getTranslations() {
			return translations;
		}

		public List<BasePageData> getPages() {
			return pages;
		}
	}

	public static class Meta {
		private boolean rtl;

		public boolean isRtl() {
			return rtl;
		}
	}
}
