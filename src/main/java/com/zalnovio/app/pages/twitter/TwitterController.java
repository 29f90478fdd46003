/*
 * Drives a Twitter page whose lists can nest: tapping an @user or #tag link pushes a new list onto
 * a stack and shows it in a fresh list fragment, and that fragment pops the stack when destroyed.
 * A tab index of -1 always means the nested list at the top of the stack, while other indexes use
 * the base controller's tab lists. Selecting a tab empties the stack, and links that are neither
 * users nor tags are opened as new pages.
 */
package com.zalnovio.app.pages.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData;
import com.zalnovio.app.pages.twitter.TwitterPageData.TwitterEntry;

import java.util.Stack;

import org.apache.cordova.api.CallbackContext;

public class TwitterController extends BaseCmsPageController {

	public static final String KEY_LINK = "link";

	/**
	 * Lists opened from @ or # links, newest on top; pushed in onLinkPressed and popped in
	 * listOnDestroy.
	 */
	private Stack<TweetsListData> mTweetLists = new Stack<TweetsListData>();

	public TwitterController(BasePageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		return new TwitterListFragment();
	}

	@Override
	public Fragment getPageDetailFragment() {
		return new TwitterDetailsFragment();
	}

	@Override
	public BaseListData getTabData(int tabIndex) {
		// peek throws EmptyStackException if -1 is passed while no nested list is open.
		return tabIndex == -1 ? mTweetLists.peek()
				: (BaseListData) super.getTabData(tabIndex);
	}

	@Override
	public void selectTab(FragmentActivity activity, int tabIndex) {
		mTweetLists.clear();
		super.selectTab(activity, tabIndex);
	}

	public TwitterEntry getTwitterEntry(int position) {
		// Always reads from the top nested list, so it needs at least one pushed list.
		return (TwitterEntry) mTweetLists.peek().getItem(position);
	}

	public void onLinkPressed(FragmentActivity activity, String link,
			int tabIndex) {
		// A leading @ opens a user's timeline and a leading # opens a search; other links are
		// opened as pages through PagesManager.
		if (link.startsWith("@") || link.startsWith("#")) {

			TwitterListFragment listFragment = new TwitterListFragment();

			TweetsListData listData = new TweetsListData();

			listData.setType(link.startsWith("@") ? TweetsListData.TYPE_USER
					: TweetsListData.TYPE_QUERY);

			// The nested list reuses the callback of the list the link was tapped in: the top of
			// the stack for -1, otherwise the tab's list.
			CallbackContext callbackContext = tabIndex == -1 ? mTweetLists
					.peek().getCallbackContext() : mItemsLists.get(tabIndex)
					.getCallbackContext();

			listData.setCallbackContext(callbackContext);

			mTweetLists.add(listData);

			Bundle args = new Bundle();
			args.putString(KEY_LINK, link);
			args.putInt("page_index", mPageIndex);
			// Tab index -1 tells the new fragment to load this link and to read its data from the
			// top of the stack pushed just above.
			args.putInt("tab_index", -1);
			listFragment.setArguments(args);

			FragmentTransaction fragmentTransaction = activity
					.getSupportFragmentManager().beginTransaction();

			// Right-to-left layouts mirror the slide directions so new lists enter from the
			// reading side.
			if (AppData.getInstance().getAppLayout().getMeta().isRtl()) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right, R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			fragmentTransaction.replace(R.id.app_content, listFragment);
			// Pressing Back pops the transaction and destroys the fragment, which in turn pops the
			// stack through listOnDestroy.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			if (link != null) {
				PagesManager.getInstance().openNewPage(getTabData(tabIndex),
						link);
			}
		}
	}

	@Override
	protected ItemData createItemData() {
		return new TweetsListData();
	}

	public void listOnDestroy() {
		// The size check keeps a destroy with an empty stack, such as after selectTab cleared it,
		// from throwing.
		if (mTweetLists.size() > 0) {
			mTweetLists.pop();
		}
	}

	public void onFollowPressed(FragmentActivity fragmentActivity,
			String userName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://twitter.com/" + userName));
		fragmentActivity.startActivity(intent);
	}
}
