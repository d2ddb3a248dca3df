package com.melrerex.music;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent queries that the search box offers as suggestions. SettingsActivity clears
 * them under the same authority and mode.
 */
public class RecentSearchProvider extends SearchRecentSuggestionsProvider {
    static final String AUTHORITY = "com.melrerex.yt3.ndaTNhAlFXVF";
    static final int MODE = DATABASE_MODE_QUERIES;

    public RecentSearchProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
