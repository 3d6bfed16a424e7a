/*
 * Picks one of five microphone images to reflect the current voice energy. Images come from
 * addResId in order, quietest first. Readings are scaled against an average learned from the first
 * ten small non-zero samples, and the shown level moves at most one step per call.
 */
package com.lorneza.util;

import android.widget.ImageView;

import com.lorneza.app.TopcallSettings;

import java.util.ArrayList;
import java.util.List;

public class VoiceMailHelper {
	private List<Integer> mResIds = new ArrayList<Integer>();
	private List<Integer> mSavedEnergy = new ArrayList<Integer>();
	private int mAverageEnergy = 0;
	private int mLastStep = 0;

	public void addResId(int resId) {
		if (mResIds.indexOf(resId) == -1) {
			mResIds.add(resId);
		}
	}

	public void clearResIds() {
		mResIds.clear();
	}

	public void switchMicLogo(int energy, ImageView mic) {
		if (mic != null) {
			// With fewer than five images registered, the view is left unchanged.
			if (mResIds.size() < 5) {
				// Illegal
			} else {
				int baseEnergy = Math.abs(energy);
				// Readings above 1000 wrap, so 1250 becomes 250 while exactly 1000 is kept.
				if (baseEnergy > 1000) {
					baseEnergy = baseEnergy % 1000;
				}
				int standardEnergy;
				if (mAverageEnergy == 0) {
					// Until calibration ends this returns the reading itself, so the thresholds
					// scale with it: 300 gives steps 60, 180, 360 and 480 and lands on level 2.
					standardEnergy = calculateAverageEnergy(baseEnergy);// Calculate the standard energy
				} else {
					standardEnergy = mAverageEnergy;
				}
				int step1 = (int) ((float) standardEnergy * 0.2);
				int step2 = (int) ((float) standardEnergy * 0.6);
				int step3 = (int) ((float) standardEnergy * 1.2);
				int step4 = (int) ((float) standardEnergy * 1.6);
				
				int currentStep = 0;
				if ((baseEnergy == 0) || (baseEnergy < step1)) {
					currentStep = 0;
				} else if ((baseEnergy >= step1) && (baseEnergy < step2)) {
					currentStep = 1;
				} else if ((baseEnergy >= step2) && (baseEnergy < step3)) {
					currentStep = 2;
				} else if ((baseEnergy >= step3) && (baseEnergy < step4)) {
					currentStep = 3;
				} else if (baseEnergy >= step4) {
					currentStep = 4;
				}
				
				// Limits a change to one level per call, so a drop from 4 to 0 shows 3 this time.
				if (mLastStep - currentStep > 1) {
					currentStep = mLastStep - 1;
				} else if (currentStep - mLastStep > 1) {
					currentStep = mLastStep + 1;
				}
				mLastStep = currentStep;
				switch (currentStep) {
					case 0:
						mic.setImageResource(mResIds.get(0));
						break;

					case 1:
						mic.setImageResource(mResIds.get(1));
						break;
						
					case 2:
						mic.setImageResource(mResIds.get(2));
						break;
						
					case 3:
						mic.setImageResource(mResIds.get(3));
						break;
						
					case 4:
						mic.setImageResource(mResIds.get(4));
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	private int calculateAverageEnergy(int energy) {
		int ret = energy;
		if (mSavedEnergy.size() < 10) {
			// mAverageEnergy is still 0 here, so only readings from 1 to 99 are kept; ten of them
			// sum to at least 10, which makes the average non-zero and ends calibration.
			if ((energy != 0) && (energy - mAverageEnergy < 100)) {
				mSavedEnergy.add(energy);
				if (mSavedEnergy.size() == 10) {
					int sum = 0;
					for (int i=0; i<mSavedEnergy.size(); i++) {
						sum += mSavedEnergy.get(i);
					}
					mAverageEnergy = sum / mSavedEnergy.size();
					TopcallSettings.getInstance().setVoiceEnergy(mAverageEnergy);
					ret = mAverageEnergy;
				}
			}
		}
		return ret;
	}
}
