/*
 * Binds a caller-supplied list of context menu items to rows and stores each item's id on its text
 * view as a tag, so TopcallContextMenu can read the id back on click. The list is kept by
 * reference, not copied, and must not be null because getCount calls size on it.
 */
package com.lorneza.widget.popupmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotix.R;

import java.util.List;

public class TopcallContextMenuAdapter extends BaseAdapter {
    private Context mContext;
    private int mMenuType = 0;
    private List<TopcallContextMenuItem> mMenuItems = null;

    public TopcallContextMenuAdapter(Context context, List<TopcallContextMenuItem> list) {
        mContext = context;
        mMenuItems = list;
    }

    public void setMenuType(int type) {
        mMenuType = type;
    }

    public class ViewHolder {
        TextView tvMenu;
        ImageView separator;
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row index, not the menu id; the id travels through the text view's tag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TopcallContextMenuItem menuItem = mMenuItems.get(position);
        int count = getCount();
        ViewHolder holder = null;
        // A recycled row already carries its holder as a tag, so findViewById runs only when a row
        // is first inflated. Each field is then rebound below, so no text, tag or separator state
        // carries over from the row's previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_popup_menu_item, null);
            holder = new ViewHolder();
            holder.tvMenu = (TextView) convertView.findViewById(R.id.tv_menu_item);
            holder.separator = (ImageView) convertView.findViewById(R.id.img_separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvMenu.setTag(menuItem.id);

        // Only the last row loses its separator: with three items, rows 0 and 1 show it and row 2
        // does not.
        if ((position == mMenuItems.size() - 1) || (position == count - 1)) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.tvMenu.setText(mMenuItems.get(position).text);
        return convertView;
    }
}
