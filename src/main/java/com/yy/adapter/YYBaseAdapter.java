/*
 * Base list adapter that holds a list of items and answers count, item and id from it, using the
 * position as the id. Subclasses supply getView and may use the shared inflater.
 */
package com.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：YYBaseAdapter.java
 * 功能简述: 列表适配器基类，子类只需实现getView
 */
public abstract class YYBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * Starts as an empty list, so getCount gives 0 before setItems is called.
	 */
	private List<T> items = new ArrayList<T>();

	public YYBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 保存调用者的列表引用（不复制），调用者清空、填充自己的列表后调用notifyDataSetChanged即可刷新
	 */
	public void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever items move.
		return position;
	}
}
