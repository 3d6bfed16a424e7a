/*
 * Shows a portrait image full-screen in a popup. A tap anywhere closes it, and a long press opens
 * a one-item context menu offering to save the image to the album. The class is a View only so it
 * has a context and resources and can act as the anchor for that menu; the window shown is the
 * inner mPopupWindow. mShow stops repeated show() and dismiss() calls, and the dismiss listener
 * clears it when the window closes by an outside touch.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.util.ArrayList;

public class PopupPortrait extends View
{
	/**
	 * Id of the only menu item, matched in OnMenuItemClick.
	 */
	private final int CONTEXT_MENU_ID_SAVE = 1;
	
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private ImageView mBigPortrait = null;
	private boolean mShow = false;
	private int mUid = 0;

	public PopupPortrait(Context context, View parent, Drawable drawable, int uid)
	{
		super(context);
		mContext = context;
		mParentView = parent;
		mUid = uid;
		
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflator.inflate(R.layout.view_popup_portrait, null);
		
		// Hides the content and then closes the window; show() sets the view back to VISIBLE
		// before it displays the window again.
		mView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				mView.setVisibility(View.GONE);
				dismiss();
			}
		});
		
		// Returning true consumes the long press, so the tap handler does not also close the popup
		// for the same gesture.
		mView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) 
			{
				onImageLongClick();
				return true;
			}
		});
		mBigPortrait = (ImageView)mView.findViewById(R.id.img_big_portrait);
		// Initial image; either setImageBitmap overload can replace it later, even while the popup
		// is showing.
		mBigPortrait.setImageDrawable(drawable);
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				mShow = false;
			}
		});
	}

	public void show()
	{
		if(!mShow)
		{		
			Animation animationZoomOut = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
			animationZoomOut.setDuration(1000);

			mPopupWindow.setFocusable(true);
			// Together with the background drawable, this lets a touch outside the content close
			// the window, and the dismiss listener then resets mShow.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Needed because the tap handler leaves the view GONE after closing.
			mView.setVisibility(View.VISIBLE);
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
		}
	}

	public void dismiss()
	{
		if (mShow)
		{
			mPopupWindow.dismiss();
			mShow = false;
		}
	}

	public void setImageBitmap(Bitmap bmp)
	{
		if(mBigPortrait != null)
		{
			mBigPortrait.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Takes a drawable resource id rather than a bitmap, despite sharing the overload name.
	 */
	public void setImageBitmap(int res)
	{
		if(mBigPortrait != null)
		{
			mBigPortrait.setImageResource(res);
		}
	}

	/**
	 * Builds a one-item list and shows it in a context menu anchored on this View, using this
	 * View's resources for the label.
	 */
	private void onImageLongClick()
	{
		ArrayList<TopcallContextMenuItem> menuItems = new ArrayList<TopcallContextMenuItem>();
		TopcallContextMenuItem item = new TopcallContextMenuItem(CONTEXT_MENU_ID_SAVE, this.getResources().getString(R.string.str_save_to_album));
		menuItems.add(item);
		
		TopcallContextMenu popup = new TopcallContextMenu(getContext(), this, menuItems, null);
		
		popup.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			
			@Override
			public void OnMenuItemClick(int id) {
				switch(id)
				{
				case CONTEXT_MENU_ID_SAVE:
					break;
				}
			}
		});
		popup.show();
	}
}
