/*
 * Horizontal slide control that moves a GradientView by the finger's X offset and, on release,
 * either flips between left-to-right and right-to-left mode or animates the view back to its
 * start. A gesture runs down, move, up: handleDown records the start X, handleMove clamps and
 * applies the offset, and handleUp unlocks when the drag distance or the X velocity passes
 * thresholds read from the SlideBar attributes, else it calls resetControls. The shared flag
 * mIsLeftToRight decides the clamping, the unlock test and the reset duration. Listeners get
 * OnSlided with the new mode and, only in right-to-left mode, OnTouchEvent for press and for
 * failed release or cancel.
 */
package com.lorneza.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

import com.lorneza.app.TopcallApplication;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.syrotix.R;

@SuppressWarnings("deprecation")
public class SlideBar extends RelativeLayout {

    private static final boolean DEBUG = false;
    private static final String TAG = "SlideBar";
    /**
     * In dp when sizing the drag range, but assigned directly in pixels as the snap offset in
     * handleMove.
     */
    public static final int ICON_MARGIN = 5;
    private VelocityTracker mVelocityTracker = null;
    private boolean mIsLeftToRight = false;
    /**
     * Finger X at the press; handleMove measures offsets from it.
     */
    private float mEventDownX;
    GradientView mGradientView;
    private OnTriggerListener mOnTriggerListener;
    /**
     * Current drag offset applied as the gradient view's X. It is positive in left-to-right mode
     * and at most 0 otherwise, and handleUp compares it with mMinDistanceToUnlock.
     */
    private float mGradientViewIndicateLeft;
    private Context mContext = null;
    private OnSlideBarListener mListener = null;

    private ObjectAnimator animLeftMoveAnimator;
    private ObjectAnimator animRightMoveAnimator;

    /**
     * Pixel widths of the bar background and icon drawables, used to bound the drag range.
     */
    private int mSlidebarWidth = 0;
    private int mIconWidth = 0;

    private boolean mIsEnable = true;
    private boolean mIsReset = false; //响应UP事件后，是否需要重置
    /**
     * Time of the last disabled-touch toast; 0 means none has been shown since the last enabled
     * touch.
     */
    private long mToastStamp = 0;
    
    /**
     * resetControls animates the view back to this X, and the right-to-left distance test measures
     * from it.
     */
    private int gradientViewStartX;
    private int gradientViewEndX;

    private int mMinVelocityXToUnlock;
    private int mMinDistanceToUnlock;
    private int mLeftAnimationDuration;
    private int mRightAnimationDuration;
    
    private static final int MaxDistance = 400;
    
     
    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        // inJustDecodeBounds fills only the out-size fields without allocating a bitmap; the same
        // options object is reused for the icon.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.group_chat_mic_bg_horizon, opts);
        mSlidebarWidth = opts.outWidth;
        
        BitmapFactory.decodeResource(getResources(), R.drawable.group_chat_mic, opts);
        mIconWidth = opts.outWidth;
        gradientViewStartX = context.getResources().getDimensionPixelSize(R.dimen.gradient_view_margin_left) + 5;
        gradientViewEndX = context.getResources().getDimensionPixelSize(R.dimen.width_307dp) - 30;
        
