/*
 * Edits three audio values (rate, tempo and pitch) with seek bars and writes them to
 * TopcallSettings when the save action is tapped. Each value is kept in a field as the seek bar
 * progress minus 100, so progress 0 maps to -100 and progress 100 maps to 0. onCreate loads the
 * saved values and moves the bars. Each bar change updates its field and relabels the text views,
 * and save stores all three values and closes the screen.
 */
package com.lorneza.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorneza.app.TopcallSettings;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class AudioSettingActivity extends BaseActivity {
	
	private static final int MENU_SAVE = 100;

	private TopcallActionBar mActionBar = null;
	private TextView mTvRate = null;
	private TextView mTvTempo = null;
	private TextView mTvPitch = null;
	private SeekBar mSBarRate = null;
	private SeekBar mSBarTempo = null;
	private SeekBar mSBarPitch = null;
	
	private int mRate = 0;
	private int mTempo = 0;
	private int mPitch = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_audio_setting);
	
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_save), MENU_SAVE);
		// Only the save action is handled; other action ids, home included, do nothing here, so
		// leaving by the back key writes nothing.
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				switch(actionId) {
				case MENU_SAVE:
					onMenuSave();
					break;
				}				
			}
		});
		
		// The labels are bound before the listeners are attached and before setProgress below,
		// because any progress change calls updateView, which writes to all three labels.
		mTvRate = (TextView)findViewById(R.id.tv_rate);
		mTvTempo = (TextView)findViewById(R.id.tv_tempo);
		mTvPitch = (TextView)findViewById(R.id.tv_pitch);
		
		mSBarRate = (SeekBar)findViewById(R.id.sbar_rate);
		mSBarRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, 
					boolean fromUser) {
				// Progress is shifted down by 100, so dragging the bar to 130 gives a rate of 30.
				// The tempo and pitch listeners below use the same mapping.
				mRate = seekBar.getProgress() - 100;
				updateView();
			}
		});
		mSBarTempo = (SeekBar)findViewById(R.id.sbar_tempo);
		mSBarTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, 
					boolean fromUser) {
				mTempo = seekBar.getProgress() - 100;
				updateView();
			}
		});
		mSBarPitch = (SeekBar)findViewById(R.id.sbar_pitch);
		mSBarPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, 
					boolean fromUser) {
				mPitch = seekBar.getProgress() - 100;
				updateView();
			}
		});
		
		// Fields are set from settings before the bars move, so the labels are right even when
		// setProgress leaves a bar where it is and fires no listener. A saved rate of -20 puts the
		// bar at 80.
		mRate = TopcallSettings.getInstance().getAudioRate();
		mTempo = TopcallSettings.getInstance().getAudioTempo();
		mPitch = TopcallSettings.getInstance().getAudioPitch();
		mSBarRate.setProgress(mRate + 100);
		mSBarTempo.setProgress(mTempo + 100);
		mSBarPitch.setProgress(mPitch + 100);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each label shows its resource string, a colon and the field value, which may be negative.
	 */
	private void updateView() {
		Resources res = getResources();
		mTvRate.setText(res.getString(R.string.str_my_audio_rate)+ ": " + mRate);
		mTvTempo.setText(res.getString(R.string.str_my_audio_tempo)+ ": " + mTempo);
		mTvPitch.setText(res.getString(R.string.str_my_audio_pitch)+ ": " + mPitch);
	}
	
	/**
	 * All three values are written together, including any the user did not move.
	 */
	private void onMenuSave() {
		TopcallSettings.getInstance().setAudioRate(mRate);
		TopcallSettings.getInstance().setAudioTempo(mTempo);
		TopcallSettings.getInstance().setAudioPitch(mPitch);
		
		finish();
	}
}
