/*
 * Holds a list of people shown on a crowd screen, each with a relation status, and draws each as a
 * row with portrait, name, city and an action control chosen by that status. Entries are keyed by
 * uid: the ProtoUInfo adders skip uids already present, while addBuddy(uid, status) updates an
 * entry in place or appends a new one. The action image keeps the row's entry as its tag. A click
 * on it sends an accept or add request through the database, the login service or the crowd
 * activity, then moves the entry to its next status and redraws the list.
 */
package com.lorneza.adapter;

import android.content.Context;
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

import com.lorneza.activity.CrowdActivity;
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

public class CrowdBuddyListAdapter extends BaseAdapter {
	/**
	 * Status values: 1 means an invitation went out, 2 means one came in and can be accepted, 3
	 * means the person can be added, 4 means already a buddy.
	 */
	public static final int BUDDY_STATUS_INVITEDOUT     = 1;
	public static final int BUDDY_STATUS_INVITEDIN      = 2;
	public static final int BUDDY_STATUS_INSTALLED      = 3;
	public static final int BUDDY_STATUS_ALREADY_ADDED  = 4;


	private Context mContext = null;
	/**
	 * Entries in display order; every add path checks uid first, so each uid appears at most once.
	 */
	private ArrayList<AddBuddyStatus> mBuddies = new ArrayList<AddBuddyStatus>();
	
	/**
	 * Row entry; source is set only when the action button is clicked.
	 */
	public class AddBuddyStatus {
		public int uid;
		public String nick;
		public String passport;
		public String address;
		public int status;
		public int source;
		public AddBuddyStatus() {
            uid = 0;
            nick = null;
            passport = null;
            address = null;
			status = 0;
			source = 0;
		}
	}
	
	public class ViewHolder {
		public ImageView mPortrait;
        public TextView mTxtNick;
        
		public TextView mTvStatus;
		public TextView mTvAddr;
		
		public AddBuddyStatus status;
        public ImageView mImgStatus;
		
		public ViewHolder(){
			mPortrait = null;
            mTxtNick = null;
            mTvStatus = null;
			mTvAddr = null;
            mImgStatus = null;
			status = null;
		}
	}
	public CrowdBuddyListAdapter(Context owner) {
		super();
		mContext = owner;
	}
	
	// 刷新列表某一个成员的状态
	public void refresh(int uid, int status) {
		if(alreadyExist(uid)) {
			for (int i=0; i<mBuddies.size(); i++) {
				AddBuddyStatus item = mBuddies.get(i);
				if (item.uid == uid) {
					item.status = status;
					
				}
			}
		}
	}
	
	// 刷新列表某一个成员的地址
	public void refreshCity(int uid, String city) {
		if(alreadyExist(uid)) {
			for (int i=0; i<mBuddies.size(); i++) {
                AddBuddyStatus item = mBuddies.get(i);
                if (item.uid == uid) {
                	item.address = city;
                    
                }
            }
		}
	}
	
	// 通过uid，nick，address设置item
	public void addBuddy(ProtoUInfo uinfo, int status) {
		if(!alreadyExist(uinfo.uid)) {
			AddBuddyStatus item = new AddBuddyStatus();
			item.uid = uinfo.uid;
			item.nick = uinfo.nick;
            item.status = status;
            item.address = uinfo.address;
            
            mBuddies.add(item);
		}
	}
	
	// 通过uid，nick，address设置item
	public void addBuddies(ArrayList<ProtoUInfo> uinfos, int status) {
		if (uinfos == null || uinfos.size() == 0) {
			return;
		}
		
		for (int i = 0; i < uinfos.size(); i++) {
			addBuddy(uinfos.get(i), status);
		}
	}
	
