/*
 * Singleton that, when created, registers one broadcast receiver on the application context for
 * Bluetooth ACL connected, disconnect-requested and disconnected events. If that receiver sees a
 * connect during a call whose call-manager helper reports Bluetooth, it tells that helper to start
 * Bluetooth. The class also turns SCO audio on and off through AudioManager and reports whether
 * the adapter is enabled and whether a headset profile is connected.
 */
package com.lorneza.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;

public class BlueToothHelper {
	private static BlueToothHelper sInstance = null;
	
	public static BlueToothHelper getInstance() {
		if(sInstance == null) {
			synchronized(BlueToothHelper.class) {
				if(sInstance == null) {
					sInstance = new BlueToothHelper();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Java runs field initializers before the constructor body, so mReceiver is already set here
	 * even though it is declared below. The first getInstance call must come after
	 * TopcallApplication.context() is available.
	 */
	private BlueToothHelper() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);  
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);  
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);  
        TopcallApplication.context().registerReceiver(mReceiver, filter);
        TopcallApplication.context().registerReceiver(mReceiver, filter1);
        TopcallApplication.context().registerReceiver(mReceiver, filter2);
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // It acts only while a call is active and the call helper reports Bluetooth.
            // Disconnect broadcasts match none of these actions and are dropped.
            if (BluetoothDevice.ACTION_FOUND.equals(action) ||
            	BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) 	||
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) ||
                BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
            	if(CallService.getInstance().isTalking() && CallService.getInstance().getCallMgr().getHelper().hasBluetooth()) {
            		CallService.getInstance().getCallMgr().getHelper().startBluetooth();
                }  
            }
            
        }
    };
	
	/**
	 * A null default adapter means the device has no Bluetooth, which is reported as off.
	 */
	public boolean isBluetoothOn() {
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		if(bta == null)
			return false;
		return bta.isEnabled();
	}
	
	/**
	 * It requests the SCO link and then marks SCO as on. Exceptions are logged and swallowed, so
	 * callers cannot tell that the call failed.
	 */
	public void startBluetooth() {
		ProtoLog.log("BlueToothHelper.startBluetooth.");
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		if(amgr != null) {
			try {
				amgr.startBluetoothSco();
				amgr.setBluetoothScoOn(true);
			}catch(Exception e) {
				ProtoLog.error("BlueToothHelper.startBluetooth, e=" + e.getMessage());
			}
		}
	}
	
	/**
	 * Mirrors startBluetooth in reverse order: it stops SCO, then marks it off, and swallows
	 * errors the same way.
	 */
	public void stopBluetooth() {
		ProtoLog.log("BlueToothHelper.stopBluetooth.");
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		if(amgr != null) {
			try {
				amgr.stopBluetoothSco();
				amgr.setBluetoothScoOn(false);
			}catch(Exception e) {
				ProtoLog.error("BlueToothHelper.startBluetooth, e=" + e.getMessage());
			}
		}
	}
	
	/**
	 * Any exception, including a NullPointerException when the device has no adapter, leaves the
	 * result false.
	 */
	public boolean isBlueToothHeadsetConnected() {
        boolean retval  = false;
        try {
            int a2dp = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(
                BluetoothHeadset.HEADSET);

            // any state other than disconnected counts as connected
            retval = (a2dp != BluetoothHeadset.STATE_DISCONNECTED) ? true : false;
            ProtoLog.log("BlueToothHelper.isBlueToothHeadsetConnected, state/connected="
                + a2dp + "/" + retval);
        } 
        catch (Exception e) {
        }
        return retval;
    }
}
