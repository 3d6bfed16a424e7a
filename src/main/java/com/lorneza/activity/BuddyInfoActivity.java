package com.lorneza.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.BuddyInfoAdapter;
import com.lorneza.adapter.buddyAlbumAdapter;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBRemoveBuddyTask;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SetPhotoWallAnim;
import com.lorneza.widget.NoScrollListView;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.lorneza.widget.TopcallGridView;
import com.syrotix.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A buddy's card ("uid"): portrait, name, online state, distance, photo wall, profile rows and
 * last known place. A buddy can be called, messaged, given a remark or deleted; a stranger can
 * be asked to be a buddy. "from" names the screen that opened the card: opened from a card in a
 * chat ("buddyCard"), sending a message returns the uid to that chat instead of opening a new
 * one; opened from a scanned QR card ("scan"), the invite goes the QR-code way. "need_query"
 * asks the server for the profile even when one is stored.
 */
public class BuddyInfoActivity extends BaseActivity {
	private static final int MENU_ID_REMARK = 101;
	private static final int MENU_ID_DELETE = 102;

	private TopcallActionBar mActionBar = null;
	private ImageView mImgPortrait = null;
	private TextView mTvNick = null;
	private TextView mTvUid = null;
	private TextView mTvOnline = null;
	private TextView mTvDistance = null;
	private ImageView mImgMap = null;
	private Button mBtnAdd = null;
	private BuddyInfoAdapter mAdapter = null;
	private buddyAlbumAdapter mAlbumAdapter = null;
	private ArrayList<ProtoImageInfo> mImgs = new ArrayList<ProtoImageInfo>();
	private SetPhotoWallAnim mPhotoAnim = null;
	private int mUid = 0;
	private String mFrom = "";
	private boolean mIsStranger = false;
	private float mTouchX = 0;
	private float mTouchY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_buddy_info);

		mUid = getIntent().getIntExtra("uid", 0);
		if (getIntent().getStringExtra("from") != null) {
			mFrom = getIntent().getStringExtra("from");
		}
		mIsStranger = DBService.getInstance().getBuddyTable().getBuddy(mUid) == null;

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		if (!mIsStranger) {
			View more = mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
			mActionBar.addMenuMoreItem(MENU_ID_REMARK, getResources().getDrawable(R.drawable.self_setting_status),
					getString(R.string.str_set_remark), more);
			mActionBar.addMenuMoreItem(MENU_ID_DELETE, getResources().getDrawable(R.drawable.menu_delete),
					getString(R.string.str_delete_buddy), more);
		}
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				onActionItemClicked(actionId);
			}
		});
		setActionBar(mActionBar);

		mImgPortrait = (ImageView) findViewById(R.id.img_buddy_info_portrait);
		mTvNick = (TextView) findViewById(R.id.tv_buddy_info_nick);
		mTvUid = (TextView) findViewById(R.id.tv_buddy_info_uid);
		mTvOnline = (TextView) findViewById(R.id.tv_buddy_info_online);
		mTvDistance = (TextView) findViewById(R.id.tv_buddy_info_distance);
		mImgMap = (ImageView) findViewById(R.id.img_buddy_info_map);

		mAdapter = new BuddyInfoAdapter(this, mUid, mIsStranger, mFrom);
		((NoScrollListView) findViewById(R.id.list_buddy_info)).setAdapter(mAdapter);

		TopcallGridView albumView = (TopcallGridView) findViewById(R.id.gridview_buddy_info_album);
		mAlbumAdapter = new buddyAlbumAdapter(this, mImgs, getResources().getDisplayMetrics().density);
		albumView.setAdapter(mAlbumAdapter);
		albumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onAlbumItemClick(position);
			}
		});
		albumView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouchX = event.getRawX();
				mTouchY = event.getRawY();
				return false;
			}
		});
		mPhotoAnim = new SetPhotoWallAnim(this, (ViewPager) findViewById(R.id.viewpager_buddy_info_album),
				(ImageView) findViewById(R.id.img_big_portrait_background), mUid);

		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnAddBuddy();
			}
		});
		findViewById(R.id.btn_buddy_info_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCall();
			}
		});
		findViewById(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnSendMessage();
			}
		});

		// A stranger's profile lives in the guest table and is always asked for.
		if (mIsStranger) {
			LoginService.getInstance().queryGuest(mUid, true);
		} else {
			LoginService.getInstance().queryUInfo(mUid, getIntent().getBooleanExtra("need_query", false), true);
		}
		ImageService.getInstance().photoWallQuery(mUid, 0);
		LoginService.getInstance().queryBuddyLbsInfo(mUid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_BUDDY_INFO);
		UIService.getInstance().setBuddyInfoActivity(this);
		ProtoUInfo uinfo = getUInfo();
		if (uinfo != null) {
			updateView(uinfo);
		} else {
			mTvUid.setText("ID: " + mUid);
			mBtnAdd.setVisibility(mIsStranger ? View.VISIBLE : View.GONE);
		}
		updatePhoto();
		refreshBuddyLbsMap(mUid);
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setBuddyInfoActivity(null);
		super.onDestroy();
	}

	public int getUid() {
		return mUid;
	}

	private ProtoUInfo getUInfo() {
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);
		return uinfo != null ? uinfo : DBService.getInstance().getGuestTable().getGuest(mUid);
	}

	/**
	 * Records of other users are ignored.
	 */
	public void updateView(ProtoUInfo uinfo) {
		if (uinfo == null || uinfo.uid != mUid) {
			return;
		}
		mIsStranger = DBService.getInstance().getBuddyTable().getBuddy(mUid) == null;
		mAdapter.setIsStranger(mIsStranger);
		mAdapter.updateUInfo(uinfo);
		mAdapter.notifyDataSetChanged();

		String name = DisplayHelper.preferToRemark(this, mUid);
		if (name == null || name.isEmpty()) {
			name = uinfo.nick;
		}
		mActionBar.setTitle(name == null ? "" : name);
		mTvNick.setText(uinfo.nick == null || uinfo.nick.isEmpty() ? getString(R.string.str_new_user) : uinfo.nick);
		mTvNick.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				uinfo.sex == ProtoConst.Gender.GENDER_FEMALE ? R.drawable.uinfo_female : uinfo.sex == ProtoConst.Gender.GENDER_MALE ? R.drawable.uinfo_male : 0, 0);
		mTvUid.setText("ID: " + mUid);
		mTvOnline.setText(uinfo.online != 0 ? R.string.str_online : R.string.str_offline);
		mBtnAdd.setVisibility(mIsStranger ? View.VISIBLE : View.GONE);
		updatePortrait();
	}

	private void updatePortrait() {
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(mUid, false);
		if (bmp != null) {
			mImgPortrait.setImageBitmap(bmp);
		} else {
			mImgPortrait.setImageResource(R.drawable.portrait_default);
		}
	}

	public void updateBuddyRemark(int peer, String remark) {
		if (peer == mUid) {
			mActionBar.setTitle(remark != null && !remark.isEmpty() ? remark : DisplayHelper.preferToNick(this, mUid));
		}
	}

	public void onCheckOnlineRes(int uid, int ret) {
		if (uid == mUid) {
			mTvOnline.setText(ret != 0 ? R.string.str_online : R.string.str_offline);
		}
	}

	/**
	 * A uid in the list means the buddy request was taken: the card turns into a buddy's card.
	 */
	public void onAddBuddyRes(ArrayList<Integer> uids) {
		if (uids != null && uids.contains(mUid)) {
			ProtoUInfo uinfo = getUInfo();
			if (uinfo != null) {
				updateView(uinfo);
			}
		}
	}

	/**
	 * Shows the distance from here, at least 50 m; nothing when either side has no position.
	 */
	public void onBuddyLbsInfoRes(int uid, double lat, double lot, String location, String time) {
		if (uid != mUid || (lat == 0 && lot == 0)) {
			return;
		}
		double myLat = ProtoMyInfo.getInstance().getLat();
		double myLot = ProtoMyInfo.getInstance().getLot();
		if (myLat != 0 || myLot != 0) {
			Resources r = getResources();
			int distance = (int) Math.max(PhoneHelper.getDistance(myLat, myLot, lat, lot), 50);
			String str = distance >= 1000 ? (distance / 1000) + r.getString(R.string.str_km)
					: distance + r.getString(R.string.str_meter);
			if (distance <= 50) {
				str += r.getString(R.string.str_inner);
			}
			mTvDistance.setText(str);
		}
		LoginService.getInstance().downloadLbsMap(mUid, getMapPath(), lat, lot);
	}

	public void refreshBuddyLbsMap(int uid) {
		if (uid != mUid) {
			return;
		}
		String path = getMapPath();
		if (new File(path).exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp != null) {
				mImgMap.setImageBitmap(bmp);
				mImgMap.setVisibility(View.VISIBLE);
			}
		}
	}

	private String getMapPath() {
		return ImageService.getInstance().getLbsImagePath("u" + mUid + ".png");
	}

	/**
	 * Shows the photos whose thumbnails are here, asking for the rest; onGetImgRes comes back for
	 * each one that arrives.
	 */
	public void updatePhoto() {
		mImgs.clear();
		ArrayList<ProtoImageInfo> imgs = ImageService.getInstance().getImages(mUid);
		if (imgs != null) {
			for (int i = 0; i < imgs.size() && mImgs.size() < 8; i++) {
				ProtoImageInfo info = imgs.get(i);
				if (ImageService.getInstance().getSmallImage(info.fileName) == null) {
					ImageService.getInstance().downloadSmallImage(mUid, info.fileName);
				} else {
					mAlbumAdapter.addBitmap(info);
				}
			}
		}
		mAlbumAdapter.notifyDataSetChanged();
	}

	public void onGetImgRes(String filename) {
		ProtoLog.log("BuddyInfoActivity.onGetImgRes, file=" + filename);
		updatePortrait();
		updatePhoto();
	}

	private void onAlbumItemClick(int position) {
		if (mAlbumAdapter.getItemViewType(position) != ProtoImageInfo.IMG_ACTION_SHOW) {
			return;
		}
		ProtoImageInfo info = (ProtoImageInfo) mAlbumAdapter.getItem(position);
		ArrayList<String> files = new ArrayList<String>();
		int current = 0;
		for (ProtoImageInfo img : mImgs) {
			if (img.action == ProtoImageInfo.IMG_ACTION_SHOW) {
				if (img == info) {
					current = files.size();
				}
				files.add(img.fileName);
			}
		}
		mPhotoAnim.showBigPhoto(files, current, mTouchX, mTouchY, true,
				ImageService.getInstance().getImagePath(), ImageService.getInstance().getSmallImagePath());
	}

	public void viewPagerDismiss() {
		mPhotoAnim.dismissPhoto();
	}

	private void onActionItemClicked(int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_REMARK: {
			Intent intent = new Intent(this, SetRemarkActivity.class);
			intent.putExtra("uid", mUid);
			ProtoUInfo uinfo = getUInfo();
			if (uinfo != null) {
				intent.putExtra("remark", uinfo.remark);
			}
			startActivity(intent);
		}
			break;
		case MENU_ID_DELETE:
			onMenuDelete();
			break;
		default:
			break;
		}
	}

	/**
	 * After the server is told, the buddy leaves the local list and the opener learns of it
	 * through the result ("delete", "uid").
	 */
	private void onMenuDelete() {
		TopcallDialog dialog = new TopcallDialog(this, getWindow().getDecorView(), "",
				getString(R.string.str_delete_confirm), TopcallDialog.STYLE_GREEN_RED);
		dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
			@Override
			public void onBtnClick(int which) {
				if (which == TopcallDialog.ID_POSITIIVE_BTN) {
					LoginService.getInstance().deleteBuddy(mUid);
					DBService.getInstance().post(new DBRemoveBuddyTask(mUid));
					Intent data = getIntent();
					data.putExtra("delete", true);
					data.putExtra("uid", mUid);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		dialog.show(true);
	}

	private void onBtnAddBuddy() {
		if (NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_net_broken), Toast.LENGTH_SHORT);
			return;
		}
		int myUid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo me = DBService.getInstance().getBuddyTable().getBuddy(myUid);
		String myNick = me != null && me.nick != null ? me.nick : "";
		ProtoUInfo peer = DBService.getInstance().getGuestTable().getGuest(mUid);
		String peerNick = peer != null && peer.nick != null ? peer.nick : "";
		int source = peer != null ? peer.source : 6;
		if ("scan".equals(mFrom)) { // a scanned QR card: the QR-code way, source 5
			LoginService.getInstance().QRCodeInviteBuddy(myUid, myNick, mUid, peerNick, 5);
		} else {
			LoginService.getInstance().inviteBuddy(myUid, myNick, mUid, peerNick, source, "");
		}
		PopupUI.getInstance().showToast(this, getString(R.string.str_invite_send), Toast.LENGTH_SHORT);
	}

	private void onBtnCall() {
		if (mUid == 0 || mUid == ProtoMyInfo.getInstance().getUid()) {
			return;
		}
		if (CallService.getInstance().isTalking()) {
			checkReturnCall();
		} else {
			Intent intent = new Intent(this, CallActivity.class);
			intent.putExtra("action", "create-call");
			intent.putExtra("uid", mUid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public void onBtnSendMessage() {
		if ("buddyCard".equals(mFrom)) {
			Intent data = new Intent();
			data.putExtra("uid", mUid);
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, BuddyLogActivity.class);
			intent.putExtra("uid", mUid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		finish();
	}

	/**
	 * Calls the number through the phone's own dialer.
	 */
	public void onBtnCallMobile(String mobile) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		startActivity(intent);
	}
}
