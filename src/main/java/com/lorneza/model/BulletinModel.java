/*
 * Turns a set of bulletins into a flat, time-ordered list for display. addBulletins replaces the
 * list: each text or image bulletin yields a content row and a time row, other types are dropped,
 * and one blank row is appended before sorting by millisecond timestamp. The position-based
 * getters read this list.
 */
package com.lorneza.model;

import android.content.Context;
import android.util.SparseArray;

import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.util.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class BulletinModel {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_URL = 4;
    public static final int TYPE_DATE_TIME = 100;
    public static final int TYPE_BLANK = 101;
    public static final long LONG_TIME_SEPARATOR = Calendar.getInstance().getTimeInMillis() * 2;

    private ArrayList<BulletinItem> mBulletins = new ArrayList<>();
    private Context mContext = null;

    public BulletinModel(Context context) {
        mContext = context;
    }

    public void addBulletins(SparseArray<ProtoBulletinInfo> items) {
        mBulletins.clear();
        for (int i=0; i<items.size(); i++) {
            ProtoBulletinInfo info = items.valueAt(i);
            if(info.type == TYPE_TEXT
                    || info.type == TYPE_IMAGE) {

                BulletinItem item = new BulletinItem();
                item.type = info.type;
                // Bulletin timestamps are in seconds; multiplying by 1000 gives milliseconds, so
                // 100 becomes 100000.
                item.ts = info.ts * 1000L;
                item.tsStr = TimeHelper.formatDate(item.ts);
                item.info = info;
                mBulletins.add(item);

                BulletinItem itemTime = new BulletinItem();
                itemTime.type = BulletinModel.TYPE_DATE_TIME;
                // Two seconds before its bulletin, so after sorting the time row (98000 in the
                // example) sits just before it.
                itemTime.ts = info.ts * 1000L - 2000L;
                itemTime.tsStr = TimeHelper.formatHour(itemTime.ts);
                itemTime.info = null;
                mBulletins.add(itemTime);
            }
        }
        BulletinItem blank = new BulletinItem();
        blank.type = BulletinModel.TYPE_BLANK;
        // Long.MAX_VALUE places the blank row last.
        blank.ts = Long.MAX_VALUE;
        blank.info = null;
        mBulletins.add(blank);
        sort();
    }

    /**
     * Out-of-range positions give 0, which matches none of the TYPE_ constants.
     */
    public int getItemType(int position) {
        int ret = 0;
        if(position < mBulletins.size()) {
            BulletinItem item = mBulletins.get(position);
            return item.type;
        }
        return ret;
    }

    public BulletinItem getItem(int position) {
        return position >=0 && position <= mBulletins.size() - 1 ? mBulletins.get(position) : null;
    }

    public int size() {
        return mBulletins.size();
    }

    public boolean isEmpty() {
        return mBulletins.isEmpty();
    }

    private void sort() {
        Collections.sort(mBulletins, new SortByTimestamp());
    }

    class SortByTimestamp implements Comparator<BulletinItem> {

        @Override
        public int compare(BulletinItem lhs, BulletinItem rhs) {
            // Reduces the long difference to its sign so it fits the int result.
            long ret = lhs.ts - rhs.ts;
            return ret > 0 ? 1 : ret < 0 ? -1 : 0;
        }
    }

    public class BulletinItem {
        public ProtoBulletinInfo info;
        public long ts;
        public String tsStr;
        public int type;
    }
}
