/*
 * onStart's flag says whether old results are cleared; onComplete passes the tracks and their
 * comma-joined ids.
 */
package com.melrerex.music;

import java.util.ArrayList;

/**
 * Told by TrackRetriever and TrackInfoLoader how a search goes. Calls come on the UI thread.
 */
interface TrackLoadListener {
    void onStart(boolean cleared);

    void onComplete(ArrayList<Track> list, String key);

    void onAllInfoLoaded();

    void onError();
}
