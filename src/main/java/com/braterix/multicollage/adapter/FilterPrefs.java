/*
 * Process-wide store of one filter string per image path, kept in a private SharedPreferences file
 * and created lazily by a synchronized getInstance.
 */
package com.braterix.multicollage.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.braterix.multicollage.MyApplication;

public class FilterPrefs {
    private static FilterPrefs instance = null;
    private static SharedPreferences prefs;
    private FilterPrefs() {
        prefs = MyApplication.Companion.getContext().getSharedPreferences("blemobi",
                Context.MODE_PRIVATE);
    }

    public static synchronized FilterPrefs getInstance() {
        if (instance == null) {
            instance = new FilterPrefs();

        }
        return instance;
    }

    public String getFilters(String imagePath) {
        // The key is the path plus a fixed suffix; an image that was never saved returns the empty
        // string.
        return prefs.getString(imagePath + "imageFilters", "");
    }

    public void saveFilters(String imagePath, String filters) {
        // commit writes synchronously on the calling thread.
        prefs.edit().putString(imagePath + "imageFilters", filters)
                .commit();
    }


}
