/*
 * Stand-in for the YouTube extractor library, which no package registry here serves. Real
 * extraction needs the video site itself, so extract() always reports, asynchronously on the main
 * thread, that it found nothing; callers then go on to their other sources.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    /**
     * All three arguments are ignored; the library uses them to fetch and filter streams.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(null, null);
            }
        });
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
