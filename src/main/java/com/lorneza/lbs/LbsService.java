/*
 * Gets the device location through LocationManagerProxy, caches it in one shared ProtoLbsInfo and
 * passes it to whichever screen UIService reports as current. queryLocation and stopQueryLocation
 * only post tasks to ProtoWorker, and the real work runs there in queryLocationReal and
 * stopQueryLocationReal. A new request is skipped when the cached fix is under 30 minutes old and
 * has an address. Otherwise a request starts, along with a 15-second QueryMaxTask that stops it if
 * no fix arrives. A fix fills mLbsInfo, stamps mStamp and the settings, and fireLocationEvent
 * delivers it on the UI thread.
 */
package com.lorneza.lbs;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.BbsCreateActivity;
import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.CrowdActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.PartyCreateActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoWorker;
import com.syrotix.R;

public class LbsService implements AMapLocationListener
{
	/**
	 * Created lazily by getInstance, so every caller shares this one instance and its cached
	 * location.
	 */
	private static LbsService mInstance = null;
	
	private LocationManagerProxy mLocationManagerProxy = null;
	/**
	 * One object is reused for every fix: its fields are overwritten in place and receivers get
	 * this same reference, so they also see later updates.
	 */
	private ProtoLbsInfo mLbsInfo = new ProtoLbsInfo();
	
	/**
	 * Each task object is built once in the constructor and reused, so cannel and post always act
	 * on the same instance.
	 */
	private QueryLbsTask mQueryTask;
	private StopQueryLbsTask mStopQueryTask;
	private QueryMaxTask mQueryMaxTask;
	
	/**
	 * Wall-clock ms of the last fix, which queryLocationReal compares against the 30-minute cache
	 * window.
	 */
	private long mStamp;
	
	public static LbsService getInstance()
    {
        if (mInstance == null)
            synchronized (LbsService.class)
            {
                    if (mInstance == null)
                        mInstance = new LbsService();
            }

        return mInstance;
    }
	
	private LbsService()
	{
		mStamp = 0;
		mQueryTask = new QueryLbsTask();
		mStopQueryTask = new StopQueryLbsTask();
		mQueryMaxTask = new QueryMaxTask();
	}
	
	/**
	 * Does no work on the caller's thread: the request moves to the ProtoWorker thread, and cannel
	 * is called on the shared task before it is posted again.
	 */
	public synchronized void queryLocation()
	{
		ProtoWorker.getInstance().cannel(mQueryTask);
		ProtoWorker.getInstance().post(mQueryTask);
	}
	
	/**
	 * Like queryLocation, it defers stopQueryLocationReal to the ProtoWorker thread.
	 */
	public synchronized void stopQueryLocation()
	{
		ProtoWorker.getInstance().cannel(mStopQueryTask);
		ProtoWorker.getInstance().post(mStopQueryTask);
	}
	
	/**
	 * Returns the shared cached object itself, holding whatever the last fix wrote.
	 */
	public ProtoLbsInfo getLbsInfo()
	{
		return mLbsInfo;
	}
	
	/**
	 * Outside 0..3,000,000 it returns an empty string, and under 1000 it shows "<1". Otherwise
	 * integer division by 1000 truncates, so 2999 gives 2 and 1000 gives 1. For example, 2500
	 * becomes "(" + str_distance + "2" + str_km + ")".
	 */
	public String formatDistance(int distance) 
	{
		String ret = "";
		
		if (distance < 0 || distance > 3000000)
		{
			return ret;
		}
		
		ret = "(" + TopcallApplication.context().getResources().getString(R.string.str_distance);
		if (distance < 1000)
		{
			ret += "<1" + TopcallApplication.context().getResources().getString(R.string.str_km) + ")";
		}
		else if (distance <= 3000000)
		{
			ret += (distance /1000) + TopcallApplication.context().getResources().getString(R.string.str_km) +  ")";	
		}
		
		return ret;
	}

	/**
	 * Only logs; fixes are handled by the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location loc) 
	{
		ProtoLog.log("LbsService.onLocationChanged, loc=" + loc.toString());
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		ProtoLog.log("LbsService.onProviderDisabled.");
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		ProtoLog.log("LbsService.onProviderEnabled.");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		ProtoLog.log("LbsService.onStatusChanged.");
	}

	/**
	 * stopQueryLocationReal runs first, so the request and its pending 15-second timeout end as
	 * soon as any fix arrives.
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) 
	{
		ProtoLog.log("LbsService.onLocationChanged, loc=" + loc.toString());
		
		stopQueryLocationReal();
		
		mLbsInfo.lat = loc.getLatitude();
		mLbsInfo.lot = loc.getLongitude();
		mLbsInfo.district = loc.getDistrict();
		mLbsInfo.city = loc.getCity();
		mLbsInfo.street = loc.getStreet();
		mLbsInfo.address = loc.getAddress();
		// A city code that is null or not numeric gives cityId 0.
		try
		{
			mLbsInfo.cityId = Integer.parseInt(loc.getCityCode());
		}
		catch (NumberFormatException e)
		{
			mLbsInfo.cityId = 0;
		}
		
		// Replaces the provider address with "city district" when either part is present. City "A"
		// and district "B" give "A B", a null city with district "B" gives " B", and both null
		// keep the provider address.
		String str = "";
		
		if (mLbsInfo.city != null)
		{
			str += mLbsInfo.city;
		}
		
		if (mLbsInfo.district != null)
		{
			str += " " + mLbsInfo.district ;
		}
		
		if (str != null && str.length() > 0)
		{
			mLbsInfo.address = str;
		}
		
		// mStamp is set before firing, so a query made in response to the event finds the new fix
		// cached.
		mStamp = System.currentTimeMillis();
		
		fireLocationEvent();
		
		TopcallSettings.getInstance().setLbsStamp(System.currentTimeMillis());
		
	}
	
	/**
	 * Runs on the ProtoWorker thread. On the cached path it only redelivers the fix through a
	 * FireEventTask posted 100 ms later on the active activity, and it does nothing if no activity
	 * is active.
	 */
	private void queryLocationReal()
	{
		// mStamp starts at 0, so the first call always starts a real request. It is set when a
		// fix arrives, not when a request starts.
		long stamp = System.currentTimeMillis();

		// reuse the cached location if it is at most 30 minutes old
		if (stamp - mStamp <= 30 * 60 * 1000
				&& mLbsInfo.address != null && mLbsInfo.address.length() > 0)
		{
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			
			if (activity != null)
			{
				FireEventTask task = new FireEventTask();
				activity.postTask(task, 100);
			}
		}
		else
		{
			// Tears down any earlier proxy first, so only one request and one timeout are live at
			// a time.
			stopQueryLocationReal();
			
			mLocationManagerProxy = LocationManagerProxy.getInstance(TopcallApplication.context());
			mLocationManagerProxy.setGpsEnable(true);
			// Asks for updates with a 24-hour minimum interval and 800 as the distance argument;
			// onLocationChanged stops the request after the first fix anyway.
			mLocationManagerProxy.requestLocationData("lbs", 1000 * 60 * 60 * 24, 800, this);
			// QueryMaxTask runs 15000 ms later and stops the request unless a fix has cancelled it
			// first.
			ProtoWorker.getInstance().cannel(mQueryMaxTask);
			ProtoWorker.getInstance().post(mQueryMaxTask, 15000);
		}
		
	}

