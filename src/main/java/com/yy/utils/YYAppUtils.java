/*
 * Reads the app's display name, version name and version code from the package manager through the
 * application singleton, and the device's SDK level from the platform. The package lookups return
 * "" or 0 instead of throwing when the package cannot be found.
 */
package com.yy.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.yy.activity.YYApplication;

/**
 * 应用相关的工具类
 */
public class YYAppUtils {

	/**
	 * 获取应用名称
	 */
	public static String getAppName() {
		// Stays empty when the package lookup fails or the label is not a string resource, so
		// callers get "" rather than null.
		String name = "";
		try {
			PackageInfo pkInfo = YYApplication.getInstance().getPackageManager().getPackageInfo(YYApplication.getInstance().getPackageName(), 0);
			int labelRes = pkInfo.applicationInfo.labelRes;
			name = YYApplication.getInstance().getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取APP的版本名称
	 */
	public static String getVersionName() {
		// Stays "" when getPackageInfo throws, so a failed lookup returns an empty string.
		String versionName = "";
		try {
			PackageInfo pkg = YYApplication.getInstance().getPackageManager().getPackageInfo(YYApplication.getInstance().getPackageName(), 0);
			versionName = pkg.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return versionName;
	}

	/**
	 * 获取APP的版本号
	 */
	public static int getVersionCode() {
		// Stays 0 if the lookup fails, so callers cannot tell a failure from a build whose version
		// code is 0.
		int versionCode = 0;
		try {
			PackageInfo pkg = YYApplication.getInstance().getPackageManager().getPackageInfo(YYApplication.getInstance().getPackageName(), 0);
			versionCode = pkg.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return versionCode;
	}

	public static int getAndroidSdkInt() {
		return Build.VERSION.SDK_INT;
	}

}
