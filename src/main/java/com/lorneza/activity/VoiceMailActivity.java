/*
 * Records a voice mail for the peer given by the "uid" and "nick" extras, on a full-screen view
 * that also appears over the lock screen. Recording starts in onCreate, and a repeating 1 s timer
 * advances a progress circle by 1.2 degrees and the elapsed time. When the circle reaches 360
 * degrees the recording is stopped and sent. Cancel, Back or a phone call stop the recording and
 * delete the file. Send stops it and sends only if the peer has a row in the local buddy table.
 * VoiceMailService holds the recording status and start stamp.
 */
package com.lorneza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CircleImageCreate;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;
import com.lorneza.voicemail.VoiceMailService;
import com.lorneza.widget.BigCircleView;
import com.syrotix.R;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

/*
 * Record Activity
 */
public class VoiceMailActivity extends BaseActivity {
	
	private static final int DRAW_TIMER = 1; // 绘制圆的定时器
	private static final int TIMER_INTERVAL = 1000;
	/**
	 * 360 / 1.2 = 300 steps, so at one step per 1000 ms tick a recording ends on its own after
	 * about five minutes; float rounding of the 1.2 steps can move the end by one tick.
	 */
	private static final float DEGREE_ADD = 1.2f;
	
	private BigCircleView mCircleView = null;
	private TextView mTvTime = null;
	private TextView mTvNick = null;
	private ImageView mImgPortrait = null;
	private ImageView mBtnCancel = null;
	private ImageView mBtnSend = null;
	
	private float mDegree = 0;
	/**
	 * Elapsed milliseconds, shown as minutes and seconds; mDuration grows by TIMER_INTERVAL / 1000
	 * = 1 whole second per tick and becomes the message duration.
	 */
	private long mTime = 0;
	private int mDuration = 0; // 录音时长
	/**
	 * 0 when the intent has no "uid" extra.
	 */
	private int mPeerUid = 0;
	/**
	 * Name returned by recordVoiceMail; if it stays empty, removeRecordFile only logs and
	 * sendRecordFile builds its path from the empty name.
	 */
	private String mVMFile = "";
	private IntentFilter mHomeFilter = null;
	private HomeRecevier mHomeReceiver = null;
	
	// ==================override==================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window win = this.getWindow();
        // Full screen, shown over the keyguard and dismissing it, with the screen turned on and
        // kept on while recording.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        		     WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.view_vocie_mail);
		
		mCircleView = (BigCircleView)findViewById(R.id.img_circle);
		// Sizes are given in dp and converted to pixels so the circle scales with screen density.
		mCircleView.setInf(PhoneHelper.dip2px(this, 1), PhoneHelper.dip2px(this, 1), 
		                   PhoneHelper.dip2px(this, 292), PhoneHelper.dip2px(this, 292), 
		                   mDegree, PhoneHelper.dip2px(this, 2));
		// The first frame is drawn at 0 degrees, so the first timer tick draws 1.2.
		mDegree += DEGREE_ADD;
    	addTimer(DRAW_TIMER, TIMER_INTERVAL, true);
    	
		mTvTime = (TextView)findViewById(R.id.tv_time);
		String text = TimeHelper.formatMinuteAndSecond(mTime);
		mTvTime.setText(text);
		
		String nick = this.getIntent().getStringExtra("nick");
		mTvNick = (TextView)findViewById(R.id.tv_nick);
		mTvNick.setText(nick);
		
		mImgPortrait = (ImageView)findViewById(R.id.img_portrait);
		mPeerUid = this.getIntent().getIntExtra("uid", 0);
		setPortrait();
		
