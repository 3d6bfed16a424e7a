/*
 * Holds the session state (none, creating, joining, okay, canceling) and the caller/callee role,
 * logging each change. clear returns both to NONE and ROLER_NONE.
 */
package com.lorneza.medianet;

import com.lorneza.protobase.ProtoLog;

public class MNetStatus {
    public enum eStatus {
        NONE,
        CREATING,
        JOINING,
        OKAY,
        CANCELING
    }

    private eStatus m_eStatus = eStatus.NONE;
    
    private int mRoler = MNetSDK.ROLER_NONE;

    /**
     * Setting the current state again is allowed; the change is simply not logged.
     */
    public void setStatus(eStatus e) {
        if (e != m_eStatus)
            ProtoLog.log("MNetStatus: " + m_eStatus + "-->" + e);
        m_eStatus = e;
    }

    public eStatus getStatus() {
        return m_eStatus;
    }
    
    public void setRoler(int roler) {
        if (roler != mRoler) {
            ProtoLog.log("MNetStatus.mRoler: " + mRoler + "-->" + roler);
            mRoler = roler;
        }
    }
    
    public int getRoler() {
        return mRoler;
    }
    
    public void clear() {
        setStatus(eStatus.NONE);
        setRoler(MNetSDK.ROLER_NONE);
    }
}
