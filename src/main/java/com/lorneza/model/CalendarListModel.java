/*
 * Keeps calendar entries unique by uuid and ordered by scheduled time. A single add sorts only on
 * request, and the batch add sorts once at the end. Deletion keeps the existing order, so it needs
 * no sort. Entries need a non-null uuid and calendar, because lookups compare uuids and the sort
 * reads calendar times.
 */
package com.lorneza.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CalendarListModel {
    private ArrayList<CalendarItem> mCalendars = new ArrayList<>();

    public void clearAll() {
        mCalendars.clear();
    }

    /**
     * An entry whose uuid is already present is dropped silently, even if its other fields differ.
     */
    public void addCalendar(CalendarItem calendar, boolean needSort) {
        if(!isAlreadyExist(calendar.uuid)) {
            mCalendars.add(calendar);
            if(needSort) {
                sort();
            }
        }
    }

    public void addCalendar(ArrayList<CalendarItem> calendarItems) {
        for(int i=0; i<calendarItems.size(); i++) {
            addCalendar(calendarItems.get(i), false);
        }
        sort();
    }

    /**
     * Removes only the first entry with this uuid.
     */
    public void deleteCalendar(String uuid) {
        for (int i=0; i<mCalendars.size(); i++) {
            CalendarItem item = mCalendars.get(i);
            if (item.uuid.compareTo(uuid) == 0) {
                mCalendars.remove(i);
                break;
            }
        }
    }

    public int size() {
        return  mCalendars.size();
    }

    public boolean isEmpty() {
        return mCalendars.size() == 0;
    }

    public CalendarItem getItem(int position) {
        return position < mCalendars.size() ? mCalendars.get(position) : null;
    }

    private boolean isAlreadyExist(String uuid) {
        for(int i=0; i<mCalendars.size(); i++) {
            CalendarItem item = mCalendars.get(i);
            if(item.uuid.compareTo(uuid) == 0) {
                return true;
            }
        }
        return false;
    }

    private void sort() {
        Collections.sort(mCalendars, new SortByCalendarTimestamp());
    }

    public class SortByCalendarTimestamp implements Comparator<CalendarItem> {

        @Override
        public int compare(CalendarItem lhs, CalendarItem rhs) {
            // Compares millisecond times and reduces the difference to -1, 0 or 1.
            long ret = lhs.calendar.getTimeInMillis() - rhs.calendar.getTimeInMillis();
            return ret == 0 ? 0 : ret > 0 ? 1 : -1;
        }
    }
}
