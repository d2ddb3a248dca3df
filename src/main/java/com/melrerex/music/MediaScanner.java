package com.melrerex.music;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media library scan a finished download, so music apps list it.
 */
class MediaScanner {
    MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
