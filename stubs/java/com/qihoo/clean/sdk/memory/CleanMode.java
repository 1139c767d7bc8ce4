package com.qihoo.clean.sdk.memory;

/** Stand-in for the memory clean SDK: what to clean. */
public enum CleanMode {
	CleanModeRunning
}
