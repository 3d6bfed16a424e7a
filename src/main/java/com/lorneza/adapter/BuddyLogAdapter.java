/*
 * Feeds a ListView that shows the history with one buddy: date headers, calls, calendar entries,
 * voice mails, buddy and group cards, pictures, text messages, invites, notices and a trailing
 * blank row. getView picks a builder by the item's type. Each builder reuses the recycled view
 * only when its tagged holder fits, binds the item, and stores the view in mCachedItemViews under
 * its position, which getItemHeight later measures. Taps on bubbles, portraits, fail icons and
 * links go back to the owning BuddyLogActivity for calls, downloads, resends, playback and profile
 * screens. Voice-mail playback state lives in mPlayingVMail and mHolder: onListItemClick,
 * onBtnFail and getHistoryLogView2 set them, startPlayAnimation animates that holder's icon, and
 * stopPlayAnimation restores the icon and clears both.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.WebActivity;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.im.IMPictureService;
import com.lorneza.image.ImageService;
import com.lorneza.model.BuddyHistoryLogItem;
import com.lorneza.model.BuddyHistoryLogModel;
import com.lorneza.model.CalendarItem;
import com.lorneza.model.CallLogInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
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

/**
 * isEnabled returns false for every position, so the list never treats a row as clickable. Every
 * interaction comes from listeners that binding attaches to views inside the row.
 */
public class BuddyLogAdapter extends BaseAdapter {
	
	/**
	 * Receives every user action raised by the rows. The handlers still check it for null before
	 * each call.
	 */
	private BuddyLogActivity mActivity = null;
	private Resources mResources = null;
	/**
	 * Supplies the count, items, view types and emptiness. playVMail also writes read status back
	 * into it through updateDisplayVMailStatus.
	 */
	private BuddyHistoryLogModel mModel = null;
	/**
	 * Holder of the voice-mail row tied to the current playback or download. startPlayAnimation
	 * and stopPlayAnimation act on its icon, and getHistoryLogView2 re-points it whenever the row
	 * for that file is bound again, possibly to another view.
	 */
	private LogViewHolder mHolder = null;
	/**
	 * Path of the voice mail being played or fetched, compared against item.msgFile. The empty
	 * string means none; stopPlayAnimation resets it to that.
	 */
	private String mPlayingVMail = "";
	/**
	 * Bound to the looper of the thread that builds the adapter. It is used only to delay the
	 * start of the play animation by 500 ms.
	 */
	private Handler mHandler = null;
	/**
	 * Position of the row whose voice mail was last sent to play or download, or -1 before that.
	 * It is read through getPostion.
	 */
	private int mPosition = -1;
	
	/**
	 * Keyed by list position and overwritten on every bind, so it holds whichever view was last
	 * bound for each position. A recycled view can sit under several positions at once.
	 */
	private HashMap<Integer, View> mCachedItemViews = new HashMap<Integer, View>();//item view缓存
	
	public BuddyLogAdapter(BuddyLogActivity activity, BuddyHistoryLogModel model){
		this.mActivity  = activity;
		this.mResources = mActivity.getResources();
		this.mModel     = model;
		this.mHandler = new Handler();
		// Built once and shared by every picture row. RGB_565 stores 2 bytes per pixel instead of
		// 4 and drops alpha. EXACTLY scales decoded pictures down to the target size, and both
		// memory and disk caching are on.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public BuddyHistoryLogItem getItem(int position) {
		// Out-of-range positions give null instead of reaching the model.
		if(position < 0 || position >= mModel.size())
			return null;
		return mModel.getListItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the slot, not the item, when rows are inserted
		// above it.
		return position;
	}
	
	/**
	 * Exposes the model's getAllItemCount, which is kept apart from the size that getCount
	 * reports.
	 */
	public int getAllCount(){
		return mModel.getAllItemCount() ;
	}
	
	public int getPostion(){
		return mPosition;
	}
	
	//获取第position行的高度
	public int getItemHeight(int position) {
		// The result is 0 when the position is past the end, when no view was cached for it, or
		// when measuring throws.
		int height = 0;
		try {
			if (position < getCount()){
				View v = mCachedItemViews.get(position);
				if(v != null){
					// measure(0, 0) passes UNSPECIFIED specs of size 0 on both axes, so the view
					// reports its natural height rather than one limited by the list width or
					// height.
					v.measure(0, 0);
					height = v.getMeasuredHeight();
				}
			}
		} catch (Exception e) {
			ProtoLog.error("GroupLogAdapter.getItemHeight, exception=" + e.toString());
		}
		return height;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getViewTypeCount keeps BaseAdapter's single type, so the list may pass in a view from
		// any kind of row. Each builder therefore reads the tagged holder's mType before reusing
		// convertView. A type with no branch below returns convertView unchanged.
		BuddyHistoryLogItem item = getItem(position);
		// Only OutOfMemoryError is caught here. In that case the method returns whatever
		// convertView held when building stopped.
		try {
			if(item.type == BuddyHistoryLogModel.ITEM_TYPE_DATE){
				convertView = getHistoryDateView(item, position, convertView);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALL
					|| item.type == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR
					|| item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL
					|| item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD
					|| item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD ){
				convertView = getHistoryLogView2(item, position, convertView);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_PIC){
				convertView = getIMPicView(item, position, convertView);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT){
				convertView = getIMView(item, position, convertView);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_INVITE){
				convertView = getBuddyInviteView(item, position, convertView);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BLANK_LAST){
				convertView = getLastBlankView(item, position, convertView);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_NOTIFY){
				convertView = getNotifyView(item, position, convertView);
			}
		} catch (OutOfMemoryError e) {
			ProtoLog.error("BuddyLogAdapter.getView, ex=" + e.getMessage());
		}
		return convertView;
	}
	
	/**
	 * Every row's tag is a subclass of this class. That lets each builder cast the tag to
	 * BaseViewHolder and check mType before casting to its own holder. mUid records whose row the
	 * view was inflated for, because that uid decided the left or right layout.
	 */
	public class BaseViewHolder{
		public int mType = 0;
		public int mUid = 0;
	}
	
