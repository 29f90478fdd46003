package com.zalnovio.app.pages.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Twitter page started from ConduitFragAct, with this test playing the web layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterPageTest {

	static final String USER_FEED = "{eof:false, metaData:{user:{userName:'zalnovio', displayName:'Zalnovio',"
			+ " imageUrl:'http://img/zal.png', totalStatuses:1234, totalFollowers:56789}}, models:["
			+ "{user:{userName:'zalnovio', displayName:'Zalnovio', imageUrl:'http://img/zal.png'}, icon:'http://img/t1.png',"
			+ " formattedDescription:'Hi @friend see http://zalnovio.com/x', formattedDatetime:'2h',"
			+ " formattedRetweeterName:'Retweeted by Dana'},"
			+ "{user:{userName:'dana', displayName:'Dana', imageUrl:'http://img/dana.png'},"
			+ " formattedDescription:'Second tweet', formattedDatetime:'3h'}]}";
	static final String QUERY_FEED = "{eof:true, metaData:{query:'android'}, models:["
			+ "{user:{userName:'ann', displayName:'Ann'}, formattedDescription:'#android rocks', formattedDatetime:'1m'},"
			+ "{user:{userName:'bob', displayName:'Bob'}, formattedDescription:'me too', formattedDatetime:'5m'}]}";
	static final String FRIEND_FEED = "{eof:true, metaData:{user:{userName:'friend', displayName:'Friend',"
			+ " totalStatuses:7, totalFollowers:8}}, models:["
			+ "{user:{userName:'friend', displayName:'Friend'}, formattedDescription:'read www.zalnovio.com', formattedDatetime:'1d'},"
			+ "{user:{userName:'friend', displayName:'Friend'}, formattedDescription:'bye', formattedDatetime:'2d'}]}";

	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
	private ConduitFragAct mActivity;
	private TwitterController mController;

	@Before
	public void start() throws Exception {
		mActivity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		mController = (TwitterController) mActivity.getController(0);
		String[] feeds = { USER_FEED, QUERY_FEED };
		for (int tab = 0; tab < feeds.length; tab++) {
			ItemData tabData = mController.getTabData(tab);
			tabData.setCallbackContext(new CallbackContext(mMessages::add));
			tabData.setData(new JSONObject(feeds[tab]), ItemData.REQUEST_TYPE_FIRST);
		}
		ShadowLooper.idleMainLooper();
	}

	private Fragment shown() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.app_content);
	}

	private ListView list() {
		ListView list = ((TwitterListFragment) shown()).getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the link span over linkText in the row's description. */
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
		assertEquals("Second tweet", text(second, R.id.twitter_list_item_description));
		assertEquals(View.GONE, second.findViewById(R.id.retweeter_name_container).getVisibility());
		assertEquals("http://img/dana.png", second.findViewById(R.id.twitter_list_item_icon).getTag(Constants.TAG_URL));
	}

	@Test
	public void headersShowFeedMetadataAndFollowOpensBrowser() {
		View header = list().getChildAt(0);
		assertEquals("Zalnovio", text(header, R.id.twitter_list_header_screen_name));
		assertEquals("@zalnovio", text(header, R.id.twitter_list_header_user_name));
		assertEquals("1,234", text(header, R.id.twitter_list_header_tweets_number));
		assertEquals("Tweets", text(header, R.id.twitter_list_header_tweets_string));
		assertEquals("56,789", text(header, R.id.twitter_list_header_followers_number));
		assertEquals("Followers", text(header, R.id.twitter_list_header_followers_string));
		assertEquals("Follow", text(header, R.id.twitter_list_header_user_follow_btn));

		header.findViewById(R.id.twitter_list_header_user_follow_btn).performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://twitter.com/zalnovio", intent.getDataString());

		// Another tab shows its own feed, with the query header.
		((ViewGroup) ((ViewGroup) list().getParent()).getChildAt(0)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = list();
		assertEquals("#android", text(list.getChildAt(0), R.id.twitter_list_header_query));
		assertEquals("Ann", text(list.getChildAt(1), R.id.twitter_list_item_screen_name));
		assertEquals(3, list.getCount());
	}

	@Test
	public void tappingTweetOpensDetailsAndBackReturns() {
		list().getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown() instanceof TwitterDetailsFragment);
		assertEquals("Second tweet", text(shown().getView(), R.id.twitter_list_item_description));

		mActivity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Dana", text(list().getChildAt(2), R.id.twitter_list_item_screen_name));
	}

	@Test
	public void userLinkOpensNestedListFromWebLayerData() throws Exception {
		View row = list().getChildAt(1);
		mMessages.clear();
		tapLink(row, "@friend");
		JSONObject message = mMessages.remove(0);
		assertEquals("openNewPage", message.getString("action"));
		assertEquals("@friend", message.getString("link"));
		assertEquals(TweetsListData.TYPE_USER, ((TweetsListData) mController.getTabData(-1)).getType());
		assertEquals(0, list().getHeaderViewsCount());

		mController.getTabData(-1).setData(new JSONObject(FRIEND_FEED), ItemData.REQUEST_TYPE_FIRST);
		ListView list = list();
		assertEquals("@friend", text(list.getChildAt(0), R.id.twitter_list_header_user_name));
		assertEquals("bye", text(list.getChildAt(2), R.id.twitter_list_item_description));

		// A web link goes to the web layer through the tab's context.
		tapLink(list.getChildAt(1), "www.zalnovio.com");
		assertEquals("www.zalnovio.com", mMessages.remove(0).getString("link"));

		list.getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("bye", text(shown().getView(), R.id.twitter_list_item_description));

		mActivity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Friend", text(list().getChildAt(1), R.id.twitter_list_item_screen_name));
		mActivity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Zalnovio", text(list().getChildAt(1), R.id.twitter_list_item_screen_name));
		assertStackEmpty();
	}

	@Test
	public void tabSelectionDropsNestedLists() {
		tapLink(list().getChildAt(1), "@friend");
		mController.selectTab(mActivity, 1);
		ShadowLooper.idleMainLooper();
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
		ListView list = list();
		assertEquals(4, list.getCount());
		list();
		assertEquals(1, mMessages.size());
		assertEquals("loadMore", mMessages.get(0).getString("action"));
		assertEquals(0, mMessages.get(0).getInt("tab_index"));

		mController.getTabData(0).setData(new JSONObject(QUERY_FEED), ItemData.REQUEST_TYPE_NEXT_PAGE);
		list = list();
		assertEquals(5, list.getCount());
		assertEquals("Ann", text(list.getChildAt(3), R.id.twitter_list_item_screen_name));
		assertEquals(1, mMessages.size());
	}

	@Test
	public void parseDataReadsTweetsMetadataAndKeepsThemOnError() throws Exception {
		TweetsListData data = new TweetsListData();
		data.setData(new JSONObject(USER_FEED), ItemData.REQUEST_TYPE_FIRST);
		assertEquals(2, data.getItems().size());
		TwitterPageData.TwitterEntry entry = (TwitterPageData.TwitterEntry) data.getItem(0);
		assertEquals("http://img/t1.png", entry.getIcon());
		assertEquals("zalnovio", entry.getUser().getUserName());
		assertEquals(56789, data.getUserMetaData().getUser().getTotalFollowers());
		assertEquals(TweetsListData.TYPE_USER, data.getType());

		data.setData(new JSONObject(QUERY_FEED), ItemData.REQUEST_TYPE_FIRST);
		assertEquals("android", data.getQueryMetaData().getQuery());
		assertEquals(TweetsListData.TYPE_QUERY, data.getType());
		assertTrue(data.isEOF());

		data.setData(new JSONObject("{eof:false, metaData:{user:{}}}"), ItemData.REQUEST_TYPE_FIRST);
		assertEquals(0, data.getItems().size());
		assertEquals(TweetsListData.TYPE_QUERY, data.getType());
		assertEquals("zalnovio", data.getUserMetaData().getUser().getUserName());
		assertNull(new TweetsListData().getUserMetaData());
	}
}
