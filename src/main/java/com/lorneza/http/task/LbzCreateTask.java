package com.lorneza.http.task;

import com.lorneza.http.HttpConst;
import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.protobase.ProtoLog;

import org.json.JSONObject;

/**
 * Creates a landmark (lbz) by POST to URL_LBZ_CREATE and reports through onLbzCreateRes: 0 with the
 * new entry and its lid, the server's rescode otherwise, 1 on an exception, 100 when offline.
 * Coordinates come as degrees times 10000 (as for groups) and are sent as degrees.
 */
public class LbzCreateTask extends HttpBaseTask {

	private HttpMgr mLoginMgr = null;
	private ProtoLbzInfo mInfo = new ProtoLbzInfo();

	public LbzCreateTask(HttpMgr mgr, int cat, double lat, double lot, String name, String addr, String menu)
	{
		super("LbzCreateTask");

		this.mLoginMgr = mgr;
		mInfo.cat = cat;
		mInfo.lat = (int) lat;
		mInfo.lot = (int) lot;
		mInfo.name = name;
		mInfo.addr = addr;
		mInfo.menu = menu;
	}

	@Override
	public void run()
	{
		super.run();

		if (NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			ProtoLog.error("LbzCreateTask.run, no network");
			mLoginMgr.getSDK().getListener().onLbzCreateRes(100, null);
			return;
		}
		try
		{
			String result = HttpRequest.post(HttpConst.URL_LBZ_CREATE).connectTimeout(8 * 1000).readTimeout(8 * 1000)
					.form("cat", mInfo.cat).form("lat", mInfo.lat / 10000.0).form("lot", mInfo.lot / 10000.0)
					.form("name", mInfo.name).form("addr", mInfo.addr).form("menu", mInfo.menu).body();
			ProtoLog.log("LbzCreateTask.run, result=" + result);
			JSONObject obj = new JSONObject(result);
			int res = obj.getInt("rescode");
			if (res == 0)
			{
				mInfo.lid = obj.getLong("lid");
			}
			mLoginMgr.getSDK().getListener().onLbzCreateRes(res, res == 0 ? mInfo : null);
		}
		catch (Exception e)
		{
			ProtoLog.error("LbzCreateTask.run, exception=" + e.getMessage());
			mLoginMgr.getSDK().getListener().onLbzCreateRes(1, null);
		}
	}
}
