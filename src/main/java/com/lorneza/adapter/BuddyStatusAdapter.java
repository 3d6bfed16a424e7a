/*
 * Backs a list of buddies in an add-buddy flow, where each row pairs a uid, nick, passport and
 * source with one of four status codes. Rows are added from ProtoUInfo records, which skips uids
 * already present, or by uid alone, which updates an existing row's status in place. getView shows
 * the portrait, the nick with a passport fallback, and either a status text or an action button,
 * chosen by the status and by whether the buddy table already holds the uid. Tapping the button
 * accepts an incoming invitation or asks the add-buddy activity to add the buddy, and update then
 * moves that row to its next status.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAcceptBuddyTask;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class BuddyStatusAdapter extends BaseAdapter {
	/**
	 * Status codes for a row: invited out waits for the peer, invited in can be accepted,
	 * installed can be added, and already added needs no action.
	 */
	public static final int BUDDY_STATUS_INVITEDOUT = 1;
	public static final int BUDDY_STATUS_INVITEDIN = 2;
	public static final int BUDDY_STATUS_INSTALLED = 3;
	public static final int BUDDY_STATUS_ALREADY_ADDED = 4;
	
	public class AddBuddyStatus{
		public int uid = 0;
		public String nick = null;
		public String passport = null;
		public int status = 0;		
		/**
		 * Keeps its default of 6 unless a ProtoUInfo supplies a source.
		 */
		public int source = 6;
	}
	
	private Context mContext = null;
	private ArrayList<AddBuddyStatus> mBuddies = new ArrayList<AddBuddyStatus>();
	
	public BuddyStatusAdapter(Context context) {
		mContext = context;
	}
	
	public void addBuddy(ProtoUInfo uinfo, int status) {				
		// Duplicate uids are ignored, so the first ProtoUInfo seen for a uid keeps its nick,
		// passport, source and status.
		if(!alreadyExist(uinfo.uid)) {
			AddBuddyStatus item = new AddBuddyStatus();
			item.uid = uinfo.uid;
			item.nick = uinfo.nick;
			item.status = status;
			item.passport = uinfo.passport;
			item.source = uinfo.source;
			mBuddies.add(item);
		} 
	}
	
	public void addBuddies(ArrayList<ProtoUInfo> uinfos, int status) {
		// Null or empty lists add nothing.
		if(uinfos != null && uinfos.size() > 0) {
			for(int i=0; i < uinfos.size(); i++) {
				addBuddy(uinfos.get(i), status);
			}
		}
	}
	
	/**
	 * Sets the status of the row with this uid, or appends a row holding only uid and status,
	 * whose nick and passport stay null and whose source stays 6.
	 */
	public void addBuddy(int uid, int status) {
		for(int i=0; i< mBuddies.size(); i++) {
			AddBuddyStatus item = mBuddies.get(i);
			if(item.uid == uid) {
				item.status = status;
				mBuddies.set(i, item);
				return;
			}
		}		
		AddBuddyStatus item = new AddBuddyStatus();
		item.uid = uid;
		item.status = status;
		mBuddies.add(item);
	}
	
	public void deleteBuddy(int pos) {
		// Out-of-range positions are ignored.
		if (pos >= 0 && pos < mBuddies.size()) {
			mBuddies.remove(pos);
		}
	}
	
	public void clearBuddy() {
		mBuddies.clear();
	}
	
	private boolean alreadyExist(int uid) {
		for(int i=0; i < mBuddies.size(); i++) {
			AddBuddyStatus item = mBuddies.get(i);
			if(item.uid == uid)
				return true;
		}
		return false;
	}
	
	@Override
	public int getCount() {
		return mBuddies.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for out-of-range positions.
		if (position >= 0 && position < mBuddies.size())
			return mBuddies.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView mPortrait = null;
		public TextView  mTxtNick = null;	
		public TextView mTvStatus = null;
		public ImageView mImgStatus = null;
		public AddBuddyStatus status = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final AddBuddyStatus info = (AddBuddyStatus)getItem(position);
		final ViewHolder viewHolder;
		// Listeners are attached only when a row view is first inflated; they read the uid and the
		// AddBuddyStatus from view tags set on each bind, so a recycled view acts on the row it
		// currently shows.
		if(convertView == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.view_addbuddy_status_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mPortrait = (ImageView)view.findViewById(R.id.img_portrait);
			viewHolder.mPortrait.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// open the profile of the tapped buddy, or the own profile
					int uid = (Integer)v.getTag();
					// A uid of 0 opens nothing; the profile screen for another buddy is also asked
					// to query fresh data.
					if(uid != 0) {
						if(uid == ProtoMyInfo.getInstance().getUid()) {
							Intent intent = new Intent(mContext, SelfInfoActivity.class);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, BuddyInfoActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("need_query", true);
							mContext.startActivity(intent);
						}
					}
				}
			});
			viewHolder.mTxtNick = (TextView)view.findViewById(R.id.tv_nick);
			viewHolder.mImgStatus = (ImageView)view.findViewById(R.id.img_action_btn);
			viewHolder.mTvStatus = (TextView)view.findViewById(R.id.tv_action_btn);			
			viewHolder.mImgStatus.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AddBuddyStatus info = (AddBuddyStatus)v.getTag();
					if (info != null && info.uid != 0) {
						// The row position is looked up by reference in mBuddies at click time, so
						// it reflects any deletions made since the view was bound.
						onActionBtnClick(info.uid, info, mBuddies.indexOf(info));
					}
				}
			});
						
			viewHolder.status = info;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.mImgStatus.setTag(info);
		viewHolder.mPortrait.setTag(Integer.valueOf(info.uid));
		Resources resources = mContext.getResources();
		// Uses the small circular portrait when ImageService returns a bitmap, and the default
		// portrait otherwise.
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);
		if(bmp != null) {
			viewHolder.mPortrait.setImageBitmap(bmp);
		} else {
			viewHolder.mPortrait.setImageDrawable(resources.getDrawable(R.drawable.portrait_default));
		}
		// Shows the nick first, then the passport, then an empty string.
		viewHolder.mTxtNick.setText(info.nick != null ? info.nick : (info.passport != null ? info.passport : ""));		
		if(info.status == BUDDY_STATUS_INVITEDOUT) {
			viewHolder.mTvStatus.setText(R.string.str_wait_accept);
			viewHolder.mImgStatus.setVisibility(View.GONE);
			viewHolder.mTvStatus.setVisibility(View.VISIBLE);
		} else if(info.status == BUDDY_STATUS_INVITEDIN) {
			viewHolder.mImgStatus.setImageDrawable(resources.getDrawable(R.drawable.selector_new_buddy_action_accept_btn));
			viewHolder.mImgStatus.setVisibility(View.VISIBLE);
			viewHolder.mTvStatus.setVisibility(View.GONE);
		} else if(info.status == BUDDY_STATUS_INSTALLED || info.status == BUDDY_STATUS_ALREADY_ADDED) {
			ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(info.uid);			
			if(uInfo != null || info.status == BUDDY_STATUS_ALREADY_ADDED) {
				viewHolder.mTvStatus.setText(R.string.str_already_add);
				viewHolder.mImgStatus.setVisibility(View.GONE);
				viewHolder.mTvStatus.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mImgStatus.setImageDrawable(resources.getDrawable(R.drawable.selector_new_buddy_add_btn));
				viewHolder.mImgStatus.setVisibility(View.VISIBLE);
				viewHolder.mTvStatus.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	@Override
	public boolean isEmpty() {
		return mBuddies.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * The own nick comes from the buddy table and the peer nick from the row, each defaulting to
	 * an empty string. Rows with any other status do nothing here.
	 */
	private void onActionBtnClick(int uid, AddBuddyStatus buddyStatus, int position) {
		int myUid = ProtoMyInfo.getInstance().getUid();
		String myNick = "";
		
		ProtoUInfo myUInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
		if(myUInfo != null && myUInfo.nick != null)
			myNick = myUInfo.nick;
		
		String peerNick = "";
		if( buddyStatus.nick != null)
			peerNick = buddyStatus.nick;
		
		if(buddyStatus.status == BuddyStatusAdapter.BUDDY_STATUS_INVITEDIN) {
			// Accepting records the acceptance locally through a DB task, sends the accept action
			// with both uids, both nicks and the row's source, and shows a centered toast.
			DBAcceptBuddyTask task = new DBAcceptBuddyTask(uid);
			DBService.getInstance().post(task);

			LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT, myUid, myNick, uid, peerNick, buddyStatus.source);
			Toast acceptToast = Toast.makeText(mContext, R.string.str_accept_send, Toast.LENGTH_SHORT);
			acceptToast.setGravity(Gravity.CENTER, 0 ,0);
			acceptToast.show();
		} else if(buddyStatus.status == BuddyStatusAdapter.BUDDY_STATUS_INSTALLED) {
			if (uid <= 0) {
				ProtoLog.error("AddBuddyUidActivity.onBtnInvite, uid<=0, uid=" + uid);
			} else {
				// Adding is handed to the add-buddy activity held by UIService, together with the
				// row position; nothing happens when no such activity is registered.
				AddBuddyUidActivity activity = UIService.getInstance().getAddBuddyUidActivity();
				if(activity != null) {
					activity.addBuddy(myUid, myNick, uid, peerNick, buddyStatus.source, position);
				}
			}
		}
	}
	
	/**
	 * Moves the row at pos to the state that follows its action: invited in becomes already added,
	 * installed becomes invited out, other statuses stay as they are, and the list is redrawn. pos
	 * is expected to index an existing row.
	 */
	public void update(int pos){
		AddBuddyStatus buddyStatus = (AddBuddyStatus)getItem(pos);		
		if(buddyStatus.status == BuddyStatusAdapter.BUDDY_STATUS_INVITEDIN) {
			addBuddy(buddyStatus.uid, BuddyStatusAdapter.BUDDY_STATUS_ALREADY_ADDED);
		} else if(buddyStatus.status == BuddyStatusAdapter.BUDDY_STATUS_INSTALLED) {
			addBuddy(buddyStatus.uid, BuddyStatusAdapter.BUDDY_STATUS_INVITEDOUT);
		}
		notifyDataSetChanged();
	}
}
