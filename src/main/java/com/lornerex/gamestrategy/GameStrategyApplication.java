package com.lornerex.gamestrategy;

import android.app.Application;

public class GameStrategyApplication extends Application {

	private static GameStrategyApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static GameStrategyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
