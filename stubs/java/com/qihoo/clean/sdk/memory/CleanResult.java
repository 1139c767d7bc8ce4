package com.qihoo.clean.sdk.memory;

/** Stand-in for the memory clean SDK's result: {total, free} memory in KB, before and after. */
public class CleanResult {
	public long[] freeBefore;
	public long[] freeAfter;
}
