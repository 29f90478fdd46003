/*
 * Builds a small JSON message of an action and one parameter, and hands it back to the web layer
 * by calling success on the callback context that the item data carries. The singleton holds no
 * state of its own.
 */
package com.zalnovio.app;

import com.zalnovio.app.data.ItemData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the native pages' requests to the web layer through a list's CallbackContext.
 */
public class PagesManager {

	private static PagesManager sInstance;

	public static synchronized PagesManager getInstance() {
		if (sInstance == null) {
			sInstance = new PagesManager();
		}
		return sInstance;
	}

	/**
	 * The web layer loads an @user or #query link into the page's top link list with setData, and opens
	 * any other link itself.
	 */
	public void openNewPage(ItemData data, String link) {
		send(data, "openNewPage", "link", link);
	}

	/** The web layer answers with setData(next page, ItemData.REQUEST_TYPE_NEXT_PAGE). */
	public void loadMore(ItemData data, int tabIndex) {
		send(data, "loadMore", "tab_index", tabIndex);
	}

	/**
	 * For loadMore(data, 2) the message is {"action":"loadMore","tab_index":2}. The data's
	 * callback context must have been set before any request is sent.
	 */
	private void send(ItemData data, String action, String key, Object value) {
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("action", action);
		message.put(key, value);
		data.getCallbackContext().success(new JSONObject(message));
	}
}
