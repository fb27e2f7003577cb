/*
 * Lets the user pick one car from a grid and reports the tapped position to an optional listener.
 * initViews wires the grid's click handler, and show(list, selected) then fills the grid and opens
 * the dialog, so gvCars has to exist before show runs. Any tap closes the dialog, whether or not a
 * listener is set.
 */
package com.quabezo.park.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quabezo.park.R;
import com.quabezo.park.adapter.CarSelectAdapter;
import com.quabezo.park.model.Car;
import com.yy.dialog.YYBaseDialog;

import java.util.List;

public class CarSelectDialog extends YYBaseDialog{
	private GridView gvCars;
	private CarSelectAdapter adapter;
	private ItemClickListener listener;
	
	@Override
	protected int setBackgroundResource() {
		return android.R.color.transparent;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_car_select;
	}

	@Override
	protected void initViews(View view) {
		gvCars = (GridView) view.findViewById(R.id.gvCars);
		gvCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only the position is passed on, so the caller resolves it against the list it
				// gave to show.
				if(listener != null){
					listener.onItemClick(position);
				}
				dismiss();
			}
		});
	}
	
	/**
	 * A new adapter is built on every call, so nothing from an earlier list or selection carries
	 * over. If initViews has not run yet, gvCars is null and setAdapter throws a
	 * NullPointerException.
	 */
	public void show(List<Car> list, Car selectedCar){
		adapter = new CarSelectAdapter(getDialog().getContext());
		adapter.setItems(list);
		adapter.setSelectCar(selectedCar);
		gvCars.setAdapter(adapter);
		super.show();
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface ItemClickListener{
		void onItemClick(int position);
	}
}
