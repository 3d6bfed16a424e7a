/*
 * Keeps recent stream packets in arrival order for lookup by sequence number, and owns them:
 * evicted or drained packets are released.
 */
package com.lorneza.medianet;

import com.lorneza.medianet.proto.PMPStreamData;

import java.util.LinkedList;

public class MNetCache
{
    public static final int MNET_CACHE_MAX = 50;

    private LinkedList<PMPStreamData> mPackets = new LinkedList<PMPStreamData>();

    public void addPacket(PMPStreamData pkt)
    {
        // The size check runs before the add, so the list settles at MNET_CACHE_MAX + 1 = 51
        // packets. At size 51 the oldest is removed and released, then the new one is added.
        if (mPackets.size() > MNET_CACHE_MAX)
        {
            PMPStreamData oldest = mPackets.remove();
            oldest.release();
        }

        mPackets.add(pkt);
    }

    public PMPStreamData getPacket(int seq)
    {
        PMPStreamData pkt = null;

        for (int i=0; i<mPackets.size(); i++)
        {
            // A linear scan; the packet found stays in the cache and can be released by a later
            // eviction.
            pkt = mPackets.get(i);
            if (pkt.seq == seq)
                return mPackets.get(i);
        }

        return null;
    }

    public void release()
    {
        PMPStreamData pkt = null;

        while (mPackets.size()>0)
        {
            pkt = mPackets.remove();
            if (pkt != null)
                pkt.release();
        }
    }
}
