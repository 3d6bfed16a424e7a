/*
 * Holds the addresses a media session needs: the LT host name and fixed port with the resolved IP,
 * the MP IP and port, and the session type.
 */
package com.lorneza.medianet;

import com.lorneza.protobase.ProtoConst;

public class MNetInfo
{
    private String mLTDns = "mlt.voiceapp.example";
    private String mLTIP = null;
    private short mLTPort = 1991;
    private String mMPIP = null;
    private short mMPPort = 0;
    private int mStype = ProtoConst.SessionType.STYPE_TALK;

    /**
     * Resets the per-session state but keeps mLTDns and mLTPort. A null mLTIP means the name must
     * be resolved again.
     */
    public void clear()
    {
        mLTIP = null;   //need to re-resolve
        mMPIP = null;
        mMPPort = 0;
        mStype = ProtoConst.SessionType.STYPE_TALK;
    }

    public void setLTDns(String dns)
    {
        mLTDns = dns;
    }

    public String getLTDns()
    {
        return mLTDns;
    }

    public void setLTAddress(String ip)
    {
        mLTIP = ip;
    }

    public void setMPAddress(String ip, short port)
    {
        mMPIP = ip;
        mMPPort = port;
    }

    public void setSType(int stype)
    {
        mStype = stype;
    }

    public String getLTIP()
    {
        return mLTIP;
    }

    public short getLTPort()
    {
        return mLTPort;
    }

    public String getMPIP()
    {
        return mMPIP;
    }

    public short getMPPort()
    {
        return mMPPort;
    }

    public int getSType()
    {
        return mStype;
    }

    /**
     * Both a non-null IP and a non-zero port are needed.
     */
    public boolean hasMPAddress()
    {
        return mMPIP!=null && mMPPort!=0;
    }
}
