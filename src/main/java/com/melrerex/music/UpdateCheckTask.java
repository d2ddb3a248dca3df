/*
 * Asks a server off the main thread whether an update exists, calling checkStarted before the
 * fetch and checkFinished with the outcome afterward.
 */
package com.melrerex.music;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {
	private final WeakReference<Context> mContext;
	private final UpdaterClassListener listener;

	UpdateCheckTask(Context c, UpdaterClassListener l) {
		mContext = new WeakReference<>(c);
		listener = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.checkStarted();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String result = HttpUtils.get(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.BVwDiOZRqluaPBI)));
			// A failed fetch returns null, which parseInt rejects with NumberFormatException, so
			// network errors and non-numeric replies both give false; only an integer above 70
			// gives true.
			if (Integer.parseInt(result) > 70) {
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean updateExists) {
		super.onPostExecute(updateExists);
		listener.checkFinished(updateExists);
	}

	interface UpdaterClassListener {
		void checkStarted();
		void checkFinished(boolean result);
	}
}
