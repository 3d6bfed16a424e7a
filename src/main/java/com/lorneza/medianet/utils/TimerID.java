/*
 * Tells what each TimerTask is timing; TimerMgr.onTimerDone cancels every pending timer of one
 * kind by this value.
 */
package com.lorneza.medianet.utils;

public enum TimerID 
{
	TIMER_QUERY_MG,
	TIMER_QUERY_MP,
	TIMER_CREATING,
	TIMER_JOINING,
	
	TIMER_CALL_CREATING,
	TIMER_CALL_JOINING,
	TIMER_CALL_MICJOINING,
	TIMER_CALL_MICLEAVING,
	
	TIMER_VIDEO_RESEND,
	
	TIMER_P2P_LINK_CHECK,
	TIMER_P2P_PING,
}
