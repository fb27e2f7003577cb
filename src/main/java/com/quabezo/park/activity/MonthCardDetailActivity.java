/*
 * Shows the details of a monthly parking card using only Intent extras, with no network request.
 * initDatas picks either the parking-lot section or the roadside section. It then fills in the
 * plate number, the validity range and the days remaining.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabezo.park.R;
import com.yy.utils.YYDateUtils;

/**
 * 月卡详情
 */
public class MonthCardDetailActivity extends BaseActivity {

	private LinearLayout layoutParkLot;
	private TextView tvParkLotName;
	private TextView tvLicense;
	private TextView tvTimeAvailable;
	private TextView tvTimeLong;
	private LinearLayout layoutRoadside;
	private TextView tvRoadsideName;
	private TextView tvRoadsideSpaces;
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_month_card_detail;
	}

	@Override
	protected void initViews() {
		layoutParkLot = (LinearLayout) findViewById(R.id.layoutParkLot);
		tvParkLotName = (TextView) findViewById(R.id.tvParkLotName);
		tvLicense = (TextView) findViewById(R.id.tvLicense);
		tvTimeAvailable = (TextView) findViewById(R.id.tvTimeAvailable);
		tvTimeLong = (TextView) findViewById(R.id.tvTimeLong);
		layoutRoadside = (LinearLayout) findViewById(R.id.layoutRoadside);
		tvRoadsideName = (TextView) findViewById(R.id.tvRoadsideName);
		tvRoadsideSpaces = (TextView) findViewById(R.id.tvRoadsideSpaces);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("月卡详情");
		Intent intent = getIntent();
		// A LOT_ID of 0, which is also the value when the extra is absent, means a roadside card;
		// for example, LOT_ID 12 shows the lot section with LOT_NAME instead.
		if (intent.getIntExtra("LOT_ID",0)==0) {
			layoutParkLot.setVisibility(View.GONE);
			layoutRoadside.setVisibility(View.VISIBLE);
			tvRoadsideName.setText("路边车位");
			tvRoadsideSpaces.setText(intent.getStringExtra("SPACES"));
		}else {
			layoutParkLot.setVisibility(View.VISIBLE);
			layoutRoadside.setVisibility(View.GONE);
			tvParkLotName.setText(intent.getStringExtra("LOT_NAME"));
		}
		tvLicense.setText(intent.getStringExtra("CAR_NUMBER"));
		// Both bounds are parsed with a full date-time pattern but displayed as dates only, joined
		// by a separator character.
		YYDateUtils dateFrom = new YYDateUtils(intent.getStringExtra("TIME_FROM"), "yyyy-MM-dd HH:mm:ss");
		YYDateUtils dateTo = new YYDateUtils(intent.getStringExtra("TIME_TO"), "yyyy-MM-dd HH:mm:ss");
		tvTimeAvailable.setText(dateFrom.getDateToFormat("yyyy-MM-dd")+"至"+dateTo.getDateToFormat("yyyy-MM-dd"));
		// Remaining days are counted from the current time to TIME_TO, not from TIME_FROM.
		YYDateUtils dateNow = new YYDateUtils();
		tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo)+"天");
	}

	@Override
	protected void initListeners() {
		
	}

}
