/*
 * A base span that Utils.setTextLinks copies through newInstance for each link it finds and then
 * labels with setLink. Subclasses decide what a click does.
 */
package com.zalnovio.app.pages;

import android.text.style.ClickableSpan;

/**
 * A span over an @user, #tag or web link in a text; mLink is the link's text.
 */
public abstract class LinkedText extends ClickableSpan {

	protected String mLink;

	public void setLink(String link) {
		mLink = link;
	}

	public abstract LinkedText newInstance();
}
