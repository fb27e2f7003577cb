/*
 * Backs a list of parking orders with its own list, showing status, lot name, paid amount and
 * entry and exit times in each row. Callers fill the list with addItem or setListItems and empty
 * it with removeItems. None of these three methods notifies observers, so the caller has to
 * trigger the list refresh itself.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.Orders;
import com.yy.utils.YYDateUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * setListItems replaces this reference with the caller's list, so later addItem and
	 * removeItems calls change that same caller-owned list.
	 */
	private List<Orders> iItems = new ArrayList<Orders>();

	public OrderAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(Orders orders) {
		iItems.add(orders);
	}

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<Orders> liorders) {
		iItems = liorders;
	}

	@Override
	public int getCount() {
		return iItems.size();
	}

	@Override
	public Object getItem(int position) {
		return iItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the order when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, with the parent used only for layout params and
		// not attached. convertView is ignored.
		final View row = mInflater.inflate(R.layout.my_order_list_item, parent,
				false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (null == holder) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}

		// Status 1 is shown as unpaid in red; any other value is shown as paid in grey.
		if (iItems.get(position).getStatus() == 1) {
			holder.tv_statusName.setTextColor(Color.parseColor("#f75e46"));
			holder.tv_statusName.setText("未支付");
		} else {
			holder.tv_statusName.setTextColor(Color.parseColor("#999999"));
			holder.tv_statusName.setText("已支付");
		}
		holder.tv_lotName.setText(iItems.get(position).getLotName());
		holder.tv_totalSum.setText(String.valueOf(iItems.get(position)
				.getPaySum()));
		YYDateUtils dateFrom = new YYDateUtils(iItems.get(position).getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
		YYDateUtils dateTo = new YYDateUtils(iItems.get(position).getTimeTo(), "yyyy-MM-dd HH:mm:ss");
		// Both times are parsed with the full date-time pattern and shown as month, day and
		// hour:minute after the entry or exit label.
		holder.tv_timeFrom.setText("入场时间：" + dateFrom.getMonth() + "月" + dateFrom.getDayToMonth() + "日 " + dateFrom.getDateToFormat("HH:mm"));
		holder.tv_timeTo.setText("出场时间：" + dateTo.getMonth() + "月" + dateTo.getDayToMonth() + "日 " + dateTo.getDateToFormat("HH:mm"));
		return row;
	}

	class ViewHolder {

		TextView tv_statusName;
		TextView tv_lotName;
		TextView tv_timeFrom;
		TextView tv_timeTo;
		TextView tv_totalSum;

		ViewHolder(View convertView) {
			tv_statusName = (TextView) convertView
					.findViewById(R.id.statusName);
			tv_lotName = (TextView) convertView.findViewById(R.id.lotName);
			tv_timeFrom = (TextView) convertView.findViewById(R.id.timeFrom);
			tv_timeTo = (TextView) convertView.findViewById(R.id.timeTo);
			tv_totalSum = (TextView) convertView.findViewById(R.id.totalSum);
		}
	}

}