	/**
	 * Shared by call, calendar, voice-mail and card rows. One layout carries both the call-style
	 * bubble and the card block, and binding toggles which parts are visible.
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
		
		public RelativeLayout mBuddyCardLayout = null;
		public ImageView mBCPortrait = null;
		public TextView mBCNick = null;
		public TextView mBCTitle = null;
		
		/**
		 * mIsLeft and mPos are written at the end of getHistoryLogView2. mIsLeft feeds the next
		 * reuse test, and playVMail copies mPos into mPosition.
		 */
		public boolean mIsLeft = true;
		public int mPos = 0;
	}
	
	/**
	 * Used by both text and picture rows. Text rows fill mAnimIcon and mText, picture rows fill
	 * mImage, and the fields for the other kind stay null.
	 */
	public class IMViewHolder extends BaseViewHolder {
		public ImageView mPortrait = null;
		public ImageView mImage = null; //小图片对应
		public GifImageView mAnimIcon = null; //大图片对应
		public LinkTextView mText = null;
		public RelativeLayout mBubbleLayout = null;
		public ImageView mIvRedPoint = null;
		public ImageView mIvFail = null;
		public ProgressBar mPb = null;
	}
	
	public class DateViewHolder extends BaseViewHolder{
		public TextView mTvDate = null;
	}
	
	public class BlankViewHolder extends BaseViewHolder{
		public RelativeLayout mRlBlank = null;
	}
	
	public class BuddyInviteHolder extends BaseViewHolder{
		public ImageView mPortrait = null;
		public TextView mText = null;
	}
	
	//群通知
	public class NotifyViewHolder extends BaseViewHolder{
		public TextView mTvContent = null;
	}

	//缓存好友消息
	private View getIMView(final BuddyHistoryLogItem item, int position, View convertView) {
		// A message whose uid equals the signed-in user's uid uses the right-hand layout; any
		// other uses the left.
		final int myUid = ProtoMyInfo.getInstance().getUid();
		IMViewHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT)
				viewHolder = (IMViewHolder)convertView.getTag();
		}
		// A new view is inflated when nothing reusable came in or when the recycled row belonged
		// to another uid, because the left and right layouts differ.
		if (viewHolder == null || viewHolder.mUid != item.uid || convertView == null){
			if(myUid == item.uid){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_im_right_item, null);
			}else{
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_im_left_item, null);
			}
			viewHolder = new IMViewHolder();
			viewHolder.mType = item.type;
			viewHolder.mUid = item.uid;
			viewHolder.mBubbleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bubble);
			viewHolder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			viewHolder.mAnimIcon = (GifImageView)convertView.findViewById(R.id.img_pic);
			viewHolder.mText = (LinkTextView)convertView.findViewById(R.id.tv_text);
			// Only web links react: they open WebActivity with the clicked text as the url extra.
			// Other link types are ignored.
			viewHolder.mText.setOnLinkClickListener(new LinkTextView.LinkClickListener() {
				@Override
				public void onTextLinkClick(View textView, String clickedString, int type) {
					switch (type) {
					case LinkTextView.LINK_TYPE_WEB://网页链接
						Intent intent = new Intent(mActivity, WebActivity.class);
						intent.putExtra("url", clickedString);
						mActivity.startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
			viewHolder.mIvRedPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			viewHolder.mIvFail = (ImageView)convertView.findViewById(R.id.img_send_fail);
			// Listeners made at inflation read their item from the view tag, not from a captured
			// variable. The tag is reset on every bind below, so a reused view acts on its current
			// item.
			viewHolder.mIvFail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BuddyHistoryLogItem item = (BuddyHistoryLogItem)v.getTag();
					onBtnFailClick(item);
				}
			});
			viewHolder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar3);
			viewHolder.mBubbleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bubble);
			viewHolder.mBubbleLayout.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				}
			});
		}
		// These tags are refreshed on every bind, including reuse. That is what keeps the
		// inflation-time listeners pointed at this item.
		viewHolder.mText.setTag(item);
		viewHolder.mIvFail.setTag(item);
		viewHolder.mBubbleLayout.setTag(viewHolder);
		//设置头像
		Bitmap b = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (b != null){
			// If the portrait has a live drawing-cache bitmap, it is recycled before the new
			// portrait bitmap is set.
			Bitmap bm = viewHolder.mPortrait.getDrawingCache();
			if(bm != null  &&  !bm.isRecycled()){
				bm.recycle();
			}
			viewHolder.mPortrait.setImageBitmap(b);
		}else{
			viewHolder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
		// A fresh listener is attached on every bind so it captures this item. The user's own
		// portrait opens SelfInfoActivity; any other opens BuddyInfoActivity with the uid extra.
		viewHolder.mPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.uid == myUid){
					Intent intent  = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					mActivity.startActivity(intent);
				}
			}
		});
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT){
			// Text that AnimIconHepler maps to an animated icon resource is shown as a GIF, with
			// the bubble background removed. Any other text goes into the link-aware text view on
			// a left or right bubble chosen by direction.
			if(isIcon(item.msgFile)){
				Bitmap oldbm = viewHolder.mAnimIcon.getDrawingCache();
				if(oldbm != null  &&  !oldbm.isRecycled()){
					oldbm.recycle();
				}
				viewHolder.mAnimIcon.setVisibility(View.VISIBLE);
				viewHolder.mText.setVisibility(View.GONE);
				viewHolder.mAnimIcon.setImageResource(AnimIconHepler.getAnimIconResId(item.msgFile));
				viewHolder.mBubbleLayout.setBackgroundDrawable(null);
			}else{
				if(item.dir == MsgInfo.CHAT_DIR_OUT){
					viewHolder.mBubbleLayout.setBackgroundResource(R.drawable.selector_history_log_right_bg);
				}else{
					viewHolder.mBubbleLayout.setBackgroundResource(R.drawable.selector_history_log_left_bg);
				}
				viewHolder.mAnimIcon.setVisibility(View.GONE);
				viewHolder.mText.setVisibility(View.VISIBLE);
				viewHolder.mText.setText(item.msgFile);
				// The links are parsed from the same string just set as text, so hasLinks below
				// reflects this message.
				viewHolder.mText.parseLinks(item.msgFile);
				// When links are found, the text view gets the local link movement method and is
				// marked not clickable as a whole.
				if(viewHolder.mText.hasLinks()){
					viewHolder.mText.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance_2());
					viewHolder.mText.setClickable(false);
				}
				//长按
				viewHolder.mText.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
				        if(mActivity != null){
				        	mActivity.onListItemLongClick(item);
				        }
						// Returns false, so the long press is not reported as consumed. The
						// picture rows return true instead.
						return false;
					}
				});
			}
			// Sending shows the spinner, a failed send shows the fail icon, and a sent message
			// hides both. Any other status leaves the two views as the previous binding left them.
			if(item.status == ProtoConst.MsgStatus.STATUS_SENDING){
				viewHolder.mPb.setVisibility(View.VISIBLE);
				viewHolder.mIvFail.setVisibility(View.GONE);
			}
			else if(item.status == ProtoConst.MsgStatus.STATUS_SEND_FAIL){
				viewHolder.mPb.setVisibility(View.GONE);
				viewHolder.mIvFail.setVisibility(View.VISIBLE);
			}else if(item.status == ProtoConst.MsgStatus.STATUS_SEND){
				viewHolder.mPb.setVisibility(View.GONE);
				viewHolder.mIvFail.setVisibility(View.GONE);
			}
		}
		// mType is written again so the next reuse check sees the type this view now shows.
		viewHolder.mType = item.type;
		convertView.setTag(viewHolder);
		mCachedItemViews.put(position, convertView);
		return convertView;
	}
	
	//缓存好友邀请、建议消息
	private View getBuddyInviteView(final BuddyHistoryLogItem item, int position, View convertView) {
		final int myUid = ProtoMyInfo.getInstance().getUid();
		BuddyInviteHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_INVITE)
				viewHolder = (BuddyInviteHolder)convertView.getTag();
		}
		// Reuse also requires the same uid, as in the message rows, even though this row has a
		// single layout.
		if (viewHolder == null || viewHolder.mUid != item.uid || convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_invite, null);
			viewHolder = new BuddyInviteHolder();
			viewHolder.mType = item.type;
			viewHolder.mUid = item.uid;
			viewHolder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			viewHolder.mText = (TextView)convertView.findViewById(R.id.tv_text);
		}
		viewHolder.mText.setTag(item);
		//设置头像
		Bitmap b = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (b != null){
			viewHolder.mPortrait.setImageBitmap(b);
		}else{
			viewHolder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
		viewHolder.mPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.uid == myUid){
					Intent intent  = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					mActivity.startActivity(intent);
				}
			}
		});
		// Joins the name that DisplayHelper.preferToRemark returns for the uid with the invite
		// string resource.
		String text = DisplayHelper.preferToRemark(mActivity, item.uid)
				+ mActivity.getResources().getString(R.string.str_buddy_invite);
		viewHolder.mText.setText(text);
		viewHolder.mType = item.type;
		convertView.setTag(viewHolder);
		mCachedItemViews.put(position, convertView);
		return convertView;
	}
	
	private View getNotifyView(BuddyHistoryLogItem item, int position, View convertView) {
		NotifyViewHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_NOTIFY){
				viewHolder = (NotifyViewHolder)convertView.getTag();
			}
		}
		// Notices have no left or right side, so any recycled notice view is reused regardless of
		// uid.
		if (viewHolder == null || convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_group_log_member_change_item, null);
			viewHolder = new NotifyViewHolder();
			viewHolder.mType = BuddyHistoryLogModel.ITEM_TYPE_NOTIFY;
			viewHolder.mTvContent = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		}
		if(viewHolder != null){
			// The notice text comes straight from msgFile.
			String txt = item.msgFile;
			viewHolder.mTvContent.setText(txt);
		}
		mCachedItemViews.put(position, convertView);
		return convertView;
	}

	/**
	 * Only text and picture items react here; any other type does nothing.
	 */
	private void onBtnFailClick(BuddyHistoryLogItem item) {
		if (item.type == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT){
			//重发
			if(mActivity != null){
				mActivity.resendText(item.uuid, item.msgFile);
			}
		}else if (item.type == BuddyHistoryLogModel.ITEM_TYPE_PIC){
			// For pictures, the same fail icon means different things depending on the sender. The
			// user's own pictures are resent, and received pictures are downloaded again.
			final int myUid = ProtoMyInfo.getInstance().getUid();
			if(mActivity != null){
				if(item.uid == myUid){
					mActivity.resendPicture(item.msgFile);
				}else{
					mActivity.downloadPic(item.msgFile);
				}
			}
		}
	}
	
	//私信
	private View getIMPicView(final BuddyHistoryLogItem item, int position, View convertView) {
		final int myUid = ProtoMyInfo.getInstance().getUid();
		IMViewHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_PIC)
				viewHolder = (IMViewHolder)convertView.getTag();
		}
		// Same reuse rule as text rows: a matching type and the same uid, since the left and right
		// picture layouts differ.
		if (viewHolder == null || viewHolder.mUid != item.uid || convertView == null){
			if(myUid == item.uid){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_pic_right_item, null);
			}else{
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_pic_left_item, null);
			}
			viewHolder = new IMViewHolder();
			viewHolder.mType = item.type;
			viewHolder.mUid = item.uid;
			viewHolder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			viewHolder.mImage = (ImageView)convertView.findViewById(R.id.img_pic);
			// The touch listener runs before the click listener. It swaps in the pressed bubble
			// frame and, on ACTION_UP, stores the raw tap point that the click listener below
			// passes to showBigImage.
			viewHolder.mImage.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return onImageTouch(v, event);
				}
			});
			// Reads mClickX and mClickY, shared by all picture rows, so the click relies on the
			// preceding ACTION_UP having stored them.
			viewHolder.mImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BuddyHistoryLogItem tagItem = (BuddyHistoryLogItem)v.getTag();
					boolean isLeft = true;
					if (tagItem.uid == ProtoMyInfo.getInstance().getUid()) isLeft = false;
					showBigImage(tagItem.msgFile, 
							tagItem.uid, mClickX, mClickY, isLeft);
				}
			});
			viewHolder.mImage.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					BuddyHistoryLogItem item = (BuddyHistoryLogItem)v.getTag();
			        if(mActivity != null){
			        	mActivity.onListItemLongClick(item);
			        }
					// Returns true, so the long press is consumed and no click follows it.
					return true;
				}
			});
			viewHolder.mIvRedPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			viewHolder.mIvFail = (ImageView)convertView.findViewById(R.id.img_send_fail);
			viewHolder.mIvFail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BuddyHistoryLogItem item = (BuddyHistoryLogItem)v.getTag();
					onBtnFailClick(item);
				}
			});
			viewHolder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar3);
		}
		// Tags are refreshed before showImPicture starts loading, because its failure callback
		// reads the item back from the ImageView tag.
		viewHolder.mImage.setTag(item);
		viewHolder.mIvFail.setTag(item);
		//设置头像
		Bitmap b = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (b != null){
			Bitmap bm = viewHolder.mPortrait.getDrawingCache();
			if(bm != null  &&  !bm.isRecycled()){
				bm.recycle();
			}
			viewHolder.mPortrait.setImageBitmap(b);
		}else{
			viewHolder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
		viewHolder.mPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.uid == myUid){
					Intent intent  = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					mActivity.startActivity(intent);
				}
			}
		});
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_PIC){
			// The spinner and fail icon are set first. Then any live drawing-cache bitmap is
			// released and the picture starts loading asynchronously.
			setPictureDownloadView(item, viewHolder);
			Bitmap oldbm = viewHolder.mImage.getDrawingCache();
			if(oldbm != null  &&  !oldbm.isRecycled()){
				oldbm.recycle();
			}
			viewHolder.mImage.setVisibility(View.VISIBLE);
			showImPicture(viewHolder, item);
		}
		convertView.setTag(viewHolder);
		mCachedItemViews.put(position, convertView);
		return convertView;
	}
	
	//显示图片
	private void showImPicture(final IMViewHolder vh, final BuddyHistoryLogItem item) {
		// On success, Universal Image Loader sets the bitmap on the view itself, which is why
		// onLoadingComplete is empty.
		String uri = IMPictureService.getInstance().getBubbleImagePath(item.msgFile, false);
		uri = "file://" + uri;
		ImageLoader.getInstance().displayImage(uri, vh.mImage, mOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String msg = "null";
				if(failReason.getCause() != null && failReason.getCause().getMessage() != null)
					msg = failReason.getCause().getMessage();
				ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri=" + imageUri + ", " + msg);
				// The failure path is skipped when the callback has no view. The item comes from
				// the ImageView tag, which was set before loading began.
				ImageView iv = (ImageView)view;
				if(iv != null){
					BuddyHistoryLogItem item = (BuddyHistoryLogItem)iv.getTag();
					boolean isLeft = true;
					if (item.uid == ProtoMyInfo.getInstance().getUid()) isLeft = false;
					// Takes the name after the last slash: for example, /a/b/abc.jpg gives
					// abc.jpg, which getBigPicFilePath turns into the big-picture path for this
					// side.
					String picName = item.msgFile.substring(item.msgFile.lastIndexOf("/") + 1);
					String inputFile = ImageService.getInstance().getBigPicFilePath(picName, isLeft);
					// msgFile is copied to the big-picture path only when getBigPicFilePath
					// returns a path.
					if(inputFile != null)
						ImageService.getInstance().copyImageFile(item.msgFile, inputFile);
					// Falls back to a bubble-framed bitmap built from msgFile. If that is also
					// null, the side's default picture resource is shown.
					Bitmap picBm = ImageService.getInstance().getBubbleFrameImage(item.msgFile, isLeft, false);
					int resId = R.drawable.im_default_pic_left;
					if (isLeft == false) resId = R.drawable.im_default_pic_right;
					if( picBm != null){
						iv.setImageBitmap(picBm);
					}else{
						Bitmap resBmp = ImageService.readBitMap(TopcallApplication.context(), resId);
						iv.setImageBitmap(resBmp);
					}
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
		});
	}

	/**
	 * Raw screen coordinates of the last ACTION_UP on a picture whose bubble bitmap loaded. They
	 * are shared across all picture rows.
	 */
	private float mClickX, mClickY;
	
	/**
	 * When the picture file is missing, ACTION_DOWN asks the activity to download it unless the
	 * item's status is 13. Every event then returns true, which consumes the gesture, so neither
	 * click nor long click follows.
	 */
	private boolean onImageTouch(View v, MotionEvent event){
		BuddyHistoryLogItem item = (BuddyHistoryLogItem) v.getTag();
		boolean isLeft = true;
		if (item.uid == ProtoMyInfo.getInstance().getUid()) isLeft = false;
		File f = new File(item.msgFile);
		if(f.exists() == false){
			if (event.getAction() == MotionEvent.ACTION_DOWN	&&  item.status != 13){
				downloadPic(item.msgFile);
			}
			return true;
		}
		Bitmap bm;
		// With the file present, DOWN shows the pressed frame and UP and CANCEL restore the normal
		// one; UP also records the tap point. If the bitmap is null, the method returns true and
		// consumes the event.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			bm = getPicBitmap(item.msgFile, isLeft, true);
			if(bm != null)
				((ImageView) v).setImageBitmap(bm);
			else
				return true;
			break;
		case MotionEvent.ACTION_UP:
			bm = getPicBitmap(item.msgFile, isLeft, false);
			if(bm != null){
				((ImageView) v).setImageBitmap(bm);
				mClickX = event.getRawX();
				mClickY = event.getRawY();
			}
			else
				return true;
			break;
		case MotionEvent.ACTION_CANCEL:
			bm = getPicBitmap(item.msgFile, isLeft, false);
			if(bm != null)
				((ImageView) v).setImageBitmap(bm);
			else
				return true;
			break;
		}
		return false;//继续给父view执行onClick
	}
	
	private void downloadPic(String picPath){
		ProtoMyInfo.getInstance().getUid();
		if(mActivity != null){
			mActivity.downloadPic(picPath);
		}
	}
	
	//获取有气泡气泡方块
	private Bitmap getPicBitmap(String picFile, boolean isLeft, boolean isPressed) {
		File file = new File(picFile);
		Bitmap picBm = null;
		// Returns null when the file does not exist, without asking ImageService.
		if( file.exists()){
			picBm = ImageService.getInstance().getBubbleFrameImage(picFile, isLeft, isPressed);
		}
		return picBm;
	}

	//缓存通话记录、围绕两者视图
	private View getHistoryLogView2(final BuddyHistoryLogItem item, int position, View convertView) {
		final int myUid = ProtoMyInfo.getInstance().getUid();
		LogViewHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			// Any of the five call-style types can supply a holder, because all of them share
			// LogViewHolder and the same pair of layouts.
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR
				|| baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_CALL
				|| baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL
				|| baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD
				|| baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD)
				viewHolder = (LogViewHolder)convertView.getTag();
		}
		// Right side means the item's uid is the signed-in user's. mIsLeft stores this for the
		// next reuse test.
		boolean isLeft = true;
		if(myUid == item.uid)
			isLeft = false;	
		// A holder is reused only for a row on the same side. Card rows (7 and 12) always get a
		// fresh view, and a view last bound to one is always re-inflated, so a card row never
		// shares its view with another row.
		if (viewHolder == null || convertView == null || viewHolder.mIsLeft != isLeft
				|| item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD || item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD
				|| viewHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD 
				|| viewHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD){
			// Both layouts must provide every id looked up below, including the card block,
			// because one holder serves all five types.
			if(myUid == item.uid){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_right_item, null);
			}else{
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_left_item, null);
			}
			
			viewHolder = new LogViewHolder();
			//语音通话和视频通话类的内容
			viewHolder.mDuration = (TextView)convertView.findViewById(R.id.tv_duration);
			viewHolder.mIvIcon = (ImageView)convertView.findViewById(R.id.img_icon_status);
			viewHolder.mIvRedPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			viewHolder.mIvFail = (ImageView)convertView.findViewById(R.id.img_send_fail);
			viewHolder.mPb = (ProgressBar)convertView.findViewById(R.id.progressBar3);
			viewHolder.mPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
			viewHolder.mBubbleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bubble);
			//buddy card view
			viewHolder.mBuddyCardLayout = (RelativeLayout)convertView.findViewById(R.id.rl_buddy_card);
			viewHolder.mBCNick = (TextView)convertView.findViewById(R.id.tv_buddy_card_nick);
			viewHolder.mBCPortrait = (ImageView)convertView.findViewById(R.id.img_buddy_card);
			//buddy card bubble
			viewHolder.mBubbleLayout.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				}
			});
			
			// Set once per inflated view. It reads the holder from the bubble tag, which is
			// refreshed on every bind, and passes it to onListItemClick.
			viewHolder.mBubbleLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogViewHolder holder = (LogViewHolder)v.getTag();
					onListItemClick(holder);
				}
			});
			viewHolder.mBCTitle = (TextView)convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}
		// For every type but voice mail (4) and cards (7 and 12), the progress bar is detached from
		// the bubble; a voice-mail download adds it back. Removing a view that is no longer a
		// child has no effect.
		if(item.type != BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL && item.type != BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD && item.type != BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD)
			viewHolder.mBubbleLayout.removeView(viewHolder.mPb);
		//bubble打Tag
		viewHolder.mBubbleLayout.setTag(viewHolder);
		//在通话和视频通话的前边显示图标
		Drawable iconDrawable = null;
		// Titles start from the normal selector. Only a missed incoming call switches the title to
		// red, and the title colour is what the duration text uses.
		ColorStateList titleColor,  timeColor;
		titleColor = mResources.getColorStateList(R.color.selector_call_list_title_normal);
		timeColor = mResources.getColorStateList(R.color.selector_call_list_time_normal);
		//设置日历歌曲、语音通话和视频通话字体颜色
		if(myUid == item.uid){
			titleColor = mResources.getColorStateList(R.color.selector_call_list_title_normal);
			timeColor = mResources.getColorStateList(R.color.selector_call_list_time_normal);
		}else{
			titleColor = mResources.getColorStateList(R.color.selector_call_list_title_normal);
			timeColor = mResources.getColorStateList(R.color.selector_call_list_time_normal);
		}
		
		// The calendar icon points by direction: incoming uses the left icon, anything else the
		// right.
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR){
			if (item.dir == CalendarItem.DIR_IN ){
				iconDrawable = mResources.getDrawable(R.drawable.icon_calendar_left);
			}else{
				iconDrawable = mResources.getDrawable(R.drawable.icon_calendar_right);
			}
			viewHolder.mBuddyCardLayout.setVisibility(View.GONE);
		}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALL){
			// For the icon, an incoming call whose status is anything but done counts as missed
			// and gets icon_call_missed and a red title. Other incoming calls and all outgoing
			// calls get icon_call.
			if (item.status != CallLogInfo.CHAT_STATUS_DONE  &&  item.dir == CallLogInfo.CHAT_DIR_IN){
				iconDrawable = mResources.getDrawable(R.drawable.icon_call_missed);
				titleColor = mResources.getColorStateList(R.color.selector_call_list_title_red);
			}else if (item.dir == CallLogInfo.CHAT_DIR_IN){
				iconDrawable = mResources.getDrawable(R.drawable.icon_call);
			}else{
				iconDrawable = mResources.getDrawable(R.drawable.icon_call);
			}
			viewHolder.mBuddyCardLayout.setVisibility(View.GONE);
		}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
			if (item.dir == MsgInfo.CHAT_DIR_IN ){
				iconDrawable = mResources.getDrawable(R.drawable.icon_sonic_strong_left);
			}else{
				iconDrawable = mResources.getDrawable(R.drawable.icon_sonic_strong_right);
			}
			viewHolder.mBuddyCardLayout.setVisibility(View.GONE);
		}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD){
			// Card rows hide the call icon and duration and show the card block, with the nickname
			// from content and the carded user's portrait. The nick view's tag carries the item,
			// and onListItemClick and onBtnFail fall back to it.
			viewHolder.mBuddyCardLayout.setVisibility(View.VISIBLE);
			viewHolder.mBCNick.setText(item.content);
			viewHolder.mBCNick.setTag(item);
			viewHolder.mIvRedPoint.setVisibility(View.GONE);
			Bitmap b = ImageService.getInstance().getSmallCicleImage(item.buddycard_uid, true);
			if (b != null){
				viewHolder.mBCPortrait.setImageBitmap(b);
			}else{
				viewHolder.mBCPortrait.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.portrait_default));
			} 
			// For outgoing buddy cards, status 1 shows the spinner and status 3 the fail icon.
			// Incoming cards show neither.
			if(item.dir == ProtoBuddyCardInfo.CHAT_DIR_OUT){
				if(item.status == 1){
					viewHolder.mPb.setVisibility(View.VISIBLE);
					viewHolder.mIvFail.setVisibility(View.GONE);
				}else if(item.status == 3){
					viewHolder.mIvFail.setTag(viewHolder);
					viewHolder.mIvFail.setVisibility(View.VISIBLE);
					viewHolder.mPb.setVisibility(View.GONE);
				}else{
					viewHolder.mIvFail.setVisibility(View.GONE);
					viewHolder.mPb.setVisibility(View.GONE);
				}
			}else{
				viewHolder.mIvFail.setVisibility(View.GONE);
				viewHolder.mPb.setVisibility(View.GONE);
			}
			viewHolder.mDuration.setVisibility(View.GONE);
			viewHolder.mIvIcon.setVisibility(View.GONE);
			viewHolder.mBCNick.setTag(item);
		}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD){
			viewHolder.mBuddyCardLayout.setVisibility(View.VISIBLE);
			viewHolder.mBCNick.setText(item.content);
			viewHolder.mBCNick.setTag(item);
			viewHolder.mIvRedPoint.setVisibility(View.GONE);
			// Group cards take their picture from the group id, falling back to the default group
			// portrait.
			Bitmap b = ImageService.getInstance().getSmallImage(item.gid);
			if (b != null){
				viewHolder.mBCPortrait.setImageBitmap(b);
			}else{
				viewHolder.mBCPortrait.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.public_group_portrait_default));
			}
			// Outgoing group cards use the message status constants: sending shows the spinner and
			// a failed send the fail icon.
			if(item.dir == MsgInfo.CHAT_DIR_OUT){
				if(item.status == ProtoConst.MsgStatus.STATUS_SENDING){
					viewHolder.mPb.setVisibility(View.VISIBLE);
					viewHolder.mIvFail.setVisibility(View.GONE);
				}else if(item.status == ProtoConst.MsgStatus.STATUS_SEND_FAIL){
					viewHolder.mIvFail.setTag(viewHolder);
					viewHolder.mIvFail.setVisibility(View.VISIBLE);
					viewHolder.mPb.setVisibility(View.GONE);
				}else{
					viewHolder.mIvFail.setVisibility(View.GONE);
					viewHolder.mPb.setVisibility(View.GONE);
				}
			}else{
				viewHolder.mIvFail.setVisibility(View.GONE);
				viewHolder.mPb.setVisibility(View.GONE);
			}
			viewHolder.mDuration.setVisibility(View.GONE);
			viewHolder.mIvIcon.setVisibility(View.GONE);
			viewHolder.mBCNick.setTag(item);
			viewHolder.mBCTitle.setText(mActivity.getResources().getString(R.string.str_group_card));
		}
		// Only calendar, call and voice-mail rows set an icon, so only they tag mIvIcon. Card rows
		// are always freshly inflated, so their icon tag stays null and the handlers read the item
		// from mBCNick instead.
		if(iconDrawable != null){
			viewHolder.mIvIcon.setImageDrawable(iconDrawable);
			viewHolder.mIvIcon.setTag(item);
		}
		
		// Voice mail derives its state in setVMailBubbleStatus, and cards keep the state chosen
		// above. Calls and calendar entries hide the red point, fail icon and spinner.
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
			setVMailBubbleStatus(item, viewHolder);
		}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD 
				|| item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD){
		}else{
			viewHolder.mIvRedPoint.setVisibility(View.GONE);
			viewHolder.mIvFail.setVisibility(View.GONE);
			viewHolder.mPb.setVisibility(View.GONE);
		}
		//失败提示图片控件打tag
		viewHolder.mIvFail.setTag(viewHolder);
		//按钮控件添加监听
		viewHolder.mIvFail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogViewHolder holder = (LogViewHolder)v.getTag();
				onBtnFail(holder);
			}
		});
		//设置显示文字
		viewHolder.mDuration.setTextColor(titleColor);
		viewHolder.mDuration.setText(item.content);
		// A call with missed status appends the count. For example, content "Voice call" with
		// count 3 becomes "Voice call, 3" followed by the str_times string.
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALL && item.status == CallLogInfo.CHAT_STATUS_MISSED){//显示内容及次数
			String c = item.content;
			c += ", ";
			c += item.count;
			c += mActivity.getResources().getString(R.string.str_times);
			viewHolder.mDuration.setText(c);
		}
		//设置头像
		Bitmap b = ImageService.getInstance().getSmallCicleImage(item.uid, true);
		if (b != null){
			Bitmap bm = viewHolder.mPortrait.getDrawingCache();
			if(bm != null  &&  !bm.isRecycled()){
				bm.recycle();
			}
			viewHolder.mPortrait.setImageBitmap(b);
		}else{
			viewHolder.mPortrait.setImageDrawable(mResources.getDrawable(R.drawable.portrait_default));
		}
		viewHolder.mPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.uid == myUid){
					Intent intent  = new Intent(mActivity, SelfInfoActivity.class);
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
					intent.putExtra("uid", item.uid);
					mActivity.startActivity(intent);
				}
			}
		});
		
		//根据左边或者右边，调整bubble、消息、上传失败等位置的左右，方便适配
		setBubbleLayout(myUid, item, viewHolder);
		
		// Runs when this row shows the voice mail currently being played or fetched.
		if(mPlayingVMail != null && item.msgFile.equals(mPlayingVMail) && item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
			ProtoLog.log("BuddyLogActivity.getHistoryLogView2, item.msgFile=mPlayingVMail, mPlayingVMail=" + mPlayingVMail);
			// mHolder is re-pointed at this holder so the animation and its later stop act on the
			// icon now on screen, not on a view that may have been recycled.
			mHolder = viewHolder;
			File f = new File(mPlayingVMail);
			// The animation is posted 500 ms later through mHandler, and startPlayAnimation checks
			// again that the holder's icon still shows mPlayingVMail.
			if(f.exists() || item.status == 12){//正在播放的消息先显示播放状态，值为12
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startPlayAnimation();
					}
				}, 500);
			}
		}
		// Recording type, side and position is what lets the next reuse test and playVMail work on
		// this view.
		viewHolder.mType = item.type;
		viewHolder.mIsLeft = isLeft;
		viewHolder.mPos = position;
		//缓存这个item的view
		mCachedItemViews.put(position, convertView);
		return convertView;
	}
	
	private void setVMailBubbleStatus(BuddyHistoryLogItem item, LogViewHolder viewHolder) {
		// The red point is managed here only for incoming mail: it shows while the read state is
		// new or unread.
		if( item.dir == MsgInfo.CHAT_DIR_IN){
			if (item.read == MsgInfo.STATUS_NEW || item.read == MsgInfo.STATUS_UNREAD)
				//显示红点
				viewHolder.mIvRedPoint.setVisibility(View.VISIBLE);
			else
				//隐藏红点
				viewHolder.mIvRedPoint.setVisibility(View.GONE);
		}
		// Progress shows while the item is sending and uploading, or while it is downloading, in
		// either direction.
		if ( (item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD  && item.status == ProtoConst.MsgStatus.STATUS_SENDING) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING){
			//显示加载
			if (viewHolder.mPb.getParent() == null) {
				viewHolder.mBubbleLayout.addView(viewHolder.mPb);
			}
			viewHolder.mPb.setVisibility(View.VISIBLE);
			viewHolder.mIvRedPoint.setVisibility(View.GONE);
		}else{
			viewHolder.mPb.setVisibility(View.GONE);
			viewHolder.mBubbleLayout.removeView(viewHolder.mPb);
		}
		// A sending item whose upload failed, or any failed download, shows the fail icon. The
		// spinner and red point are hidden and the spinner is detached.
		if ( (item.status == ProtoConst.MsgStatus.STATUS_SENDING && item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD_FAIL)  || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL){
			//失败提示、重新获取提示
			viewHolder.mPb.setVisibility(View.GONE);
			viewHolder.mIvRedPoint.setVisibility(View.GONE);
			viewHolder.mBubbleLayout.removeView(viewHolder.mPb);
			viewHolder.mIvFail.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mIvFail.setVisibility(View.GONE);
		}
	}

	//根据左边或者右边，调整bubble、消息、上传失败等位置的左右，方便适配
	private void setBubbleLayout(int myUid, BuddyHistoryLogItem item, LogViewHolder holder){
		// New LayoutParams are built on every bind because RelativeLayout rules added to a params
		// object stay on it. Reusing the views' current params would carry over rules from a row
		// on the other side.
		int margin10dp = (int)mResources.getDimension( R.dimen.margin_10dp);
		int margin16dp = (int)mResources.getDimension( R.dimen.margin_16dp);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL );
		iconParams.leftMargin = margin10dp;
		
		RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		durationParams.addRule(RelativeLayout.CENTER_VERTICAL );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		params.topMargin = margin10dp;
		params.bottomMargin = margin10dp;
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Right side: the bubble sits left of the portrait with a 16dp right margin. For types
		// other than voice mail, the duration follows tv_space_left and the icon follows the
		// duration.
		if(myUid == item.uid){
			if(item.type != BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
				durationParams.addRule(RelativeLayout.RIGHT_OF ,R.id.tv_space_left);
				iconParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration);
			}
			params.addRule(RelativeLayout.LEFT_OF,R.id.img_portrait);
			params.rightMargin = margin16dp;
			if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR){
				params.leftMargin = (int)mResources.getDimension( R.dimen.margin_16dp);
			}
		}else{
			durationParams.addRule(RelativeLayout.RIGHT_OF ,R.id.img_icon_status);
			durationParams.leftMargin = margin10dp;
			params.addRule(RelativeLayout.RIGHT_OF ,R.id.img_portrait);
			params.leftMargin = (int)mResources.getDimension( R.dimen.margin_16dp);
			if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR){
				params.rightMargin = (int)mResources.getDimension( R.dimen.margin_16dp);
			}
		}
		// Voice-mail bubbles get a width from their duration. On the right side, the icon pins to
		// the bubble's right edge and the duration sits to its left.
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
			params.width = getBubbleWidth(item.duration);
			if(myUid == item.uid){
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iconParams.rightMargin = margin10dp;
				durationParams.addRule(RelativeLayout.LEFT_OF ,R.id.img_icon_status);
			}
		}
		
		// The red point sits beside the bubble on the side facing the row's centre, 10dp from the
		// top and 15dp from the bubble.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		params2.topMargin = margin10dp;
		if(myUid == item.uid){
			params2.addRule(RelativeLayout.LEFT_OF,R.id.rl_bubble);
			params2.rightMargin = (int)mResources.getDimension( R.dimen.margin_15dp);
		}else{
			params2.addRule(RelativeLayout.RIGHT_OF ,R.id.rl_bubble);
			params2.leftMargin = (int)mResources.getDimension( R.dimen.margin_15dp);
		}
		
		// The fail icon sits beside the bubble on the same side as the red point, centred
		// vertically and 16dp away.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		if(myUid == item.uid){
			params3.addRule(RelativeLayout.LEFT_OF,R.id.rl_bubble);
			params3.rightMargin = (int)mResources.getDimension( R.dimen.margin_16dp);
			params3.addRule(RelativeLayout.CENTER_VERTICAL );
		}else{
			params3.addRule(RelativeLayout.RIGHT_OF ,R.id.rl_bubble);
			params3.leftMargin = (int)mResources.getDimension( R.dimen.margin_16dp);
			params3.addRule(RelativeLayout.CENTER_VERTICAL );
		}
		
		// Each view gets its own params object, because a LayoutParams instance belongs to one
		// view.
		holder.mIvIcon.setLayoutParams(iconParams);
		holder.mDuration.setLayoutParams(durationParams);
		holder.mBubbleLayout.setLayoutParams(params);
		holder.mIvRedPoint.setLayoutParams(params2);
		holder.mIvFail.setLayoutParams(params3);
	}
	
	private View getHistoryDateView(BuddyHistoryLogItem item, int position, View convertView) {
		DateViewHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_DATE)
				viewHolder = (DateViewHolder)convertView.getTag();
		}
		if (viewHolder == null || convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_history_date, null);
			viewHolder = new DateViewHolder();
			viewHolder.mTvDate = (TextView)convertView.findViewById(R.id.tv_date);
			viewHolder.mType = BuddyHistoryLogModel.ITEM_TYPE_DATE;
			convertView.setTag(viewHolder);
		}
		// An item whose createTs is LONG_TIME_SEPARATOR shows an empty date line instead of its
		// content.
		if(item.createTs == BuddyHistoryLogModel.LONG_TIME_SEPARATOR)
			viewHolder.mTvDate.setText("");
		else
			viewHolder.mTvDate.setText(item.content);
		//缓存此行、此类型Item
		mCachedItemViews.put(position, convertView);
		return convertView;
	}
	
	//判断是否显示下载进度条
	private void setPictureDownloadView(final BuddyHistoryLogItem item, IMViewHolder viewHolder) {
		// Uses the same rules as setVMailBubbleStatus, without the red point and without detaching
		// the spinner: progress while a sending item uploads or while downloading.
		if( (item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD  && item.status == ProtoConst.MsgStatus.STATUS_SENDING) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING){//第一次下载文件
			//显示加载
			viewHolder.mPb.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mPb.setVisibility(View.GONE);
		}
		// A failure state hides the spinner even when the first check just showed it.
		if ((item.status == ProtoConst.MsgStatus.STATUS_SENDING && item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD_FAIL) || item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL){
			//失败提示、重新获取提示
			viewHolder.mPb.setVisibility(View.GONE);
			viewHolder.mIvFail.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mIvFail.setVisibility(View.GONE);
		}
	}

	private View getLastBlankView(BuddyHistoryLogItem item, int position, View convertView) {
		BlankViewHolder viewHolder = null;
		if (convertView != null){
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			if(baseHolder.mType == BuddyHistoryLogModel.ITEM_TYPE_BLANK_LAST)
				viewHolder = (BlankViewHolder)convertView.getTag();
		}
		if (viewHolder == null || convertView == null){
			// The blank row is a placeholder inflated from its layout; nothing is bound to it.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_buddy_log_last_blank, null);
			viewHolder = new BlankViewHolder();
			viewHolder.mType = BuddyHistoryLogModel.ITEM_TYPE_BLANK_LAST;
			convertView.setTag(viewHolder);
		}
		//缓存此行、此类型Item
		mCachedItemViews.put(position, convertView);
		return convertView;
	}
	
	public void onListItemClick(final LogViewHolder holder) {
		if(holder == null)
			return;
		// Call, calendar and voice-mail rows carry the item on the icon; card rows fall back to
		// the nick view's tag.
		BuddyHistoryLogItem item = (BuddyHistoryLogItem)holder.mIvIcon.getTag();
		if(item == null)
			item = (BuddyHistoryLogItem)holder.mBCNick.getTag();
		// Any running animation is stopped before acting. stopPlayAnimation does nothing unless
		// mHolder's item matches mPlayingVMail, and on a match it clears both.
		stopPlayAnimation(mPlayingVMail);
		if(item != null){
			// Tapping an incoming call calls the buddy back. Outgoing call and calendar taps only
			// stop the animation.
			if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALL && item.dir == CallLogInfo.CHAT_DIR_IN){
				if(mActivity != null)
					mActivity.onBtnCall(item.uid);
			}else if(CallService.getInstance().isTalking() && item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
				PopupUI.getInstance().showToast(TopcallApplication.context(),
						mActivity.getResources().getString(R.string.str_no_play_in_call), 2000);
				return;
			}else {
				if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL){
					// A voice mail that is still downloading ignores the tap.
					if(item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING){
						ProtoLog.log("BuddyLogAdapter.onListItemClick, click downloading file");
						return;
					}
					// The playing file and holder are set before playVMail so that a rebind in
					// getHistoryLogView2, or startPlayAnimation, can match this row.
					mPlayingVMail = item.msgFile;
					mHolder = holder;
					playVMail(holder);
				}
				//buddy card click
				if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD){
					if(mActivity != null)
						mActivity.onBuddyCardClick(item.buddycard_uid);
				}
				//group card click
				if(item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD){
					if(mActivity != null)
						mActivity.onGroupCardClick(item.gid);
				}
			}
		}
	}
	
	private void playVMail(final LogViewHolder holder) {
		
		// Relies on the icon tag, which only calendar, call and voice-mail rows set. Without it
		// the method logs and returns.
		BuddyHistoryLogItem item = (BuddyHistoryLogItem)holder.mIvIcon.getTag();
		if(item == null){
			ProtoLog.error("BuddyLogAdapter.playVMail, item == null");
			return;
		}
			
		// The same downloading check as onListItemClick, repeated for callers that reach this
		// method another way.
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL && item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOADING){
			ProtoLog.log("BuddyLogAdapter.playVMail, can not click when downloading");
			return;
		}
		if (item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL
				&& item.msgFile != null && item.msgFile.length() > 0) {
			File f = new File(item.msgFile);
			//文件不存在，重新获取
			if(f.exists() == false){
				if(mActivity != null){
					mActivity.downloadVMail(item.msgFile, holder.mIvIcon, item.dir, item.duration);
					mPosition = holder.mPos;
				}
			}else{
				ProtoLog.log("BuddyHistoryLogAdapter.playVMail, play voice mail=" + item.msgFile
						+ ", text=" + holder.mDuration.getText().toString());
				if(mActivity != null){
					MsgInfo info = MsgLogService.getInstance().getMsgInfo(item.uid, item.msgFile);
					// Incoming unread mail is marked read in the stored message, in
					// VoiceMailService, in the model and on screen before playback starts.
					if( item.dir == MsgInfo.CHAT_DIR_IN){
						if(item.read != MsgInfo.STATUS_READ){
							info.read = MsgInfo.STATUS_READ;
							//更新通知
							VoiceMailService.getInstance().onVoiceMailStatusChange(info);
							//更新缓存
							mModel.updateDisplayVMailStatus(info.file, info.status, info.fileStatus, info.read);
							//更新界面
							notifyDataSetChanged();
							//隐藏红点
							if (holder.mIvRedPoint != null)
								holder.mIvRedPoint.setVisibility(View.GONE);
						}
					}
					// mPosition is recorded just before playback is handed to the activity, along
					// with the icon and red-point views.
					mPosition = holder.mPos;
					mActivity.playFile(item.msgFile, item.tx, holder.mIvIcon, holder.mIvRedPoint, item.dir, item.duration);
				}
			}
		}
	}
	
	private void onBtnFail(LogViewHolder holder){
		// Same lookup as onListItemClick: the icon tag first, then the card nick tag.
		BuddyHistoryLogItem item = (BuddyHistoryLogItem)holder.mIvIcon.getTag();
		if(item == null)
			item = (BuddyHistoryLogItem)holder.mBCNick.getTag();
		if(item == null){
			ProtoLog.error("BuddyLogAdapter.onBtnFail, item == null");
			return;
		}
		if(mActivity != null){
			if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD){
				// 点击重新发送
				onBtnBuddyCardFail(item);
			}else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD){
				// 点击重新发送
				onBtnGroupCardFail(item);
			}else{
				// For voice mail, an upload failure resends the file and a download failure
				// fetches it again. Other file states do nothing.
				if(item.fileStats == ProtoConst.FileStatus.STATUS_UPLOAD_FAIL){//失败提示
					mActivity.onVMailResend(item.msgFile);
				}else if(item.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL){//重新获取
					mActivity.downloadVMail(item.msgFile, holder.mIvIcon, item.dir, item.duration);
					// After a new download request, the row becomes the tracked file and holder,
					// so a later rebind in getHistoryLogView2 can re-point mHolder and schedule
					// the animation.
					mPlayingVMail = item.msgFile;
					mHolder = holder;
				}
			}
		}
	}
	
	protected void onBtnBuddyCardFail(BuddyHistoryLogItem item) {
		if(item == null){
			ProtoLog.error("BuddyLogAdapter.onBtnFail, item == null");
			return;
		}
		if(mActivity != null){
			// Only status 3 is resent. The new card info carries status 1, the value that makes
			// the row show its spinner.
			if(item.status == 3){
				ProtoBuddyCardInfo info = new ProtoBuddyCardInfo();
				info.uid = item.buddycard_uid;
				info.sstamp = item.createTs;
				info.uuid = item.uuid;
				info.nick = item.content;
				info.read = item.read;
				info.dir = item.dir;
				info.status = 1;
				mActivity.onBuddyCardResend(info);
			}
		}
	}
	
	protected void onBtnGroupCardFail(BuddyHistoryLogItem item) {
		if(item == null){
			ProtoLog.error("BuddyLogAdapter.onBtnFail, item == null");
			return;
		}
		if(mActivity != null){
			// Only a failed send is resent, passing the original uuid, file, uid, size, group and
			// timestamp.
			if(item.status == ProtoConst.MsgStatus.STATUS_SEND_FAIL){
				mActivity.resendGroupCard(item.uuid, item.msgFile, item.uid, item.filesize, item.gid, item.createTs);
			}
		}
	}
	
	private int getBubbleWidth(int duration){
		// Base width is 96dp.
		int width = 96;
		PhoneHelper.dip2px(TopcallApplication.context(), width);
		// Under 60 seconds, the width grows by 2dp per second; for example, 30 gives 156dp and 59
		// gives 214dp. Durations of 60 or more are fixed at 216dp, negative ones stay at 96dp, and
		// the result is converted to pixels.
		if (duration >= 0 && duration < 60){
			width += duration * 2;
		}else if (duration >= 60){
			width = 216;
		}
		return PhoneHelper.dip2px(TopcallApplication.context(), width);
	}
	
	@Override
	public boolean isEmpty() {
		// Delegates to the model, so emptiness follows the model rather than getCount.
		return mModel.isEmpty();
	}
	
	@Override
	public int getItemViewType(int position){
		// The type reported to the list comes from the model.
		return mModel.getItemType(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so the list ignores item clicks and selection; rows react only
		// through their own child listeners.
		return false;
	}
	
	/**
	 * Exposes the holder of the playing or fetched voice mail, which can be null.
	 */
	public LogViewHolder getHolder(){
		return mHolder;
	}
	
	/**
	 * Drops the holder without touching mPlayingVMail, so a later rebind of that file can set it
	 * again.
	 */
	public void resetHolder(){
		mHolder = null;
	}
	
	public void startPlayAnimation(){
		if (mHolder == null){
			ProtoLog.error("BuddyLogAdapter.startPlayAnimation, mHolder==null.");
			return;
		}
		BuddyHistoryLogItem item = (BuddyHistoryLogItem)mHolder.mIvIcon.getTag();
		// Animates only if the holder's icon still shows the playing file, compared
		// case-insensitively; otherwise it logs an error.
		if(item != null && item.msgFile.equalsIgnoreCase(mPlayingVMail)){
			ProtoLog.log("BuddyLogAdapter.startPlayAnimation, mPlayingVMail=" + mPlayingVMail);
			if(item.dir == MsgInfo.CHAT_DIR_IN)
				mHolder.mIvIcon.setImageResource(R.drawable.buddy_log_sonic_animation_left);
			else
				mHolder.mIvIcon.setImageResource(R.drawable.buddy_log_sonic_animation_right);
			// The cast requires the two sonic animation resources to be animation lists.
			AnimationDrawable animationDrawable = (AnimationDrawable)mHolder.mIvIcon.getDrawable();
			animationDrawable.start();
		}else{
			ProtoLog.error("BuddyLogAdapter.startPlayAnimation, file != mPlayingVMail.");
		}
	}
	
	public void stopPlayAnimation(String file){
		ProtoLog.log("BuddyLogAdapter.stopPlayAnimation, file=" + file);
		// Nothing happens when no holder is tracked or the file is null.
		if(mHolder == null || file == null)
			return;
		BuddyHistoryLogItem item = (BuddyHistoryLogItem)mHolder.mIvIcon.getTag();
		if (item != null){
			// A file that does not match the tracked holder's item is only logged. On a match, the
			// static icon is restored and both mHolder and mPlayingVMail are cleared.
			if(file.equalsIgnoreCase(item.msgFile) == false){
				ProtoLog.error("BuddyLogAdapter.stopPlayAnimation, curfile!=file, curfile/file=" + item.msgFile + "/" + file);
			}else{
				if(item.dir == MsgInfo.CHAT_DIR_IN)
					mHolder.mIvIcon.setImageResource(R.drawable.icon_sonic_strong_left);
				else
					mHolder.mIvIcon.setImageResource(R.drawable.icon_sonic_strong_right);
				mHolder = null;
				mPlayingVMail = "";
			}
		}
	}
	/*********************** 大图 *****************/
	private void showBigImage(String picFile, int uid, float x, float y, boolean isLeft) {
		if(mActivity != null){
			mActivity.showBigImage(picFile, uid, x, y, isLeft);
		}
	}
	
	/**
	 * A text counts as an icon when AnimIconHepler returns a resource id other than -1 for it.
	 */
	private boolean isIcon(String txt) {
		boolean ret = false;
		if(AnimIconHepler.getAnimIconResId(txt) != -1)
			ret = true;
		return ret;
	}

/*********************************************************图片加载*********************************************************/
	
	private DisplayImageOptions mOptions = null;
	
}
