/*
 * Holds static helpers used across the app: size formatting, device-model checks, network and URL
 * tests, small preference stores for a timestamp and the current game package, and a list of
 * installed packages. setCurPackageName and getCurPackageName share one preferences file. The
 * getter reads that file only when the game_pkg resource equals "no_pkgname".
 */
package com.lornerex.gamestrategy.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.gl.rsdsc.gamestrategy.R;

import java.text.DecimalFormat;
import java.util.List;

public class AppUtils {
	
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, so 12.3f gives "12.3M" and 3.0f
	 * gives "3M".
	 */
	public static String formatSize(float size) {
		return String.format("%sM", new DecimalFormat("#.##").format(size));
	}
	
	/**
	 * 判断是否是M9手机
	 * 
	 * @return true,false
	 */
	@SuppressLint("DefaultLocale")
	public final static boolean isM9Device() {
		// The whole lowercased model must equal "m9", so "M9" matches but any longer model name
		// does not.
		return Build.MODEL.toLowerCase().equals("m9");
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any reported network is connected or connecting. A missing
		// service or any thrown error yields false.
		boolean bNetWorkEnable = false;
		try {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivitymanager == null) {
				return false;
			}
			NetworkInfo[] array = connectivitymanager.getAllNetworkInfo();
			if (array != null) {
				for (NetworkInfo networkinfo : array) {
					if (networkinfo.isConnectedOrConnecting()) {
						bNetWorkEnable = true;
						break;
					}
				}
			}
		} catch (Throwable e) {
		}
		return bNetWorkEnable;
	}

	public static boolean isDownloadUrl(String url){
		boolean result = false;
		// A case-insensitive substring test against two fixed host fragments, so a match anywhere
		// in the URL counts, including in the query.
		if(!TextUtils.isEmpty(url)) {
			String tmp = url.toLowerCase();
			if((tmp.contains("api.np.mobilem.360.cn/redirect/down")) || tmp.contains("shouji.360tpcdn.com")){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the result of commit, which is true once the write reaches storage.
	 */
	public static boolean saveTimestamp(Context context, String time){
		SharedPreferences preferences = context.getSharedPreferences("u360_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("timestamp_time", time);
		return edt.commit();
	}
	public static String getTimestamp(Context context){
		SharedPreferences preferences = context.getSharedPreferences("u360_config", Context.MODE_PRIVATE);
		String time = preferences.getString("timestamp_time", "");
		return time;
	}
	
	public static void setCurPackageName(Context context, String packageName){
		
		// Does nothing for an empty name or a null context. After saving, it sends a broadcast
		// with command "updateDownloadBtn".
		if(!TextUtils.isEmpty(packageName) && context != null) {
			Log.d("Utils", "[setCurPackageName]packageName=" + packageName);
			SharedPreferences preferences = context.getSharedPreferences("cn.qihoo.commonstrategy.cur_package_name", 
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PackageName", packageName); 
			editor.commit();
			
			Intent intent = new Intent("GameStrategy_MainActivity");
			intent.putExtra("command", "updateDownloadBtn");
			context.sendBroadcast(intent);
		}
	}
	
	public static String getCurPackageName(Context context) {
		String packageName = "";
		if(context != null){
			// A real resource value takes priority over the stored one. The stored fallback
			// defaults to "", and a null context also returns "".
			packageName = context.getString(R.string.game_pkg);
			if ("no_pkgname".equals(packageName)) {
				SharedPreferences preferences = context
						.getSharedPreferences(
								"cn.qihoo.commonstrategy.cur_package_name", Context.MODE_PRIVATE);
	
				packageName = preferences.getString("PackageName", "");
				Log.d("Utils", "[getCurPackageName][no_pkgname]"+packageName);
			}else {
				Log.d("Utils", "[getCurPackageName]"+context.getString(R.string.game_pkg));
			}
		}
		return packageName;
	}
	
	/**
	 * 判断是否是M040手机
	 * 
	 * @return true,false
	 */
	@SuppressLint("DefaultLocale")
	public final static boolean isM040Device() {
		return Build.MODEL.toLowerCase().equals("m040");
	}
	
	/**
	 * 是否本地页面(file://)
	 */
	public static boolean isLocalUrl(String url) {
		return url != null && url.startsWith("file://");
	}

	/**
	 * M9、M040手机暂停时需退出全屏视频
	 */
	public static boolean shouldHideCustomViewOnPause() {
		return isM9Device() || isM040Device();
	}

	/**
	 * Returns null when the package list is null or empty, and "" when nothing qualifies or on any
	 * exception. Otherwise it returns the names joined by commas, with the trailing comma cut.
	 */
	public static String getInstalledUserPackages() {

		try {
			StringBuilder builder = new StringBuilder();
			List<PackageInfo> packages = GameStrategyApplication.getInstance()
					.getPackageManager().getInstalledPackages(0);
			if (packages == null || packages.size() == 0) {
				return null;
			}
			for (PackageInfo packageInfo : packages) {
				// Only collect non-system apps
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1
						&& !packageInfo.packageName.startsWith("com.android")) {
					builder.append(packageInfo.packageName).append(",");
				}
			}
			if (TextUtils.isEmpty(builder.toString())) {
				return "";
			} else {
				String userList = builder.toString();
				return userList.substring(0, userList.length() - 1);
			}
		} catch (Exception e) {
			return "";
		}
	}
}
