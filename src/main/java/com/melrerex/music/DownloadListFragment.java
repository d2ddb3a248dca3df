/*
 * Shows a list of audio and video downloads in a RecyclerView and keeps it in step with the
 * download lifecycle. One static adapter is filled from DownloadsDatabase the first time a view is
 * created, and after that it changes only through the queued, started, progress, finished,
 * cancelled and failed callbacks that this fragment passes on. Audio rows keep the track's idx and
 * video rows keep it negated, so one track can have both rows at once. Tapping a finished row
 * opens its file through FileProvider, and a long press offers to share it. The row button either
 * asks DownloadService to cancel the download, or, once confirmed, deletes the finished file, its
 * database row and its MediaStore entry, then marks the track deleted in the search fragment.
 */
package com.melrerex.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Also acts as the click listener given to the adapter, whose view holders report taps and long
 * presses here by layout position.
 */
public class DownloadListFragment extends Fragment implements RecyclerItemClickListener {
    // Static like the adapter, which reads it: after the activity is recreated, the adapter made by
    // the first fragment shows its dialogs on the activity attached now.
    private static Context mContext;
    /**
     * Created once, in the first onCreateView, and reused by later instances of this fragment, so
     * queued and running downloads stay listed after recreation. The forwarding methods below
     * assume onCreateView has already run at least once.
     */
    private static DownloadListAdapterRecycler mRecyclerAdapter;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach replaces the shared static context with the newly attached activity, so
        // dialogs and service calls made from the adapter use the live activity.
        mContext = getActivity();
        // Needed so that onCreateOptionsMenu is called, and that method is used here only to hide
        // the keyboard.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_list,
                container, false);
        // Only the first creation reads the database. Later views reuse the existing adapter, so
        // rows added by callbacks are not lost by reloading.
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new DownloadListAdapterRecycler(this);
            ArrayList<Track> myList = getAllDownloadsFromDatabase();
            mRecyclerAdapter.init(myList);
        }

        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.download_recycler_view);
        // With no item animator, the frequent notifyItemChanged calls from progress updates
        // repaint rows without running change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mRecyclerLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mRecyclerLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs whenever the options menu is built for this fragment, so the keyboard left open by
        // the search screen is hidden.
        SearchDownloadActivity.hideKeyboard(getActivity());
    }

    /**
     * The signs of idx and the order of the rows are whatever getAllDownloadsAsTrack returns.
     */
    private ArrayList<Track> getAllDownloadsFromDatabase() {
        DownloadsDatabase dbInstance = DownloadsDatabase.getInstance(getActivity());
        return  dbInstance.getAllDownloadsAsTrack();
    }
    /**
     * Each forwarding method hands the service event directly to the static adapter. The Mp4
     * variants receive the positive track idx, and the adapter negates it to find the video row.
     */
    public void onDownloadMp4Finished(Track t) {
        mRecyclerAdapter.onDownloadMp4Finished(t);
    }
    public void onDownloadMp3Finished(Track t) {
        mRecyclerAdapter.onDownloadMp3Finished(t);
    }
    public void onDownloadMp4Started(Track t) {
        mRecyclerAdapter.onDownloadMp4Started(t);
    }
    public void onDownloadMp3Started(Track t) {
        mRecyclerAdapter.onDownloadMp3Started(t);
    }
    public void onDownloadMp4Cancelled(Track t) {
        mRecyclerAdapter.onDownloadMp4Cancelled(t);
    }
    public void onDownloadMp3Cancelled(Track t) {
        mRecyclerAdapter.onDownloadMp3Cancelled(t);
    }
    public void onDownloadMp4Failed(Track t) {
        mRecyclerAdapter.onDownloadMp4Failed(t);
    }
    public void onDownloadMp3Failed(Track t) {
        mRecyclerAdapter.onDownloadMp3Failed(t);
    }
    /**
     * The size string is appended to the downloading text. For example, progress 40 sets the bar
     * to 40 and the status to the downloading text followed by the size.
     */
    public void onDownloadMp4Progress(int idx, int progressMp4,String size) {
        mRecyclerAdapter.onDownloadMp4Progress(idx, progressMp4,size);
    }
    public void onDownloadMp3Progress(int idx, int progress, String size) {
        mRecyclerAdapter.onDownloadMp3Progress(idx, progress, size);
    }
    public void onDownloadMp4Queued(Track t) {
        mRecyclerAdapter.onDownloadMp4Queued(t);
    }
    public void onDownloadMp3Queued(Track t) {
        mRecyclerAdapter.onDownloadMp3Queued(t);
    }

    /**
     * Removes the MediaStore row whose DATA column matches path, passed as the single selection
     * argument. Video uses the external video table, while audio lets getContentUriForPath choose
     * the table. The DATA column name is the same in both tables.
     */
    private void deleteFromMediaStore(Context context, String path, boolean video) {
        try {
            final Uri rootUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.getContentUriForPath(path);
            context.getContentResolver().delete(rootUri,
                    MediaStore.Audio.Media.DATA + AppConstants.strEquationMark + AppConstants.strQuestionMark,
                    new String[] { path });
        }
        catch (Exception ex) {
            // Any exception is printed and swallowed, so a MediaStore failure does not stop the
            // rest of the delete steps in the caller.
            ex.printStackTrace();
        }
    }

    @Override
    public void recyclerViewItemClicked(View v, int position) {
        // Returns null when position is out of range, for example NO_POSITION (-1) while the list
        // is changing, and the tap is then ignored.
        Track t = mRecyclerAdapter.getItem(position);
        // Rows below 100 are still queued or downloading, so tapping them does nothing.
        if (t == null || t.progress < 100) {
            return ;
        }
        Context context = v.getContext();
        if (context == null)
        {
            return ;
        }

        Intent intent = new Intent( Intent.ACTION_VIEW );
        // The read grant lets the viewer open the content URI. NEW_TASK allows starting the
        // activity from the view's context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Audio rows have a file path and a positive idx. Rows queued as video have filePath
        // cleared and a negative idx, so they fall through to the next branch.
        if (t.filePath != null && t.idx > 0)
        {
            File file = new File(t.filePath);
            if (!file.exists())
            {
                // the file is gone, so drop the stale entry
                if (DownloadsDatabase.getInstance(context).delete(t.id))
                {
                    ((SearchDownloadActivity)context).GetSearchFragment().setDeleted(t.id);
                    // remove matches only audio rows, so the video row of the same track, if any,
                    // stays.
                    mRecyclerAdapter.remove(t.idx);
                }
                return;
            }
            else
            {
                try {
                    // The authority is a fixed prefix plus AppConstants.str_suffix_provider. Any
                    // exception from here, whether an unmatched provider or no app for the type,
                    // shows the same toast.
                    Uri fileUri = FileProvider.getUriForFile(context, "com.melrerex.yt3"+AppConstants.str_suffix_provider, file);
                    intent.setDataAndType(fileUri, AppConstants.str_for_mimetype_Audio_Mpeg);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, AppConstants.str_no_app_for_mp3, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
        else if (t.filePathVideo != null)
        {
            File file = new File(t.filePathVideo);
            if (!file.exists())
            {
                // the file is gone, so drop the stale entry
                if (DownloadsDatabase.getInstance(context).deleteVideo(t.id))
                {
                    ((SearchDownloadActivity)context).GetSearchFragment().setDeletedVideo(t.id);
                    // t.idx is the negative video idx here, which is the form removeVideo matches.
                    mRecyclerAdapter.removeVideo(t.idx);
                }
                return;
            }
            else
            {
                try {
                    Uri fileUri = FileProvider.getUriForFile(context, "com.melrerex.yt3"+AppConstants.str_suffix_provider, file);
                    intent.setDataAndType(fileUri, AppConstants.str_for_mimetype_Video_Mpeg);
                    context.startActivity(intent);
                }
                catch (Exception e) {
                    Toast.makeText(context, AppConstants.str_no_app_for_mp4, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            // Neither path is usable. removeVideo drops the row only if it is negative (video).
            // For example, idx -5 is removed, but idx 7 with no video path stays.
            mRecyclerAdapter.removeVideo(t.idx);
        }
    }

    @Override
    public boolean recyclerViewItemLongClicked(View v, int position) {
        // Same guards as a tap. Returning false leaves the long press unhandled.
        Track t = mRecyclerAdapter.getItem(position);
        if (t == null || t.progress < 100) {
            return false;
        }
        Context context = v.getContext();
        if (context == null)
        {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(t.title)
                .setItems(new String[]{CryptoHelper.getInstance().decryptedstr(context.getString(R.string.share_option))}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The read grant lets the receiving app open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The audio path wins whenever it is set, otherwise the video path is
                        // shared.
                        if (t.filePath != null)
                        {
                            Uri uri = FileProvider.getUriForFile(context, "com.melrerex.yt3" + AppConstants.str_suffix_provider, new File(t.filePath));
                            intent.setType(AppConstants.str_for_mimetype_Audio_Mpeg);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        else
                        {
                            Uri uri = FileProvider.getUriForFile(context, "com.melrerex.yt3" + AppConstants.str_suffix_provider, new File(t.filePathVideo));
                            intent.setType(AppConstants.str_for_mimetype_Video_Mpeg);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // A chooser is always shown, even when only one app can receive the
                        // stream.
                        context.startActivity(Intent.createChooser(intent, CryptoHelper.getInstance().decryptedstr(context.getString(R.string.share_chooser_title))));
                    }
                })
                .create().show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * Inner class, so getActivity() inside it belongs to the fragment instance that created the
     * static adapter.
     */
    public class DownloadListAdapterRecycler extends RecyclerView.Adapter<DownloadListAdapterRecycler.ViewHolderRecycler> {
        /**
         * Newly queued rows go in at index 0, so the newest appear first. Audio rows keep idx and
         * video rows hold -idx. init replaces the whole list.
         */
        private ArrayList<Track> mData = new ArrayList<Track>();

        private String filterString = "";
        /**
         * Holds the fragment, which receives tap and long press events from every view holder.
         */
        private final RecyclerItemClickListener mRecyclerViewClickListener;

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id changes whenever a row is inserted above it.
            return position;
        }

        /**
         * Scans linearly and returns the first row with exactly this signed idx, or null. Callers
         * must pass the negated idx for video.
         */
        Track getItemFromIdx(int idx)
        {
            for (Track t: mData
                    ) {
                if (t.idx == idx)
                    return t;
            }
            return null;
        }
        void init(ArrayList<Track> tracks)
        {
            // Keeps the list object it is given, not a copy, and redraws every row.
            mData = tracks;
            notifyDataSetChanged();
        }
        /**
         * Removes the first audio row with this idx that has a path and a positive idx. The loop
         * counter is its adapter position for the notify call.
         */
        void remove(int idx)
        {
            int counter = 0;
            for (Track t: mData
                    ) {
                if (t.idx == idx && t.filePath != null && t.idx > 0) {
                    mData.remove(t);
                    notifyItemRemoved(counter);
                    // Breaking right after the removal is required, because continuing a for-each
                    // loop over a list that was just modified would throw
                    // ConcurrentModificationException.
                    break;
                }
                counter++;
            }
        }

        /**
         * Matches a video row by its signed idx, either through its video path or by its negative
         * sign. For example, removeVideo(-12) drops the row stored for track 12.
         */
        void removeVideo(int idx)
        {
            int counter = 0;
            for (Track t: mData
                    ) {
                if (t.idx == idx && (t.filePathVideo != null || t.idx < 0)) {
                    mData.remove(t);
                    notifyItemRemoved(counter);
                    break;
                }
                counter++;
            }
        }
        @Override
        public int getItemCount() {
            return mData.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final ViewHolderRecycler holder, int position) {
            final Track t = mData.get(position);

            holder.title.setText( t.title);
            holder.progressbar.setProgress(t.progress);
            holder.status.setText( t.description);
            // 100 marks a finished download. Finished rows hide the bar and turn the button into
            // delete, while unfinished rows show the bar and a cancel button.
            if (t.progress >= 100)
            {
                holder.progressbar.setVisibility(View.GONE);
                holder.delete.setText(AppConstants.fa_delete + " " + AppConstants.fa_str_delete);
            }
            else
            {
                holder.progressbar.setVisibility(View.VISIBLE);
                holder.delete.setText(AppConstants.fa_remove + " " + AppConstants.fa_str_cancel);
            }

            // video entries carry a negative idx
            if (t.idx >= 0)
                holder.thumb.setText(AppConstants.fa_music);
            else
                holder.thumb.setText(AppConstants.fa_video);

            // A new listener is set on each bind and captures the row's Track t, so a recycled
            // holder always acts on its current row.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (t.progress < 100) {
                        // ask the service to stop this download: 9 for audio, 10 for video
                        Track track = new Track(t);
                        Intent intent = new Intent(mContext, DownloadService.class);
                        // A positive idx means an audio cancel, and anything else, including 0,
                        // means a video cancel.
                        intent.putExtra(AppConstants.strAction, (track.idx > 0 ? DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED : DownloadService.SERVICE_DOWNLOAD_MP4_CANCELLED));
                        // The service is sent the positive idx, so row -12 is sent as 12.
                        if (track.idx < 0)
                            track.idx *= -1;
                        intent.putExtra(AppConstants.strT, track);
                        mContext.startService(intent);
                    }
                    else
                    {
                        // Looks the row up again by its signed idx in the shared adapter, so the
                        // dialog acts on the row currently in the list.
                        final Track trck = DownloadListFragment.mRecyclerAdapter.getItemFromIdx(t.idx);
                        if (trck == null)
                        {
                            Toast.makeText(mContext, CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.download_not_found)), Toast.LENGTH_SHORT).show();
                        }
                        else if (trck.filePath == null && trck.filePathVideo == null)
                        {
                            Toast.makeText(mContext, CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.download_not_found)), Toast.LENGTH_SHORT).show();
                        }
                        else
                            {
                            // True only for an audio row with a path. Otherwise the video path is
                            // shown in the message and deleted.
                            final boolean deleteAudio = (trck.filePath != null && trck.idx > 0);
                            // The shared context can be null. In that case it falls back to the
                            // activity of the fragment that created this adapter.
                            if (mContext == null) {
                                mContext = getActivity();
                            }
                            // Shows the dialog only on a live SearchDownloadActivity, because the
                            // delete steps cast the context to it. Otherwise the click does
                            // nothing.
                            if ((mContext instanceof SearchDownloadActivity) && !((SearchDownloadActivity)mContext).isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(CryptoHelper.getInstance().
                                        decryptedstr(mContext.getString(R.string.delete_dialog_title)))
                                        .setMessage(CryptoHelper.getInstance().
                                                decryptedstr(mContext.getString(R.string.delete_dialog_message))
                                                + "\n" + (deleteAudio ? trck.filePath:trck.filePathVideo))
                                        .setNegativeButton(CryptoHelper.getInstance().
                                                decryptedstr(mContext.getString(R.string.delete_dialog_negative)), null)
                                        .setPositiveButton(CryptoHelper.getInstance().
                                                decryptedstr(mContext.getString(R.string.delete_dialog_positive)), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Audio order is: file, database row, MediaStore
                                                // entry, list row, then the search fragment mark. A
                                                // failed file delete is only logged, and the
                                                // remaining steps still run.
                                                if (deleteAudio)
                                                {
                                                    File f = new File(trck.filePath);
                                                    if (!f.delete()) {
                                                        Log.e(String.valueOf(70), f.getAbsolutePath());
                                                    }
                                                    // The result of the database delete is ignored here,
                                                    // unlike in the tap path.
                                                    DownloadsDatabase.getInstance(mContext).delete(trck.id);

                                                    deleteFromMediaStore(mContext, f.getAbsolutePath(), false);

                                                    mRecyclerAdapter.remove(trck.idx);
                                                    ((SearchDownloadActivity)mContext).GetSearchFragment().setDeleted(trck.id);
                                                }
                                                else {
                                                    File f = new File(trck.filePathVideo);
                                                    if (!f.delete()) {
                                                        Log.e(String.valueOf(70), f.getAbsolutePath());
                                                    }

                                                    // For video, the MediaStore entry is removed before
                                                    // the database row, and the list row is removed by
                                                    // its negative idx.
                                                    deleteFromMediaStore(mContext, f.getAbsolutePath(), true);
                                                    DownloadsDatabase.getInstance(mContext).deleteVideo(trck.id);
                                                    mRecyclerAdapter.removeVideo(trck.idx);
                                                    ((SearchDownloadActivity)mContext).GetSearchFragment().setDeletedVideo(trck.id);
                                                }
                                            }})
                                        .create().show();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public ViewHolderRecycler onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself. The
            // parent is passed so that layout params are taken from it.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_download, parent, false);
            return new ViewHolderRecycler(v);
        }

        DownloadListAdapterRecycler(RecyclerItemClickListener itemClickListener) {
            mRecyclerViewClickListener = itemClickListener;
        }

        /**
         * Caches the row's views and passes taps and long presses to the listener, together with
         * the holder's layout position.
         */
        class ViewHolderRecycler extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final TextView title;
            final TextView status;
            final ProgressBar progressbar;
            final Button delete;
            final TextView thumb;

            ViewHolderRecycler(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.download_title);
                status = (TextView) v.findViewById(R.id.download_status);
                progressbar = (ProgressBar) v.findViewById(R.id.download_progress);
                progressbar.setProgressDrawable(Yt3Application.createDrawable());
                delete = (Button) v.findViewById(R.id.download_delete);
                thumb = (TextView) v.findViewById(R.id.download_thumb);
                // The thumb and delete views use the icon font, so the AppConstants glyph strings
                // set in onBindViewHolder render as icons.
                thumb.setTypeface(AppConstants.awsomeFont);
                thumb.setTextSize(30);
                delete.setTypeface(AppConstants.awsomeFont);

                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition can be NO_POSITION during layout changes. getItem then returns
                // null and the listener ignores the tap.
                mRecyclerViewClickListener.recyclerViewItemClicked(v, this.getLayoutPosition());
            }

            @Override
            public boolean onLongClick(View v) {
                return mRecyclerViewClickListener.recyclerViewItemLongClicked(v, this.getLayoutPosition());
            }
        }

        /**
         * Any lookup error, such as an out-of-range position, is printed and returns null instead
         * of throwing.
         */
        Track getItem(int position) {
            Track k = null;
            try {
                    k = mData.get(position);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return k;
        }

        /**
         * Adds a copy of the track as an audio row at the top with progress 0 and its video path
         * cleared. Every existing row moves down one position.
         */
        void onDownloadMp3Queued(Track t) {
            Track track = new Track(t);
            track.filePathVideo = null;
            track.description = AppConstants.str_download_queued;
            track.progress = 0;
            mData.add(0, track);
            notifyItemInserted(0);
        }
        /**
         * A video row for track 12 is stored with idx -12 and its audio path cleared, so it never
         * matches the audio lookups.
         */
        void onDownloadMp4Queued(Track t) {
            Track track = new Track(t);
            // video entries are kept under the negated idx
            track.idx *= -1;
            track.filePath = null;
            track.description = AppConstants.str_download_queued;
            track.progress = 0;
            mData.add(0, track);
            notifyItemInserted(0);
        }

        /**
         * Updates only the first row whose idx equals the audio idx, and ignores the event when no
         * row matches.
         */
        void onDownloadMp3Progress(int idx, int progress, String size) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == idx) {
                    track.progress = progress;
                    track.description = AppConstants.str_downloading + " " + size;
                    notifyItemChanged(counter);
                    return;
                }
                counter++;
            }
        }
        /**
         * The service sends the positive idx, and this compares against its negation. For example,
         * an event for 12 updates the row stored as -12.
         */
        void onDownloadMp4Progress(int idx, int progress, String size) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == -idx) {
                    track.progress = progress;
                    track.description = AppConstants.str_downloading + " " + size;
                    notifyItemChanged(counter);
                    return;
                }
                counter++;
            }
        }
        /**
         * A cancelled audio download removes its row, breaking right after the removal to avoid
         * ConcurrentModificationException.
         */
        void onDownloadMp3Cancelled(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(counter);
                    break;
                }
                counter++;
            }
        }
        /**
         * Same as the audio cancel, but it finds the row by the negated idx.
         */
        void onDownloadMp4Cancelled(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == -t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(counter);
                    break;
                }
                counter++;
            }
        }
        /**
         * A failure removes the row just as a cancel does, so no failure status stays in the list.
         */
        void onDownloadMp3Failed(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(counter);
                    break;
                }
                counter++;
            }
        }
        /**
         * Video failure finds the row by the negated idx and removes it.
         */
        void onDownloadMp4Failed(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == -t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(counter);
                    break;
                }
                counter++;
            }
        }

        /**
         * Changes only the status text. Progress stays as it was until the first progress event
         * arrives.
         */
        void onDownloadMp3Started(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == t.idx) {
                    track.description = AppConstants.str_downloading;
                    notifyItemChanged(counter);
                    break;
                }
                counter++;
            }
        }
        /**
         * Video start finds the row by the negated idx and changes only its status text.
         */
        void onDownloadMp4Started(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == -t.idx) {
                    track.description = AppConstants.str_downloading;
                    notifyItemChanged(counter);
                    break;
                }
                counter++;
            }
        }
        /**
         * Setting progress to 100 switches the row into delete mode and makes taps open the file.
         * The audio path is copied from the service's track.
         */
        void onDownloadMp3Finished(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == t.idx) {
                    track.isDownloaded = true;
                    track.progress = 100;
                    track.filePath = t.filePath;
                    track.description = AppConstants.str_downloaded;
                    notifyItemChanged(counter);
                    break;
                }
                counter++;
            }
        }
        /**
         * Marks the video row finished and copies the video path from the service's track, finding
         * the row by the negated idx.
         */
        void onDownloadMp4Finished(Track t) {
            int counter = 0;
            for (Track track : mData)
            {
                if (track.idx == -t.idx) {
                    track.isDownloadedVideo = true;
                    track.progress = 100;
                    track.filePathVideo = t.filePathVideo;
                    track.description = AppConstants.str_downloaded;
                    notifyItemChanged(counter);
                    break;
                }
                counter++;
            }
        }
    }
}
