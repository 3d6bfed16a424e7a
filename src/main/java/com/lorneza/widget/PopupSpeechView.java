/*
 * Runs a voice lookup in a full-screen popup. Recognition starts through SpeechService as soon as
 * the object is built. Results come back through setUid, with a user id or 0 for failure, and
 * onBeginOfSpeech drives the listening animations. mStopped is false while listening and true once
 * a result arrives; it switches updateAnim between pulsing and cleared, and it lets the retry
 * controls restart recognition. The positive button calls the matched user after network and
 * call-state checks, and dismiss() always stops recognition and clears the animations.
 */
package com.lorneza.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.speech.SpeechService;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.NetMonitor;
import com.syrotix.R;

public class PopupSpeechView extends PopupWindow
{
	public final static int ID_POSITIIVE_BTN = 0;
	public final static int ID_NEGATIVE_BTN = 1;
	
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private TextView mTvMsg = null;
	private TextView mTvNick = null;
	private ImageView mImgPortrait = null;
	private TextView mTvPositive = null;
	private TextView mTvNegative = null;
	private ImageView mImgSpeech = null;
	private ImageView mImgSpeak = null;
	private ImageView mImgSearch = null;
	private ImageView mImgDismiss = null;
	private RelativeLayout mRlResult = null;
	private RelativeLayout mRlAnim = null;
	private RelativeLayout mRlInner = null;
	private boolean mShow = false;
	/**
	 * Matched user id from setUid; 0 means no match, and onBtnCall then does nothing.
	 */
	private int mUid = 0;
	/**
	 * Set true by setUid; cleared only by the two retry handlers, which restart recognition.
	 */
	private boolean mStopped = false;

