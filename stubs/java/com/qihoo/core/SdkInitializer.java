package com.qihoo.core;

import android.content.Context;

/** Stand-in for the vendor SDK's start-up, which is not rebuilt here: it does nothing. */
public class SdkInitializer {

	public static void init(Context context) {
	}
}