		mBtnCancel = (ImageView)findViewById(R.id.img_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBtnCancel();
            }
        });
		
		mBtnSend = (ImageView)findViewById(R.id.img_send);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBtnSend();
            }
        });
		
		ProtoLog.log("VoiceMailActivity.onCreate");
		
		// 开始录音
		stopRecordFile();
		startRecordFile();
		
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when Home or recent apps is pressed. The
		// receiver is registered in onResume and unregistered in onPause, and the two must stay
		// paired because unregistering a receiver that is not registered throws.
		mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);// "android.intent.action.CLOSE_SYSTEM_DIALOGS"
		mHomeReceiver = new HomeRecevier();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_VOICE_MAIL);
		UIService.getInstance().setVoiceMailActivity(this);
		
		this.registerReceiver(mHomeReceiver, mHomeFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.unregisterReceiver(mHomeReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRecordFile();
		deleteTimer(DRAW_TIMER);
		UIService.getInstance().setVoiceMailActivity(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			return false; // 拦截Home键
		// Back first deletes the recording through onBtnCancel and then falls through to the
		// default key handling.
		case KeyEvent.KEYCODE_BACK:
			onBtnCancel();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onTimer(int id) {
    	if (id == DRAW_TIMER) {
        	mCircleView.setDegree(mDegree);
        	mDegree += DEGREE_ADD;
        	
        	// update time
        	mTime += TIMER_INTERVAL;
        	mDuration += (TIMER_INTERVAL / 1000);
        	String text = TimeHelper.formatMinuteAndSecond(mTime);
        	mTvTime.setText(text);
        	
        	// 转满一圈，结束录音
        	if (mDegree >= 360) {
        		mDegree = 0;
        		stopRecordFile();
        		sendRecordFile();
        		quit();
        	}
        	
        	return;
        }
    }

	/**
	 * A phone call discards the recording, stopping it before the file is deleted.
	 */
	public void onPhoneCall() {
		stopRecordFile();
		removeRecordFile();
		this.finish();
	}
	
	// 退出界面
	private void quit() {
		this.finish();
	}

	// Cancel按钮监听
	private void onBtnCancel() {
		stopRecordFile();
		removeRecordFile();
		this.finish();
	}
	// Send按钮监听
	private void onBtnSend() {
		// The recording is stopped before the buddy check so the file is complete whichever branch
		// runs.
		stopRecordFile();
		
		// 需要校验好友关系，从本地表查询
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mPeerUid);
		
		if (uinfo == null) {
			// 告知用户对方不是本人好友，自己删除录音文件，关闭界面
			alertNotBuddy();
			removeRecordFile();
			this.finish();
		} else {
			sendRecordFile();
			this.finish();
		}
	}
	
	private void alertNotBuddy() {
		Toast toast = Toast.makeText(this, R.string.str_alert_not_buddy, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
	/**
	 * Tries the full-size portrait first, which is rounded here, and falls back to the small
	 * circular image, used as is. If both are missing or the bitmap is recycled, the default
	 * portrait is shown.
	 */
	private void setPortrait() {
		Bitmap bmp = ImageService.getInstance().getImage(
		                ImageService.getInstance().getPortraitName(mPeerUid));
		boolean isSmall = false;
		if (bmp == null) {
			bmp = ImageService.getInstance().getSmallCicleImage(mPeerUid, false);
			isSmall = true;
		}
		
		if ((bmp == null) || bmp.isRecycled()) {
			// 大小都没有，设置默认头像
			mImgPortrait.setImageResource(R.drawable.call_portrait_default);
		} else {
			// 原始头像需要做圆角处理
			if (!isSmall) {
				Bitmap output = CircleImageCreate.toRoundBitmap(bmp);
				// Once the rounded copy is made the source bitmap is recycled, so only the rounded
				// copy is kept.
				bmp.recycle();
				BitmapDrawable bmpDraw = new BitmapDrawable(output);
				bmpDraw.setAntiAlias(true);
				mImgPortrait.setImageDrawable(bmpDraw);
			} else {
				BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
				bmpDraw.setAntiAlias(true);
				mImgPortrait.setImageDrawable(bmpDraw);
			}
		}
	}
	
	private void startRecordFile() {
		mVMFile = VoiceMailService.getInstance().recordVoiceMail(mPeerUid);
		// 设置录音状态
		Calendar now = Calendar.getInstance();
		// The start time in milliseconds is stored as the stamp; stopRecordFile puts it back to 0
		// and sets the end status.
		long stamp = now.getTimeInMillis();
		VoiceMailService.getInstance().setStatus(VoiceMailService.STATUS_RECORDING);
		VoiceMailService.getInstance().setStamp(stamp);
	}
	
	private void stopRecordFile() {
		VoiceMailService.getInstance().stopRecordVoiceMail();
		VoiceMailService.getInstance().setStatus(VoiceMailService.STATUS_RECORD_END);
		VoiceMailService.getInstance().setStamp(0);
	}
	
	private void removeRecordFile() {
		if ((mVMFile != null) && !mVMFile.isEmpty()) {
			VoiceMailService.getInstance().removeVoiceMail(mVMFile, true);
		} else {
			ProtoLog.error("VoiceMailActivity.removeRecordFile, mVMFile is null");
		}
	}
	
	/**
	 * Nothing is sent if the recorded file is missing. Otherwise an outgoing message is built with
	 * the server stamp, local time, the file path, whole-second duration, file size and a random
	 * UUID, marked as sending and awaiting upload.
	 */
	private void sendRecordFile() {
		String filepath = VoiceMailService.getInstance().getVoiceMailPath(mVMFile, true);
		File f = new File(filepath);
		if (!f.exists()) {
			ProtoLog.error("VoiceMailActivity.sendRecordFile, local file not exists, file=" + filepath);
			return;
		}
		MsgInfo info = new MsgInfo();
		info.uid = mPeerUid;
		info.dir = MsgInfo.CHAT_DIR_OUT;
		info.sstamp = LoginService.getInstance().getServerStamp();
		info.lstamp = System.currentTimeMillis();
		info.file = filepath;
		info.duration = mDuration;
		// File length is cast to int for the message size field.
		info.size = (int) f.length();
		info.status = ProtoConst.MsgStatus.STATUS_SENDING;
		info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD;
		info.read = MsgInfo.STATUS_READ;
		info.uuid = UUID.randomUUID().toString();
		VoiceMailService.getInstance().sendVoiceMail(info);
    }
	
	/**
	 * Reads the reason extra of the close-system-dialogs broadcast; neither the home-key nor the
	 * recent-apps reason triggers any action.
	 */
	class HomeRecevier extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				 String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				 if (reason != null) {
					 if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						 // 点击Home键
					 } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						 // 长按Home键
					 }
				 }
			}
		}
	}
}
