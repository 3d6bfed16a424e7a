/*
 * Fragment counterpart of BaseActivity's timer mechanism. A Handler created in the constructor
 * posts id-keyed TimerTask runnables that call onTimer, which subclasses override, and onDestroy
 * drops all pending posts.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.util.HashMap;

public class BaseFragment extends Fragment {

	/**
	 * Same rules as in BaseActivity: addTimer ignores a duplicate id, and one-shot entries stay
	 * here until deleteTimer removes them.
	 */
	private HashMap<Integer, TimerTask> mTimers = new HashMap<Integer, TimerTask>();
	private Handler mHandler = null;
	
	public BaseFragment(){
		// Created when the fragment object is constructed, so it binds to the Looper of the
		// constructing thread.
		mHandler = new Handler();
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onDestroy(){
		// Pending posts are cleared before super.onDestroy. Entries remain in mTimers but never
		// run.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private class TimerTask implements Runnable {
    	private BaseFragment mActivity = null;
    	private int mId = 0;
    	private int mMillsecs = 0;
    	private boolean mRepeated = false;
    	private boolean mCancel = false;
    	
    	public TimerTask(BaseFragment activity, int id, int millsecs, boolean repeat){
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
    		mActivity.onTimer(mId);
    		if(mRepeated){
    			mHandler.postDelayed(this, mMillsecs);
    		}
		}
    	
    	public void cancel(){
    		mCancel = true;
    	}
    }
    
    public void addTimer(int id, int millsecs, boolean repeat){
    	if(!mTimers.containsKey(id)){
    		TimerTask task = new TimerTask(this, id, millsecs, repeat);
    		mHandler.postDelayed(task, millsecs);
    		mTimers.put(id, task);
    	}
    }
    
    public void deleteTimer(int id){
    	TimerTask task = mTimers.get(id);
    	if(task != null){
    		task.cancel();
    	}
    	mTimers.remove(id);
    }
    
    public void onTimer(int id){
    	// Implementation in sub-class
    }
}
