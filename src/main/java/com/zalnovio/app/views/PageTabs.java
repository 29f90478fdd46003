/*
 * Inflates a ViewStub into a LinearLayout row and adds one equally weighted TextView per tab title
 * of the page's controller. The selected tab is marked selected and bold, and a click selects its
 * tab through the controller. The stub's layout root must be a LinearLayout.
 */
package com.zalnovio.app.views;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.pages.BaseCmsPageController;

import java.util.List;

/**
 * The row of a page's tab titles over its list.
 */
public class PageTabs {

	private static final int TAB_PADDING = 12;

	public static void addPageTabs(View stub, int pageIndex, final FragmentActivity activity, int selectedTab) {
		final BaseCmsPageController controller = ((ConduitFragAct) activity).getController(pageIndex);
		LinearLayout tabsRow = (LinearLayout) ((ViewStub) stub).inflate();
		List<String> titles = controller.getPageData().getPageTabsTitles();
		for (int i = 0; i < titles.size(); i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int tabIndex = i;
			TextView tab = new TextView(activity);
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(TAB_PADDING, TAB_PADDING, TAB_PADDING, TAB_PADDING);
			tab.setSelected(i == selectedTab);
			// Passing a null typeface keeps the default font and changes only its style.
			tab.setTypeface(null, i == selectedTab ? Typeface.BOLD : Typeface.NORMAL);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					controller.selectTab(activity, tabIndex);
				}
			});
			// A width of 0 with weight 1 shares the row evenly: three tabs get a third each.
			tabsRow.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
