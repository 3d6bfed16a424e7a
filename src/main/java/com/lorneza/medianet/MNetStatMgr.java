/*
 * Counts received, resent, lost, out-of-order and played packets, and reports the resent, lost and
 * unsorted counts as integer percentages of received. Delay is sampled only for seqs that are
 * multiples of 1000: addRecvPacket stores the arrival time, and addPlayPacket for the same seq
 * measures the time until play and folds it into a running integer average.
 */
package com.lorneza.medianet;

import android.util.SparseArray;

import com.lorneza.protobase.ProtoLog;

public class MNetStatMgr {
    private int mRecvPackets    = 0;
    private int mResendPackets  = 0;
    private int mLostPackets    = 0;
    private int mUnsortPackets  = 0;
    private int mPlayPackets    = 0;
    
    private SparseArray<Long> mRecvMap = new SparseArray<Long>();
    private int mAvgDelay = 0;
    private int mNumDeply = 0;
    private int mLastDelay = 0;

    public void addRecvPacket(int seq) {
        mRecvPackets++;
        if(seq % 1000 == 0){
            mRecvMap.append(seq, Long.valueOf(System.currentTimeMillis()));
        }
    }

    public void addResendPacket() {
        mResendPackets++;
    }
    
    public void addLostPacket() {
        mLostPackets++;
    }

    public void addUnsortPacket() {
        mUnsortPackets++;
    }

    public void addPlayPacket(int seq) {
        mPlayPackets++;
        if(seq % 1000 == 0){
            Long recv_stamp = mRecvMap.get(seq);
            if(recv_stamp != null && recv_stamp != 0) {
                mLastDelay = (int)(System.currentTimeMillis() - recv_stamp);
                long total = mAvgDelay * mNumDeply + mLastDelay;
                mNumDeply++;
                mAvgDelay = (int)total / mNumDeply;
            }
        }
    }

    public int getResendRate() {
        // Integer percentages truncate: 7 resent out of 300 received gives 700 / 300 = 2. With
        // nothing received the result is 0, which avoids dividing by zero.
        return (mRecvPackets == 0 ? 0 : mResendPackets * 100 / mRecvPackets);
    }

    public int getLostRate() {
        return (mRecvPackets == 0 ? 0 : mLostPackets * 100 / mRecvPackets);
    }

    public int getUnsortRate() {
        return (mRecvPackets == 0 ? 0 : mUnsortPackets * 100 / mRecvPackets);
    }

    public void dump() {
        ProtoLog.log("AudioStatMgr.dump, recv/lost/resend/unsort/play="
                + mRecvPackets + "," + mLostPackets + ","
                + mResendPackets + ", " + mUnsortPackets + ", " + mPlayPackets);
    }
}
