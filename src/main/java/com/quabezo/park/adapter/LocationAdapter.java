/*
 * Shows a list of parking lots in a ListView, one row per lot with its name and address. The list
 * it reads is either its own or one handed over by setListItems. Rows are reused when the list
 * view passes back an old one.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.ParkingLot;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的地点列表（历史记录与联想结果），每行显示名称和地址
 */
public class LocationAdapter extends BaseAdapter {
	private List<ParkingLot> iItems = new ArrayList<ParkingLot>();
	private final LayoutInflater mInflater;

	public LocationAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Clears whichever list is held at the moment, which may be the caller's own list.
	 */
	public void removeItems() {
		iItems.clear();
	}

	/**
	 * Keeps the caller's list itself, so a later removeItems clears that list.
	 */
	public void setListItems(List<ParkingLot> list) {
		iItems = list;
	}

	@Override
	public int getCount() {
		return iItems.size();
	}

	@Override
	public Object getItem(int position) {
		return iItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates a new row only when the list view has no old row to reuse. A reused row keeps
		// its layout and just gets new text.
		if (row == null) {
			row = mInflater.inflate(R.layout.item_location, parent, false);
		}
		// The row is filled by position. A position at or beyond getCount makes the list's get
		// throw.
		ParkingLot pLot = iItems.get(position);
		((TextView) row.findViewById(R.id.tvName)).setText(pLot.getName());
		((TextView) row.findViewById(R.id.tvAddress)).setText(pLot.getAddress());
		return row;
	}
}
