package com.zalnovio.app.pages.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.Constants;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData;
import com.zalnovio.app.start.WebLayer;

import java.util.EmptyStackException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Twitter page started from ConduitFragAct, with samples/feed.json from the web layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterPageTest {

	private ConduitFragAct mActivity;
	private TwitterController mController;
	private WebLayer mWebLayer;

	@Before
	public void start() throws Exception {
		mActivity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		mController = (TwitterController) mActivity.getController(0);
		mWebLayer = new WebLayer(mActivity, "samples/feed.json");
		ShadowLooper.idleMainLooper();
	}

	private Fragment shown() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.app_content);
	}

	private ListView list() {
		ShadowLooper.idleMainLooper();
		ListView list = ((TwitterListFragment) shown()).getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void tapLink(View row, String linkText) {
		TextView description = (TextView) row.findViewById(R.id.twitter_list_item_description);
		Spanned spanned = (Spanned) description.getText();
		for (LinkedText span : spanned.getSpans(0, spanned.length(), LinkedText.class)) {
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(linkText)) {
				span.onClick(description);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private void back() {
		mActivity.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsTabsAndTweets() {
		ListView list = list();
		ViewGroup tabsRow = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0);
		assertEquals("@zalnovio", ((TextView) tabsRow.getChildAt(0)).getText());
		assertEquals("#android", ((TextView) tabsRow.getChildAt(1)).getText());
		assertTrue(tabsRow.getChildAt(0).isSelected());

		View first = list.getChildAt(1);
		assertEquals("Zalnovio", text(first, R.id.twitter_list_item_screen_name));
		assertEquals("zalnovio", text(first, R.id.twitter_list_item_user_name));
		assertEquals("Hi @friend see http://zalnovio.com/x", text(first, R.id.twitter_list_item_description));
		assertEquals("2h", text(first, R.id.twitter_list_item_time));
		assertEquals("Retweeted by Dana", text(first, R.id.retweeter_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.retweeter_name_container).getVisibility());
		assertEquals("http://img/t1.png", first.findViewById(R.id.twitter_list_item_icon).getTag(Constants.TAG_URL));
		assertTrue(((ViewGroup) first).getChildAt(0).getBackground() instanceof GradientDrawable);
		// A tweet with no retweeter and no icon: no retweeter line, and the user's image.
		View second = list.getChildAt(2);
		assertEquals(View.GONE, second.findViewById(R.id.retweeter_name_container).getVisibility());
		assertEquals("http://img/dana.png", second.findViewById(R.id.twitter_list_item_icon).getTag(Constants.TAG_URL));
	}

	@Test
	public void headersShowFeedMetadataFollowAndOtherTab() {
		View header = list().getChildAt(0);
		assertEquals("Zalnovio @zalnovio 1,234 Tweets 56,789 Followers Follow",
				String.join(" ", text(header, R.id.twitter_list_header_screen_name),
						text(header, R.id.twitter_list_header_user_name), text(header, R.id.twitter_list_header_tweets_number),
						text(header, R.id.twitter_list_header_tweets_string),
						text(header, R.id.twitter_list_header_followers_number),
						text(header, R.id.twitter_list_header_followers_string),
						text(header, R.id.twitter_list_header_user_follow_btn)));
		header.findViewById(R.id.twitter_list_header_user_follow_btn).performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://twitter.com/zalnovio", intent.getDataString());

		((ViewGroup) ((ViewGroup) list().getParent()).getChildAt(0)).getChildAt(1).performClick();
		ListView list = list();
		assertEquals("#android", text(list.getChildAt(0), R.id.twitter_list_header_query));
		assertEquals("Ann", text(list.getChildAt(1), R.id.twitter_list_item_screen_name));
		assertEquals(3, list.getCount());
	}

	@Test
	public void tappingTweetOpensDetailsAndBackReturns() {
		list().getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Second tweet", text(shown().getView(), R.id.twitter_list_item_description));
		back();
		assertEquals("Dana", text(list().getChildAt(2), R.id.twitter_list_item_screen_name));
	}

	@Test
	public void userLinkOpensNestedListFromWebLayerData() throws Exception {
		View row = list().getChildAt(1);
		mWebLayer.mMessages.clear();
		tapLink(row, "@friend");
		assertEquals("openNewPage @friend", mWebLayer.mMessages.get(0).getString("action") + " "
				+ mWebLayer.mMessages.get(0).getString("link"));
		assertEquals(TweetsListData.TYPE_USER, ((TweetsListData) mController.getTabData(-1)).getType());
		ListView list = list();
		assertEquals("@friend", text(list.getChildAt(0), R.id.twitter_list_header_user_name));
		assertEquals("bye", text(list.getChildAt(2), R.id.twitter_list_item_description));

		tapLink(list.getChildAt(1), "www.zalnovio.com");
		assertEquals("www.zalnovio.com", mWebLayer.mMessages.get(1).getString("link"));

		list.getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("bye", text(shown().getView(), R.id.twitter_list_item_description));
		back();
		assertEquals("Friend", text(list().getChildAt(1), R.id.twitter_list_item_screen_name));
		back();
		assertEquals("Zalnovio", text(list().getChildAt(1), R.id.twitter_list_item_screen_name));
		assertStackEmpty();
	}

	@Test
	public void tabSelectionDropsNestedLists() {
		tapLink(list().getChildAt(1), "@friend");
		mController.selectTab(mActivity, 1);
		assertStackEmpty();
		assertEquals("Ann", text(list().getChildAt(1), R.id.twitter_list_item_screen_name));
	}

	private void assertStackEmpty() {
		try {
			mController.getTabData(-1);
			throw new AssertionError("a nested list is left");
		} catch (EmptyStackException expected) {
		}
	}

	@Test
	public void footerAsksOnceForNextPageAndGoesAtEof() throws Exception {
		assertEquals(4, list().getCount());
		assertEquals("loadMore 0", mWebLayer.mMessages.get(0).getString("action") + " "
				+ mWebLayer.mMessages.get(0).getInt("tab_index"));
		ListView list = list();
		assertEquals(4, list.getCount());
		assertEquals("Eve", text(list.getChildAt(3), R.id.twitter_list_item_screen_name));
		assertEquals(1, mWebLayer.mMessages.size());
	}

	@Test
	public void parseDataReadsTweetsMetadataAndKeepsThemOnError() throws Exception {
		TweetsListData data = (TweetsListData) mController.getTabData(0);
		TwitterPageData.TwitterEntry entry = (TwitterPageData.TwitterEntry) data.getItem(0);
		assertEquals("http://img/t1.png", entry.getIcon());
		assertEquals(56789, data.getUserMetaData().getUser().getTotalFollowers());
		assertEquals(TweetsListData.TYPE_USER, data.getType());
		TweetsListData query = (TweetsListData) mController.getTabData(1);
		assertEquals("android", query.getQueryMetaData().getQuery());
		assertEquals(TweetsListData.TYPE_QUERY, query.getType());

		query.setData(new JSONObject("{eof:false, metaData:{user:{}}}"), ItemData.REQUEST_TYPE_FIRST);
		assertEquals(0, query.getItems().size());
		assertEquals(TweetsListData.TYPE_QUERY, query.getType());
		assertEquals(null, query.getUserMetaData());
	}
}
