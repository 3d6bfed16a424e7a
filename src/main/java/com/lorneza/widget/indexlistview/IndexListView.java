/*
 * Wraps a pull-to-refresh list in a RelativeLayout together with a letter bar on the right edge
 * and a centred letter label, and turns their raw callbacks into this view's own listener
 * interfaces. The constructor inflates the layout, builds and places both overlays, and wires each
 * list and bar callback once. Callers then supply an adapter and whichever listeners they need
 * through the setters. Every listener field starts null and each forwarding callback checks it, so
 * listeners may be set or replaced at any time, even while the list is showing. setSelection
 * shifts the requested position by one for two view ids reported by the UI service.
 */
package com.lorneza.widget.indexlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lorneza.activity.UIService;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

public class IndexListView extends RelativeLayout {

    /**
     * Pull-to-refresh list taken from the inflated layout; its item clicks, long clicks and scroll
     * events are forwarded through the listener fields below.
     */
    private PullToRefreshListView mList;
    private Context mContext = null;
    private TextView mIndexTv;
    private SideIndexBar mSideIdxBar;
    /**
     * Listener slots: each stays null until its setter runs, and while it is null the matching
     * callback in the constructor does nothing.
     */
    private OnIndexListItemLongClickListener mIndexListItemLongClickListener;
    private OnIndexListItemClickListener mIndexListItemClickListener;
    private OnSideIndexLetterTouchListener mSideIndexLetterTouchListener;
    private OnIndexScrollListener mIndexScrollListener;

    public IndexListView(Context context) {
        this(context, null);
        mContext = context;
    }

    public IndexListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        mContext = context;
    }

    public IndexListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        // Inflating with this view as the root attaches the layout's children here and returns
        // this view itself, so panel is the same RelativeLayout that the two overlays are added to
        // below.
        RelativeLayout panel = (RelativeLayout) View.inflate(context, R.layout.index_listview, this);
        mList = (PullToRefreshListView) panel.findViewById(R.id.list);
        // BOTH allows pulling from the top and from the bottom; the four calls after it pass null
        // for each label and for the loading drawable on the proxy requested with both flags true.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.getLoadingLayoutProxy(true, true).setPullLabel(null);
        mList.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
        mList.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
        mList.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);

        // A 50dp-square label centred over the list, added after the list so it draws above it. It
        // starts GONE and is handed to the side bar through setTextView further down.
        mIndexTv = new TextView(mContext);
        LayoutParams params1 = new LayoutParams((int) getResources().getDimension(R.dimen.width_50dp),
                (int) getResources().getDimension(R.dimen.width_50dp));
        params1.addRule(CENTER_IN_PARENT);
        mIndexTv.setTextColor(getResources().getColor(R.color.text_color_green));
        // COMPLEX_UNIT_PX is needed because getDimension already returns pixels; the default sp
        // unit would scale the size a second time.
        mIndexTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_10));
        mIndexTv.setGravity(Gravity.CENTER);
        mIndexTv.setBackgroundResource(R.drawable.index_bg);
        mIndexTv.setLayoutParams(params1);
        panel.addView(mIndexTv);
        mIndexTv.setVisibility(View.GONE);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(mIndexListItemClickListener != null)
                {
                    mIndexListItemClickListener.OnIndexListItemClicked(parent, view, position, id);
                }
            }
        });

        // Scroll state changes also pause and resume the image loader. Both overrides forward to
        // mIndexScrollListener, and only when one is set.
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), 
                true, true) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                super.onScrollStateChanged(view, scrollState);
                if(mIndexScrollListener != null)
                {
                    mIndexScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if(mIndexScrollListener != null)
                {
                    mIndexScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        // Side bar is 24dp wide and full height less 20dp at top and bottom, pinned to the right
        // edge; being added last, it draws above both the list and the label.
        mSideIdxBar = new SideIndexBar(mContext);
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.margin_24dp),
                LayoutParams.MATCH_PARENT);
        params.topMargin = (int) getResources().getDimension(R.dimen.margin_20dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.margin_20dp);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSideIdxBar.setLayoutParams(params);
        panel.addView(mSideIdxBar);
        panel.setVisibility(View.VISIBLE);
        // The bar is given the centred label here, and each letter change it reports reaches the
        // caller as OnSideIndexLetterTouched with the same string.
        mSideIdxBar.setTextView(mIndexTv);
        mSideIdxBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if(mSideIndexLetterTouchListener != null)
                {
                    mSideIndexLetterTouchListener.OnSideIndexLetterTouched(s);
                }
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(mIndexListItemLongClickListener != null)
                {
                    mIndexListItemLongClickListener.onIndexListItemLongClicked(parent, view, position, id);
                }
                // Returning true marks the long press as handled, so the list does not also
                // deliver an item click when the finger lifts; this holds even when no long-click
                // listener is set.
                return true;
            }
        });

        Log.d("TopCall", "construct list view.");
    }

    public void setAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    /**
     * Example: while the UI service reports the main frame or buddy list view, setSelection(5)
     * selects list row 4; in any other view it selects row 5. The view id is read on every call,
     * not fixed at construction.
     */
    public void setSelection(int position) {
        // Views 71 and 72 are offset by one row
        if(UIService.getInstance().getViewId() == UIService.UI_VIEW_MAIN_FRAME
                || UIService.getInstance().getViewId() == UIService.UI_VIEW_BUDDY_LIST) 
        {
            mList.setSelection(position - 1);
        } 
        else 
        { 
            mList.setSelection(position);
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; only the side bar
     * changes, and the centred label keeps its own state.
     */
    public void setSideIndexBarVisible(int visible) {
        mSideIdxBar.setVisibility(visible);
    }

    public interface OnEditTextChangedListener {
        public void OnEditTextChanged(CharSequence s, int start, int before, int count);
    }

    public void setOnSideIndexLetterTouchListener(OnSideIndexLetterTouchListener listener)
    {
        mSideIndexLetterTouchListener = listener;
    }
    
    public void setOnListItemLongClickListener(OnIndexListItemLongClickListener listener)
    {
        mIndexListItemLongClickListener = listener;
    }
    
    public void setOnListItemClickListener(OnIndexListItemClickListener listener)
    {
        mIndexListItemClickListener = listener;
    }
    
    public void setOnIndexScrollListener(OnIndexScrollListener listener)
    {
        mIndexScrollListener = listener;
    }
    
    public void setOnEditTextChangingListener(OnEditTextChangedListener listener)
    {
     
    }
    
    /**
     * Called after the wrapper has already chosen to consume the long press, so nothing this
     * listener does lets the event fall through to a click.
     */
    public interface OnIndexListItemLongClickListener 
    {
        public void onIndexListItemLongClicked(AdapterView<?> parent, View view, int position, long id);
    }
    
    public interface OnIndexListItemClickListener
    {
        public void OnIndexListItemClicked(AdapterView<?> parent, View view, int position, long id);
    }
    
    /**
     * Gets the same arguments as AbsListView.OnScrollListener; onScrollStateChanged arrives only
     * after the image loader has seen the new state.
     */
    public interface OnIndexScrollListener
    {
        public void onScrollStateChanged(AbsListView view, int scrollState);

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
    
    /**
     * Receives the string the side bar reports for the letter under the finger.
     */
    public interface OnSideIndexLetterTouchListener
    {
        public void OnSideIndexLetterTouched(String s);
    }
}
