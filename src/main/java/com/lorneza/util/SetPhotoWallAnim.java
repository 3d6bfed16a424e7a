/*
 * Animates a full-screen photo pager over a black backdrop. showBigPhoto fills the ViewPager with
 * an AlbumViewPagerAdapter, zooms it in from the touch point and fades the backdrop in.
 * refreshViewPager swaps a newly loaded bitmap into the page tagged with its file name.
 * dismissPhoto plays the reverse and drops the adapter once the fade-out ends, and the uid or gid
 * given at construction chooses the adapter constructor.
 */
package com.lorneza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lorneza.adapter.AlbumViewPagerAdapter;
import com.lorneza.image.ImageService;

import java.util.ArrayList;

public class SetPhotoWallAnim {
	private ViewPager mViewPager;
	private ImageView mImgBackground;
	private Context mContext = null;
	private ArrayList<String> mImgs = null;
	private int mCurrentItem = 0;
	private AlbumViewPagerAdapter mAdapter;
	private float mTouchX,mTouchY;
	private int mScreenH;
	private int mUid;
	private long mGid;
	
	public SetPhotoWallAnim(Context context, ViewPager viewPager, ImageView imgBackground, int uid) 
	{
		mContext = context;
		mViewPager = viewPager;
		mImgBackground = imgBackground;
		mUid = uid;
		WindowManager wManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// Screen height is read once here and later divides the touch Y to get the vertical pivot.
		mScreenH = wManager.getDefaultDisplay().getHeight();
	}

	public SetPhotoWallAnim(Context context, ViewPager viewPager, ImageView imgBackground, long gid) 
	{
		mContext = context;
		mViewPager = viewPager;
		mImgBackground = imgBackground;
		mGid = gid;
		WindowManager wManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mScreenH = wManager.getDefaultDisplay().getHeight();
	}

	public void showBigPhoto(ArrayList<String> imgs, int currentImagePos, float touchX,float touchY, boolean hasSmallImg, String filePath, String smallFilePath) {
		mImgs = imgs;
		mCurrentItem = currentImagePos;
		// A touch of exactly (0, 0) is treated as no touch, and the screen centre becomes the
		// pivot.
		if (touchX==0.0f && touchY==0.0f) {
			mTouchY = PhoneHelper.getPhoneHeight(mContext)/2;
			mTouchX = PhoneHelper.getPhoneWidth(mContext)/2;
		} else {
			mTouchX = touchX;
			mTouchY = touchY;
		}
		mViewPager.setVisibility(View.VISIBLE);
		
		// mUid stays 0 after the gid constructor, so that instance gets the gid adapter; a uid
		// constructor given 0 also takes this branch, with mGid still 0.
		if (mUid==0)
			mAdapter = new AlbumViewPagerAdapter(mContext, mImgs, mGid, hasSmallImg, filePath, smallFilePath);
		else
			mAdapter = new AlbumViewPagerAdapter(mContext, mImgs, mUid, hasSmallImg, filePath, smallFilePath);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mCurrentItem);
		
		// Pivots are fractions: X is the touch X over the pager width, and Y is the touch Y over
		// the screen height. A touch at 540 on a 1080-wide pager gives an X pivot of 0.5.
		Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, mTouchX/mViewPager.getWidth(), Animation.RELATIVE_TO_PARENT,  mTouchY/mScreenH);
		animation.setFillAfter(true);
		animation.setDuration(250);
		mViewPager.setAnimation(animation);
		
		Animation alphaAnimation = new AlphaAnimation(0f, 1.0f); 
		alphaAnimation.setDuration(250);

		mImgBackground.setVisibility(View.VISIBLE);
		mImgBackground.setBackgroundColor(0xFF000000);
		mImgBackground.setAnimation(alphaAnimation);
		alphaAnimation.setFillAfter(true);
	}
	
	public void refreshViewPager(String filename) {
		if (mViewPager.getVisibility()==View.VISIBLE) {
			ImageView iv = (ImageView)mViewPager.findViewWithTag(filename);
			Bitmap bmp = ImageService.getInstance().getImage(filename);
			if (bmp != null && iv != null) {
			    // The old bitmap is recycled only after the new one is set, so this view has
			    // stopped drawing it.
			    BitmapDrawable oldBmp = (BitmapDrawable)iv.getDrawable();
				iv.setImageBitmap(bmp);
				
				if (oldBmp!=null && oldBmp.getBitmap()!=null) {
				    oldBmp.getBitmap().recycle();
				}
			}
		}
	}
	
	public void dismissPhoto() {
		Animation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, mTouchX/mViewPager.getWidth(), Animation.RELATIVE_TO_SELF, mTouchY/mScreenH);
		animation.setFillAfter(true);
		animation.setDuration(250);
		mViewPager.setAnimation(animation);
		mViewPager.setVisibility(View.INVISIBLE);
		
		Animation alphaAnimation = new AlphaAnimation(1f, 0f); 
		alphaAnimation.setDuration(250);
		alphaAnimation.setFillAfter(true);
		mImgBackground.setAnimation(alphaAnimation);
		
		mImgBackground.setVisibility(View.INVISIBLE);
		mImgBackground.setClickable(false);
		mImgBackground.setLongClickable(false);
		
		// Detaching the adapter after the fade ends releases the pages, and the next showBigPhoto
		// installs a fresh adapter.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mViewPager.setAdapter(null);
			}
			
		});
	}
}
