package com.garrivo.project.utils;

import android.os.Environment;

import java.io.File;

/**
 * Names the files the app writes to external storage.
 */
public class StorageUtils {

	/**
	 * Returns a fresh path in the external storage directory; isAudio picks a raw PCM recording's
	 * extension, otherwise a picture's.
	 */
	public static String getFileName(boolean isAudio) {
		String extension = isAudio ? ".pcm" : ".jpg";
		// The name is t2g_ plus the current milliseconds, so two calls in one millisecond give one
		// path.
		File file = new File(Environment.getExternalStorageDirectory(),
				"t2g_" + System.currentTimeMillis() + extension);
		return file.getAbsolutePath();
	}
}
