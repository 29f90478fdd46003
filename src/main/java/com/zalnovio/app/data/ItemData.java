/*
 * The base of data fed by the web layer. setData parses JSON through the subclass's parseData,
 * stores the result with keepData, then tells the single listener whether the result was empty. It
 * also holds the CallbackContext through which requests such as loadMore go back.
 */
package com.zalnovio.app.data;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;

/**
 * Data that the web layer hands in through setData. Listeners may be told off the UI thread.
 */
public abstract class ItemData {

	public static final int REQUEST_TYPE_FIRST = 0;
	public static final int REQUEST_TYPE_NEXT_PAGE = 1;

	public static final int RESULT_TYPE_OK = 0;
	public static final int RESULT_TYPE_EMPTY = 1;

	public interface OnDataChangedListener {
		void onDataChanged(int resultType, int requestType);
	}

	private transient CallbackContext mCallbackContext;
	/**
	 * Only one listener is kept, so a second setOnDataChangedListener replaces the first.
	 */
	private transient OnDataChangedListener mListener;
	private transient Object mData;

	protected abstract Object parseData(JSONObject data, int requestType);

	public void setData(JSONObject data, int requestType) {
		Object result = parseData(data, requestType);
		// keepData runs before the listener is told, so a listener reading getItems or getData
		// already sees the new result.
		keepData(result, requestType);
		if (mListener != null) {
			mListener.onDataChanged(result == null ? RESULT_TYPE_EMPTY : RESULT_TYPE_OK, requestType);
		}
	}

	protected void keepData(Object result, int requestType) {
		mData = result;
	}

	/** The result of the last parse, or null before any data came. */
	public Object getData() {
		return mData;
	}

	public CallbackContext getCallbackContext() {
		return mCallbackContext;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		mCallbackContext = callbackContext;
	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		mListener = listener;
	}

	public void removeOnDataChangedListener(OnDataChangedListener listener) {
		// Clears only when the given listener is the current one, so an old fragment's onDestroy
		// can't unhook a newer fragment's listener.
		if (mListener == listener) {
			mListener = null;
		}
	}
}