        // Attribute indices of R.styleable.SlideBar
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.SlideBar);
        // Defaults when an attribute is unset: a release velocity of 2000 px/s, a drag distance of
        // 150 px, and resets of 250 ms in left-to-right mode and 300 ms in right-to-left mode.
        mMinVelocityXToUnlock = typeArray.getInt(0, 2000);
        mMinDistanceToUnlock = typeArray.getInt(1, 150);
        mLeftAnimationDuration = typeArray.getInt(2, 250);
        mRightAnimationDuration = typeArray.getInt(3, 300);
        typeArray.recycle();
    }

    /**
     * If this is never called, handleDown finds the view among this bar's own children on the
     * first press.
     */
    public void setParentActivity(Activity activity) {
        mGradientView = (GradientView) activity.findViewById(R.id.gradientView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        final int action = evt.getActionMasked();
        boolean handled = false;
        // Returning false refuses the gesture, so after ACTION_DOWN the framework sends no more of
        // its events. The toast shows at most once per 5000 ms: taps at 0 s, 3 s and 6 s give
        // toasts at 0 s and 6 s.
        if (!mIsEnable) {
            if (mToastStamp == 0 || (mToastStamp != 0 && System.currentTimeMillis() - mToastStamp > 5000)) {
                PopupUI.getInstance().showToast(TopcallApplication.context(), getResources().getString(R.string.str_alert_group_max_mic), 2000);
                mToastStamp = System.currentTimeMillis();
            }
            return false;
        }
        // Any enabled touch clears the stamp, so the next disabled touch toasts at once.
        mToastStamp = 0;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(evt);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        // A second finger's down restarts the drag; evt.getX() reads the first pointer's X.
        case MotionEvent.ACTION_POINTER_DOWN:
            handleDown(evt);
            handled = true;
            break;
        case MotionEvent.ACTION_MOVE:
            handleMove(evt);
            handled = true;
            break;
        case MotionEvent.ACTION_UP:
            handleUp(evt);
            handled = true;
            break;
        // Consumed with no state change, so lifting an extra finger does not end the drag.
        case MotionEvent.ACTION_POINTER_UP:
            handled = true;
            break;
        // Cancel returns the view to rest and ends the gesture like a failed release.
        case MotionEvent.ACTION_CANCEL:
            resetControls();
            if (!mIsLeftToRight && mListener != null)
            {
                mListener.OnTouchEvent(false);
            }
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            handled = true;
            break;
        }
        this.invalidate();
        return handled ? true : super.onTouchEvent(evt);
    }

    private void handleUp(MotionEvent evt) {
        Log.v(TAG, "handleUp,mIndicateLeft:" + mGradientViewIndicateLeft);
        // After setUpReset(true), every release forces right-to-left mode and snaps back, skipping
        // both unlock tests and the listener.
        if (mIsReset) {
            mIsLeftToRight = false;
            resetControls();
        } else {
            // With the defaults, a left-to-right drag of 160 px gives 160 >= 150 and unlocks. In
            // right-to-left mode with gradientViewStartX 20, an offset of -140 gives 20 - (-140) =
            // 160 and unlocks.
            if ((mIsLeftToRight && mGradientViewIndicateLeft >= mMinDistanceToUnlock)
                    || (!mIsLeftToRight && gradientViewStartX - mGradientViewIndicateLeft>=mMinDistanceToUnlock)) {
                unlockSuccess();
            } else if (velocityTrigUnlock()) {
                unlockSuccess();

            } else {
                resetControls();
                if (!mIsLeftToRight && mListener != null)
                {
                    mListener.OnTouchEvent(false);
                }
            }
        }
    }

    /**
     * computeCurrentVelocity(1000) gives px per second. Only X velocity in the sliding direction
     * counts: rightward in left-to-right mode, leftward in right-to-left mode.
     */
    private boolean velocityTrigUnlock() {
        final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000);
        int mVelocityX = (int) velocityTracker.getXVelocity();

        Log.v(TAG, "velocityX:" + mVelocityX);
        // In right-to-left mode, a leftward fling of -2500 px/s becomes 2500 > 2000 and unlocks; a
        // rightward one is negative and cannot.
        if ((mIsLeftToRight ? mVelocityX : -mVelocityX) > mMinVelocityXToUnlock) {
            return true;
        } else {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }
    }

    private void unlockSuccess() {
        ProtoLog.log("GradientView, SlideBar.unlockSuccess");
        // Flips the mode first, so setLeftToRight and OnSlided both get the new direction.
        mIsLeftToRight = !mIsLeftToRight;
        boolean isAnim = false;
        //把位置还原到最初的位置
        mGradientView.setX(0);
        mGradientView.setLeftToRight(mIsLeftToRight, isAnim);
        mGradientView.startAnimator();
        if (mListener!= null)
        {
            mListener.OnSlided(mIsLeftToRight);
        }
    }
    
    private void handleMove(MotionEvent evt)
    {
        // A 400 px bar, a 100 px icon and 5 dp = 10 px give a range of 400 - 100 - 20 = 280 px.
        int gradientViewWidthHeight = mSlidebarWidth - mIconWidth - PhoneHelper.dip2px(mContext, ICON_MARGIN)*2;
        if (mIsLeftToRight)
        {
            mGradientViewIndicateLeft = evt.getX() - mEventDownX;
            // Left-to-right offsets are kept in (0, range]; no movement or a leftward drag snaps
            // to ICON_MARGIN.
            if (mGradientViewIndicateLeft <= 0)
            {
                mGradientViewIndicateLeft = ICON_MARGIN;
            }
            else if (mGradientViewIndicateLeft >= gradientViewWidthHeight)
            {
                mGradientViewIndicateLeft = gradientViewWidthHeight;
            }
        }
        else
        {
            mGradientViewIndicateLeft = evt.getX() - mEventDownX;
            // Right-to-left offsets are kept in [-range, 0]; a rightward drag snaps to
            // ICON_MARGIN.
            if (mGradientViewIndicateLeft < -gradientViewWidthHeight)
            {
                mGradientViewIndicateLeft = -gradientViewWidthHeight;
            }
            else if (mGradientViewIndicateLeft> 0)
            {
                mGradientViewIndicateLeft = ICON_MARGIN;
            }
        }
        // The offset becomes the absolute X, not an addition to the start position.
        mGradientView.setX(mGradientViewIndicateLeft);
        
    }
    
    private void handleDown(MotionEvent evt)
    {
        mEventDownX = evt.getX();
        if (mGradientView == null)
        {
            mGradientView = (GradientView) this.findViewById(R.id.gradientView);
        }
        mGradientView.setLeftToRight(mIsLeftToRight, true);
        //停掉启动的动画
        mGradientView.stopAnimatorAndChangeColor();
        // Press is reported only in right-to-left mode, matching the false reports on failed
        // release and cancel.
        if (!mIsLeftToRight && mListener != null)
        {
            mListener.OnTouchEvent(true);
        }
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    // Reset view
    public void resetControls() {
        // Both branches animate x from the current position back to gradientViewStartX; only the
        // duration depends on the mode.
        mGradientView.setLeftToRight(mIsLeftToRight, false);
        mGradientView.startAnimator();
        if (mIsLeftToRight)
        {
            //left to right
            animLeftMoveAnimator = ObjectAnimator.ofFloat(mGradientView, "x", mGradientView.getX(), gradientViewStartX).setDuration(mLeftAnimationDuration);
            animLeftMoveAnimator.start(); 
        }
        else
        {
            animRightMoveAnimator = ObjectAnimator.ofFloat(mGradientView, "x", mGradientView.getX(), gradientViewStartX).setDuration(mRightAnimationDuration);
            animRightMoveAnimator.start();
        }
    }
    
    public void setSliderBarListener(OnSlideBarListener listner) {
        mListener = listner;
    }

    /**
     * While false, onTouchEvent refuses touches and shows the rate-limited toast.
     */
    public void setIsEnable(boolean val) {
        mIsEnable = val;
    }
    
    public void setUpReset(boolean val) {
        mIsReset = val;
    }
    
    /**
     * Sets the mode without calling OnSlided and animates the view back to its start.
     */
    public void setMicphoneMode(boolean val)
    {
        mIsLeftToRight = val;
        resetControls();
    }

    public interface OnTriggerListener {
        void onTrigger(boolean onRelease);
    }

    public interface OnSlideBarListener {
        void OnSlided(boolean isSlideLeftToRight);
        void OnTouchEvent(boolean isDown);
    }

}
