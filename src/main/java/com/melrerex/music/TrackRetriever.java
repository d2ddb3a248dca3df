/*
 * Turns a query into a request link, fetches and parses the JSON reply on a background thread, and
 * reports back on the UI thread through TrackLoadListener. retrieve calls onStart first;
 * SearchTask then builds one Track per item, asks DownloadsDatabase for each id's two downloaded
 * flags, and passes the list with the comma-joined ids to onComplete, or calls onError on any
 * exception. lastLink and nextPageToken carry state from one task to the next, so a page request
 * only works after a first-page search has set them.
 */
package com.melrerex.music;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs searches in the background and hands the found tracks to the listener. The next-page
 * token of the last search is kept, so retrieve(null, false) loads that search's next page.
 */
class TrackRetriever {
    private final TrackLoadListener listener;
    private final Context mContext;
    private final boolean isTester;
    /**
     * Link of the last first-page search; page requests append the token to it.
     */
    private String lastLink;
    /**
     * Null before any search and after a reply that names no next page, which makes retrieve(null,
     * ...) do nothing.
     */
    private String nextPageToken;

    TrackRetriever(TrackLoadListener listener, Context context, boolean isTester) {
        this.listener = listener;
        this.mContext = context;
        this.isTester = isTester;
    }

    void retrieve(String query, boolean clear) {
        // A null query asks for the next page, so with no token there is nothing to load and the
        // listener is not told.
        if (query == null && nextPageToken == null) {
            return;
        }
        listener.onStart(clear);
        new SearchTask().execute(query);
    }

    /**
     * The predefined popular searches have links of their own; any other query goes to the
     * search link. A tester's search only finds Creative Commons videos.
     */
    private String searchLink(String query) throws Exception {
        // names and links pair by index, so both arrays must keep the same order and length.
        String[] names = {AppConstants.str_search_predefined_popular_songs, AppConstants.str_search_predefined_popular_this_week,
                AppConstants.str_search_predefined_popular_latest, AppConstants.str_search_predefined_popular_pop,
                AppConstants.str_search_predefined_popular_hiphop};
        String[] links = {AppConstants.str_link_for_youtube_popular_musics, AppConstants.str_link_for_youtube_popular_this_week,
                AppConstants.str_link_for_youtube_popular_latest, AppConstants.str_link_for_youtube_popular_pop,
                AppConstants.str_link_for_youtube_popular_hiphop};
        for (int i = 0; i < names.length; i++) {
            if (query.equals(names[i])) {
                return links[i];
            }
        }
        String link = AppConstants.str_link_for_youtube_search + URLEncoder.encode(query, AppConstants.strUTF8);
        return isTester ? link + AppConstants.strVideoLicenseEqualsCreativeCommon : link;
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<Track>> {
        private String ids;

        @Override
        protected ArrayList<Track> doInBackground(String... query) {
            try {
                String link;
                if (query[0] != null) {
                    // A new search drops the old token, so a reply without one ends paging for
                    // this search.
                    nextPageToken = null;
                    link = lastLink = searchLink(query[0]);
                } else {
                    link = lastLink + AppConstants.strAmpercentMark + AppConstants.strPageToken + AppConstants.strEquationMark + nextPageToken;
                }
                JSONObject json = new JSONObject(HttpUtils.get(link));
                // The null fallback leaves the token null when the reply names no next page.
                nextPageToken = json.optString(AppConstants.strNextPageToken, null);
                JSONArray items = json.getJSONArray(AppConstants.strItems);
                ArrayList<Track> tracks = new ArrayList<>();
                StringBuilder idList = new StringBuilder();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // The id is either an object holding the video id or a plain value, so both
                    // shapes are read.
                    Object idObject = item.get(AppConstants.strId);
                    String id = idObject instanceof JSONObject ? ((JSONObject) idObject).getString(AppConstants.strVideoId) : idObject.toString();
                    JSONObject snippet = item.getJSONObject(AppConstants.strSnippet);
                    JSONObject thumbnails = snippet.getJSONObject(AppConstants.strThumbnails);
                    // Looked up per item on this background thread; the two flags fill the Track's
                    // last two arguments.
                    boolean[] downloaded = DownloadsDatabase.getInstance(mContext).isDownloaded(id);
                    Track track = new Track(AppConstants.strYoutube, id, snippet.getString(AppConstants.strPublishedAt),
                            snippet.getString(AppConstants.strTitle), snippet.getString(AppConstants.strDescription),
                            AppConstants.str_link_to_youtue_video_watch + id,
                            thumbnails.getJSONObject(AppConstants.strDefault).getString(AppConstants.strUrl),
                            0, "", "", downloaded[0], downloaded[1]);
                    track.thumbnailLinkHigh = thumbnails.getJSONObject(AppConstants.strHigh).getString(AppConstants.strUrl);
                    tracks.add(track);
                    // No comma before the first id, so ids a1 and b2 give "a1,b2".
                    idList.append(i == 0 ? "" : AppConstants.symComma).append(id);
                }
                ids = idList.toString();
                return tracks;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Track> tracks) {
            if (tracks == null) {
                listener.onError();
            } else {
                listener.onComplete(tracks, ids);
            }
        }
    }
}
