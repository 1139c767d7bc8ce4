package com.lornerex.gamestrategy;

import android.os.Message;
import android.text.SpannableStringBuilder;

import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.clean.sdk.memory.CleanMode;
import com.qihoo.clean.sdk.memory.CleanResult;
import com.qihoo.clean.sdk.memory.MemoryCleaner;
import com.qihoo.gamehome.util.AppUtils;

/** 内存清理线程. */
class MemoryCleanTask implements Runnable {
	/** Activity作用域.. */
	final GSMainActivity activity;

	/** 构造函数. */
	MemoryCleanTask(GSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.memoryCleaning = true;
		CleanResult result = MemoryCleaner.clean(activity, CleanMode.CleanModeRunning);
		float cleaned = (result.freeAfter[1] - result.freeBefore[1]) / 1024.0F;
		if (cleaned < 1) {
			cleaned = 1;
		}
		SpannableStringBuilder toastMessage = AppUtils.highlightText(
				activity, activity.getString(R.string.memory_cleaned_info),
				com.lornerex.gamestrategy.c.AppUtils.formatSize(cleaned), false);
		Message msg = new Message();
		msg.what = 10;
		msg.obj = toastMessage;
		activity.handler.sendMessage(msg);
		activity.memoryCleaning = false;
	}
}
