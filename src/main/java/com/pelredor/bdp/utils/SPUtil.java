package com.pelredor.bdp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelredor.bdp.BDPApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's own counters and flags, kept in one preferences file of the application. Objects are
 * stored serialized, as Base64 text.
 */
public class SPUtil {

	private static final String FILE_NAME = "bdp_share";

	private static SharedPreferences getSp() {
		return BDPApplication.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveInt(String key, int value) {
		getSp().edit().putInt(key, value).commit();
	}

	public static int getInt(String key) {
		return getSp().getInt(key, 0);
	}

	public static void saveboolean(String key, boolean value) {
		getSp().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		return getSp().getBoolean(key, false);
	}

	/**
	 * A null object removes the key.
	 */
	public static void saveObjectToShare(String key, Object object) {
		if (object == null) {
			getSp().edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			getSp().edit().putString(key,
					android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is stored under the key or it can't be read back.
	 */
	public static Object getObjectFromShare(String key) {
		String str = getSp().getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					android.util.Base64.decode(str, android.util.Base64.NO_WRAP)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
