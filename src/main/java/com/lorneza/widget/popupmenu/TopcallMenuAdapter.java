/*
 * Holds the ordered entries of TopcallMenu and binds them to rows with an icon, text and
 * separator. Ids are unique: addMenuItem scans the list and refuses a repeated id, while
 * updateIcon and updateMenuTitle change the entry with the given id and stop at the first match.
 * Display order is insertion order. None of the mutators call notifyDataSetChanged; TopcallMenu
 * does that after its updates.
 */
package com.lorneza.widget.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class TopcallMenuAdapter extends BaseAdapter {

    public class ViewHolder {
        ImageView menuIcon;
        TextView menuText;
        ImageView separator;
    }

    /**
     * Each entry carries a caller-chosen id that does not depend on its position; that id, not the
     * position, is what the click handler reports.
     */
    public class TopcallMenuItem {
        int id = 0;
        Drawable icon = null;
        String text = null;
    }

    private Context mContext;
    /**
     * Insertion order is display order, so a position here is the row index on screen.
     */
    private List<TopcallMenuItem> itemList = new ArrayList<TopcallMenuItem>();

    public TopcallMenuAdapter(Context context) {
        mContext = context;
    }

    public int size() {
        return itemList.size();
    }

    /**
     * Example: adding id 1 with text A and then id 1 with text B logs an error and keeps only A;
     * an existing entry is never replaced here.
     */
    public void addMenuItem(int id, Drawable draw, String text) {
        for (TopcallMenuItem item : itemList) {
            if (id == item.id) {
                ProtoLog.error("TopcallMenuAdapter.addMenuItem, menu id already exist. id=" + id);
                return;
            }
        }
        TopcallMenuItem item = new TopcallMenuItem();
        item.id = id;
        item.icon = draw;
        item.text = text;
        itemList.add(item);
    }

    /**
     * An id with no entry is ignored silently, unlike the duplicate case in addMenuItem, which
     * logs an error.
     */
    public void updateIcon(int id, Drawable draw) {
        for (TopcallMenuItem item : itemList) {
            if (id == item.id) {
                item.icon = draw;
                break;
            }
        }
    }

    public void updateMenuTitle(int id, String text) {
        for (TopcallMenuItem item : itemList) {
            if (id == item.id) {
                item.text = text;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position only; callers that need the menu id take it from getItem's id field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TopcallMenuItem item = itemList.get(position);
        ViewHolder holder = null;
        if (item == null) {
            return null;
        }

        // Views are inflated once and reused with their holder; each field is rebound below so a
        // recycled row shows nothing of its previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_topcall_menu_item, null);
            holder = new ViewHolder();
            holder.menuIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.menuText = (TextView) convertView.findViewById(R.id.tv_menu_item);
            holder.separator = (ImageView) convertView.findViewById(R.id.img_separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.menuText.setTag(item.id);
        // Only the last row loses its separator: with two items, row 0 shows it and row 1 does
        // not.
        if (position == itemList.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
        holder.menuText.setText(item.text);
        // A null icon clears the image, so a recycled row whose new item has no icon does not keep
        // the old one.
        holder.menuIcon.setImageDrawable(item.icon);

        return convertView;
    }
}
