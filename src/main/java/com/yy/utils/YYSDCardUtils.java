/*
 * Reports whether external storage is mounted, its path, the system root path and free byte counts
 * via StatFs, returning null or 0 when storage is not mounted. getFreeBytes instead measures the
 * data partition for paths outside external storage.
 */
package com.yy.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD卡相关工具类
 */

public class YYSDCardUtils {

	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 */
	public static boolean isExistSDCard() {
		String sdStatus = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取SD卡的路径（如果有SD卡对应返回路径，无SD卡对应返回null）
	 */
	public static String getSDCardPath() {
		if (isExistSDCard()) {
			return Environment.getExternalStorageDirectory().toString().trim();

		} else {
			return null;
		}
	}



	public static String getRootDirectoryPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}

	/**
	 * 获取SD卡的剩余容量 单位byte
	 */
	public static long getSDCardAllSize() {
		// When mounted, the result is available blocks minus four, times block size: 1000 free
		// blocks of 4096 bytes give 996 × 4096 = 4079616 bytes.
		if (isExistSDCard()) {
			@SuppressWarnings("deprecation")
			StatFs sf = new StatFs(getSDCardPath());
			// 获取单个数据块的大小(Byte)
			long blockSize = sf.getBlockSize();
			// 空闲的数据块的数量
			long freeBlocks = sf.getAvailableBlocks();
			// 返回SD卡空闲大小
			return (freeBlocks - 4) * blockSize;// 单位Byte
		} else {
			return 0l;
		}

	}

	/**
	 * 传入一个文件(可以是文件夹)， 返回 该文件所在磁盘总共剩余空间，即是sdCard或内置rom的剩余空间，单位字节(byte)
	 *
	 */
	public static long getFreeBytes(String filePath) {

		// 如果是sd卡的下的路径，则获取sd卡可使用的容量
		String sdCardPath = getSDCardPath();
		// Paths under the external storage root are measured there; every other path, including
		// one on another volume, is measured on the data partition.
		if (sdCardPath != null && filePath.startsWith(sdCardPath)) {
			filePath = sdCardPath;
		} else {
			// 如果是内部存储的路径，则获取内存存储的可使用容量
			filePath = Environment.getDataDirectory().getAbsolutePath();
		}

		// 得到该路径可使用的容量
		StatFs stat = new StatFs(filePath);
		// The same four-block deduction as getSDCardAllSize: 10 available blocks of 512 bytes give
		// 6 × 512 = 3072 bytes.
		long availableBlocks = stat.getAvailableBlocks() - 4;
		return stat.getBlockSize() * availableBlocks;
	}
}
