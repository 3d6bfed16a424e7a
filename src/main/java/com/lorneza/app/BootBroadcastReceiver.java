/*
 * Starts TopcallService in response to three broadcasts: the device finishing boot, the user
 * becoming present after the keyguard, and the app's own com.lorneza.destroy action. Each of the
 * three branches builds the same explicit service intent, so the service is asked to run whatever
 * the trigger was. Any other action is ignored. A start for a service that is already running only
 * delivers another start command to it.
 */
package com.lorneza.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorneza.protobase.ProtoLog;

public class BootBroadcastReceiver extends BroadcastReceiver {  
      
    @Override  
    public void onReceive(Context context, Intent intent) {  
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {  
            ProtoLog.log("BootBroadcastReceiver.onReceive.");
            
            Intent service = new Intent(context, TopcallService.class);
            context.startService(service);  
             
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            ProtoLog.log("BootBroadcastReceiver, USER_PRESENT.");
            
            Intent service = new Intent(context, TopcallService.class);
            context.startService(service);  
            
        } else if (intent.getAction().equals("com.lorneza.destroy")) {
            ProtoLog.log("BootBroadcastReceiver, on destory, start.");
            
        	Intent service = new Intent(context, TopcallService.class);
            context.startService(service);  
        }
    }  
}
