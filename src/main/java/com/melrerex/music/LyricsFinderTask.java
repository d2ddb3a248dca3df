/*
 * Fetches lyrics off the UI thread in two requests: a search page, then the page its first link
 * points to, cut down to the lyrics block and stripped to plain text. The listener hears onStarted
 * before the work and exactly one of onSuccess or onFailed after it, both on the UI thread.
 */
package com.melrerex.music;

import android.os.AsyncTask;
import android.text.Html;

import java.net.URLEncoder;

/**
 * Finds the lyrics for a title: searches the lyrics site, opens the first result and takes the
 * text of its lyrics block.
 */
class LyricsFinderTask extends AsyncTask<String, Void, String> {
    private final LyricsFinderAsyncListener listener;

    LyricsFinderTask(LyricsFinderAsyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStarted();
    }

    @Override
    protected String doInBackground(String... titles) {
        try {
            // Only the first title is used; it is URL-encoded with the charset named by strUTF8
            // and appended to the search prefix.
            String page = HttpUtils.get(AppConstants.str_link_for_lyrics_search + URLEncoder.encode(titles[0], AppConstants.strUTF8));
            // The link starts right after the first strAhref marker and runs to the next
            // strQuoteMark; it is relative, so the home prefix is put in front of it.
            int link = page.indexOf(AppConstants.strAhref) + AppConstants.strAhref.length();
            String href = page.substring(link, page.indexOf(AppConstants.strQuoteMark, link));
            page = HttpUtils.get(AppConstants.str_link_for_lyrics_home + href);
            int start = page.indexOf(AppConstants.strDivClass + AppConstants.strLyrics);
            // Steps past the symGT that closes the opening lyrics tag, so the text starts inside
            // the block.
            start = page.indexOf(AppConstants.symGT, start) + 1;
            String end = AppConstants.symLT + AppConstants.strSlashMark + AppConstants.strDiv + AppConstants.symGT;
            // Html.fromHtml drops the markup inside the block, keeping its text; any exception
            // along the way ends in null.
            String lyrics = Html.fromHtml(page.substring(start, page.indexOf(end, start))).toString().trim();
            // Empty text counts as not found, so the listener gets onFailed rather than an empty
            // success.
            return lyrics.isEmpty() ? null : lyrics;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String lyrics) {
        if (lyrics == null) {
            listener.onFailed();
        } else {
            listener.onSuccess(lyrics);
        }
    }

    interface LyricsFinderAsyncListener {
        void onStarted();

        void onSuccess(String lyrics);

        void onFailed();
    }
}
