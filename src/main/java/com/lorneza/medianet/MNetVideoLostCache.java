/*
 * Tracks missing video packet sequence numbers and hands them out for resend requests.
 * updateLostCache and updateLastSeq widen the seen range, store each gap seq as a ResendInfo in
 * mLostMap and remove entries whose packet turns up later, while mLoss counts gaps minus
 * recoveries. getResendList returns at most one due entry per call, lowest seq first, and prunes
 * spent ones.
 */
package com.lorneza.medianet;

import com.lorneza.video.utils.VideoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class MNetVideoLostCache {
	private ConcurrentHashMap<Integer, ResendInfo> mLostMap = new ConcurrentHashMap<Integer, ResendInfo>();
	/**
	 * Caps how far back a gap is recorded and the map size; addLostSeq evicts only when the size
	 * exceeds it, so up to 201 entries can exist.
	 */
	private int MAX_CACHED_COUNT = 200;
	private int MAX_RETRY_TIMES = 1;
	/**
	 * Milliseconds to wait before a request, indexed by retrytimes, which reaches at most
	 * MAX_RETRY_TIMES, so that value must stay below 4.
	 */
	private int[] INTERVALS = { 300, 500, 1000, 1500 };
	/**
	 * 0 means nothing seen yet, so a first seq of 0 leaves the cache uninitialised.
	 */
	private int mFirstSeq = 0;
	private int mLastSeq = 0;
	private int mLoss = 0;
	private boolean mIsMaxFromP2p = false;

	public MNetVideoLostCache() {

	}

	public void release() {
		mLostMap.clear();
	}

	/**
	 * 更新表当中的最后一个包到 seq
	 */
	public void updateLastSeq(int from, int seq, boolean p2p) {
		// Example: mLastSeq 100 and seq 105 record 101 to 104 and add 4 to mLoss; after a jump of
		// 500 only the 200 seqs before seq are recorded, though mLoss still grows by 499.
		int lostCount = (seq - mLastSeq - 1);
		if (mLastSeq != 0 && lostCount > 0) {
			for (int i = Math.max(mLastSeq + 1, seq - MAX_CACHED_COUNT); i < seq; i++) {
				addLostSeq(from, i);
			}
			mLoss += lostCount;

			VideoLog.log("MNetVideoLostCache.updateLastSeq, loss packet, seq="
					+ seq + ", lastSeq=" + mLastSeq + ", lostCount="
					+ lostCount);
		}

		// if seq is getted before, update record
		if (mLostMap.containsKey(seq)) {
			mLoss--;
			removeSeq(seq);
		}

		// update lastSeq
		if (seq > mLastSeq) {
			mLastSeq = seq;
			mIsMaxFromP2p = p2p;
		}
	}

	public void updateLostCache(int from, int seq, boolean p2p) {
		if (seq < 0) {
			return;
		}

		int lostCount = 0;
		if (mFirstSeq == 0) {
			// first time, init
			mFirstSeq = seq;
			mLastSeq = seq;
			mIsMaxFromP2p = p2p;
			return;
		} else if (seq < mFirstSeq) {
			// seq packet come too late
			if ((mLastSeq - seq) > 600) {
				VideoLog.error("MNetVideoLostCache.updateLostCache, packet come too late, seq="
						+ seq + ", first=" + mFirstSeq + ", last=" + mLastSeq);
				return;
			}

			// Example: mFirstSeq 50 and seq 47 record 48 and 49 and add 2 to mLoss below.
			lostCount = mFirstSeq - seq;
			if (lostCount > 1) {
				for (int i = (seq + 1); i < mFirstSeq; i++) {
					addLostSeq(from, i);
				}
			}
			mFirstSeq = seq;
		} else if (seq > mFirstSeq && seq < mLastSeq) {
			// if seq is getted before, update record
			if (mLostMap.containsKey(seq)) {
				// Only seqs strictly between the bounds count as recoveries; a seq equal to either
				// bound changes nothing.
				mLoss--;
				removeSeq(seq);
			}
		} else if (seq > mLastSeq) {
			lostCount = (seq - mLastSeq);
			if (lostCount > 1) {
				for (int i = Math.max(mLastSeq + 1, seq - MAX_CACHED_COUNT); i < seq; i++) {
					addLostSeq(from, i);
				}
			}
			mLastSeq = seq;
			mIsMaxFromP2p = p2p;
		}

		// lostCount is the gap between bounds, one more than the number of missing seqs, hence the
		// decrement.
		if (lostCount > 1) {
			lostCount--;
			mLoss += lostCount;

			VideoLog.log("MNetVideoLostCache.updateLastSeq, loss packet, seq="
					+ seq + ", lastSeq=" + mLastSeq + ", lostCount="
					+ lostCount);
		}
	}

	/**
	 * 记录丢包的 seq，表满时先淘汰一项
	 */
	public void addLostSeq(int from, int seq) {
		// Evicts the first key the iterator yields, not necessarily the oldest; an existing entry
		// is kept, so its retry state is not reset.
		if (mLostMap.size() > MAX_CACHED_COUNT) {
			Iterator<Integer> iterator = mLostMap.keySet().iterator();
			mLostMap.remove(iterator.next());
		}

		ResendInfo info = mLostMap.get(seq);
		if (info == null) {
			ResendInfo newInfo = new ResendInfo();
			newInfo.from = from;
			newInfo.seq = seq;
			newInfo.retrytimes = 0;
			newInfo.interval = INTERVALS[0];
			newInfo.stamp = System.currentTimeMillis();

			mLostMap.put(seq, newInfo);
		}
	}

	/**
	 * 从丢包表中删除该 seq，表示此 seq 已经收到
	 */
	public void removeSeq(int seq) {
		mLostMap.remove(seq);
	}

	public void removeExpiredSeqs(int max) {
		Iterator<ResendInfo> iterator = mLostMap.values().iterator();

		// lost packets
		HashSet<Integer> removes = new HashSet<Integer>();
		for (; iterator.hasNext();) {
			ResendInfo info = iterator.next();
			if (info.seq < max) {
				removes.add(info.seq);
			}
		}
		
		if(!removes.isEmpty()){
			VideoLog.log("MNetVideoLostCache.removeExpiredSeqs, max=" + max + ", removes.size=" + removes.size());
		}
		
		for (Integer i : removes) {
			int seq = i.intValue();
			mLostMap.remove(seq);
		}
	}

	public ArrayList<ResendInfo> getResendList() {
		ArrayList<ResendInfo> ret = new ArrayList<ResendInfo>();
		ArrayList<ResendInfo> reqList = new ArrayList<ResendInfo>();
		Iterator<ResendInfo> iterator = mLostMap.values().iterator();

		// lost packets
		HashSet<Integer> removes = new HashSet<Integer>();
		int count = 0;
		long now = System.currentTimeMillis();
		for (; iterator.hasNext();) {
			ResendInfo info = iterator.next();
			// Due means retrytimes below MAX_RETRY_TIMES and more than interval ms since stamp; a
			// fresh entry is first due 300 ms after recording.
			if (info.retrytimes < MAX_RETRY_TIMES
					&& info.interval < (now - info.stamp)) {
				reqList.add(info);
			} else {
				if (info.retrytimes >= MAX_RETRY_TIMES) {
					removes.add(info.seq);
				}
			}
		}

		/** 按 seq 升序排序 */
		Collections.sort(reqList, new SortResendInfo());
		for (int i = 0; i < reqList.size(); i++) {
			ResendInfo tmp = reqList.get(i);
			if (mLostMap.containsKey(tmp.seq)) {
				ResendInfo update = mLostMap.get(tmp.seq);
				// A fresh entry goes from 0 to 1, gets stamp now and interval 500, and is pruned
				// on the next call, so each seq is requested at most once.
				update.retrytimes++;

				if (update.retrytimes > MAX_RETRY_TIMES) {
					removes.add(update.seq);
					continue;
				} else {
					update.stamp = now;
					update.interval = INTERVALS[update.retrytimes];
				}
			}

			ret.add(tmp);
			count++;

			// 一次只补偿一个包
			if (count >= 1) {
				break;
			}
		}

		for (Integer i : removes) {
			int seq = i.intValue();
			mLostMap.remove(seq);
		}

		return ret;
	}

	public int getLoss() {
		return mLoss;
	}

	public boolean isMaxFromP2p() {
		return mIsMaxFromP2p;
	}

	public class ResendInfo {
		int from = 0;
		int seq = 0;
		int retrytimes = 0;
		long stamp = 0;
		int interval = 0;
	}

	class SortResendInfo implements Comparator<ResendInfo> {
		@Override
		public int compare(ResendInfo info1, ResendInfo info2) {
			return ((info1.seq) - (info2.seq)); // 升序
		}
	}
}
