/*
 * Shows a centered voice-mail recording popup that switches between a recording panel with a
 * mic-level icon and a cancel panel, each with a seconds-remaining note. Callers create it with a
 * parent view and call show(). They then feed energy samples to switchMicLogo() and seconds to
 * countBackwards(), and flip panels with switchUI(). The icon thresholds scale from a reference
 * energy read from TopcallSettings. When that value is zero, the first ten qualifying samples are
 * averaged and saved back. The last countdown text is kept so a panel switch carries it over, and
 * dismiss() clears it.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class PopupVoiceMail extends View {
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private TextView mTvNote = null;
	private ImageView mIvMic = null;
	/**
	 * Guards show() and dismiss() so repeated calls do nothing.
	 */
	private boolean mShow = false;
	/**
	 * When false, switchMicLogo() ignores samples; set through setSwitch().
	 */
	private boolean mSwitch = true;
	
	private List<Integer> mSavedEnergy = new ArrayList<Integer>();
	private int mAverageEnergy = 0;
	
	private boolean mDisplayCancel = false;
	
	private RelativeLayout mRLRecord = null;
	private RelativeLayout mRLCancel = null;
	
	private TextView mTvCancelNote = null;
	private String mLastText = null;
	
	/**
	 * Icon level 0–4 from the previous sample; nothing here resets it, so it carries over between
	 * shows.
	 */
	private int mLastStep = 0;
	
	public PopupVoiceMail(Context context, View parent) {
		super(context);
		mContext = context;
		mParentView = parent;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_popup_message, null);

		mRLRecord = (RelativeLayout) mView.findViewById(R.id.rl_vm_record);
		mRLCancel = (RelativeLayout) mView.findViewById(R.id.rl_vm_record_cancel);

		mTvNote = (TextView) mView.findViewById(R.id.tv_note);
		mIvMic = (ImageView) mView.findViewById(R.id.img_vmail_mic);
		
		mTvCancelNote = (TextView) mView.findViewById(R.id.tv_note_cancel);
		
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Zero means no reference is saved yet, which makes switchMicLogo() calibrate from live
		// samples.
		mAverageEnergy = TopcallSettings.getInstance().getVoiceEnergy();
		ProtoLog.log("PopupVoiceMail.PopupVoiceMail, mAverageEnergy = " + mAverageEnergy);
	}

	public void show() {
		if (!mShow) {
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
		}
	}

	public void setOutsideTouchable(boolean touchable) {
		mPopupWindow.setOutsideTouchable(touchable);
		// update() applies the change to a window that is already showing.
		mPopupWindow.update();
	}

	public void dismiss() {
		if (mShow) {
			mPopupWindow.dismiss();
			mShow = false;
			// Clearing the text keeps a later switchUI() from copying an old countdown into a new
			// session.
			mLastText = null;
		}
	}

	public void switchUI(boolean displayCancel) {
		mDisplayCancel = displayCancel;
		if(mDisplayCancel){
			mRLRecord.setVisibility(View.GONE);
			mRLCancel.setVisibility(View.VISIBLE);
			
			// Copies the last countdown into the cancel panel so the number stays visible after
			// switching.
			if(mLastText != null)
				mTvCancelNote.setText(mLastText);
					
		}else{
			mRLRecord.setVisibility(View.VISIBLE);
			mRLCancel.setVisibility(View.GONE);
			if(mLastText != null)
				mTvNote.setText(mLastText);
		}
	}

	public void switchMicLogo(int energy) {
		int level = 0;
		if(mSwitch && mIvMic != null){
			// Folds the sample into 0..1000: for example -1234 becomes 1234, then 234.
			int tmpEnergy = Math.abs(energy);
			if(tmpEnergy > 1000)
				tmpEnergy = tmpEnergy % 1000;
			// Until calibration finishes, calculateAverageEnergy() returns the sample itself, so
			// most samples are compared against their own value and land at level 2 (50 against
			// thresholds 10, 30, 60, 80).
			int average = mAverageEnergy == 0 ? calculateAverageEnergy(tmpEnergy) : mAverageEnergy;
			
			// Thresholds sit at 20%, 60%, 120% and 160% of the reference: with a reference of 100
			// they are 20, 60, 120 and 160, so a sample of 130 gives level 3.
			int energy_0 = (int) ((float) average * 0.2);
			int energy_1 = (int) ((float) average * 0.6);
			int energy_2 = (int) ((float) average * 1.2);
			int energy_3 = (int) ((float) average * 1.6);
			if(tmpEnergy < energy_0){
				level = 0;
			}else if(tmpEnergy >= energy_0 && tmpEnergy < energy_1){
				level = 1;
			}else if(tmpEnergy >= energy_1 && tmpEnergy < energy_2){
				level = 2;
			}else if(tmpEnergy >= energy_2 && tmpEnergy < energy_3){
				level = 3;
			}else if(tmpEnergy >= energy_3){
				level = 4;
			}
			
			// move at most one level per update
			if(mLastStep - level > 1){
				level = mLastStep - 1;
			}else if(level - mLastStep > 1){
				level = mLastStep + 1;
			}
			
			// Storing the clamped level makes the icon climb gradually: from level 0, three loud
			// samples that each compute 4 show levels 1, 2 and 3.
			mLastStep = level;
			
			switch (level) {
				case 0:
					mIvMic.setImageResource(R.drawable.vm_record_energy_0);
					break;
				case 1:
					mIvMic.setImageResource(R.drawable.vm_record_energy_1);
					break;
				case 2:
					mIvMic.setImageDrawable(getResources().getDrawable(R.drawable.vm_record_energy_2));
					break;
				case 3:
					mIvMic.setImageDrawable(getResources().getDrawable(R.drawable.vm_record_energy_3));
					break;
				case 4:
					mIvMic.setImageDrawable(getResources().getDrawable(R.drawable.vm_record_energy_4));
					break;
			}
		}
	}
	
	// collects the first 10 samples, then stores their average as the reference energy
	private int calculateAverageEnergy(int energy){
		// Only called while mAverageEnergy is 0, so this admits nonzero samples below 100; any
		// other sample is returned unchanged without being stored.
		if(mSavedEnergy.size() < 10 && energy != 0 && (energy - mAverageEnergy) < 100){
			mSavedEnergy.add(energy);
			if(mSavedEnergy.size() == 10){
				int total = 0;
				for(int i = 0; i < mSavedEnergy.size(); i++){
					total += mSavedEnergy.get(i);
				}
				// Integer division: ten samples totalling 455 give 45, which is saved through
				// TopcallSettings for the constructor to read later.
				mAverageEnergy = total / mSavedEnergy.size();
				TopcallSettings.getInstance().setVoiceEnergy(mAverageEnergy);
				return mAverageEnergy;
			}
		}
		return energy;
	}
	
	public void countBackwards(int num) {
		String text = mContext.getResources().getString(R.string.str_last) + num + mContext.getResources().getString(R.string.str_second);
		// Writes into whichever panel is visible and keeps the text for switchUI().
		if (!mDisplayCancel){
			mTvNote.setText(text);
		}else{
			mTvCancelNote.setText(text);
		}
		mLastText = text;
	}
	
	public void setSwitch(boolean val){
		mSwitch = val;
	}
}
