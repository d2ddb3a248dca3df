/*
 * Downloads a track's MP3 audio or MP4 video into the downloads folder on one background thread,
 * and reports each stage through a notification and a local broadcast. onStartCommand turns a
 * request into a Message keyed by the track index (positive for MP3, negative for MP4) and queues
 * it on ServiceHandler, or marks a queued or running job as cancelled.
 * ServiceHandler.handleMessage picks a free file name and resolves a direct link, trying the
 * extractor library and then fallback services in turn for video. It then streams the bytes while
 * polling the cancel list, records the file in DownloadsDatabase and can embed album art. The
 * handlerWorking flags and the shared cancelledOperations list are how the main thread and the
 * worker thread see each other's state.
 */
package com.melrerex.music;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat.Builder;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melrerex.music.AppConstants.*;

public class DownloadService extends Service {

    /**
     * Action codes carried in the action extra of incoming intents and outgoing broadcasts;
     * onStartCommand acts only on 1, 2, 9 and 10, and the others are sent out as status.
     */
    public static final int SERVICE_DOWNLOAD_MP3 = 1;
    public static final int SERVICE_DOWNLOAD_MP4 = 2;
    public static final int SERVICE_DOWNLOAD_MP3_PROGRESS = 3;
    public static final int SERVICE_DOWNLOAD_MP4_PROGRESS = 4;
    public static final int SERVICE_DOWNLOAD_MP3_FINISHED = 5;
    public static final int SERVICE_DOWNLOAD_MP4_FINISHED = 6;
    public static final int SERVICE_DOWNLOAD_MP3_FAILED = 7;
    public static final int SERVICE_DOWNLOAD_MP4_FAILED = 8;
    public static final int SERVICE_DOWNLOAD_MP3_CANCELLED = 9;
    public static final int SERVICE_DOWNLOAD_MP4_CANCELLED = 10;
    public static final int SERVICE_DOWNLOAD_MP3_STARTED = 11;
    public static final int SERVICE_DOWNLOAD_MP4_STARTED = 12;
    public static final int SERVICE_DOWNLOAD_STATUS_UPDATE = 13;


    /**
     * Regex character class for characters that may not appear in a file name; each of /, : and ?
     * in a title, among others, is replaced by symUnderLine before the file is created.
     */
    private static final String ReservedChars = "[|?*<\":>+\\[\\]/'\\\\]";
    // Picasso holds its targets only weakly, so each album-art target is kept here until called.
    private static final List<Target> thumbnailTargets = new ArrayList<>();
    /**
     * Message keys (signed track indexes) of running jobs cancelled from the main thread;
     * synchronized because the main thread adds to it while the worker reads it and removes the
     * key in its finally block.
     */
    private static final List<Integer> cancelledOperations = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Notification ids equal the signed message key, so a track's queued, progress, finished and
     * failed notifications replace one another.
     */
    private NotificationManager mNotifyManager;
    private ServiceHandler mServiceHandler;
    private ConnectivityManager connectivityManager;
    /**
     * Set by the worker for the job it is running, with -1 meaning idle, so startDownload and
     * cancelDownload on the main thread can tell whether a key is in progress; volatile so the
     * other thread sees the change.
     */
    private volatile boolean handlerWorking = false;
    private volatile int handlerWorkingWhat = -1;
    /**
     * Direct media URL of the current job; volatile because the YouTubeExtractor callback writes
     * it from another thread while the worker polls it.
     */
    private volatile String directLink;
    /**
     * Compiled on first use in extractMp4UrlFromGetVideoOrg and reused by later jobs.
     */
    private Pattern pData;


    public DownloadService() {
    }

