/*
 * Tracks native phone calls so the call service knows when the phone line is busy. On each
 * broadcast it registers a new call-state listener with the telephony service, first unregistering
 * the one kept in the static field. The listener reports idle as no native call, and ringing or
 * off-hook as a native call. In those two states it also tells the voice-mail or buddy-log screen,
 * whichever the UI service reports as current, to react to the call.
 */
package com.lorneza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.activity.VoiceMailActivity;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;

public class PhoneCallReceiver extends BroadcastReceiver
{
    
    private int mCurrentState = -1;
    
    /**
     * Static so that a later onReceive, even on another receiver instance, can find the previous
     * listener and unregister it.
     */
    private static PhoneStateListener sListener;
    
    public PhoneCallReceiver()
    {
        
        ProtoLog.log("PhoneCallReceiver.PhoneCallReceiver");
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ProtoLog.log("PhoneCallReceiver.onReceive, action=" + intent.getAction());

        TelephonyManager tm = (TelephonyManager)context.getSystemService(
            Context.TELEPHONY_SERVICE);
        // Each broadcast replaces the listener registered by the previous one, so only one listener
        // receives call-state changes.
        PhoneStateListener listener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                super.onCallStateChanged(state, incomingNumber);
                ProtoLog.log("PhoneCallReceiver.onCallStateChanged, state=" + state);

                switch(state)
                {
                // Idle clears the native-call flag but tells no screen, so screens react only when
                // a call starts.
                case TelephonyManager.CALL_STATE_IDLE:
                    CallService.getInstance().setNativeCallState(false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CallService.getInstance().setNativeCallState(true);
                    stopVoiceMailActivity();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                	CallService.getInstance().setNativeCallState(true);
                    stopVoiceMailActivity();
                    break;
                default:
                    break;
                }

            }
        };

        if(sListener != null)
        {
            // LISTEN_NONE stops the old listener's callbacks. Without it the old and new listeners
            // would both fire and update the call service twice per change.
            tm.listen(sListener, PhoneStateListener.LISTEN_NONE);
        }
        sListener = listener;
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * Chooses the screen by the UI service's current view id. Any other view is left alone.
     */
    private void stopVoiceMailActivity()
    {
        int view = UIService.getInstance().getViewId();
        ProtoLog.log("PhoneCallReceiver.stopVoiceMailActivity, view=" + view);
        // 101: voice mail view, 73: buddy call log view
        switch(view)
        {
        case UIService.UI_VIEW_VOICE_MAIL:
            VoiceMailActivity activity = UIService.getInstance().getVoiceMailActivity();
            // The view id can name the voice-mail view while its activity reference is null, and
            // then nothing is called.
            if(activity != null)
            {
                activity.onPhoneCall();
            }

            break;
        case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
            BuddyLogActivity buddyLogActivity = UIService.getInstance()
                .getBuddyHistoryLogActivity();
            if(buddyLogActivity != null)
            {
                buddyLogActivity.onCallIn();
            }
            break;
        default:
            break;
        }
    }

}
