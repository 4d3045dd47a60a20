/*
 * Reads facts about this app, other installed apps and the device through PackageManager, system
 * services and Build fields. Most methods use the static ShopApp.context, so that context must be
 * set before they are called. The others take a Context argument. Most lookups that can fail catch
 * the error, print the stack trace and return a default (null, an empty string, 0, false or
 * "0.0.0"). getVersionName instead passes the failure on to its caller.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.ewt.shop.insthub.shop.ShopApp;

import java.util.List;

public class PackageUtil {

	// 从manifest中读取根据key值读取内容
	public static String getMetaDataByKey(Context context, String key) {
		// Stays null when the lookup throws, when the app has no meta-data bundle, or when the key
		// is missing or holds a non-string value.
		String msg = null;
		ApplicationInfo appInfo;
		try {
			PackageManager pm = context.getPackageManager();
			appInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != appInfo && appInfo.metaData != null) {
				if (null != appInfo.metaData.getString(key)) {
					msg = appInfo.metaData.getString(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 获取当前包名
	 */
	public static String getPackageName() {
		return ShopApp.context.getPackageName();
	}

	/**
	 * 获取当前的版本号
	 */
	public static int getVersionCode() {
		// Stays 0 when this package's info cannot be found.
		int verCode = 0;
		try {
			verCode = ShopApp.context.getPackageManager().getPackageInfo(
					ShopApp.context.getPackageName(), 0).versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 获取当前的版本名
	 *
	 * @return 版本名
	 * @throws NameNotFoundException
	 */
	public static String getVersionName() throws NameNotFoundException {
		// Unlike getVersionCode, a failed lookup is thrown to the caller instead of being replaced
		// by a default.
		return ShopApp.context.getPackageManager()
				.getPackageInfo(ShopApp.context.getPackageName(), 0).versionName;
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) ShopApp.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// An empty string stands for missing connection info. Otherwise the result is whatever
		// WifiInfo reports.
		return info == null ? "" : info.getMacAddress();
	}

	/**
	 * 获取设备型号
	 *
	 * @return 设备型号
	 */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/**
	 * 获取设备唯一ID
	 *
	 * @return 设备ID
	 */
	public static String getDeviceId() {
		// imei
		String deviceId = ((TelephonyManager) ShopApp.context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// 没有imei时使用ANDROID_ID
		if (StringUtil.isNotEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(
					ShopApp.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * 获取系统版本号
	 *
	 * @return 版本号
	 */
	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取Meta-data字段值
	 *
	 * @param key
	 *            字段
	 * @return value
	 */
	public static String getConfigString(String key) {
		// The broad catch also covers a missing meta-data bundle, and then the empty string is
		// kept. A bundle that exists but lacks the key yields null from getString.
		String val = "";
		try {
			ApplicationInfo appInfo = ShopApp.context.getPackageManager()
					.getApplicationInfo(ShopApp.context.getPackageName(),
							PackageManager.GET_META_DATA);
			val = appInfo.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * 获取Meta-data字段值
	 *
	 * @param key
	 *            字段
	 * @return value
	 */
	public static int getConfigInt(String key) {
		// Only NameNotFoundException is caught here, so a missing meta-data bundle reaches the
		// caller as a NullPointerException. A missing key yields the Bundle default of 0.
		int val = 0;
		try {
			ApplicationInfo appInfo = ShopApp.context.getPackageManager()
					.getApplicationInfo(ShopApp.context.getPackageName(),
							PackageManager.GET_META_DATA);
			val = appInfo.metaData.getInt(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * 获取Meta-data字段值
	 *
	 * @param key
	 *            字段
	 * @return value
	 */
	public static boolean getConfigBoolean(String key) {
		// As in getConfigInt, only the name lookup failure is caught. A missing key yields the
		// Bundle default of false.
		boolean val = false;
		try {
			ApplicationInfo appInfo = ShopApp.context.getPackageManager()
					.getApplicationInfo(ShopApp.context.getPackageName(),
							PackageManager.GET_META_DATA);
			val = appInfo.metaData.getBoolean(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return val;
	}

	// 判断某个app是否打开
	public static boolean isAppOpen(Context context, String packName) {
		boolean isOpen = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = manager
				.getRunningAppProcesses();
		int size = runningApps.size();
		for (int i = 0; i < size; i++) {
			String name = runningApps.get(i).processName;
			// The match is exact, so a process whose name carries a suffix, such as "pkg:remote"
			// for packName "pkg", does not count.
			if (packName.equals(name)) {
				isOpen = true;
				break;
			}
		}
		return isOpen;
	}

	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names are rejected before the PackageManager is asked. The
		// GET_UNINSTALLED_PACKAGES flag also lets the lookup find packages that were removed but
		// kept their data.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public static String getApkVersion(Context context, String packageName) {
		// "0.0.0" is returned for a null or empty name, or when no installed package matches.
		String version = "0.0.0";

		if (packageName == null || "".equals(packageName))
			return version;

		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		// Scans every installed package in turn and stops at the first exact name match.
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equals(packageName)) {
				version = packageInfo.versionName;
				break;
			}
		}

		return version;
	}
}
