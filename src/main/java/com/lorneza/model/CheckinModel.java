/*
 * Keeps a list of check-ins that can be sorted newest first. addCheckin drops invalid records and,
 * when the same user already has a record close in time, either replaces it or ignores the new
 * one, depending on which is newer. The array and list overloads pass their items to addCheckin
 * one at a time.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoCheckin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckinModel {

	private ArrayList<ProtoCheckin> mCheckins = new ArrayList<ProtoCheckin>();
	
	public void addCheckin(ProtoCheckin checkin) {
		// A null record, a zero uid, or a zero latitude or longitude is dropped.
		if (checkin == null 
				|| checkin.uid == 0
				|| checkin.lat == 0 
				|| checkin.lot == 0)
			return;
		
		for (int i = 0; i < mCheckins.size(); i++) {
			ProtoCheckin old = mCheckins.get(i);
			if (old == null || old.uid != checkin.uid)
				continue;
			
			// checkin & old for the same user
			if (checkin.stamp > old.stamp && checkin.stamp - old.stamp < 15 * 60 * 1000) {
				mCheckins.set(i, checkin);
				return;
			} else if (checkin.stamp < old.stamp && old.stamp - checkin.stamp < 15 * 60 * 1000) {
				return;
			}
		}
		
		mCheckins.add(checkin);
	}
	
	public void addCheckin(ProtoCheckin[] checkins) {
		for (int i = 0; i < checkins.length; i++) {
			ProtoCheckin info = checkins[i];
			addCheckin(info);
		}
	}

	public void addCheckins(List<ProtoCheckin> checkins) {
		if(checkins == null || checkins.size() == 0)
			return;

		for( int i=0; i<checkins.size(); i++ ) {
			ProtoCheckin info = checkins.get(i);
			addCheckin(info);
		}
	}

	public void deleteCheckin(int position) {
		if (position < 0 || position >= mCheckins.size())
			return;
		
		mCheckins.remove(position);
	}
	
	public void clearCheckins() {
		mCheckins.clear();
	}
	
	public int size() {
		return mCheckins.size();
	}
	
	public ProtoCheckin getListItem(int position) {
		return position < mCheckins.size() ? mCheckins.get(position) : null;
	}
	
	public boolean isEmpty() {
		return mCheckins.size() == 0;
	}
	
	public void sort() {
        Collections.sort(mCheckins, new SortByStamp());
    }
	 class SortByStamp implements Comparator<ProtoCheckin> {
	    	
	        @Override
	        public int compare(ProtoCheckin lhs, ProtoCheckin rhs) {
	        	// The long difference is reduced to -1, 0 or 1 instead of cast to int, so large
	        	// gaps keep their sign; the larger stamp sorts first.
	        	long value = lhs.stamp - rhs.stamp;
	            return value > 0 ? -1 : (value < 0 ? 1 : 0);
	        }
	    } 
}
