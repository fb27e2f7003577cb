/*
 * Lists the user's car numbers, each with a delete icon. A tap on the icon is reported by position
 * to the DeleteListener given to setListener; removing the item and refreshing the list is left to
 * that listener. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.Car;
import com.yy.adapter.YYBaseAdapter;

public class CarAdapter extends YYBaseAdapter<Car> {

	public CarAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_car_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.tv_car_number.setText(getItem(position).getCarNumber());
        
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it had before.
        holder.car_delbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no listener set, delete taps are ignored.
				if(listener!=null){
					listener.onDelete(position);
				}
			}
		});

		return convertView;
	}
	
	 class ViewHolder {
	        TextView tv_car_number;
	        ImageView car_delbtn;
	        ViewHolder(View convertView) {
	        	tv_car_number = (TextView)convertView.findViewById(R.id.car_number);
	        	car_delbtn = (ImageView)convertView.findViewById(R.id.car_delbtn);
	        }
	}

	private DeleteListener listener;
	
	public void setListener(DeleteListener listener){
		this.listener=listener;
	}
	
	public interface DeleteListener{
		void onDelete(int position);
	}
}
