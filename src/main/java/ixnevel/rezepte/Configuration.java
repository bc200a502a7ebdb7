/*
 * Builds the request URLs for search, bookmarked recipes and web-hook recipes. Each URL ends with
 * the app's package name and version code as query parameters.
 */
package ixnevel.rezepte;

import android.content.Context;

import hamburger.recipes.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import ixnevel.rezepte.utils.Tools;

public class Configuration {
    // API endpoints
    public static final String host = "http://api.recipes.example/";
    public static final String BOOKMARKS_URL = host + "get_recipes";
    public static final String WEBHOOK_URL = host + "get_recipes_web_hook";

    public static String createSearchUrl(String query, Context ctx) {
        String url = null;
        try {
            // Only the search query is URL-encoded as UTF-8; if encoding throws, the method
            // returns null.
            url = ctx.getString(R.string.search_endpoint) + "?q=" +
                    URLEncoder.encode(query, "utf-8") + "&" +
                    getAppInfoParams(ctx);
        } catch (UnsupportedEncodingException ex) {
            // unlikely to happen
        }
        return url;
    }

    public static String createBookmarksRecipesUrl(List<String> ids, Context ctx) {
        return BOOKMARKS_URL + "?" + getQueryParamsForIds(ids) + "&" + getAppInfoParams(ctx);
    }

    public static String createWebHookRecipesUrl(List<String> ids, Context ctx) {
        return WEBHOOK_URL + "?" + getQueryParamsForIds(ids) + "&" + getAppInfoParams(ctx);
    }

    private static String getAppInfoParams(Context ctx) {
        return "pn=" + Tools.getAppPackageName(ctx) + "&vcode=" + Tools.getAppVersionCode(ctx);
    }

    /**
     * Joins ids as "ids[]=a&ids[]=b" without encoding them. An empty list gives "", which leaves
     * "?&pn=..." in the URL.
     */
    private static String getQueryParamsForIds(List<String> ids) {
        String params = "";
        boolean isFirst = true;
        for (String id : ids) {
            if(isFirst) {
                isFirst = false;
            } else {
                params += "&";
            }
            params += "ids[]=" + id;
        }
        return params;
    }
}
