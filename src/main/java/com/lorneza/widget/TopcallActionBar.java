/*
 * A custom Android action bar, built as a RelativeLayout that inflates a fixed layout and fills a
 * left strip of tab icons and a right strip of menu items. Each item is tagged with an
 * ActionHolder, and the holder's icon is tagged with the Integer action id. Clicks, touches and
 * lookups by id all read that tag. A click on MORE opens the lazily built overflow TopcallMenu,
 * and any other click goes to the single onActionListener. A group-call reminder panel can slide
 * in over the menus; a hide task posted on the active activity slides it out again, and tapping it
 * returns to a call or opens group chat.
 */
package com.lorneza.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.UIService;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.popupmenu.TopcallMenu;
import com.syrotix.R;

public class TopcallActionBar extends RelativeLayout {
	/**
	 * Chooses which layout inflateAction inflates, and whether the item goes into the tab strip or
	 * the menu strip.
	 */
	public final static int ACTION_TAB = 1;
	private static final int ACTION_MENU = 2;

	/**
	 * HOME is the id of the logo tab added by the constructor and of back-panel clicks. MORE is
	 * the largest int, and an item with this id opens the overflow menu instead of notifying the
	 * listener.
	 */
	public final static int HOME = 0;
	public final static int MORE = 0x7fffffff;
	
	private LayoutInflater mInflater = null;
	private RelativeLayout mBarView = null;
	private TextView mTvTitle = null;
	private TextView mTvSubtitle = null;
	private RelativeLayout mRlRemind = null;
	private ImageView mIvRemind = null;
	private TextView mTvRemind = null;
	private ImageView mIvRemindClose = null;

	private LinearLayout mLLTabs = null;
	private onActionListener mListener = null;
	private LinearLayout mLLMenus = null;
	private Context mContext = null;
	private RelativeLayout mRlTitle = null;

	private RelativeLayout mRlBack = null;
	private ImageView mImgBack = null;
	private ImageView mImgUnderLine = null;

	/**
	 * When true, the back panel is clickable and pressing it rotates the HOME logo tab.
	 */
	private boolean mDisplayShowHomeEnable = true;

	/**
	 * The first tab view, which is the HOME logo added in the constructor;
	 * setDisplayShowHomeEnable toggles its visibility.
	 */
	private View mIvLogo = null;

	/**
	 * Created by the first addMenuMoreItem call; until then a MORE click does nothing.
	 */
	private TopcallMenu mTopcallMenu = null;

	private RemindInfo mRemindInfo = new RemindInfo();
	/**
	 * A single task instance, so cancelTask can remove a pending hide before a new one is posted.
	 */
	private HideRemindTask mHideTask = new HideRemindTask();

	/**
	 * Stored as the item view's tag. mTvAction is set only for menu items built by inflateAction,
	 * and mIvUnderLine only for tabs.
	 */
	public class ActionHolder {
		ImageView mAction = null;
		TextView mTvAction = null;

		TextView mIvUnderLine = null;
	}

	public interface onActionListener {
		public void onActionClicked(View v, int actionid);
	}

	public TopcallActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBarView = (RelativeLayout) mInflater.inflate(R.layout.view_action_bar, null);

		addView(mBarView);

		mImgBack = (ImageView) mBarView.findViewById(R.id.img_back);
		mImgBack.setImageResource(R.drawable.back);

		mTvTitle = (TextView) mBarView.findViewById(R.id.tv_title);

		mLLTabs = (LinearLayout) mBarView.findViewById(R.id.ll_tab);

		mLLMenus = (LinearLayout) mBarView.findViewById(R.id.ll_menu);

		mRlTitle = (RelativeLayout) mBarView.findViewById(R.id.rl_title_panel);
		
		mTvSubtitle = (TextView) mBarView.findViewById(R.id.tv_subtitle);
		
