/*
 * Keeps copies of sent login packets keyed by sequence number and sends them again on each resend
 * call, until removeItem drops them, their retries run out or they expire.
 */
package com.lorneza.login;

import android.util.SparseArray;

import com.lorneza.protobase.ProtoLog;

public class LoginResender {

	private class ResendItem {
		public int seq;
		public long stamp;
		public byte[] buffer;
		public int max_retry;
		public int retry;
		public int expire;

		ResendItem() {
			seq = 0;
			stamp = 0;
			buffer = null;
			max_retry = 0;
			retry = 0;
			expire = 0;
		}
	};

	private LoginMgr mMgr;
	private SparseArray<ResendItem> mResendItems;

	public LoginResender(LoginMgr mgr) {
		mMgr = null;
		mResendItems = new SparseArray<ResendItem>();

		mMgr = mgr;
	}

	/**
	 * Copies the first len bytes, so later changes to buf leave the queued packet alone; a
	 * repeated seq replaces the earlier item. Nothing is sent here.
	 */
	public void addItem(int seq, byte[] buf, int len, int max_retry,
			int expire) {
		ResendItem item = new ResendItem();
		item.seq = seq;
		item.stamp = System.currentTimeMillis();
		item.buffer = new byte[len];
		System.arraycopy(buf, 0, item.buffer, 0, len);
		item.max_retry = max_retry;
		item.expire = expire;

		mResendItems.put(item.seq, item);
	}

	public void removeItem(int seq) {
		mResendItems.remove(seq);
	}

	public void resend() {
		long now = System.currentTimeMillis();

		// More than 100 pending items clears them all instead of resending.
		if (mResendItems.size() > 100) {
			ProtoLog.error("LoginResender.resend, items>100, something wrong.");
			mResendItems.clear();
		} else {
			for (int i = 0; i < mResendItems.size(); ++i) {
				ResendItem item = mResendItems.valueAt(i);
				if (item != null && item.buffer != null
						&& item.buffer.length != 0) {
					// Each item is sent at most max_retry times; with max_retry 2 it goes out on
					// two calls and is dropped on the third. Items with a null or empty buffer are
					// skipped and stay queued.
					if (item.retry < item.max_retry) {
						// expire is in milliseconds like stamp: stamp 1000 and expire 5000 drop
						// the item once now reaches 6000.
						if (item.stamp + item.expire <= now) {
							ProtoLog.error("LoginResender.resend, expired item="
									+ item.seq);
							// removeAt shifts later items down, so i steps back to visit the one
							// now at this index.
							mResendItems.removeAt(i);
							--i;
						} else {
							mMgr.getLoginLink().send(item.buffer);
							item.retry++;
						}
					} else {
						mResendItems.removeAt(i);
						--i;
					}
				}
			}
		}
	}

	public void clear() {
		mResendItems.clear();
	}
}
