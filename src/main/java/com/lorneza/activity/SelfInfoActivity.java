/*
 * Shows the current user's profile rows, read from the buddy table under their own uid, and a grid
 * of their photo-wall thumbnails. Nick and place edits open SelfNickActivity or
 * SelfCountryActivity for a result. Sex and age are set here through a menu and a picker, which
 * write the buddy record, send the change through LoginService and redraw the list. Photo-wall
 * edits are queued in ImageService and sent by submitPhotoWall on every resume and after each
 * long-press action; updatePhoto rebuilds the grid and is run again from the query, download and
 * set result callbacks.
 */
package com.lorneza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.lorneza.adapter.SelfAlbumAdapter;
import com.lorneza.adapter.SelfInfoAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SetPhotoWallAnim;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallGridView;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * One's own card: the photo wall and the profile rows. Nick and place open their editors, sex
 * and age are picked here; each change is saved locally and sent to the server.
 */
public class SelfInfoActivity extends BaseActivity {
	/**
	 * Request code shared by the nick and place editors; onActivityResult refreshes the list
	 * whatever code or result comes back.
	 */
	private static final int REQUEST_INFO_CHANGED = 3;
	private static final int MENU_ALBUM_PORTRAIT = 1;
	private static final int MENU_ALBUM_DELETE = 2;