		// group call remind button
		mRlRemind = (RelativeLayout) mBarView.findViewById(R.id.rl_remind);
		mRlRemind.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	onBtnRemind();	        	
	        }
	    });
		mIvRemind = (ImageView) mBarView.findViewById(R.id.iv_remind);
		mTvRemind = (TextView) mBarView.findViewById(R.id.tv_remind);
		mIvRemindClose = (ImageView) mBarView.findViewById(R.id.iv_remind_close);
		mIvRemindClose.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	onBtnRemindClose();
	        }
	    });
		
		mImgUnderLine = (ImageView) mBarView.findViewById(R.id.img_separator);

		mRlBack = (RelativeLayout) mBarView.findViewById(R.id.rl_back);
		mRlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActionClicked(v, HOME);
				}
			}
		});
		// Returning false leaves the event unconsumed, so the click listener above still fires. A
		// press rotates the HOME logo clockwise and a release rotates it back; fillAfter keeps the
		// final angle.
		mRlBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDisplayShowHomeEnable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mLLTabs.getChildCount() > 0) {
							ActionHolder holder = (ActionHolder) mLLTabs.getChildAt(0).getTag();
							if (holder != null) {
								// Every holder made in this class tags mAction with an Integer, so
								// this unboxing relies on tabs being added only through addTab.
								int actionid = (Integer) holder.mAction.getTag();
								if (actionid == HOME) {
									Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_logo_rotate_clockwise);
									anim.setFillAfter(true);
									holder.mAction.startAnimation(anim);
								}
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mLLTabs.getChildCount() > 0) {
							ActionHolder holder = (ActionHolder) mLLTabs.getChildAt(0).getTag();
							if (holder != null) {
								int actionid = (Integer) holder.mAction.getTag();
								if (actionid == HOME) {
									Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_logo_rotate_anticlockwise);
									anim.setFillAfter(true);
									holder.mAction.startAnimation(anim);
								}
							}
						}
					}
				}
				return false;
			}
		});
		
		// Added first so it sits at index 0, the position that the touch listener and
		// setDisplayShowHomeEnable inspect.
		addTab(R.drawable.selector_actionbar_logo, TopcallActionBar.HOME);
		if (mLLTabs.getChildCount() > 0) {
			mIvLogo = mLLTabs.getChildAt(0);
		}

		setDisplayShowHomeEnable(true);
	}

	/**
	 * Passing resource 0 clears the bar background, the back-panel background and the back arrow
	 * image.
	 */
	public void recycle() {
		mBarView.setBackgroundResource(0);

		mRlBack.setBackgroundResource(0);
		mImgBack.setImageResource(0);
	}

	public void setUnderLineDismiss() {
		mImgUnderLine.setVisibility(View.GONE);
	}

	/**
	 * The constructor's logo makes the count 1, so the first call here brings it to 2 and hides
	 * the title panel; a later setTitle shows it again.
	 */
	public View addTab(int iconRes, int actionId) {
		View v = inflateAction(ACTION_TAB, iconRes, null, actionId);
		mLLTabs.addView(v);

		if (mLLTabs.getChildCount() >= 2) {
			mRlTitle.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Updates only the first tab whose id matches; an unknown id changes nothing.
	 */
	public void setTabIcon(int actionId, int iconRes) {
		for (int i = 0; i < mLLTabs.getChildCount(); ++i) {
			View v = mLLTabs.getChildAt(i);
			ActionHolder holder = (ActionHolder) v.getTag();
			if (holder != null) {
				int id = (Integer) holder.mAction.getTag();
				if (id == actionId) {
					holder.mAction.setImageResource(iconRes);
					return;
				}
			}
		}
	}

	public View addMenu(int iconRes, int actionId) {
		View v = inflateAction(ACTION_MENU, iconRes, null, actionId);
		mLLMenus.addView(v);

		return v;
	}

	/**
	 * When both an icon and a title are given, inflateAction uses the icon as the text's
	 * background instead of showing the ImageView.
	 */
	public View addMenu(int iconRes, String title, int actionId) {
		View v = inflateAction(ACTION_MENU, iconRes, title, actionId);
		mLLMenus.addView(v);

		return v;
	}

	public View addMenu(String title, int actionId) {
		View v = inflateAction(ACTION_MENU, 0, title, actionId);
		mLLMenus.addView(v);

		return v;
	}

	/**
	 * Builds the holder without inflateAction, so mTvAction stays null and setMenuString has no
	 * effect on this item. isOk only sets clickability; the click handling matches
	 * inflateAction's.
	 */
	public View addMenu(int id, Drawable icon, boolean isOk) {
		ActionHolder holder = new ActionHolder();
		View view = mInflater.inflate(R.layout.view_action_bar_menu_item, mLLMenus, false);
		holder.mAction = (ImageView) view.findViewById(R.id.img_icon);
		holder.mAction.setImageDrawable(icon);
		holder.mAction.setTag(Integer.valueOf(id));
		view.setTag(holder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHolder holder = (ActionHolder) v.getTag();
				if (holder != null) {
					int actionId = (Integer) holder.mAction.getTag();
					if (actionId == MORE) {
						if (mTopcallMenu != null) {
							mTopcallMenu.show();
						}
					} else if (mListener != null) {
						ProtoLog.log("TopcallActionBar.onClick, actionid=" + actionId);
						mListener.onActionClicked(v, actionId);
					}
				}
			}
		});
		view.setClickable(isOk);
		mLLMenus.addView(view);

		return view;
	}
	/**
	 * Replaces the drawable of the first menu item whose id matches.
	 */
	public void setMenuIcon(int id, Drawable icon) {
		for (int i = 0; i < mLLMenus.getChildCount(); ++i) {
			View v = mLLMenus.getChildAt(i);
			ActionHolder holder = (ActionHolder) v.getTag();
			if (holder != null) {
				int tag = (Integer) holder.mAction.getTag();
				if (tag == id) {
					holder.mAction.setImageDrawable(icon);
					return;
				}
			}
		}
	}	

	/**
	 * Sets text only on items that have a text view; a matching icon-only item created by
	 * addMenu(int, Drawable, boolean) still ends the search.
	 */
	public void setMenuString(int id, String text) {
		for (int i = 0; i < mLLMenus.getChildCount(); ++i) {
			View v = mLLMenus.getChildAt(i);
			ActionHolder holder = (ActionHolder) v.getTag();
			if (holder != null) {
				int tag = (Integer) holder.mAction.getTag();
				if (tag == id) {
					if (holder.mTvAction != null) {
						holder.mTvAction.setText(text);
					}
					return;
				}
			}
		}
	}

	public void setCurrentTabIndex(int tabIndex) {

	}

	/**
	 * Makes the title panel visible even if addTab hid it, then lays out the title again against
	 * the current subtitle.
	 */
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
		mRlTitle.setVisibility(View.VISIBLE);
	   
		relayoutTitleArea();
	}

	public void setTitle(int resid) {
		mTvTitle.setText(resid);
		mRlTitle.setVisibility(View.VISIBLE);
		
		relayoutTitleArea();
	}
	
	public void setSubtitle(CharSequence subtitle) {
		mTvSubtitle.setText(subtitle);
		relayoutTitleArea();
	}
	
	public void setSubtitle(int resid) {
		mTvSubtitle.setText(resid);
		relayoutTitleArea();
	}
	
	/**
	 * The panel is shown before the info is stored, but the info is read only when the panel is
	 * tapped. Each call cancels the pending hide and posts it again with a 10*1000 delay, so
	 * repeated reminders extend the display.
	 */
	public void remindGCall(int from, long gid) {
		showRemind();
		mRemindInfo.type = RemindInfo.REMIND_GCALL;
		mRemindInfo.uid = from;
		mRemindInfo.gid = gid;
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.cancelTask(mHideTask);
			activity.postTask(mHideTask, 10*1000);
		}
	}

	// centers the title vertically when there is no subtitle, otherwise puts the subtitle below it
	public void relayoutTitleArea() {
		// Fresh params replace any earlier rule. An empty subtitle centres the title; otherwise
		// the title loses centring and the subtitle is placed below it.
		String strSubtitle = mTvSubtitle.getText().toString();
		LayoutParams tvTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (strSubtitle.isEmpty()) {
			tvTitleParam.addRule(CENTER_VERTICAL);
		} else {
			LayoutParams tvSubtitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tvSubtitleParam.addRule(RelativeLayout.BELOW, R.id.tv_title);
			mTvSubtitle.setLayoutParams(tvSubtitleParam);
		}
		mTvTitle.setLayoutParams(tvTitleParam);
	}
	
	/**
	 * For example, enable=true makes the back arrow visible, hides the logo tab, and shifts the
	 * tab strip by margin_dec_6dp. enable=false shows the logo as a clickable view, hides the
	 * arrow and sets the margin to 0.
	 */
	public void setDisplayShowHomeEnable(boolean enable) {
		mDisplayShowHomeEnable = enable;
		mRlBack.setClickable(mDisplayShowHomeEnable);
		if (mIvLogo != null) {
			mIvLogo.setClickable(!enable);
			mImgBack.setVisibility(enable ? View.VISIBLE : View.GONE);
			mIvLogo.setVisibility(!enable ? View.VISIBLE : View.GONE);
		}
		
		// Swaps the first tab's image between the plain logo and the selector version, depending
		// on the flag.
		if (mLLTabs.getChildCount() > 0) {
			View actionView = mLLTabs.getChildAt(0);
			ActionHolder holder = (ActionHolder) actionView.getTag();
			if (holder != null) {
				if (enable) {
					holder.mAction.setImageResource(R.drawable.action_bar_logo);
				} else {
					holder.mAction.setImageResource(R.drawable.selector_actionbar_logo);
				}
			}
		}
		
		// The tab strip is always laid out to the right of the back image and centred vertically;
		// only the left margin varies.
		LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pa.addRule(CENTER_VERTICAL);
		pa.addRule(RIGHT_OF, R.id.img_back);
		if (enable) {
			pa.leftMargin = ((int) getResources().getDimension(R.dimen.margin_dec_6dp));
		} else {
			pa.leftMargin = (0);
		}
		mLLTabs.setLayoutParams(pa);
	}

	/**
	 * Sets both enabled and activated on the container, the icon and any text, so that state-based
	 * drawables reflect the choice.
	 */
	public void enableMenuItem(int menuId, boolean enable) {
		for (int i = 0; i < mLLMenus.getChildCount(); ++i) {
			View v = mLLMenus.getChildAt(i);
			ActionHolder holder = (ActionHolder) v.getTag();
			if (holder != null) {
				int id = (Integer) holder.mAction.getTag();
				if (id == menuId) {
					v.setEnabled(enable); // the item itself takes the tap
					holder.mAction.setEnabled(enable);
					holder.mAction.setActivated(enable);
					if (holder.mTvAction != null) {
						holder.mTvAction.setEnabled(enable);
						holder.mTvAction.setActivated(enable);
					}
					return;
				}
			}
		}
	}

	/**
	 * Both updaters pass through to the overflow menu and do nothing before addMenuMoreItem has
	 * created it.
	 */
	public void updateIcon(int id, Drawable drawable){
		if(mTopcallMenu != null){
			mTopcallMenu.updateItemIcon(id, drawable);
		}
	}
	
	public void updateMenuTitle(int id, String title){
		if(mTopcallMenu != null){
			mTopcallMenu.updateMenuTitle(id, title);
		}
	}
	
	/**
	 * Also removes the HOME logo tab that the constructor added, so the first-tab handling then
	 * applies to whichever tab is added next.
	 */
	public void removeAllActions() {
		mLLTabs.removeAllViews();
	}

	public void removeActionAt(int index) {
		mLLTabs.removeViewAt(index);
	}

	public int getActionCount() {
		return mLLTabs.getChildCount();
	}

	/**
	 * The anchor is used only on the first call, when the menu is created. Item clicks in the menu
	 * go to the same listener as bar clicks.
	 */
	public void addMenuMoreItem(int itemId, Drawable itemIcon, String itemTitle, View anchor) {
		if (mTopcallMenu == null) {
			mTopcallMenu = new TopcallMenu(mContext, anchor);
			mTopcallMenu.setOnMenuItemClickListener(new TopcallMenu.onMenuItemClickListener() {
				@Override
				public void OnMenuItemClick(View v, int id) {
					if (mListener != null) {
						mListener.onActionClicked(v, id);
					}
				}

			});
		}
		mTopcallMenu.addItem(itemId, itemIcon, itemTitle);
	}

	public void setActionListener(onActionListener listener) {
		mListener = listener;
	}

	/**
	 * Exactly one of three cases sets visibility: icon only, text only, or text drawn over the
	 * icon used as a background. With no icon and no title, the layout's defaults remain.
	 */
	private View inflateAction(int type, int iconResId, String title, int actionId) {
		ActionHolder holder = new ActionHolder();
		View view = null;
		if (type == ACTION_TAB) {
			view = mInflater.inflate(R.layout.view_actionbar_tab_item, mLLTabs, false);
			holder.mAction = (ImageView) view.findViewById(R.id.img_icon);
			// Tab icons start disabled; menu icons keep the layout's state.
			holder.mAction.setEnabled(false);
			holder.mIvUnderLine = (TextView) view.findViewById(R.id.img_underline);
		} else {
			view = mInflater.inflate(R.layout.view_action_bar_menu_item, mLLMenus, false);
			holder.mAction = (ImageView) view.findViewById(R.id.img_icon);
			holder.mTvAction = (TextView) view.findViewById(R.id.tv_actionbar_menu);
		}

		if (iconResId != 0 && title == null) {
			holder.mAction.setImageResource(iconResId);
			holder.mAction.setVisibility(View.VISIBLE);
			if (type != ACTION_TAB) {
				holder.mTvAction.setVisibility(View.GONE);
			}
		} else if (title != null && iconResId == 0) {
			holder.mTvAction.setText(title);
			holder.mTvAction.setVisibility(View.VISIBLE);
			holder.mAction.setVisibility(View.GONE);
		} else if (title != null && iconResId != 0) {
			holder.mTvAction.setVisibility(View.VISIBLE);
			holder.mTvAction.setBackgroundResource(iconResId);
			holder.mTvAction.setText(title);
			holder.mAction.setVisibility(View.GONE);
		}

		// This Integer tag is the id that the click handler, the touch listener and every lookup
		// method read back.
		holder.mAction.setTag(Integer.valueOf(actionId));
		view.setTag(holder);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHolder holder = (ActionHolder) v.getTag();
				if (holder != null) {
					int actionId = (Integer) holder.mAction.getTag();
					if (actionId == MORE) {
						if (mTopcallMenu != null) {
							mTopcallMenu.show();
						}
					} else if (mListener != null) {
						ProtoLog.log("TopcallActionBar.onClick, actionid=" + actionId);
						mListener.onActionClicked(v, actionId);
					}
				}
			}
		});

		return view;
	}
	
	
    /**
     * The panel is hidden and the pending hide cancelled first. During a call, the activity
     * returns to it; otherwise group chat opens for the stored gid with a fade transition. Only
     * REMIND_GCALL triggers an action.
     */
    private void onBtnRemind() {
    	hideRemind();   	
    	BaseActivity activity = UIService.getInstance().getActiveActivity();
    	if (activity!=null){
    		activity.cancelTask(mHideTask);
    		switch(mRemindInfo.type){
    		case RemindInfo.REMIND_GCALL:
    			if (CallService.getInstance().isTalking()) {
    				activity.checkReturnCall();	
    			} else {
    				Intent intent = new Intent(activity, GroupChatActivity.class);
    	    		intent.putExtra("action", "create-chat");
    	    		intent.putExtra("gid", mRemindInfo.gid);
    	    		intent.putExtra("sendInvite", false);
    	    		activity.startActivity(intent);
    	    		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			}
	    		break;
    		}
    		
    	}
    }
    
    /**
     * Both the cancel and the hide depend on an active activity; without one the panel stays up
     * until the posted task runs.
     */
    private void onBtnRemindClose() {
    	BaseActivity activity = UIService.getInstance().getActiveActivity();
    	if (activity!=null){
    		activity.cancelTask(mHideTask);
    		hideRemind();
    	}
    }
    
    /**
     * Menus become INVISIBLE rather than GONE, so they keep their space under the panel. The panel
     * slides in from width+10 pixels over 600 ms; for example, a width of 200 starts it at offset
     * 210, and an unmeasured width of 0 starts it at 10.
     */
    private void showRemind() {
    	mLLMenus.setVisibility(View.INVISIBLE);
    	mRlRemind.setVisibility(View.VISIBLE);
    	int iDx = mRlRemind.getWidth()+10;
    	Animation anim = new TranslateAnimation(iDx, 0, 0, 0);
        anim.setDuration(600);
        mRlRemind.clearAnimation();
        mRlRemind.setAnimation(anim);
    }
    
    /**
     * The reverse slide. Visibility is swapped only in onAnimationEnd, so the panel stays drawn
     * while it moves out. setAnimation does not start drawing by itself, so invalidate is called
     * to trigger it.
     */
    private void hideRemind() {
    	ProtoLog.log("TopcallActionBar.hideRemind.");
    	int iDx = mRlRemind.getWidth()+10;
    	Animation anim = new TranslateAnimation(0, iDx, 0, 0);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
    		@Override
    		public void onAnimationStart(Animation animation) {
    			ProtoLog.log("TopcallActionBar.hideRemind, start.");
    		}

    		@Override
    		public void onAnimationEnd(Animation animation) {
    			ProtoLog.log("TopcallActionBar.hideRemind, start.");
    			mLLMenus.setVisibility(View.VISIBLE);
				mRlRemind.setVisibility(View.INVISIBLE);
    		}

    		@Override
    		public void onAnimationRepeat(Animation animation) {
    			ProtoLog.log("TopcallActionBar.hideRemind, repeat.");
    		}

    	});
        mRlRemind.clearAnimation();
        mRlRemind.setAnimation(anim);
        mRlRemind.invalidate();
    }
    
    /**
     * Only type, uid and gid are written, by remindGCall; type selects what onBtnRemind does.
     */
    private class RemindInfo {
    	public final static int REMIND_NONE = 0x00;
    	public final static int REMIND_GCALL = 0x01;
    	
    	public int type = REMIND_NONE;
    	public int uid = 0;
    	public long gid = 0;
    	public int icon = 0;
    	public String msg = null;
    }

    /**
     * Posted by remindGCall to slide the panel out once the delay expires.
     */
    private class HideRemindTask implements Runnable{
		public HideRemindTask(){
		}
		
		@Override
		public void run() {
			hideRemind();
		}
	}
}
