/*
 * Lets the user pick pictures from the device's albums, which AlbumHelper loads as a list of
 * buckets; one bucket at a time fills the grid, and the action-bar album menu opens a popup for
 * switching. Picks are kept on each ImageItem, so they survive album switches and getSelectedPaths
 * gathers them from every bucket. With type TYPE_CHOOSE_PHOTO a bottom bar offers preview and
 * send, and send returns the picked paths to the caller. With any other type, a pick reported
 * through updateBtnStatus opens SelfPortraitEditorActivity with the caller's extras instead. The
 * activity registers itself with UIService on resume and clears it on destroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorneza.adapter.ImageBucketAdapter;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SetPhotoWallAnim;
import com.lorneza.widget.PopupImageBucket;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.album.AlbumHelper;
import com.lorneza.widget.album.ImageBucket;
import com.lorneza.widget.album.ImageItem;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshGridView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class ImageBucketActivity extends BaseActivity {

	private TopcallActionBar mActionBar = null;
	private final static int MENU_ID_ALBUM = 101;

	private ImageBucketAdapter adapterChild;
	private PullToRefreshGridView gridViewChild;

	private AlbumHelper helper;
	private List<ImageBucket> dataList;

	private List<ImageItem> imageList;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private String mFileName;

	public static final int TYPE_PHOTOWALL_UID = 1;
	public static final int TYPE_PHOTOWALL_GID = 2;
	public static final int TYPE_CHOOSE_PHOTO = 3;
	public static final int MAX_PIC_NUM = 10;

	/**
	 * Decoded from img_no_exist in initData and replaced each time the activity is created; being
	 * public static, it can be read without an instance.
	 */
	public static Bitmap bimap;

	// 需要的参数
	private int mIsPortrait = 0;
	/**
	 * Taken from the "type" extra; it decides the mode in onResume and updateBtnStatus, where 3
	 * means multi-pick with the bottom bar.
	 */
	private int mType = 0;
	private long mGid = -1;

	// 已选择的图片数量
	private int mCurrentPicNum = 0;

	private Button mBtnPreview = null;
	private Button mBtnSend = null;
	private RelativeLayout mRlBottom = null;
	
	private ImageView mImgBackground = null;
	private ViewPager mViewPager = null;

	private PopupImageBucket mPopupImage = null;
	
	/**
	 * Filled only by the send button and handed back as the "path" result extra.
	 */
	ArrayList<String> mPaths = new ArrayList<String>();
	SetPhotoWallAnim anim = null;
	// 绑定图片的移动动画
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_bucket);

		gridViewChild = (PullToRefreshGridView) findViewById(R.id.gridview_child);
		// Pulling works at both ends, and the label and icon settings are cleared for both header
		// and footer, which are the two true arguments.
		gridViewChild.setMode(PullToRefreshBase.Mode.BOTH);
		gridViewChild.getLoadingLayoutProxy(true, true).setPullLabel(null);			// 下拉刷新提示字符串
		gridViewChild.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);	// 正在刷新提示字符串
		gridViewChild.getLoadingLayoutProxy(true, true).setReleaseLabel(null);		// 释放刷新提示字符串
		gridViewChild.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);	// 刷新图标
		mBtnPreview = (Button) findViewById(R.id.btn_preview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom_action);
		mImgBackground = (ImageView) findViewById(R.id.img_big_portrait_background);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_self_info_album);
		
		// The helper is set up with the application context before initData asks it for the bucket
		// list.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		Intent intent = getIntent();
		mIsPortrait = intent.getIntExtra("isPortrait", 0);
		mFileName = intent.getStringExtra("fileName");
		mType = intent.getIntExtra("type", 0);
		mGid = intent.getLongExtra("gid", -1);
		// The order matters: initView sets the action-bar title, so initActionbar must run first,
		// and initView reads dataList, which initData fills.
		initActionbar();
		initData();
		initView();
		anim = new SetPhotoWallAnim(ImageBucketActivity.this, mViewPager, mImgBackground, ProtoMyInfo.getInstance().getUid());
		mBtnPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> mFilePaths = new ArrayList<String>();

				// 选中照片路径
				mFilePaths.addAll(getSelectedPaths());

				// 获取状态栏高度
				Rect frame = new Rect();
				// The top of the visible display frame is taken as the status bar height and
				// passed on, with a "from" marker, to the big-image viewer.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				Intent intent = new Intent(ImageBucketActivity.this, ShowBigImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("fileName", mFilePaths);
				bundle.putInt("statusBarHeight", statusBarHeight);
				bundle.putString("from", "imageBucket");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is put on the launching intent, so the caller's own extras come back
				// next to "path".
				mPaths.addAll(getSelectedPaths());
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("path", mPaths);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	// 控制手势上下的时候取消
	public void viewPagerDismiss(){
		anim.dismissPhoto();
	}

	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);

		// Menu id 101 is handled in onActionItemClicked and opens the album popup.
		mActionBar.addMenu(R.drawable.imgbucket_folder_background, getString(R.string.str_album), MENU_ID_ALBUM);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			public void onActionClicked(View v, int actionId) {
				onActionItemClicked(v, actionId);
			}
		});
		setActionBar(mActionBar);
	}

	private void onActionItemClicked(View v, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_ALBUM:
			mPopupImage.show(true);
			break;
		}
	}

	public void onResume() {
		super.onResume();
		
		UIService.getInstance().setViewId(UIService.UI_VIEW_IMAGE_BUCKET);
		UIService.getInstance().setImageBucketActivity(this);
		// Outside multi-pick mode the whole bottom bar is hidden; in that mode both buttons start
		// disabled until something is picked.
		if (mType != TYPE_CHOOSE_PHOTO) {
			// 如果不是聊天多图选择，隐藏掉发送按钮和预览按钮
			mRlBottom.setVisibility(View.GONE);
		} else {
			if (mCurrentPicNum == 0) {
				mBtnPreview.setEnabled(false);
				mBtnSend.setEnabled(false);
			}
		}
	}

	/**
	 * The picked pictures of every album, so picks made in an album left earlier count too.
	 */
	public ArrayList<String> getSelectedPaths() {
		// Walks the albums in dataList order and each album's items in order. For example, picks
		// at items 2 and 5 of album 0 and item 0 of album 1 give those three paths in that order.
		ArrayList<String> paths = new ArrayList<String>();
		for (int b = 0; b < dataList.size(); b++) {
			List<ImageItem> items = dataList.get(b).imageList;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isSelected) {
					paths.add(items.get(i).imagePath);
				}
			}
		}
		return paths;
	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
		// AlbumHelper keeps its albums, picks included, from one choice to the next; a new
		// choice starts with nothing picked.
		for (int b = 0; b < dataList.size(); b++) {
			for (ImageItem item : dataList.get(b).imageList) {
				item.isSelected = false;
			}
		}
		// With no albums the activity shows a toast and finishes, but onCreate still runs on,
		// which is why initView first checks for an empty list.
		if(dataList.size() == 0) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_no_sdcard), Toast.LENGTH_SHORT);
			finish();
		}
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.img_no_exist);
	}


	private void initView() {
		if (dataList == null || dataList.isEmpty()) {
			return;
		}

		gridViewChild.setVisibility(View.VISIBLE);

		// The first album is the one shown at start, and its bucket name becomes the title.
		imageList = dataList.get(0).imageList;
		mActionBar.setTitle(dataList.get(0).bucketName);
		initChildView();

		mPopupImage = new PopupImageBucket(this, getWindow().getDecorView(), dataList);
	}

	/**
	 * The index refers to dataList, the same list the popup was built from; the grid is rebuilt,
	 * and earlier picks stay because they live on the items.
	 */
	public void onChooseImageBucket(int idx) {
		imageList = dataList.get(idx).imageList;
		mActionBar.setTitle(dataList.get(idx).bucketName);
		initChildView();
	}

	private void initChildView() {
		gridViewChild.setVisibility(View.VISIBLE);
		// A fresh adapter is made on every album switch rather than swapping data in the old one.
		adapterChild = new ImageBucketAdapter(this, imageList);
		gridViewChild.setAdapter(adapterChild);
	}

	/**
	 * Every key, not only back, closes the screen, and returning true consumes the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setImageBucketActivity(null);
	}

	/**
	 *  更新发送按钮数量
	 * @param num
	 */
	public void updateBtnStatus(int num, String path) {
		// Outside multi-pick mode a single pick goes straight to the editor with the original
		// isPortrait, fileName, type and gid extras plus the picked path, and this screen closes.
		if (mType != TYPE_CHOOSE_PHOTO) {
			Intent intent = new Intent(ImageBucketActivity.this, SelfPortraitEditorActivity.class);
			intent.putExtra("isPortrait", mIsPortrait);
			intent.putExtra("fileName", mFileName);
			intent.putExtra("path", path);
			intent.putExtra("type", mType);
			intent.putExtra("gid", mGid);
			startActivity(intent);
			finish();
		} else {
			mCurrentPicNum = num;
			// Counts from 1 to MAX_PIC_NUM (10) enable both buttons and label send with the count,
			// for example "(3)"; a count of 0 or above 10 disables them.
			if (num > 0 && num <= MAX_PIC_NUM) {
				mBtnPreview.setEnabled(true);
				mBtnSend.setEnabled(true);
				mBtnSend.setText(getString(R.string.str_send) + "(" + num + ")");
			} else {
				mBtnPreview.setEnabled(false);
				mBtnSend.setEnabled(false);
			}
		}
	}
	
	/**
	 * The fixed message states the same limit of 10 as MAX_PIC_NUM.
	 */
	public void notifyChooseTooMuch() {
		PopupUI.getInstance().showToast(this, "最多选择10张图片", Toast.LENGTH_SHORT);
	}
}
