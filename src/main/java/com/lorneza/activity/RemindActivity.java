/*
 * Shows a reminder screen built from three widgets fed by the local database: a calendar entry
 * within fifteen minutes of now, pending buddy invites (rows with status 4), and a rotating window
 * of up to three recommended buddies (rows with status 1). updateView and the recommendation
 * methods set the mShow flags, and showUserGuide turns those flags into widget visibility, with a
 * guide logo when nothing is shown. Clicks send invite replies through LoginService, write new
 * statuses to the buddy-news table, then refresh the view so handled rows fail the status filters.
 * UIService holds this activity while it exists.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddCalendarTask;
import com.lorneza.login.LoginService;
import com.lorneza.model.CalendarItem;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.widget.PopupAddBuddyMsg;
import com.lorneza.widget.RemindBuddyInviteWidget;
import com.lorneza.widget.RemindBuddyRecoWidget;
import com.lorneza.widget.RemindCalendarWidget;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemindActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	
	private RemindCalendarWidget mWidgetCalendar = null;
	private RemindBuddyInviteWidget mWidgetInvite = null;
	private RemindBuddyRecoWidget mWidgetRecommand = null;
	
	/**
	 * Counts calls to renewRecommandBuddies; multiplied by RENEW_COUNT_ONCE it sets where the next
	 * window of recommendations starts, so each renew moves on to the next three.
	 */
	private int mRenewTimes = 0;
	/**
	 * Size of every recommendation window, and also the cap used by refreshRecommandBuddies.
	 */
	private final int RENEW_COUNT_ONCE = 3;
	
	private RelativeLayout mRlGuide = null;
	private ImageView mImgGuide = null;
	
	private boolean mShowCalendar = false;//是否显示新日程
	private boolean mShowInvite = false;//是否显示新朋友
	private boolean mShowRecommand = false;//是否显示推荐好友
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_remind);
		
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClicked(view, actionId);
			}
		});
		setActionBar(mActionBar);
		
		mRlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
		mImgGuide = (ImageView) findViewById(R.id.img_logo);
		
		mWidgetCalendar = (RemindCalendarWidget) findViewById(R.id.widget_calendar);
		mWidgetCalendar.setOnClickListener(new RemindCalendarWidget.OnCalendarItemsClickListener() {
			@Override
			public void onClick(int id, int uid, String uuid, View view) {
				onWidgetCalendarClick(id, uid, uuid);
			}
		});
		
		mWidgetInvite = (RemindBuddyInviteWidget) findViewById(R.id.widget_invite);
		mWidgetInvite.setOnItemClickListener(new RemindBuddyInviteWidget.OnInviteItemClickListener() {
			@Override
			public void onClick(int id, int uid, View v) {
				onWidgetInviteItemClick(id, uid);
			}
		});
		
		mWidgetRecommand = (RemindBuddyRecoWidget) findViewById(R.id.widget_recommand);
		mWidgetRecommand.setOnItemClickListener(new RemindBuddyRecoWidget.OnRecommandItemClickListener() {
			@Override
			public void onClick(int id, int uid, View v) {
				onWidgetRecommandItemClick(id, uid);
			}
		});
		
		// The first renew starts at index 0 and leaves mRenewTimes at 1, so the first renew click
		// shows the following three.
		renewRecommandBuddies();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ProtoLog.log("RemindFragment.onResume.");
		// Registering here lets UIService reach this instance; onDestroy clears the reference
		// again.
		UIService.getInstance().setViewId(UIService.UI_VIEW_REMIND);
		UIService.getInstance().setRemindActivity(this);
		mActionBar.setTitle(R.string.str_remind);
		// Rereads the tables on every resume, so status changes written while the screen was
		// hidden show up.
		updateView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setRemindActivity(null);
	}
	
	private void onActionItemClicked(View view, int actionId) {
		switch(actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 不显示不需要的Widget，如果没有数据,显示LOGO
	 */
	private void showUserGuide() {
		mWidgetCalendar.setVisibility(mShowCalendar ? View.VISIBLE : View.GONE);
		// The invite widget follows its own item count, while the guide check below uses
		// mShowInvite.
		mWidgetInvite.setVisibility(mWidgetInvite.getCount() > 0 ? View.VISIBLE : View.GONE);
		mWidgetRecommand.setVisibility(mShowRecommand ? View.VISIBLE : View.GONE);
		// The logo appears only when all three flags are false; hiding it also removes the
		// drawable from the image view.
		if(!mShowCalendar && !mShowInvite && !mShowRecommand) {
			mImgGuide.setBackgroundResource(R.drawable.guide_logo);
			mRlGuide.setVisibility(View.VISIBLE);
		} else {
			mRlGuide.setVisibility(View.GONE);
			mImgGuide.setBackgroundResource(0);
		}
	}
	
	public void updateView() {
		//刷新 新朋友展示
		ArrayList<ProtoInviteInfo> buddies = DBService.getInstance().getBuddyNewTable().getAllBuddyNews();
		ArrayList<ProtoInviteInfo> invites = new ArrayList<>();
		for(ProtoInviteInfo buddy : buddies) {
			// Only status 4 rows count as pending; accepting sets 6 and ignoring sets 5, so
			// handled rows drop out here on the next call.
			if(buddy.status == 4) {
				invites.add(buddy);
			}
		}
		// The widget is rebuilt only on the first call or when the pending invites change.
		// An identical list keeps its old content.
		if(mOldInviteInfos == null || !sameInvites(invites, mOldInviteInfos)) {
			mWidgetInvite.clear();
			for(ProtoInviteInfo invite : invites) {
				mWidgetInvite.addBuddy(invite.uid);
			}
			mOldInviteInfos = invites;
		}
		// The flag uses the fresh list even when the widget was not rebuilt.
		mShowInvite = invites.size() > 0;
		
		//刷新 最近日程
		CalendarItem calendarItem = DBService.getInstance().getCalendarTable().getLatestCalendars(0);
		// Reset first, so an ignored entry or one outside the window leaves the calendar widget
		// hidden.
		mShowCalendar = false;
		if(calendarItem != null && calendarItem.status != CalendarItem.STATUS_IGNORED) {
			long diff = calendarItem.calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			// The window is 15 minutes either side, 900000 ms: an entry 10 minutes ahead gives
			// diff 600000 and is shown, while one 20 minutes ahead (1200000) or one that began 16
			// minutes ago is hidden.
			if(diff >= -15*60*1000 && diff <= 15*60*1000) {
				mWidgetCalendar.addCalendar(calendarItem);
				mShowCalendar = true;
			}
		} else {
			mShowCalendar = false;
		}
		
		showUserGuide();
	}
	
	private void renewRecommandBuddies() {
		ProtoLog.log("RemindFragment.renewRecommandBuddies");
		ArrayList<ProtoInviteInfo> recommands = filterRecommandBuddies();
		int size = recommands.size();
		if(size == 0) {
			mShowRecommand = false;
			showUserGuide();
			return;
		}
		
		// Multiplication runs before the modulo. With 7 recommendations and mRenewTimes 2, start
		// is 6 % 7 = 6 and end is 9, clamped to 7.
		int start = mRenewTimes * RENEW_COUNT_ONCE % size;
		int end = start + RENEW_COUNT_ONCE;
		if(end > size) {
			end = size;
		}
		List<ProtoInviteInfo> renews = new ArrayList<ProtoInviteInfo>();
		
		// Three cases: the whole list fits in one window, the window lies inside the list, or it
		// runs past the end and wraps. In the example, start 6 exceeds 7 - 3 = 4, so the wrap
		// branch takes index 6 and then indices 0 and 1 to make three.
		if(size <= RENEW_COUNT_ONCE) {
			//good luck!
			renews = recommands.subList(0, size);
		} else if(start <= size - RENEW_COUNT_ONCE) {
			//no problem! 
			renews = recommands.subList(start, end);
		} else {
			//the worst case!
			renews.addAll(recommands.subList(start, size));
			renews.addAll(recommands.subList(0, RENEW_COUNT_ONCE - renews.size()));
		}
		
		if(renews.size() > 0) {
			mShowRecommand = true;
			// Cleared first so the widget shows only the new window.
			mWidgetRecommand.clearBuddy();
			for(ProtoInviteInfo info : renews) {
				mWidgetRecommand.addBuddy(info.uid);
			}
		} else {
			mShowRecommand = false;
		}
		
		// Advances after every non-empty renew; an empty list returns earlier and leaves the
		// counter unchanged.
		mRenewTimes++;
		
		showUserGuide();
	}
	
	/**
	 * Shows the first three of the sorted list without touching mRenewTimes, so a later renew
	 * continues from the old rotation position. Runs after an invite is sent so the list reflects
	 * the new status.
	 */
	public void refreshRecommandBuddies() {
		mWidgetRecommand.clearBuddy();
		ArrayList<ProtoInviteInfo> recommands = filterRecommandBuddies();
		
		if(recommands.size() == 0) {
			mShowRecommand = false;
			showUserGuide();
		} else {
			mShowRecommand = true;
			int count = 0;
			// Visits every entry but adds only the first RENEW_COUNT_ONCE.
			for(ProtoInviteInfo recommand : recommands) {
				if(count < RENEW_COUNT_ONCE) {
					mWidgetRecommand.addBuddy(recommand.uid);
					count++;
				}
			}
			showUserGuide();
		}
	}
	
	/** 筛选出推荐好友，并排序*/
	private ArrayList<ProtoInviteInfo> filterRecommandBuddies() {
		ArrayList<ProtoInviteInfo> buddies = DBService.getInstance().getBuddyNewTable().getAllBuddyNews();
		ArrayList<ProtoInviteInfo> recommands = new ArrayList<ProtoInviteInfo>();
		for(ProtoInviteInfo buddy : buddies) {
			// Status 3, set once an invite is sent, keeps that peer out of this list.
			if(buddy.status == 1) {
				recommands.add(buddy);
			}
		}
		if(recommands.size() > 0) {
			// Every comparison makes two contact-table lookups, so the sort cost grows with
			// database reads.
			Collections.sort(recommands, new SortByRecommandBuddies());
		}
		return recommands;
	}
	
	private void onWidgetRecommandItemClick(int id, int uid) {
		switch(id) {
			// Renew advances the rotation; the other ids act on the clicked uid.
			case RemindBuddyRecoWidget.ITEM_ID_RENEW:
				renewRecommandBuddies();
				break;
			case RemindBuddyRecoWidget.ITEM_ID_ADD:
				sendBuddyInvite(uid);
				// The status change to 3 happens in the popup's button callback, not in
				// sendBuddyInvite. This refresh can still list the invited peer; the callback
				// refreshes again after the change.
				refreshRecommandBuddies();
				break;
			case RemindBuddyRecoWidget.ITEM_ID_PORTRAIT:
				goToBuddyInfoActivity(uid);
				break;
			default:
				break;
		}
	}
	
	private void onWidgetInviteItemClick(int id, int uid) {
		switch(id) {
			case RemindBuddyInviteWidget.ITEM_ID_IGNORE_ALL:
				// ignoreBuddyInvite treats uid 0 as every pending invite and any other uid as that
				// single peer.
				ignoreBuddyInvite(uid);
				break;
			case RemindBuddyInviteWidget.ITEM_ID_IGNORE:
				ignoreBuddyInvite(uid);
				break;
			case RemindBuddyInviteWidget.ITEM_ID_ACCEPT:
				acceptBuddyInvite(uid);
				break;
			case RemindBuddyInviteWidget.ITEM_ID_PORTRAIT:
				goToBuddyInfoActivity(uid);
				break;
			default:
				break;
		}
		// Rereads the tables; the changed status-4 list makes the invite widget rebuild.
		updateView();
	}
	
	private void onWidgetCalendarClick(int id, int uid, String uuid) {
		switch(id) {
			case RemindCalendarWidget.ITEM_ID_IGNORE:
				ignoreCalendar(uid, uuid);
				break;
			case RemindCalendarWidget.ITEM_ID_CALL:
				goToCallActivity(uid);
				break;
			case RemindCalendarWidget.ITEM_ID_PORTRAIT:
				goToBuddyInfoActivity(uid);
				break;
			default:
				break;
		}
		// An ignored entry now fails the STATUS_IGNORED check in updateView and is hidden.
		updateView();
	}
	
	private void goToCallActivity(int uid) {
	}
	
	private void goToBuddyInfoActivity(int uid) {
		Intent intent = new Intent(this, BuddyInfoActivity.class);
		// Passes the peer id as the extra named uid.
		intent.putExtra("uid", uid);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/** 点击 ＋ 按钮后，从数据库读取好友请求信息，显示弹窗。 */
	private void sendBuddyInvite(int uid) {
		// Own uid and nick and the peer's display name are kept final so the popup callback can
		// use them.
		final int muid = ProtoMyInfo.getInstance().getUid();
		final String nick = DisplayHelper.preferToNick(this, muid);
		final int peer = uid;
		final String pNick = DisplayHelper.preferToRemark(this, uid);
		
		ProtoInviteInfo inviteInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(peer);
		// Without a buddy-news row for the peer, no popup appears and nothing is sent.
		if (inviteInfo != null) {
			final int sour = inviteInfo.source;
			final PopupAddBuddyMsg applyMsg = new PopupAddBuddyMsg(this, getWindow()
					.getDecorView());
			applyMsg.setOnBtnClickListener(new PopupAddBuddyMsg.OnBtnClickListener() {
				@Override
				public void onBtnClick(int id) {
					switch (id) {
						case PopupAddBuddyMsg.ID_POSITIIVE_BTN: {
							String msg = applyMsg.getApplyMsg();
							// Sends the typed message with the row's source, then marks the row
							// status 3 so filterRecommandBuddies skips it, and refreshes the
							// widget.
							LoginService.getInstance().inviteBuddy(muid, nick, peer, pNick,
									sour, msg);
							DBService.getInstance().getBuddyNewTable()
									.updateNewBuddyStatus(peer, 3);
							refreshRecommandBuddies();
							break;
						}
						default:
							break;
					}
				}
			});
			applyMsg.show(true);
		}
	}
	
	private void acceptBuddyInvite(int uid) {
		int myUid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo myUinfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
		// The nick falls back to an empty string when the own profile row or its nick is missing.
		String myNick = "";
		if (myUinfo != null && myUinfo.nick != null) {
			myNick = myUinfo.nick;
		}
		
		// Source 6 and an empty peer nick are the defaults when no buddy-news row exists for uid.
		int source = 6;
		String peerNick = "";
		ProtoInviteInfo inviteInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
		if (inviteInfo != null) {
			source = inviteInfo.source;
			peerNick = inviteInfo.nick;
		}
		
		// 向对方发送回复消息
		LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT, myUid, myNick, uid, peerNick, source);
		// 更新本地状态
		DBService.getInstance().getBuddyNewTable()
				.updateNewBuddyStatus(uid, 6);
	}
	
	private void ignoreBuddyInvite(int uid) {
		// Each status 4 row gets its own ignore reply and then status 5.
		if (uid == 0) {
			ArrayList<ProtoInviteInfo> buddyNews = DBService.getInstance().getBuddyNewTable().getAllBuddyNews();
			for (ProtoInviteInfo invite : buddyNews) {
				if (invite.status == 4) {
					// The own profile is reread for each pending row, though it gives the same
					// values every time.
					int myUid = ProtoMyInfo.getInstance().getUid();
					ProtoUInfo myUinfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
					String myNick = "";
					if (myUinfo != null && myUinfo.nick != null) {
						myNick = myUinfo.nick;
					}

					int source = 6;
					String peerNick = "";
					if (invite != null) {
						source = invite.source;
						peerNick = invite.nick;
					}
					
					// 向对方发送回复消息
					LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_IGNORE, myUid, myNick, invite.uid, peerNick, source);
					// 更新本地状态
					DBService.getInstance().getBuddyNewTable()
									.updateNewBuddyStatus(invite.uid, 5);
				}
			}
		} else {
			int myUid = ProtoMyInfo.getInstance().getUid();
			ProtoUInfo myUinfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
			String myNick = "";
			if (myUinfo != null && myUinfo.nick != null) {
				myNick = myUinfo.nick;
			}

			int source = 6;
			String peerNick = "";
			ProtoInviteInfo inviteInfo = DBService.getInstance().getBuddyNewTable()
											.getBuddyNew(uid);
			if (inviteInfo != null) {
				source = inviteInfo.source;
				peerNick = inviteInfo.nick;
			}
			
			// 向对方发送回复消息
			LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_IGNORE, myUid, myNick, uid, peerNick, source);
			// 更新本地状态
			DBService.getInstance().getBuddyNewTable()
							.updateNewBuddyStatus(uid, 5);
		}
	}
	
	/** 修改一条日程的状态并保存 **/
	private void ignoreCalendar(int uid, String uuid) {
		CalendarItem item = DBService.getInstance().getCalendarTable().getCalendar(uuid);
		// When no row matches the uuid, nothing is saved.
		if (item != null) {
			item.status = CalendarItem.STATUS_IGNORED;
			// The changed item goes to DBService as a posted task instead of being written in this
			// method.
			DBAddCalendarTask task = new DBAddCalendarTask(item);
			DBService.getInstance().post(task);
		}
	}
	
	/**
	 * Last invite list shown; it stays null until the first updateView, which forces the first
	 * rebuild.
	 */
	private ArrayList<ProtoInviteInfo> mOldInviteInfos = null;
	
	/**
	 * Compares only uids, in order: the same peers in another order count as a change, while other
	 * field changes do not.
	 */
	private boolean sameInvites(ArrayList<ProtoInviteInfo> a, ArrayList<ProtoInviteInfo> b) {
		if(a.size() != b.size()) {
			return false;
		}
		for(int i = 0; i < a.size(); i++) {
			if(a.get(i).uid != b.get(i).uid) {
				return false;
			}
		}
		return true;
	}
	
	/** 在通讯录里的好友排在前面，其余按照时间倒序排列*/
	private class SortByRecommandBuddies implements Comparator<ProtoInviteInfo> {
		@Override
		public int compare(ProtoInviteInfo lhs, ProtoInviteInfo rhs) {
			//是否在通讯录里
			int result = 0;
			// A peer with a contact row sorts before one without.
			ProtoContact lhsContact = DBService.getInstance().getContactTable().getContact(lhs.uid);
			ProtoContact rhsContact = DBService.getInstance().getContactTable().getContact(rhs.uid);
			if(lhsContact == null && rhsContact != null) {
				result = 1;
			} else if(lhsContact != null && rhsContact == null) {
				result = -1;
			} else {
				//时间倒序
				long diff = lhs.stamp - rhs.stamp;
				if(diff > 0) {
					result = -1;
				} else if(diff < 0) {
					result = 1;
				}
			}
			return result;
		}
	}
}
