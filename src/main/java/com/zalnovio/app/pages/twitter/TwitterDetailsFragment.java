/*
 * Shows one entry in the list item's layout. It finds the page's controller by page_index and
 * takes the entry at position, from either the controller's link-opened entries or the tab's list.
 * It then sets texts and the icon through AQuery and colours the tree with LayoutApplier.
 */
package com.zalnovio.app.pages.twitter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.twitter.TwitterPageData.TwitterEntry;

/**
 * One tweet, in the list item's layout: a tab's item, or with tab_index -1 one of the top link list.
 */
public class TwitterDetailsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TwitterController controller = (TwitterController) ((ConduitFragAct) getActivity())
				.getController(getArguments().getInt("page_index"));
		int tabIndex = getArguments().getInt("tab_index");
		int position = getArguments().getInt("position");
		// position has already had header rows taken off, so it indexes the data directly.
		TwitterEntry entry = (TwitterEntry) (tabIndex == -1 ? controller.getTwitterEntry(position)
				: controller.getTabData(tabIndex).getItem(position));

		// The meta rtl flag picks the mirrored layout.
		View view = inflater.inflate(AppData.getInstance().getAppLayout().getMeta().isRtl()
				? R.layout.twitter_page_list_item_rtl : R.layout.twitter_page_list_item, container, false);
		((ViewGroup) view).getChildAt(0).setTag("clr_contTypeB_headerItem_bg");
		AQuery aq = new AQuery(view);
		aq.id(R.id.twitter_list_item_screen_name).text(entry.getUser().getDisplayName());
		aq.id(R.id.twitter_list_item_user_name).text(entry.getUser().getUserName());
		aq.id(R.id.twitter_list_item_description).text(entry.getDescription());
		aq.id(R.id.twitter_list_item_time).text(entry.getTime());
		aq.id(R.id.retweeter_name).text(entry.getFormattedRetweeterName());
		// The retweeter row hides when the formatted name is null, empty or only whitespace.
		aq.id(R.id.retweeter_name_container).visibility(
				Utils.isBlankString(entry.getFormattedRetweeterName()) ? View.GONE : View.VISIBLE);
		// The entry's own icon wins over the user's image, and corners are rounded by 4 pixels.
		Utils.setImage(aq.id(R.id.twitter_list_item_icon).getImageView(),
				entry.getIcon() != null ? entry.getIcon() : entry.getUser().getImageUrl(), 4);
		LayoutApplier.getInstance().applyColors(view);
		return view;
	}
}
