/*
 * Fills account-history rows from a list of Accounts, showing type name, signed amount, time and
 * remark. Callers fill the list with addItem, removeItems or setListItems. None of these methods
 * notifies the list, so the caller has to trigger a refresh. getView colours and formats the
 * amount according to the entry's type id.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.Accounts;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

	/**
	 * setListItems replaces this reference, so later addItem and removeItems calls change the
	 * caller's own list.
	 */
	private List<Accounts> iItems = new ArrayList<Accounts>();
	private final LayoutInflater mInflater;
	private final Context context;

	public AccountAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void addItem(final Accounts accounts) {
		iItems.add(accounts);
	}

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<Accounts> liAccounts) {
		this.iItems = liAccounts;
	}

	@Override
	public int getCount() {
		return iItems.size();
	}

	@Override
	public Object getItem(final int position) {
		return iItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		// Each call inflates a new row instead of reusing convertView, and a holder is built
		// whenever the row carries no tag.
		View row = mInflater.inflate(R.layout.my_account_list_item, parent, false);
        ViewHolder holder = (ViewHolder) row.getTag();
        if (holder == null) {
            holder = new ViewHolder(row);
            row.setTag(holder);
        }
        holder.tv_typeName.setText(iItems.get(position).getTypeName());
        Log.i("demo", "id="+iItems.get(position).getTypeId());
        // Types 1 and 5 show blue with a "+" prefix, so 20 becomes "+20元"; type 2 shows red with
        // the value as given; any other type leaves the amount view as the layout defines it.
        switch (iItems.get(position).getTypeId()) {
        	case 1:
        		holder.tv_changeSum.setTextColor(
        				Color.parseColor("#48b4ff"));
        		holder.tv_changeSum.setText("+" + iItems.get(position).
        				getChangeSum() + "元");
        		break;
        	case 2:
        		holder.tv_changeSum.setTextColor(
        				Color.parseColor("#f75e46"));
        		holder.tv_changeSum.setText((iItems.get(position).
        				getChangeSum() + "元"));
        		break;
        	case 5:
        		holder.tv_changeSum.setTextColor(
        				Color.parseColor("#48b4ff"));
        		holder.tv_changeSum.setText("+" + iItems.get(position).
        				getChangeSum() + "元");
        		break;
        }
        holder.tv_time.setText(iItems.get(position).getTime());
        holder.tv_status.setText(iItems.get(position).getRemark());
        return row;		
	}
	 class ViewHolder {
	        TextView tv_typeName,tv_changeSum,tv_time,tv_status;
	        ViewHolder(View convertView) {
	        	tv_typeName = (TextView)convertView.findViewById(R.id.typeName);
	        	tv_changeSum = (TextView)convertView.findViewById(R.id.changeSum);
	        	tv_time = (TextView)convertView.findViewById(R.id.time);
	        	tv_status = (TextView)convertView.findViewById(R.id.status);
	        }
	}

}
