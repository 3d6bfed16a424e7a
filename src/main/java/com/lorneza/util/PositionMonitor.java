/*
 * Watches the proximity sensor and tells a listener whether the phone is at the ear or away from
 * it, except while CallService reports a native call. startListen registers and stopListen
 * unregisters. Without a proximity sensor the listener is never stored, so no callbacks happen.
 */
package com.lorneza.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;

public class PositionMonitor implements SensorEventListener {
	public interface IPositionListener {
		void onPositionSpeaker();
		void onPositionEar();
	}
	
	private SensorManager mSensorManager = null;
	private Sensor mSensor = null;
	
	private IPositionListener mListener = null;
	
	private float mMaxRange = 0;
	private float mLastDist = 0;
	
	public PositionMonitor(Context context, IPositionListener listener) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if(mSensor != null){
		    mMaxRange = mSensor.getMaximumRange();
		    mListener = listener;
		}
	}
	
	public void startListen() {
	    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void stopListen() {
	    mSensorManager.unregisterListener(this, mSensor);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float dist =  event.values[0] ;
		// Only changed readings act. mLastDist starts at 0, so a first reading of 0 is ignored,
		// and mLastDist is updated even when a callback is suppressed.
		if (mLastDist != dist) {
		    ProtoLog.log("PositionMonitor.onSensorChanged, old/dist/mMaxRange/state=" + mLastDist + "/" + dist + "/" + mMaxRange + "/" + CallService.getInstance().getNativeCallState());
	        mLastDist = dist;
		    // Below half the maximum range means ear, and at or above the maximum means speaker;
		    // readings in between do nothing. With a 5 cm range, 0 gives ear, 5 gives speaker and
		    // 3 gives no callback.
		    if (dist < mMaxRange/2.0f) {
		        if (mListener!=null && CallService.getInstance().getNativeCallState()==false) {
	                mListener.onPositionEar();
	            }
		    } else if (dist >= mMaxRange) {
	            if (mListener!=null && CallService.getInstance().getNativeCallState()==false) {
	                mListener.onPositionSpeaker();
	            }
		    }
		}
	}
}
