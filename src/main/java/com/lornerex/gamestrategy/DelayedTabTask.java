package com.lornerex.gamestrategy;

/** 启动后延迟执行. */
class DelayedTabTask implements Runnable {
	final GSMainActivity activity;

	DelayedTabTask(GSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// All work is delegated to onAfterSetup; the delay is set by whoever posts this task.
		activity.onAfterSetup();
	}
}