	/**
	 * Works when nothing is running, because the proxy block is skipped for a null
	 * mLocationManagerProxy. It also cancels all three worker tasks, including a pending timeout.
	 */
	private void stopQueryLocationReal()
	{
		if (mLocationManagerProxy != null)
		{
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
			mLocationManagerProxy = null;
		}
		
		ProtoWorker.getInstance().cannel(mQueryTask);
		ProtoWorker.getInstance().cannel(mStopQueryTask);
		ProtoWorker.getInstance().cannel(mQueryMaxTask);
	}
	
	/**
	 * Does nothing when no activity is active. The view id is read on the UI thread when the
	 * Runnable runs, so the fix goes to the screen that is current then. The crowd screen receives
	 * only the city, and view ids not listed drop the fix.
	 */
	private void fireLocationEvent()
	{
		ProtoLog.log("LbsService.fireLocationEvent");
		
		final ProtoLbsInfo lbs = mLbsInfo;
		final BaseActivity activity = UIService.getInstance().getActiveActivity();
		
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					int id = UIService.getInstance().getViewId();
					
					switch(id)
					{
					case UIService.UI_VIEW_CHECKIN:
					{
						CheckinActivity act = UIService.getInstance().getCheckinActivity();
						if (act != null)
						{
							act.onGetLocation(lbs);
						}
					}
					break;
					case UIService.UI_VIEW_BBS_CREATE:
					{
						BbsCreateActivity act = UIService.getInstance().getBbsCreateActivity();
						if (act != null)
						{
							act.onGetLocation(lbs);
						}
					}
					break;
					case UIService.UI_VIEW_BBS_CENTER:
					{
						BbsCenterActivity act = UIService.getInstance().getBbsCenterActivity();
						if (act != null)
						{
							act.onGetLocation(lbs);
						}
					}
					break;
					case UIService.UI_VIEW_CROWD:
					{
						CrowdActivity act = UIService.getInstance().getCrowdActivity();
						if (act != null)
						{
							act.onGetCityRes(lbs.city);
						}
					}
					break;	
					case UIService.UI_VIEW_MAIN_FRAME:
					{
						MainFrame act = UIService.getInstance().getMainFrame();
						if (act != null)
						{
							act.onGetLocation(lbs);
						}
					}
					break;	
					case UIService.UI_VIEW_BUDDY_ADD_CITY:
					{
						BuddyAddCityActivity act = UIService.getInstance().getBuddyAddCityActivity();
						if (act != null)
						{
							act.onGetLocation(lbs);
						}
					}
					break;	
					case UIService.UI_VIEW_PARTY_CREATE:
					{
						PartyCreateActivity act = UIService.getInstance().getPartyCreateActivity();
						if (act != null)
						{
							act.onGetLocation(lbs);
						}
					}
					break;
					case UIService.UI_VIEW_LBZ:
						if (UIService.getInstance().getLbzActivity() != null)
						{
							UIService.getInstance().getLbzActivity().onGetLocation(lbs);
						}
						break;
					case UIService.UI_VIEW_LBZ_CREATE:
						if (UIService.getInstance().getLbzCreateActivity() != null)
						{
							UIService.getInstance().getLbzCreateActivity().onGetLocation(lbs);
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Lets the worker queue run queryLocationReal on the ProtoWorker thread.
	 */
	private class QueryLbsTask implements Runnable
    {
        public void run()
        {
        	queryLocationReal();
        }
    }
	
	/**
	 * Posted on the active activity rather than on ProtoWorker, by the cached path of
	 * queryLocationReal.
	 */
	private class FireEventTask implements Runnable
    {
        public void run()
        {
        	fireLocationEvent();
        }
    }
	
	private class StopQueryLbsTask implements Runnable
    {
        public void run()
        {
        	stopQueryLocationReal();
        }
    }
	
	/**
	 * Acts as the 15-second request timeout; it differs from StopQueryLbsTask only in when and how
	 * it is posted.
	 */
	private class QueryMaxTask implements Runnable
	{
		public void run()
		{
			stopQueryLocationReal();
		}
	}
}
