/*
 * Models a Twitter page made of feed tabs: the meta object holds an ordered feed list, and tab
 * titles and per-tab list data are both read from that list by the same index. Each TweetsListData
 * parses a response into TwitterEntry objects with Gson and records from its metadata whether the
 * feed follows a user or a search query. The remaining nested classes are Gson targets whose field
 * names must match the JSON keys.
 */
package com.zalnovio.app.pages.twitter;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.SocialInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPageData extends BasePageData {
    
    /**
     * Log tag for the parse errors in TweetsListData.
     */
    private static final String TAG = TwitterPageData.class.getName();
    /**
     * Every page method reads meta without a null check, so it and its feeds list must be set
     * before any of them is called.
     */
    private Meta meta;

    @Override
    public ArrayList<String> getPageTabsTitles() {
        // Titles follow feed order, so title i names the tab whose data getBaseList(i) returns.
        ArrayList<String> feedsTitles = new ArrayList<String>();
        for (TweetsListData feed : meta.feeds) {
            feedsTitles.add(feed.getTitle());
        }
        return feedsTitles;
    }

    @Override
    public Fragment getPageFragment() {
        return new TwitterListFragment();
    }

    @Override
    public BaseListData getBaseList(int tabIndex) {
        // tabIndex must lie in 0 to feeds.size() - 1; with three feeds, index 3 throws
        // IndexOutOfBoundsException.
        return meta.feeds.get(tabIndex);
    }
    
    public int getPageLayout() {
        return meta.pageLayout;
    }

    private class Meta {
        private List<TweetsListData> feeds;
        private int pageLayout;
    }
    
    public static class TweetsListData extends BaseListData {
        
        private static final String KEY_MODELS = "models";
        private static final String KEY_META_DATA = "metaData";
        private static final String KEY_USER = "user";
        
        /**
         * mType starts at the int default 0, which equals TYPE_USER, so a feed whose metadata
         * never parses reports itself as a user feed.
         */
        public static final int TYPE_USER = 0;
        public static final int TYPE_QUERY = 1;

        /**
         * Only one of these two is written per parse; the other keeps whatever an earlier parse
         * left there.
         */
        private UserMetaData mUserMetaData;
        private QueryMetaData mQueryMetaData;
        private int mType;

        /**
         * Runs the base parse first, then converts each element of the models array to a
         * TwitterEntry. Returns null for null data; otherwise a list holding every entry parsed
         * before any JSONException, so a missing models array yields an empty list and a bad third
         * entry leaves two.
         */
        @Override
        protected ArrayList<?> parseData(JSONObject data, int requestType) {
            super.parseData(data, requestType);
            ArrayList<TwitterEntry> result = null;
            if (data != null) {
                Gson gson = new Gson();
                result = new ArrayList<>();
                JSONArray twitterEntrys;
                try {
                    twitterEntrys = data.getJSONArray(KEY_MODELS);
                    for (int i = 0; i < twitterEntrys.length(); i++) {
                        JSONObject entry = twitterEntrys.getJSONObject(i);
                        TwitterEntry twitterEntry = gson.fromJson(entry.toString(),
                                TwitterEntry.class);
                        result.add(twitterEntry);
                    }
                    // Metadata with a user describes a user feed, otherwise a query feed. Without
                    // metadata this throws, and the catch below keeps type and metadata.
                    JSONObject metaData = data.getJSONObject(KEY_META_DATA);
                    if (metaData.has(KEY_USER)) {
                        mType = TYPE_USER;
                        // The whole metadata object is mapped, so Gson fills the user field from
                        // its user key.
                        mUserMetaData = gson.fromJson(metaData.toString(), UserMetaData.class);
                    } else {
                        mType = TYPE_QUERY;
                        // Likewise the query field comes from the metadata's query key.
                        mQueryMetaData = gson.fromJson(metaData.toString(), QueryMetaData.class);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            return result;
        }

        /**
         * Overrides the type chosen in parseData until the next successful metadata parse.
         */
        public void setType(int type) {
            mType = type;
        }

        public UserMetaData getUserMetaData() {
            return mUserMetaData;
        }

        public QueryMetaData getQueryMetaData() {
            return mQueryMetaData;
        }

        public int getType() {
           return mType;
        }

        public class QueryMetaData {

            private String query;

            public String getQuery() {
                return query;
            }
        }

        public class UserMetaData {

            class User {

                private String userName;
                private String displayName;
                private String imageUrl;
                private int totalStatuses;
                private int totalFollowers;

                public String getUserName() {
                    return userName;
                }

                public String getDisplayName() {
                    return displayName;
                }

                public String getImageUrl() {
                    return imageUrl;
                }

                public int getTotalStatuses() {
                    return totalStatuses;
                }

                public int getTotalFollowers() {
                    return totalFollowers;
                }
            }

            private User user;

            public User getUser() {
                return user;
            }
        }
    }

    public class Retweeter {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Gson fills these fields by JSON key name, so the keys must be formattedDescription and
     * formattedDatetime even though the getters are named getDescription and getTime.
     */
    @SuppressWarnings("unused")
    public class TwitterEntry {
        private SocialInfo socialInfo;
        private User user;
        private String icon;
        private String formattedDescription;
        private String formattedDatetime;
        private String formattedRetweeterName;
        private Retweeter retweeter;
        
        public SocialInfo getSocialInfo() {
            return socialInfo;
        }
        
        public User getUser() {
            return user;
        }
        
        public String getIcon() {
            return icon;
        }
        
        public String getDescription() {
            return formattedDescription;
        }
        
        public String getTime() {
            return formattedDatetime;
        }
        
        public String getFormattedRetweeterName() {
            return formattedRetweeterName;
        }
        
        public Retweeter getRetweeter() {
            return retweeter;
        }
        
        /**
         * Shares its field names with UserMetaData.User, so the same user JSON shape maps onto
         * either class.
         */
        public class User {
            
            private String userName;
            private String displayName;
            private String imageUrl;
            private int totalStatuses;
            private int totalFollowers;
            
            public String getUserName() {
                return userName;
            }
            
            public String getDisplayName() {
                return displayName;
            }
            
            public String getImageUrl() {
                return imageUrl;
            }
            
            public int getTotalStatuses() {
                return totalStatuses;
            }
            
            public int getTotalFollowers() {
                return totalFollowers;
            }
        }
    }
}
