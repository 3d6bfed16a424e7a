/*
 * Runs the app's launch screen: it starts TopcallService, shows the splash artwork, and either
 * forwards a user who already has a stored uid or shows register, password-login and Sina Weibo
 * login buttons. onCreate wires the views and configures the Umeng social service with a Sina SSO
 * handler, and onResume registers this activity with UIService before choosing between startJump
 * and the buttons. Weibo login runs from onWeiboLoginClick through doOauthVerify, which stores the
 * token, nick and uid in WeiboService and calls LoginService.registerWeibo. onActivityResult
 * passes the SSO result to Umeng and fetches the user's nick into mWeiboNick, which onRegWeiboRes
 * later writes with a non-zero uid into settings, profile and buddy table before opening
 * MainFrame. A JumpTask posted on mHandler rechecks the stored uid one second after startJump
 * finds the user not yet logged in.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallService;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.weibo.WeiboService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.syrotix.R;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Splash and entry screen; the public goto and onRegWeiboRes methods can also be called from
 * outside the class while it is alive.
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Vendor ids read only by updateVenderLogo, where only VENDER_ID_360 maps to a drawable.
	 */
	private final int VENDER_ID_NONE = 0;
	private final int VENDER_ID_360 = 1;
	private final int VENDER_ID_ANZHUO = 2;
	private final int VENDER_ID_ANZHI = 3;
	/**
	 * Account id that the Sina OAuth dialog offers to follow, passed to addFollow in onCreate.
	 */
	private final String STRING_OFFICAL_WEIBO_UID = "WEIBO_UID_PLACEHOLDER";
	/**
	 * Redirect URL given to setSinaCallbackUrl for the Sina OAuth flow.
	 */
	private final String STRING_SINA_CALLBACK_URL = "https://api.weibo.com/oauth2/default.html";
	
	/**
	 * Starts as VENDER_ID_NONE, which leaves resId at 0 in updateVenderLogo, so no vendor drawable
	 * is set.
	 */
	private int mCurrentVender = VENDER_ID_NONE;
	
	private RelativeLayout mLayout = null;
	private ImageView mImgSplash = null;
	private Handler mHandler = null;
	private RelativeLayout mRlButtons = null;
	private ImageView mImgRegister = null;
	private ImageView mImgLogin = null;
	private ImageView mImgWeiboLogin = null;
	private ImageView mImgVender = null;
	private RelativeLayout mRlLogo = null;
	/**
	 * Set by the getUserInfo callback in onActivityResult and read by onRegWeiboRes; stays null if
	 * no usable account name was found.
	 */
	private String mWeiboNick = null;

	/**
	 * Stays null if Umeng setup throws before assignment; every later use sits inside a try block
	 * that logs exceptions.
	 */
	private UMSocialService mController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ProtoLog.log("SplashActivity.onCreate.");
		
		setContentView(R.layout.view_splash);

		mLayout = (RelativeLayout) findViewById(R.id.layout_splash);
		mImgSplash = (ImageView) findViewById(R.id.img_logo);
		// Backgrounds are set in code so onDestroy can reset them to 0 and let the views drop
		// these drawables.
		mLayout.setBackgroundResource(R.drawable.splash);
		mImgSplash.setBackgroundResource(R.drawable.splash_logo);

		mRlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
		// Hidden until onResume knows whether a uid is stored; GONE also takes the buttons out of
		// layout until then.
		mRlButtons.setVisibility(View.GONE);
		mImgRegister = (ImageView) findViewById(R.id.img_register);
		mImgRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRegisterClick();
			}
		});
		
		mImgLogin = (ImageView) findViewById(R.id.img_login);
		mImgLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onLoginClick();
			}
		});
		
		// Created on the UI thread, so posted tasks run there; used only for the delayed JumpTask
		// and cleared in onDestroy.
		mHandler = new Handler();

		Intent intent = new Intent(TopcallApplication.context(), TopcallService.class);
		// Started on every creation; startJump later depends on TopcallService.isServerConnected.
		startService(intent);
		
		mImgVender = (ImageView) findViewById(R.id.img_vender_logo);
		
		mImgWeiboLogin = (ImageView) findViewById(R.id.img_weibo_login);
		mImgWeiboLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onWeiboLoginClick();
			}
		});
		
		mRlLogo = (RelativeLayout) findViewById(R.id.rl_logo);
		
		// Any failure here is only logged, so the screen still works, but Weibo login will fail
		// inside its own try blocks.
		try {
			mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.getConfig().addFollow(SHARE_MEDIA.SINA, STRING_OFFICAL_WEIBO_UID);
			mController.getConfig().setSinaCallbackUrl(STRING_SINA_CALLBACK_URL);

			
			// Logs the follow results after the OAuth dialog; only status 200 is inspected, and
			// each entry of getAllChildren is logged as its key and integer status.
			mController.getConfig().setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {
		        
		        @Override
		        public void onStart() {
		            ProtoLog.log("setOauthDialogFollowListener, Follow Start");
		        }
		        
		        @SuppressWarnings("unused")
		        @Override
		        public void onComplete(MultiStatus multiStatus, int status, SocializeEntity entity) {
		            if (status == 200) {
		                Map<String, Integer> result = multiStatus.getAllChildren();
		                Set<String> keys = result.keySet();
		                
		                Iterator<String> iter = keys.iterator();
		                while (iter.hasNext()) {
		                	String fid = iter.next();
		                	ProtoLog.log("setOauthDialogFollowListener" + fid + "    " + result.get(fid));
		                }
		            }
		        }
		        
		    });
			
		} catch (Exception e) {
			ProtoLog.error("SplashActivity.onCreate, init umeng service failed. exception:" + e.toString());
		}
		
		ProtoLog.log("SplashActivity.onCreate over.");
	}

	/**
	 * Builds fresh layout params on each call. Visible buttons are pinned 30dp above the bottom
	 * and the logo is placed 100dp above them; when the buttons are GONE or INVISIBLE, the logo
	 * instead sits 150dp from the top. Example: onResume with uid 0 makes the buttons VISIBLE
	 * before calling this, so the logo stacks above them.
	 */
	private void relayoutWidget() {
		RelativeLayout.LayoutParams disPlayLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		disPlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		if (mRlButtons.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams bottombarLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bottombarLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottombarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			int margin = (int) getResources().getDimension(R.dimen.margin_30dp);
			bottombarLayout.bottomMargin = margin;
			mRlButtons.setLayoutParams(bottombarLayout);
			
			// ABOVE is resolved against a sibling, so this needs rl_buttons to stay in the same
			// RelativeLayout as rl_logo.
			disPlayLayout.addRule(RelativeLayout.ABOVE, R.id.rl_buttons);
			disPlayLayout.bottomMargin = (int) getResources().getDimension(R.dimen.margin_100dp);
		} else {
			disPlayLayout.topMargin = (int) getResources().getDimension(R.dimen.margin_150dp);
		}
		
		mRlLogo.setLayoutParams(disPlayLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		ProtoLog.log("SplashActivity.onResume.");

		// Marks the splash as the current view and hands UIService this instance; onDestroy sets
		// it back to null so no reference outlives the activity.
		UIService.getInstance().setViewId(UIService.UI_VIEW_SPLASH);
		UIService.getInstance().setSplashActivity(this);

		updateVenderLogo();
		
		try{
			// check pic
			String path = getFilesDir() + "/topcall.jpg";
	
			File f = new File(path);
			if (f.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				if (bmp != null) {
					getWindow().setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
			
		} catch (Exception e) {
			ProtoLog.error("SplashActivity.onResume, show pic failed.");
		}

		// On an emulator the activity finishes and kills its own process, so nothing after this
		// runs.
		if (PhoneHelper.isEmulator()) {
			finish();
			int pid = Process.myPid();
			Process.killProcess(pid);
		}

		// A non-zero stored uid means an account exists; onResume keeps running after startJump,
		// even if startJump has already called finish.
		if (TopcallSettings.getInstance().getUid() != 0) {
			startJump();
		}

		// Refreshes Umeng analytics online parameters on each resume.
		MobclickAgent.updateOnlineConfig(TopcallApplication.context());
		
		// With no uid the three buttons are shown with their selector drawables; otherwise they
		// are made INVISIBLE, which relayoutWidget treats the same as GONE.
		if (TopcallSettings.getInstance().getUid() == 0) {
			mRlButtons.setVisibility(View.VISIBLE);

			mImgRegister.setBackgroundResource(R.drawable.selector_splash_reg_btn);
			mImgLogin.setBackgroundResource(R.drawable.selector_splash_login_btn);
			mImgWeiboLogin.setBackgroundResource(R.drawable.selector_weibo_login_btn);
		} else {
			mRlButtons.setVisibility(View.INVISIBLE);
		}
		
		relayoutWidget();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setSplashActivity(null);
		// Drops any pending JumpTask so it cannot touch views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		
		mLayout.setBackgroundResource(0);
		mImgSplash.setBackgroundResource(0);
		mImgRegister.setBackgroundResource(0);
		mImgLogin.setBackgroundResource(0);
		mImgWeiboLogin.setBackgroundResource(0);
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK triggers the progress dialog and the user-info fetch; both branches
			// still forward the result to the SSO handler that matches requestCode.
			if (resultCode == RESULT_OK) {
				if (mImgWeiboLogin != null) {
					PopupUI.getInstance().showProgressDialog(this, null, getResources().getString(R.string.str_logining), 10000);
					try {
						UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
						if (ssoHandler != null) {
							// The SSO handler must receive the callback before getUserInfo so that
							// Umeng has the authorization this request relies on.
							ssoHandler.authorizeCallBack(requestCode, resultCode, data);
						}
						
						mController.getUserInfo(this, new SocializeListeners.FetchUserListener() {
							@Override
							public void onStart() {
								ProtoLog.log("SplashActivity.onActivityResult.onStart.");
							}
							
							@Override
							public void onComplete(int status, SocializeUser user) {
								ProtoLog.log("SplashActivity.onActivityResult.onComplete.");
								
								try {
									if (user != null) {
										// The login account's name is used only when its icon URL
										// is non-empty; otherwise the first account whose platform
										// equals "sina" wins. Example: no login account and
										// accounts [qq, sina] gives the sina account's name.
										if (user.mLoginAccount != null && !TextUtils.isEmpty(user.mLoginAccount.getAccountIconUrl())) {
											mWeiboNick = user.mLoginAccount.getUserName();
										} else if (user.mAccounts != null && user.mAccounts.size() > 0) {
											for (int i = 0; i < user.mAccounts.size(); i++) {
												SnsAccount a = user.mAccounts.get(i);
												if (a.getPlatform().compareTo("sina") == 0) {
													mWeiboNick = a.getUserName();
													break;
												}
											}
										}
										
										ProtoLog.log("SplashActivity.onActivityResult.onComplete. mWieboNick=" + mWeiboNick);
										
										int myUid = TopcallSettings.getInstance().getUid();
										// Only a logged-in user whose buddy row is missing or
										// whose nick is not initiated gets the Weibo nick through
										// changeNick, followed by importContacts(0); an existing
										// custom nick is left alone.
										if (myUid != 0) {
											if (mWeiboNick != null) {
												ProtoUInfo myInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
												
												if (myInfo == null || !DisplayHelper.isNickInitiated(myInfo)) {
													LoginService.getInstance().changeNick(mWeiboNick);
													LoginService.getInstance().importContacts(0);
												}
											}
										}
									}
								} catch (Exception e) {
									ProtoLog.error("SplashActivity.onActivityResult.onComplete, parse mWeiboNick exception=" + e.toString());
								}
							}
						});
					} catch (Exception e) {
						ProtoLog.error("SplashActivity.onActivityResult, UMeng getUInfo exception: " + e.toString());
					}
				}
			} else {
				ProtoLog.error("SplashActivity.onActivityResult, resultCode=" + resultCode + " requestCode=" + requestCode);
				try {
					UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
					if (ssoHandler != null) {
						ssoHandler.authorizeCallBack(requestCode, resultCode, data);
					}
				} catch (Exception e) {
					ProtoLog.error("SplashActivity.onActivityResult, sso callback exception: " + e.toString());
				}
			}
	}
	
	/**
	 * Without a network it only shows a toast and logs. Otherwise it needs Sina SSO support, else
	 * it shows a no-client toast; isOauthed is checked only for logging.
	 */
	private void onWeiboLoginClick() {		
		if (NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE) {
			PopupUI.getInstance().showToast(this,  getResources().getString(R.string.str_net_broken), 0);
			ProtoLog.error("SplashActivity.onWeiboLoginClick, no network.");
		} else {
			try {
				if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
					ProtoLog.log("SplashActivity.onWeiboLoginClick， sina oauthed.");
				}
				if (SocializeConfig.isSupportSinaSSO(this)) {
					ProtoLog.log("SplashActivity.onWeiboLoginClick, doOauthVerify.");
					mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {
							ProtoLog.log("SplashActivity.doOauthVerify.onStart: " + platform);
						}
						@Override
						public void onError(SocializeException ex, SHARE_MEDIA platform) {
							ProtoLog.error("SplashActivity.doOauthVerify.onError, ex=" + ex.toString());
						}
						
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							// the bundle holds the access token, so its content is not logged
							ProtoLog.log("SplashActivity.doOauthVerify.onComplete.");
							// The uid read is guarded against a null bundle; the token and nick
							// reads sit in their own try block, so a failure there is logged and
							// the uid check below still runs.
							String uidStr = value != null ? value.getString("uid") : null;
							
							try {
								String atoken = value.getString("access_token");
								if (atoken != null) {
									WeiboService.getInstance().setWeiboToken(atoken);
								}
								
								String nick = value.getString("userName");
								if (nick != null) {
									WeiboService.getInstance().setWeiboNick(nick);
								}
							} catch (Exception e) {
								ProtoLog.log("SplashActivity.doOauthVerify.onComplete, get access token exception:" + e.toString());
							}
							
							// Only a non-empty uid counts as success; it is saved to WeiboService
							// before registerWeibo is called.
							if (value != null && !TextUtils.isEmpty(uidStr)) {
								ProtoLog.log("SplashActivity.doOauthVerify.onComplete, auth succeed. uidStr=" + uidStr);
								
								WeiboService.getInstance().setWeiboUid(uidStr);
								
								LoginService.getInstance().registerWeibo(uidStr);
							} else {
								ProtoLog.error("SplashActivity.doOauthVerify.onComplete, auth failed.");
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							ProtoLog.log("SplashActivity.doOauthVerify.onCancel");
						}
					});
				} else {
					PopupUI.getInstance().showToast(TopcallApplication.context(), getResources().getString(R.string.str_no_weibo_client), 0);
				}
			} catch (Exception e) {
				ProtoLog.error("SplashActivity.onWeiboLoginClick, weibo login exception: " + e.toString());
			}
		}
	}

	/**
	 * Maps mCurrentVender to a logo; any vendor without a case keeps resId 0, so no vendor
	 * drawable is set.
	 */
	private void updateVenderLogo() {
		int resId = 0;
		
		switch (mCurrentVender) {
		case VENDER_ID_360:
			resId = R.drawable.splash_360;
			break;
		}
		
		mImgVender.setImageResource(resId);
	}
	
	private void onRegisterClick() {
		gotoRegisteActivity();
	}

	private void onLoginClick() {
		gotoPassportLoginActivity();
	}

	/**
	 * Has four outcomes. With no server connection it only logs, leaving the buttons as onResume
	 * set them. When logged in during a call, it reopens CallActivity or GroupChatActivity and
	 * then finishes, for any call type. When logged in without a call, it opens MainFrame.
	 * Otherwise it schedules a JumpTask.
	 */
	public void startJump() {
		if (!TopcallService.isServerConnected()) {
			ProtoLog.error("SplashActivity.startJump, server not connected.");
		} else if (LoginService.getInstance().isLogined()) {
			if (CallService.getInstance().isTalking()) {
				int calltype = CallService.getInstance().getCallType();
				if (calltype == CallService.CALL_TYPE_CALL) {
					// The previous view id is reset before returning to the call screen;
					// REORDER_TO_FRONT brings an existing call activity forward instead of
					// stacking a new one.
					UIService.getInstance().setPrevViewID(0);
					Intent intent = new Intent(TopcallApplication.context(), CallActivity.class);
					intent.putExtra("action", "return-call");
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else if (calltype == CallService.CALL_TYPE_GCALL) {
					UIService.getInstance().setPrevViewID(0);
					Intent intent = new Intent(TopcallApplication.context(), GroupChatActivity.class);
					intent.putExtra("action", "return-call");
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				
				finish();
			} else {
				ProtoLog.log("SplashActivity.startJump, jump to MainActivity.");
				gotoMainActivity(false);
			}
		} else {
			// not logged in yet, check again after a delay
			final int nDelay = 1000;
			// Clearing first keeps at most one JumpTask pending when startJump runs on repeated
			// resumes.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new JumpTask(), nDelay);
		}
	}

	/**
	 * Opens nick setup and finishes the splash so Back does not return to it.
	 */
	private void gotoInitNickActivity() {
		Intent intent = new Intent(TopcallApplication.context(), InitNickActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * Closes any open progress dialog, such as the one from onActivityResult. It passes "init"
	 * equal to isFirstLogin, then finishes the splash so Back does not return to it.
	 */
	public void gotoMainActivity(boolean isFirstLogin) {
		PopupUI.getInstance().stopProgressDialog();
		
		Intent intent = new Intent(TopcallApplication.context(), MainFrame.class);
		
		if (isFirstLogin) {
			intent.putExtra("init", true);
		} else {
			intent.putExtra("init", false);
		}
		
		startActivity(intent);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		finish();
	}

	/**
	 * Unlike startJump, it sets no reorder flag and does not finish, so the splash stays under the
	 * call screen.
	 */
	public void gotoCallActivity() {
		Intent intent = new Intent(TopcallApplication.context(), CallActivity.class);
		intent.putExtra("action", "return-call");
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Leaves the splash in the back stack under the registration screen.
	 */
	public void gotoRegisteActivity() {
		Intent intent = new Intent(TopcallApplication.context(), RegisterEntryActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Also keeps the splash in the back stack, but uses the default transition instead of a fade.
	 */
	private void gotoPassportLoginActivity() {
		Intent intent = new Intent(TopcallApplication.context(), PassportLoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * exist false marks a new user. A non-zero uid is stored in settings and ProtoMyInfo, and its
	 * buddy row is created or updated with the Weibo nick when known. New users then get the Weibo
	 * nick or the default str_new_user string as their nick before MainFrame opens with init true.
	 * Example: exist false, uid non-zero, mWeiboNick null gives isNewUser 1 and the str_new_user
	 * nick. With uid 0, only a new user triggers the registry-failure stat, and the splash stays.
	 */
	public void onRegWeiboRes(int res, String weibo, int uid, boolean exist) {		
		ProtoLog.log("SplashActivity.onRegWeiboRes, uid=" + uid + ", exist=" + exist);
		if (!exist) {
			TopcallSettings.getInstance().setIsNewUser(1);
		} else {
			TopcallSettings.getInstance().setIsNewUser(0);
		}
		if (uid != 0) {
			TopcallSettings.getInstance().setUid(uid);
			ProtoMyInfo.getInstance().setUid(uid);
			
			ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if (uInfo == null) {
				uInfo = new ProtoUInfo();
			}
			
			uInfo.uid = uid;
			if (mWeiboNick != null) {
				uInfo.nick = mWeiboNick;
			}
			DBService.getInstance().getBuddyTable().addBuddy(uInfo);
			
			if (!exist) {
				if (mWeiboNick != null && !mWeiboNick.isEmpty()) {
					LoginService.getInstance().changeNick(mWeiboNick);
				} else {
					LoginService.getInstance().changeNick(getResources().getString(R.string.str_new_user));
				}
			}
			
			gotoMainActivity(true);
		} else {
			if (!exist) {
				LoginService.getInstance().sendRegistryStat(weibo, ProtoConst.RegistryFailType.TYPE_WEIBO_REG_FAIL);
			}
		}
	}

	/**
	 * Runs once and does not re-post itself. It checks only the stored uid, not the login state: a
	 * non-zero uid opens MainFrame, and otherwise the buttons are revealed.
	 */
	class JumpTask implements Runnable {
		@Override
		public void run() {
			int uid = TopcallSettings.getInstance().getUid();
			if (uid != 0) {
				ProtoLog.log("SplashActivity.JumpTask.run, uid=" + uid);
				gotoMainActivity(false);
			} else {
				mRlButtons.setVisibility(View.VISIBLE);
			}
		}
	};
}
