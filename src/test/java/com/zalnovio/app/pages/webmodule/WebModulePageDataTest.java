/*
 * Loads the app's data, takes page 1 of the app layout as a web module page and checks the tab
 * links that the layout gives. It then shows that setData on a tab yields a separate WebModuleTab
 * from getData, carrying the new link while the tab keeps its own.
 */
package com.zalnovio.app.pages.webmodule;

import static org.junit.Assert.assertEquals;

import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.webmodule.WebModulePageData.WebModuleTab;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebModulePageDataTest {

	@Test
	public void appLayoutGivesTabLinksAndTabDataParsesToNewTab() throws Exception {
		AppData.getInstance().load(RuntimeEnvironment.getApplication());
		WebModulePageData page = (WebModulePageData) AppData.getInstance().getAppLayout().getPages().get(1);
		assertEquals("http://zalnovio.com/news", page.getTab(0).getLink());
		assertEquals("http://zalnovio.com/events", page.getTab(1).getLink());

		WebModuleTab tab = page.getTab(0);
		// org.json accepts this single-quoted form with unquoted keys.
		tab.setData(new JSONObject("{link:'http://zalnovio.com/today'}"), ItemData.REQUEST_TYPE_FIRST);
		assertEquals("http://zalnovio.com/today", ((WebModuleTab) tab.getData()).getLink());
		assertEquals("http://zalnovio.com/news", tab.getLink());
	}
}
