/*
 * Lets the user pick the call ringtone from rings that RingtoneService lists as downloading or
 * local, plus a built-in ring. Tapping a row plays that ring on the speaker and stores its path in
 * mChooseRing. Leaving through the home action or the back key writes that choice to
 * TopcallSettings when it differs from the saved ring. A MediaPlayer is made in onResume and
 * released in onPause, and updateView rebuilds the adapter from RingtoneService.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.adapter.RingSettingAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.ringtone.RingtoneService;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RingSettingActivity extends BaseActivity {
	/**
	 * Id of the download menu item, added in initActionbar and matched in onActionItemClick.
	 */
	private final int MENU_ID_WEBRING = 100; 
	private TopcallActionBar mActionBar = null;
	private ListView mListView = null;
	public RingSettingAdapter mRingSettingAdapter = null;
	public ArrayList<ProtoRingInfo> mLocalRings = new ArrayList<ProtoRingInfo>();
	public ArrayList<ProtoRingInfo> mDownloadingRings = new ArrayList<ProtoRingInfo>();
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Path stored in settings; mChooseRing holds the last ring played, with an empty string for
	 * the built-in ring.
	 */
	private String mCurrentRing = null;
	private String mChooseRing = "";
	/**
	 * Position of the ring last started, so that playRing can stop on a second tap of the same
	 * row.
	 */
	int currentPlay;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_ring_setting);
		initActionbar();
		mListView = (ListView) findViewById(R.id.list_local_ringtone);
		
		mCurrentRing = TopcallSettings.getInstance().getCallRing();
		mChooseRing = TopcallSettings.getInstance().getCallRing();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				playRing(i);
				// The highlight follows the tapped row whether or not playback succeeded.
				mRingSettingAdapter.setCurrentItem(i);
				mRingSettingAdapter.notifyDataSetChanged();
			}

		});
		
	}

	private void onActionItemClick(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			onQuit(true);
			break;
		case MENU_ID_WEBRING:
			onRingDownloadClick(); 
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saves the choice and finishes, and the key is still passed on to super.
			onQuit(true);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setRingSettingActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_RING_SETTING);
		// Refreshes the service before updateView copies its lists.
		RingtoneService.getInstance().refreshRings();
		updateView();
		mActionBar.setTitle(R.string.str_ring);
		// A new player is made on each resume because onPause releases the old one; playRing uses
		// it without a null check, so it must run after this.
		mMediaPlayer = new MediaPlayer();
		mCurrentRing = TopcallSettings.getInstance().getCallRing();
		mChooseRing = TopcallSettings.getInstance().getCallRing();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping and releasing frees the player whenever the screen leaves the foreground;
		// nulling records that it is gone.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setRingSettingActivity(null);
	}	

	public void updateView() {
		mLocalRings.clear();
		mDownloadingRings.clear();
		mLocalRings.addAll(RingtoneService.getInstance().getLocalRings());
		mDownloadingRings.addAll(RingtoneService.getInstance().getDownloadingRings());
		// A new adapter is built over the refreshed lists each time, then the saved ring's
		// position is highlighted.
		mRingSettingAdapter = new RingSettingAdapter(this, mLocalRings, mDownloadingRings);
		mListView.setAdapter(mRingSettingAdapter);
		mRingSettingAdapter.setCurrentItem(getUserRingPosition());
        mRingSettingAdapter.notifyDataSetChanged();
	}

	private void onQuit(boolean isNew) {
		// Only a non-null choice that differs from the saved ring is written. The empty string
		// from the built-in ring is written too, and getUserRingPosition reads it back as position
		// 1.
		if (mChooseRing ==  null) {
			finish();
		} else {
			if (mChooseRing != null && mChooseRing.equals(mCurrentRing) ) {
				finish();
			} else {
				if (mChooseRing != null) {
					TopcallSettings.getInstance().setCallRing(mChooseRing);
				}
				finish();
			}
		}
	}

	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.menu_ring_download, MENU_ID_WEBRING);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
        setActionBar(mActionBar);
	}
	
	private void playRing(int position) {
		ProtoLog.log("RingSettingActivity.playRing, i=" + position);
		// Tapping the row that is playing stops it; any other row resets the player and starts the
		// new ring.
		if (mMediaPlayer.isPlaying() && currentPlay == position) {
			mMediaPlayer.stop();
		} else {
			currentPlay = position;
			mMediaPlayer.reset();
			if (mDownloadingRings.size() > 0 ) {
				// With downloads present, position size + 2 plays the built-in ring; with 2
				// downloads that is position 4. Position n plays local ring n - size - 2.
				if (position > mDownloadingRings.size() && (position == (mDownloadingRings.size() + 1 + 1))) {
					startDefaultRing();
					return;
				}
				mChooseRing = RingtoneService.getInstance().getRingPath(mLocalRings.get(position - 2 - mDownloadingRings.size()).name);
			} else {
				// Without downloads, position 1 is the built-in ring and position n plays local
				// ring n - 1, so position 3 plays index 2.
				if (position == 1) {
					startDefaultRing();
					return;
				}
				mChooseRing = RingtoneService.getInstance().getRingPath(mLocalRings.get(position-1).name);
			}
			try {
				CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(true);
				// The ring is read through a file descriptor, and the stream is closed in finally
				// once setDataSource returns. An IOException is printed and leaves the ring
				// silent, but mChooseRing already holds its path.
				File file = new File(mChooseRing);
				FileInputStream fis = new FileInputStream(file);
				try {
					mMediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	private void startDefaultRing() {
		CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(true);
		mChooseRing = "";
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// The old player is released and replaced, since create returns a new player that is
		// already prepared from the raw resource.
		mMediaPlayer = MediaPlayer.create(this, R.raw.ringtone);
		mMediaPlayer.start();
	}
	private void onRingDownloadClick() {
		Intent intent = new Intent(this, RingWebActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Maps the saved path back to a list position. An empty path, a missing file or no name match
	 * each give 1. Names match ignoring case: downloading rings first at i + 1, then local rings
	 * at downloads + i + 1, so with 2 downloads local ring 0 gives 3.
	 */
	private int getUserRingPosition() {
		if (mCurrentRing == null || mCurrentRing.length() == 0) {
			return 1;
		}
		
		File ringFile = new File(mCurrentRing);
		if (!ringFile.exists()) {
			return 1;
		}
		String name = ringFile.getName();
		for (int i = 0; i < mDownloadingRings.size(); i ++ ) {
			if (mDownloadingRings.get(i).name.equalsIgnoreCase(name) ) {
				return i + 1;
			}
		}
		for (int i = 0; i < mLocalRings.size(); i++) {
			if (mLocalRings.get(i).name.equalsIgnoreCase(name)) {
				return mDownloadingRings.size() + i + 1;
			}
		}
		return 1;
	}
}
