/*
 * Base class for the app's activities. It counts started activities across the process to detect
 * the whole app moving to the foreground or background. It reports resume and pause to the
 * analytics agent and owns a main-thread Handler that runs posted tasks and id-keyed timers, which
 * call onTimer. Subclasses override onTimer, onLoginRes and onGetCode, and may register an action
 * bar through setActionBar so remindGCall can reach it. onKickoff and releaseAll tear down the
 * logged-in session in a fixed order and restart at SplashActivity, while checkReturnCall offers
 * to jump back to a call in progress.
 */
package com.lorneza.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallService;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.group.GroupService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoHPWorker;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoWorker;
import com.lorneza.util.PhoneHelper;
import com.lorneza.voicemail.VoiceMailService;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.umeng.analytics.MobclickAgent;
import com.syrotix.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class BaseActivity extends FragmentActivity {

	/**
	 * Shared by every instance and overwritten in each onCreate, so it holds the width measured by
	 * the most recently created activity.
	 */
	public static int phoneWidth;
	/**
	 * Number of BaseActivity instances between onStart and onStop in the whole process. Android
	 * starts the next activity before stopping the previous one, so moving between screens keeps
	 * it at 1 or more; only the 0 to 1 and 1 to 0 changes mark the app entering the foreground or
	 * background.
	 */
	private static long mActivityCount = 0;

	/**
	 * Timers keyed by a caller-chosen id. An entry stays here after a one-shot timer fires, so the
	 * id must go through deleteTimer before addTimer accepts it again.
	 */
	private HashMap<Integer, TimerTask> mTimers = new HashMap<Integer, TimerTask>();
	private Handler mHandler = null;
	private TopcallActionBar mActionBar = null;

	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created on the UI thread, so every posted task and timer callback runs on the main
		// thread. It must exist before addTimer or postTask, which skip posting while it is null.
		mHandler = new Handler();
		phoneWidth = PhoneHelper.getPhoneWidth(this);
    }

    @Override
    protected void onStart(){
    	super.onStart();

    	mActivityCount++;
    	if(1 == mActivityCount){//from background to foreground
    		onAppForeground();
    	}
    }
    
    @Override
    protected void onResume(){
    	super.onResume();

    	MobclickAgent.onResume(this);
    	TopcallSettings.getInstance().setLastActiveStamp();
    	
    	// Any screen of the app coming to the front stops NotifyService's notify task and
    	// refreshes both activity timestamps.
    	NotifyService.getInstance().stopNotifyTask();
    	
    	TopcallSettings.getInstance().setOpenAppStamp(System.currentTimeMillis());
    }

	@Override
    protected void onStop(){
    	super.onStop();
    	
    	mActivityCount--;
    	if(0 == mActivityCount){//from foreground to background
    		onAppBackground();
    	}
    }
    
    @Override
    public void onPause(){
    	super.onPause();

    	MobclickAgent.onPause(this);
    }

	@Override
    protected void onDestroy(){
    	super.onDestroy();

    	// Drops every pending task and timer post of this activity so nothing runs after
    	// destruction; the TimerTask entries stay in mTimers but never fire.
    	mHandler.removeCallbacksAndMessages(null);
    }
    
    public void setActionBar(TopcallActionBar bar){
    	mActionBar = bar;
    }
    
    /**
     * Forwards a group-call reminder to the bar given to setActionBar and does nothing if no bar
     * was registered.
     */
    public void remindGCall(int peer, long gid){
    	if(mActionBar != null){
    		mActionBar.remindGCall(peer, gid);
    	}
    }
    
    /**
     * Runnable posted on mHandler for one timer. cancel only sets a flag: a post that is already
     * queued still runs, but it returns before onTimer, and a repeating timer then stops reposting
     * itself.
     */
    private class TimerTask implements Runnable {
    	private BaseActivity mActivity = null;
    	private int mId = 0;
    	private int mMillsecs = 0;
    	private boolean mRepeated = false;
    	private boolean mCancel = false;
    	
    	public TimerTask(BaseActivity activity, int id, int millsecs, boolean repeat){
    		mActivity = activity;
    		mId = id;
    		mMillsecs = millsecs;
    		mRepeated = repeat;
    	}
    	
    	@Override
		public void run() {

			if(mCancel){
				return;
			}
    		// The callback runs before the repost, so the period counts from the end of onTimer; a
    		// 1000 ms repeating timer whose onTimer takes 50 ms fires about every 1050 ms.
    		mActivity.onTimer(mId);
    		if(mRepeated){
    			if(mHandler != null){
    				mHandler.postDelayed(this, mMillsecs);
    			}
    		}
		}
    	
    	public void cancel(){
    		mCancel = true;
    	}
    }
    
    /**
     * A duplicate id is ignored, so a second call with id 5 keeps the first timer's period and
     * repeat flag. The first tick comes after millsecs, not at once.
     */
    public void addTimer(int id, int millsecs, boolean repeat){
    	if(!mTimers.containsKey(id)){
    		TimerTask task = new TimerTask(this, id, millsecs, repeat);
    		if(mHandler != null){
    			mHandler.postDelayed(task, millsecs);
    		}
    		mTimers.put(id, task);
    	}
    }
    
    /**
     * An unknown id does nothing. After this call the id can be added again, and the old task
     * cannot fire next to the new one because it checks its own cancel flag.
     */
    public void deleteTimer(int id){
    	TimerTask task = mTimers.get(id);
    	if(task != null){
    		task.cancel();
    	}
    	mTimers.remove(id);
    }
    
    /**
     * Called on the main thread for each tick, with the id that was passed to addTimer.
     */
    public void onTimer(int id){
    	// Implementation in sub-class
    }

    /**
     * Runs the Runnable on the main thread. cancelTask removes every pending post of that same
     * Runnable instance, delayed or not.
     */
    public void postTask(Runnable task) {
    	if(mHandler != null){
    		mHandler.post(task);
    	}
    }
    
    public void postTask(Runnable task, int millsec) {
    	if(mHandler != null){
    		mHandler.postDelayed(task, millsec);
    	}
    }
    
    public void cancelTask(Runnable task){
    	if(mHandler != null){
    		mHandler.removeCallbacks(task);
    	}
    }
    
    /**
     * Runs when the first BaseActivity starts. If a location stamp was ever stored (nonzero) and
     * at least 3*60*60*1000 = 10,800,000 ms (3 hours) have passed since it, LbsService is asked
     * for a new location. A stamp of 0 skips the query.
     */
    public void onAppForeground(){
    	ProtoLog.log("BaseActivity.onStart, come to foreground.");
    	
    	long lbs_stamp = TopcallSettings.getInstance().getLbsStamp();
    	if(lbs_stamp != 0){
    		long now = System.currentTimeMillis();
    		if(now-lbs_stamp>=3*60*60*1000){
    			LbsService.getInstance().queryLocation();
    		}
    	}
    }
    
    public void onAppBackground(){
    	ProtoLog.log("BaseActivity.onStart, come to background.");
    }
    
    public void onLoginRes(int res){
    	// Implementation in sub-class
    }

    public void onGetCode(String strCode){

        // Implementation in sub-class
    }
    /**
     * Shows a dialog built from str_logoff_kick_multi. Either button tears down the session, stops
     * TopcallService, finishes the main frame if UIService holds one, and restarts at
     * SplashActivity before finishing this activity.
     */
    public void onKickoff(int reason){
    	ProtoLog.log("BaseActivity.onKickoff, reason=" + reason);
    	
    	TopcallDialog dialog = new TopcallDialog(TopcallApplication.context()
    			, getWindow().getDecorView(), getString(R.string.str_prompt)
    			, getString(R.string.str_logoff_kick_multi), TopcallDialog.STYLE_GREEN_RED);
		dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
			
			@Override
			public void onBtnClick(int buttonId) {

				switch (buttonId) {
				case TopcallDialog.ID_POSITIIVE_BTN:
				case TopcallDialog.ID_NEGATIVE_BTN:{
					
					// Session state is cleared before TopcallService is stopped and before
					// SplashActivity is started.
					releaseAll();
					Intent intent1 = new Intent(BaseActivity.this, TopcallService.class);
					BaseActivity.this.stopService(intent1);

					MainFrame mainFrame = UIService.getInstance().getMainFrame();
					if(mainFrame != null){
						mainFrame.finish();
					}

						
					Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
					BaseActivity.this.startActivity(intent);
					BaseActivity.this.finish();

				}break;
					
				default:
					break;
				}
			}
		});

		dialog.show(false);
    }
    
    public void showToast(String msg){
    	Toast toast = Toast.makeText(TopcallApplication.context(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    /**
     * Clears the user identity first by setting uid 0 in both settings and ProtoMyInfo. It then
     * releases the login, call, voicemail and message services and the three protocol workers, and
     * releases the database service last.
     */
    public void releaseAll(){
    	ProtoLog.log("BaseActivity.releaseAll");
    	
    	TopcallSettings.getInstance().setUid(0);
    	ProtoMyInfo.getInstance().setUid(0);
    	ProtoMyInfo.getInstance().clear();
    	LoginService.releaseInstance();
    	CallService.releaseInstance();
    	VoiceMailService.releaseInstance();
    	MsgLogService.releaseInstance();
    	ProtoHPWorker.getInstance().release();
    	ProtoWorker.getInstance().release();
    	ProtoLPWorker.getInstance().release();
    	DBService.releaseInstance();
    	
    	ProtoLog.log("BaseActivity.releaseAll done.");
    }
    
    /**
     * Dialog whose positive button returns to the call in progress. The call type from CallService
     * chooses CallActivity for a one-to-one call or GroupChatActivity with the current group id
     * for a group call; any other type does nothing. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing instance of that activity forward instead of stacking a new one.
     */
    public void checkReturnCall(){
    	TopcallDialog dialog = new TopcallDialog(BaseActivity.this, getWindow().getDecorView()
    			, getString(R.string.str_call_calling), getResources().getString(R.string.str_finish_current_call)
    			, TopcallDialog.STYLE_GRAY_GREEN);
		dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
			
			@Override
			public void onBtnClick(int buttonId) {

				switch(buttonId){
				case TopcallDialog.ID_POSITIIVE_BTN:{
					
					int calltype = CallService.getInstance().getCallType();
					if(calltype == CallService.CALL_TYPE_CALL){
						Intent intent = new Intent(BaseActivity.this, CallActivity.class);
						intent.putExtra("action", "return-call");
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}else if(calltype == CallService.CALL_TYPE_GCALL){
						Intent intent = new Intent(BaseActivity.this, GroupChatActivity.class);
						intent.putExtra("action", "return-call");
						intent.putExtra("gid", GroupService.getInstance().getGid());
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}break;

				default:
					break;
				}
			}
		});

		dialog.show(true);
    }
}
