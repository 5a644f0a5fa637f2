package com.bellera.dpkat2020;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ordered list of favourite song numbers, kept in the "favData" preferences as one
 * comma-separated string; each change writes synchronously through commit.
 */
public class FavSharedPreference {
    private static final String KEY = "fav";
    private SharedPreferences preferences;

    FavSharedPreference(Context context) {
        preferences = context.getSharedPreferences("favData", Context.MODE_PRIVATE);
    }

    private List<String> getFavList() {
        String joined = preferences.getString(KEY, "");
        // An empty stored string means no favourites, because "".split(",") would give one empty
        // entry. The ArrayList copy matters: Arrays.asList is fixed-size, and add or remove on it
        // would throw.
        return joined.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(joined.split(",")));
    }

    private void saveFavList(List<String> favList) {
        // Because this is written at once, a new FavSharedPreference built straight after reads
        // the change.
        preferences.edit().putString(KEY, TextUtils.join(",", favList)).commit();
    }

    public int getFAV_Size() {
        return getFavList().size();
    }

    /** The favourite at a 0-based position, as its caller stored it. */
    public String getFAV_URL(int position) {
        // Throws IndexOutOfBoundsException outside 0..size-1.
        return getFavList().get(position);
    }

    public boolean isURL_FAV(String url) {
        return getFavList().contains(url);
    }

    public void addToFAV(String url) {
        List<String> favList = getFavList();
        // Nothing stops a duplicate; adding a value twice stores two entries. A value holding a
        // comma would read back as two entries.
        favList.add(url);
        saveFavList(favList);
    }

    /** Removes the favourite; the later ones move up one place. */
    public void removeFromFAV(String url) {
        List<String> favList = getFavList();
        // List.remove(Object) drops only the first match and does nothing when the value is
        // absent.
        favList.remove(url);
        saveFavList(favList);
    }
}