    @Override
    public void onCreate() {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // The worker thread is named from strDownloadServiceYt3Handler, or, when that is null,
        // from a string resource read through CryptoHelper; only in that case are all this app's
        // notifications cleared.
        String tName = strDownloadServiceYt3Handler;

        if (tName == null) {
            tName = CryptoHelper.getInstance().decryptedstr(getString(R.string.xgTjrKzo));
            mNotifyManager.cancelAll();
        }
        // One background HandlerThread means downloads run one at a time, in the order their
        // messages were queued.
        HandlerThread thread = new HandlerThread(tName, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service; nothing is queued then.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        // A missing action extra reads as 0, which matches no case, so the request is ignored.
        Track t = (Track) intent.getSerializableExtra(AppConstants.strT);
        int action = intent.getIntExtra(AppConstants.strAction, 0);
        switch (action) {
            case SERVICE_DOWNLOAD_MP3:
            case SERVICE_DOWNLOAD_MP4:
                startDownload(t, action, startId);
                break;
            case SERVICE_DOWNLOAD_MP3_CANCELLED:
            case SERVICE_DOWNLOAD_MP4_CANCELLED:
                cancelDownload(t, action);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void startDownload(Track t, int action, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        Bundle data = new Bundle();

        data.putSerializable(strT, t);
        data.putSerializable(AppConstants.strAction, action);

        msg.setData(data);

        // Key example: a track with idx 7 gets 7 for MP3 and -7 for MP4, so its audio and video
        // can be queued separately; the same key is the notification id and the value stored in
        // cancelledOperations.
        msg.what = action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx;

        // The start id is later passed to stopSelf, which stops the service only when no newer
        // start request has arrived.
        msg.arg1 = startId;

        msg.arg2 = action;
        // A request is dropped when the same key is already waiting, is running now, or was
        // cancelled while running and the worker has not yet cleared it in its finally block.
        if (!mServiceHandler.hasMessages(msg.what) && !(handlerWorking && handlerWorkingWhat == msg.what) && !cancelledOperations.contains(msg.what)) {
            notifyDownloadQueued(t, action);
            mServiceHandler.sendMessage(msg);
        }

    }

    /**
     * A queued job is removed from the handler queue at once; a running job is only flagged in
     * cancelledOperations, and the worker notices at its next check and deletes the partial file.
     * If the key is neither queued nor running, nothing happens. Any exception is reported to ACRA
     * without ending the service.
     */
    private void cancelDownload(Track t, int action) {
        try {
            if (t != null) {
                synchronized (this) {
                    // The key is rebuilt from the cancel action: MP3_CANCELLED gives idx,
                    // MP4_CANCELLED gives -idx, matching the keys made in startDownload.
                    if (mServiceHandler.hasMessages(action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx)) {
                        mServiceHandler.removeMessages(action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx);
                        notifyDownloadCancelled(t, action);
                    } else if (handlerWorking && handlerWorkingWhat == (action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx)) {
                        cancelledOperations.add(action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx);
                        notifyDownloadCancelled(t, action);

                    }
                }
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e, false);
        }
    }

    /**
     * Replaces the progress notification with a finished one that opens the file through a
     * FileProvider content URI with an audio or video MIME type, then broadcasts FINISHED with the
     * track, whose file path the worker has already set.
     */
    private void notifyDownloadCompleted(Builder builder, File f, Track t, int action) {
        mNotifyManager.cancel(action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx);
        builder.setContentText(str_downloaded).setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);
        Intent ii = new Intent(Intent.ACTION_VIEW);
        // The read-grant flag lets the viewing app open the content URI; NEW_TASK is needed
        // because the activity is started from outside an activity.
        ii.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority built here must match the one the FileProvider is registered under, or
        // getUriForFile throws.
        ii.setDataAndType(FileProvider.getUriForFile(DownloadService.this, "com.melrerex.yt3" + str_suffix_provider
                , f), action == SERVICE_DOWNLOAD_MP3 ? str_for_mimetype_Audio_Mpeg : str_for_mimetype_Video_Mpeg);
        // PendingIntents compare intents including their data URI, so each downloaded file keeps
        // its own tap target; FLAG_UPDATE_CURRENT only refreshes a repeat of the same file.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        builder.setAutoCancel(true);

        mNotifyManager.notify(action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx, builder.build());
        Intent in = new Intent(strDownloadServiceYt3);
        in.putExtra(strT, t);

        in.putExtra(strAction, action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_FINISHED : SERVICE_DOWNLOAD_MP4_FINISHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Called only when the integer percent changes; the broadcast carries index, percent and size
     * text instead of the whole Track, so listeners match it by idx.
     */
    private void notifyDownloadProgress(Builder builder, int progress, Track t, int action,
                                        String sizeAsMb) {
        builder.setProgress(100, progress, false).setContentText(str_downloading + sizeAsMb + " " +
                symParantesisNormalOpen + progress + symPercent + symParantesisNormalClose);
        mNotifyManager.notify(action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx, builder.build());
        Intent in = new Intent(strDownloadServiceYt3);
        in.putExtra(strIdx, t.idx);
        in.putExtra(strProgress, progress);
        in.putExtra(strMb, sizeAsMb);
        in.putExtra(strAction, action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_PROGRESS : SERVICE_DOWNLOAD_MP4_PROGRESS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Called twice per job, before link resolution and again once a link is found; each call
     * reposts the preparing notification and broadcasts STARTED.
     */
    private void notifyDownloadPreparing(Track t, int action) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        Builder builder = new Builder(this);
        mNotifyManager.notify(action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx, builder.setContentTitle(t.title)
                .setContentText(str_download_preparing).setContentIntent(pendingIntent).setSmallIcon(android.R.drawable.stat_notify_sync).build());
        Intent in = new Intent(strDownloadServiceYt3);
        in.putExtra(strT, t);
        in.putExtra(strAction, action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_STARTED : SERVICE_DOWNLOAD_MP4_STARTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }


    /**
     * Posts an error notification that opens ErrorDialogActivity with the reason, deletes any
     * partial file, and broadcasts FAILED with the reason under strError.
     */
    private void notifyDownloadFailed(Track t, File f, String reason, int action) {

        Intent i = new Intent(this, ErrorDialogActivity.class);
        i.putExtra(CryptoHelper.getInstance().decryptedstr(getString(R.string.oeddqBmeuYGmFt)), reason);

        // A random request code gives each failure its own PendingIntent, so one failure's reason
        // extra does not overwrite another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), i, 0);
        Builder builder;
        builder = new Builder(this);
        mNotifyManager.notify(action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx,
                builder.setContentTitle(t.title).setContentText(str_download_failed + symColon + " " + reason)
                        .setContentIntent(pendingIntent).setSmallIcon(android.R.drawable.stat_notify_error).build());
        try {
            if (f != null && f.exists()) {
                // A failed delete is only logged; the broadcast is still sent.
                if (!f.delete())
                    Log.e(String.valueOf(70), f.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent in = new Intent(strDownloadServiceYt3);
        in.putExtra(strT, t);
        in.putExtra(strAction, action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_FAILED : SERVICE_DOWNLOAD_MP4_FAILED);
        in.putExtra(strError, reason);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Posts an indeterminate progress notification; the broadcast carries the original request
     * action (1 or 2), which listeners receive as the queued state.
     */
    private void notifyDownloadQueued(Track t, int action) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        Builder builder;
        builder = new Builder(this);
        mNotifyManager.notify(action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx,
                builder.setContentTitle(t.title).setContentText(str_download_queued)
                        .setProgress(100, 0, true).setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher)
                        .build());

        Intent in = new Intent(strDownloadServiceYt3);

        in.putExtra(strT, t);
        in.putExtra(strAction, action);

        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * The notification id is derived from the cancel action, as in cancelDownload.
     */
    private void notifyDownloadCancelled(Track t, int action) {
        mNotifyManager.cancel(action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx);
        Intent in = new Intent(strDownloadServiceYt3);
        in.putExtra(strT, t);
        in.putExtra(strAction, action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }


    /**
     * True only when the active network is Wi-Fi; together with option_hd_general this decides
     * whether a higher-quality link is preferred.
     */
    private boolean isWifi() {
        return connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True only when the active network is mobile data; paired with option_hd_mobile.
     */
    private boolean isMobile() {
        return connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Sends the video link Base64-encoded (NO_WRAP keeps it on one line in the query) and reads a
     * JSON object. The 720p entry is returned only when HD is enabled for the current network type
     * and present; otherwise the 360p entry. An empty object, or a JSONException such as a missing
     * 360p key, gives null.
     */
    private String extractMp4UrlFromWpYtApi(String videoLink) {
        String result = null;
        JSONObject json = null;
        try {
            result = HttpUtils.get(str_link_to_video_link_extractor + strUrl64 + strEquationMark + Base64.encodeToString(videoLink.getBytes(), Base64.NO_WRAP));
            json = new JSONObject(result);
            if (json.length() > 0) {
                if (option_hd_general && isWifi() && json.has(str720p))
                    return json.getString(str720p);
                else if (option_hd_mobile && isMobile() && json.has(str720p))
                    return json.getString(str720p);
                else
                    return json.getString(str360p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Posts the video link as a form field and scans the response with a regex whose groups are
     * URL, numeric quality and extension. Only matches with the required extension count. The
     * first of them below an upper limit ends the search, returning its URL, or null if it also
     * lies above a lower limit. Matches at or above the upper limit are returned only when HD is
     * allowed on the current network, otherwise skipped. No usable match gives null.
     */
    private String extractMp4UrlFromGetVideoOrg(String videoLink) {
        HashMap<String, String> data = new HashMap<>();
        data.put(CryptoHelper.getInstance().decryptedstr(getString(R.string.xbGjYbwfFYlTwBG)), videoLink);

        String result = HttpUtils.post(CryptoHelper.getInstance().decryptedstr(getString(R.string.LAvhcSigzT)), data);
        if (pData == null) {
            pData = Pattern.compile(Yt3Application.stripCDATA(CryptoHelper.getInstance().decryptedstr(getString(R.string.LolRETFyQhBpwo))));
        }
        if (result != null) {
            Matcher m = pData.matcher(result);

            while (m.find()) {
                int quality = Integer.valueOf(m.group(2));
                String extension = m.group(3);
                String s = m.group(1);
                if (extension.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.BsZRgOMdtIXqC)))) {
                    if (quality < Integer.valueOf(CryptoHelper.getInstance().decryptedstr(getString(R.string.oxTCIxyLAkLveWf)))) {
                        if (quality > Integer.valueOf(CryptoHelper.getInstance().decryptedstr(getString(R.string.GEjuRhNbpByMGL)))) {
                            s = null;
                        }
                        return s;
                    } else if ((option_hd_general && isWifi()) || (option_hd_mobile && isMobile())) {
                        return s;
                    } else continue;
                }
            }
        }
        return null;
    }

    /**
     * Posts the video id with strT set to 2 and picks from the JSON reply the same way as
     * extractMp4UrlFromWpYtApi; a null reply, an empty object or a JSON error gives null.
     */
    private String extractMp4UrlFromMyServer(String videoId) {
        HashMap<String, String> dataa = new HashMap<>();
        dataa.put(AppConstants.strId, videoId);
        dataa.put(strT, String.valueOf(2));
        String result = HttpUtils.post(str_link_to_google_compute_host + str_link_to_google_compute_page_convert, dataa);
        JSONObject json = null;
        try {
            if (result != null) {
                json = new JSONObject(result);
                if (json.length() > 0) {
                    if (option_hd_general && isWifi() && json.has(str720p)) {
                        return json.getString(str720p);
                    } else if (option_hd_mobile && isMobile() && json.has(str720p)) {
                        return json.getString(str720p);
                    } else {
                        return json.getString(str360p);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a page for the URL-encoded video link and takes the first quoted redirect.php?video=
     * path from it. That path is prefixed with a base URL, and a parameter set to 1 is appended
     * when HD is allowed on the current network. The redirect target of the resulting URL is
     * returned.
     */
    private String extractMp4UrlFromYoutubeInMp4(String videoLink) {
        try {
            String result = HttpUtils.get(CryptoHelper.getInstance().decryptedstr(getString(R.string.kAXPhBBLM)) +
                    URLEncoder.encode(videoLink, CryptoHelper.getInstance().decryptedstr(getString(R.string.LuBiwjIHcvVn))));
            if (result != null) {
                Pattern p = Pattern.compile("[\"](redirect\\.php\\?video=[^\"]*)");
                Matcher m = p.matcher(result);
                if (m.find()) {
                    result = CryptoHelper.getInstance().decryptedstr(getString(R.string.VvJxSUbg)) + m.group(1);
                    if (option_hd_general && isWifi()) {
                        result = result + strAmpercentMark + CryptoHelper.getInstance().decryptedstr(getString(R.string.ISVAOerErXH))
                                + strEquationMark + String.valueOf(1);
                    } else if (option_hd_mobile && isMobile()) {
                        result = result + strAmpercentMark + CryptoHelper.getInstance().decryptedstr(getString(R.string.ISVAOerErXH))
                                + strEquationMark + String.valueOf(1);
                    }
                }
                return HttpUtils.getRedirectLocation(result);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs every download job on the service's HandlerThread; mContext is the service, used to
     * start Picasso.
     */
    private final class ServiceHandler extends Handler {
        private final Context mContext;

        ServiceHandler(Looper looper, Context context) {
            super(looper);
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // The whole job runs inside synchronized(this) on this handler, one message at a time.
            synchronized (this) {
                super.handleMessage(msg);
                // The flags are set before any work so that startDownload refuses a duplicate and
                // cancelDownload can flag this job.
                handlerWorking = true;
                handlerWorkingWhat = msg.what;
                int action = msg.getData().getInt(AppConstants.strAction);
                // Only the two download actions do work; any other action clears the flags and
                // stops for this start id.
                if (action != SERVICE_DOWNLOAD_MP3 && action != SERVICE_DOWNLOAD_MP4) {
                    handlerWorking = false;
                    handlerWorkingWhat = -1;
                    stopSelf(msg.arg1);
                    return;
                }
                Track t = (Track) msg.getData().getSerializable(AppConstants.strT);
                if (t == null) {
                    return;
                }
                Exception errorException = null;
                File file = null;
                try {
                    // Cancellation is checked here, again after the folder is made, after link
                    // resolution and on every chunk read, so a cancel takes effect at the next of
                    // these points.
                    if (cancelledOperations.contains(msg.what)) {
                        stopSelfResult(msg.arg1);
                        return;
                    } else {
                        String savePath = str_PathForDownloads;

                        // The title plus extension forms the file name, with reserved characters
                        // replaced so the path stays valid.
                        String fileName = t.title + strDotMark + (action == SERVICE_DOWNLOAD_MP3 ? strMp3 : strMp4);
                        fileName = fileName.replaceAll(ReservedChars, symUnderLine);

                        file = new File(savePath + strSlashMark + fileName);
                        // Example: if "Song.mp3" exists, "Song(1).mp3" is tried, then
                        // "Song(2).mp3", until a free name is found. The last four characters of
                        // fileName are dropped to remove the dot and extension.
                        int i = 0;
                        // pick a free name by appending "(n)" before the extension
                        while (file.exists()) {
                            file = new File(savePath + strSlashMark + fileName.substring(0, fileName.length() - 4)
                                    + symParantesisNormalOpen + ++i + symParantesisNormalClose + strDotMark
                                    + (action == SERVICE_DOWNLOAD_MP3 ? strMp3 : strMp4));
                        }

                        // A missing folder is created; if that fails it is only logged, and the
                        // later FileOutputStream then fails and the job is reported as failed.
                        File parent = file.getParentFile();

                        try {
                            if (!parent.exists()) {
                                if (!parent.mkdirs())
                                    Log.e(String.valueOf(70), parent.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cancelledOperations.contains(msg.what)) {
                            stopSelf(msg.arg1);
                            return;
                        } else {
                            notifyDownloadPreparing(t, action);

                            // Cleared so the wait loop below waits for this job's callback, not a
                            // link left over from the previous job.
                            directLink = null;
                            if (action != SERVICE_DOWNLOAD_MP3) {
                                // The callback chooses format key 18 by default and 22 when HD is
                                // allowed on the current network; if that key is missing, it takes
                                // the mp4 format with the greatest height.
                                YouTubeExtractor yte = new YouTubeExtractor(DownloadService.this) {
                                    @Override
                                    public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                                        if (ytFiles != null) {
                                            int itag = 18;

                                            if (option_hd_general && isWifi()) {
                                                itag = 22;
                                            } else if (option_hd_mobile && isMobile()) {
                                                itag = 22;
                                            }
                                            if (ytFiles.get(itag) != null) {
                                                directLink = ytFiles.get(itag).getUrl();
                                            } else {
                                                int height = 0;
                                                for (int i = 0; i < ytFiles.size(); i++) {
                                                    YtFile file = ytFiles.valueAt(i);
                                                    if (file.getFormat().getExt().equals(strMp4)
                                                            && file.getFormat().getHeight() > height) {
                                                        height = file.getFormat().getHeight();
                                                        directLink = file.getUrl();
                                                    }
                                                }

                                            }
                                        }
                                    }
                                };

                                yte.extract(t.videoLink, true, true);
                                long startTime = System.currentTimeMillis();
                                // wait up to 10 seconds for the extractor callback
                                while (directLink == null) {
                                    Thread.sleep(100);
                                    if (System.currentTimeMillis() - startTime > 10000) {
                                        break;
                                    }
                                }

                                // Fallback chain: each later source is tried only if the link so
                                // far fails HttpUtils.isPageOK; the last source's result is used
                                // unchecked, and may be null.
                                boolean propertLinkValue = HttpUtils.isPageOK(directLink);

                                if (!propertLinkValue) {
                                    directLink = extractMp4UrlFromWpYtApi(t.videoLink);
                                    propertLinkValue = HttpUtils.isPageOK(directLink);
                                }
                                if (!propertLinkValue) {
                                    directLink = extractMp4UrlFromYoutubeInMp4(t.videoLink);
                                    propertLinkValue = HttpUtils.isPageOK(directLink);
                                }
                                if (!propertLinkValue) {
                                    directLink = extractMp4UrlFromGetVideoOrg(t.videoLink);
                                    propertLinkValue = HttpUtils.isPageOK(directLink);
                                }
                                if (!propertLinkValue) {
                                    directLink = extractMp4UrlFromMyServer(t.id);
                                }


                            } else {
                                // An MP3 uses the link already stored on the track, otherwise asks
                                // the track to generate one; if generation fails, directLink stays
                                // null and the job fails below.
                                if (t.directLinkToMp3 != null && !t.directLinkToMp3.equals("")) {
                                    directLink = t.directLinkToMp3;
                                } else {
                                    if (t.generateDirectLinkToMp3(LocalBroadcastManager.getInstance(DownloadService.this))) {
                                        directLink = t.directLinkToMp3;
                                    }
                                }
                            }
                            if (cancelledOperations.contains(msg.what)) {
                                stopSelf(msg.arg1);
                                return;
                            } else {
                                if (directLink == null) {
                                    // This message becomes the failure reason shown by
                                    // notifyDownloadFailed.
                                    throw new Exception(str_error_msg_link_extraction_failed);
                                }
                                // Reposted now that a link is known and the connection is about to
                                // open.
                                notifyDownloadPreparing(t, action);
                                URL url = new URL(directLink);
                                URLConnection connection = url.openConnection();

                                // Every connection below uses the same 10 second connect and 60
                                // second read timeouts and the same headers.
                                connection.setConnectTimeout(10000);
                                connection.setReadTimeout(60000);
                                connection.setRequestProperty(AppConstants.strUser_Agent, str_user_agent);
                                connection.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
                                connection.connect();
                                // For tracks with convertingWith equal to 2, the connection is
                                // reopened up to five times while the content length is below 1
                                // (unknown or zero); after five tries the download goes on
                                // regardless.
                                if (t.convertingWith == 2) {
                                    int retries = 0;
                                    while (retries < 5 && connection.getContentLength() < 1) {
                                        connection = url.openConnection();
                                        connection.setConnectTimeout(10000);
                                        connection.setReadTimeout(60000);
                                        connection.setRequestProperty(AppConstants.strUser_Agent, str_user_agent);
                                        connection.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
                                        connection.connect();
                                        retries++;
                                    }
                                }

                                // Location headers are followed by hand for at most five hops; if
                                // a sixth is still present, the last connection is used as is.
                                int redirects = 0;
                                String location = connection.getHeaderField(AppConstants.strLocation);
                                while (location != null && redirects < 5) {
                                    redirects++;
                                    connection = new URL(location).openConnection();
                                    connection.setConnectTimeout(10000);
                                    connection.setReadTimeout(60000);
                                    connection.setRequestProperty(AppConstants.strUser_Agent, str_user_agent);
                                    connection.setRequestProperty(AppConstants.strAccept, AppConstants.strAsterixSlashAsterix);
                                    connection.connect();
                                    location = connection.getHeaderField(AppConstants.strLocation);
                                }
                                // getContentLength gives -1 when unknown. Example: 5,500,000 bytes
                                // gives 5,500,000 / 1024 / 1024 = 5 by integer division, and -1
                                // gives 0.
                                int fileLength = connection.getContentLength();

                                String sizeAsMb = " " + (fileLength / 1024 / 1024) + " " + strMb;
                                InputStream input = new BufferedInputStream(connection.getInputStream());
                                OutputStream output = new FileOutputStream(file);
                                // The path is stored on the track before streaming, so the
                                // finished broadcast carries it.
                                if (action == SERVICE_DOWNLOAD_MP3)
                                    t.filePath = file.getAbsolutePath();
                                else
                                    t.filePathVideo = file.getAbsolutePath();
                                Builder mBuilder = new Builder(getApplicationContext());
                                mBuilder.setContentTitle(t.title).setContentText(str_downloading + sizeAsMb +
                                        " " + symParantesisNormalOpen + String.valueOf(0) + symPercent +
                                        symParantesisNormalClose).setProgress(100, 0, true).setSmallIcon(android.R.drawable.stat_sys_download);
                                PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this.getApplicationContext(), 0, new Intent(), 0);

                                mBuilder.setContentIntent(pendingIntent);
                                // Data is read in 100 KB chunks.
                                byte[] data = new byte[1024 * 100];
                                long total = 0;
                                int progress;
                                int progressTmp = -1;
                                int count;

                                while ((count = input.read(data)) != -1) {
                                    total += count;
                                    // Multiplying in long avoids int overflow on large files.
                                    // 2,750,000 of 5,500,000 bytes gives 50. Without a content
                                    // length the progress stays at 0.
                                    progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                                    // A cancel seen mid-stream broadcasts the cancel action
                                    // matching this download, deletes the partial file and closes
                                    // both streams; the finally block still clears the key and
                                    // flags.
                                    if (cancelledOperations.contains(msg.what)) {
                                        stopSelf(msg.arg1);
                                        notifyDownloadCancelled(t, action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_CANCELLED : SERVICE_DOWNLOAD_MP4_CANCELLED);
                                        if (!file.delete()) {
                                            Log.e(String.valueOf(70), file.getAbsolutePath());
                                        }
                                        output.flush();
                                        output.close();
                                        input.close();
                                        return;

                                    }
                                    // Notifications are posted only when the whole percent
                                    // changes, so at most about 101 updates per file; with an
                                    // unknown length the percent stays 0 and only one update is
                                    // posted.
                                    if (progressTmp != progress) {
                                        notifyDownloadProgress(mBuilder, progress, t, action, sizeAsMb);
                                        progressTmp = progress;
                                    }
                                    output.write(data, 0, count);

                                }
                                output.flush();
                                output.close();
                                input.close();

                                // The finished file is recorded in DownloadsDatabase, with
                                // separate calls for audio and video.
                                if (action == SERVICE_DOWNLOAD_MP3) {
                                    DownloadsDatabase.getInstance(DownloadService.this.getApplication())
                                            .addDownload(t.id, file.getAbsolutePath(), t.title);
                                } else {
                                    DownloadsDatabase.getInstance(DownloadService.this.getApplication())
                                            .addDownloadVideo(t.id, file.getAbsolutePath(), t.title);
                                }
                                // The finished notification is posted before any album-art
                                // tagging, which runs later on the main thread.
                                notifyDownloadCompleted(mBuilder, file, t, action);
                                // Album art is added only for MP3s with option_add_thumbs set and
                                // a non-empty thumbnail link; every other file goes straight to
                                // MediaScanner.
                                if (option_add_thumbs && !t.thumbnailLink.isEmpty()) {
                                    if (action == SERVICE_DOWNLOAD_MP3) {
                                        try {
                                            // A local copy of file for the anonymous Target to
                                            // capture.
                                            File finalFile = file;
                                            Target target = new Target() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                    // The target is dropped from the static list once
                                                    // Picasso calls back, so it can be collected.
                                                    thumbnailTargets.remove(this);
                                                    // rewrite the ID3 tag with the thumbnail as album art
                                                    try {
                                                        String absoluteFilePath = finalFile.getAbsolutePath();
                                                        // Mp3File.save will not write over its own source
                                                        // file, so the original is renamed aside and the
                                                        // tagged copy is saved at the original path; the
                                                        // temporary file is then deleted.
                                                        File tempFile = new File(absoluteFilePath + strProgress);
                                                        if (!finalFile.renameTo(tempFile)) {
                                                            Log.e(String.valueOf(70), tempFile.getAbsolutePath());
                                                        }

                                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                                                        byte[] bitmapArray = byteArrayOutputStream.toByteArray();
                                                        Mp3File mp3File = new Mp3File(tempFile.getAbsolutePath());
                                                        ID3v2 id3v2;
                                                        // An existing ID3v2 tag is kept and updated,
                                                        // otherwise a new ID3v2.4 tag is made.
                                                        if (mp3File.hasId3v2Tag()) {
                                                            id3v2 = mp3File.getId3v2Tag();
                                                        } else {
                                                            id3v2 = new ID3v24Tag();
                                                        }
                                                        String strAlbumTitle = finalFile.getName();
                                                        // The file name minus its last four characters is
                                                        // used as album, album artist and title; for example
                                                        // "Song(1).mp3" gives "Song(1)".
                                                        strAlbumTitle = strAlbumTitle.substring(0, strAlbumTitle.length() - 4);
                                                        id3v2.setAlbumImage(bitmapArray, str_for_mimetype_Image_JPEG);
                                                        id3v2.setAlbum(strAlbumTitle);
                                                        id3v2.setAlbumArtist(strAlbumTitle);
                                                        id3v2.setDate(t.published);
                                                        id3v2.setPublisher(CryptoHelper.getInstance().decryptedstr(getString(R.string.yWXascaR)));
                                                        id3v2.setTitle(strAlbumTitle);
                                                        mp3File.setId3v2Tag(id3v2);
                                                        mp3File.save(finalFile.getAbsolutePath());
                                                        if (!tempFile.delete()) {
                                                            Log.e(String.valueOf(70), tempFile.getAbsolutePath());
                                                        }
                                                        new MediaScanner(getApplicationContext(), finalFile);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } catch (Error e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onBitmapFailed(Drawable errorDrawable) {
                                                    thumbnailTargets.remove(this);
                                                    // Without a thumbnail the file is still handed to
                                                    // MediaScanner, untagged.
                                                    new MediaScanner(getApplicationContext(), finalFile);
                                                }

                                                @Override
                                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                }
                                            };
                                            // Picasso's into(Target) must be called on the main
                                            // thread, so the load and the list update are posted
                                            // to the main looper.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    thumbnailTargets.add(target);
                                                    Picasso.with(mContext).load(t.thumbnailLink).into(target);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        new MediaScanner(getApplicationContext(), file);
                                    }

                                } else {

                                    new MediaScanner(getApplicationContext(), file);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception from the steps above is kept and reported after the finally
                    // block.
                    errorException = e;
                } finally {
                    // Runs on early returns too; removing the key lets a later request for the
                    // same track be accepted again.
                    cancelledOperations.remove(Integer.valueOf(msg.what));
                    handlerWorking = false;
                    handlerWorkingWhat = -1;
                }


                //check for exceptions

                if (errorException != null) {
                    errorException.printStackTrace();
                    String error = null;

                    // The reason is the exception's message, or the text of its first stack frame
                    // when there is no message.
                    if (errorException.getCause() != null)
                        error = errorException.getMessage();
                    if (error == null)
                        error = errorException.getMessage();
                    if (error == null)
                        error = errorException.getStackTrace()[0].toString();
                    // file is null when the failure came before a name was chosen; otherwise the
                    // partial file is deleted.
                    notifyDownloadFailed(t, file, error, action);

                }
                // Stops the service only if this job's start id is the latest one received.
                stopSelf(msg.arg1);
            }
        }
    }

}
