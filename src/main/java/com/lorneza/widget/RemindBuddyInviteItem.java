/*
 * Builds one buddy-invite row from the invite-item layout and reports taps on its portrait, ignore
 * and accept images to an OnInviteActionListener, together with the row's uid. Each setter stores
 * its uid in mUid before filling its part. Callers therefore fill a row with setPortrait, setNick
 * and setSubtitle for the same uid, and a tap reports whichever uid was set last. The subtitle
 * text comes from the invite's source code in the buddy-new database table.
 */
package com.lorneza.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class RemindBuddyInviteItem extends RelativeLayout {
	/**
	 * Ids passed as item_id to the listener; they differ from RemindBuddyInviteWidget, where the
	 * portrait is 4.
	 */
	public static final int ITEM_ID_PORTRAIT = 1;
	public static final int ITEM_ID_IGNORE = 2;
	public static final int ITEM_ID_ACCEPT = 3;
	public interface OnInviteActionListener {
		public void onClick(int item_id, int uid, View view);
	}

	private Context mContext = null;
	private ImageView mIvPortrait = null;
	private TextView mTvNick = null;
	private TextView mTvSubtitle = null;
	private ImageView mIvIgnore = null;
	private ImageView mIvAccept = null;
	private ImageView mIvSeparator = null;
	/**
	 * Uid reported by every click; 0 until a setter runs.
	 */
	private int mUid = 0;
	private OnInviteActionListener mListener = null;
	
	public RemindBuddyInviteItem(Context context){
		super(context);
		ProtoLog.log("RemindFragment.RemindBuddyInviteItem.RemindBuddyInviteItem");
		
		mContext = context;
		View view = View.inflate(context, R.layout.view_remind_invite_item, this);
		mIvPortrait = (ImageView) view.findViewById(R.id.img_portrait);
		mIvPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a listener is set are dropped.
				if(mListener != null)
					mListener.onClick(ITEM_ID_PORTRAIT, mUid, v);
			}
		});
		mTvNick = (TextView) view.findViewById(R.id.tv_nick);
		mTvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
		
		mIvIgnore = (ImageView) view.findViewById(R.id.img_ignore);
		mIvIgnore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onClick(ITEM_ID_IGNORE, mUid, v);
			}
		});
		mIvAccept = (ImageView) view.findViewById(R.id.img_action);
		mIvAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onClick(ITEM_ID_ACCEPT, mUid, v);
			}
		});
		mIvSeparator = (ImageView) view.findViewById(R.id.img_separator);
	}
	
	public void setPortrait(final int uid){
		mUid = uid;
		// Falls back to the default portrait when the image service returns no small circular
		// image for the uid.
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
		if(bmp != null)
			mIvPortrait.setImageBitmap(bmp);
		else
			mIvPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
	}
	
	public void setNick(final int uid){
		mUid = uid;
		mTvNick.setText(DisplayHelper.preferToRemark(mContext, uid));
	}
	
	public void setSubtitle(final int uid){
		mUid = uid;
		String sourceStr = "";
		Resources resources = mContext.getResources();
		// With no invite record the subtitle keeps its previous text; a source outside 1–9 sets it
		// to an empty string.
		ProtoInviteInfo info = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
		if(info != null){
			switch (info.source) {
			case 1:
				sourceStr = resources.getString(R.string.str_add_by_contact);
				break;
			case 2:
				sourceStr = resources.getString(R.string.str_add_by_mobile);
				break;
			case 4:
				sourceStr = resources.getString(R.string.str_add_by_nfc);
				break;
			case 3:
				sourceStr = resources.getString(R.string.str_add_by_passport);
				break;
			case 5:
				sourceStr = resources.getString(R.string.str_add_by_endecode);
				break;
			case 6:
				sourceStr = resources.getString(R.string.str_add_by_other);
				break;
			case 7:
				sourceStr = resources.getString(R.string.str_add_by_crowd);
				break;
			case 8:
				sourceStr = resources.getString(R.string.str_add_by_cityuser);
				break;
			case 9:
				sourceStr = resources.getString(R.string.str_add_by_group);
				break;
			default:
				break;
			}
			mTvSubtitle.setText(sourceStr);
		}
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setBottomSeparatorVisible(final int visible){
		mIvSeparator.setVisibility(visible);
	}
	
	public void setOnInviteActionListener(OnInviteActionListener listener){
		// Replaces any earlier listener; passing null stops click reports.
		mListener = listener;
	}
}
