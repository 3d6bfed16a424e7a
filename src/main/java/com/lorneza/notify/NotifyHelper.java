/*
 * Posts and cancels Android status-bar notifications for calls, calendar alerts, group-call
 * invites, messages, buddy invites and peer signals, through a lazily created process-wide
 * singleton. While getInstance builds an instance, initNotifiManager fetches the
 * NotificationManager and presets icon, ticker, sound and flags on one reusable Notification
 * object per kind. Each show method records the push time and first-push flag in TopcallSettings.
 * It then wraps an Intent for the target activity in a PendingIntent, fills the text and posts
 * under a fixed ID, so a later post with the same ID replaces the earlier one. Most message-style
 * methods share the voice-mail notification, its ID and one throttle timestamp. The clear methods
 * cancel by those IDs, and some do so only when the stored sender uid or gid matches.
 */
package com.lorneza.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SelfCalendarActivity;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class NotifyHelper {
	
	/**
	 * Read outside the lock in getInstance and releaseInstance, so it must be volatile: a thread
	 * that sees it non-null then also sees the helper fully initialised.
	 */
	private static volatile NotifyHelper sInstance = null;
	
	/**
	 * IDs passed to NotificationManager.notify and cancel, where posting an ID that is already
	 * shown replaces that entry. Five of them also serve as PendingIntent request codes:
	 * GCALL_INVITATION, CALL3RD, HI, SHAKE and BUSY. That keeps those PendingIntents apart from
	 * the ones built with request code 0.
	 */
	private static final int NOTIFY_CALENDAR_ID = 0;
	private static final int NOTIFY_CALL_ID = 1;
	private static final int NOTIFY_GCALL_INVITATION_ID = 2;
	private static final int NOTIFY_VOICE_MAIL_ID = 3;
	private static final int NOTIFY_BUDDY_INVITE_ID = 4;
	private static final int NOTIFY_CALL3RD_ID = 5;
	private static final int NOTIFY_HI = 6;
	private static final int NOTIFY_SHAKE = 7;
	private static final int NOTIFY_BUSY = 8;
	
	private NotificationManager mManager = null;
	/**
	 * Each kind owns one Notification that is mutated and re-posted on every show call.
	 * Call-waiting and third-party-call get only an icon in initNotifiManager, with no ticker,
	 * sound or auto-cancel flag.
	 */
	private Notification mNtfCall = new Notification();
	private Notification mNtfCallWaiting = new Notification();
	private Notification mNtfCalendar = new Notification();
	private Notification mNtfGCallInvite = new Notification();
	private Notification mNtfVoiceMail = new Notification();
	private Notification mNtfBuddyInvite = new Notification();
	private Notification mNtfCall3rd = new Notification();
	private Notification mNtfHi = new Notification();
	private Notification mNtfShake = new Notification();
	private Notification mNtfBusy = new Notification();

	/**
	 * Wall-clock millis of the last throttled message post, where 0 means none yet. It is shared
	 * by eight show methods, so a post from any one of them starts the quiet window for all the
	 * others.
	 */
	private long mLastNtfVmTs = 0;
	
	/**
	 * Private so that instances come only from getInstance, which also runs the required
	 * initNotifiManager step.
	 */
	private NotifyHelper() {
	}
	
	/**
	 * Double-checked locking. This may return null when setup throws, and a later call then tries
	 * again.
	 */
	public static NotifyHelper getInstance() {
		if (null == sInstance) {
			synchronized (NotifyHelper.class) {
				if (null == sInstance) {
					ProtoLog.log("NotifyHelper.getInstance, init.");
					try {
						// Built in a local and published only after initNotifiManager returns, so
						// no thread can see an instance whose manager is still null.
						NotifyHelper helper = new NotifyHelper();
						helper.initNotifiManager();
						sInstance = helper;
					} catch (Exception e) {
						// Keep the reference cleared so the next call retries the setup instead
						// of returning an instance without a manager.
						sInstance = null;
					}
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Drops only the reference: notifications already posted stay visible. The next getInstance
	 * creates fresh Notification objects and resets the throttle timestamp to 0.
	 */
	public static void releaseInstance() {
		if (null != sInstance) {
			synchronized (NotifyHelper.class) {
				if (null != sInstance) {
					sInstance = null;
				}
			}
		}
	}
	
	/**
	 * Any exception here, such as a missing context, propagates to getInstance's catch and leaves
	 * no instance published.
	 */
	private void initNotifiManager() {
		mManager = (NotificationManager)TopcallApplication.context().getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNtfCall.icon = R.drawable.app_logo;
		mNtfCall.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		// The |= adds the default sound and keeps other defaults, while flags is assigned
		// outright. With FLAG_AUTO_CANCEL the entry disappears when the user taps it.
		mNtfCall.defaults |= Notification.DEFAULT_SOUND;
		mNtfCall.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfCallWaiting.icon = R.drawable.app_logo;
		mNtfCall3rd.icon = R.drawable.app_logo;
		
		mNtfCalendar.icon = R.drawable.app_logo;
		mNtfCalendar.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		mNtfCalendar.defaults |= Notification.DEFAULT_SOUND;
		mNtfCalendar.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfGCallInvite.icon = R.drawable.app_logo;
		mNtfGCallInvite.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		mNtfGCallInvite.defaults |= Notification.DEFAULT_SOUND;
		mNtfGCallInvite.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfVoiceMail.icon = R.drawable.app_logo;
		mNtfVoiceMail.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		// Builds an android.resource URI from the package name and the raw resource id, so the
		// app's own msg_notify sound plays instead of DEFAULT_SOUND. Every method that posts the
		// voice-mail object uses this sound.
		mNtfVoiceMail.sound = Uri.parse("android.resource://" + TopcallApplication.context().getPackageName() + "/" + R.raw.msg_notify);
		mNtfVoiceMail.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfBuddyInvite.icon = R.drawable.app_logo;
		mNtfBuddyInvite.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		mNtfBuddyInvite.defaults |= Notification.DEFAULT_SOUND;
		mNtfBuddyInvite.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfHi.icon = R.drawable.app_logo;
		mNtfHi.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		mNtfHi.sound = Uri.parse("android.resource://" + TopcallApplication.context().getPackageName() + "/" + R.raw.msg_notify);
		mNtfHi.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfShake.icon = R.drawable.app_logo;
		mNtfShake.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		mNtfShake.defaults |= Notification.DEFAULT_SOUND;
		mNtfShake.flags = Notification.FLAG_AUTO_CANCEL;
		
		mNtfBusy.icon = R.drawable.app_logo;
		mNtfBusy.tickerText = TopcallApplication.context().getResources().getString(R.string.app_name);
		mNtfBusy.defaults |= Notification.DEFAULT_SOUND;
		mNtfBusy.flags = Notification.FLAG_AUTO_CANCEL;
	}
	
	/**
	 * Like every show method, this catches and logs any exception, so callers never see a failure.
	 */
	public void showCalendarList(String msg) {
		try {
        	// Recorded before the post, so the push time and first-push flag change even if
        	// building or posting the notification later throws.
        	TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfCalendar.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), SelfCalendarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT: Android matches PendingIntents by component
			// and request code, not by extras. A later code-0 intent for the same activity
			// therefore overwrites the extras of this one.
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			// Content text is the alarm string, then " - ", then msg. For example, msg "Standup"
			// gives "<str_alarm_echo> - Standup"; a null msg prints as "null".
			mNtfCalendar.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_alarm_echo) + " - " + msg, pendingIntent);
			mManager.notify(NOTIFY_CALENDAR_ID, mNtfCalendar);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showCalendarList, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Opens CallActivity with action "join-call" and the caller's uid.
	 */
	public void showCalling(int uid, String msg) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfCall.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), CallActivity.class);
			i.putExtra("uid", uid);
			i.putExtra("action", "join-call");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// showCallWaiting uses the same CallActivity target and request code 0. Whichever of
			// the two runs last sets the uid and action delivered by both PendingIntents.
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfCall.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_call) + " - " + msg, pendingIntent);
			mManager.notify(NOTIFY_CALL_ID, mNtfCall);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showCalling, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Posts under NOTIFY_CALL_ID too, so it replaces an incoming-call entry rather than adding a
	 * second one, and clearCall removes either. The action is "return-call".
	 */
	public void showCallWaiting(int uid, String msg) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfCallWaiting.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), CallActivity.class);
			i.putExtra("uid", uid);
			i.putExtra("action", "return-call");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfCallWaiting.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_call) + " - " + msg, pendingIntent);
			mManager.notify(NOTIFY_CALL_ID, mNtfCallWaiting);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showCalling, ex=" + e.getMessage());
		}
	}
	
	/**
	 * The action is decided when the invite is posted, not when it is tapped. It is "return-call"
	 * if CallService reports a call in progress at that moment, otherwise "create-call".
	 */
	public void showGCallInvite(long gid, String gname) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfGCallInvite.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), GroupLogActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("gid", gid);
			i.putExtra("notify", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (CallService.getInstance().isTalking()) {
				i.putExtra("action", "return-call");
			} else {
				i.putExtra("action", "create-call");
			}
			// Uses the invite ID as request code, so this GroupLogActivity intent and its gid stay
			// apart from the code-0 one built by showGVoiceMail.
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), NOTIFY_GCALL_INVITATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			// A null group name becomes empty. Content text is str_group_call_invite, then the
			// name, then ")"; gname "Team" yields "<str_group_call_invite>Team)".
			String s = gname;
			if (null == gname) {
				s = "";
			}
			mNtfGCallInvite.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_group_call_invite) + s + ")", pendingIntent);
			mManager.notify(NOTIFY_GCALL_INVITATION_ID, mNtfGCallInvite);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showGCallInvite, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Not throttled and leaves mLastNtfVmTs untouched, yet it posts under the voice-mail ID and
	 * replaces any message entry. For example, msgCnt 3 gives str_you_have + "3" +
	 * str_unread_msg_cnt.
	 */
	public void showUnhandleNewMsg(int msgCnt) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfVoiceMail.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), MainFrame.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_you_have) + msgCnt + TopcallApplication.context().getResources().getString(R.string.str_unread_msg_cnt), pendingIntent);
			mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Posts only if nothing throttled was posted in the last 5000 ms; otherwise it returns
	 * silently and changes nothing. For example, with a last post at t=1000, a call at t=4000 (gap
	 * 3000) is dropped, while one at t=6000 (gap 5000) posts.
	 */
	public void showVoiceMail(int uid, String senderName) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				// The timestamp advances before the post, so a post that throws still starts a
				// fresh 5-second window.
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
				i.putExtra("uid", uid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				// Content text is the remark name for uid, then str_voice_mail_req, then
				// senderName.
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), DisplayHelper.preferToRemark(TopcallApplication.context(), uid) + TopcallApplication.context().getResources().getString(R.string.str_voice_mail_req) + senderName, pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				// Stored after posting so clearVoiceMailInvite(uid) cancels the shared entry only
				// if this sender posted most recently. If notify throws, the uid is not stored.
				TopcallSettings.getInstance().setCurrentVoiceMailFromUid(uid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Uses a 10000 ms window on the same shared timestamp. A voice mail posted 7 s earlier
	 * therefore blocks this card, though it would no longer block another voice mail.
	 */
	public void showBuddyCard(int uid, String senderName) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 10000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
				i.putExtra("uid", uid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), DisplayHelper.preferToRemark(TopcallApplication.context(), uid) + TopcallApplication.context().getResources().getString(R.string.str_buddy_card_req) + senderName, pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				TopcallSettings.getInstance().setCurrentVoiceMailFromUid(uid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Same 5-second throttle, target and uid bookkeeping as showVoiceMail. The text is the remark
	 * name, then str_im_pic_get, then senderName.
	 */
	public void showIMPic(int uid, String senderName) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
				i.putExtra("uid", uid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), DisplayHelper.preferToRemark(TopcallApplication.context(), uid) + TopcallApplication.context().getResources().getString(R.string.str_im_pic_get) + senderName, pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				TopcallSettings.getInstance().setCurrentVoiceMailFromUid(uid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Content text is senderName, a colon and content with no space, so sender "Lee" and content
	 * "hi" give "Lee:hi".
	 */
	public void showIMText(int uid, String senderName, String content) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
				i.putExtra("uid", uid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), senderName + ":" + content, pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				TopcallSettings.getInstance().setCurrentVoiceMailFromUid(uid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Opens BuddyLogActivity with the uid, and records that uid rather than a gid as the latest
	 * sender.
	 */
	public void showGrpCard(int uid, String sender) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
				i.putExtra("uid", uid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), sender + TopcallApplication.context().getResources().getString(R.string.str_notify_grp_card), pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				TopcallSettings.getInstance().setCurrentVoiceMailFromUid(uid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Opens GroupLogActivity with gid and records the gid through setCurrentVoiceMailFromGid. That
	 * lets clearVoiceMailInviteFromGid match it later. A null gname becomes empty before the
	 * closing ")".
	 */
	public void showGVoiceMail(int uid, long gid, String gname) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), GroupLogActivity.class);
				i.putExtra("gid", gid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_group_msg) + (null == gname ? "" : gname) + ")", pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				TopcallSettings.getInstance().setCurrentVoiceMailFromGid(gid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Content text is content followed by the group name in parentheses, so "Joined" and "Team"
	 * give "Joined(Team)".
	 */
	public void showAcceptGrpReq(long gid, String gname, String content) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), GroupLogActivity.class);
				i.putExtra("gid", gid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), content + "(" + gname + ")", pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
				
				TopcallSettings.getInstance().setCurrentVoiceMailFromGid(gid);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showVoiceMailReq, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Throttled like the other message posts, but it records no sender uid or gid. The
	 * clear-by-sender methods still compare against whatever sender was stored before.
	 */
	public void showOffLineMsg(int cnt) {
		try {
			long now = System.currentTimeMillis();
			if (mLastNtfVmTs == 0 || (now - mLastNtfVmTs) >= 5000) {
				mLastNtfVmTs = now;
				
				TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
	        	TopcallSettings.getInstance().setIsFirstPush(false);
	        	
				mNtfVoiceMail.when = System.currentTimeMillis();
				Intent i = new Intent(TopcallApplication.context(), MainFrame.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				mNtfVoiceMail.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_you_have) + cnt + TopcallApplication.context().getResources().getString(R.string.str_offline_msg), pendingIntent);
				mManager.notify(NOTIFY_VOICE_MAIL_ID, mNtfVoiceMail);
			}
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showOffLineMsg, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Has its own ID and no throttle. The first-push flag is cleared only after notify returns, so
	 * a failing post leaves it set, unlike the other show methods.
	 */
	public void showBuddyInvite(String contentText) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	
			mNtfBuddyInvite.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), MainFrame.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfBuddyInvite.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), contentText, pendingIntent);
			mManager.notify(NOTIFY_BUDDY_INVITE_ID, mNtfBuddyInvite);
			TopcallSettings.getInstance().setIsFirstPush(false);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showBuddyInvite, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Request code NOTIFY_CALL3RD_ID keeps this CallActivity intent, with its uid, caller and
	 * "join-call3rd" action, apart from the code-0 one shared by showCalling and showCallWaiting.
	 */
	public void showCall3rd(int uid, int caller, String msg) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfCall3rd.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), CallActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("uid", uid);
			i.putExtra("caller", caller);
			i.putExtra("action", "join-call3rd");
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), NOTIFY_CALL3RD_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfCall3rd.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), TopcallApplication.context().getResources().getString(R.string.str_call3rd) + " - " + msg, pendingIntent);
			mManager.notify(NOTIFY_CALL3RD_ID, mNtfCall3rd);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showCall3rd, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Its own request code means tapping always opens BuddyLogActivity for this uid. That holds
	 * even when a code-0 message entry points the same activity at another uid.
	 */
	public void showHi(int uid, String msg) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfHi.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
			i.putExtra("uid", uid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), NOTIFY_HI, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfHi.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), msg, pendingIntent);
			mManager.notify(NOTIFY_HI, mNtfHi);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showHi, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Same pattern as showHi with the shake ID and request code, but using the default sound.
	 */
	public void showShake(int uid, String msg) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);
        	
			mNtfShake.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
			i.putExtra("uid", uid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), NOTIFY_SHAKE, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfShake.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), msg, pendingIntent);
			mManager.notify(NOTIFY_SHAKE, mNtfShake);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showShake, ex=" + e.getMessage());
		}
	}

	/**
	 * Same pattern with the busy ID as both notification ID and request code, so it coexists with
	 * hi and shake entries for the same user.
	 */
	public void showBusy(int uid, String msg) {
		try {
			TopcallSettings.getInstance().setLastPushTime(System.currentTimeMillis());
        	TopcallSettings.getInstance().setIsFirstPush(false);

			mNtfBusy.when = System.currentTimeMillis();
			Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
			i.putExtra("uid", uid);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(TopcallApplication.context(), NOTIFY_BUSY, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNtfBusy.setLatestEventInfo(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.app_name), msg, pendingIntent);
			mManager.notify(NOTIFY_BUSY, mNtfBusy);
		} catch (Exception e) {
			ProtoLog.error("NotifyHelper.showShake, ex=" + e.getMessage());
		}
	}

	/**
	 * Cancels every notification this app has posted. It does not reset mLastNtfVmTs, so the
	 * throttle window still applies to the next message post.
	 */
	public void clear() {
		mManager.cancelAll();
	}
	
	/**
	 * Removes both incoming-call and call-waiting entries, since both post under NOTIFY_CALL_ID.
	 */
	public void clearCall() {
		mManager.cancel(NOTIFY_CALL_ID);
	}
	
	public void clearGCallInvite() {
		mManager.cancel(NOTIFY_GCALL_INVITATION_ID);
	}
	
	/**
	 * Unconditional: removes whichever message-style entry currently holds the shared voice-mail
	 * ID.
	 */
	public void clearVoiceMailInvite() {
		mManager.cancel(NOTIFY_VOICE_MAIL_ID);
	}
	
	/**
	 * Cancels only when uid equals the last sender stored by a show method. For example, after
	 * showIMText for uid 42, passing 42 cancels, while passing 7 leaves the entry visible.
	 */
	public void clearVoiceMailInvite(int uid) {
		if (uid == TopcallSettings.getInstance().getCurrentVoiceMailFromUid()) {
			mManager.cancel(NOTIFY_VOICE_MAIL_ID);
		}
	}
	
	/**
	 * On a gid match, this also cancels any group-call invite entry, not just the shared message
	 * entry.
	 */
	public void clearVoiceMailInviteFromGid(long gid) {
		if (gid == TopcallSettings.getInstance().getCurrentVoiceMailFromGid()) {
			mManager.cancel(NOTIFY_VOICE_MAIL_ID);
			mManager.cancel(NOTIFY_GCALL_INVITATION_ID);
		}
	}
	
	/**
	 * Cancels only the entry posted by showBuddyInvite under its own ID.
	 */
	public void clearBuddyInvite() {
		mManager.cancel(NOTIFY_BUDDY_INVITE_ID);
	}
}
