/*
 * Feeds a grid of group member portraits, plus add and delete buttons, from a
 * GroupSettingGridModel, and turns taps on those cells into member removal, member picking or
 * profile navigation. getView binds each cell and stores its item as the portrait view's tag. The
 * click and long-click listeners are attached once per inflated cell and read the current item
 * from that tag. The mIsDeleteMode flag is state shared by all cells: a long press or a tap on the
 * delete button turns it on and calls notifyDataSetChanged, so every cell re-renders with delete
 * badges and the buttons hidden. In delete mode, tapping a buddy other than the current user
 * removes that uid from the stored group info, persists it, notifies LoginService and drops the
 * item from the model; only the public setDeleteMode can turn the mode off again.
 */
package com.lorneza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.GroupPickBuddyActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.group.GroupService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.model.GroupSettingGridModel;
import com.lorneza.model.GroupSettingGridModel.GroupSettingGridItem;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.IntArray;
import com.lorneza.util.PopupUI;
import com.syrotix.R;

public class GroupSettingGridAdapter extends BaseAdapter {
	/**
	 * Supplies the grid items and the group id used for database and owner lookups.
	 */
	private GroupSettingGridModel mModel = null;
	private Context mContext = null;
	/**
	 * When true, buddy cells show a delete badge, add and delete cells are hidden, and tapping a
	 * buddy removes that member.
	 */
	private boolean mIsDeleteMode = false;

	public GroupSettingGridAdapter(Context ctx, GroupSettingGridModel model) {
		this.mContext = ctx;
		this.mModel = model;
	}

	public void setDeleteMode(boolean b) {
		mIsDeleteMode = b;
	}

	public boolean isDeleteMode() {
		return mIsDeleteMode;
	}

