/*
 * Draws each voucher row with its face value, a scope line, a colour theme, a checked badge, the
 * voucher name and the expiry date. A zero price shows the tvCiKa label in place of the face
 * value. The scope is chosen in a fixed order: a lot name wins, then a city, and a voucher with
 * neither is shown as a general voucher. Each scope has its own blue, yellow or red background,
 * centre image and badge shape, and the badge shows only when the item reports itself checked.
 * Rows and holders are reused through the view tag.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.VoucherModel;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYStringUtils;

/**
 * 功能：卡券adapter
 */

public class VoucherAdapter extends YYBaseAdapter<VoucherModel> {

    public VoucherAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        VoucherModel voucher = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voucher, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only a price of exactly 0 hides the money block and shows the tvCiKa text. Any other
        // price, negative included, is formatted into tvMoney.
        if (voucher.getPrice() == 0) {
            holder.tvCiKa.setVisibility(View.VISIBLE);
            holder.layoutRMB.setVisibility(View.GONE);
        } else {
            holder.tvCiKa.setVisibility(View.GONE);
            holder.layoutRMB.setVisibility(View.VISIBLE);
            holder.tvMoney.setText(YYStringUtils.formatDoubleWithRemoveEndZero(voucher.getPrice()));
        }

        // The lot scope is tested first, so a voucher that has both a lot name and a city is shown
        // as lot-limited in blue.
        if (!TextUtils.isEmpty(voucher.getLotIdname())) {
            holder.tvParkingLot.setText("限" + voucher.getLotIdname() + "可用");
            holder.layoutLeft.setBackgroundResource(R.drawable.icon_voucher_blue_left);
            holder.ivCenter.setImageResource(R.mipmap.icon_voucher_blue_center);
            // Every branch sets the badge visibility both ways, because a reused row may still
            // show the badge from an earlier voucher.
            if (voucher.isChecked()) {
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setBackgroundResource(R.drawable.shape_voucher_blue);
            } else {
                holder.tvChecked.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(voucher.getCityIdtext())) {
            holder.tvParkingLot.setText("限" + voucher.getCityIdtext() + "可用");
            holder.layoutLeft.setBackgroundResource(R.drawable.icon_voucher_yellow_left);
            holder.ivCenter.setImageResource(R.mipmap.icon_voucher_yellow_center);
            if (voucher.isChecked()) {
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setBackgroundResource(R.drawable.shape_voucher_yellow);
            } else {
                holder.tvChecked.setVisibility(View.GONE);
            }
        } else {
            // Vouchers with neither a lot name nor a city land here and get the general-voucher
            // label with the red theme.
            holder.tvParkingLot.setText("通用券");
            holder.layoutLeft.setBackgroundResource(R.drawable.icon_voucher_red_left);
            holder.ivCenter.setImageResource(R.mipmap.icon_voucher_red_center);
            if (voucher.isChecked()) {
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setBackgroundResource(R.drawable.shape_voucher_red);
            } else {
                holder.tvChecked.setVisibility(View.GONE);
            }
        }

        holder.tvTimeLong.setText(voucher.getCouponName());
        // The expiry is parsed with the full date-time pattern and shown as a date only, after the
        // valid-until text.
        YYDateUtils dateTimeTo = new YYDateUtils(voucher.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        holder.tvTimeValidity.setText("有效期至" + dateTimeTo.getDateToFormat("yyyy-MM-dd"));

        return convertView;
    }

    /**
     * Holds the nine views that are looked up once for each inflated row, so binding again only
     * sets text, images and visibility.
     */
    class ViewHolder {
        TextView tvCiKa;
        LinearLayout layoutRMB;
        TextView tvMoney;
        TextView tvParkingLot;
        TextView tvTimeLong;
        TextView tvTimeValidity;
        FrameLayout layoutLeft;
        ImageView ivCenter;
        TextView tvChecked;

        ViewHolder(View convertView) {
            tvCiKa = (TextView) convertView.findViewById(R.id.tvCiKa);
            layoutRMB = (LinearLayout) convertView.findViewById(R.id.layoutRMB);
            tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            tvParkingLot = (TextView) convertView.findViewById(R.id.tvParkingLot);
            tvTimeLong = (TextView) convertView.findViewById(R.id.tvTimeLong);
            tvTimeValidity = (TextView) convertView.findViewById(R.id.tvTimeValidity);
            layoutLeft = (FrameLayout) convertView.findViewById(R.id.layoutLeft);
            ivCenter = (ImageView) convertView.findViewById(R.id.ivCenter);
            tvChecked = (TextView) convertView.findViewById(R.id.tvChecked);
        }
    }




}
