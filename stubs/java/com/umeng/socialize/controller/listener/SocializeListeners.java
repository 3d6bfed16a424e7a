package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.exception.SocializeException;

/** Stand-in for Umeng socialize's callback interfaces. */
public class SocializeListeners {
	/**
	 * Only three of Umeng's listener interfaces are declared here.
	 */
	public interface MulStatusListener {
		void onStart();

		void onComplete(MultiStatus multiStatus, int status, SocializeEntity entity);
	}

	public interface FetchUserListener {
		void onStart();

		void onComplete(int status, SocializeUser user);
	}

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException ex, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}
}
