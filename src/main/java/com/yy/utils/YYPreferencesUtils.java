/*
 * Wraps one named private SharedPreferences file. The typed setData calls queue values on a single
 * editor, which is created on the first write and kept for later ones; saveData commits them
 * synchronously; the typed getData calls read a value or a fallback. Values set but not yet saved
 * are not seen by getData, so saveData must run between a write and any read that expects it.
 */
package com.yy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.activity.YYApplication;

/**
 * SharedPreferences数据储存封装工具
 */

public class YYPreferencesUtils {

	private final SharedPreferences sp;
	/**
	 * Null until the first setData; after saveData it stays set, so later puts go into the same
	 * editor and need another saveData.
	 */
	private SharedPreferences.Editor editor = null;

	public YYPreferencesUtils(String preferencesName) {
		sp = YYApplication.getInstance().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	/**
	 * 提交
	 */
	public void saveData() {
		// With no earlier setData there is nothing to commit, and the call does nothing.
		if (this.editor != null) {
			this.editor.commit();
		}
	}

	/**
	 * 设置 String
	 */
	public void setData(String key, String value) {
		if (this.editor == null) {
			this.editor = sp.edit();
		}
		this.editor.putString(key, value);
	}

	/**
	 * 设置 boolean
	 */
	public void setData(String key, boolean value) {
		if (this.editor == null) {
			this.editor = sp.edit();
		}
		this.editor.putBoolean(key, value);
	}

	/**
	 * 设置 float
	 */
	public void setData(String key, float value) {
		if (this.editor == null) {
			this.editor = sp.edit();
		}
		this.editor.putFloat(key, value);
	}

	/**
	 * 设置 int
	 */
	public void setData(String key, int value) {
		if (this.editor == null) {
			this.editor = sp.edit();
		}
		this.editor.putInt(key, value);
	}

	/**
	 * 设置 long
	 */
	public void setData(String key, long value) {
		if (this.editor == null) {
			this.editor = sp.edit();
		}
		this.editor.putLong(key, value);
	}

	/**
	 * 获取 Boolean
	 */
	public boolean getData(String key, boolean noneVlaue) {
		return sp.getBoolean(key, noneVlaue);
	}

	/**
	 * 获取 float
	 */
	public float getData(String key, float noneVlaue) {
		return sp.getFloat(key, noneVlaue);
	}

	/**
	 * 获取 int
	 */
	public int getData(String key, int noneVlaue) {
		return sp.getInt(key, noneVlaue);
	}

	/**
	 * 获取 long
	 */
	public long getData(String key, long noneVlaue) {
		return sp.getLong(key, noneVlaue);
	}

	/**
	 * 获取 String
	 */
	public String getData(String key, String noneVlaue) {
		return sp.getString(key, noneVlaue);
	}

}
