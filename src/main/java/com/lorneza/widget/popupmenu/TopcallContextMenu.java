/*
 * Shows a list of menu entries, with an optional title, in a popup that fills the window, and
 * reports the id of the entry the user taps. The constructor builds the views, the adapter and the
 * popup but shows nothing; show() displays it centred over the parent view. Choosing an entry
 * calls the listener with the id the adapter stored on that row and then dismisses the popup,
 * while a tap on the surrounding background only dismisses it.
 */
package com.lorneza.widget.popupmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotix.R;

import java.util.List;

public class TopcallContextMenu extends View {
    /**
     * One of these two values goes to the adapter through setMenuType, depending on whether a
     * non-empty title was given.
     */
    public static final int CONTEXT_MENU_WITH_TITLE = 1;
    public static final int CONTEXT_MENU_WITHOUT_TITLE = 2;

    private PopupWindow mPopupWindow = null;
    private ListView mMenuList = null;
    private View mView = null;
    private TopcallContextMenuAdapter mAdapter = null;
    private Context mContext = null;
    private View mParentView = null;
    private onMenuItemClickListener mListener = null;
    private TextView mTvTitle = null;
    private RelativeLayout mRlTitlePanel = null;
    private RelativeLayout mRlInner = null;
    

    public TopcallContextMenu(Context context, View parent, List<TopcallContextMenuItem> menuList, String title) {
        super(context);

        mContext = context;
        mParentView = parent;

        // Inflated without a parent because the popup window, not an existing view tree, becomes
        // its container.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_popup_menu, null);

        mAdapter = new TopcallContextMenuAdapter(mContext, menuList);
        
        mRlInner = (RelativeLayout) mView.findViewById(R.id.rl_inner);
        mRlTitlePanel = (RelativeLayout) mView.findViewById(R.id.rl_title_panel);
        mRlTitlePanel.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) 
            {
                // Consume the click so it does not reach the dismissing background
            }
        });
        // A null or empty title hides the whole title panel and switches the adapter to the
        // untitled type.
        if (title != null && title.length() != 0) {
            mRlTitlePanel.setVisibility(View.VISIBLE);
            mAdapter.setMenuType(CONTEXT_MENU_WITH_TITLE);
        } else {
            mRlTitlePanel.setVisibility(View.GONE);
            mAdapter.setMenuType(CONTEXT_MENU_WITHOUT_TITLE);
        }
        mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
        mTvTitle.setText(title);

        mMenuList = (ListView) mView.findViewById(R.id.list_menu);

        mMenuList.setAdapter(mAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu id is read from the tag the adapter put on the row's text view in
                // getView, because position and id here are only row indexes. If the row has no
                // holder, the listener is skipped but the popup still closes.
                TopcallContextMenuAdapter.ViewHolder holder = (TopcallContextMenuAdapter.ViewHolder) view.getTag();
                if (holder != null) {
                    int menuId = (Integer) holder.tvMenu.getTag();
                    if (mListener != null) {
                        mListener.OnMenuItemClick(menuId);
                    }
                }

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // Matching the parent in both directions makes mView cover the window, so taps outside the
        // inner menu reach mView's own click listener below.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                mPopupWindow.dismiss();
                // Because mView is hidden here as well as dismissed, show() has to set it VISIBLE
                // again before each display.
                mView.setVisibility(View.GONE);
            }
        });
    }

    public void show() {
        // Focusable lets the popup receive key events such as Back, and on older platform versions
        // a non-null background is what lets PopupWindow dismiss itself on outside touches and
        // Back.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mView.setVisibility(View.VISIBLE);
        mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);

    }

    /**
     * Number of entries in the list given to the constructor.
     */
    public int getMenuCount() {
        return mAdapter.getCount();
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener listener) {
        mListener = listener;
    }

    public class ContextMenuItem {
        public int id = 0;
        public String text = null;
    }

    public interface onMenuItemClickListener {
        public void OnMenuItemClick(int menuId);
    }

}
