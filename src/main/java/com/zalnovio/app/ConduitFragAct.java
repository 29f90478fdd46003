/*
 * Hosts the app's pages. onCreate loads the app layout and builds a controller list indexed like
 * the layout's pages, then on a fresh start shows the first tab of page 0. Fragments find their
 * page's controller through getController, using the page_index in their arguments.
 */
package com.zalnovio.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.twitter.TwitterController;
import com.zalnovio.app.pages.twitter.TwitterPageData;

import java.util.ArrayList;
import java.util.List;

public class ConduitFragAct extends FragmentActivity {

	/** One controller a page, by page index; pages with no native screen have none. */
	private List<BaseCmsPageController> mControllers = new ArrayList<BaseCmsPageController>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controllers come before super.onCreate, which restores fragments that ask for them.
		AppData.getInstance().load(this);
		List<BasePageData> pages = AppData.getInstance().getAppLayout().getPages();
		for (int i = 0; i < pages.size(); i++) {
			BaseCmsPageController controller = null;
			// Only TwitterPageData pages get a controller and a page index. The null entries keep
			// later indexes aligned with the page list.
			if (pages.get(i) instanceof TwitterPageData) {
				controller = new TwitterController(pages.get(i));
				controller.setPageIndex(i);
			}
			mControllers.add(controller);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (savedInstanceState == null) {
			// Assumes page 0 has a controller. After a restore, the fragments brought back by
			// super.onCreate are kept instead.
			getController(0).selectTab(this, 0);
		}
	}

	public BaseCmsPageController getController(int pageIndex) {
		// An index at or past the page count throws IndexOutOfBoundsException.
		return mControllers.get(pageIndex);
	}
}
