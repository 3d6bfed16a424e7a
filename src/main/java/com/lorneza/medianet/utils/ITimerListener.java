/*
 * Callbacks a TimerTask makes on each tick, and once when its timeout passes.
 */
package com.lorneza.medianet.utils;

public interface ITimerListener 
{
	void onTimer(TimerID id);
	void onTimeout(TimerID id);
}
