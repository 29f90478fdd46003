/*
 * Robolectric tests that build ConduitFragAct, take its first controller as the Twitter page, and
 * feed every tab from samples/feed.json through WebLayer. They then compare what the screen shows
 * with flattened text from Start.text. Each read helper first idles the main looper, so that
 * fragment transactions and WebLayer's posted replies have run, and then lays out the list so that
 * its rows exist as child views. Whatever the page sends to the web layer collects in
 * WebLayer.mMessages in send order, and the tests read it by index. Nested lists opened from links
 * sit on a stack that getTabData(-1) reaches.
 */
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.Constants;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData;
import com.zalnovio.app.start.Start;
import com.zalnovio.app.start.WebLayer;

import java.lang.reflect.Field;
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

	/**
	 * Expected text of the header row: "--" marks a list row, then each shown TextView's text
	 * follows on its own line, the Follow button included. Counts appear grouped, as 56,789 for
	 * the 56789 followers that the parse test reads.
	 */
	private static final String USER_HEADER = "--\nZalnovio\n@zalnovio\n1,234\nTweets\n56,789\nFollowers\nFollow\n";
	private static final String FIRST_TWEET = "--\nRetweeted by Dana\nZalnovio\nzalnovio\nHi @friend see http://zalnovio.com/x\n2h\n";
	private static final String SECOND_TWEET = "--\nDana\ndana\nSecond tweet\n3h\n";

	private ConduitFragAct mActivity;
	private TwitterController mController;
	private WebLayer mWebLayer;

	@Before
	public void start() throws Exception {
		// setup() takes the activity to resumed, so its controllers exist when getController(0) is
		// read.
		mActivity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		mController = (TwitterController) mActivity.getController(0);
		// The WebLayer must come after the activity, since its constructor gives each of the
		// controller's tabs its callback and first page.
		mWebLayer = new WebLayer(mActivity, "samples/feed.json");
	}

	private Fragment shown() {
		// Fragment commits and WebLayer's replies are posted to the main looper, so without this
		// idle a read could see the previous fragment or the previous data.
		ShadowLooper.idleMainLooper();
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.app_content);
	}

	private ListView list() {
		// A ListView has no child rows until it is measured and laid out, so this is done by hand
		// here.
		ListView list = ((TwitterListFragment) shown()).getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		// Child index is used as adapter position, which holds only while the unscrolled list
		// shows from its first row. This first layout already makes the page send loadMore for tab
		// 0 as message 0, so later messages start at index 1.
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private ViewGroup tabs() {
		// The tab strip is the first child of the list's parent.
		return (ViewGroup) ((ViewGroup) list().getParent()).getChildAt(0);
	}

	private String row(int position) {
		return Start.text(list().getChildAt(position));
	}

	private void tapLink(int position, String linkText) {
		// The description is the tweet's text view, and its LinkedText spans are the tappable
		// @user and URL parts.
		TextView description = (TextView) list().getChildAt(position).findViewById(R.id.twitter_list_item_description);
		Spanned spanned = (Spanned) description.getText();
		// Spans are clicked directly rather than through touches. Every span whose covered text
		// equals linkText is clicked, and none is clicked when nothing matches.
		for (LinkedText span : spanned.getSpans(0, spanned.length(), LinkedText.class)) {
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(linkText)) {
				span.onClick(description);
			}
		}
		// WebLayer answers the click's message through a posted task, so the nested list appears
		// only after this idle.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsTabsHeaderAndTweets() {
		assertEquals("@zalnovio\n#android\n", Start.text(tabs()));
		// The first tab is selected when the page opens.
		assertTrue(tabs().getChildAt(0).isSelected());
		assertEquals(USER_HEADER + FIRST_TWEET + SECOND_TWEET, row(0) + row(1) + row(2));
		View first = list().getChildAt(1);
		// AQuery keeps the requested image URL as a tag under Constants.TAG_URL, so the icon's
		// source is checked without any download.
		assertEquals("http://img/t1.png", first.findViewById(R.id.twitter_list_item_icon).getTag(Constants.TAG_URL));
		assertTrue(((ViewGroup) first).getChildAt(0).getBackground() instanceof GradientDrawable);
		// A tweet with no icon shows the user's image.
		assertEquals("http://img/dana.png", list().getChildAt(2).findViewById(R.id.twitter_list_item_icon)
				.getTag(Constants.TAG_URL));
	}

	@Test
	public void rtlAndClassicLayoutsFollowTheAppLayout() throws Exception {
		// Reflection flips private flags: rtl on the app layout's meta and pageLayout 1 on the
		// Twitter page's meta. A renamed field makes this fail with NoSuchFieldException.
		Object meta = AppData.getInstance().getAppLayout().getMeta();
		Field pageMeta = TwitterPageData.class.getDeclaredField("meta");
		pageMeta.setAccessible(true);
		Object twitterMeta = pageMeta.get(mController.getPageData());
		Field rtl = meta.getClass().getDeclaredField("rtl");
		Field pageLayout = twitterMeta.getClass().getDeclaredField("pageLayout");
		rtl.setAccessible(true);
		pageLayout.setAccessible(true);
		rtl.set(meta, true);
		pageLayout.set(twitterMeta, 1);
		try {
			// The activity from @Before was built with the old flags, so it is built again, with a
			// new WebLayer, after they are set.
			start();
			ViewGroup tweet = (ViewGroup) ((ViewGroup) list().getChildAt(1)).getChildAt(0);
			// In this layout the tweet's first child carries these style names as its tag, the
			// icon is its second child, and the header row begins with a Button.
			assertEquals("clr_contTypeB_headerItem_bg clr_contTypeB_classicBrdr", tweet.getTag());
			assertTrue(tweet.getChildAt(1) instanceof ImageView);
			assertTrue(((ViewGroup) list().getChildAt(0)).getChildAt(0) instanceof Button);
		} finally {
			// AppData is a singleton that outlives this test, so the flags are reset even when an
			// assertion fails; otherwise later tests would see the RTL layout.
			rtl.set(meta, false);
			pageLayout.set(twitterMeta, 0);
		}
	}

	@Test
	public void followOpensBrowserAndOtherTabShowsItsFeed() {
		list().getChildAt(0).findViewById(R.id.twitter_list_header_user_follow_btn).performClick();
		// Robolectric records started activities instead of launching them, and this reads the one
		// that the Follow button started.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://twitter.com/zalnovio", intent.getAction() + " " + intent.getDataString());

		// Clicking the second tab swaps the list to the #android feed, whose header shows only the
		// query; the next row() idles and reads it again.
		tabs().getChildAt(1).performClick();
		assertEquals("--\n#android\n", row(0));
		assertEquals("--\nAnn\nann\n#android rocks\n1m\n", row(1));
		assertEquals(3, list().getCount());
	}

	@Test
	public void tappingTweetOpensDetailsAndBackReturns() {
		// The click on the second tweet replaces the list with a details fragment, whose text has
		// no "--" because it is not a list row.
		list().getChildAt(2).performClick();
		assertEquals("Dana\ndana\nSecond tweet\n3h\n", Start.text(shown().getView()));
		mActivity.onBackPressed();
		assertEquals(SECOND_TWEET, row(2));
	}

	@Test
	public void userLinkOpensNestedListFromWebLayerData() throws Exception {
		tapLink(1, "@friend");
		// This is index 1 because message 0 is the loadMore sent when the list was first laid out.
		JSONObject message = mWebLayer.mMessages.get(1);
		assertEquals("openNewPage @friend", message.getString("action") + " " + message.getString("link"));
		// getTabData(-1) reads the nested list on top of the stack, which WebLayer filled from the
		// feed's "links" entry for "@friend".
		assertEquals(TweetsListData.TYPE_USER, ((TweetsListData) mController.getTabData(-1)).getType());
		assertEquals("--\nFriend\n@friend\n7\nTweets\n8\nFollowers\nFollow\n", row(0));

		// Position 1 is now the friend list's first tweet, and its link sends message 2.
		tapLink(1, "www.zalnovio.com");
		assertEquals("www.zalnovio.com", mWebLayer.mMessages.get(2).getString("link"));

		list().getChildAt(2).performClick();
		assertEquals("Friend\nfriend\nbye\n2d\n", Start.text(shown().getView()));
		// The first back closes the details, and the second pops the nested list to bring back tab
		// 0's rows.
		mActivity.onBackPressed();
		assertEquals("--\nFriend\nfriend\nbye\n2d\n", row(2));
		mActivity.onBackPressed();
		assertEquals(FIRST_TWEET, row(1));
		assertStackEmpty();
	}

	@Test
	public void tabSelectionDropsNestedLists() {
		tapLink(1, "@friend");
		// Selecting a tab empties the whole nested stack and shows that tab's feed.
		mController.selectTab(mActivity, 1);
		assertStackEmpty();
		assertEquals("--\n#android\n", row(0));
	}

	private void assertStackEmpty() {
		try {
			// getTabData(-1) on an empty stack throws EmptyStackException, so any return means a
			// nested list was left.
			mController.getTabData(-1);
			throw new AssertionError("a nested list is left");
		} catch (EmptyStackException expected) {
		}
	}

	@Test
	public void footerAsksOnceForNextPageAndGoesAtEof() throws Exception {
		// Four rows at first: the header, the two tweets and the footer, whose showing sends
		// loadMore for tab 0.
		assertEquals(4, list().getCount());
		JSONObject message = mWebLayer.mMessages.get(0);
		assertEquals("loadMore 0", message.getString("action") + " " + message.getInt("tab_index"));
		// The shown() inside list() ran the posted reply, so tab 0's "next" page follows the first
		// two tweets and the footer is gone, which leaves the count at four.
		assertEquals("--\nEve\neve\nOlder tweet\n1d\n", row(3));
		assertEquals(4, list().getCount());
		// Only one message was sent, so the footer asked once.
		assertEquals(1, mWebLayer.mMessages.size());
	}

	@Test
	public void parseDataReadsTweetsMetadataAndKeepsThemOnError() throws Exception {
		TweetsListData data = (TweetsListData) mController.getTabData(0);
		// The parsed user name lacks the "@" that the header row shows.
		assertEquals("zalnovio", ((TwitterPageData.TwitterEntry) data.getItem(0)).getUser().getUserName());
		assertEquals(56789, data.getUserMetaData().getUser().getTotalFollowers());
		assertEquals(TweetsListData.TYPE_USER, data.getType());
		TweetsListData query = (TweetsListData) mController.getTabData(1);
		assertEquals("android", query.getQueryMetaData().getQuery());
		assertEquals(TweetsListData.TYPE_QUERY, query.getType());

		// org.json accepts unquoted keys. A first-page reply with no models leaves no items, keeps
		// the query type even though metaData has a user, and gives no user metadata.
		query.setData(new JSONObject("{eof:false, metaData:{user:{}}}"), ItemData.REQUEST_TYPE_FIRST);
		assertEquals(0, query.getItems().size());
		assertEquals(TweetsListData.TYPE_QUERY, query.getType());
		assertEquals(null, query.getUserMetaData());
		// A first-page reply replaces the items, and an empty model object still counts as one
		// entry.
		query.setData(new JSONObject("{models:[{}]}"), ItemData.REQUEST_TYPE_FIRST);
		assertEquals(1, query.getItems().size());
	}
}
