/*
 * The base list fragment for one list of a page. onCreate reads page_index and tab_index from its
 * arguments, takes that list's data from the activity's controller and registers as its listener,
 * and onDestroy unregisters it. Subclasses fill mLayouts in createLayoutsMap and set mAdapter.
 * ListPageAdapter then ties paging to the list: each data change resets the footer, and drawing
 * the footer asks the web layer for more.
 */
package com.zalnovio.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.BaseCmsPageController;

import java.util.HashMap;
import java.util.Map;

/**
 * A page's list: a tab's (tab_index from 0) or one opened from a link (tab_index -1).
 */
public abstract class PageListFragment extends ListFragment implements ItemData.OnDataChangedListener {

	protected int mPageIndex;
	protected int mTabIndex;
	protected int mPageLayout;
	protected int mDefaultLayout;
	/** Item layouts by page layout. */
	protected Map<Integer, Integer> mLayouts = new HashMap<Integer, Integer>();
	protected BaseListData mPageListData;
	protected ListPageAdapter mAdapter;

	protected abstract void createLayoutsMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageIndex = getArguments().getInt("page_index");
		mTabIndex = getArguments().getInt("tab_index");
		// The activity must have built its controllers before this runs, and the tab's data must
		// be a BaseListData for the cast to hold.
		mPageListData = (BaseListData) getController().getTabData(mTabIndex);
		mPageListData.setOnDataChangedListener(this);
		// createLayoutsMap runs after the list data is known, so subclasses may read it there.
		createLayoutsMap();
	}

	private BaseCmsPageController getController() {
		return ((ConduitFragAct) getActivity()).getController(mPageIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.page_list, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Subtracting the header rows turns the list position into an index in the data. Passing
		// true makes the details look in the selected tab's list.
		getController().onItemClicked(getActivity(), position - l.getHeaderViewsCount(), true);
	}

	@Override
	public void onDataChanged(int resultType, int requestType) {
		// Updates may arrive off the UI thread, so the adapter is touched only inside the posted
		// Runnable. mAdapter must be set before the first update.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// At EOF the footer disappears. Otherwise it stays, and setShowFooter clears the
				// request flag so the next footer draw may ask for one more page.
				mAdapter.setShowFooter(!mPageListData.isEOF());
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unhooking before super.onDestroy stops later data from reaching a dead fragment.
		mPageListData.removeOnDataChangedListener(this);
		super.onDestroy();
	}

	/**
	 * Wraps the list's adapter and adds a loading footer row while the list is not at EOF. Once the
	 * list's first data has come, the footer asks the web layer for the next page, once a page.
	 */
	protected class ListPageAdapter extends BaseAdapter {

		private final Context mContext;
		private final ArrayAdapter<?> mInnerAdapter;
		private final int mFooterLayout;
		private boolean mShowFooter;
		/**
		 * Set when the footer sends loadMore and cleared by setShowFooter when data comes back.
		 * Repeated redraws of the footer therefore send one request per page.
		 */
		private boolean mNextPageRequested;

		public ListPageAdapter(Context context, ArrayAdapter<?> innerAdapter, int footerLayout, boolean showFooter) {
			mContext = context;
			mInnerAdapter = innerAdapter;
			mFooterLayout = footerLayout;
			mShowFooter = showFooter;
		}

		public void setShowFooter(boolean showFooter) {
			mShowFooter = showFooter;
			mNextPageRequested = false;
			notifyDataSetChanged();
		}

		private boolean isFooter(int position) {
			// Every position from the inner count on is the footer: with 20 items, position 20 is
			// the footer when it shows.
			return position >= mInnerAdapter.getCount();
		}

		@Override
		public int getCount() {
			// Example: 20 items with the footer shown gives 21 rows, and 20 at EOF.
			return mInnerAdapter.getCount() + (mShowFooter ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return isFooter(position) ? null : mInnerAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// ITEM_VIEW_TYPE_IGNORE keeps the footer view out of recycling, so the inner adapter
			// never gets it back as convertView.
			return isFooter(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// A disabled footer can't be clicked, so onListItemClick never receives its position.
			return !isFooter(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (!isFooter(position)) {
				return mInnerAdapter.getView(position, convertView, parent);
			}
			// Before the first data has been kept, getData is null and no next page is asked for.
			if (mPageListData.getData() != null && !mNextPageRequested) {
				mNextPageRequested = true;
				PagesManager.getInstance().loadMore(mPageListData, mTabIndex);
			}
			// The footer is inflated afresh on each draw, because its view is never recycled.
			return LayoutInflater.from(mContext).inflate(mFooterLayout, parent, false);
		}
	}
}
