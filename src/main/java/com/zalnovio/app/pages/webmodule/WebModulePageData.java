/*
 * Holds a web-module page whose meta lists tabs, each carrying a link, looked up by index.
 */
package com.zalnovio.app.pages.webmodule;

import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class WebModulePageData extends BasePageData {

    private Meta meta;

    public WebModuleTab getTab(int tabIndex) {
        return meta.items.get(tabIndex);
    }

    private static class Meta {
        private List<WebModuleTab> items;
    }

    public static class WebModuleTab extends ItemData {
        private String link;

        public String getLink() {
            return link;
        }

        /**
         * Ignores requestType and returns a new WebModuleTab built by Gson from data, leaving this
         * instance unchanged; data must be non-null.
         */
        @Override
        protected Object parseData(JSONObject data, int requestType) {
            Gson gson = new Gson();
            WebModuleTab entry = gson.fromJson(data.toString(),
                    WebModuleTab.class);
            return entry;
        }
    }
}
