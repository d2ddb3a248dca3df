package com.melrerex.music;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Tests one converter: asks it for the MP3 link of a known video and hands postExecute whether
 * a link came back.
 */
class Mp3LinkFetchTask extends AsyncTask<Integer, Void, Boolean> {
    private final Track track;
    private final TaskCallback callback;

    Mp3LinkFetchTask(Context context, TaskCallback callback) {
        String id = CryptoHelper.getInstance().decryptedstr(context.getString(R.string.enc_test_video_id));
        track = new Track(AppConstants.strYoutube, id, "", id, "", AppConstants.str_link_to_youtue_video_watch + id, "", 0, "", "", false, false);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.preExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... converter) {
        return track.generateDirectLinkToMp3(converter[0]);
    }

    @Override
    protected void onPostExecute(Boolean found) {
        callback.postExecute(found);
    }
}
