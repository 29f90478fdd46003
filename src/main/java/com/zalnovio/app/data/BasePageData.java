/*
 * Default page data with no tab titles, fragment or lists. The subclasses that AppData picks by a
 * page's "type" override these.
 */
package com.zalnovio.app.data;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class BasePageData {

	public ArrayList<String> getPageTabsTitles() {
		return new ArrayList<String>();
	}

	public Fragment getPageFragment() {
		return null;
	}

	public BaseListData getBaseList(int tabIndex) {
		return null;
	}
}
