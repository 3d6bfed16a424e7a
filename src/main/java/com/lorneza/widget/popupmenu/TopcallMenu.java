/*
 * Anchored drop-down menu whose entries, each an id with an icon and text, are added one at a time
 * and kept in a TopcallMenuAdapter. Tapping an entry hands the listener the tapped row view and
 * the entry's id, then dismisses the popup. The popup is created on the first show() and reused
 * after that, so its size is fixed by the item count at that moment.
 */
package com.lorneza.widget.popupmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorneza.util.PhoneHelper;
import com.syrotix.R;

public class TopcallMenu extends View {
    private PopupWindow mPopupWindow = null;
    private ListView mMenuList = null;
    private View mView = null;
    private TopcallMenuAdapter mAdapter = null;
    private Context mContext = null;
    private View mParentView = null;
    private onMenuItemClickListener mListener = null;
    /**
     * Width and per-row height in the units that PhoneHelper.dip2px converts from; show() adds 8
     * more of those units to the total height.
     */
    private final int POPUP_MENU_WIDTH = 189;
    private final float POPUP_MENU_ITEM_HEIGH = 48;

    public interface onMenuItemClickListener {
        public void OnMenuItemClick(View view, int menuId);
    }

    public TopcallMenu(Context context, View parent) {
        super(context);

        mContext = context;
        mParentView = parent;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_topcall_menu, null);
        mMenuList = (ListView) mView.findViewById(R.id.list_menu);
        mAdapter = new TopcallMenuAdapter(mContext);

        mMenuList.setAdapter(mAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the adapter's item object rather than the id argument, which
                // the adapter sets to the position.
                TopcallMenuAdapter.TopcallMenuItem item = (TopcallMenuAdapter.TopcallMenuItem) mAdapter.getItem(position);
                if (item != null) {
                    if (mListener != null) {
                        mListener.OnMenuItemClick(view, item.id);
                    }
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Duplicate ids are refused by the adapter. Unlike the two update methods below, this does not
     * call notifyDataSetChanged.
     */
    public void addItem(int id, Drawable drawable, String text) {
        mAdapter.addMenuItem(id, drawable, text);
    }

    /**
     * An unknown id changes nothing, but the list is still told to redraw.
     */
    public void updateItemIcon(int id, Drawable drawable) {
        mAdapter.updateIcon(id, drawable);
        mAdapter.notifyDataSetChanged();
    }

    public void updateMenuTitle(int id, String title) {
        mAdapter.updateMenuTitle(id, title);
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        if (mPopupWindow == null) {
            // Height is dip2px(48) times the item count plus dip2px(8); with 3 items that is three
            // row heights plus the 8-unit padding. Items added after this first call do not change
            // the size.
            mPopupWindow = new PopupWindow(mView, PhoneHelper.dip2px(mContext, POPUP_MENU_WIDTH),
                    PhoneHelper.dip2px(mContext, POPUP_MENU_ITEM_HEIGH) * mAdapter.size()
                            + PhoneHelper.dip2px(mContext, 8));
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens below the anchor's bottom-left corner, shifted left by 123 and up by 2
        // converted units.
        mPopupWindow.showAsDropDown(mParentView, -PhoneHelper.dip2px(mContext, 123), -PhoneHelper.dip2px(mContext, 2));
    }

    public int getMenuCount() {
        return mAdapter.getCount();
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener listener) {
        mListener = listener;
    }
}
