package com.lornerex.gamestrategy.b;

/** 服务器上的版本信息. */
public class VersionInfo {
	/**
	 * Kept as a string but parsed with Integer.parseInt, so it must hold a decimal integer.
	 */
	public String versionCode;
	public String versionName;
	public String downloadUrls;
}
