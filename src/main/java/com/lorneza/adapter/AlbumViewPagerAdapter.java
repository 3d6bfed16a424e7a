/*
 * Backs a ViewPager that shows a list of image file names one page at a time. Each page is
 * inflated from a layout with the picture, a full-size background view and an "n/total" counter.
 * The picture comes from a full-size file, falling back to a small copy while a download is
 * requested, or from a resized lookup when there are no small copies. A tap on the background asks
 * UIService which screen is current and dismisses that screen's pager. A long press opens a
 * one-item menu that saves the page's image to the album.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.BbsCreateActivity;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.ImageBucketActivity;
import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.image.ImageService;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.util.ArrayList;

public class AlbumViewPagerAdapter extends PagerAdapter{


	/**
	 * File names, one per page; getCount and the counter text both use its size.
	 */
	ArrayList<String> mImgs;
	Context mContext;
	/**
	 * Stays 0 when the group-id constructor is used, which makes downloads go by mGid instead.
	 */
	int mUid;
	long mGid;

	LayoutInflater mInflater;
	
	/**
	 * When true, pages look in mFilePath first and then in mSmallFilePath; when false, neither
	 * path is read.
	 */
	private boolean mHasSmallImg = false;
	private String mFilePath = null;
	private String mSmallFilePath = null;
	
	private static final int CONTEXT_MENU_ID_SAVE = 1;
	
	public AlbumViewPagerAdapter(Context cx, ArrayList<String> imgs, int uid, boolean hasSmallImg, String filePath, String smallFilePath){
		mImgs = imgs;
		mContext = cx;
		mInflater = LayoutInflater.from(mContext);
		mUid = uid;
		mHasSmallImg = hasSmallImg;
		mFilePath = filePath;
		mSmallFilePath = smallFilePath;
	}
	
	public AlbumViewPagerAdapter(Context cx, ArrayList<String> imgs, long gid, boolean hasSmallImg, String filePath, String smallFilePath){
		mImgs = imgs;
		mContext = cx;
		mInflater = LayoutInflater.from(mContext);
		mGid = gid;
		mHasSmallImg = hasSmallImg;
		mFilePath = filePath;
		mSmallFilePath = smallFilePath;
	}
	
	@Override
	public int getCount() {
		return mImgs.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(final View container, int position) {
		
		int count = getCount();
		final int pos = position;
		
		// The ViewPager only asks for positions below getCount, so the modulo leaves the position
		// unchanged.
		String  fileName = mImgs.get(position%count);

		View albumView = mInflater.inflate(R.layout.view_album_viewpager_item, null);
		ImageView mImage = (ImageView)albumView.findViewById(R.id.iv_album_viewpager_item);
		ImageView mImgBackground = (ImageView) albumView.findViewById(R.id.iv_album_viewpager_item_background);
		
		TextView tvNum = (TextView) albumView.findViewById(R.id.tv_album_viewpager_item);
		// One-based counter: the third of ten images shows 3/10.
		tvNum.setText(new StringBuilder().append(pos+1).append("/").append(mImgs.size()).toString());
		
		// The background is stretched to fill the whole page, so taps and long presses anywhere on
		// it reach the listeners set below.
		ViewGroup.LayoutParams para = mImgBackground.getLayoutParams();
		para.height = ViewGroup.LayoutParams.MATCH_PARENT;
		para.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mImgBackground.setLayoutParams(para);

		Bitmap bmp = null;
		// The full-size file is tried first. On a miss, the small copy is shown for now and a
		// download is requested under the owner id: the group id when mUid is 0, the user id
		// otherwise.
		if(mHasSmallImg){
			bmp = ImageService.getInstance().getImage(mFilePath, fileName);
			
			if(null == bmp){

				bmp = ImageService.getInstance().getImage(mSmallFilePath, fileName);
				
				if(0 == mUid){
					ImageService.getInstance().downloadImage(mGid, fileName, 0);
				}else{
					ImageService.getInstance().downloadImage(mUid, fileName, 0);
				}
				
			}
		}else{
			// Without small copies, the file name is handed to ImageService for a resized bitmap.
			bmp = ImageService.getInstance().revitionImageSize(fileName); 
		}
		
		// Captured before the new bitmap is set, so that its bitmap can be recycled once it is
		// replaced.
		BitmapDrawable oldBmp = (BitmapDrawable) mImage.getDrawable();
		
		// A null result leaves the layout's own drawable in place.
		if(null != bmp){
			mImage.setImageBitmap(bmp);
		}
		
		if(null != oldBmp && null != oldBmp.getBitmap()){
			oldBmp.getBitmap().recycle();
		}
		
		mImgBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onImgClick();
			}
		});
		
		mImgBackground.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// pos is the position as the pager gave it, so the save menu reads mImgs at that
				// index.
				onImageLongClick(container, pos);
				return true;
			}
		});
		
		// The file name is kept as the image view's tag.
		mImage.setTag(fileName);
		((ViewPager)container).addView(albumView,0);
		
		return albumView;
	}
	/**
	 * Only the five listed screens are handled; any other view id does nothing.
	 */
	private void onImgClick() {
		switch (UIService.getInstance().getViewId()) {
		case UIService.UI_VIEW_SELF_INFO:{
			SelfInfoActivity activity = UIService.getInstance().getSelfInfoActivity();
			activity.viewPagerDismiss();
		}
			break;
		case UIService.UI_VIEW_PUB_GROUP_INFO:{
			PubGroupInfoActivity pubGroupInfoActivity = UIService.getInstance().getPubGroupInfoActivity();
			pubGroupInfoActivity.viewPagerDismiss();
		}
			break;
		case UIService.UI_VIEW_BUDDY_INFO:{
			BuddyInfoActivity buddyInfoActivity = UIService.getInstance().getBuddyInfoActivity();
			buddyInfoActivity.viewPagerDismiss();
		}
			break;
		case UIService.UI_VIEW_BBS_CREATE:{
			BbsCreateActivity bbsCreateActivity = UIService.getInstance().getBbsCreateActivity();
			bbsCreateActivity.viewPagerDismiss();
		}
			break;
		case UIService.UI_VIEW_IMAGE_BUCKET:{
			ImageBucketActivity imageBucketActivity = UIService.getInstance().getImageBucketActivity();
			imageBucketActivity.viewPagerDismiss();
		}
			break;			
		default:
			break;
		}
		
	}

	/**
	 * Builds a fresh menu anchored on the pager on each long press. Choosing the save item copies
	 * that position's image into the album through ImageService.
	 */
	private void onImageLongClick(View parent, final int position) {
		ArrayList<TopcallContextMenuItem> items = new ArrayList<TopcallContextMenuItem>();
		items.add(new TopcallContextMenuItem(CONTEXT_MENU_ID_SAVE, mContext.getResources().getString(R.string.str_save_to_album)));
		
		TopcallContextMenu menu = new TopcallContextMenu(mContext, parent, items, null);
		
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {

			@Override
			public void OnMenuItemClick(int command) {
				if(CONTEXT_MENU_ID_SAVE ==command){
					ImageService.getInstance().saveImageToAlbum(mContext, mImgs.get(position));
				}
			}
		});
		menu.show();
	}
}
