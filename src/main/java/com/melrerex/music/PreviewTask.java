package com.melrerex.music;

import android.media.MediaPlayer;
import android.os.AsyncTask;

/**
 * Gets the MP3 link of a track through its converters and starts the preview player on it. When
 * no converter gives a link, the row leaves its preview state.
 */
class PreviewTask extends AsyncTask<Void, Void, Boolean> {
    private final Track track;
    private final MediaPlayer player;
    private final TrackListFragment.MyRecyclerViewAdapter adapter;
    private final int position;

    PreviewTask(Track track, MediaPlayer player, TrackListFragment.MyRecyclerViewAdapter adapter, int position) {
        this.track = track;
        this.player = player;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return track.generateDirectLinkToMp3(null);
    }

    @Override
    protected void onPostExecute(Boolean found) {
        try {
            if (found) {
                player.setDataSource(track.directLinkToMp3);
                player.prepareAsync();
            } else {
                track.isPreparingMp3 = false;
                track.isPreviewingMp3 = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            track.isPreparingMp3 = false;
        }
        SearchDownloadActivity.notifyDatasetChanged(adapter, position);
    }
}
