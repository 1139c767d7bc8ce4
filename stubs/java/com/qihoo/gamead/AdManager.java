package com.qihoo.gamead;

import android.content.Context;

/** Stand-in for the ad SDK, which is not rebuilt here: it shows no ads. */
public class AdManager {

	public static void init(Context context) {
	}

	public static void setMode(int mode) {
	}
}
