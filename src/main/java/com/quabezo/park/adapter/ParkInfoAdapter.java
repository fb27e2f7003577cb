/*
 * Shows the current parking records, each with car, lot, toll collector, start time, cost and lock
 * and pay buttons. Lock states arrive separately through setLockInfo, which stores them by car
 * number and redraws the list; getView copies a known state into the item and picks the lock or
 * unlock label. A record in status 6 that is still inside its time-out window switches to a
 * countdown layout with the minutes and seconds left and a ratio ring. Button taps are passed by
 * position to the LockListener given to setListener.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.ParkIncome;
import com.quabezo.park.view.CountdownViewForDeparture;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYTextViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：停车信息adapter
 */

public class ParkInfoAdapter extends YYBaseAdapter<ParkIncome> {
    /**
     * Lock state for each car number, filled only by setLockInfo. getView reads 0 as unlocked and
     * any other value as locked.
     */
    private Map<String, Integer> carMap = new HashMap<>();
    private LockListener listener;

    public ParkInfoAdapter(Context context) {
        super(context);
    }

    /**
     * A later call for the same car overwrites the stored state, and notifyDataSetChanged makes
     * every visible row bind again with it.
     */
    public void setLockInfo(String carNumber, int lock) {
        carMap.put(carNumber, lock);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        ParkIncome item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.park_info_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The toll-collector row and its divider are hidden when the record has no space id or its
        // car number is the self-service parking text.
        if (item.getSpacesId() == 0 || item.getCarNum().equals("自助泊车")) {
            holder.ll_tollName.setVisibility(View.GONE);
            holder.tollName_line.setVisibility(View.GONE);
        } else {
            holder.ll_tollName.setVisibility(View.VISIBLE);
            holder.tollName_line.setVisibility(View.VISIBLE);
        }
        // Self-service entries and lots with nature id 3 get no lock button. For the rest, a car
        // that is not yet in carMap keeps whatever label and icon the row already had.
        if (item.getCarNum().equals("自助泊车") || item.getLotIdNatureId() == 3) {
            holder.tvLock.setVisibility(View.GONE);
        } else {
            holder.tvLock.setVisibility(View.VISIBLE);
            // 只有已查询到锁车状态的车辆才更新按钮
            if (carMap.size() != 0 && carMap.containsKey(item.getCarNum())) {
                item.setIsLock(carMap.get(item.getCarNum()));
                if (item.getIsLock() == 0) {//未锁定
                    YYTextViewUtils.setDrawableRight(holder.tvLock, R.mipmap.pic_lock);
                    holder.tvLock.setText("锁车");

                } else {//已锁定
                    YYTextViewUtils.setDrawableRight(holder.tvLock, R.mipmap.pic_unlock);
                    holder.tvLock.setText("解锁");
                }
            }
        }

        if (item.getCenterPayid() == 1) {
            holder.btnPay.setVisibility(View.VISIBLE);
        } else {
            holder.btnPay.setVisibility(View.GONE);
        }

        // Worked example: with a 15-minute time-out and 3 min 20 s since timeFrom, timeTotal is
        // 900000 ms, timeParked is 200000 and timeToLeave is 700000. secs is then 700000 % 60000 /
        // 1000 = 40 and mins is (700000 - 40000) / 60000 = 11. The label reads 11:40 and the ratio
        // is about 0.78.
        YYDateUtils dateNow = new YYDateUtils();
        YYDateUtils dateFrom = new YYDateUtils(item.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        long time1 = dateNow.toDate().getTime();
        long time2 = dateFrom.toDate().getTime();
        // Math.abs makes a start time later than now count as elapsed time too.
        long timeParked = Math.abs(time1 - time2);//已经停放时间
        long timeToLeave = (item.getTimeOut() * 60 * 1000) - timeParked;
        long timeTotal = item.getTimeOut() * 60 * 1000;
        // Once the parked time passes the time-out, the row falls back to the normal layout even
        // in status 6.
        if (item.getStatusId() == 6 && timeParked <= timeTotal) {
            holder.layoutNormal.setVisibility(View.GONE);
            holder.layoutCountDown.setVisibility(View.VISIBLE);
            long secs = timeToLeave % 60000 / 1000;
            long mins = (timeToLeave - secs * 1000) / (60 * 1000);
            // Both parts are padded to two digits, and a minute count of 0 prints as 00.
            holder.tvCountDownTime.setText((mins >= 10 ? mins : mins > 0 ? ("0" + mins) : "00") + ":" + (secs >= 10 ? secs : ("0" + secs)));
            float ratio = (float) (timeToLeave * 1.0 / timeTotal);//剩余时间比例
            holder.ivCountDownRatio.updateRatio(ratio);
        } else {//正常情况
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.layoutCountDown.setVisibility(View.GONE);
        }

        holder.tv_carNum.setText(item.getCarNum());
        if (item.getCarNum().equals("自助泊车") || item.getLotIdNatureId() == 3) {
            holder.tv_lotName.setText(item.getLotName() + "-" + item.getSpacesCodeText());
        } else {
            holder.tv_lotName.setText(item.getLotName());
        }

        holder.tv_tollName.setText(item.getTollName());
        holder.tv_parkTime.setText(dateFrom.getDateToFormat("MM月dd日 HH:mm"));
        holder.tv_timeText.setText(item.getTimeText());
        holder.tvCountDownPrompt.setText("请在" + item.getTimeOut() + "分钟之内离场，否则将继续计费");
        //节点结算金额
        String paySum = item.getSettleSum();
        // The pay button is enabled only when the settle sum is a positive number. An empty sum
        // disables it, and a non-numeric sum makes parseFloat throw.
        if (!TextUtils.isEmpty(paySum)) {
            holder.tv_cost.setText(paySum + "元");

            float money = Float.parseFloat(paySum);
            if (money > 0) {
                holder.btnPay.setEnabled(true);
            } else {
                holder.btnPay.setEnabled(false);
            }
        } else {
            holder.btnPay.setEnabled(false);
        }

        // Listeners are set again on every bind so a reused row reports its current position. Taps
        // do nothing until setListener has been called.
        holder.tvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLock(position);
                }
            }
        });
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPay(position);
                }
            }
        });

        return convertView;
    }


    public void setListener(LockListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks get only the adapter position, so the receiver looks up the item itself.
     */
    public interface LockListener {
        void onLock(int position);

        void onPay(int position);
    }

    class ViewHolder {
        TextView tv_carNum;
        TextView tv_tollName;
        TextView tv_lotName;
        TextView tv_parkTime;
        TextView tv_timeText;
        TextView tv_cost;
        TextView tvLock;
        ImageView tollName_line;
        LinearLayout ll_tollName;
        TextView btnPay;
        LinearLayout layoutNormal;
        LinearLayout layoutCountDown;
        TextView tvCountDownPrompt;
        TextView tvCountDownTime;
        CountdownViewForDeparture ivCountDownRatio;

        ViewHolder(View convertView) {
            tv_carNum = (TextView) convertView.findViewById(R.id.carNum);
            tv_tollName = (TextView) convertView.findViewById(R.id.tollName);
            tv_lotName = (TextView) convertView.findViewById(R.id.lotName);
            tv_parkTime = (TextView) convertView.findViewById(R.id.parkTime);
            tv_timeText = (TextView) convertView.findViewById(R.id.timeText);
            tv_cost = (TextView) convertView.findViewById(R.id.cost);
            tvLock = (TextView) convertView.findViewById(R.id.tvLock);
            tollName_line = (ImageView) convertView.findViewById(R.id.tollName_line);
            ll_tollName = (LinearLayout) convertView.findViewById(R.id.ll_tollName);
            btnPay = (TextView) convertView.findViewById(R.id.btnPay);
            layoutNormal = (LinearLayout) convertView.findViewById(R.id.layoutNormal);
            layoutCountDown = (LinearLayout) convertView.findViewById(R.id.layoutCountDown);
            tvCountDownPrompt = (TextView) convertView.findViewById(R.id.tvCountDownPrompt);
            tvCountDownTime = (TextView) convertView.findViewById(R.id.tvCountDownTime);
            ivCountDownRatio = (CountdownViewForDeparture) convertView.findViewById(R.id.ivCountDownRatio);
        }
    }


}
