/*
 * Holds uid and nick pairs for a grid, at most one per uid, kept in the order they were added and
 * served by position.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.List;

public class CallGridModel {
    private List<SettingGridItem> mGridItems = new ArrayList<>();
    public CallGridModel() {

    }


    /**
     * Copies uid and nick from the info; a uid already present is ignored, and its stored nick is
     * not updated.
     */
    public void addItem(ProtoUInfo uInfo) {
        for(int i=0; i<mGridItems.size(); i++) {
            SettingGridItem item = mGridItems.get(i);
            if(item.uid == uInfo.uid) {
                return;
            }
        }
        SettingGridItem newItem = new SettingGridItem();
        newItem.uid = uInfo.uid;
        newItem.nick = uInfo.nick;
        mGridItems.add(newItem);
    }

    public void removeItem(int uid) {
        for(int i=0; i<mGridItems.size(); i++) {
            SettingGridItem item = mGridItems.get(i);
            if(item.uid == uid) {
                mGridItems.remove(i);
                break;
            }
        }
    }

    public void clearItems() {
        mGridItems.clear();
    }

    public void sortItems() {
        sort();
    }

    /**
     * Positions at or above size give null.
     */
    public SettingGridItem getItem(int position) {
        return position < mGridItems.size() ? mGridItems.get(position) : null;
    }

    public int size() {
        return mGridItems.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    private void sort() {

    }

    public class SettingGridItem {
        public int uid = 0;
        public String nick = null;
    }
}
