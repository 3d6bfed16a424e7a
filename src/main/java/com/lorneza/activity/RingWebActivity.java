/*
 * Shows the ringtones known to RingtoneService as a list and lets the user download one. onCreate
 * wires the action bar and adapter, then asks the service for the ring list. onResume registers
 * the activity with UIService and calls updateView, which rebuilds the adapter from
 * RingtoneService.getRings(). The progress bar is hidden once at least one ring is listed, and any
 * playing ring is stopped on pause.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorneza.adapter.RingWebAdapter;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.ringtone.RingtoneService;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * 显示网络铃声列表的界面
 * 
 */
public class RingWebActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	private ListView mListRings = null;
	private RingWebAdapter mAdapter = null;
	private ProgressBar mPBDownloading = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_ring_web);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClicked(view, actionId);
			}
		});
		setActionBar(mActionBar);

		mListRings = (ListView) findViewById(R.id.list_web_ring);
		mAdapter = new RingWebAdapter(this);
		mListRings.setAdapter(mAdapter);

		mPBDownloading = (ProgressBar) findViewById(R.id.pb_downloading);

		// Nothing here waits for the query; rings appear only when updateView runs again after the
		// list is available.
		RingtoneService.getInstance().queryRingList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_RING_WEB);
		UIService.getInstance().setRingWebActivity(this);
		
		mActionBar.setTitle(R.string.str_ring_box);
		updateView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		RingtoneService.getInstance().stopRing();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setRingWebActivity(null);
	}
	
	public void updateView() {
		// Clearing first makes each call replace the rows, so repeated calls do not pile up copies
		// of earlier rings.
		mAdapter.clearItems();
		ArrayList<ProtoRingInfo> rings = RingtoneService.getInstance().getRings();
		mAdapter.addItems(rings);
		mAdapter.notifyDataSetChanged();
		
		// This is the only place the bar is hidden, so it stays visible as a loading sign while
		// the list is empty.
		if (mAdapter.getCount() > 0) {
			mPBDownloading.setVisibility(View.GONE);
		}
	}
	
	public void downloadRing(int id, String url) {
		ProtoLog.log("RingWebActivity.download，url=="+url);
		
		// The suffix check is case-sensitive: ".../a.mp3" is passed to the service, while
		// ".../a.MP3" or ".../a.ogg" shows the link-error toast instead.
		if (url.endsWith(".mp3") || url.endsWith(".wav")) {
			RingtoneService.getInstance().downloadRing(id, url);
			// Rebuilds the list right away so the rows show the service's state after the download
			// request.
			updateView();
		} else {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.str_ring_link_error), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private void onActionItemClicked(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;

		default:
			break;
		}	
	}
}
