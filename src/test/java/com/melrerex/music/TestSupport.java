/*
 * Reflection helpers put named static fields back to their starting values before each test.
 * createDownloadsTable writes the downloads table straight into the app's database file. idleUntil
 * alternates draining the main looper with short real sleeps, so work on other threads can post
 * back and be observed.
 */
package com.melrerex.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: clears the singletons and static lists that would carry one test's app into
 * the next, and lays down the downloads table as the app's own table SQL would (that SQL is a
 * hidden string here, so the app cannot make the table itself).
 */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Each name must match a declared static field exactly, or getDeclaredField throws
     * NoSuchFieldException and the test fails in setUp.
     */
    static void resetStatics() throws Exception {
        set(DownloadsDatabase.class, "mInstance", null);
        set(DeviceInfo.class, "mInstance", null);
        set(TrackListFragment.class, "mRecyclerAdapter", null);
        set(TrackListFragment.class, "mPlayer", null);
        set(TrackListFragment.class, "currentPreviewingTrackPosition", -1);
        set(DownloadListFragment.class, "mRecyclerAdapter", null);
        set(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps the roots it first resolved, and each test has its own data folder
        ((java.util.Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        // Put back to true, the value the tests expect at start, since UpdaterTest's first reply
        // turns it off.
        AppConstants.isMp4ButtonEnabled = true;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null target works only for static fields.
        f.set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void createDownloadsTable(Context context) {
        File path = context.getDatabasePath(AppConstants.strYt3_database);
        // The databases folder may not exist yet in a new test data folder, and
        // openOrCreateDatabase does not create parent folders.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE " + AppConstants.strDownloads + " (" + AppConstants.strId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppConstants.strVideo_id + " TEXT, " + AppConstants.strTitle + " TEXT, " + AppConstants.strPath + " TEXT, "
                + AppConstants.strDate + " INTEGER, " + AppConstants.strPath_video + " TEXT)");
        // Recording version 1 means an SQLiteOpenHelper opened at version 1 calls neither onCreate
        // nor onUpgrade, so it keeps this table.
        db.setVersion(1);
        db.close();
    }

    /** Runs the main looper until the condition holds, letting background tasks post to it. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The do-while checks at least once, even with a zero timeout.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A real sleep rather than looper time, so other threads get to run.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
    }
}
