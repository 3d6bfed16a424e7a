/*
 * Keeps recently sent video packets in send order so resend requests can find them by seq. Once
 * more than 300 packets are held, addPacket releases and drops the oldest before appending, so the
 * list never exceeds 301 entries. getPacket scans the list linearly, and release empties the whole
 * list.
 */
package com.lorneza.medianet;

import com.lorneza.medianet.proto.PMPStreamData2;

import java.util.LinkedList;

public class MNetVideoCache {
    public static final int MNET_VIDEO_CACHE_MAX = 300; // 超过该值后,首先清理最早的数据,然后在插入
    private LinkedList<PMPStreamData2> mPackets = new LinkedList<PMPStreamData2>();

    public void addPacket(PMPStreamData2 data) {
        if (mPackets.size() > MNET_VIDEO_CACHE_MAX) {
            PMPStreamData2 del = mPackets.remove();
            del.release();
        }

        mPackets.add(data);
    }

    public PMPStreamData2 getPacket(int seq) {
        for (int i = 0; i < mPackets.size(); i++) {
            PMPStreamData2 data = mPackets.get(i);

            if (data.seq == seq)
                return mPackets.get(i);
        }

        return null;
    }

    public void release() {
        while (mPackets.size() > 0) {
            PMPStreamData2 data = mPackets.remove();
            if (data != null)
                data.release();
        }
    }
}
