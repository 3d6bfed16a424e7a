/*
 * Shows one recommended buddy as a row with a portrait, a nickname and an add area, and forwards
 * taps on the portrait and the add area to a single listener. Each tap carries an item id and the
 * stored uid. setPortrait and setNick each store the uid they receive, so a tap reports whichever
 * uid was set last, or 0 before either call.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.image.ImageService;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class RemindRecommandBuddyItem extends RelativeLayout{
    public interface OnBuddyItemClickListener
    {
        void onClick(int nId, int nOwnId, View v);
    }
    /**
     * These ids reach the listener as nId; only the portrait and add taps are wired here.
     */
    public static final int ITEM_ID_PORTAIT = 1;
    public static final int ITEM_ID_ADD = 2;
    public static final int ITEM_ID_IGNORE = 3;
    private ImageView mIvPortrait = null;
    private TextView mTvNick = null;
    private ImageView mIvAdd = null;
    private OnBuddyItemClickListener mListener = null;
    private RelativeLayout mRlAdd = null;
    private Context mContext = null;
    /**
     * Reported to the listener as nOwnId.
     */
    private int mUid = 0;
    public RemindRecommandBuddyItem(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.view_remind_recommand_buddy_item, this);
        mIvPortrait = (ImageView) findViewById(R.id.img_portrait);
        mIvPortrait.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set.
                if (mListener != null)
                {
                    mListener.onClick(ITEM_ID_PORTAIT, mUid, v);
                }
            }
        });
        // The add tap is taken on the rl_add layout, not on the img_add image.
        mRlAdd = (RelativeLayout) findViewById(R.id.rl_add);
        mRlAdd.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mListener != null)
                {
                    mListener.onClick(ITEM_ID_ADD, mUid, v);
                }
            }
        });
        mTvNick = (TextView) findViewById(R.id.tv_nick);
        mIvAdd = (ImageView) findViewById(R.id.img_add);
    }
    
    
    public void setPortrait(int uid)
    {
        mUid = uid;
        // Falls back to the default portrait when no small circular image exists for the uid.
        Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
        if (bmp != null)
        {
            mIvPortrait.setImageBitmap(bmp);
        }
        else
        {
            mIvPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
        }
    }
    
    public void setNick(int uid)
    {
        mUid = uid;
        mTvNick.setText(DisplayHelper.preferToRemark(mContext, uid));
    }
    
    public void setOnItemClickListener(OnBuddyItemClickListener listener)
    {
        mListener = listener;
    }
}
