/*
 * Creates a folder together with any missing parent folders and reports whether a directory now
 * stands at the path.
 */
package com.yy.utils;

import java.io.File;

/**
 * 类名称：YYFileUtils.java
 * 功能简述: 文件相关工具类
 */
public class YYFileUtils {

	/**
	 * 创建文件夹（含上级目录），返回创建后文件夹是否存在
	 */
	public static boolean createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The result of mkdirs is not used; this check also returns false when a plain file
		// occupies the path.
		return folder.isDirectory();
	}
}
