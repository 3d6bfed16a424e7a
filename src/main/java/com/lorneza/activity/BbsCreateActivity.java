package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneza.adapter.BbsCreateAlbumAdapter;
import com.lorneza.adapter.BbsCreateInfoAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SetPhotoWallAnim;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallGridView;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * Creates a public group ("isNew", the default) or edits one ("gid"): its name, tags, place and
 * introduction, and, once the group exists, its photo wall. A new group is placed where the phone
 * is; it is created with oneself as its only member and its log opens when the server confirms.
 */
public class BbsCreateActivity extends BaseActivity {
	private static final int MENU_ID_SAVE = 101;
	private static final int REQUEST_NAME = 1;
	private static final int REQUEST_TAG = 2;
	private static final int REQUEST_INTRO = 3;
	private static final int REQUEST_PHOTO = 4;
	private static final int SAVE_TIMEOUT = 15 * 1000;

	private TopcallActionBar mActionBar = null;
	private BbsCreateInfoAdapter mInfoAdapter = null;
	private BbsCreateAlbumAdapter mAlbumAdapter = null;
	private ArrayList<ProtoImageInfo> mImgs = new ArrayList<ProtoImageInfo>();
	private SetPhotoWallAnim mPhotoAnim = null;
	private long mGid = 0;
	private boolean mIsNew = true;
	private ProtoLbsInfo mLbs = null;
	private float mTouchX = 0;
	private float mTouchY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_bbs_create);

		mGid = getIntent().getLongExtra("gid", 0);
		mIsNew = getIntent().getBooleanExtra("isNew", true);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				if (actionId == TopcallActionBar.HOME) {
					finish();
				} else if (actionId == MENU_ID_SAVE) {
					onBtnSave();
				}
			}
		});
		setActionBar(mActionBar);

		mInfoAdapter = new BbsCreateInfoAdapter(this);
		ListView infoList = (ListView) findViewById(R.id.list_bbs_create_info);
		infoList.setAdapter(mInfoAdapter);
		infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onInfoItemClick(mInfoAdapter.getItemType(position));
			}
		});

		TopcallGridView albumView = (TopcallGridView) findViewById(R.id.gridview_bbs_create_album);
		mAlbumAdapter = new BbsCreateAlbumAdapter(this, mImgs, getResources().getDisplayMetrics().density);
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
		mPhotoAnim = new SetPhotoWallAnim(this, (ViewPager) findViewById(R.id.viewpager_bbs_create_album),
				(ImageView) findViewById(R.id.img_big_portrait_background), mGid);

		if (!mIsNew) {
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
			if (ginfo != null) {
				mInfoAdapter.setName(ginfo.name);
				mInfoAdapter.setTag(ginfo.tags);
				mInfoAdapter.setAddr(ginfo.addr);
				mInfoAdapter.setIntro(ginfo.intro);
			}
			updatePhoto();
		} else {
			// The photo wall belongs to an existing group, so a new one starts without it.
			albumView.setVisibility(View.GONE);
			LbsService.getInstance().queryLocation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_BBS_CREATE);
		UIService.getInstance().setBbsCreateActivity(this);
		mActionBar.setTitle(mIsNew ? R.string.str_bbs_create : R.string.str_edit_ginfo);
		mInfoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setBbsCreateActivity(null);
		LbsService.getInstance().stopQueryLocation();
		super.onDestroy();
	}

	public long getGid() {
		return mGid;
	}

	private void onInfoItemClick(int type) {
		switch (type) {
		case BbsCreateInfoAdapter.ITEM_NAME: {
			Intent intent = new Intent(this, GroupNameActivity.class);
			intent.putExtra("gid", mGid);
			intent.putExtra("name", mInfoAdapter.getName());
			intent.putExtra("from", 1);
			startActivityForResult(intent, REQUEST_NAME);
		}
			break;
		case BbsCreateInfoAdapter.ITEM_TAG:
			startActivityForResult(new Intent(this, BbsTagSetActivity.class), REQUEST_TAG);
			break;
		case BbsCreateInfoAdapter.ITEM_ADDR:
			LbsService.getInstance().queryLocation();
			break;
		case BbsCreateInfoAdapter.ITEM_INTRO: {
			Intent intent = new Intent(this, BbsIntroSetActivity.class);
			intent.putExtra("intro", mInfoAdapter.getIntro());
			startActivityForResult(intent, REQUEST_INTRO);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * The add tile (action 0) picks a picture for the wall; a photo (action 1) opens big.
	 */
	private void onAlbumItemClick(int position) {
		ProtoImageInfo info = (ProtoImageInfo) mAlbumAdapter.getItem(position);
		if (info == null) {
			return;
		}
		if (info.action == ProtoImageInfo.IMG_ACTION_ADD) {
			Intent intent = new Intent(this, ImageBucketActivity.class);
			intent.putExtra("type", ImageBucketActivity.TYPE_PHOTOWALL_GID);
			intent.putExtra("gid", mGid);
			startActivityForResult(intent, REQUEST_PHOTO);
		} else if (info.action == ProtoImageInfo.IMG_ACTION_SHOW) {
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
	}

	public void viewPagerDismiss() {
		mPhotoAnim.dismissPhoto();
	}

	/**
	 * Shows the group's photos whose thumbnails are here, asking for the rest; each arriving
	 * thumbnail calls onGetImgRes.
	 */
	private void updatePhoto() {
		mImgs.clear();
		ArrayList<ProtoImageInfo> imgs = ImageService.getInstance().getGImages(mGid);
		if (imgs != null) {
			for (ProtoImageInfo info : imgs) {
				if (ImageService.getInstance().getSmallImage(info.fileName) == null) {
					ImageService.getInstance().downloadSmallImage(info.gid, info.fileName);
				} else {
					mImgs.add(info);
				}
			}
		}
		mAlbumAdapter.showAdd();
		mAlbumAdapter.notifyDataSetChanged();
	}

	public void onGetImgRes(String filename) {
		ProtoLog.log("BbsCreateActivity.onGetImgRes, file=" + filename);
		updatePhoto();
	}

	public void onGetLocation(ProtoLbsInfo lbs) {
		if (lbs != null && lbs.address != null) {
			mLbs = lbs;
			mInfoAdapter.setAddr(lbs.address);
			mInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_NAME:
			mInfoAdapter.setName(data.getStringExtra("name"));
			break;
		case REQUEST_TAG:
			mInfoAdapter.setTag(data.getStringExtra("tag"));
			break;
		case REQUEST_INTRO:
			mInfoAdapter.setIntro(data.getStringExtra("intro"));
			break;
		case REQUEST_PHOTO:
			updatePhoto();
			break;
		default:
			break;
		}
		mInfoAdapter.notifyDataSetChanged();
	}

	private void onBtnSave() {
		String name = mInfoAdapter.getName();
		String tags = mInfoAdapter.getTag();
		String intro = mInfoAdapter.getIntro();
		int alert = 0;
		if (name == null || name.trim().isEmpty()) {
			alert = R.string.str_alert_null_gname;
		} else if (tags == null || tags.isEmpty()) {
			alert = R.string.str_alert_null_tag;
		} else if (intro == null || intro.isEmpty()) {
			alert = R.string.str_alert_null_intro;
		} else if (mIsNew && mLbs == null) {
			alert = R.string.str_alert_null_lbs;
		}
		if (alert != 0) {
			PopupUI.getInstance().showToast(this, getString(alert), Toast.LENGTH_SHORT);
			return;
		}
		int uid = TopcallSettings.getInstance().getUid();
		PopupUI.getInstance().showProgressDialog(this, "", getString(R.string.str_group_saving), SAVE_TIMEOUT);
		if (mIsNew) {
			LoginService.getInstance().createGroup(ProtoConst.GroupType.GPROP_TYPE_PUBLIC, name.trim(), new int[] { uid }, true,
					(int) (mLbs.lat * 10000.0), (int) (mLbs.lot * 10000.0), mLbs.address, tags, intro);
		} else {
			LoginService.getInstance().setGroupExtend(uid, mGid, name.trim(), tags, intro);
		}
	}

	public void onGroupCreateRes(int res, long gid) {
		ProtoLog.log("BbsCreateActivity.onGroupCreateRes, res=" + res + ", gid=" + gid);
		PopupUI.getInstance().stopProgressDialog();
		if (res == 0 && gid != 0) {
			Intent intent = new Intent(this, GroupLogActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
			finish();
		} else {
			PopupUI.getInstance().showToast(this, getString(R.string.str_create_group_failed), Toast.LENGTH_SHORT);
		}
	}

	public void onGroupExtendSetRes(int res, long gid) {
		ProtoLog.log("BbsCreateActivity.onGroupExtendSetRes, res=" + res + ", gid=" + gid);
		if (gid != mGid) {
			return;
		}
		PopupUI.getInstance().stopProgressDialog();
		if (res == 0) {
			finish();
		} else {
			PopupUI.getInstance().showToast(this, getString(R.string.str_ginfo_update_failed), Toast.LENGTH_SHORT);
		}
	}
}
