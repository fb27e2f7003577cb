/*
 * Binds each Notice to a notice_list_item row, showing its title, info text and a short month-day
 * date. A new row and ViewHolder are made only when no convertView is passed. After that, the
 * holder stored as the row's tag is reused.
 */
package com.quabezo.park.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.model.Notice;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;

/**
 * 功能：消息adapter
 */

public class NoticeAdapter extends YYBaseAdapter<Notice> {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Notice item = getItem(position);
        ViewHolder holder = null;
        // A recycled row already carries its holder as a tag, so the findViewById lookups run only
        // once for each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notice_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title.setText(item.getTitle());
        holder.tv_info.setText(item.getInfo());

        // The time string is read with the full date-time pattern, so a value in year-month-day
        // hour:minute:second form is shown as just its month and day.
        YYDateUtils date = new YYDateUtils(item.getTime(),"yyyy-MM-dd HH:mm:ss");
        holder.tv_time.setText(date.getDateToFormat("MM-dd"));

        return convertView;
    }



    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_info;

        ViewHolder(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.title);
            tv_time = (TextView) convertView.findViewById(R.id.time);
            tv_info = (TextView) convertView.findViewById(R.id.info);
        }
    }


}
