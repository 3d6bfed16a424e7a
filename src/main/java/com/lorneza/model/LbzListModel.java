/*
 * Holds ProtoLbzInfo items in insertion order, with no duplicate checks or sorting.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoLbzInfo;

import java.util.ArrayList;

public class LbzListModel {
	private ArrayList<ProtoLbzInfo> mItems = new ArrayList<ProtoLbzInfo>();
	
	public void addItem(ProtoLbzInfo info) {
		mItems.add(info);
	}
	
	public void addItems(ProtoLbzInfo[] items) {
		for (int i = 0; i < items.length; i++) {
			mItems.add(items[i]);
		}
	}
	
	public ProtoLbzInfo getItem(int index) {
		// An index at or past the end gives null; a negative one reaches ArrayList.get and throws.
		return (index < mItems.size()) ? mItems.get(index) : null;
	}
	
	public void deleteItem(int pos) {
		if (pos >=0 && pos < mItems.size()) {
			mItems.remove(pos);
		}
	}
	
	public void clearItems() {
		mItems.clear();
	}
	
	public int size() {
		return mItems.size();
	}
}
