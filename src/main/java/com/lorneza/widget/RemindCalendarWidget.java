/*
 * Shows one calendar reminder as a row with a buddy's portrait, nickname, time and message, plus
 * ignore, portrait and call tap targets. The attribute-set constructor inflates the layout and
 * wires the three targets. addCalendar then stores the item and fills the views. Each tap reports
 * its ITEM_ID constant, the item's peer and uuid, and the tapped view to the listener given
 * through setOnClickListener. Taps that come before addCalendar, or when no listener is set, are
 * dropped.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.CalendarItem;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

public class RemindCalendarWidget extends RelativeLayout {

    private TextView mTvIgnore = null;
    private ImageView mIvPortrait = null;
    private TextView mTvNick = null;
    private TextView mTvStamp = null;
    private TextView mTvMsg = null;
    private ImageView mIvCall = null;
    /**
     * These ids are passed as the first argument of OnCalendarItemsClickListener.onClick, so one
     * listener can tell which of the three targets was tapped.
     */
    public static final int ITEM_ID_IGNORE = 1;
    public static final int ITEM_ID_CALL = 2;
    public static final int ITEM_ID_PORTRAIT = 3;
    private OnCalendarItemsClickListener mListener = null;
    private Context mContext = null;
    /**
     * Holds the item last given to addCalendar. The click handlers read peer and uuid from it at
     * tap time, so they report the latest item.
     */
    private CalendarItem mCalendarItem = null;
    
    public interface OnCalendarItemsClickListener
    {
        /**
         * nOwnId receives the item's peer and uuid receives its uuid.
         */
        void onClick(int nItemId, int nOwnId, String uuid, View view);
    }
    public RemindCalendarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.view_remind_calendar_widget, this);
        mTvIgnore = (TextView) findViewById(R.id.tv_ignore);
        mTvIgnore.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (mListener != null && mCalendarItem != null)
                {
                    mListener.onClick(ITEM_ID_IGNORE, mCalendarItem.peer,mCalendarItem.uuid, arg0);
                }
            }
        });
        mIvPortrait = (ImageView) findViewById(R.id.img_portrait);
        mIvPortrait.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (mListener != null && mCalendarItem != null)
                {
                    mListener.onClick(ITEM_ID_PORTRAIT, mCalendarItem.peer,mCalendarItem.uuid, arg0);
                }
            }
        });
        mTvNick = (TextView) findViewById(R.id.tv_nick);
        mTvStamp = (TextView) findViewById(R.id.tv_stamp);
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        mIvCall = (ImageView) findViewById(R.id.img_call);
        mIvCall.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (mListener != null && mCalendarItem != null)
                {
                    mListener.onClick(ITEM_ID_CALL, mCalendarItem.peer,mCalendarItem.uuid, arg0);
                }
            }
        });
    }
    
    /**
     * Only sets the context: the layout is not inflated and the child view fields stay null, so
     * addCalendar relies on the other constructor.
     */
    public RemindCalendarWidget(Context context)
    {
        super(context);
        mContext = context;
    }
    
    public void addCalendar(CalendarItem calendar)
    {
        // A null item is ignored and the previously stored item stays in place.
        if (calendar == null) return;
        mCalendarItem = calendar;
        // Buddy info is looked up by peer id; when it is missing, the item is still stored for
        // taps but no view is updated.
        ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(mCalendarItem.peer);
        if (uInfo != null)
        {
            // Falls back to the default portrait when no small circular image exists for the uid.
            Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uInfo.uid, true);
            if (bmp != null)
            {
                mIvPortrait.setImageBitmap(bmp);
            }
            else
            {
                mIvPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
            }
            mTvNick.setText(DisplayHelper.preferToRemark(mContext, uInfo.uid));
            mTvStamp.setText(TimeHelper.getDisplayDateAndTime(mContext, calendar.calendar.getTimeInMillis(), false));
            // A null message leaves the message view's current text unchanged.
            if (calendar.msg != null)
            {
                mTvMsg.setText(calendar.msg);
            }
        }
        
    }
    /**
     * Overloads View.setOnClickListener with the custom interface; the widget's own View click
     * listener is not touched.
     */
    public void setOnClickListener(OnCalendarItemsClickListener listener)
    {
        mListener = listener;
    }

}
