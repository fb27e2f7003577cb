/*
 * Shows car numbers as selectable chips and highlights the chip whose number matches the car
 * passed to setSelectCar. Matching is by car number string, not object identity.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.Car;
import com.yy.adapter.YYBaseAdapter;

public class CarSelectAdapter extends YYBaseAdapter<Car> {


	/**
	 * This must be non-null before the list draws, because getView calls getCarNumber on it for
	 * every row.
	 */
	private Car selectCar;
	
	public void setSelectCar(Car selectCar) {
		this.selectCar = selectCar;
	}
	
	public CarSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Car model = getItem(position);
		ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_select, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.tvCarNumber.setText(model.getCarNumber());

		// Both branches set background and text colour, so a recycled row never keeps the previous
		// highlight; with "A123" selected, only that chip is white on the selected background.
		if (selectCar.getCarNumber().equals(model.getCarNumber())) {
			holder.tvCarNumber.setBackgroundResource(R.drawable.icon_car_selected);
			holder.tvCarNumber.setTextColor(Color.parseColor("#ffffff"));
		}else{
			holder.tvCarNumber.setBackgroundResource(R.drawable.icon_car_unselected);
			holder.tvCarNumber.setTextColor(Color.parseColor("#48b4ff"));
		}

		return convertView;
	}
	
	 class ViewHolder {
	        TextView tvCarNumber;
	       
	        ViewHolder(View convertView) {
	        	tvCarNumber = (TextView)convertView.findViewById(R.id.tvCarNumber);
	        }
	}

	
}
