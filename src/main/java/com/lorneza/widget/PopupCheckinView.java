/*
 * A check-in popup that shows the user's current address and a map image, and forwards the confirm
 * and cancel taps to whichever screen is active. Building it starts a location query.
 * onGetLocation fills in the address and asks for a map image for the coordinates, and
 * onGetLbsMapRes decodes that image, sizes the map view and enables the check-in button. Both
 * buttons post to the active activity's UI thread and call onCheckinOK or onCheckinCancel on the
 * main frame or on the check-in activity, depending on UIService's current view id. The class
 * extends PopupWindow but shows a separate inner window, and its overridden dismiss and
 * setOutsideTouchable act on that inner window.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.image.ImageService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLbsInfo;
import com.syrotix.R;

public class PopupCheckinView extends PopupWindow{
	/**
	 * show() displays this inner window, not the PopupWindow this class extends.
	 */
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private View mParentView = null;
	private TextView mTxtAddr = null;
	private ImageView mImgMap = null;
	
	private TextView mBtnCancel = null;
	private TextView mBtnOK = null;
	
	/**
	 * Set only once, from the first accepted location that has a city; later locations leave it as
	 * it is.
	 */
	private String mStatus = null;
	private String mAddr = null;
	/**
	 * Guards show and dismiss so that repeated calls do not show or dismiss the inner window
	 * twice.
	 */
	private boolean mShow = false;
	
	private Context mContext = null;
	
	public PopupCheckinView(Context context, View parent) {
		super(context);
		mParentView = parent;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_popup_checkin, null);
		
		mTxtAddr = (TextView)mView.findViewById(R.id.tv_addr);
		mImgMap = (ImageView)mView.findViewById(R.id.iv_map);
		
		mBtnCancel = (TextView) mView.findViewById(R.id.tv_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity activity = UIService.getInstance()
						.getActiveActivity();
				// With no active activity the tap does nothing.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int viewId = UIService.getInstance().getViewId();
							// For view ids other than these two cases, the tap is ignored.
							switch (viewId) {
							case UIService.UI_VIEW_MAIN_FRAME:
								MainFrame mf = UIService.getInstance()
										.getMainFrame();
								if (mf != null) {
									mf.onCheckinCancel();
								}
								break;
							case UIService.UI_VIEW_CHECKIN:
								CheckinActivity ca = UIService.getInstance()
								.getCheckinActivity();
								if(ca!=null){
									ca.onCheckinCancel();
								}
								break;
							}
						}
					});
				}
			}
		});
		
		mBtnOK = (TextView) mView.findViewById(R.id.tv_checkin);
		// Stays disabled until onGetLbsMapRes decodes a map image.
		mBtnOK.setEnabled(false);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProtoLbsInfo lbsInfo = LbsService.getInstance().getLbsInfo();
				// A zero in either coordinate counts as no fix. For example lat 0 with a non-zero
				// lot still shows the network toast and stops here.
				if(lbsInfo==null||lbsInfo.lat==0||lbsInfo.lot==0){
					Toast toast = Toast.makeText(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.str_net_broken), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int viewId = UIService.getInstance().getViewId();
							switch (viewId) {
							case UIService.UI_VIEW_MAIN_FRAME:
								MainFrame mf = UIService.getInstance()
										.getMainFrame();
								if (mf != null) {
									mf.onCheckinOK();
								}
								break;
							case UIService.UI_VIEW_CHECKIN:
								CheckinActivity ca = UIService.getInstance()
								.getCheckinActivity();
								if(ca!=null){
									ca.onCheckinOK();
								}
								break;
							}
						}
					});
				}
			}
		});
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The query started here is stopped in dismiss().
		LbsService.getInstance().queryLocation();
	}
	public void show() {
		if(!mShow){
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);//点击外部popupwindow
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.pop_quick_snap_anim_style);
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
		}
	}
	@Override
	public void setOutsideTouchable(boolean outside){
		mPopupWindow.setOutsideTouchable(outside);
		// update() applies the changed flag to a window that is already showing.
		mPopupWindow.update();
	}
	@Override
	public void dismiss(){
		// The location query is stopped even when the popup was never shown.
		LbsService.getInstance().stopQueryLocation();
		if(mShow){
			mPopupWindow.dismiss();
			mShow = false;
		}
	}
	public void onGetLocation(ProtoLbsInfo info){
		// Results without coordinates or an address are dropped, so the view keeps the previous
		// address and no map is requested.
		if(info==null||info.lat==0||info.lot==0||info.address==null||info.address.length()==0){
			return;
		}
		if((mStatus==null||mStatus.length()==0)&&info.city!=null){
			mStatus = TopcallApplication.context().getResources().getString(R.string.str_lbs_at)+info.city;
		}
		mAddr = info.address;
		mTxtAddr.setText(mAddr);
		
		int uid = TopcallSettings.getInstance().getUid();
		// For uid 1234 this gives "1234_lbs.png", which ImageService then turns into a full file
		// path.
		String pngName = Integer.toString(uid)+"_lbs"+".png";
		pngName = ImageService.getInstance().getLbsImagePath(pngName);
		LoginService.getInstance().downloadLbsMap(uid, pngName, info.lat, info.lot);
	}
	
	/**
	 * The file is decoded directly from the path. If it can't be decoded, nothing changes and
	 * check-in stays disabled.
	 */
	public void onGetLbsMapRes(String png){
		Bitmap bitmap = BitmapFactory.decodeFile(png);
		if(bitmap!=null){
			if(UIService.getInstance().getViewId() == UIService.UI_VIEW_CHECKIN){
				CheckinActivity ca = UIService.getInstance().getCheckinActivity();
				ca.deletTimer();
			}
			// Check-in is enabled only after a map has been decoded.
			mBtnOK.setEnabled(true);
			mBtnOK.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
			int width = bitmap.getWidth();  
			int height = bitmap.getHeight();
			
			float dimen = mContext.getResources().getDimension(R.dimen.width_300dp);
			// The height is scaled to keep the aspect ratio at the 300dp width. For example, a
			// 600x400 bitmap with the dimension at 900 px gives 400*900/600 = 600 px.
			int destHeight = (int) (height*dimen/width);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgMap.getLayoutParams();
			params.height = destHeight;
			mImgMap.setLayoutParams(params);
			mImgMap.setImageBitmap(bitmap);
		}
	}
	/**
	 * Changes only the shown text; mAddr keeps the last located address.
	 */
	public void setAddress(String addr){
		mTxtAddr.setText(addr);
	}
}
