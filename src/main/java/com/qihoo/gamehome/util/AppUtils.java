/*
 * Static helpers used across the app: highlighting a keyword inside a formatted string, building a
 * query string of device parameters, checking network and package presence, reading version codes
 * and device identifiers, and launching other apps. Device identity comes from getDeviceHash,
 * which joins the telephony device id, ANDROID_ID and the serial number and hashes the result with
 * DigestUtil; getDeviceParams puts that hash into the query string. Several methods catch their
 * failures and return a fallback (false, -1 or an empty string) instead of throwing.
 */
package com.qihoo.gamehome.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.gl.rsdsc.gamestrategy.R;

import java.lang.reflect.Method;
import java.net.URLEncoder;

public class AppUtils {

	/**
	 * highlight keywords, and change the color into orange
	 * 
	 * @param context
	 *            the context
	 * @param template
	 *            format string; the keywords start where the first "%" is
	 * @param keystr
	 *            keywords
	 * @param enlarge
	 *            whether the keywords should also be enlarged
	 * @return the formatted text with the keywords highlighted
	 */
	public static SpannableStringBuilder highlightText(Context context,
			String template, String keystr, boolean enlarge) {
		// The position of the first "%" in the template is taken as the position of the keyword in
		// the formatted text. For example, template "Found %s games" with keystr "12" gives index
		// 6, so the span covers 6 to 8, which is "12".
		int index = template.indexOf("%");
		String all = String.format(template, keystr);
		SpannableStringBuilder sp = new SpannableStringBuilder(all);
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tips_orange)), index
				, index + keystr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(enlarge) {
			// also enlarge the font size of the keywords
			sp.setSpan(new RelativeSizeSpan(1.5f), index, index + keystr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	public static String getDeviceParams() {
		Context context = GameStrategyApplication.getInstance();
		StringBuilder builder = new StringBuilder();
		try {
			// If any step throws, the exception is swallowed and whatever was appended before it
			// is returned, so the result can be partial or empty.
			builder.append("ihash=" + getDeviceHash(context));
			builder.append("&versioncode="
					+ URLEncoder.encode(""
							+ getVersionCode(context,
									context.getPackageName())));
			builder.append("&pkgname="
					+ URLEncoder.encode(context.getPackageName()));
		} catch (Exception e) {
		}
		return builder.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			} else {
				// Returns true as soon as any network is connected or connecting; a null manager
				// or a null array gives false.
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].isConnectedOrConnecting()) {
							return true;
						}
					}
				}
				return false;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		// The literal "com" counts as installed without a lookup; any other name needs a non-null
		// context and a successful package query.
		if ("com".equals(pkgName)) {
			return true;
		} else if (context != null) {
			PackageInfo info = null;
			try {
				info = context.getPackageManager()
						.getPackageInfo(pkgName, 0);
			} catch (NameNotFoundException e) {
			}
			if (info != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查安装包已安装
	 */
	public static boolean checkPackageInstalled(String packageName) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = GameStrategyApplication.getInstance().getPackageManager()
					.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
		}
		if (pkgInfo != null) {
			return true;
		}
		return false;
	}

	private static String getSerialNumber() {
		String serialNumber = "";
		try {
			// The hidden SystemProperties class is read through reflection; on any failure the
			// method returns the initial empty string.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialNumber = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
		}
		return serialNumber;
	}

	public static String getDeviceHash(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// String concatenation turns a null device id or ANDROID_ID into the text "null", so the
		// hash is still computed.
		String deviceIdStr = imei
				+ Settings.System.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID) + getSerialNumber();
		String deviceId = DigestUtil.hash(deviceIdStr);
		return deviceId;
	}

	/**
	 * Try to navigate into the app by package name.
	 */
	public static void launchApp(Context context, String packagename) {
		Intent intent;
		try {
			PackageManager pm = context.getPackageManager();
			intent = pm.getLaunchIntentForPackage(packagename);
			// If the package has no launch intent, getLaunchIntentForPackage returns null,
			// startActivity throws, and the error is only logged.
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logError("Utils", e);
		}
	}

	public static int getVersionCode(Context context, String packageName) {
		// Stays -1 when the package is not found or the lookup fails.
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static final String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Nothing is cached here, so each call queries TelephonyManager again; startPushConnection
		// hashes this value when it builds its user id.
		String imei = telephonyManager.getDeviceId();
		
		return imei;
	}

}
