/*
 * Pages through full-size images given as local file paths. For chat-log sources ("buddyLog" or
 * "groupLog"), each page looks up a local big-picture file by name and by the direction flag in
 * `mImgDir`. It then shows that file, or a missing-image placeholder, or the given path while a
 * download is requested. For "imageBucket", the path is shown directly. Every image loads through
 * Universal Image Loader with the shared `mOptions`. A tap calls the activity's `full()`, and a
 * long press opens a menu whose one entry saves the image to the album.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorneza.activity.ShowBigImageActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowBigImageViewPagerAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater mInflater;
	private ArrayList<String> mImgs;
	private String mFrom = null;
	/**
	 * Maps each path to its direction flag, where 1 means isLeft. For log sources every path must
	 * be present, or unboxing the null value throws.
	 */
	private HashMap<String, Integer> mImgDir = new HashMap<>();
	/**
	 * Captured once in the constructor, so later network changes do not affect the download
	 * decision.
	 */
	private boolean isWifi = true;
	private static final int CONTEXT_MENU_ID_SAVE = 1;

	public ShowBigImageViewPagerAdapter(Context context,ArrayList<String> imgs,String from,HashMap<String, Integer> imgDir) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImgs = imgs;
		mFrom = from;
		mImgDir = imgDir;
		// network type 1 is Wi-Fi
		isWifi = NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_WIFI;

		// Caches in memory and on disk. `RGB_565` uses two bytes per pixel instead of four, which
		// halves bitmap memory at the cost of alpha.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return mImgs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, because `instantiateItem` returns the view it
		// adds.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pairs with the `addView` in `instantiateItem`, so each page's view leaves the pager once
		// it is destroyed.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(final View container, final int position) {

		// Since `getCount` equals the list size, positions stay below it and the modulo leaves
		// them unchanged. Example: with three images, position 2 gives index 2.
		String filePath = mImgs.get(position % mImgs.size());
		// Example: "/a/b/c.jpg" gives "c.jpg". A path with no slash gives the whole string,
		// because `lastIndexOf` returns -1.
		String picName = filePath.substring(filePath.lastIndexOf("/")+1);

		View view = mInflater.inflate(R.layout.view_show_big_image_view_pager_item, null);
		ImageView mImage = (ImageView) view.findViewById(R.id.img_show_big_image_view_pager_item);

		// Any other `mFrom` value leaves the image empty but still attaches both listeners. A null
		// `mFrom` throws here.
		if(mFrom.equals("buddyLog") || mFrom.equals("groupLog")){

			boolean isLeft = (1 == mImgDir.get(filePath));
			String inputFile = ImageService.getInstance().getBigPicFilePath(picName, isLeft);	
			// With no local big picture, the given path is shown. A download is requested only for
			// left images, or for any image on Wi-Fi.
			if(inputFile == null){
				showBigImage(mImage, filePath);
				if(isLeft || isWifi){
					LoginService.getInstance().downloadIMBigPic(filePath);
				}
			}else{
				File file=new File(inputFile);
				// A known path whose file no longer exists shows the placeholder instead of
				// loading.
				if(file.exists()){
					showBigImage(mImage, inputFile);
				}else{
					mImage.setImageResource(R.drawable.img_no_exist);
				}
			}
		}else if(mFrom.equals("imageBucket")){
			showBigImage(mImage, filePath);
		}

		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBigImageActivity activity = UIService.getInstance().getShowBigImageActivity();
				if (activity != null){
					activity.full();
				}
			}
		});

		mImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// `container` is passed as the menu's anchor view.
				onImageLongClick(container,position);
				return true;
			}
		});

		mImage.setTag(picName);
		((ViewPager) container).addView(view,0);
		return view;
	}

	private void onImageLongClick(View parent, final int position) {
		ArrayList<TopcallContextMenuItem> items = new ArrayList<TopcallContextMenuItem>();
		items.add(new TopcallContextMenuItem(CONTEXT_MENU_ID_SAVE, mContext.getResources().getString(R.string.str_save_to_album)));

		TopcallContextMenu menu = new TopcallContextMenu(mContext, parent, items, null);
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {

			@Override
			public void OnMenuItemClick(int id) {
				if (id == CONTEXT_MENU_ID_SAVE){
					String path;
					if(mFrom.equals("buddyLog") || mFrom.equals("groupLog")){
						String filePath = mImgs.get(position);
						String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
						// This lookup passes the image's own isLeft; when it yields null, the
						// original path is saved.
						boolean isLeft = (1 == mImgDir.get(filePath));
						String inputFile = ImageService.getInstance().getBigPicFilePath(fileName, isLeft);	
						if(inputFile == null){
							path=filePath;
						}else{
							path= inputFile;
						}
					}else{
						// For "imageBucket" and any other source, the listed path is saved as it
						// is.
						path = mImgs.get(position);
					}
					ImageService.getInstance().saveImageToAlbum(mContext, path);
				}
			}
		});
		menu.show();
	}

	private DisplayImageOptions mOptions;
	private void showBigImage(ImageView mImg, String uri){
		uri = "file://" + uri;
		ImageLoader.getInstance().displayImage(uri, mImg, mOptions, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Without a cause message, the log shows the word "null".
				String reason = "null";
				if (   failReason.getCause() != null
						&& failReason.getCause().getMessage() != null)
				{
					reason = failReason.getCause().getMessage();
				}
				ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri=" + imageUri + ", "+ reason);
				// On failure the target view gets the missing-image placeholder.
				ImageView img = (ImageView)view;
				if (img != null)
				{
					img.setImageResource(R.drawable.img_no_exist);
				}
			}
		});
	}

}
