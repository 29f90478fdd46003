/*
 * A list that the web layer fills through ItemData.setData. parseData here reads only the "eof"
 * flag and yields no items, while keepData replaces or extends the one item list. Gson reads title
 * and skips the transient fields.
 */
package com.zalnovio.app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseListData extends ItemData {

	private static final String KEY_EOF = "eof";

	private String title;
	private transient ArrayList<Object> mItems = new ArrayList<Object>();
	private transient boolean mEof;

	public String getTitle() {
		return title;
	}

	/** One list for the list's life, so adapters built on it see every change. */
	public ArrayList<?> getItems() {
		return mItems;
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public boolean isEOF() {
		return mEof;
	}

	@Override
	protected ArrayList<?> parseData(JSONObject data, int requestType) {
		if (data != null) {
			// A null data leaves the EOF flag as it was. A missing "eof" key reads as false.
			mEof = data.optBoolean(KEY_EOF);
		}
		return null;
	}

	/** A first load replaces the items, a next page appends to them. */
	@Override
	protected void keepData(Object result, int requestType) {
		if (requestType != REQUEST_TYPE_NEXT_PAGE) {
			// Clearing rather than replacing the list keeps adapters bound to getItems valid.
			mItems.clear();
		}
		if (result != null) {
			mItems.addAll((List<?>) result);
		}
		super.keepData(result, requestType);
	}
}
