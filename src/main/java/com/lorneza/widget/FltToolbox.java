/*
 * Builds a floating tool menu from one add button and a row of item buttons. Each item flies out
 * from a shared start point to a target point. addAllItems picks geometry for the current
 * position: an upward-right arc for left, a vertical column for right and an upper half circle for
 * center. It stores start, far, near and end points on each item and stacks every item under the
 * add button. Tapping the add button toggles expansion, and the Handler animates each item in a
 * staggered order. Expanding chains start to far, far to near, then near to end; closing chains
 * end to far, then far to start.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class FltToolbox extends RelativeLayout {
	/**
	 * Geometry fields are static, so every instance shares them and the last init call overwrites
	 * them; MENULENGTH is the view height or screen height the radii are derived from.
	 */
	private static int MENULENGTH = 235;
	private static final int DELAYED_TIME = 26;
	
	/**
	 * ITEM_HEIGHT is the add drawable's intrinsic height; the add button is 8 px smaller and items
	 * are 8/9 of the add button, e.g. 80 gives 72 and 64.
	 */
	private static int ITEM_HEIGHT = 0;
	private static int mAddBtnWidth = 0;
	private static int mItemWidth = 0;
	
	/**
	 * Radii of the far, end and near points from the start point; far overshoots the end and near
	 * undershoots it, giving the bounce during expansion.
	 */
	private static int FAR_LENGTH = 0;
	private static int END_LENGTH = 0;
	private static int NEAR_LENGTH = 0;
	private static FltToolPoint mStartPoint = null;
	private static LayoutParams mStartLP = null;
	
	public static final int FLT_LEFT = 1;
	public static final int FLT_RIGHT = 2;
	public static final int FLT_CENTER = 3;

	private int mPos = FLT_LEFT;
	private List<FltToolItem> mItems = new ArrayList<FltToolItem>();
	private FltToolItem mAddItem = null;

	/**
	 * Toggled by trigger and cleared by close paths; the Handler reads it to choose the expand or
	 * close animation for each posted index.
	 */
	private boolean isExpand = false;
	private FltToolListener mListener = null;
	/**
	 * Timestamp of the last position change; trigger ignores taps for 2 seconds after it.
	 */
	private long mChangePosStamp = 0;

	/**
	 * The menu starts fully transparent and only fades in once addAllItems runs.
	 */
	public FltToolbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAlpha(0.0f);
	}

	/**
	 * Values other than the three position constants, or the current position, are ignored;
	 * otherwise the existing views are rebuilt for the new layout.
	 */
	public void setPosition(int pos) {
		if (pos != FLT_LEFT && pos != FLT_RIGHT && pos != FLT_CENTER)
			return;
		if (pos == mPos)
			return;
		this.mPos = pos;
		removeAllViews();
		if (mAddItem != null) {
			FltToolItem addItem = mAddItem;
			// addAllItems replaces mItems with the list it receives, so a copy is passed rather
			// than the field itself.
			ArrayList<FltToolItem> items = new ArrayList<FltToolbox.FltToolItem>();
			items.addAll(mItems);
			addAllItems(items, addItem);
		}
	}

	public void setListener(FltToolListener listener) {
		this.mListener = listener;
	}

	public void trigger() {
		long now = System.currentTimeMillis();
		// Example: a tap 1500 ms after mChangePosStamp is dropped, while one at 2001 ms toggles
		// the state.
		if (now - mChangePosStamp > 2 * 1000) {
			this.isExpand = !isExpand;
			if (isExpand) {
				this.expendAnimReal();
			} else {
				this.closedAnimReal();
			}
		}
	}

	/**
	 * Snaps every item back under the add button without animation and rotates the add button back
	 * from -45 to 0 degrees; it needs addAllItems to have set mStartPoint and mAddItem.
	 */
	public void closeAnimation() {
		if (!isExpand) {
			return;
		}
		isExpand = false;
		for (FltToolItem item : mItems) {
			LayoutParams layout = new LayoutParams(mItemWidth, mItemWidth);
			layout.topMargin = mStartPoint.y + (mAddBtnWidth - mItemWidth) / 2;
			if (mPos == FLT_LEFT) {
				layout.leftMargin = mStartPoint.x + (mAddBtnWidth - mItemWidth) / 2;
			} else {
				layout.leftMargin = mStartPoint.x + (mAddBtnWidth - mItemWidth) / 2;
			}
			item.setLayoutParams(layout);
		}
		// Only the add button is animated here; the item moves happen instantly through the layout
		// params above.
		mAddItem.startAnimation(this.animRotate(-45f, 0f, 0.5f, 0.5f));
	}

	/**
	 * A touch on the box while expanded collapses it and is handled by the superclass; while
	 * collapsed, false is returned so the touch is not consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isExpand) {
			isExpand = false;
			this.closedAnimReal();
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Must be called after this view has layout params, because initLeft and initCenter read
	 * getLayoutParams().height, and after addItem's background is set so getViewHeight is nonzero.
	 */
	public void addAllItems(List<FltToolItem> items, FltToolItem addItem) {
		this.isExpand = false;
		if (mPos == FLT_LEFT) {
			this.initLeft(addItem);
		} else if (mPos == FLT_RIGHT) {
			this.initRight(addItem);
		} else if (mPos == FLT_CENTER) {
			this.initCenter(addItem);
		} else {
			ProtoLog.error("FltMenu.addAllItems, invalid pos");
			this.initRight(addItem);
		}
		// Views are removed only after the init call, so the measurements come from addItem before
		// the children are replaced.
		removeAllViews();
		this.mItems = items;
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			FltToolItem item = items.get(i);
			// All items share the same mStartPoint instance.
			item.setStartPoint(mStartPoint);
			if (mPos == FLT_LEFT) {
				// Left layout spreads the items over 90 degrees, from straight up to straight
				// right. Example with 4 items: the step is 30 degrees, so item 0 ends at (x, y -
				// END_LENGTH) and item 3 at (x + END_LENGTH, y).
				double per = (Math.PI / 180) * (90 / (size - 1));
				double sin = Math.sin(per * i);
				double cos = Math.cos(per * i);
				item.setEndPoint(new FltToolPoint(mStartPoint.x + (int) (END_LENGTH * sin), mStartPoint.y
						- (int) (END_LENGTH * cos)));
				item.setNearPoint(new FltToolPoint(mStartPoint.x + (int) (NEAR_LENGTH * sin), mStartPoint.y
						- (int) (NEAR_LENGTH * cos)));
				item.setFarPoint(new FltToolPoint(mStartPoint.x + (int) (FAR_LENGTH * sin), mStartPoint.y
						- (int) (FAR_LENGTH * cos)));
			} else if (mPos == FLT_RIGHT) {
				// Right layout stacks the items straight down, ITEM_HEIGHT apart; far, near and
				// end are equal, so expansion has no bounce.
				item.setEndPoint(new FltToolPoint(mStartPoint.x, mStartPoint.y + (i + 1) * ITEM_HEIGHT));
				item.setNearPoint(new FltToolPoint(mStartPoint.x, mStartPoint.y + (i + 1) * ITEM_HEIGHT));
				item.setFarPoint(new FltToolPoint(mStartPoint.x, mStartPoint.y + (i + 1) * ITEM_HEIGHT));
			} else if (mPos == FLT_CENTER) {
				// Center layout divides 180 degrees into size + 1 steps and uses angle (size - i)
				// * step. With 3 items the step is 45 degrees, so item 0 sits at 135 degrees
				// (up-left) and item 2 at 45 degrees (up-right).
				double per = (Math.PI / 180) * (180 / (size + 1));
				double sin = Math.sin(per * (size - i));
				double cos = Math.cos(per * (size - i));
				item.setEndPoint(new FltToolPoint(mStartPoint.x + (int) (END_LENGTH * cos), mStartPoint.y
						- (int) (END_LENGTH * sin)));
				item.setNearPoint(new FltToolPoint(mStartPoint.x + (int) (NEAR_LENGTH * cos), mStartPoint.y
						- (int) (NEAR_LENGTH * sin)));
				item.setFarPoint(new FltToolPoint(mStartPoint.x + (int) (FAR_LENGTH * cos), mStartPoint.y
						- (int) (FAR_LENGTH * sin)));
			}
			item.setOnClickListener(mBtnItemListener);
			this.addView(item);
			LayoutParams layout = new LayoutParams(mItemWidth, mItemWidth);
			// Each item starts centred under the add button, offset by half the size difference,
			// e.g. (72 - 64) / 2 = 4 px.
			layout.topMargin = mStartPoint.y + (mAddBtnWidth - mItemWidth) / 2;
			layout.leftMargin = mStartPoint.x + (mAddBtnWidth - mItemWidth) / 2;
			item.setLayoutParams(layout);
			// The tag holds the item's index, which the click listener and the Handler use to look
			// the item up in mItems.
			item.setTag(i);
		}
		mAddItem = addItem;
		addItem.setStartPoint(mStartPoint);
		addItem.setOnClickListener(mBtnAddListener);
		LayoutParams lp = new LayoutParams(mAddBtnWidth, mAddBtnWidth);
		lp.topMargin = mStartPoint.y;
		lp.leftMargin = mStartPoint.x;
		addItem.setLayoutParams(lp);
		// The add button is added last so it is drawn above the stacked items.
		this.addView(addItem);
		isExpand = false;
		this.invalidate();
		// Fades the menu in from the zero alpha set in the constructor.
		this.animate().setDuration(1000).alpha(1.0f).start();
		this.closeAnimation();
	}

	/**
	 * Left anchor sits near the bottom-left of this view. Example: height 600 and drawable 80 give
	 * an add width of 72. FAR is (600 - 10 - 72) / 5 * 4 = 412, END is 412 / 11 * 10 = 370, NEAR
	 * is 333, and the start y is 518.
	 */
	private void initLeft(FltToolItem item) {
		MENULENGTH = this.getLayoutParams().height;
		ITEM_HEIGHT = item.getViewHeight();
		mAddBtnWidth = ITEM_HEIGHT - 8;
		mItemWidth = mAddBtnWidth * 8 / 9;
		// Integer division truncates at each step, so the result is a multiple of 4 rather than
		// exactly four fifths.
		FAR_LENGTH = (MENULENGTH - 10 - mAddBtnWidth) / 5 * 4;
		END_LENGTH = FAR_LENGTH / 11 * 10;
		NEAR_LENGTH = FAR_LENGTH / 11 * 9;
		mStartPoint = new FltToolPoint((int) getResources().getDimension(R.dimen.margin_11dp), MENULENGTH
				- mAddBtnWidth - 10);
		mStartLP = new LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT);
		mStartLP.topMargin = mStartPoint.y;
		mStartLP.leftMargin = mStartPoint.x;
	}

	/**
	 * Right layout measures from the screen size instead of this view, anchoring the add button
	 * near the right screen edge a third of the way down.
	 */
	private void initRight(FltToolItem item) {
		int width = PhoneHelper.getPhoneWidth(getContext());
		MENULENGTH = PhoneHelper.getPhoneHeight(getContext());
		ITEM_HEIGHT = item.getViewHeight();
		mAddBtnWidth = ITEM_HEIGHT - 8;
		mItemWidth = mAddBtnWidth * 8 / 9;
		FAR_LENGTH = (MENULENGTH - 10 - mAddBtnWidth) / 5 * 4;
		END_LENGTH = FAR_LENGTH / 11 * 10;
		NEAR_LENGTH = FAR_LENGTH / 11 * 9;
		mStartPoint = new FltToolPoint(width - mAddBtnWidth - (int) getResources().getDimension(R.dimen.margin_11dp), MENULENGTH / 3);
		mStartLP = new LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT);
		mStartLP.topMargin = mStartPoint.y;
		mStartLP.leftMargin = mStartPoint.x;
	}

	/**
	 * Center layout measures height from this view and width from the screen, placing the add
	 * button horizontally centred (shifted 10 px left) near the bottom.
	 */
	private void initCenter(FltToolItem item) {
		int width = PhoneHelper.getPhoneWidth(getContext());
		MENULENGTH = this.getLayoutParams().height;
		ITEM_HEIGHT = item.getViewHeight();
		mAddBtnWidth = ITEM_HEIGHT - 8;
		mItemWidth = mAddBtnWidth * 8 / 9;
		FAR_LENGTH = (MENULENGTH - 10 - mAddBtnWidth) / 5 * 4;
		END_LENGTH = FAR_LENGTH / 11 * 10;
		NEAR_LENGTH = FAR_LENGTH / 11 * 9;
		mStartPoint = new FltToolPoint((width - mAddBtnWidth) / 2 - 10, MENULENGTH - mAddBtnWidth - 10);
		mStartLP = new LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT);
		mStartLP.topMargin = mStartPoint.y;
		mStartLP.leftMargin = mStartPoint.x;
	}

	public interface FltToolListener {
		void didSelectedItem(FltToolItem pathAnimItem, int index);

		void onChangePosition(int pos);
	}

	private OnClickListener mBtnAddListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FltToolbox.this.trigger();
		}
	};

	/**
	 * Reports the tapped item with its index from the tag set in addAllItems; clicks are ignored
	 * when no listener is set.
	 */
	private OnClickListener mBtnItemListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FltToolItem pathAnimItem = (FltToolItem) v;
			if (mListener != null) {
				mListener.didSelectedItem(pathAnimItem, (Integer) pathAnimItem.getTag());
			}
		}
	};

	private OnLongClickListener mBtnAddLongListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// pick a random position different from the current one
			boolean randok = false;
			for (int i = 0; i < 100; ++i) {
				double r = Math.random() * 100;
				int pos = (int) r % 3;
				if (pos + 1 != mPos) {
					mPos = pos + 1;
					randok = true;
					break;
				}
			}
			if (!randok) {
				switch (mPos) {
				case FLT_LEFT:
					mPos = FLT_CENTER;
					break;
				case FLT_RIGHT:
					mPos = FLT_LEFT;
					break;
				case FLT_CENTER:
					mPos = FLT_RIGHT;
					break;
				}
			}
			ProtoLog.log("FltMenu.onLoginClick, change to pos=" + mPos);
			mListener.onChangePosition(mPos);
			mChangePosStamp = System.currentTimeMillis();
			return false;
		}
	};

	/**
	 * Receives an item index as msg.what from FltToolRunnable and animates that item according to
	 * isExpand at the moment the message arrives.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// The bounds check covers messages that arrive after mItems has been replaced by a
			// shorter list.
			if (mItems.size() > what) {
				FltToolItem item = mItems.get(what);
				if (isExpand) {
					Animation animation = getAnimationByOtherItemExpend((Integer) item.getTag());
					item.startAnimation(animation);
				} else {
					// Closing spins the item once while it translates back.
					RotateAnimation anim1 = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim1.setDuration(80);
					Animation anim2 = getAnimationByOtherItemClosed((Integer) item.getTag());
					AnimationSet animationSet = new AnimationSet(getContext(), null);
					animationSet.addAnimation(anim1);
					animationSet.addAnimation(anim2);
					// The duration on the set is applied to both children, so the spin and the
					// first translation each take 260 ms.
					animationSet.setDuration(260);
					item.startAnimation(animationSet);
				}
			}
		};
	};

	/**
	 * Carries an item index and posts it as an empty message, so the Handler's what field
	 * identifies the item.
	 */
	public static class FltToolRunnable implements Runnable {

		private volatile int intData;

		private Handler mHandler;

		public FltToolRunnable(int intData, Handler handler) {
			this.intData = intData;
			this.mHandler = handler;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(intData);
		}
	}

	/**
	 * Turns a point, which marks the add button's top-left corner, into item-sized params centred
	 * on that corner's add-button footprint.
	 */
	private LayoutParams getlpByMyPoint(FltToolPoint myPoint) {
		LayoutParams result = new LayoutParams(mItemWidth, mItemWidth);
		result.topMargin = myPoint.y + (mAddBtnWidth - mItemWidth) / 2;
		result.leftMargin = myPoint.x + (mAddBtnWidth - mItemWidth) / 2;
		return result;
	}

	/**
	 * Closing staggers in reverse order, 26 ms apart. With 4 items, item 3 starts at 0 ms and item
	 * 0 at 78 ms.
	 */
	private void closedAnimReal() {
		mAddItem.startAnimation(animRotate(-45f, 0f, 0.5f, 0.5f));
		int size = mItems.size();
		for (int i = 0; i < size; i++) {
			mHandler.postDelayed(new FltToolRunnable(i, mHandler), (size - 1 - i) * DELAYED_TIME);
		}
	}

	/**
	 * Expanding staggers in forward order, so item 0 moves first and the last item starts (size -
	 * 1) * 26 ms later.
	 */
	private void expendAnimReal() {
		mAddItem.startAnimation(animRotate(0, -45f, 0.5f, 0.5f));
		int size = mItems.size();
		for (int i = 0; i < size; i++) {
			mHandler.postDelayed(new FltToolRunnable(i, mHandler), (i) * DELAYED_TIME);
		}
	}

	/**
	 * The rotation is about a pivot given as a fraction of the view's own size, so 0.5 and 0.5
	 * turns around the centre; no duration is set here.
	 */
	protected Animation animRotate(float fromDegress, float toDegrees, float pivotXValue, float pivotYValue) {
		RotateAnimation animation = new RotateAnimation(fromDegress, toDegrees, Animation.RELATIVE_TO_SELF,
				pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
			}
		});
		return animation;
	}

	/**
	 * Moves by the absolute pixel difference between the two points relative to where the view
	 * currently is, so the view's layout params must already sit at fromPoint.
	 */
	protected Animation animTranslate(FltToolPoint fromPoint, FltToolPoint toPoint, long durationMillis) {
		TranslateAnimation anTransformation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, toPoint.x - fromPoint.x, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
				toPoint.y - fromPoint.y);
		anTransformation.setDuration(durationMillis);
		return anTransformation;
	}

	/**
	 * Expansion runs three chained stages of 580, 380 and 380 ms. At the end of each stage the
	 * animation is cleared and the params are moved to the reached point, so the next translation
	 * starts from the view's real position rather than snapping back.
	 */
	private Animation getAnimationByOtherItemExpend(final int itemIndex) {
		final FltToolItem eachAnimItem = mItems.get(itemIndex);
		Animation animation = animTranslate(eachAnimItem.getStartPoint(), eachAnimItem.getFarPoint(), 580);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final FltToolItem eachAnimItem = mItems.get(itemIndex);
				eachAnimItem.clearAnimation();
				eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getFarPoint()));
				Animation animation1 = animTranslate(eachAnimItem.getFarPoint(), eachAnimItem.getNearPoint(), 380);
				animation1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						final FltToolItem eachAnimItem = mItems.get(itemIndex);
						eachAnimItem.clearAnimation();
						eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getNearPoint()));
						Animation animation2 = animTranslate(eachAnimItem.getNearPoint(), eachAnimItem.getEndPoint(),
								380);
						animation2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								FltToolItem eachAnimItem = mItems.get(itemIndex);
								// Final stage: the item's params now rest at its end point, where
								// it stays while expanded.
								eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getEndPoint()));
								eachAnimItem.clearAnimation();
							}
						});
						eachAnimItem.startAnimation(animation2);
					}
				});
				eachAnimItem.startAnimation(animation1);
			}
		});
		return animation;
	}

	/**
	 * Closing runs two 180 ms stages, end to far and then far to start, moving the params the same
	 * way as expansion so each step begins where the last one stopped.
	 */
	private Animation getAnimationByOtherItemClosed(final int itemIndex) {
		final FltToolItem eachAnimItem = mItems.get(itemIndex);
		Animation animation = animTranslate(eachAnimItem.getEndPoint(), eachAnimItem.getFarPoint(), 180);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FltToolItem eachAnimItem = mItems.get(itemIndex);
				eachAnimItem.clearAnimation();
				eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getFarPoint()));
				Animation animation1 = animTranslate(eachAnimItem.getFarPoint(), eachAnimItem.getStartPoint(), 180);
				animation1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						FltToolItem eachAnimItem = mItems.get(itemIndex);
						// The item ends back under the add button at its start point, matching the
						// layout set in addAllItems.
						eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getStartPoint()));
						eachAnimItem.clearAnimation();
					}
				});
				eachAnimItem.startAnimation(animation1);
			}
		});
		return animation;
	}

	protected Animation getScaleAnim(final int itemIndex, final float from, final float to) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final FltToolItem pathAnimItem = mItems.get(itemIndex);
				pathAnimItem.clearAnimation();
				pathAnimItem.setLayoutParams(getlpByMyPoint(pathAnimItem.getStartPoint()));
			}
		});
		return scaleAnimation;
	}

	/**
	 * Item button that carries its four animation points; all four stay null until addAllItems
	 * assigns them.
	 */
	public static class FltToolItem extends ImageButton {
		private FltToolPoint mStartPoint = null;
		private FltToolPoint mEndPoint = null;
		private FltToolPoint mNearPoint = null;
		private FltToolPoint mFarPoint = null;
		private int mViewHeight = 0;

		public FltToolItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Records the new background's intrinsic height, which the init methods use to size the
		 * menu; getViewHeight stays 0 until this has been called.
		 */
		@Override
		public void setBackgroundResource(int resid) {
			super.setBackgroundResource(resid);
			Drawable drawable = getBackground();
			this.mViewHeight = drawable.getIntrinsicHeight();
		}

		public FltToolPoint getStartPoint() {
			return mStartPoint;
		}

		public void setStartPoint(FltToolPoint startPoint) {
			this.mStartPoint = startPoint;
		}

		public FltToolPoint getEndPoint() {
			return mEndPoint;
		}

		public void setEndPoint(FltToolPoint endPoint) {
			this.mEndPoint = endPoint;
		}

		public FltToolPoint getNearPoint() {
			return mNearPoint;
		}

		public void setNearPoint(FltToolPoint nearPoint) {
			this.mNearPoint = nearPoint;
		}

		public FltToolPoint getFarPoint() {
			return mFarPoint;
		}

		public void setFarPoint(FltToolPoint farPoint) {
			this.mFarPoint = farPoint;
		}

		public int getViewHeight() {
			return this.mViewHeight;
		}
	}

	/**
	 * Mutable pixel coordinate in this view's layout space; the add button's point is its top-left
	 * margin.
	 */
	public static class FltToolPoint {
		public int x = 0;
		public int y = 0;

		public FltToolPoint(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public FltToolPoint() {
		}

		@Override
		public String toString() {
			return "MyPoint [x=" + x + ", y=" + y + "]";
		}
	}
}
