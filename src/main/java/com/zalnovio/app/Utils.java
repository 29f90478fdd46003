/*
 * Static helpers that fill views: plain text, images with rounded corners through AQuery, and text
 * cut into clickable spans. setTextLinks walks the matches of LINK_PATTERN in order, giving each
 * link a fresh LinkedText and each gap before, between or after links a span from the factory, so
 * every character ends up clickable.
 */
package com.zalnovio.app;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.zalnovio.app.pages.LinkedText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/** @user, #tag and web links. */
	private static final Pattern LINK_PATTERN = Pattern.compile("[@#]\\w+|(https?://|www\\.)\\S+");

	public interface ClickableSpanFactory {
		ClickableSpan createClickableSpan();
	}

	public static boolean isBlankString(String string) {
		// Whitespace-only strings count as blank, so "  " gives true, as does null.
		return string == null || string.trim().length() == 0;
	}

	public static void setText(TextView textView, String text) {
		textView.setText(text);
	}

	/** Loads url into imageView with corners rounded by round pixels. */
	public static void setImage(ImageView imageView, String url, int round) {
		ImageOptions options = new ImageOptions();
		options.round = round;
		new AQuery(imageView).image(url, options);
	}

	/**
	 * Each link in text gets a copy of linkedText with the link's text, and each stretch between links a
	 * span from spanFactory.
	 */
	public static void setTextLinks(TextView textView, String text, LinkedText linkedText, View row,
			ClickableSpanFactory spanFactory) {
		// A null text becomes empty, which gives no spans at all since setPlainSpan skips an empty
		// range.
		text = text == null ? "" : text;
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = LINK_PATTERN.matcher(text);
		int plainStart = 0;
		while (matcher.find()) {
			setPlainSpan(spannable, plainStart, matcher.start(), spanFactory);
			// newInstance gives each match its own span object, since one shared span would end up
			// holding only the last link's text.
			LinkedText link = linkedText.newInstance();
			link.setLink(matcher.group());
			spannable.setSpan(link, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			plainStart = matcher.end();
		}
		// Example: "hi @bob x" gives a plain span over 0–3, a link over 3–7 and a plain span over
		// 7–9.
		setPlainSpan(spannable, plainStart, text.length(), spanFactory);
		textView.setText(spannable);
		// LinkMovementMethod is what makes the TextView pass taps on to its ClickableSpans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void setPlainSpan(SpannableString spannable, int start, int end, ClickableSpanFactory spanFactory) {
		if (start < end) {
			spannable.setSpan(spanFactory.createClickableSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
