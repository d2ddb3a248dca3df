/*
 * Fetches statistics and content details for a batch of ids in one request, then matches each
 * returned item to a track through the adapter and writes rating, view count and duration into it.
 * The tracks are changed in place, and the listener's onAllInfoLoaded runs only when the whole
 * reply was read without error or cancellation, so the rows can be rebound once.
 */
package com.melrerex.music;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads duration, view count and rating of the tracks just listed, in one request for the ids in
 * key, fills them into the adapter's tracks and tells the listener once all of them are in.
 */
class TrackInfoLoader extends AsyncTask<ArrayList<Track>, Void, Boolean> {
    private final String key;
    private final TrackLoadListener listener;
    private final TrackListFragment.MyRecyclerViewAdapter adapter;

    TrackInfoLoader(String key, TrackLoadListener listener, TrackListFragment.MyRecyclerViewAdapter adapter) {
        this.key = key;
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    @SafeVarargs
    protected final Boolean doInBackground(ArrayList<Track>... lists) {
        try {
            // key is appended to the request prefix as is; the reply must hold an items array or
            // the whole load fails.
            JSONArray items = new JSONObject(HttpUtils.get(AppConstants.str_link_for_loading_batch_info + key)).getJSONArray(AppConstants.strItems);
            Pattern duration = Pattern.compile(AppConstants.strPatternDuration);
            for (int i = 0; i < items.length() && !isCancelled(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Items whose id matches no listed track are skipped.
                Track track = adapter.getTrackById(item.getString(AppConstants.strId));
                if (track != null) {
                    JSONObject statistics = item.getJSONObject(AppConstants.strStatistics);
                    long likes = statistics.optLong(AppConstants.strLikeCount);
                    // Missing counts read as 0; 90 likes and 10 dislikes give 100 votes and a
                    // rating of 90.0.
                    long votes = likes + statistics.optLong(AppConstants.strDislikeCount);
                    // Zero votes get a rating of 0 instead of dividing by zero.
                    track.rating = votes == 0 ? 0 : likes * 100f / votes;
                    track.viewCount = statistics.optString(AppConstants.strViewCount);
                    Matcher m = duration.matcher(item.getJSONObject(AppConstants.strContentDetails).getString(AppConstants.strDuration));
                    StringBuilder time = new StringBuilder();
                    // Each match of strPatternDuration is appended in order, with colons between:
                    // matches 4 and 13 give "4:13"; no match leaves the duration empty.
                    while (m.find()) {
                        time.append(time.length() == 0 ? "" : AppConstants.symColon).append(m.group());
                    }
                    track.duration = time.toString();
                }
            }
            // A cancel during the loop returns false, so the listener isn't told about a partial
            // fill.
            return !isCancelled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // Failure or cancellation leaves the tracks as filled so far and tells no one.
        if (loaded) {
            listener.onAllInfoLoaded();
        }
    }
}
