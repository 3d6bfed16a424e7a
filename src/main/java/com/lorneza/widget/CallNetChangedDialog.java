/*
 * Builds a full-screen popup that reports a network change during a call and offers two buttons.
 * The constructor inflates the layout and wires both buttons, setNetMessage fills the text, and
 * show() displays the popup centered over the parent view. A button tap reports that button's id
 * to the optional listener and then dismisses the popup.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotix.R;

public class CallNetChangedDialog extends View{

	/**
	 * Called with ID_IGNORE_BTN or ID_FINISH_BTN for the button that was tapped.
	 */
	public interface OnBtnClickListener{
		
		void onBtnClick(final int iId);
	}
	
	// 稍候提醒
	public static final int ID_IGNORE_BTN = 0;  
	// 挂断视频
	public static final int ID_FINISH_BTN = 1;
	
	private OnBtnClickListener mListener = null;
	
	private PopupWindow mPopupWindow = null;
	private View 		mView		 = null;
	private Context 	mContext 	 = null;
	private View 		mParentView  = null;
	
	private TextView 	mTvMessage  = null;
	private TextView 	mTvIgnore  = null;
	private TextView 	mTvFinish = null;
	
	public CallNetChangedDialog(Context context, View parent)
	{
		super(context);
		this.mContext = context;
		this.mParentView = parent;
		LayoutInflater inflater = ( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mView = inflater.inflate(R.layout.view_call_net_changed_dialog, null );
		mTvMessage = (TextView) mView.findViewById(R.id.notify_message);
		mTvIgnore = (TextView) mView.findViewById(R.id.tv_ignore);
		mTvFinish = (TextView) mView.findViewById(R.id.tv_finish);
		mPopupWindow = new PopupWindow( mView, LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT );
		
		
		// Each button's id is stored as its tag and read back in the click handler, so both
		// handlers share the same body.
		mTvIgnore.setTag(ID_IGNORE_BTN);
		mTvIgnore.setOnClickListener( new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Integer iId = (Integer) v.getTag();	
				// The listener is optional; the popup is dismissed whether or not one is set.
				if( mListener != null )
				{
					mListener.onBtnClick( iId );
				}
				
				dismiss();
			}
		});
		
		mTvFinish.setTag(ID_FINISH_BTN);
		mTvFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();	
				if( mListener != null )
				{
					mListener.onBtnClick( iId );
				}
				
				dismiss();
			}
		});
	}
	
	public void dismiss()
	{
		if( mPopupWindow != null )
		{
			mPopupWindow.dismiss();
		}
	}
	
	public void show()
	{
		// The popup takes no focus and is not outside-touchable, so it stays up until a button or
		// dismiss() closes it.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable( new BitmapDrawable() );
		
		mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0); 
	}
	
	public void setOnBtnClickListener(final OnBtnClickListener listener)
	{
		mListener = listener;
	}
	
	public void setNetMessage(final String strMessage)
	{
		// The text is the prefix string, the caller's network text and the suffix string joined in
		// that order.
		StringBuilder notifyMessage = new StringBuilder();
		notifyMessage.append(mContext.getString(R.string.str_call_current_net_is));
		notifyMessage.append(strMessage);
		notifyMessage.append(mContext.getString(R.string.str_call_if_finish_video));
		
		mTvMessage.setText(notifyMessage.toString());
	}

	
}