	/**
	 * Kept in the inflated cell's tag so that findViewById runs only once per cell, not on every
	 * bind.
	 */
	public class ViewHolder {
		public ImageView mImgPortrait = null;
		public ImageView mImgDelete = null;
		public TextView mTvNick = null;
		public ImageView mImgOwner = null;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public GroupSettingGridItem getItem(int index) {
		return mModel.getItem(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int index, View v, ViewGroup vg) {
		GroupSettingGridItem item = getItem(index);
		// A null item means the index is outside the model; the error is logged and the recycled
		// view is returned unchanged, which may be null.
		if (null == item) {
			ProtoLog.error("GroupSettingGridAdapter.getView, invalid position: "
					+ index + " size: " + getCount());
			return v;
		}

		ViewHolder holder = null;
		// Listeners are attached only when a cell is inflated, so a recycled cell acts on
		// whichever item was last stored in its portrait tag.
		if (null == v) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.view_group_portrait_item, null);
			holder = new ViewHolder();
			holder.mImgPortrait = (ImageView) v
					.findViewById(R.id.img_portrait);
			holder.mImgDelete = (ImageView) v.findViewById(R.id.img_delete);
			holder.mTvNick = (TextView) v.findViewById(R.id.tv_nick);
			v.setTag(holder);
			holder.mImgPortrait
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							GroupSettingGridItem item = (GroupSettingGridItem) v
									.getTag();
							if (null != item) {
								ProtoGInfo ginfo = DBService.getInstance()
										.getGroupTable()
										.getGroup(mModel.getGid());
								// Delete mode can be entered by long press only when the current
								// user owns the group or the owner field is 0. Returning true
								// consumes the press in every case, so no click follows a long
								// press.
								if ((null != ginfo)
										&& ((ginfo.owner == ProtoMyInfo
												.getInstance().getUid()) || (ginfo.owner == 0))) {
									onPortraitLongClick(item);
								}
							}
							return true;
						}

					});
			holder.mImgPortrait.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					GroupSettingGridItem item = (GroupSettingGridItem) v
							.getTag();
					if (null != item) {
						onPortraitClick(item);
					}
				}
			});
			holder.mImgOwner = (ImageView) v.findViewById(R.id.img_gowner);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Must run on every bind, new or recycled, because both listeners take their item from
		// this tag.
		holder.mImgPortrait.setTag(item);
		// 头像处理
		// item types: 1 buddy, 2 add button, 3 delete button
		if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY) {
			// A buddy without a cached bitmap gets the default portrait, so a recycled cell never
			// keeps a previous member's image.
			Bitmap image_bitmap = ImageService.getInstance()
					.getSmallCicleImage(item.uid, true);
			if (image_bitmap != null)
				holder.mImgPortrait.setImageBitmap(image_bitmap);
			else
				holder.mImgPortrait.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.portrait_default));
		} else if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY_ADD) {
			holder.mImgPortrait
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.selector_group_setting_add));
		} else if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY_DELETE) {
			holder.mImgPortrait
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.selector_group_setting_del));
		}

		// The portrait is hidden only for add and delete cells in delete mode. The badge is shown
		// only for buddy cells in delete mode, so in that mode the add cell shows neither and has
		// empty text.
		if (!mIsDeleteMode || item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY) {
			holder.mImgPortrait.setVisibility(View.VISIBLE);
		} else {
			holder.mImgPortrait.setVisibility(View.GONE);
		}

		if (mIsDeleteMode && item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY) {
			holder.mImgDelete.setVisibility(View.VISIBLE);
		} else {
			holder.mImgDelete.setVisibility(View.GONE);
		}

		// A null or empty nick falls back to the unknown string. Non-buddy cells get empty text so
		// a recycled cell drops an old nick.
		String name = mContext.getResources().getString(R.string.str_unknow);
		if (item.nick != null && item.nick.length() > 0) {
			name = item.nick;
		}
		if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY) {
			holder.mTvNick.setText(name);
		} else {
			holder.mTvNick.setText("");
		}

		// 群主处理
		if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY
				&& item.uid == GroupService.getInstance().getGroupOwnerUid(
						mModel.getGid())) {
			// The owner badge goes only on the buddy whose uid matches GroupService's owner uid
			// for this gid; every other case hides it, which clears it on recycled cells.
			holder.mImgOwner.setVisibility(View.VISIBLE);
		} else {
			holder.mImgOwner.setVisibility(View.GONE);
		}
		return v;
	}

	private void onPortraitLongClick(GroupSettingGridItem item) {
		// Enters delete mode from a buddy or delete-button cell, but not from the add cell, and
		// does nothing if the mode is already on.
		if (!mIsDeleteMode && item.type != GroupSettingGridModel.ITEM_TYPE_BUDDY_ADD) {
			setDeleteMode(true);
			this.notifyDataSetChanged();
		}
	}

	private void onPortraitClick(GroupSettingGridItem item) {
		// Group info is loaded up front because both the delete path and the add path read its
		// member list.
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
				.getGroup(mModel.getGid());
		if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY) {
			if (mIsDeleteMode) {
				// Removal needs loaded group info with a non-empty member list; otherwise the tap
				// does nothing.
				if ((null != ginfo) && (null != ginfo.ulist)
						&& (ginfo.ulist.length > 0)) {
					// The current user cannot remove themselves; a toast is shown instead.
					if (item.uid == ProtoMyInfo.getInstance().getUid()) {
						PopupUI.getInstance().showToast(
								mContext,
								mContext.getResources().getString(
										R.string.str_cannot_delete_self),
								Toast.LENGTH_SHORT);
					} else {
						// The local member list is updated first and then persisted through
						// DBAddGroupTask. LoginService gets the gid, two nulls and a one-element
						// array with the removed uid. The model item is removed last, and the grid
						// is refreshed.
						ginfo.ulist = IntArray.delete(ginfo.ulist, item.uid);

						DBAddGroupTask task = new DBAddGroupTask(ginfo);
						DBService.getInstance().post(task);

						LoginService.getInstance().updateGInfo(mModel.getGid(),
								null, null, new int[] { item.uid });
						mModel.removeItem(item.uid);
						this.notifyDataSetChanged();
					}
				}
			} else {
				// Outside delete mode a buddy tap opens that member's profile.
				goToBuddyInfoActivity(item.uid);
			}
		} else if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY_ADD) {
			// The add button acts only outside delete mode. It opens the picker with type
			// "add_buddy" and the gid, and when the group info is known also the current member
			// uids; isPublic is put only for public groups and is otherwise absent.
			if (!mIsDeleteMode) {
				Intent intent = new Intent(mContext, GroupPickBuddyActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "add_buddy");
				b.putLong("gid", mModel.getGid());
				if(null!=ginfo && null!=ginfo.ulist) {
					b.putIntArray("uids", ginfo.ulist);
					if(ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC){
						b.putBoolean("isPublic", true);
					}					
				}
				intent.putExtras(b);
				mContext.startActivity(intent);
			}
		} else if (item.type == GroupSettingGridModel.ITEM_TYPE_BUDDY_DELETE) {
			if (!mIsDeleteMode) {
				setDeleteMode(true);
				this.notifyDataSetChanged();
			}
		}
	}

	private void goToBuddyInfoActivity(int uid) {
		// The current user's own uid opens SelfInfoActivity with no extras; any other uid opens
		// BuddyInfoActivity with the uid and from="group".
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			Intent intent = new Intent(mContext, SelfInfoActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, BuddyInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("from", "group");
			mContext.startActivity(intent);
		}
	}
}
