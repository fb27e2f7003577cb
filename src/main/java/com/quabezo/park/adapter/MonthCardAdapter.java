/*
 * Shows month cards with their lot type, car number, lot name, validity dates and a days count.
 * getView compares the card's start and end times with the current time to choose colours and the
 * renew button's look. It also writes back into the model whether renewal is enabled and which
 * prompt title and details apply. Those model fields are therefore set only for rows that have
 * been drawn. A renew tap is reported by position to the listener given to
 * setMonthCardRenewListener.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.MonthCardModel;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;

public class MonthCardAdapter extends YYBaseAdapter<MonthCardModel> {

    public MonthCardAdapter(Context context) {
        super(context);
    }

    public void setMonthCardRenewListener(MonthCardRenewListener listener) {
        this.renewListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MonthCardModel monthCard = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_month_card, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Lot id 0 is labelled roadside ("路边"), and any other id is labelled parking lot ("停车场").
        if (monthCard.getLotId() == 0) {
            holder.tvMonthCardType.setText("路边");
        } else {
            holder.tvMonthCardType.setText("停车场");
        }
        holder.tvMonthCardCarNumber.setText(monthCard.getCarNumber());
        holder.tvMonthCardName.setText(monthCard.getLotName());

        // Both times must use the pattern yyyy-MM-dd HH:mm:ss, while the validity line shows only
        // the date part.
        YYDateUtils dateFrom = new YYDateUtils(monthCard.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        YYDateUtils dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        YYDateUtils dateNow = new YYDateUtils();
        holder.tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));

        // There are three cases: not started (start after now), active (start ≤ now < end) and
        // expired (end ≤ now).
        if (dateFrom.getTimestamp() <= dateNow.getTimestamp()) {
            if (dateTo.getTimestamp() > dateNow.getTimestamp()) {
                // 正常使用状态
                int timeLong = YYDateUtils.formatDuringForDay(dateNow, dateTo);
                holder.tvTimeLong.setText(timeLong + "天");
                // An active card with more than 7 days left gets a grey, disabled button and a
                // too-early prompt; example: 10 days left is grey, while 5 days left with
                // getIsRenewal() == 1 is blue and enabled with empty prompts.
                if (timeLong > 7) {
                    holder.tvTimeLong.setTextColor(Color.parseColor("#296997"));
                    holder.tvTimeValidity.setTextColor(Color.parseColor("#555555"));
                    holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                    holder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                    monthCard.setRenewalButtonEnable(false);
                    monthCard.setPromptTitle("早于到期前7天续费");
                    monthCard.setPromptDetails("月卡到期前7天内允许续费，时间还早，不要心急(O(∩_∩)O)。");
                } else {
                    holder.tvTimeLong.setTextColor(Color.parseColor("#ff6000"));
                    holder.tvTimeValidity.setTextColor(Color.parseColor("#ff6000"));
                    if (monthCard.getIsRenewal() == 1) {
                        holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_blue);
                        holder.tvMonthCardRenew.setTextColor(Color.parseColor("#48b4ff"));
                        monthCard.setRenewalButtonEnable(true);
                        monthCard.setPromptTitle("");
                        monthCard.setPromptDetails("");
                    } else {
                        holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                        holder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                        monthCard.setRenewalButtonEnable(false);
                        monthCard.setPromptTitle("不允许在线续费");
                        monthCard.setPromptDetails("此月卡未开通在线续费功能，如有疑问请联系停车场管理员。");
                    }
                }
            } else {
                // 已过期
                int timeLong = YYDateUtils.formatDuringForDay(dateNow, dateTo);
                holder.tvTimeLong.setText(timeLong + "天");
                // Overdue by more than 7 days disables renewal whatever getIsRenewal says; within
                // 7 days the same getIsRenewal rule as the active case applies, with a prompt that
                // renewal counts from the old end date.
                if (YYDateUtils.formatDuringForDay(dateTo, dateNow) > 7) {
                    holder.tvTimeLong.setTextColor(Color.parseColor("#ff6000"));
                    holder.tvTimeValidity.setTextColor(Color.parseColor("#ff6000"));
                    holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                    holder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                    monthCard.setRenewalButtonEnable(false);
                    monthCard.setPromptTitle("逾期超过7天");
                    monthCard.setPromptDetails("逾期超过7天月卡将不允许在线续费，如需续费请联系停车场管理员。");
                } else {
                    holder.tvTimeLong.setTextColor(Color.parseColor("#ff6000"));
                    holder.tvTimeValidity.setTextColor(Color.parseColor("#ff6000"));
                    if (monthCard.getIsRenewal() == 1) {
                        holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_blue);
                        holder.tvMonthCardRenew.setTextColor(Color.parseColor("#48b4ff"));
                        monthCard.setRenewalButtonEnable(true);
                        monthCard.setPromptTitle("提示");
                        monthCard.setPromptDetails("已过期月卡的续费日期将从之前到期日开始计算，如有疑问，请联系停车场管理员！");
                    } else {
                        holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                        holder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                        monthCard.setRenewalButtonEnable(false);
                        monthCard.setPromptTitle("不允许在线续费");
                        monthCard.setPromptDetails("此月卡未开通在线续费功能，如有疑问请联系停车场管理员。");
                    }
                }
            }
        } else {
            // 未到时间
            int timeLong = YYDateUtils.formatDuringForDay(dateFrom, dateTo);
            holder.tvTimeLong.setText(timeLong + "天");
            holder.tvTimeLong.setTextColor(Color.parseColor("#296997"));
            holder.tvTimeValidity.setTextColor(Color.parseColor("#555555"));
            holder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
            holder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
            monthCard.setRenewalButtonEnable(false);
            monthCard.setPromptTitle("早于到期前7天续费");
            monthCard.setPromptDetails("月卡到期前7天内允许续费，时间还早，不要心急(O(∩_∩)O)。");
        }

        // This compares the text after every branch, so a 0 from any case is shown as "已过期" in
        // grey.
        if (holder.tvTimeLong.getText().toString().equals("0天")) {
            holder.tvTimeLong.setText("已过期");
            holder.tvTimeLong.setTextColor(Color.parseColor("#888888"));
        }

        // Taps are forwarded whether or not renewal was enabled above, and the flag and prompts
        // stay on the model for the receiver to read; the listener is set again on each bind so
        // recycled rows report the current position.
        holder.tvMonthCardRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (renewListener != null) {
                    renewListener.onRenew(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvMonthCardType,
                tvMonthCardName,
                tvTimeLong,
                tvTimeValidity,
                tvMonthCardCarNumber,
                tvMonthCardRenew;

        ViewHolder(View convertView) {
            tvMonthCardType = (TextView) convertView.findViewById(R.id.tvMonthCardType);
            tvMonthCardName = (TextView) convertView.findViewById(R.id.tvMonthCardName);
            tvTimeLong = (TextView) convertView.findViewById(R.id.tvTimeLong);
            tvTimeValidity = (TextView) convertView.findViewById(R.id.tvTimeValidity);
            tvMonthCardCarNumber = (TextView) convertView.findViewById(R.id.tvMonthCardCarNumber);
            tvMonthCardRenew = (TextView) convertView.findViewById(R.id.tvMonthCardRenew);
        }
    }

    /**
     * With no listener set, renew taps are ignored.
     */
    private MonthCardRenewListener renewListener;

    public interface MonthCardRenewListener {
        void onRenew(int position);
    }
}
