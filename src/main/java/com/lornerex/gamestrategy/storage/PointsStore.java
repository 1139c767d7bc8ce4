package com.lornerex.gamestrategy.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** 积分存储. */
public class PointsStore {
	private final SharedPreferences preferences;

	public PointsStore(Context context) {
		preferences = context.getSharedPreferences("points", Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		// null when the key was never stored.
		return preferences.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit blocks until the value is written.
		preferences.edit().putString(key, value).commit();
	}
}
