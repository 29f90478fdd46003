/*
 * Stand-in for Cordova's CallbackContext: the channel from native code back to the app's web layer (its
 * JavaScript in a WebView, which is not rebuilt here). Each message that native code sends goes to the
 * receiver that the web layer's side gave when it made the context.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class CallbackContext {

	public interface Receiver {
		void receive(JSONObject message);
	}

	private final Receiver mReceiver;

	public CallbackContext(Receiver receiver) {
		mReceiver = receiver;
	}

	/**
	 * Calls the receiver at once, whereas Cordova's success sends an OK plugin result to the
	 * WebView's JavaScript.
	 */
	public void success(JSONObject message) {
		mReceiver.receive(message);
	}
}
