/*
 * Shows a list of tweets, either as a page tab or as a nested list opened from an @ or # link (tab
 * index -1). onCreate wraps a row adapter in a paging adapter and, for nested lists, asks
 * PagesManager to load the link into this list's data. A header with user or query details is
 * added once its metadata exists, either when the view is created or on a later data change. Taps
 * on rows, on description text and on embedded links are routed to the TwitterController, and
 * onDestroy tells the controller to pop its nested list.
 */
package com.zalnovio.app.pages.twitter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.fragments.PageListFragment;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData.QueryMetaData;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData.UserMetaData;
import com.zalnovio.app.pages.twitter.TwitterPageData.TwitterEntry;
import com.zalnovio.app.views.PageTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class TwitterListFragment extends PageListFragment {

	/**
	 * Toggle checked and flipped under the semaphore on each link click; see TwitterLinkedText.
	 */
	private boolean mItemClick = false;
	private Semaphore mItemClickSemaphore = new Semaphore(1);

	private static final int LAYOUT_BUBBLE = 0;
	private static final int LAYOUT_CLASSIC = 1;

	/**
	 * Set once a header view is attached so onDataChanged does not add a second one.
	 */
	private boolean mHeaderAdded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseCmsPageController controller = ((ConduitFragAct) getActivity())
				.getController(mPageIndex);

		TwitterPageData pageData = (TwitterPageData) controller.getPageData();
		mPageLayout = pageData.getPageLayout();

		ArrayList<TwitterEntry> listData = (ArrayList<TwitterEntry>) mPageListData
				.getItems();
		TwitterPageAdapter adapter = new TwitterPageAdapter(getActivity(),
				R.id.twitter_list_item_screen_name, listData);

		// The loading footer is shown only while more pages remain, that is while the list data is
		// not at EOF.
		mAdapter = new ListPageAdapter(getActivity(), adapter,
				R.layout.list_footer_loading_indicator, !mPageListData.isEOF());

		setListAdapter(mAdapter);
		int tabIndex = getArguments().getInt("tab_index");

		// Nested lists start loading their @ or # link as soon as the fragment is created.
		if (tabIndex == -1) {
			String link = getArguments()
					.getString(TwitterController.KEY_LINK);
			PagesManager.getInstance().openNewPage(mPageListData, link);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Only tab-backed lists get the page tab strip; nested lists have none.
		if (mTabIndex != -1) {
			View paddingViewStub = view
					.findViewById(R.id.page_tabs_view_stub);
			PageTabs.addPageTabs(paddingViewStub, mPageIndex, getActivity(),
					mTabIndex);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The header goes in before super.onViewCreated.
		addHeader();
		// Added before super.onViewCreated, per the comment above.
		super.onViewCreated(view, savedInstanceState);
	}

	private void addHeader() {
		TweetsListData tweetListData = (TweetsListData) mPageListData;
		View headerView = null;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// User lists show profile name, counts and a follow button; any other type shows the query
		// prefixed with "#". With no metadata yet, no header is added and mHeaderAdded stays
		// false.
		if (tweetListData.getType() == TweetsListData.TYPE_USER) {

			final UserMetaData userMetaData = tweetListData.getUserMetaData();

			if (userMetaData != null) {
				headerView = inflater
						.inflate(
								AppData.getInstance().getAppLayout().getMeta()
										.isRtl() ? R.layout.twitter_user_list_header_rtl
										: R.layout.twitter_user_list_header,
								null);
				AQuery headerAq = new AQuery(getActivity(), headerView);

				TextView tweetsStr = (TextView) headerView
						.findViewById(R.id.twitter_list_header_tweets_string);
				tweetsStr.setText(LocalizationManager.getInstance()
						.getTranslatedString("HtmlTextTwitterTweets", null));

				TextView followersStr = (TextView) headerView
						.findViewById(R.id.twitter_list_header_followers_string);
				followersStr.setText(LocalizationManager.getInstance()
						.getTranslatedString("HtmlTextTwitterFollowers", null));

				// The follow button opens the user's profile through the controller, using the
				// user name captured in userMetaData.
				headerAq.id(R.id.twitter_list_header_user_follow_btn)
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								TwitterController controller = (TwitterController) ((ConduitFragAct) getActivity())
										.getController(mPageIndex);
								controller.onFollowPressed(getActivity(),
										userMetaData.getUser().getUserName());
							}
						})
						.text(LocalizationManager.getInstance()
								.getTranslatedString(
										"HtmlTextTwitterFollowButton", null));

				headerAq.id(R.id.twitter_list_header_screen_name).text(
						userMetaData.getUser().getDisplayName());
				headerAq.id(R.id.twitter_list_header_user_name).text(
						"@" + userMetaData.getUser().getUserName());
				headerAq.id(R.id.twitter_list_header_tweets_number)
						.text(LocalizationManager
								.getInstance()
								.formatNumber(
										userMetaData.getUser()
												.getTotalStatuses()));
				headerAq.id(R.id.twitter_list_header_followers_number)
						.text(LocalizationManager
								.getInstance()
								.formatNumber(
										userMetaData.getUser()
												.getTotalFollowers()));

				String imageUrl = userMetaData.getUser().getImageUrl();
				Utils.setImage(headerAq
						.id(R.id.twitter_list_header_user_image)
						.getImageView(), imageUrl, 4);
			}
		} else {
			QueryMetaData queryMetaData = tweetListData.getQueryMetaData();
			if (queryMetaData != null) {
				headerView = inflater.inflate(
						R.layout.twitter_query_list_header, null);
				AQuery headerAq = new AQuery(getActivity(), headerView);

				headerAq.id(R.id.twitter_list_header_query).text(
						"#" + queryMetaData.getQuery());
			}
		}

		if (headerView != null) {
			LayoutApplier.getInstance().applyColors(headerView);
			// Older ListView takes a header only while no adapter is attached.
			getListView().setAdapter(null);
			// Passing false makes the header non-selectable, but it still occupies list position
			// 0.
			getListView().addHeaderView(headerView, null, false);
			getListView().setAdapter(mAdapter);
			mHeaderAdded = true;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (getArguments().getInt("tab_index") != -1) {
			super.onListItemClick(l, v, position, id);
		} else {
			BaseCmsPageController controller = ((ConduitFragAct) getActivity())
					.getController(mPageIndex);
			// Nested lists subtract one so position 0 of the data matches the first row after the
			// header.
			controller.onItemClicked(getActivity(), position - 1, false);
		}
	}

	private static class TwitterViewHolder {
		TextView retwitterName;
		LinearLayout retwitterNameContainer;
		ImageView tweetImage;
		TextView screenName;
		TextView userName;
		TextView description;
		TextView time;
	}

	/**
	 * Binds TwitterEntry items to rows using a view holder stored under the row root id tag, so
	 * recycled rows skip the lookups.
	 */
	private class TwitterPageAdapter extends ArrayAdapter<TwitterEntry> {

		public TwitterPageAdapter(Context context, int textViewResourceId,
				List<TwitterEntry> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TwitterEntry twitterEntry = getItem(position);
			TwitterViewHolder twitterViewHolder;
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater
						.from(TwitterListFragment.this.getActivity());
				convertView = inflater
						.inflate(
								AppData.getInstance().getAppLayout().getMeta()
										.isRtl() ? R.layout.twitter_page_list_item_rtl
										: R.layout.twitter_page_list_item,
								parent, false);
				twitterViewHolder = new TwitterViewHolder();
				twitterViewHolder.tweetImage = (ImageView) convertView
						.findViewById(R.id.twitter_list_item_icon);
				twitterViewHolder.screenName = (TextView) convertView
						.findViewById(R.id.twitter_list_item_screen_name);
				twitterViewHolder.userName = (TextView) convertView
						.findViewById(R.id.twitter_list_item_user_name);
				twitterViewHolder.description = (TextView) convertView
						.findViewById(R.id.twitter_list_item_description);
				twitterViewHolder.time = (TextView) convertView
						.findViewById(R.id.twitter_list_item_time);
				twitterViewHolder.retwitterName = (TextView) convertView
						.findViewById(R.id.retweeter_name);
				twitterViewHolder.retwitterNameContainer = (LinearLayout) convertView
						.findViewById(R.id.retweeter_name_container);
				convertView.setTag(R.id.twitter_list_item_root,
						twitterViewHolder);
				ViewGroup convertViewVg = (ViewGroup) convertView;
				// Both layouts use one inflated resource; the look differs only in these colour
				// tags on the first child, which applyColors reads, and classic rows also drop
				// their padding.
				if (mPageLayout == LAYOUT_BUBBLE) {
					convertViewVg
							.getChildAt(0)
							.setTag(
									"clr_contTypeB_bubbleItem_bg clr_contTypeB_bubbleItem_brdr");
				} else {
					convertView.setPadding(0, 0, 0, 0);
					convertViewVg
							.getChildAt(0)
							.setTag(
									"clr_contTypeB_headerItem_bg clr_contTypeB_classicBrdr");
				}
				LayoutApplier.getInstance().applyColors(convertView);
			} else {
				twitterViewHolder = (TwitterViewHolder) convertView
						.getTag(R.id.twitter_list_item_root);
			}

			((LinearLayout) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			// Listeners are set on every bind because recycled rows must report their current
			// position; descendant focus is enabled just above so link spans inside the row can
			// take focus before the row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TwitterController controller = (TwitterController) ((ConduitFragAct) getActivity())
							.getController(mPageIndex);
					controller
							.onItemClicked(
									getActivity(),
									position,
									getArguments().getInt(
											"tab_index") != -1);
				}
			});

			Utils.setText(twitterViewHolder.screenName, twitterEntry.getUser()
					.getDisplayName());
			// Links in the text go to TwitterLinkedText, while the rest of the text gets a span
			// that opens the item like a row tap.
			Utils.setTextLinks(twitterViewHolder.description, twitterEntry
					.getDescription(), new TwitterLinkedText(), convertView,
					new Utils.ClickableSpanFactory() {

						@Override
						public ClickableSpan createClickableSpan() {
							return new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									TwitterController controller = (TwitterController) ((ConduitFragAct) getActivity())
											.getController(mPageIndex);
									controller
											.onItemClicked(
													getActivity(),
													position,
													getArguments()
															.getInt(
																	"tab_index") != -1);

								}

								@Override
								public void updateDrawState(TextPaint ds) {
									// Overriding this drops the default link colour and underline
									// so plain text in the description does not look like a link.
									ds.setTypeface(null);
								}

							};
						}
					});
			Utils.setText(twitterViewHolder.userName, twitterEntry.getUser()
					.getUserName());
			Utils.setText(twitterViewHolder.time, twitterEntry.getTime());

			String imageUrl = twitterEntry.getIcon();
			// The tweet's own icon wins; the author's picture is the fallback, and an entry with
			// neither gets a null URL.
			if (imageUrl == null && twitterEntry.getUser() != null) {
				imageUrl = twitterEntry.getUser().getImageUrl();
			}

			Utils.setImage(twitterViewHolder.tweetImage, imageUrl, 4);

			String retwitterName = twitterEntry.getFormattedRetweeterName();

			// The retweet line is hidden for blank names so recycled rows do not keep a previous
			// tweet's retweeter.
			if (!Utils.isBlankString(retwitterName)) {
				Utils.setText(twitterViewHolder.retwitterName, retwitterName);
				twitterViewHolder.retwitterNameContainer.setVisibility(View.VISIBLE);
			} else {
				twitterViewHolder.retwitterNameContainer.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	@Override
	protected void createLayoutsMap() {
		mDefaultLayout = LAYOUT_BUBBLE;
		// Both keys point to the same resource; the bubble and classic looks are set in getView
		// from mPageLayout.
		mLayouts.put(LAYOUT_BUBBLE, R.layout.twitter_page_list_item);
		mLayouts.put(LAYOUT_CLASSIC, R.layout.twitter_page_list_item);
	}

	private class TwitterLinkedText extends LinkedText {

		@Override
		public void onClick(View widget) {
			try {
				// The semaphore keeps clicks one at a time; the flag alternates, so a click with
				// the flag clear opens the link and sets it, and the next click only clears it
				// without opening anything.
				mItemClickSemaphore.acquire();
				if (!mItemClick) {
					mItemClick = true;
					TwitterController controller = (TwitterController) ((ConduitFragAct) getActivity())
							.getController(mPageIndex);
					controller.onLinkPressed(getActivity(), mLink, getArguments().getInt("tab_index"));
				} else {
					mItemClick = false;
				}
				// If acquire is interrupted the click is dropped and the flag is left unchanged.
				mItemClickSemaphore.release();
			} catch (InterruptedException e) {
			}
		}

		@Override
		public LinkedText newInstance() {
			return new TwitterLinkedText();
		}
	}
	
	@Override
	public void onDestroy() {
		TwitterController controller = (TwitterController) ((ConduitFragAct) getActivity())
				.getController(mPageIndex);
		// The controller pops its stack on every destroy; its own size check keeps this from
		// failing when the stack is empty.
		controller.listOnDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onDataChanged(int resultType, int requestType) {
		// The header is added on the UI thread because it detaches and reattaches the ListView
		// adapter, and it is tried again only while no header has been attached yet.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!mHeaderAdded) {
					addHeader();
				}
			}
		});
		super.onDataChanged(resultType, requestType);
	}
}
