/*
 * Deletes the app's internal cache, external cache, private files or a named database. Each folder
 * cleaner hands its folder to deleteFilesIn, which empties it recursively but leaves the folder
 * itself in place.
 */
package com.pelredor.bdp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's caches, files and named databases.
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		// The external cache is only touched while external storage is mounted, and otherwise
		// nothing happens.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesIn(context.getExternalCacheDir());
		}
	}

	public static void cleanFiles(Context context) {
		deleteFilesIn(context.getFilesDir());
	}

	public static void cleanDatabasesByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	private static void deleteFilesIn(File dir) {
		// A null folder, such as an unavailable external cache, or a plain file ends the call
		// quietly.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File item : dir.listFiles()) {
			if (item.isDirectory()) {
				// A subfolder is emptied first because File.delete fails on a folder that still
				// has entries.
				deleteFilesIn(item);
			}
			item.delete();
		}
	}
}
