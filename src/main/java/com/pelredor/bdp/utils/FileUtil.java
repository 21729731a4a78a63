package com.pelredor.bdp.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelredor.bdp.BDPApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * The file that UpdateService downloads the new version into; set by createFile.
	 */
	public static File updateFile;

	public static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Points updateFile at the given name in the download folder, creating the folder.
	 */
	public static void createFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), BDPApplication.downloadDir);
		dir.mkdirs();
		updateFile = new File(dir, name);
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void saveMyBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
