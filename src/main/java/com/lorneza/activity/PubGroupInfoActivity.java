/*
 * Shows a public group's profile: its name, address, intro and tags, a horizontal strip of member
 * portraits, a grid of up to eight album photos, and a join button. Group data comes from the
 * intent or the local database, and onResume refreshes it from the database each time. Server
 * results reach the activity through its public callbacks (onGInfoUpdate, onGetImgRes and the two
 * join results); onResume registers the activity with UIService and onDestroy clears that
 * registration. Tapping an album photo may start a download, then after a fixed delay the handler
 * opens the big-photo pager through SetPhotoWallAnim. Joining either sends the request at once or
 * first collects a message in JoinGroupMsgActivity, whose result comes back in onActivityResult.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.buddyAlbumAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SetPhotoWallAnim;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallActionBar.onActionListener;
import com.lorneza.widget.TopcallGridView;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.lorneza.widget.pulltorefresh.PullToRefreshScrollView;
import com.syrotix.R;

import java.util.ArrayList;

public class PubGroupInfoActivity extends BaseActivity {

	/**
	 * Menu id given to the action bar for the edit entry and matched again in onActionListner.
	 */
	private static final int MENU_ID_EDIT = 100;
	
	private TopcallActionBar mActionBar = null;
	
	private TextView	mTvMemCnt = null;
	private TextView	mTvGrpName = null;//name
	private TextView	mTvGrpAddr = null;//lbs
	private TextView	mTvGrpIntro = null;//intro
	private TextView	mTvGrpTag = null;
	
	private LinearLayout	mLlMembers = null;
	private HorizontalScrollView mScrollView = null;
	
	private TopcallGridView  mAlbumView = null;
	
	private RelativeLayout	mRlJoinGroup = null;
	
	private RelativeLayout	mRlAddr = null;
	private RelativeLayout	mRlMember = null;
	private RelativeLayout	mRlIntro = null;
	
	private buddyAlbumAdapter 			mAlbumAdapter = null;
	private ArrayList<ProtoImageInfo> 	mImgs = new ArrayList<ProtoImageInfo>();
	
	/**
	 * Fixed at 2.0 and handed to the album adapter; it is not read from the display here.
	 */
	private float 				mDensity = 2.0f;

	private long 	mGid = 0;//group id
	private ProtoGInfo mGInfo = null;
	
	/**
	 * Set once a join request has been sent successfully, so later taps on join only repeat the
	 * "sent" toast; onJoinGroupRes and resetHasApply clear it.
	 */
	private boolean mHasApply = false;
	/**
	 * Taken from the "edit" intent extra; when true, the edit menu is shown even to a user who
	 * does not own the group.
	 */
	private boolean mEdit = false;
	
	private ViewPager mViewPager;
	/**
	 * Adapter position of the last tapped photo, -1 until a tap; the handler passes it to
	 * showBigPhoto as the starting page.
	 */
	private int mCurrentImagePos = -1;
	
	/**
	 * Request code for JoinGroupMsgActivity; onActivityResult acts only on this code.
	 */
	public static final int RESULT_MSG = 1;
	
	private ImageView mImgBackground = null;
	/**
	 * Raw screen coordinates of the last touch on the album grid, used as the origin of the
	 * big-photo animation.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Uid of the member whose portrait was last tapped; onResume refreshes that portrait on return
	 * and then resets this to 0.
	 */
	private int mClickMemberUid = 0;
	/**
	 * Makes the portrait request for members past the first six happen on the first horizontal
	 * drag only.
	 */
	private boolean  isFirstScroll = true;
	private PullToRefreshScrollView mPullScrollView = null;
	private SetPhotoWallAnim mSetPortraitAnim;
	
	private static final int READ_PROTRAIT_SUCCEED = 0;
	
	/**
	 * Built on the activity's thread, so the pager is opened on the UI thread. File names are
	 * collected in list order, skipping entries that are not IMG_ACTION_SHOW, such as the default
	 * placeholder.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case READ_PROTRAIT_SUCCEED:
				
				ArrayList<String> mFileNames = new ArrayList<String>();
				
				for (int i = 0; i < mImgs.size(); i++) {
					ProtoImageInfo info = mImgs.get(i);
					if (info.action == ProtoImageInfo.IMG_ACTION_SHOW) {
						mFileNames.add(info.fileName);
					}
				}
				
				mSetPortraitAnim.showBigPhoto(mFileNames, mCurrentImagePos, touchX, touchY, true, 
						ImageService.getInstance().getImagePath(), ImageService.getInstance().getSmallImagePath());

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_public_group_info);
		
		mPullScrollView = (PullToRefreshScrollView)findViewById(R.id.sv_body);
		// Pulling works in both directions, but every label and the loading drawable are cleared,
		// so no text or icon is shown. No refresh listener is attached here.
		mPullScrollView.setMode(Mode.BOTH);
		mPullScrollView.getLoadingLayoutProxy(true , true).setPullLabel(null);
		mPullScrollView.getLoadingLayoutProxy(true , true).setRefreshingLabel(null);
		mPullScrollView.getLoadingLayoutProxy(true , true).setReleaseLabel(null);
		mPullScrollView.getLoadingLayoutProxy(true , true).setLoadingDrawable(null);
		
		// The parcel in the intent comes first, then the database. mGInfo can still be null, and
		// each later use checks for that. A fresh query for the group is then sent either way.
		mGid = getIntent().getLongExtra("gid", 0);
		mGInfo = getIntent().getParcelableExtra("ginfo");
		if (mGInfo == null) {
			mGInfo = DBService.getInstance().getGroupTable().getGroup(mGid);
		}
		//refresh group info
		LoginService.getInstance().queryGInfo(mGid);
		
		mEdit = getIntent().getBooleanExtra("edit", false);
		
		mScrollView = (HorizontalScrollView)findViewById(R.id.pub_group_scroll_view);
		
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.setActionListener(new onActionListener() {
			@Override
			public void onActionClicked(View v, int action) {
				onActionListner(action);
			}
		});
		
		// The edit menu appears if the caller asked for it or if the current user owns the group.
		if(mEdit || GroupHelper.isGroupOwner(mGid, ProtoMyInfo.getInstance().getUid())){
			mActionBar.addMenu(getResources().getString(
					R.string.str_edit_ginfo), MENU_ID_EDIT);
			mActionBar.setActionListener(new onActionListener() {
				@Override
				public void onActionClicked(View v, int action) {
					onActionListner(action);
				}
			});
		}
		
		this.setActionBar(mActionBar);
		
		mTvMemCnt = (TextView) findViewById(R.id.tv_group_member_count);
		mTvGrpName = (TextView) findViewById(R.id.tv_group_name_content);
		mTvGrpAddr = (TextView) findViewById(R.id.tv_addr_content);
		mTvGrpIntro = (TextView) findViewById(R.id.tv_group_intro_content);
		mTvGrpTag = (TextView) findViewById(R.id.tv_group_tag_content);
		
		mLlMembers = (LinearLayout)findViewById(R.id.ll_group_member);
		
		mAlbumView = (TopcallGridView)findViewById(R.id.gridview_public_group_info);
        mAlbumAdapter = new buddyAlbumAdapter(this, mImgs, mDensity);
        mAlbumView.setAdapter(mAlbumAdapter);
        // Only shown photos react to a tap; placeholders are ignored. The position is stored after
        // onPortraitClick, but the handler reads it a second later, so it sees the new value.
        mAlbumView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(mAlbumAdapter.getItemViewType(position)) {
		            case ProtoImageInfo.IMG_ACTION_SHOW:
		                ProtoImageInfo info = (ProtoImageInfo)mAlbumAdapter.getItem(position);
		                onPortraitClick(info);
		                mCurrentImagePos = position;
		                break;
		            default:
		            	break;
		        }
				
			}
		});

		// Returns false so the grid still handles the touch and fires the item click. This also
		// means the coordinates are already stored when the click arrives.
		mAlbumView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				touchY = event.getRawY();//绝对坐标
				touchX = event.getRawX();
				return false;
			}
		});
       
        mRlAddr = (RelativeLayout)findViewById(R.id.rl_addr);
        mRlIntro = (RelativeLayout)findViewById(R.id.rl_group_intro);
        mRlMember = (RelativeLayout)findViewById(R.id.rl_group_member);
        
        // Converted to pixels: each portrait is a 40dp square and each spacer is 7dp.
        int memWidth = (int)getResources().getDimension(R.dimen.width_40dp);
		int memMargin = (int)getResources().getDimension(R.dimen.margin_7dp);
        
        if(mGInfo != null){
        	// A photo-wall query for this group that failed earlier is sent again.
        	if (mGInfo.imgSeq == ProtoGInfo.IMG_QUERY_PHOTO_WALL_FAILED) {
				ArrayList<Long> gids = new ArrayList<Long>();
				gids.add(mGid);
				ImageService.getInstance().gPhotoWallQuery(gids, 0);
			}
			mGInfo.ulist = GroupHelper.sortUlist(mGInfo);
			if(mGInfo.ulist != null && mGInfo.ulist.length > 0){
				int len = mGInfo.ulist.length;
				ArrayList<Integer> mUids = new ArrayList<Integer>();
				
				for(int i = 0; i < len; i++){
					final int uid = mGInfo.ulist[i];
					
					if (i < 6
							&& !GroupHelper.isGroupMember(mGInfo.ulist, ProtoMyInfo.getInstance().getUid())
							&& !ImageService.getInstance().hasSmallImage(uid)) {
						mUids.add(uid);
					}
					
					ImageView img = new ImageView(this);
					LayoutParams l1 = new LayoutParams(memWidth,memWidth);
					img.setLayoutParams(l1);
					Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
					if(bmp != null){
						img.setImageBitmap(bmp);
					}else{
						img.setImageResource(R.drawable.portrait_default);
					}
					// The uid tag lets updateMembersImg find this view. Spacers get tag 0, so the
					// Integer cast there still works, and they never match a nonzero uid.
					img.setTag(uid);
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int uid = (Integer) v.getTag();
							mClickMemberUid = uid;
							gotoBuddyInfo(uid);
						}
					});
					mLlMembers.addView(img);
					
					//add space
					if(i != len -1){
						TextView tv = new TextView(this);
						LayoutParams l2 = new LayoutParams(memMargin,memMargin);
						tv.setLayoutParams(l2);
						tv.setTag(0);
						mLlMembers.addView(tv);
					}
				}
				mTvMemCnt.setText(Integer.toString(len));
			}else{
				mTvMemCnt.setText(Integer.toString(0));
				mRlMember.setVisibility(View.GONE);
			}
			
			// Empty address or intro rows are hidden; their text is filled in later by updateView.
			if(mGInfo.addr == null || mGInfo.addr.isEmpty()){
				mRlAddr.setVisibility(View.GONE);
			}
			if(mGInfo.intro == null || mGInfo.intro.isEmpty()){
				mRlIntro.setVisibility(View.GONE);
			}
        }
		
		mRlJoinGroup = (RelativeLayout)findViewById(R.id.rl_join_group);
		mRlJoinGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnJoin();
			}
		});
		
		mViewPager = (ViewPager)this.findViewById(R.id.viewpager_buddy_info_album);
		mImgBackground = (ImageView)this.findViewById(R.id.img_big_portrait_background);
        mSetPortraitAnim = new SetPhotoWallAnim(this,mViewPager,mImgBackground,mGid);
        
		// Returns true and consumes the move when there is no member list; the flag stays set
		// then, so a later move tries again. Otherwise it returns false so the strip still
		// scrolls.
		mScrollView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// on the first scroll, load the portraits of the members beyond the first six
				int eventAction = event.getAction();
				switch (eventAction) {
		        case MotionEvent.ACTION_MOVE:
		        	
		        	if(isFirstScroll){
		        		ArrayList<Integer> mUids = new ArrayList<Integer>();
		        		
		        		if(mGInfo == null || mGInfo.ulist == null){
		        			return true;
		        		}
		        		
			        	// Starts past the first six members. For example, with 10 members, indices
			        	// 6 to 9 are checked and only uncached portraits are requested.
			        	for (int i = 6; i < mGInfo.ulist.length; i++) {
							int uid = mGInfo.ulist[i];
							if (!ImageService.getInstance().hasSmallImage(uid)) {
								mUids.add(uid);
							}
						}
			        	
						LoginService.getInstance().photoWallGetPortraits(mUids);
						isFirstScroll = false;
		        	}
					
		        	break;
		        default:
		        		break;
		        }
				return false;
			}
		});
        
	}
	
	/**
	 * Does nothing if the cached circle bitmap is missing or recycled. Otherwise it sets the
	 * bitmap on every child whose tag equals uid.
	 */
	public void updateMembersImg(int uid) {//更新成员头像
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
		if(bmp == null || bmp.isRecycled()){
			return;
		}
		for(int i = 0; i < mLlMembers.getChildCount(); i++){
			int tag = (Integer)mLlMembers.getChildAt(i).getTag();
			if (uid == tag) {
				ImageView iv = (ImageView) mLlMembers.getChildAt(i);
				iv.setImageBitmap(bmp);
			}
		}
	}
	
	/**
	 * Rebuilds the strip from mGInfo the same way onCreate does. It does not touch the member
	 * count or request portraits. When the list is null or empty, the old strip is left as it is.
	 */
	public void updateAllMembers() {//更新成员头像
		
		int memWidth = (int)getResources().getDimension(R.dimen.width_40dp);
		int memMargin = (int)getResources().getDimension(R.dimen.margin_7dp);
		
		if(mGInfo != null){
			mGInfo.ulist = GroupHelper.sortUlist(mGInfo);
			if(mGInfo.ulist != null && mGInfo.ulist.length > 0){
				mLlMembers.removeAllViews();
				mRlMember.setVisibility(View.VISIBLE);
				int len = mGInfo.ulist.length;
				for(int i = 0; i < len; i++){
					final int uid = mGInfo.ulist[i];
					ImageView img = new ImageView(this);
					LayoutParams l1 = new LayoutParams(memWidth,memWidth);
					img.setLayoutParams(l1);
					Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
					if(bmp != null){
						img.setImageBitmap(bmp);
					}else{
						img.setImageResource(R.drawable.portrait_default);
					}
					img.setTag(uid);
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int uid = (Integer) v.getTag();
							mClickMemberUid = uid;
							gotoBuddyInfo(uid);
						}
					});
					mLlMembers.addView(img);
					
					//add space
					if(i != len -1){
						TextView tv = new TextView(this);
						LayoutParams l2 = new LayoutParams(memMargin,memMargin);
						tv.setLayoutParams(l2);
						tv.setTag(0);
						mLlMembers.addView(tv);
					}
				}
			}
		}
	}
	
	/**
	 * While the big-photo pager is visible, back closes it and consumes the key instead of leaving
	 * the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean res = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mViewPager.getVisibility() == View.VISIBLE){
				viewPagerDismiss();
				res = true;
			}else{
				res = super.onKeyDown(keyCode, event);
			}
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}
	
	/**
	 * Info for any other gid is ignored. For this group it replaces mGInfo and rebuilds the member
	 * strip, the address and intro rows, and the join button.
	 */
	public void onGInfoUpdate(ProtoGInfo ginfo){
		if (ginfo != null && ginfo.gid == mGid) {
			mGInfo = ginfo;
			
			int memWidth = (int)getResources().getDimension(R.dimen.width_40dp);
			int memMargin = (int)getResources().getDimension(R.dimen.margin_7dp);
			
			if(mGInfo != null){
		
				if(mGInfo.ulist != null && mGInfo.ulist.length > 0){
					mLlMembers.removeAllViews();
					mRlMember.setVisibility(View.VISIBLE);
					mGInfo.ulist = GroupHelper.sortUlist(mGInfo);
					int len = mGInfo.ulist.length;
					
					ArrayList<Integer> mUids = new ArrayList<Integer>();
					
					for(int i = 0; i < len; i++){
						final int uid = mGInfo.ulist[i];
						
						if(i < 6
								&& ! GroupHelper.isGroupMember(mGInfo.ulist, ProtoMyInfo.getInstance().getUid())
								&& !ImageService.getInstance().hasSmallImage(uid)){
							mUids.add(uid);
						}
						
						ImageView img = new ImageView(this);
						LayoutParams l1 = new LayoutParams(memWidth,memWidth);
						img.setLayoutParams(l1);
						Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
						if(bmp != null){
							img.setImageBitmap(bmp);
						}else{
							img.setImageResource(R.drawable.portrait_default);
						}
						img.setTag(uid);
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int uid = (Integer) v.getTag();
								mClickMemberUid = uid;
								gotoBuddyInfo(uid);
							}
						});
						mLlMembers.addView(img);
						
						//add space
						if(i != len -1){
							TextView tv = new TextView(this);
							LayoutParams l2 = new LayoutParams(memMargin,memMargin);
							tv.setLayoutParams(l2);
							tv.setTag(0);
							mLlMembers.addView(tv);
						}
					}
					
					// Asks for the missing portraits of the first six members, collected only when
					// the current user is not a member; the list may be empty.
					LoginService.getInstance().photoWallGetPortraits(mUids);
			
					mTvMemCnt.setText(Integer.toString(len));
				}else{
					mTvMemCnt.setText(Integer.toString(0));
					mRlMember.setVisibility(View.GONE);
				}
				
				if(mGInfo.addr == null || mGInfo.addr.isEmpty()){
					mRlAddr.setVisibility(View.GONE);
				}else{
					mRlAddr.setVisibility(View.VISIBLE);
					mTvGrpAddr.setText(mGInfo.addr);
				}
				
				if(mGInfo.intro == null || mGInfo.intro.isEmpty()){
					mRlIntro.setVisibility(View.GONE);
				}else{
					mRlIntro.setVisibility(View.VISIBLE);
					mTvGrpIntro.setText(mGInfo.intro);
				}
	
				// Uses the overload that also takes the relation, so the join button depends on it
				// as well as on the member list.
				if(!GroupHelper.isGroupMember(mGInfo.ulist, ProtoMyInfo.getInstance().getUid(), mGInfo.relation)){
					mRlJoinGroup.setVisibility(View.VISIBLE);
				}else{
					mRlJoinGroup.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * A full image already in the cache is loaded only for this check and recycled at once. A
	 * missing one is downloaded. Either way, the pager opens after 1000 ms whether or not the
	 * download has finished; a file that arrives later refreshes the open pager through
	 * onGetImgRes.
	 */
	public void onPortraitClick(ProtoImageInfo info){//图片放大视图
	
		//prepare photo info
		Bitmap bm = ImageService.getInstance().getImage(info.fileName);
		if (bm == null) {
			ImageService.getInstance().downloadImage(info.gid, info.fileName, 0);
		}else{
			bm.recycle();
		}
		
		mHandler.sendEmptyMessageDelayed(READ_PROTRAIT_SUCCEED, 1000);
		
	}
	
	/**
	 * Rebuilds the album entries from the group images that ImageService knows, clearing mImgs
	 * before new entries are added through the adapter.
	 */
	public void updatePhoto(){
		ArrayList<ProtoImageInfo> imgInfos = ImageService.getInstance().getGImages(mGid);
		if(imgInfos == null || imgInfos.isEmpty()){
			
			mImgs.clear();
			
			// With no group images, the group's own small image is shown as one entry named
			// "g<gid>.png" (for gid 42, "g42.png"). Otherwise a default placeholder entry is
			// added.
			if(ImageService.getInstance().getSmallImage(mGid) != null){
				ProtoImageInfo info = new ProtoImageInfo();
				info.action = ProtoImageInfo.IMG_ACTION_SHOW;
				info.gid = mGid;
				info.fileName = "g"+mGid+".png";
				mAlbumAdapter.addBitmap(info);
			}else{
				ProtoImageInfo info = new ProtoImageInfo();
				info.action = ProtoImageInfo.IMG_ACTION_DEFAULT;
				info.gid = mGid;
				mAlbumAdapter.addBitmap(info);
			}
			
		}else{//<=8
			mImgs.clear();
			
			// At most eight images are considered; with 12, only the first 8 are. Uncached ones
			// are downloaded and not added now; their arrival calls updatePhoto again through
			// onGetImgRes.
			int count = (imgInfos.size() > 8 ? 8 : imgInfos.size());
			for(int i = 0; i < count; i++){
				ProtoImageInfo info = imgInfos.get(i);
				if(ImageService.getInstance().getSmallImage(info.fileName) == null){
					ImageService.getInstance().downloadSmallImage(info.gid,info.fileName);
				}else{
					mAlbumAdapter.addBitmap(info);
				}
			}
			
			// If none of those images are cached yet, the same single-entry fallback is used, so
			// the grid is never left empty.
			if(mImgs.isEmpty()){
				if(ImageService.getInstance().getSmallImage(mGid)!= null){
					ProtoImageInfo info = new ProtoImageInfo();
					info.action = ProtoImageInfo.IMG_ACTION_SHOW;
					info.gid = mGid;
					info.fileName = "g"+mGid+".png";
					mAlbumAdapter.addBitmap(info);
				}else{
					ProtoImageInfo info = new ProtoImageInfo();
					info.action = ProtoImageInfo.IMG_ACTION_DEFAULT;
					info.gid = mGid;
					mAlbumAdapter.addBitmap(info);
				}
			}
		}
		mAlbumAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registers this screen and activity with UIService, and fills the view from the database
		// on every return to the foreground.
		UIService.getInstance().setViewId(UIService.UI_VIEW_PUB_GROUP_INFO);
		UIService.getInstance().setPubGroupInfoActivity(this);
		updateView();
		
		// After returning from a tapped member's profile, that member's portrait is refreshed in
		// the strip.
		if(mClickMemberUid != 0){
			ImageService.getInstance().getPortraitName(mClickMemberUid);
			//refresh view
			updateMembersImg(mClickMemberUid);
			//reset
			mClickMemberUid = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the registration made in onResume so UIService no longer holds this activity.
		UIService.getInstance().setPubGroupInfoActivity(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_MSG:
			// Only a confirmed result with data is used; the "msg" extra becomes the text of the
			// join request.
			if (resultCode == Activity.RESULT_OK
					&& data != null) {
				String msg = data.getStringExtra("msg");
				applyJoinGroup(msg);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A database copy replaces mGInfo when one exists. The title starts as a generic string and
	 * becomes the group name if there is one. Unlike the intro row, the address row's visibility
	 * is not changed here. Ends by rebuilding the album.
	 */
	private void updateView() {
		
		mActionBar.setTitle(R.string.str_bbs_intro);
			
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
		if(ginfo != null){
			mGInfo = ginfo;
		}
		
		if(mGInfo != null){
			//name
			if(mGInfo.name != null && !mGInfo.name.isEmpty()){
				mActionBar.setTitle(mGInfo.name);
				mTvGrpName.setText(mGInfo.name);
			}
			//addr
			if(mGInfo.addr != null && !mGInfo.addr.isEmpty()){
				mTvGrpAddr.setText(mGInfo.addr);
			}
			//intro
			if(mGInfo.intro != null && !mGInfo.intro.isEmpty()){
				mTvGrpIntro.setText(mGInfo.intro);
				mRlIntro.setVisibility(View.VISIBLE);
			}else{
				mRlIntro.setVisibility(View.GONE);
			}
			//tag
			if(mGInfo.tags != null && !mGInfo.tags.isEmpty()){
				mTvGrpTag.setText(mGInfo.tags);
			}
			
			if(!GroupHelper.isGroupMember(mGInfo.ulist, ProtoMyInfo.getInstance().getUid(), mGInfo.relation)){
				mRlJoinGroup.setVisibility(View.VISIBLE);
			}else{
				mRlJoinGroup.setVisibility(View.GONE);
			}
		}
		
		updatePhoto();
	}
	
	/**
	 * Home closes the screen; the edit menu opens the group editor.
	 */
	private void onActionListner(int id) {
		switch (id) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_EDIT:
			gotoEditGroupInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A uid of 0 does nothing unless the current user's uid is also 0. The user's own uid opens
	 * the self profile; any other uid opens the buddy profile marked as coming from a group.
	 */
	private void gotoBuddyInfo(int uid){
		
		if(uid != 0 && uid != ProtoMyInfo.getInstance().getUid()){
			Intent intent = new Intent(this, BuddyInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("from", "group");
			startActivity(intent);
		}else if(uid == ProtoMyInfo.getInstance().getUid()){
			Intent intent = new Intent(this, SelfInfoActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the group editor for this existing group, with isNew set to false; it does nothing
	 * without group info.
	 */
	private void gotoEditGroupInfo(){
		if(mGInfo != null){
			Intent intent = new Intent(this, BbsCreateActivity.class);
			intent.putExtra("gid", mGInfo.gid);
			intent.putExtra("isNew", false);
			startActivity(intent);
		}
	}
	
	private void alertNullName(){
		Toast toast = Toast.makeText(this, R.string.str_alert_null_gname,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void alertNullLbs(){
		Toast toast = Toast.makeText(this, R.string.str_alert_null_lbs,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Opens the group's log screen; it is reached after a successful join.
	 */
	private void goToGroupLogActivity(long gid){
		Intent intent = new Intent(this, GroupLogActivity.class);
		intent.putExtra("gid", gid);
		startActivity(intent);
	}
	
	/**
	 * The checks run in order and the first match wins: ownerless group, offline or logged out,
	 * request already sent, the user's public-group limit, then the group's member limit. Groups
	 * that need verification go to the message screen; all others join at once. When mGInfo is
	 * null, the owner and auth checks are skipped, so the join is sent at once.
	 */
	private void onBtnJoin(){
		int myUid = ProtoMyInfo.getInstance().getUid();
	
		if(mGid != 0){
			
			if (mGInfo != null && mGInfo.owner == 0) {
				Toast toast = Toast.makeText(this, R.string.str_alert_owner_quit, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!LoginService.getInstance().isLogined() || NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE) {
				Toast toast = Toast.makeText(this, R.string.str_status_net_broken, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (mHasApply) {
				Toast toast = Toast.makeText(this, R.string.str_join_group_send,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (GroupHelper.joinPubGroupMax()) {
				Toast toast = Toast.makeText(this, R.string.str_join_group_max,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (GroupHelper.isMaxMembers(mGid)) {
				Toast toast = Toast.makeText(this, R.string.str_group_member_max,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	
			}else if (mGInfo != null && mGInfo.auth == ProtoConst.GInfoAuthType.GAUTH_VERIFY) {//join with message
					Intent intent = new Intent(this, JoinGroupMsgActivity.class);
					intent.putExtra("gid", mGid);
					// mGInfo and its name are non-null on this branch, so the database fallback is
					// only a guard.
					String gname = null;
					if (mGInfo != null && mGInfo.name != null) {
						gname = mGInfo.name;
					} else {
						ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
						if (ginfo != null && ginfo.name != null) {
							gname = ginfo.name;
						}
					}
					intent.putExtra("gname", gname);
					startActivityForResult(intent, RESULT_MSG);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else{
					LoginService.getInstance().joindGroup(mGid,myUid);	
					// The progress dialog closes after 15 seconds or when onJoinGroupRes stops it.
					PopupUI.getInstance().showProgressDialog(this, null, getResources().getString(R.string.str_joing_group), 15000);
				}
		}
	}
	
	private void applyJoinGroup(String msg) {
		ProtoLog.log("PubGroupInfoActivity.applyJoinGroup, msg=" + msg);
		int myUid = ProtoMyInfo.getInstance().getUid();
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
		// Defaults to an empty name when the group is not in the database.
		String gname = "";
		if (ginfo != null && ginfo.name != null) {
			gname = ginfo.name;
		}
		String nickname = DisplayHelper.preferToNick(this, myUid);
		LoginService.getInstance().sendJoinGroupReq(myUid, mGid, msg,
				nickname, gname);
	}

	/**
	 * A result of 0 means the request was sent; the flag then blocks duplicates until it is reset.
	 * Any other value shows a failure toast and leaves the flag unchanged.
	 */
	public void onJoinGroupReqSendRes(int res, int uid, long gid, String msg,
			String nickname, String gname) {

		ProtoLog.log("PubGroupInfoActivity.onJoinGroupReqSendRes, res=" + res);

		if (res != 0) {
			Toast toast = Toast.makeText(this, R.string.str_join_group_req_fail,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			mHasApply = true;
			Toast toast = Toast.makeText(this, R.string.str_join_group_send,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Results for other groups are ignored. For this group, the progress dialog is stopped and the
	 * flag is cleared. On success (0), the group log opens and this screen finishes.
	 */
	public void onJoinGroupRes(int res, long gid) {
		if (mGid == gid) {
			PopupUI.getInstance().stopProgressDialog();
			mHasApply = false;
			if (res != 0) {
				Toast toast = Toast.makeText(this, R.string.str_join_group_fail,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				goToGroupLogActivity(mGid);
				finish();
			}
		}
	}
	
	public long getGid() {
		return mGid;
	}
	
	/**
	 * A file for this group refreshes the open pager, or rebuilds the album when the pager is
	 * hidden. A result with gid 0 and a nonzero uid is a member portrait and updates the strip.
	 */
	public void onGetImgRes(int uid, long gid, String fileName){
		if (gid == mGid) {//group
			if (mViewPager.getVisibility() == View.VISIBLE) {
				mSetPortraitAnim.refreshViewPager(fileName);
			}else{
				updatePhoto();
			}
		} else if (gid == 0 && uid != 0) {//buddy
			updateMembersImg(uid);
		}
	}
	
	public void viewPagerDismiss(){
		mSetPortraitAnim.dismissPhoto();
	}
	
	/**
	 * Allows another join attempt after an earlier request was marked as sent.
	 */
	public void resetHasApply(){
		mHasApply = false; 
	}
}
