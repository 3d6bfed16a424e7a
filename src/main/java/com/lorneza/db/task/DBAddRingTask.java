/*
 * Stores a batch of ring entries in the ring table and then asks whichever ring screen is showing
 * to redraw. Callers add entries with addRing before the task runs, and null entries are skipped.
 * The redraw goes through the active activity's postTask and picks the ring web view or the ring
 * setting view from UIService's current view id; any other view gets no update.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.RingSettingActivity;
import com.lorneza.activity.RingWebActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoRingInfo;

import java.util.ArrayList;

public class DBAddRingTask implements Runnable {
	private ArrayList<ProtoRingInfo> mRings = new ArrayList<ProtoRingInfo>();

	public void addRing(ProtoRingInfo ring) {
		mRings.add(ring);
	}

	@Override
	public void run() {
		for (int i = 0; i < mRings.size(); i++) {
			ProtoRingInfo ring = mRings.get(i);
			if (ring != null) {
				DBService.getInstance().getRingTable().addRing(ring);
			}
		}
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			// Nothing is redrawn when no activity is active.
			activity.postTask(new Runnable() {
				@Override
				public void run() {
					int viewId = UIService.getInstance().getViewId();
					switch (viewId) {
					case UIService.UI_VIEW_RING_WEB: {
						RingWebActivity ringWebActivity = UIService.getInstance()
								.getRingWebActivity();
						if (ringWebActivity != null) {
							ringWebActivity.updateView();
						}
					}
						break;
					case UIService.UI_VIEW_RING_SETTING: {
						RingSettingActivity ringSettingActivity = UIService.getInstance()
								.getRingSettingActivity();
						if (ringSettingActivity != null) {
							ringSettingActivity.updateView();
						}
					}
						break;
					default:
						break;
					}
				}
			});
		}
	}
}
