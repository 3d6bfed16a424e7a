/*
 * Binds the entries of a group conversation log to list rows: date separators, group-call and
 * voice-mail bubbles, text and picture messages, member-change and notice lines, and a trailing
 * blank row. getView picks a row builder by item type. Each builder reuses the recycled view only
 * when its holder tag records a compatible type and sender side; otherwise it inflates a left or
 * right layout, depending on whether the item's uid is the current user's. Every built row is
 * stored by position so getItemHeight can measure it later. Voice-mail playback state lives in
 * mPlayingVMail and mHolder: onListItemClick sets it, getView restarts the animation on a rebound
 * row, and stopPlayAnimation clears it. Clicks, resends, downloads and image viewing are handed to
 * GroupLogActivity.
 */
package com.lorneza.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.WebActivity;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.im.IMPictureService;
import com.lorneza.image.ImageService;
import com.lorneza.model.GroupLogItem;
import com.lorneza.model.GroupLogModel;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.AnimIconHepler;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.voicemail.VoiceMailService;
import com.lorneza.widget.LinkTextView;
import com.syrotix.R;

import java.io.File;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class GroupLogAdapter extends BaseAdapter {
	/**
	 * Common tag stored on every row view. Each builder checks mType before casting the tag to its
	 * own subclass, and mUid or mIsLeft decide whether a recycled row already has the right side
	 * layout.
	 */
	public class BaseViewHolder {
		public int mType = 0;
		public int mUid = 0;
		public boolean mIsLeft = true;
	}
	public class DateViewHolder extends BaseViewHolder {
		public TextView mTvDate = null;
	}

	public class BlankViewHolder extends BaseViewHolder {		
		public RelativeLayout mRlBlank = null;	
	}
	
	/**
	 * Holder for group-call and voice-mail bubbles. mPos keeps the row's list position so a
	 * started play or download can record it in mPosition.
	 */
	public class LogViewHolder extends BaseViewHolder{
		public ImageView mPortrait = null;	
		public ImageView mIvIcon = null;	
		public TextView mDuration = null;		
		public TextView mTvStamp = null;
		public RelativeLayout mBubbleLayout = null;
		public ImageView mIvRedPoint = null;
		public ImageView mIvFail = null;
		public ProgressBar mPb = null;
		public TextView mTvNick = null;
		public int mPos = 0;
	}
	
	/**
	 * Shared by member-change rows and notice rows, which use the same single-text layout.
	 */
	public class MemberChanceViewHolder extends BaseViewHolder {
		public TextView mTvContent = null;	
	}
	
	/**
	 * Shared by text and picture rows. Only the picture builder fills mImage, and only the text
	 * builder fills mAnimIcon and mText.
	 */
	public class IMViewHolder extends BaseViewHolder{
		public ImageView mPortrait = null;	
		public ImageView mImage = null;
		public GifImageView mAnimIcon = null;
		public LinkTextView mText = null;
		public TextView mTvNick = null;
		public RelativeLayout mBubbleLayout = null;
		public ImageView mIvRedPoint = null;
		public ImageView mIvFail = null;
		public ProgressBar mPb = null;
	}
	
	class PictureAttrs {
		public GroupLogItem item;
		public String picPath;
		public boolean isLeft;
		public ImageView ivPic;
		public int uid;
	}
	
	private GroupLogActivity mActivity = null;
	private Resources mResources = null;
	private GroupLogModel mModel = null;
	
	/**
	 * Holder whose icon shows, or should show, the voice-mail play animation; it is read together
	 * with mPlayingVMail.
	 */
	private LogViewHolder mHolder = null;
	/**
	 * Path of the voice mail being played or fetched for play. It is reset to an empty string when
	 * nothing plays, and it is compared with each item's msgFile when rows are bound and when
	 * animations start or stop.
	 */
	private String mPlayingVMail = "";
	/**
	 * Created in the constructor; used only to delay restarting the play animation by 500 ms after
	 * a row is rebound.
	 */
	private Handler mHandler = null;
	private long mClickStamp = 0;
	private boolean mIsLongClick = false;	
	private boolean mLongClickEffect = false;
	/**
	 * List position of the last voice mail whose playback or download was started; it stays -1
	 * until one is, and getPostion exposes it.
	 */
	private int mPosition = -1;
	/**
	 * Maps each position to the view last returned for it, and getItemHeight measures these views.
	 * Entries are only overwritten, never removed.
	 */
	private HashMap<Integer, View> mCachedItemViews = new HashMap<Integer, View>();
	private DisplayImageOptions mOptions = null;
	/**
	 * Raw screen coordinates of the last ACTION_UP on a picture. onImageTouch sets them before the
	 * view's own click handling runs, so showBigImage can open from the touch point.
	 */
	private float mClickX, mClickY;
	
	public GroupLogAdapter(GroupLogActivity context, GroupLogModel model) {
		mActivity = context;
		mResources = context.getResources();
		mModel = model;
		mHandler = new Handler();
		// One option set serves every picture row: memory and disk caching, EXIF rotation applied,
		// exact scaling to the target view, and RGB_565 bitmaps, which use 2 bytes per pixel
		// instead of 4.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public int getCount() {
		return mModel.size();
	}
	
	@Override
	public GroupLogItem getItem(int i) {
		// Out-of-range positions yield null instead of letting the model throw.
		return (i >= 0 && i < mModel.size()) ? mModel.getListItem(i) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the model's getAllItemCount, which is separate from the size that getCount reports to
	 * the list.
	 */
	public int getAllCount() {			
		return mModel.getAllItemCount();
	}
	
	public int getPostion() {
		return mPosition;
	}
	
	@Override
	public boolean isEmpty() {
		return mModel.isEmpty();
	}
	
	@Override
	public int getItemViewType(int position) {				
		// View types come straight from the model, so recycled views passed back are normally from
		// the same type bucket; the builders still verify the holder's mType before reusing a
		// view.
		return mModel.getItemType(position);
	}
	
	@Override
	public boolean isEnabled(int position) {				
		// Every row is disabled, so the ListView itself never fires item clicks or selection. All
		// interaction goes through the listeners each builder attaches to portraits, bubbles,
		// pictures and retry icons.
		return false;
	}	
	
	/**
	 * Measures the view cached for a position with an unspecified size, so it reports its natural
	 * height. It returns 0 when the position is past the end, nothing is cached yet, or measuring
	 * throws.
	 */
	public int getItemHeight(int position) {
		int height = 0;
		try {
			if (position < getCount()) {
				View view = mCachedItemViews.get(position);
				if (view != null) {
					// The bare UNSPECIFIED constant is a measure spec of size 0 in unspecified
					// mode, so no width or height limit is imposed.
					view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					height = view.getMeasuredHeight();
				}
			}
		} catch (Exception e) {
			ProtoLog.error("GroupLogAdapter.getItemHeight, exception=" + e.toString());
		}
		return height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		GroupLogItem item = getItem(position);	
		
		if (item.type == GroupLogModel.ITEM_TYPE_DATE) {
			// date separator
			convertView = getHistoryDateView(item, position, convertView);
		} else if ((item.type == GroupLogModel.ITEM_TYPE_GCALL) || (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL)) {
			// call log or voice mail
			convertView = getHistoryLogView(item, position, convertView);
		} else if (item.type == GroupLogModel.ITEM_TYPE_BLANK_LAST) {			
			// Bottom padding row; it binds no data.
			convertView = getLastBlankView(item, position, convertView);
		} else if (item.type == GroupLogModel.ITEM_TYPE_MEMBER_CHANGE || item.type == GroupLogModel.ITEM_TYPE_NOTIFY) {
			// member change or notification
			convertView = getMemberChangeView(item, position, convertView);
		} else if (item.type == GroupLogModel.ITEM_TYPE_PIC) {
			// picture message
			convertView = getIMPicView(item, position, convertView);
		} else if (item.type == GroupLogModel.ITEM_TYPE_TEXT) {
			// text message
			convertView = getIMView(item, position, convertView);
		} else {
			// Unknown types get no builder: the recycled view is cached and returned exactly as
			// passed in.
			mCachedItemViews.put(position, convertView);
		}
			
		return convertView;
	}
	
	/**
	 * Builds a text-message row. A message that matches an animated-icon code is shown as a GIF
	 * without a bubble; any other text goes in a linkified bubble, with a spinner or retry icon
	 * reflecting the send status.
	 */
	private View getIMView(final GroupLogItem item, int position, View convertView) {
		IMViewHolder holder = null;	
		final int myUid = ProtoMyInfo.getInstance().getUid();
		if (convertView != null) {
			// Every builder tags its views with a BaseViewHolder subclass, so this cast holds for
			// any view this adapter produced.
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if (baseHolder.mType == GroupLogModel.ITEM_TYPE_TEXT) {				
				holder = (IMViewHolder)convertView.getTag();
			}			
		} 	
		
		
		// The view is inflated again when the recycled row is not a text row or belongs to a
		// different sender. The left and right layouts differ, and the nickname view is looked up
		// only for other members' rows.
		if (holder == null || holder.mUid != item.uid || convertView == null) {
		
			if (myUid == item.uid) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_im_right_item, null);
			} else {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_im_left_item, null);
			}
			
			holder = new IMViewHolder();		
			holder.mType = item.type;
			holder.mUid = item.uid;
			holder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			holder.mAnimIcon = (GifImageView)convertView.findViewById(R.id.img_pic);
			holder.mText = (LinkTextView)convertView.findViewById(R.id.tv_text);
			// Only web links react: the tapped string is opened in WebActivity as the "url" extra.
			// Other link types are ignored.
			holder.mText.setOnLinkClickListener(new LinkTextView.LinkClickListener() {
				@Override
				public void onTextLinkClick(View textView, String clickedString, int linkType) {
					switch (linkType) {
					case LinkTextView.LINK_TYPE_WEB:
						Intent intent = new Intent(mActivity, WebActivity.class);
						intent.putExtra("url", clickedString);
						mActivity.startActivity(intent);
						break;
					}				
				}
			});
			// The item comes from the text view's tag, which is refreshed on every bind, so a
			// reused view reports its current message. Returning false leaves the long click
			// unconsumed.
			holder.mText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					if (mActivity != null) {
						mActivity.onListItemLongClick((GroupLogItem)arg0.getTag());
					}
					
					return false;
				}
			});
			// Own messages never get a nickname view, so mTvNick stays null and the nickname step
			// below skips them.
			if (myUid != item.uid) {
				holder.mTvNick = (TextView)convertView.findViewById(R.id.tv_nick);
			}			
			holder.mIvRedPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			holder.mIvFail = (ImageView)convertView.findViewById(R.id.img_send_fail);
			// Created once per inflated view; the item to retry is read from the tag set on each
			// bind.
			holder.mIvFail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GroupLogItem item = (GroupLogItem)view.getTag();
					onBtnFailClick(item);
				}
			});
			
			holder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar3);			
			holder.mBubbleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bubble);
			// Adding a context-menu listener makes the bubble long-clickable, even though this
			// listener adds no menu items.
			holder.mBubbleLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {					
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
				}
			});
		}	
		
		// These tags are rebound on every call because listeners created at inflation read their
		// item from the tags, not from this call's arguments.
		holder.mText.setTag(item);
		holder.mIvFail.setTag(item);
		holder.mBubbleLayout.setTag(holder);
			
		// Uses the cached small circular portrait for the sender, or the default portrait when
		// none is available.
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (bmp != null) {
			holder.mPortrait.setImageBitmap(bmp);
		} else {
			holder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
	
		// Recreated on each bind because it captures this call's item; own portraits open
		// SelfInfoActivity, and others open BuddyInfoActivity with the uid.
		holder.mPortrait.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {	
				if (item.uid == myUid) {
					Intent intent = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					mActivity.startActivity(intent);
				}
				
			}
		});
			
		if (item.type == GroupLogModel.ITEM_TYPE_TEXT) {
			// For an icon code, the GIF view replaces the text and the bubble background is
			// cleared. For plain text, the bubble side follows the message direction, not the uid.
			if (AnimIconHepler.isIcon(item.msgFile)) {						
				holder.mAnimIcon.setVisibility(View.VISIBLE);
				holder.mText.setVisibility(View.GONE);
				holder.mAnimIcon.setImageResource(AnimIconHepler.getAnimIconResId(item.msgFile));
				holder.mBubbleLayout.setBackgroundDrawable(null);
			} else {
				if (item.dir == GrpMsgInfo.CHAT_DIR_OUT) {
					holder.mBubbleLayout.setBackgroundResource(R.drawable.selector_history_log_right_bg);
				} else {
					holder.mBubbleLayout.setBackgroundResource(R.drawable.selector_history_log_left_bg);
				}
				holder.mAnimIcon.setVisibility(View.GONE);
				holder.mText.setVisibility(View.VISIBLE);
				holder.mText.setText(item.msgFile);
				// Links are parsed after the text is set; when any are found, LinkTextView's own
				// movement method handles taps on them.
				holder.mText.parseLinks(item.msgFile);
				if (holder.mText.hasLinks()) {
					holder.mText.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance_2());
					holder.mText.setClickable(false);
				}
			}			
			
			
			// Sending shows the spinner, a failed send shows the retry icon, and a sent message
			// hides both. Any other status leaves the two views as they are.
			if (item.status == ProtoConst.MsgStatus.STATUS_SENDING) {						
				holder.mPb.setVisibility(View.VISIBLE);
				holder.mIvFail.setVisibility(View.GONE);
			} else if (item.status == ProtoConst.MsgStatus.STATUS_SEND_FAIL) {
				holder.mPb.setVisibility(View.GONE);
				holder.mIvFail.setVisibility(View.VISIBLE);		
			} else if (item.status == ProtoConst.MsgStatus.STATUS_SEND) {
				holder.mPb.setVisibility(View.GONE);
				holder.mIvFail.setVisibility(View.GONE);		
			}
		}	
		
		if (holder.mTvNick != null && (item.uid != myUid)) {
			String nick = DisplayHelper.preferToRemark(mActivity, item.uid);
			holder.mTvNick.setText(nick);
		}
			
		// The tag is stored again and the view cached under this position for getItemHeight.
		convertView.setTag(holder);
		mCachedItemViews.put(position, convertView);
		
		return convertView;
	}
	
	/**
	 * Retry handler for IM rows. A failed text is resent with its uuid and text. For a picture,
	 * the user's own image is uploaded again, while another member's image is downloaded again.
	 */
	private void onBtnFailClick(GroupLogItem item) {
		if (item.type == GroupLogModel.ITEM_TYPE_TEXT) {
			mActivity.resendText(item.uuid, item.msgFile);
		} else if (item.type == GroupLogModel.ITEM_TYPE_PIC) {
			int myUid = ProtoMyInfo.getInstance().getUid();
			if (mActivity != null) {
				if (item.uid == myUid) {
					mActivity.resendPicture(item.msgFile);
				} else {
					mActivity.downloadPic(item.msgFile);
				}
			}						
		}
	}
	
	/**
	 * Builds a picture-message row. The picture is shown in a bubble frame; touching it gives
	 * pressed feedback or starts a missing download, a click opens the full image, and a long
	 * press opens the item menu.
	 */
	private View getIMPicView(final GroupLogItem item, int position, View convertView) {
		IMViewHolder holder = null;	
		final int myUid = ProtoMyInfo.getInstance().getUid();
		if (convertView != null) {
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if (baseHolder.mType == GroupLogModel.ITEM_TYPE_PIC) {				
				holder = (IMViewHolder)convertView.getTag();
			}			
		} 	
		
		
		// As with text rows, the view is inflated again when the recycled row is not a picture row
		// or shows another sender.
		if (holder == null || holder.mUid != item.uid || convertView == null) {
		
			if (myUid == item.uid) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_pic_right_item, null);
			} else {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_pic_left_item, null);
			}
			
			holder = new IMViewHolder();		
			holder.mType = item.type;
			holder.mUid = item.uid;
			holder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			holder.mImage = (ImageView)convertView.findViewById(R.id.img_pic);
			holder.mImage.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return onImageTouch(v, event);
				}
			});
			// Opens the full-size viewer only when the picture file exists locally. It passes the
			// touch point recorded by onImageTouch on ACTION_UP and the side derived from the uid.
			holder.mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupLogItem item = (GroupLogItem)v.getTag();
					File f = new File(item.msgFile);
					if (f.exists()) {					
						boolean isLeft = (item.uid != ProtoMyInfo.getInstance().getUid());
						showBigImage(item.msgFile, item.uid, mClickX, mClickY, isLeft);				
					}			
					
				}
			});
			// Returns true even when the file is missing, so the long press is always consumed and
			// no click follows it.
			holder.mImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					GroupLogItem item = (GroupLogItem)arg0.getTag();
					File f = new File(item.msgFile);
					if (f.exists()) {					
						mActivity.onListItemLongClick(item);						
					}	
					
					return true;
				}
			});
			if (myUid != item.uid) {
				holder.mTvNick = (TextView)convertView.findViewById(R.id.tv_nick);
			}			
			holder.mIvRedPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			holder.mIvFail = (ImageView)convertView.findViewById(R.id.img_send_fail);
			holder.mIvFail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GroupLogItem item = (GroupLogItem)view.getTag();
					onBtnFailClick(item);
				}
			});
			
			holder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar3);			
		}	
		
		holder.mImage.setTag(item);
		holder.mIvFail.setTag(item);
			
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (bmp != null) {
			holder.mPortrait.setImageBitmap(bmp);
		} else {
			holder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
	
		holder.mPortrait.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {	
				if (item.uid == myUid) {
					Intent intent = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					mActivity.startActivity(intent);
				}
				
			}
		});
			
		if (item.type == GroupLogModel.ITEM_TYPE_PIC) {				
			// Spinner and retry icon are set first from the upload or download state, before the
			// image is loaded.
			setPictureDownloadView(item, holder);	
			// Any bitmap in the view's drawing cache is recycled before a new picture is loaded
			// into the reused view.
			Bitmap previousbitmap = holder.mImage.getDrawingCache();
			if (previousbitmap != null && !previousbitmap.isRecycled()) {
				previousbitmap.recycle();
			}
			holder.mImage.setVisibility(View.VISIBLE);

			showImPicture(holder, item);

		}	
		
		if (holder.mTvNick != null && (item.uid != myUid)) {
			String nick = DisplayHelper.preferToRemark(mActivity, item.uid);
			holder.mTvNick.setText(nick);
		}
			
		convertView.setTag(holder);
		mCachedItemViews.put(position, convertView);
		
		return convertView;
	}

	private void showImPicture(IMViewHolder holder, GroupLogItem item) {
		String uri = IMPictureService.getInstance().getBubbleImagePath(item.msgFile, false);
		uri = "file://" + uri;
		ImageLoader.getInstance().displayImage(uri, holder.mImage, mOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String msg = "null";
				if (failReason.getCause() != null && failReason.getCause().getMessage() != null){
					msg = failReason.getCause().getMessage();
				}
				ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri=" + imageUri + ", " + msg);

				ImageView img = (ImageView)view;
				if (img != null) {
					GroupLogItem item = (GroupLogItem)img.getTag();	
					boolean isLeft = true;
					if (item.uid == ProtoMyInfo.getInstance().getUid()) {
						isLeft = false;
					}
					Bitmap picBm = ImageService.getInstance().getBubbleFrameImage(item.msgFile, isLeft, false);
					int resId = isLeft ? R.drawable.im_default_pic_left : R.drawable.im_default_pic_right;
					if (picBm != null) {
						img.setImageBitmap(picBm);
					} else {
						img.setImageResource(resId);
					}
				}	
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null){
					ImageView img = (ImageView)view;
					Bitmap previousbitmap = img.getDrawingCache();
					if (previousbitmap != null && !previousbitmap.isRecycled()) {
						previousbitmap.recycle();
					}
					img.setImageBitmap(loadedImage);
				}
			}
		});
	}
	
	/**
	 * Gives pressed feedback on picture bubbles. When the file is missing, only ACTION_DOWN
	 * matters: a download starts unless the status is 13. When the file exists, DOWN shows the
	 * pressed frame, UP and CANCEL restore the normal frame, and UP also records the touch point.
	 * Returning true skips the view's own touch handling, so no click or long press follows in
	 * that gesture.
	 */
	private boolean onImageTouch(View v, MotionEvent event) {
		boolean ret = false;
		GroupLogItem item = (GroupLogItem)v.getTag();
		boolean isLeft = item.uid == ProtoMyInfo.getInstance().getUid() ? false : true;			
		File f = new File(item.msgFile);
		if (!f.exists()) {
			// 13: file is being downloaded
			if (event.getAction() == MotionEvent.ACTION_DOWN && item.status != 13) {
				downloadPic(item.msgFile);
			}			
			// Returns false here so the click and long-click listeners still run; both check for
			// the file and do nothing.
			return ret;
		}
		
		// the event is consumed only when no bubble bitmap could be built
		Bitmap bm = null;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:			
			bm = getPicBitmap(item.msgFile, isLeft, true);
			if (bm != null) {
				ImageView img = (ImageView)v;
				img.setImageBitmap(bm);
			} else {
				ret = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			bm = getPicBitmap(item.msgFile, isLeft, false);
			if (bm != null) {
				ImageView img = (ImageView)v;
				img.setImageBitmap(bm);
				mClickX = event.getRawX();
				mClickY = event.getRawY();
			} else {
				ret = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			bm = getPicBitmap(item.msgFile, isLeft, false);
			if (bm != null) {
				ImageView img = (ImageView)v;
				img.setImageBitmap(bm);
			} else {
				ret = true;
			}
			break;
		}	
		return ret;
	}
	
	private void downloadPic(String picPath) {
		mActivity.downloadPic(picPath);
	}
	
	/**
	 * Returns null when the file is missing; otherwise it returns ImageService's bubble-framed
	 * bitmap, normal or pressed.
	 */
	private Bitmap getPicBitmap(String picFile, boolean isLeft, boolean isPressed) {
		Bitmap picBm = null;
		File file = new File(picFile);
		if(file.exists()){
			picBm = ImageService.getInstance().getBubbleFrameImage(picFile, isLeft, isPressed);
		}
		return picBm;
	}
	
	private void showBigImage(String picFile, int uid, float x, float y, boolean isLeft) {
		mActivity.showBigImage(picFile, uid, x, y, isLeft);
	}
	
	/**
	 * Builds a group-call or voice-mail row. It sets the icon, text, portrait, status views and
	 * bubble geometry, and it reattaches the play animation when this row's voice mail is the one
	 * playing.
	 */
	private View getHistoryLogView(final GroupLogItem item, int position, View convertView) {		
		LogViewHolder holder = null;
		final int myUid = ProtoMyInfo.getInstance().getUid();
		if (convertView != null) {
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if (baseHolder.mType == GroupLogModel.ITEM_TYPE_VOICE_MAIL || baseHolder.mType == GroupLogModel.ITEM_TYPE_GCALL) {				
				holder = (LogViewHolder)convertView.getTag();
			}			
		} 
		// isLeft is true for rows from other members; it is compared with the side stored in the
		// recycled holder.
		final boolean isLeft = myUid == item.uid ? false : true;
		// The view is reused only when the recycled row is a call or voice-mail row on the same
		// side, because the left and right layouts differ. Example: a reused row holding another
		// member's call (mIsLeft true) that is now bound to the user's voice mail is inflated
		// again from the right layout.
		if (holder == null || convertView == null || (holder != null && holder.mIsLeft != isLeft)) {
			if (myUid == item.uid) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_right_item, null);
			} else {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_left_item, null);
			}
			
			holder = new LogViewHolder();		
			holder.mDuration = (TextView)convertView.findViewById(R.id.tv_duration);			
			holder.mIvIcon = (ImageView)convertView.findViewById(R.id.img_icon_status);
			holder.mIvRedPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			holder.mIvFail = (ImageView)convertView.findViewById(R.id.img_send_fail);
			holder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar3);
			holder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			if (myUid != item.uid) {
				holder.mTvNick = (TextView)convertView.findViewById(R.id.tv_nick);
			}
			holder.mBubbleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bubble);
			
			holder.mBubbleLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {					
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
				}
			});
			
			// A bubble tap reads the holder from the bubble's tag, which is set on every bind.
			holder.mBubbleLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					LogViewHolder holder = (LogViewHolder)view.getTag();
					onListItemClick(holder);
				}
			});
			
			// The tag is set only at inflation; on reuse, the same holder object is refreshed in
			// place.
			convertView.setTag(holder);		
		}		
		
		// The progress bar is kept only in voice-mail bubbles. Once removed from a view, it is
		// added back only when a voice-mail download shows progress.
		if (item.type != GroupLogModel.ITEM_TYPE_VOICE_MAIL) {
			holder.mBubbleLayout.removeView(holder.mPb);
		}
		
		if (holder.mTvNick != null && (item.uid != myUid)) {
			String nick = DisplayHelper.preferToRemark(mActivity, item.uid);
			holder.mTvNick.setText(nick);
		}
		
		
		holder.mBubbleLayout.setTag(holder);
		
		Drawable iconDrawable = null;
		ColorStateList durationColor = mResources.getColorStateList(R.color.selector_call_list_title_normal);
		ColorStateList timeColor = mResources.getColorStateList(R.color.selector_call_list_time_normal);
		
		if (myUid == item.uid) {				
			durationColor = mResources.getColorStateList(R.color.selector_call_list_title_normal);
			timeColor = mResources.getColorStateList(R.color.selector_call_list_time_normal);
		} else {
			durationColor = mResources.getColorStateList(R.color.selector_call_list_title_normal);
			timeColor = mResources.getColorStateList(R.color.selector_call_list_time_normal);
		}
		
		// Voice-mail icons point toward the sender side by direction; group calls use the same
		// call icon on both sides.
		if (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL) {
			if (item.dir == GrpMsgInfo.CHAT_DIR_IN) {
				iconDrawable = mResources.getDrawable(R.drawable.icon_sonic_strong_left);
			} else {
				iconDrawable = mResources.getDrawable(R.drawable.icon_sonic_strong_right);
			}
		} else if (item.type == GroupLogModel.ITEM_TYPE_GCALL){
			if (myUid != item.uid) {
				iconDrawable = mResources.getDrawable(R.drawable.icon_call);
			} else {
				iconDrawable = mResources.getDrawable(R.drawable.icon_call);				
			}			
		}
		
		// The item stored on the icon links the holder to its data: onListItemClick, playVMail,
		// onBtnFail and the animation methods all read it from there.
		if (iconDrawable != null) {
			holder.mIvIcon.setImageDrawable(iconDrawable);			
			holder.mIvIcon.setTag(item);			
		}
			
		if (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL) {
			setVMailBubbleStatus(item, holder);
		} else {
			holder.mIvRedPoint.setVisibility(View.GONE);
			holder.mIvFail.setVisibility(View.GONE);
			holder.mPb.setVisibility(View.GONE);
		}
		// The retry handler reads the holder, not the item, from this tag.
		holder.mIvFail.setTag(holder);
		holder.mIvFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogViewHolder holder = (LogViewHolder)v.getTag();
				onBtnFail(holder);				
			}
		});	
		
		holder.mDuration.setTextColor(durationColor);
		// The item's content text is shown in the duration field for both calls and voice mails.
		holder.mDuration.setText(item.content);
				
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (bmp != null) {
			holder.mPortrait.setImageBitmap(bmp);
		} else {
			holder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
	
		// Unlike IM rows, opening another member's profile from here also passes "from" = "group".
		holder.mPortrait.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {	
				if (item.uid == myUid) {
					Intent intent = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					intent.putExtra("from", "group");
					mActivity.startActivity(intent);
				}
				
			}
		});
		
		setBubbleLayout(myUid, item, holder);
		
		// When this row is the voice mail being played, mHolder moves to this holder because a
		// rebound or new view now shows it. The animation restarts 500 ms later if the file exists
		// or the status is 12; startPlayAnimation checks the icon's item again, so a row rebound
		// in the meantime only logs an error.
		if (mPlayingVMail != null && item.msgFile.equals(mPlayingVMail) && item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL ) {
			ProtoLog.log("GroupLogAdapter.getHistoryLogView2, item.msgFile=mPlayingVMail, mPlayingVMail=" + mPlayingVMail);
			mHolder = holder;
			File f = new File(mPlayingVMail);
			if (f.exists() || item.status == 12) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startPlayAnimation();
					}
				}, 500);
			}
			
		}
		
		// Position, type and side are recorded last, so the next reuse check compares against what
		// this row now shows.
		holder.mPos = position;
		holder.mType = item.type;
		holder.mIsLeft = isLeft;
		mCachedItemViews.put(position, convertView);

		return convertView;
	}
	
	/**
	 * Shows the spinner while an upload is in progress during sending, or during a download. The
	 * retry icon appears when the upload failed while the message is still marked sending, or when
	 * the download failed. Example: fileStats DOWNLOAD_FAIL hides the spinner and shows the retry
	 * icon.
	 */
	private void setPictureDownloadView(GroupLogItem item, IMViewHolder holder) {
		if ((item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD && item.status == ProtoConst.MsgStatus.STATUS_SENDING) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING) {							
			holder.mPb.setVisibility(View.VISIBLE);	
		} else {
			holder.mPb.setVisibility(View.GONE);	
		}
		
		if ((item.status == ProtoConst.MsgStatus.STATUS_SENDING && item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD_FAIL) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL) {
			holder.mPb.setVisibility(View.GONE);
			holder.mIvFail.setVisibility(View.VISIBLE);
		} else {
			holder.mIvFail.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets status views on a voice-mail bubble. Incoming new or unread mail shows the red dot.
	 * During a transfer, the spinner is attached and shown and the red dot is hidden. On a
	 * failure, the spinner is detached and the retry icon shown.
	 */
	private void setVMailBubbleStatus(GroupLogItem item, LogViewHolder holder) {		
		if (item.dir == GrpMsgInfo.CHAT_DIR_IN) {
			if (item.read == GrpMsgInfo.STATUS_NEW || item.read == GrpMsgInfo.STATUS_UNREAD) {
				holder.mIvRedPoint.setVisibility(View.VISIBLE);
			} else {
				holder.mIvRedPoint.setVisibility(View.GONE);
			}					
		}
		
		if ((item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD && item.status == ProtoConst.MsgStatus.STATUS_SENDING) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING) {							
			// The spinner may have been detached by an earlier bind, so it is added back before it
			// is made visible.
			if (holder.mPb.getParent() == null) {
				holder.mBubbleLayout.addView(holder.mPb);
			}
			holder.mPb.setVisibility(View.VISIBLE);
			holder.mIvRedPoint.setVisibility(View.GONE);
		} else {
			holder.mPb.setVisibility(View.GONE);	
			holder.mBubbleLayout.removeView(holder.mPb);
		}
		
		if ((item.status == ProtoConst.MsgStatus.STATUS_SENDING && item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD_FAIL) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL) {
			holder.mPb.setVisibility(View.GONE);
			holder.mIvRedPoint.setVisibility(View.GONE);
			holder.mBubbleLayout.removeView(holder.mPb);
			holder.mIvFail.setVisibility(View.VISIBLE);
		} else {
			holder.mIvFail.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds every layout parameter of the bubble row on each bind, because a reused row may
	 * have shown another type or state. Margins come from dimension resources: 10dp padding and
	 * 16dp or 15dp offsets.
	 */
	private void setBubbleLayout(int myUid, GroupLogItem item, LogViewHolder holder) {
		int bubblePadding = (int)mResources.getDimension(R.dimen.margin_10dp);
		int rightMargin = (int)mResources.getDimension(R.dimen.margin_16dp);
		
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
    	iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	iconParams.leftMargin = bubblePadding;
    	RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	durationParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = bubblePadding;
		params.bottomMargin = bubblePadding;	
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// On own rows the bubble sits left of the portrait, and non-voice-mail rows place the text
		// after tv_space_left with the icon after the text. On other members' rows the text
		// follows the icon, and the bubble has no top margin.
		if (myUid == item.uid) {
			if (item.type != GroupLogModel.ITEM_TYPE_VOICE_MAIL) {
				durationParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_space_left);
				iconParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration);
			}		
			params.addRule(RelativeLayout.LEFT_OF, R.id.img_portrait);
			params.rightMargin = rightMargin;
		} else {			
			durationParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_icon_status);
			durationParams.leftMargin = bubblePadding;
			params.topMargin = 0;
		}
		
		// Voice-mail bubbles take a width from their duration. On own rows the icon is pinned to
		// the bubble's right edge, with the text to its left.
		if (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL) {
			params.width = getBubbleWidth(item.duration);
		
			if (myUid == item.uid) {
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iconParams.rightMargin = bubblePadding;
				durationParams.addRule(RelativeLayout.LEFT_OF, R.id.img_icon_status);
			}
		}
		
		
		// The red dot sits beside the bubble on the side away from the portrait, 15dp from it;
		// only own rows keep the 10dp top margin.
		RelativeLayout.LayoutParams redPointParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		redPointParams.topMargin = bubblePadding;
		if (myUid == item.uid) {				
			redPointParams.addRule(RelativeLayout.LEFT_OF, R.id.rl_bubble);
			redPointParams.rightMargin = (int)mResources.getDimension(R.dimen.margin_15dp);
		} else {
			redPointParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_bubble);
			redPointParams.leftMargin = (int)mResources.getDimension(R.dimen.margin_15dp);
			redPointParams.topMargin = 0;
		}	
		
		// The retry icon is vertically centred 16dp beside the bubble, on the side away from the
		// portrait.
		RelativeLayout.LayoutParams resendParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);	
		
		if (myUid == item.uid) {
			resendParams.addRule(RelativeLayout.LEFT_OF, R.id.rl_bubble);
			resendParams.rightMargin = (int)mResources.getDimension(R.dimen.margin_16dp);
			resendParams.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			resendParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_bubble);
			resendParams.leftMargin = (int)mResources.getDimension(R.dimen.margin_16dp);
			resendParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		
		holder.mIvIcon.setLayoutParams(iconParams);
		holder.mDuration.setLayoutParams(durationParams);
		holder.mBubbleLayout.setLayoutParams(params);
		holder.mIvRedPoint.setLayoutParams(redPointParams);	
		holder.mIvFail.setLayoutParams(resendParams);
		holder.mBubbleLayout.setPadding(bubblePadding, bubblePadding, bubblePadding, bubblePadding);
	
	}
	
	/**
	 * Builds a date separator row. An item whose createTs equals LONG_TIME_SEPARATOR shows empty
	 * text; any other item shows its content.
	 */
	private View getHistoryDateView(GroupLogItem item, int position, View convertView) {
		DateViewHolder holder = null;
		if (convertView != null) {
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if (baseHolder.mType == GroupLogModel.ITEM_TYPE_DATE) {				
				holder = (DateViewHolder)convertView.getTag();
			}			
		} 		
		
		if (holder == null || convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_history_date, null);
			holder = new DateViewHolder();			
			holder.mTvDate = (TextView)convertView.findViewById(R.id.tv_date);
			holder.mType = GroupLogModel.ITEM_TYPE_DATE;
			convertView.setTag(holder);		
		}		
		
		if (item.createTs == GroupLogModel.LONG_TIME_SEPARATOR) {
			holder.mTvDate.setText("");
		} else {			
			holder.mTvDate.setText(item.content);		
		}
		mCachedItemViews.put(position, convertView);
		
		return convertView;
	}
	
	/**
	 * The blank row carries no data. Its holder exists only so that later reuse checks can see the
	 * type.
	 */
	private View getLastBlankView(GroupLogItem item, int position, View convertView) {
		BlankViewHolder holder = null;
		if (convertView != null) {
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if (baseHolder.mType == GroupLogModel.ITEM_TYPE_BLANK_LAST) {				
				holder = (BlankViewHolder)convertView.getTag();
			}			
		} 		
		
		if (holder == null || convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_last_blank, null);
			BlankViewHolder blankHolder = new BlankViewHolder();			
			blankHolder.mType = GroupLogModel.ITEM_TYPE_BLANK_LAST;
			convertView.setTag(blankHolder);		
		}		
		
		mCachedItemViews.put(position, convertView);
		
		return convertView;
	}
	
	/**
	 * Builds a member-change or notice line. An addition shows the content followed by the "added"
	 * string. Another member's removal shows the content followed by the "removed" string. When
	 * the uid is the current user, the "you" string comes first, then the content. A notice shows
	 * msgFile.
	 */
	private View getMemberChangeView(GroupLogItem item, int position, View convertView) {
		MemberChanceViewHolder holder = null;
		if (convertView != null) {
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if (baseHolder.mType == GroupLogModel.ITEM_TYPE_MEMBER_CHANGE || baseHolder.mType == GroupLogModel.ITEM_TYPE_NOTIFY) {				
				holder = (MemberChanceViewHolder)convertView.getTag();
			}			
		} 		
		
		if (holder == null || convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_member_change_item, null);
			holder = new MemberChanceViewHolder();			
			holder.mType = item.type;
			holder.mTvContent = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);		
		}		
		
		// holder is always set at this point, from reuse or from inflation.
		if (holder != null) {
			String txt = "";
			if (item.type == GroupLogModel.ITEM_TYPE_MEMBER_CHANGE) {
				if (item.status == GroupMemberChangeInfo.STATUS_ADD) {
					txt = mActivity.getResources().getString(R.string.str_group_member_add);
					txt = item.content + txt;
				} else {
					if (item.uid != ProtoMyInfo.getInstance().getUid()) {
						txt = mActivity.getResources().getString(R.string.str_group_member_del);
						txt = item.content + txt;
					} else {
						txt = mActivity.getResources().getString(R.string.str_you);
						txt = txt + item.content;
					}				
				}
			} else if (item.type == GroupLogModel.ITEM_TYPE_NOTIFY) {
				 txt = item.msgFile;
			}
			holder.mTvContent.setText(txt);					
		}

		mCachedItemViews.put(position, convertView);
		
		return convertView;
	}
	
	
	/**
	 * Handles a tap on a call or voice-mail bubble. Any animation for mPlayingVMail is stopped
	 * first. During an active call a 2000 ms toast appears and nothing plays. A voice mail still
	 * downloading is ignored; otherwise it becomes the playing file and playback starts. Taps on
	 * group-call rows only stop the current animation.
	 */
	public void onListItemClick(LogViewHolder holder) {
		if (holder != null) {
			GroupLogItem item = (GroupLogItem)holder.mIvIcon.getTag();
			
			stopPlayAnimation(mPlayingVMail);
			if (item != null) {	
				if (CallService.getInstance().isTalking()) {
					PopupUI.getInstance().showToast(TopcallApplication.context(), mActivity.getResources().getString(R.string.str_no_play_in_call), 2000);
					return;
				}
				
				if (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL) {
					if (item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING) {
						ProtoLog.log("GroupLogAdapter.onListItemClick, click downloading file");
						return;
					}
					mPlayingVMail = item.msgFile;
					mHolder = holder;
					playVMail(holder);
				} 				
			}
		}		
	}
	
	/**
	 * Plays the voice mail tied to the holder's icon. If the file is not yet local, the activity
	 * is asked to download it and the position is recorded; nothing plays now. For a local file,
	 * an unread incoming mail is first marked read in the message log, the model and
	 * VoiceMailService, and then the activity plays it using the icon and red-dot views.
	 */
	private void playVMail(LogViewHolder holder) {
		GroupLogItem item = (GroupLogItem)holder.mIvIcon.getTag();
		if (item == null) {
			ProtoLog.error("GroupLogAdapter.playVMail, item == null");
		}else if (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL && item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING) {
			ProtoLog.log("GroupLogAdapter.playVMail, can not click when downloading");
		} else if (item.type == GroupLogModel.ITEM_TYPE_VOICE_MAIL && item.msgFile != null && item.msgFile.length() > 0) {
			File f = new File(item.msgFile);
			if (!f.exists()) {
				mActivity.downloadVMail(item.msgFile, holder.mIvIcon, item.dir, item.duration);
				mPosition = holder.mPos;
				return;
			} else {
				ProtoLog.log("GroupLogAdapter.playVMail, play voice mail=" + item.msgFile + ", text=" + holder.mDuration.getText().toString());
			}
			
			if (mActivity != null) {
				GrpMsgInfo vmailInfo = MsgLogService.getInstance().getGrpMsgInfo(item.msgFile);
				// The read flag is changed in three places: the stored message info, the model's
				// display copy with a list refresh, and the voice-mail service. The red dot is
				// also hidden directly so it disappears before the refresh redraws the row.
				if (item.dir == GrpMsgInfo.CHAT_DIR_IN && item.read != GrpMsgInfo.STATUS_READ) {
					vmailInfo.read = GrpMsgInfo.STATUS_READ;
					mModel.updateDisplayVMailStatus(vmailInfo.file, vmailInfo.status, vmailInfo.fileStatus, vmailInfo.read);
					notifyDataSetChanged();
					VoiceMailService.getInstance().onGVoiceMailStatusChange(vmailInfo);
					if (holder.mIvRedPoint != null) {
						holder.mIvRedPoint.setVisibility(View.GONE);
					}
				}
				mPosition = holder.mPos;
				mActivity.playFile(item.msgFile, item.tx, holder.mIvIcon, holder.mIvRedPoint, item.dir, item.duration);

			}
		}			
	}
	
	/**
	 * Retry handler for voice-mail bubbles: a failed upload is resent. A failed download is
	 * fetched again, and it becomes the playing voice mail so later animation calls target this
	 * row.
	 */
	private void onBtnFail(LogViewHolder holder) {
		GroupLogItem item = (GroupLogItem)holder.mIvIcon.getTag();
		if (item == null) {
			ProtoLog.error("GroupLogAdapter.onBtnFail, item == null");
			return;
		}
		if (mActivity != null) {
			if (item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD_FAIL) {
				mActivity.onVMailResend(item.msgFile);
			} else if (item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL) {
				mActivity.downloadVMail(item.msgFile, holder.mIvIcon, item.dir, item.duration);
				mPlayingVMail = item.msgFile;
				mHolder = holder;
			}
		}	
	}
	
	/**
	 * Bubble width in dp is 96 plus 2 per second for durations from 0 to 59, and 216 from 60 up; a
	 * negative duration keeps 96. Example: 30 s gives 96 + 60 = 156 dp, and 59 s gives 214 dp. The
	 * result is converted to pixels.
	 */
	private int getBubbleWidth(int duration) {
		int width = 96;
		PhoneHelper.dip2px(TopcallApplication.context(), width);
    	
    	if (duration >= 0 && duration < 60) {
    		width += duration * 2;
    	} else if (duration >= 60){
    		width = 216;
    	}
    	
    	return PhoneHelper.dip2px(TopcallApplication.context(), width);
	}
	
	public LogViewHolder getHolder(){
		return mHolder;
	}
	
	/**
	 * The holder's icon must carry an item tag, because its file becomes mPlayingVMail.
	 */
	public void setHolder(LogViewHolder holder){
		mHolder = holder;
		GroupLogItem item = (GroupLogItem)mHolder.mIvIcon.getTag();
		mPlayingVMail = item.msgFile;
	}
	
	public void resetHolder(){
		mHolder = null;
	}
	
	/**
	 * Switches the holder's icon to the direction-specific sonic animation and starts it, but only
	 * while the tagged item's file matches mPlayingVMail, ignoring case. Otherwise it only logs.
	 * The cast requires the drawable resource to be an AnimationDrawable.
	 */
	public void startPlayAnimation(){
		if(mHolder == null){
			ProtoLog.error("GroupLogAdapter.startPlayAnimation, mHolder==null.");		
		} else
		{
			GroupLogItem item = (GroupLogItem)mHolder.mIvIcon.getTag(); 
			if (item != null && item.msgFile.equalsIgnoreCase(mPlayingVMail)) {
				ProtoLog.log("GroupLogAdapter.startPlayAnimation, mPlayingVMail=" + mPlayingVMail);
				if (item.dir == GrpMsgInfo.CHAT_DIR_IN) {
					mHolder.mIvIcon.setImageResource(R.drawable.buddy_log_sonic_animation_left);
				} else {
					mHolder.mIvIcon.setImageResource(R.drawable.buddy_log_sonic_animation_right);
				}
				
				AnimationDrawable animationDrawable = (AnimationDrawable) mHolder.mIvIcon.getDrawable();
				animationDrawable.start();
			} else {
				ProtoLog.error("GroupLogAdapter.startPlayAnimation, file != mPlayingVMail.");
			}
		}
	}	
	
	/**
	 * Restores the static sonic icon and clears mHolder and mPlayingVMail, but only when the given
	 * file matches the current holder's item, ignoring case. A mismatch is logged and the playback
	 * state is kept.
	 */
	public void stopPlayAnimation(String file){
		ProtoLog.log("GroupLogAdapter.stopPlayAnimation, file=" + file);
		if(mHolder != null && file != null) {
			GroupLogItem item = (GroupLogItem)mHolder.mIvIcon.getTag(); 
			if (item != null) {
				if(!file.equalsIgnoreCase(item.msgFile)){
					ProtoLog.error("GroupLogAdapter.stopPlayAnimation, curfile!=file, curfile/file=" + item.msgFile +"/"+ file);					
				}else{
					if (item.dir == GrpMsgInfo.CHAT_DIR_IN){
						mHolder.mIvIcon.setImageResource(R.drawable.icon_sonic_strong_left);
					} else {
						mHolder.mIvIcon.setImageResource(R.drawable.icon_sonic_strong_right);
					}
					mHolder = null;
					mPlayingVMail = "";
				}
			}			
		}	
	}
	
	
	
}
