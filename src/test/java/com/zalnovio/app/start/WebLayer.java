/*
 * Construction parses the feed file, gives each listed tab a CallbackContext wired to this object
 * and loads its first page at once. Every message is logged in mMessages straight away, while its
 * answer runs later on the main looper. Tests therefore idle the looper before reading the result.
 */
package com.zalnovio.app.start;

import android.os.Handler;
import android.os.Looper;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.twitter.TwitterController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the app's web layer for the Twitter page: gives each tab a CallbackContext and its feed from a
 * file ("tabs"), and answers the messages later on the UI thread: loadMore with "next" for that tab, and
 * openNewPage of an @user or #query list with "links".
 */
public class WebLayer implements CallbackContext.Receiver {

	/**
	 * Tests read messages by send order, and loadMore messages count too.
	 */
	public final List<JSONObject> mMessages = new ArrayList<JSONObject>();
	private final JSONObject mFeeds;
	private final TwitterController mController;

	public WebLayer(ConduitFragAct activity, String feedFile) throws Exception {
		mFeeds = new JSONObject(new String(Files.readAllBytes(Paths.get(feedFile)), "UTF-8"));
		mController = (TwitterController) activity.getController(0);
		JSONArray tabs = mFeeds.getJSONArray("tabs");
		for (int tab = 0; tab < tabs.length(); tab++) {
			mController.getTabData(tab).setCallbackContext(new CallbackContext(this));
			mController.getTabData(tab).setData(tabs.getJSONObject(tab), ItemData.REQUEST_TYPE_FIRST);
		}
	}

	@Override
	public void receive(final JSONObject message) {
		mMessages.add(message);
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean loadMore = message.optString("action").equals("loadMore");
			// loadMore is keyed by its tab index as a string, such as "0" under "next";
			// openNewPage is keyed by its link under "links".
			String key = loadMore ? message.optString("tab_index") : message.optString("link");
			JSONObject list = mFeeds.optJSONObject(loadMore ? "next" : "links").optJSONObject(key);
			// A message with no matching entry gets no answer and stays only in mMessages.
			if (list != null) {
				// A link reply goes to the nested list on top of the stack (-1) as a first page,
				// and a loadMore reply is added to that tab as its next page.
				mController.getTabData(loadMore ? message.optInt("tab_index") : -1).setData(list,
						loadMore ? ItemData.REQUEST_TYPE_NEXT_PAGE : ItemData.REQUEST_TYPE_FIRST);
			}
		});
	}
}
