package com.qihoo.clean.sdk.memory;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for the memory clean SDK: ends the background processes of other apps and reports the
 * free memory before and after, from ActivityManager.
 */
public class MemoryCleaner {

	public static CleanResult clean(Context context, CleanMode mode) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		CleanResult result = new CleanResult();
		result.freeBefore = memory(am);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
				if (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						&& !context.getPackageName().equals(process.processName)) {
					for (String pkg : process.pkgList) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
		result.freeAfter = memory(am);
		return result;
	}

	private static long[] memory(ActivityManager am) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return new long[] { info.totalMem / 1024, info.availMem / 1024 };
	}
}
