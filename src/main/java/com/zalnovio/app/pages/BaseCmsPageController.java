/*
 * Subclasses supply the list and detail fragments and a fallback tab data. The constructor builds
 * one ItemData per tab title, and selectTab and onItemClicked swap fragments in R.id.app_content,
 * passing page_index, tab_index and position as arguments for the fragments to read back.
 * setPageIndex must be called before any fragment is shown, or the arguments carry page 0.
 */
package com.zalnovio.app.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.R;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one page: its tabs' data and the fragments that show a tab and an item's details.
 */
public abstract class BaseCmsPageController {

	protected int mPageIndex;
	/** One a tab, in the order of the page's tab titles. */
	protected List<ItemData> mItemsLists = new ArrayList<ItemData>();
	private BasePageData mPageData;
	private int mSelectedTab;

	public BaseCmsPageController(BasePageData pageData) {
		mPageData = pageData;
		int tabsCount = pageData.getPageTabsTitles().size();
		for (int i = 0; i < tabsCount; i++) {
			ItemData tabData = pageData.getBaseList(i);
			// A tab that the page data gives no list for gets createItemData's result, so list
			// indexes stay equal to tab indexes.
			mItemsLists.add(tabData != null ? tabData : createItemData());
		}
	}

	public abstract Fragment getPageFragment();

	public abstract Fragment getPageDetailFragment();

	protected abstract ItemData createItemData();

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	public BasePageData getPageData() {
		return mPageData;
	}

	public ItemData getTabData(int tabIndex) {
		return mItemsLists.get(tabIndex);
	}

	public void selectTab(FragmentActivity activity, int tabIndex) {
		// Remembered so that a later item click opens the item from this tab's list.
		mSelectedTab = tabIndex;
		// A tab switch passes position -1 and is left off the back stack, so back does not step
		// through earlier tabs.
		showFragment(activity, getPageFragment(), tabIndex, -1, false);
	}

	/** inTab is false for an item of a list opened from a link, which the details find by tab index -1. */
	public void onItemClicked(FragmentActivity activity, int position, boolean inTab) {
		// Example: with tab 1 selected, clicking row 3 shows details with tab_index 1 and position
		// 3, and back returns to the list because this change is on the back stack.
		showFragment(activity, getPageDetailFragment(), inTab ? mSelectedTab : -1, position, true);
	}

	private void showFragment(FragmentActivity activity, Fragment fragment, int tabIndex, int position,
			boolean addToBackStack) {
		Bundle args = new Bundle();
		args.putInt("page_index", mPageIndex);
		args.putInt("tab_index", tabIndex);
		args.putInt("position", position);
		// setArguments throws IllegalStateException for a fragment that is already attached, so
		// each call needs a fragment not yet added.
		fragment.setArguments(args);
		FragmentTransaction transaction = activity.getSupportFragmentManager()
				.beginTransaction().replace(R.id.app_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		// commit is scheduled rather than run at once, and it throws if the activity has already
		// saved its state.
		transaction.commit();
	}
}