	// 通过uid，status设置item
	public void addBuddy(int uid, int status) {
		for (int i=0; i<mBuddies.size(); i++) {
			 AddBuddyStatus item = mBuddies.get(i);
			 if (item.uid == uid) {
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

	// 删除一个成员
	public void deleteBuddy(int pos) {
		if (pos < 0 || pos >= mBuddies.size()) {
			return;
		}
		mBuddies.remove(pos);
	}
	
	// 清空成员列表
	public void clearBuddy() {
		mBuddies.clear();
	}
	
	private boolean alreadyExist(int uid) {
		for (int i=0; i<mBuddies.size(); i++) {
			AddBuddyStatus item = mBuddies.get(i);
			if (item.uid == uid) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public int getCount() {
		return mBuddies.size();
	}

	@Override
	public Object getItem(int index) {
		if (index < 0 || index >= mBuddies.size()) {
			return null;
		}
		
		return mBuddies.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public boolean isEmpty() {
        return mBuddies.isEmpty();
	}
	
	/**
	 * No row responds to list clicks; only the action image inside a row does.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddBuddyStatus info = (AddBuddyStatus) getItem(position);
		
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_crowd_buddy_list_item, null);
			
			viewHolder = new ViewHolder();
            viewHolder.mPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            viewHolder.mTxtNick = (TextView) convertView.findViewById(R.id.tv_nick);

            viewHolder.mTvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
            

            
            viewHolder.mImgStatus = (ImageView) convertView.findViewById(R.id.img_action_btn);
            viewHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_action_btn);
            
            // The listener is attached once per inflated view and reads the entry from the image's
            // tag, which is reset on every bind, so a recycled row acts on its current entry. An
            // entry with uid 0 is ignored.
            viewHolder.mImgStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 AddBuddyStatus info = (AddBuddyStatus) v.getTag();
					 if (info==null || info.uid==0) {
						 return;
					 }
					 
					 onActionBtnClick(info.uid, info);
				}
			});
            
            viewHolder.status = info;
            
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
        viewHolder.mImgStatus.setTag(info);

        viewHolder.mPortrait.setTag(info.uid);

        View iv = convertView.findViewById(R.id.rr_local_city);
        // The city block is hidden when the address is null or empty.
        if(info.address == null || info.address.equals("")) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
        }
        viewHolder.mTvAddr.setText(info.address);

		Resources resources = mContext.getResources();
		
		// Falls back to the default portrait when no small circular image is available for this
		// uid.
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);
		if (bmp != null) {
		    viewHolder.mPortrait.setImageBitmap(bmp);
		} else {
		    viewHolder.mPortrait.setImageDrawable(resources.getDrawable(R.drawable.portrait_default));
		}

        // The name falls back from nick to passport to an empty string.
        viewHolder.mTxtNick.setText(info.nick!=null?info.nick:(info.passport!=null?info.passport:""));
        
        // The status picks the control: 1 shows waiting text, 2 shows the accept image, 3 shows
        // the add image unless the person is already in the local buddy table, and 4 shows
        // already-added text.
        if(info.status == BUDDY_STATUS_INVITEDOUT) {
            viewHolder.mTvStatus.setText(R.string.str_wait_accept);
            viewHolder.mImgStatus.setVisibility(View.GONE);
            viewHolder.mTvStatus.setVisibility(View.VISIBLE);
        } else if(info.status == BUDDY_STATUS_INVITEDIN) {
            viewHolder.mImgStatus.setImageDrawable(resources.getDrawable(R.drawable.selector_new_buddy_action_accept_btn));
            viewHolder.mImgStatus.setVisibility(View.VISIBLE);
            viewHolder.mTvStatus.setVisibility(View.GONE);
        } else if(info.status == BUDDY_STATUS_INSTALLED|| info.status == BUDDY_STATUS_ALREADY_ADDED) {
			ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(info.uid);
        	if(uInfo == null && info.status !=BUDDY_STATUS_ALREADY_ADDED) {
        			viewHolder.mImgStatus.setImageDrawable(resources.getDrawable(R.drawable.selector_new_buddy_add_btn));
                    viewHolder.mImgStatus.setVisibility(View.VISIBLE);
                    viewHolder.mTvStatus.setVisibility(View.GONE);
        	} else {
        		viewHolder.mTvStatus.setText(R.string.str_already_add);
                viewHolder.mImgStatus.setVisibility(View.GONE);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
        	}
        }
        
        // The user's own row never shows an action control, whatever its status.
        int uid = ProtoMyInfo.getInstance().getUid();
        if(info.uid == uid) {
        	viewHolder.mTvStatus.setVisibility(View.GONE);
            viewHolder.mImgStatus.setVisibility(View.GONE);
            viewHolder.mPortrait.setClickable(false);
        }

		return convertView;
	}
	private void onActionBtnClick(int uid, AddBuddyStatus buddyStatus) {
		int myUid = ProtoMyInfo.getInstance().getUid();
		// Sets the request source that is sent with the accept or add call.
		buddyStatus.source = 7;
		String myNick = "";
		ProtoUInfo myUInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
		if (myUInfo!=null && myUInfo.nick!=null) {
			myNick = myUInfo.nick;
		}
		
		String peerNick = buddyStatus.nick==null?"":buddyStatus.nick;
		// Accept path: queues the local buddy insert, sends the accept message and shows a centred
		// toast.
		if (buddyStatus.status == BUDDY_STATUS_INVITEDIN) {
			// 点击接受，直接发送接受添加好友消息，并在本地加人
			DBAcceptBuddyTask task = new DBAcceptBuddyTask(uid);
			DBService.getInstance().post(task);
			LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT, myUid, myNick, uid, peerNick, buddyStatus.source);
			Toast acceptToast = Toast.makeText(mContext, R.string.str_accept_send, Toast.LENGTH_SHORT);
			acceptToast.setGravity(Gravity.CENTER, 0, 0);
			acceptToast.show();
		} else if (buddyStatus.status == BUDDY_STATUS_INSTALLED) {
			// A non-positive uid stops here, before the status change and redraw below.
			if (uid <= 0) {
				ProtoLog.error("CrowdActivity.onBtnInvite, uid<=0, uid=" + uid);
				return;				
			}

			// The add request goes through the crowd activity; if no activity is registered, no
			// request is sent, but the entry still moves to status 1 below.
			CrowdActivity activity = UIService.getInstance().getCrowdActivity();
			if (activity != null) {
				activity.addBuddy(myUid, myNick, uid, peerNick, buddyStatus.source);
			}

		}

		// The status moves on after the request: 2 becomes 4 and 3 becomes 1. Other statuses stay
		// as they were, and the list is redrawn in every case that reaches this point.
		if (buddyStatus.status == BUDDY_STATUS_INVITEDIN) {
			addBuddy(uid, BUDDY_STATUS_ALREADY_ADDED);
		} else if (buddyStatus.status == BUDDY_STATUS_INSTALLED) {
			addBuddy(uid, BUDDY_STATUS_INVITEDOUT);
		}

		notifyDataSetChanged();
	}

}