	public PopupSpeechView(Context context, View parent)
	{
		super(context);
		mContext = context;
		mParentView = parent;
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflator.inflate(R.layout.view_popup_speech, null);
		mRlInner = (RelativeLayout)mView.findViewById(R.id.rl_inner);
		mTvMsg = (TextView)mView.findViewById(R.id.tv_msg);
		mTvPositive = (TextView)mView.findViewById(R.id.tv_confirm);
		mTvNegative = (TextView)mView.findViewById(R.id.tv_cancel);
		mTvNick = (TextView)mView.findViewById(R.id.tv_nick);
		mImgPortrait = (ImageView)mView.findViewById(R.id.img_portrait);
		mRlAnim = (RelativeLayout)mView.findViewById(R.id.rl_anim);
		mImgSpeak = (ImageView)mView.findViewById(R.id.img_speaking);
		mImgDismiss = (ImageView)mView.findViewById(R.id.img_dismiss);
		mImgSpeech = (ImageView)mView.findViewById(R.id.img_icon);
		mImgSearch = (ImageView)mView.findViewById(R.id.img_searching);
		mRlResult = (RelativeLayout)mView.findViewById(R.id.rl_result);
		// The tag is written by setUid at the same time it makes this row visible; a nonzero id
		// opens that user's info screen before the popup closes.
		mRlResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{	
				int uid = (Integer) arg0.getTag();
				MainFrame mainFrame = UIService.getInstance().getMainFrame();
				
				if (uid != 0 && mainFrame != null)
				{
					mainFrame.goToBuddyInfoActivity(uid);
				}
				
				if (mPopupWindow != null)
				{
					dismiss();
					SpeechService.getInstance().stopRecognize();
				}
			}
		});
		// The fourth argument makes the window focusable from the start, so the key listener below
		// can receive back presses.
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Acts on key-down only, so one back press closes the popup once; returning false
				// still leaves the event unconsumed.
				if (arg2.getAction() == KeyEvent.ACTION_DOWN 
					&& arg1 == KeyEvent.KEYCODE_BACK
					&& mPopupWindow != null)
				{
					dismiss();
					SpeechService.getInstance().stopRecognize();
					return false;
				}
				return false;
			}
		});
		mRlInner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// consume clicks so they don't reach the outer view and dismiss the popup
			}
		});
		
		// Taps on the area outside the inner box close the popup; the inner box swallows its own
		// taps.
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mPopupWindow != null)
				{
					dismiss();
				}
			}
		});
		
		// Starts before show(), so setUid or onBeginOfSpeech may be called before the popup is on
		// screen.
		SpeechService.getInstance().startRecognize();
		
		mImgDismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null)
				{
					dismiss();
					SpeechService.getInstance().stopRecognize();
				}
			}
		});
		
		mImgSpeech.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// Retry runs only after a result; while listening the tap is ignored. setUid(0, 0)
				// clears the result view and sets mStopped true, and the lines after it switch
				// back to listening. The search pulse is not restarted here; it returns on the
				// next updateAnim or onBeginOfSpeech call. If the signed-in uid were 0, setUid
				// would return at once and leave the previous result shown.
				if (mStopped)
				{
					setUid(0, 0);
					mStopped = false;
					mTvMsg.setText(mContext.getResources().getString(R.string.str_speech_listening));
					SpeechService.getInstance().startRecognize();
					mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green_enable));
					mTvPositive.setEnabled(false);
				}
			}
		});
		
		mTvPositive.setTag(Integer.valueOf(ID_POSITIIVE_BTN));
		mTvPositive.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0) 
			{
				// The popup closes after this call whether or not a call was started, so a failed
				// check leaves only its toast behind.
				onBtnCall();
				if (mPopupWindow != null)
				{
					dismiss();
				}
			}
		});
		
		mTvNegative.setTag(Integer.valueOf(ID_NEGATIVE_BTN));
		mTvNegative.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Same retry as the speech icon, offered as a button once a result has enabled it.
				if (mStopped)
				{
					setUid(0, 0);
					mStopped = false;
					mTvMsg.setText(mContext.getResources().getString(R.string.str_speech_listening));
					SpeechService.getInstance().startRecognize();
					mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green_enable));
					mTvPositive.setEnabled(false);
				}
			}
		});
		
		// Both buttons stay disabled until the first result; the positive one is shown in its
		// disabled colour.
		mTvNegative.setEnabled(false);
		mTvPositive.setEnabled(false);
		mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green_enable));
	}

	/**
	 * While listening, the search icon pulses between 0.9 and 1.1 scale around its centre,
	 * restarting every 1000 ms without end. Each call starts a new animation. Once stopped, both
	 * animations are dropped and both icons are hidden.
	 */
	public void updateAnim()
	{
		if(!mStopped)
		{
			mImgSearch.setVisibility(View.VISIBLE);
            Animation searchAnimation = new ScaleAnimation(0.9f,1.1f,0.9f,1.1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            searchAnimation.setFillAfter(false);
            searchAnimation.setRepeatCount(Animation.INFINITE);
            searchAnimation.setRepeatMode(Animation.RESTART);
            searchAnimation.setDuration(1000);
            mImgSearch.startAnimation(searchAnimation);
		}
		else
		{
			mImgSearch.setAnimation(null);
			mImgSpeak.setAnimation(null);
			mImgSpeak.setVisibility(View.GONE);
			mImgSearch.setVisibility(View.GONE);
		}
	}

	public void show()
	{
		if(!mShow)
		{
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.pop_quick_snap_anim_style);
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
		}
	}

	/**
	 * Reports this class's own flag; with no dismiss listener, it follows only show() and
	 * dismiss().
	 */
	public boolean isShown()
	{
		return mShow;
	}
	
	public void setOutsideTouchable(boolean touchble)
	{
		mPopupWindow.setOutsideTouchable(touchble);
		mPopupWindow.update();
	}

	/**
	 * Animations are cleared and recognition stopped before the window closes, so no recognition
	 * keeps running after the popup is gone.
	 */
	public void dismiss()
	{
		if (mShow)
		{
			mImgSearch.setAnimation(null);
			mImgSpeak.setAnimation(null);
			mImgSpeak.setVisibility(View.GONE);
			mImgSearch.setVisibility(View.GONE);
			SpeechService.getInstance().stopRecognize();
			mPopupWindow.dismiss();
			mShow = false;
		}
	}

	/**
	 * A result equal to the signed-in user's own id is ignored entirely, leaving mStopped false. A
	 * nonzero id shows its nickname and portrait and enables both buttons. For 0, the error text
	 * is shown with only the negative (retry) button enabled. In both cases mStopped becomes true,
	 * and updateAnim then hides the search animation.
	 */
	public void setUid(int uid, int cmd)
	{
		if (uid == TopcallSettings.getInstance().getUid())
		{
			return;
		}
		mUid = uid;
		if (mUid != 0)
		{
			mRlResult.setVisibility(View.VISIBLE);
			mRlAnim.setVisibility(View.GONE);
			
			// A null nickname leaves whatever text the label already had.
			String nick = DisplayHelper.preferToRemark(mContext, mUid);
			if (nick != null)
			{
				mTvNick.setText(nick);
			}
			
			// Falls back to the default portrait when the image service returns no bitmap.
			Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, true);
			if (bmp != null)
			{
				mImgPortrait.setImageBitmap(bmp);
			}
			else
			{
				mImgPortrait.setImageResource(R.drawable.portrait_default);
			}
			
			mImgPortrait.setTag(Integer.valueOf(uid));
			// Read back by the result row's click handler to open the right user's info.
			mRlResult.setTag(Integer.valueOf(uid));
			mTvMsg.setText(R.string.str_speech_press_to_listen);
			mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
			mTvPositive.setEnabled(true);
			mTvNegative.setEnabled(true);
		}
		else
		{
			mTvNick.setText("");
			mRlResult.setVisibility(View.GONE);
			mRlAnim.setVisibility(View.VISIBLE);
			mTvMsg.setText(R.string.str_speech_error);
			mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green_enable));
			mTvPositive.setEnabled(false);
			mTvNegative.setEnabled(true);
		}
		mStopped = true;
		updateAnim();
	}

	/**
	 * Checks in order: a matched user, a network connection, and no call already in progress. Each
	 * failed check after the first shows a short centered toast and returns. On success it opens
	 * CallActivity with action "create-call" and the uid, using a fade transition. The popup is
	 * dismissed even when no active activity is found.
	 */
	private void onBtnCall()
	{
		if(mUid == 0)
		{
			return;
		}
		
		if(NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE)
		{
			Toast toast = Toast.makeText(TopcallApplication.context(), R.string.str_status_net_broken, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if (CallService.getInstance().isTalking())
		{
			Toast toast = Toast.makeText(TopcallApplication.context(), R.string.str_finish_current_call, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null)
		{
			Intent intent = new Intent(activity, CallActivity.class);
			intent.putExtra("action", "create-call");
			intent.putExtra("uid", mUid);
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		dismiss();
	}
	
	/**
	 * Calls updateAnim first, so the search pulse restarts while still listening. When voice is
	 * heard, the speaking icon pulses with a repeat count of 1, which plays it twice for 2000 ms
	 * in all. Otherwise the icon is hidden and the text switches to the recognizing message.
	 */
	public void onBeginOfSpeech(boolean voiceDetected)
	{
		updateAnim();
		if (voiceDetected)
		{
			mImgSpeak.setVisibility(View.VISIBLE);
            Animation animation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillAfter(false);
            animation.setRepeatCount(1);
            animation.setDuration(1000);
            mImgSpeak.startAnimation(animation);
		}
		else
		{
			mImgSpeak.setAnimation(null);
			mImgSpeak.setVisibility(View.GONE);
			mTvMsg.setText(mContext.getResources().getString(R.string.str_speech_recognizing));
		}
	}
}