	private TopcallActionBar mActionBar = null;
	private ListView mList = null;
	private SelfInfoAdapter mAdapter = null;
	private SelfAlbumAdapter mAlbumAdapter = null;
	private ArrayList<ProtoImageInfo> mImgs = new ArrayList<ProtoImageInfo>();
	private SetPhotoWallAnim mPhotoAnim = null;
	private int mUid = 0;
	/**
	 * Raw screen coordinates of the last touch on the grid, the point the big-photo view opens
	 * from.
	 */
	private float mTouchX = 0;
	private float mTouchY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_info);
		// Every lookup and request on this screen uses the uid read once here.
		mUid = ProtoMyInfo.getInstance().getUid();

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				if (actionId == TopcallActionBar.HOME) {
					finish();
				}
			}
		});
		setActionBar(mActionBar);

		mAdapter = new SelfInfoAdapter(this);
		mList = (ListView) findViewById(R.id.list_self_info);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(mAdapter.getItemType(position));
			}
		});

		TopcallGridView albumView = (TopcallGridView) findViewById(R.id.gridview_self_info_album);
		mAlbumAdapter = new SelfAlbumAdapter(this, mImgs, getResources().getDisplayMetrics().density);
		albumView.setAdapter(mAlbumAdapter);
		albumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onAlbumItemClick(position);
			}
		});
		albumView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onAlbumItemLongClick(position);
				return true;
			}
		});
		// Returning false leaves the event to the grid, so item clicks and long clicks still fire
		// after the position is recorded.
		albumView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouchX = event.getRawX();
				mTouchY = event.getRawY();
				return false;
			}
		});
		mPhotoAnim = new SetPhotoWallAnim(this, (ViewPager) findViewById(R.id.viewpager_self_info_album),
				(ImageView) findViewById(R.id.img_big_portrait_background), mUid);
		// Asks for the photo wall once per creation; onPhotoWallQueryRes rebuilds the grid.
		ImageService.getInstance().photoWallQuery(mUid, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_INFO);
		UIService.getInstance().setSelfInfoActivity(this);
		mActionBar.setTitle(R.string.str_detail_info);
		// Reloads the record on each resume, so changes saved by the nick and place editors show
		// on return; without a local record the list keeps what it had.
		ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(mUid);
		if (info != null) {
			updateView(info);
		}
		// Sends wall changes queued while another screen was in front before the grid is rebuilt.
		submitPhotoWall();
		updatePhoto();
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setSelfInfoActivity(null);
		super.onDestroy();
	}

	/**
	 * Records of other users are ignored by the adapter.
	 */
	public void updateView(ProtoUInfo info) {
		if (info == null) {
			return;
		}
		// setMyInfo gets every record. The passport flag is refreshed only for own-uid records and
		// is true just when the passport is non-null and non-empty.
		mAdapter.setMyInfo(info);
		if (info.uid == mUid) {
			mAdapter.updateView(info.passport != null && !info.passport.isEmpty());
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onListItemClick(int type) {
		switch (type) {
		case SelfInfoAdapter.ITEM_NICK:
			startActivityForResult(new Intent(this, SelfNickActivity.class), REQUEST_INFO_CHANGED);
			break;
		case SelfInfoAdapter.ITEM_GENDER:
			onSex();
			break;
		case SelfInfoAdapter.ITEM_AGE:
			onAge();
			break;
		case SelfInfoAdapter.ITEM_ADDR:
			startActivityForResult(new Intent(this, SelfCountryActivity.class), REQUEST_INFO_CHANGED);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Menu ids 0, 1, 2 are stored as the sex: secret, female, male.
	 */
	private void onSex() {
		String[] sexArray = getResources().getStringArray(R.array.sex_list);
		ArrayList<TopcallContextMenuItem> items = new ArrayList<TopcallContextMenuItem>();
		// Takes at most the first three strings of sex_list, fewer if the array is shorter.
		for (int i = 0; i < sexArray.length && i < 3; i++) {
			items.add(new TopcallContextMenuItem(i, sexArray[i]));
		}
		TopcallContextMenu menu = new TopcallContextMenu(TopcallApplication.context(), getWindow().getDecorView(),
				items, getString(R.string.str_sex));
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			@Override
			public void OnMenuItemClick(int id) {
				// The record is read fresh at the moment of the pick; when no local record exists
				// the choice is dropped and nothing is sent.
				ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(mUid);
				if (info != null) {
					info.sex = id;
					DBService.getInstance().getBuddyTable().addBuddy(info);
					LoginService.getInstance().changeSex(id);
					updateView(info);
				}
			}
		});
		menu.show();
	}

	/**
	 * Ages 1 to 120; an unset age starts the picker at 21.
	 */
	private void onAge() {
		final ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(mUid);
		if (info == null) {
			return;
		}
		final NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(1);
		picker.setMaxValue(120);
		picker.setValue(info.age <= 0 ? 21 : info.age);
		new AlertDialog.Builder(this).setTitle(R.string.str_age).setView(picker)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only OK applies the value. It goes to the server first, then into the
						// buddy record held since the dialog opened, which is also what updateView
						// redraws. Cancel changes nothing.
						info.age = picker.getValue();
						LoginService.getInstance().changeAge(info.age);
						DBService.getInstance().getBuddyTable().addBuddy(info);
						updateView(info);
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	/**
	 * The add tile (action 0) picks a new picture for the wall; a photo opens big.
	 */
	private void onAlbumItemClick(int position) {
		// A null tile does nothing.
		ProtoImageInfo info = (ProtoImageInfo) mAlbumAdapter.getItem(position);
		if (info == null) {
			return;
		}
		if (info.action == ProtoImageInfo.IMG_ACTION_ADD) {
			Intent intent = new Intent(this, ImageBucketActivity.class);
			intent.putExtra("type", ImageBucketActivity.TYPE_PHOTOWALL_UID);
			intent.putExtra("isPortrait", ProtoImageInfo.IMG_TYPE_NORMAL);
			startActivity(intent);
		} else {
			// The viewer gets only real photos, so the start index is counted among them and not
			// taken from the grid position. For example, with the list holding the add tile, A and
			// B, tapping B gives files [A, B] and current 1; the match is by object identity.
			ArrayList<String> files = new ArrayList<String>();
			int current = 0;
			for (ProtoImageInfo img : mImgs) {
				if (img.action != ProtoImageInfo.IMG_ACTION_ADD) {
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

	/**
	 * A photo's menu: make it the portrait, or take it off the wall. The change is sent at once.
	 */
	private void onAlbumItemLongClick(int position) {
		final ProtoImageInfo info = (ProtoImageInfo) mAlbumAdapter.getItem(position);
		// The add tile and empty positions get no menu.
		if (info == null || info.action == ProtoImageInfo.IMG_ACTION_ADD) {
			return;
		}
		ArrayList<TopcallContextMenuItem> items = new ArrayList<TopcallContextMenuItem>();
		items.add(new TopcallContextMenuItem(MENU_ALBUM_PORTRAIT, getString(R.string.str_self_album_portrait)));
		items.add(new TopcallContextMenuItem(MENU_ALBUM_DELETE, getString(R.string.str_self_album_delete)));
		TopcallContextMenu menu = new TopcallContextMenu(TopcallApplication.context(), getWindow().getDecorView(),
				items, null);
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			@Override
			public void OnMenuItemClick(int id) {
				// Any id other than the portrait item is taken as delete. The change is queued in
				// ImageService, then submitted, and the grid is rebuilt.
				if (id == MENU_ALBUM_PORTRAIT) {
					ImageService.getInstance().setCurrentPortrait(info);
				} else {
					ImageService.getInstance().photoWallAddDelInfo(info);
				}
				submitPhotoWall();
				updatePhoto();
			}
		});
		menu.show();
	}

	/**
	 * Sends the wall's pending changes: pictures the editor saved, the chosen portrait, deletes.
	 */
	private void submitPhotoWall() {
		// Nothing is sent unless ImageService reports a pending change.
		if (ImageService.getInstance().isPhotoWallChanged()) {
			ImageService.getInstance().photoWallChangeSubmit();
		}
	}

	public void viewPagerDismiss() {
		mPhotoAnim.dismissPhoto();
	}

	/**
	 * Photos whose thumbnails are here are shown; the rest are asked for, and downloadImgRes
	 * comes back for each.
	 */
	private void updatePhoto() {
		// mImgs is the list the album adapter was built with, so it is cleared and refilled in
		// place rather than replaced.
		mImgs.clear();
		ArrayList<ProtoImageInfo> imgs = ImageService.getInstance().getImages(mUid);
		if (imgs != null) {
			for (ProtoImageInfo info : imgs) {
				// A photo whose thumbnail is not cached is left out and requested; when
				// downloadImgRes comes back the grid is rebuilt and the photo can appear. Each
				// rebuild asks again for every thumbnail still missing.
				if (ImageService.getInstance().getSmallImage(info.fileName) == null) {
					ImageService.getInstance().downloadSmallImage(mUid, info.fileName);
				} else {
					mImgs.add(info);
				}
			}
		}
		mAlbumAdapter.showAdd();
		mAlbumAdapter.notifyDataSetChanged();
	}

	public void onPhotoWallQueryRes() {
		updatePhoto();
	}

	public void downloadImgRes(String filename) {
		ProtoLog.log("SelfInfoActivity.downloadImgRes, file=" + filename);
		updatePhoto();
	}

	public void onPhotoWallSetRes() {
		// Shows the failure toast whenever called; no result is passed in to check.
		PopupUI.getInstance().showToast(this, getString(R.string.str_update_album_change_failed), Toast.LENGTH_SHORT);
	}

	/**
	 * A result of 0 is success and rebuilds the grid; the image info is not used.
	 */
	public void photoWallSetRes(int res, ProtoImageInfo info) {
		if (res == 0) {
			updatePhoto();
		} else {
			PopupUI.getInstance().showToast(this, getString(R.string.str_upload_failed), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Result 13 means the passport is taken; any other non-zero result is a failed bind.
	 */
	public void onBindPassportRes(int res, int uid, String passport) {
		if (res == ProtoRes.RES_SUCCESS) {
			// The passport is set on the locally loaded record, so updateView turns the adapter's
			// passport flag on.
			ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(mUid);
			if (info != null) {
				info.passport = passport;
				updateView(info);
			}
		} else {
			Toast toast = Toast.makeText(this, res == ProtoRes.RES_EXISTS ? R.string.str_pp_exist : R.string.str_pp_bind_failed,
					Toast.LENGTH_SHORT);
			// Shown centred, unlike the short toasts shown through PopupUI.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
