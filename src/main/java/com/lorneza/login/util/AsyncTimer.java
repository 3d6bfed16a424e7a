package com.lorneza.login.util;

import android.os.Handler;

import com.lorneza.protobase.ProtoLog;

public class AsyncTimer
{
    public interface TimerCallback
    {
        /**
         * AsyncTimer timeout function.
         */
        public abstract void onTimeOut();
    }

    private Handler mHandler      = new Handler();
    private int     mInterval     = 0;
    private boolean mRepeat       = false;
    private TimerCallback mCallback = null;
    private boolean mIsRunning    = false;

    public AsyncTimer(TimerCallback callback, int interval, boolean isRepeat)
    {
        mCallback = callback;
        mInterval = interval;
        mRepeat = isRepeat;
    }

    /**
     * Start the timer.
     */
    public void startTimer()
    {
        // The Handler is bound to the Looper of the thread that built this object, so onTimeOut
        // always runs on that thread.
        ProtoLog.log("AsyncTimer.startTimer");

        mIsRunning = true;
        // Calling this while already running posts a second pending tick.
        mHandler.postDelayed(mRunnable, mInterval);
    }

    /**
     * Stop a timer.
     */
    public void stopTimer()
    {
        ProtoLog.log("AsyncTimer.stopTimer");

        // Clearing the flag covers a tick that was already taken off the queue before the removals
        // below.
        mIsRunning = false;
        mHandler.removeCallbacks(mRunnable);
        // The Handler is private to this timer, so removing everything only drops this timer's own
        // posts.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set time interval.
     * @param intervalInMillisecond AsyncTimer interval length (Unit millisecond).
     */
    public void setInterval(int intervalInMillisecond)
    {
        // Takes effect at the next scheduled tick; one already posted keeps its old delay.
        mInterval = intervalInMillisecond;
    }

    /**
     * Get the timer interval.
     *
     * @return Return the timer interval value.
     */
    public int getInterval()
    {
        return mInterval;
    }

    /**
     * Check the timer is running or not.
     */
    public boolean isRunning()
    {
        return mIsRunning;
    }

    private Runnable mRunnable = new Runnable()
    {
        public void run()
        {
            // Ticks posted before stopTimer can still arrive; this drops them.
            if (!mIsRunning)
                return;

            mCallback.onTimeOut();

            // The next tick is posted only after the callback returns, so the real period is the
            // interval plus the callback's run time.
            if (mRepeat)
            {
                mHandler.postDelayed(mRunnable, mInterval);
            }
        }
    };
}
