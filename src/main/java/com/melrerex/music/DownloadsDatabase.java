/*
 * Keeps a one-table SQLite record of downloads keyed by video id, where each row can hold an audio
 * path, a video path, or both. Callers get the shared helper through getInstance, add paths with
 * addDownload or addDownloadVideo, query with isDownloaded and getPath, list with
 * getAllDownloadsAsTrack, and clear a path with delete or deleteVideo. Adding updates an existing
 * row for the id instead of inserting a second one, and deleting only nulls one path column, so a
 * row stays once created.
 */
package com.melrerex.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class DownloadsDatabase extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which runs
	 * the statement there and then onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database Columns
	private static final String KEY_ID = AppConstants.strId;
	private static final String KEY_VIDEO_ID = AppConstants.strVideo_id;
	private static final String KEY_PATH = AppConstants.strPath;
	private static final String KEY_TITLE = AppConstants.strTitle;
	private static final String KEY_DATE = AppConstants.strDate;
	private static final String KEY_PATH_VIDEO = AppConstants.strPath_video;
	// Database Name
	private static final String DATABASE_NAME = AppConstants.strYt3_database;
	// Table name
	private static final String DATABASE_TABLE_DOWNLOADS = AppConstants.strDownloads;
	/**
	 * Created lazily by getInstance; every query and write below goes through this instance for
	 * its database handle.
	 */
	private static DownloadsDatabase mInstance = null;
	private final Context mContext;

	private DownloadsDatabase(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = ctx;
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the application context is
	 * stored so the singleton does not keep an activity alive.
	 */
	public static synchronized DownloadsDatabase getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new DownloadsDatabase(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table name and then the six column names are passed in this order, so the
		// placeholders in the format string must follow the same order.
		String CREATE_TABLE = String.format(AppConstants.dbQueryCreateTable, DATABASE_TABLE_DOWNLOADS, KEY_ID, KEY_VIDEO_ID, KEY_TITLE, KEY_PATH, KEY_DATE, KEY_PATH_VIDEO);
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs a statement decrypted from a string resource, then rebuilds the table through
		// onCreate.
		String DROP_TABLE = CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.tkzuPcHHjzxLSLZ));
		db.execSQL(DROP_TABLE);
		// Create tables again
		onCreate(db);
	}

	/**
	 * One row can yield two tracks, sorted by title: a row with both paths gives one audio track
	 * and one video track, and a row with neither gives none, which is what a row looks like after
	 * delete and deleteVideo.
	 */
	ArrayList<Track> getAllDownloadsAsTrack() {
		ArrayList<Track> data = new ArrayList<>();
		Cursor c = mInstance.getReadableDatabase().query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_VIDEO_ID, KEY_TITLE, KEY_PATH, KEY_PATH_VIDEO}, null, null, null, null, KEY_TITLE);
		if (c != null && c.moveToFirst()) {
			do {
				// Indexes follow the projection above: 0 video id, 1 title, 2 audio path, 3 video
				// path.
				if (c.getString(2) != null) {
					data.add(new Track(c.getString(0), c.getString(1), c.getString(2), null));
				}
				if (c.getString(3) != null) {
					data.add(new Track(c.getString(0), c.getString(1), null, c.getString(3)));
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return data;
	}

	/**
	 * If a row with this videoId exists, only its audio path is overwritten and the title and date
	 * stay as first stored; otherwise a new row gets the title and the current time in
	 * milliseconds.
	 */
	void addDownload(String videoId, String path, String title) {
		Cursor c = mInstance.getReadableDatabase().query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_ID}, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}, null, null, null);
		if (c.getCount() > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PATH, path);
			c.close();
			mInstance.getWritableDatabase().update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId});
		} else {
			// create
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_VIDEO_ID, videoId);
			initialValues.put(KEY_PATH, path);
			initialValues.put(KEY_TITLE, title);
			initialValues.put(KEY_DATE, System.currentTimeMillis());
			c.close();
			mInstance.getWritableDatabase().insert(DATABASE_TABLE_DOWNLOADS, null, initialValues);
		}
	}

	/**
	 * Same flow as addDownload for the video path; a row first created here has a null audio path,
	 * so isDownloaded returns {false, true} until addDownload fills it.
	 */
	void addDownloadVideo(String videoId, String path, String title) {
		Cursor c = mInstance.getReadableDatabase().query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_ID}, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}, null, null, null);

		if (c.getCount() > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PATH_VIDEO, path);
			c.close();
			mInstance.getWritableDatabase().update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId});
		} else {
			// create
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_VIDEO_ID, videoId);
			initialValues.put(KEY_PATH_VIDEO, path);
			initialValues.put(KEY_TITLE, title);
			initialValues.put(KEY_DATE, System.currentTimeMillis());
			c.close();
			mInstance.getWritableDatabase().insert(DATABASE_TABLE_DOWNLOADS, null, initialValues);
		}
	}

	/**
	 * Returns {audio present, video present}, each true when the matching path column of the first
	 * matching row is non-null; an unknown id gives {false, false}.
	 */
	boolean[] isDownloaded(String videoId) {
		boolean[] result = new boolean[]{false, false};
		Cursor cursor = mInstance.getReadableDatabase().rawQuery(String.format(AppConstants.dbQuerySelectSong, KEY_PATH, KEY_PATH_VIDEO, DATABASE_TABLE_DOWNLOADS, KEY_VIDEO_ID) + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId});
		boolean exists = (cursor.getCount() > 0);
		if (exists) {
			cursor.moveToFirst();
			if (cursor.getString(0) != null) {
				result[0] = true;
			}
			if (cursor.getString(1) != null) {
				result[1] = true;
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns {audio path, video path}; if several rows match, the loop leaves the last row's
	 * values, and an unknown id or a read error leaves both entries null.
	 */
	String[] getPath(String videoId) {
		String[] path = new String[2];
		Cursor c = mInstance.getReadableDatabase().query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_PATH, KEY_PATH_VIDEO}, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}, null, null, null);
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						path[0] = c.getString(0);
						path[1] = c.getString(1);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return path;
	}

	/**
	 * Clears only the audio path and keeps the row, returning true when at least one row matched;
	 * a database error is printed and reported as false.
	 */
	boolean delete(String videoId) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PATH, (String) null);
			return mInstance.getWritableDatabase().update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Like delete, but clears the video path.
	 */
	boolean deleteVideo(String videoId) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PATH_VIDEO, (String) null);
			return mInstance.getWritableDatabase().update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
