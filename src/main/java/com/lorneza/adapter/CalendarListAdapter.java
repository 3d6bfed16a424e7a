/*
 * Binds each CalendarItem of a CalendarListModel to a row showing the peer's portrait, the event
 * date and time, the peer's nick and the message. Views are inflated once and looked up through a
 * ViewHolder kept in the row's tag. The time is drawn in warning red when the event falls within
 * the next thirty minutes. The nick falls back to a localized unknown string when the buddy table
 * has no entry or no nick.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.CalendarItem;
import com.lorneza.model.CalendarListModel;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

import java.util.Calendar;

public class CalendarListAdapter extends BaseAdapter {
    public class ViewHolder {
        public ImageView mImgPortrait = null;
        public TextView mTvTime = null;
        public TextView mTvNick = null;
        public TextView mTvMsg = null;
    }

    private Context mContext = null;
    private CalendarListModel mModel = null;

    public CalendarListAdapter(Context context, CalendarListModel model) {
        mContext = context;
        mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_calendar_item, null);
            holder = new ViewHolder();
            holder.mImgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.mTvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        CalendarItem item = mModel.getItem(position);
        if (item != null) {
            ColorStateList timeColor = mContext.getResources().getColorStateList(R.color.title_black);
            // Black is the default; for example, an event 10 minutes ahead gives a diff of 600000
            // ms, below the 1800000 ms limit, so it turns red, while an event already past gives a
            // diff of at most zero and stays black.
            long now = Calendar.getInstance().getTimeInMillis();
            long calendarTime = item.calendar.getTimeInMillis();
            long diff = calendarTime - now;
            if (diff > 0 && diff < 30*60*1000) {
                timeColor = mContext.getResources().getColorStateList(R.color.warning_red);
            }
            holder.mTvTime.setTextColor(timeColor);
            
            // The cached small circular portrait is used when available; otherwise the default
            // portrait drawable is set, so a recycled row does not keep another peer's image.
            Bitmap bmp = ImageService.getInstance().getSmallCicleImage(item.peer, true);
            if (bmp!=null) {
                holder.mImgPortrait.setImageBitmap(bmp);
            } else {
                holder.mImgPortrait.setImageDrawable(mContext.getResources().getDrawable(R.drawable.portrait_default));   
            }
            
            ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(item.peer);
            holder.mTvTime.setText(TimeHelper.getCalendarDateAndTime(mContext, item.calendar.getTimeInMillis()));

            if (uInfo == null || uInfo.nick == null) {
                holder.mTvNick.setText(mContext.getResources().getString(R.string.str_unknow));
            } else {
                holder.mTvNick.setText(uInfo.nick);
            }
            holder.mTvMsg.setText(item.msg);

            // The message uuid and the peer id are stored as view tags, giving code that receives
            // these views the item they belong to.
            holder.mTvNick.setTag(item.uuid);
            holder.mImgPortrait.setTag(item.peer);
        }

        return convertView;
    }
}
