/*
 * Subclasses the platform orientation listener and exposes a camera rotation. The orientation
 * callback leaves the stored rotation untouched, so getCameraRotation logs and returns the value
 * set in the constructors.
 */
package com.lorneza.util;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lorneza.protobase.ProtoLog;

public class OrientationDecetor extends OrientationEventListener
{
	private int mRotation;
	
    public OrientationDecetor(Context context)
    {
    	super(context);
    	mRotation = 0;
    }

    public OrientationDecetor(Context context, int rate)
    {
        // rate is handed straight to the platform listener as its sensor sampling rate.
        super(context,rate);
        mRotation = 0;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
    }
    
    public int getCameraRotation()
    {
    	ProtoLog.log("OrientationDecetor.getCameraRotation, mRotation = " + mRotation);
    	return mRotation;
    }
}
