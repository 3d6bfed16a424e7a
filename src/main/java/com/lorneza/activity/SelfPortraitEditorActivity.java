/*
 * Lets the user rotate a picked picture, try filter previews on it, then crop it and save it as a
 * photo-wall image for the current user or for a group. onCreate reads the launch extras and
 * decodes the source bitmap. It then builds one row item per FilterType and starts a background
 * thread whose filter results reach the UI thread through handler. Rotate and filter actions each
 * replace the bitmap shown in mClipImageView, while mDegrees keeps the running rotation so a
 * filter image made from the unrotated source can be turned to match. Save runs on an AsyncTask
 * that clips, scales to 640 px wide, JPEG-compresses, writes the file and records it through
 * ImageService.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.image.ImageService;
import com.lorneza.image.editor.ImageUtils;
import com.lorneza.image.editor.ImageUtils.FilterType;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.Log;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.portrait.ClipImageView;
import com.syrotix.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class SelfPortraitEditorActivity extends BaseActivity {
	/**
	 * Target width in pixels of the saved picture; changePortrait scales the clipped bitmap so its
	 * width equals this, and the height follows by the same factor.
	 */
	private final int PORTRAIT_UPLOAD_SIZE = 640;// 换头像的大小
	private final int MAX_FILE_SIZE = 30 * 1024 * 1024;

	private final int DELAY_ONE_SEC = 100;

	private TopcallActionBar mActionBar = null;
	private ImageView mImageViewRotateLeft = null;
	private ImageView mImageViewRotateRight = null;
	private final int MENU_ID_SAVE = 100;
	private ClipImageView mClipImageView;
	/**
	 * Value of the "isPortrait" extra, copied into the record only when savePortrait finds no
	 * existing image.
	 */
	private int mImgIsPortrait = 0;
	private String mImgPath = null;
	/**
	 * One of the TYPE_ constants from the "type" extra; it chooses the lookup, the file name
	 * pattern and the thumbnail call in savePortrait.
	 */
	private int mType = 0;
	/**
	 * Group id from the "gid" extra, read only for TYPE_PHOTOWALL_GID; -1 when the extra is
	 * absent.
	 */
	private long mGid = 0;
	public static final int TYPE_PHOTOWALL_UID = 1;
	public static final int TYPE_PHOTOWALL_GID = 2;
	public static final int TYPE_CHOOSE_PHOTO = 3;
	private LinearLayout mLLEditor = null;
	/**
	 * Decoded picture that every filter preview is computed from; no rotation is ever applied to
	 * it.
	 */
	private Bitmap sourceBmp;
	/**
	 * Filter whose row item shows the chosen marker, so the next click can hide that marker.
	 */
	private FilterType lastChoosed = null;
	private int width = 0;
	private int height = 0;
	private int length = 0;
	private int margin = 0;
	private float marginBottom = 0;
	/**
	 * Sum of all rotation button steps, e.g. right, right, left gives 90; it is applied whole when
	 * a filter image replaces the view.
	 */
	private float mDegrees = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_portrait);
		initActionbar();
		mImageViewRotateRight = (ImageView)findViewById(R.id.img_set_portrait_rotate_right);
		mImageViewRotateLeft = (ImageView)findViewById(R.id.img_set_portrait_rotate_left);
		mClipImageView = (ClipImageView)findViewById(R.id.img_self_portrait);
		mLLEditor = (LinearLayout) findViewById(R.id.ll_editor_portrait);
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 0);
		// Only a group photo wall reads the gid extra; the choose-photo type is logged and finish
		// is requested.
		switch (mType) {
		case TYPE_PHOTOWALL_GID:
			mGid = intent.getLongExtra("gid", -1);
			break;
		case TYPE_CHOOSE_PHOTO:
			ProtoLog.error("SelfPortraitEdtor,onCreate,mType=TYPE_CHOOSE_PHOTO");
			finish();
			break;
		}
		mfileName = intent.getStringExtra("fileName");
		mImgIsPortrait = intent.getIntExtra("isPortrait", 0);
		mImgPath = intent.getStringExtra("path");

		try {
			// A file path is decoded through ImageService.revitionImageSize; without one the
			// bitmap is taken from the Parcelable "photo" extra.
			if (mImgPath != null) {
				sourceBmp = ImageService.getInstance().revitionImageSize(
						mImgPath);
			} else {
				sourceBmp = getIntent().getParcelableExtra("photo");
			}

			// A null bitmap and a thrown exception end the same way: a "pick image failed" toast
			// and finish.
			if (sourceBmp == null) {
				PopupUI.getInstance().showToast(
						this,
						getString(R.string.str_pick_image_failed),
						Toast.LENGTH_SHORT);
				finish();
			} else {
				mClipImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mClipImageView.setImageBitmap(sourceBmp);
				mClipImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		} catch (Exception e) {
			ProtoLog.error("SelfPortraitEditor.onCreate,ex="+e.getMessage());
			PopupUI.getInstance().showToast(
					this,
					getString(R.string.str_pick_image_failed),
					Toast.LENGTH_SHORT);
			finish();
		}
		// Each press turns the shown bitmap a quarter turn, right positive and left negative, and
		// adds that step to mDegrees.
		mImageViewRotateRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setImageRotate(90f);
			}
		});

		mImageViewRotateLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setImageRotate(-90f);
			}
		});

		// Items are added before loading starts so that setEffectsBitmap, which finds an item by
		// its FilterType tag, has a view to fill for each message.
		for (int i = 0; i < ImageUtils.FilterType.values().length; i++) {
			mLLEditor.addView(getImageView(i));
		}
		loading();

		// Crop-square geometry: side length is 4/5 of the screen width and the side margin 1/10 of
		// it. For example, width 1080 gives length 864 and margin 108, so the square spans 108 to
		// 972 horizontally, and it sits marginBottom above the screen bottom.
		width = PhoneHelper.getPhoneWidth(this);
		height = PhoneHelper.getPhoneHeight(this);
		length = width * 4 / 5;
		margin = width / 10;
		marginBottom = getResources().getDimension(R.dimen.margin_114dp);
	}

	/**
	 * Hides the chosen marker on each row item whose tag equals the given filter; the tags are the
	 * FilterType values set in getImageView.
	 */
	private void clearLastChoosed(FilterType filterType) {
		for (int i = 0; i < mLLEditor.getChildCount(); i++) {
			View view = mLLEditor.getChildAt(i);
			FilterType ft = (FilterType) view.getTag();
			if (ft != null && ft.equals(filterType)) {
				view.findViewById(R.id.rl_effect_choosed).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the UI thread with what equal to the FilterType ordinal sent by loading. The bitmap
	 * becomes both the thumbnail and the ImageView's tag, and a click shows that tag full size, so
	 * a click on the item does nothing until this has run.
	 */
	private void setEffectsBitmap(int what, Bitmap bmp) {
		FilterType filterType = FilterType.values()[what];

		for (int i = 0; i < mLLEditor.getChildCount(); i++) {
			View view = mLLEditor.getChildAt(i);
			FilterType ft = (FilterType) view.getTag();
			if (ft != null && ft.equals(filterType)) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img_editor_portrait_item);
				imageView.setImageBitmap(bmp);
				imageView.setTag(bmp);

				TextView textView = (TextView) view.findViewById(R.id.tv_editor_portrait_item);
				textView.setText(ImageUtils.getImageEffectsText(filterType, this));
			}
		}
	}

	/**
	 * Computes each filter's image from sourceBmp off the UI thread, in enum order, and sends one
	 * message per filter; views are changed only from handler.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < FilterType.values().length; i++) {
					Message message = new Message();
					message.what = i;
					message.obj = ImageUtils.getImageEffects(FilterType.values()[i], sourceBmp, SelfPortraitEditorActivity.this);
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may change
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setEffectsBitmap(msg.what, (Bitmap) msg.obj);
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the row item for the filter at this ordinal; position 0 starts marked as chosen and
	 * sets lastChoosed to SOURCE.
	 */
	private View getImageView(int position) {
		final FilterType filterType = FilterType.values()[position];
		View view = LayoutInflater.from(this).inflate(R.layout.view_editor_portrait_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_editor_portrait_item);
		TextView textView = (TextView) view.findViewById(R.id.tv_editor_portrait_item);
		RelativeLayout layoutChoosed = (RelativeLayout) view.findViewById(R.id.rl_effect_choosed);

		if (position == 0) {
			layoutChoosed.setVisibility(View.VISIBLE);
			lastChoosed = FilterType.SOURCE;
		}

		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (lastChoosed != null) {
					clearLastChoosed(lastChoosed);
				}

				// The tag stays null until the preview bitmap arrives. The old display rect's
				// center is taken before the swap so the new image can be put at the same spot.
				// The new image is rotated by the whole mDegrees because previews come from the
				// unrotated source.
				if (v.getTag() != null) {
					RectF rectF = mClipImageView.getDisplayRect(mClipImageView
							.getImageMatrix());
					mClipImageView.setImageBitmap((Bitmap) v.getTag());
					setImageRotate(mDegrees, (rectF.left + rectF.right) / 2,
							(rectF.top + rectF.bottom) / 2);
					layoutChoosed.setVisibility(View.VISIBLE);
					lastChoosed = (FilterType) view.getTag();
				}
			}
		});
		view.setTag(filterType);
		return view;
	}

	/**
	 * Queries the content URI and returns the value of the first column named "_data", logging
	 * each column name and value it reads up to that point; returns null when no column has that
	 * name.
	 */
	private String getLocalImagePath(Uri mUri) {
		String img_path = null;
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(mUri, null, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			ProtoLog.log("name="+cursor.getColumnName(i)+"    value= "+cursor.getString(i));
			if ((cursor.getColumnName(i)).compareTo("_data") == 0) {
				img_path = cursor.getString(i);
				break;
			}
		}
		return img_path;
	}

	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}

		});
		setActionBar(mActionBar);
	}

	/**
	 * Registers this activity with UIService as the current view each time it comes to the front;
	 * onDestroy clears that registration.
	 */
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_PORTRAIT_EDITOR);
		UIService.getInstance().setSelfPortraitEditorActivity(this);
		mActionBar.setTitle(R.string.str_view_self_portrait);
	}
    
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfPortraitEditorActivity(null);
	}

	private void onActionItemClick(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_SAVE:
			saveImgView();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the step to mDegrees, then rotates the bitmap currently shown, which may already be
	 * rotated or filtered, by this step only, and recenters it.
	 */
	private void setImageRotate(float degrees) {
		mDegrees += degrees;
		float top = height - length - marginBottom;
		float bottom = height - marginBottom;
		float left = margin;
		float right = margin + length;

		Matrix matrix = new Matrix();
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mClipImageView
				.getDrawable();
		Bitmap bmp = bitmapDrawable.getBitmap();
		matrix.setRotate(degrees, width / 2, (top + bottom) / 2);
		float dx = (mClipImageView.getWidth() - bitmapDrawable
				.getIntrinsicWidth() * mClipImageView.getScale()) / 2;
		float dy = (mClipImageView.getHeight() - bitmapDrawable
				.getIntrinsicHeight() * mClipImageView.getScale()) / 2;
		matrix.postTranslate(dx, dy);

		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, true);

		mClipImageView.setImageBitmap(bmp);
		mClipImageView.setCenterAfterRotate();
	}

	/**
	 * Rotates the shown bitmap by the given angle without changing mDegrees, then hands px, py
	 * (the previous display center) to the view so the image stays in place.
	 */
	private void setImageRotate(float degrees, float px, float py) {
		float top = height - length - marginBottom;
		float bottom = height - marginBottom;
		float left = margin;
		float right = margin + length;

		Matrix matrix = new Matrix();
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mClipImageView
				.getDrawable();
		Bitmap bmp = bitmapDrawable.getBitmap();
		matrix.setRotate(degrees, width / 2, (top + bottom) / 2);
		float dx = (mClipImageView.getWidth() - bitmapDrawable
				.getIntrinsicWidth() * mClipImageView.getScale()) / 2;
		float dy = (mClipImageView.getHeight() - bitmapDrawable
				.getIntrinsicHeight() * mClipImageView.getScale()) / 2;
		matrix.postTranslate(dx, dy);

		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, true);

		mClipImageView.setImageBitmap(bmp);
		mClipImageView.setlocationAfterChangeBitmap(px, py);
	}
	
	/**
	 * Replaces the shown bitmap with the ImageUtils color-inverted version of itself; neither
	 * lastChoosed nor mDegrees changes.
	 */
	private void addColorInvertFilter()
	{
		BitmapDrawable drawable = (BitmapDrawable)mClipImageView.getDrawable();
		Bitmap bmp = drawable.getBitmap();
		
		bmp = ImageUtils.addColorInvertFilter(bmp);
		mClipImageView.setImageBitmap(bmp);
	}
	
	private void addEmbossFilter()
	{
		BitmapDrawable drawable = (BitmapDrawable)mClipImageView.getDrawable();
		Bitmap bmp = drawable.getBitmap();
		
		bmp = ImageUtils.addEmbossFilter(bmp);
		mClipImageView.setImageBitmap(bmp);
	}
	
	/**
	 * Called from doInBackground. For example, a 480 px wide clip gives scale 640/480 ≈ 1.333, so
	 * a 480×480 clip becomes 640×640, while a 960 px clip is halved.
	 */
	private void changePortrait() {
		Bitmap image = mClipImageView.clip();
		
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
         image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
         
         int destWidth = PORTRAIT_UPLOAD_SIZE;
         int srcWidth = image.getWidth();
         float scale = destWidth / (float)srcWidth;

        Matrix matrix = new Matrix();
 		matrix.postScale(scale, scale);
 		
 	    Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix,
                true);
	    
		savePortrait(resizedBitmap);
	}
    
	/**
	 * Compresses to JPEG at quality 80 and redoes it at 50 when the result is over 100 whole
	 * kilobytes. For example, 150000 bytes gives 146 and is recompressed, while 103000 bytes gives
	 * 100 and is kept.
	 */
	private void savePortrait(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		if (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		try {
			ProtoImageInfo imgTo = new ProtoImageInfo();
			ProtoImageInfo imgFrom = null;
			// An existing photo is looked up by file name in the user's or the group's list,
			// falling back to getImgFromSets. When found, its ids, creation time and portrait flag
			// carry over; otherwise a new record with id 0 is built.
			if (mfileName != null) {
				if (mType == TYPE_PHOTOWALL_UID) {
					imgFrom = ImageService.getInstance().getImage(
							ProtoMyInfo.getInstance().getUid(), mfileName);
				} else if (mType == TYPE_PHOTOWALL_GID) {
					imgFrom = ImageService.getInstance().getGImage(mGid,
							mfileName);
				}
				if (imgFrom == null) {
					imgFrom = ImageService.getInstance().getImgFromSets(
							mfileName);
				}
			}
			if (imgFrom != null) {
				imgTo.uid = imgFrom.uid;
				imgTo.gid = imgFrom.gid;
				imgTo.id = imgFrom.id;
				imgTo.creatTs = imgFrom.creatTs;
				imgTo.isPortrait = imgFrom.isPortrait;
				imgTo.action = ProtoImageInfo.IMG_ACTION_SHOW;
				imgTo.modifyTs = System.currentTimeMillis();
				// Names follow the pattern uid_time.png or gGid_time.png, e.g. uid 123 gives
				// "123_<millis>.png" and gid 45 gives "g45_<millis>.png"; the time stamp changes
				// the name on each save.
				if (mType == TYPE_PHOTOWALL_UID)
					imgTo.fileName = String.valueOf(imgTo.uid) + "_"
							+ imgTo.modifyTs + ".png";
				else if (mType == TYPE_PHOTOWALL_GID)
					imgTo.fileName = "g" + imgTo.gid + "_" + imgTo.modifyTs
							+ ".png";
			} else {
				imgTo.id = 0;
				imgTo.creatTs = System.currentTimeMillis();
				imgTo.modifyTs = imgTo.creatTs;
				imgTo.isPortrait = mImgIsPortrait;
				imgTo.action = ProtoImageInfo.IMG_ACTION_SHOW;
				if (mType == TYPE_PHOTOWALL_UID) {
					imgTo.uid = ProtoMyInfo.getInstance().getUid();
					imgTo.fileName = String.valueOf(imgTo.uid) + "_"
							+ imgTo.modifyTs + ".png";
				} else if (mType == TYPE_PHOTOWALL_GID) {
					imgTo.gid = mGid;
					imgTo.fileName = "g" + imgTo.gid + "_" + imgTo.modifyTs
							+ ".png";
				}
			}
			String filePath = ImageService.getInstance().getImagePath(
					imgTo.fileName);
			// The stream is closed in finally even when the write throws; that exception then
			// reaches the outer catch, which only logs it.
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(filePath);
				output.write(baos.toByteArray());
				output.flush();
			} finally {
				if (output != null) {
					output.close();
				}
			}

			// Writes the thumbnail through the user or group variant chosen by mType.
			if (mType == TYPE_PHOTOWALL_UID)
				ImageService.getInstance().saveSmallImage(imgTo.fileName, true);
			else if (mType == TYPE_PHOTOWALL_GID)
				ImageService.getInstance().saveGSmallImage(imgTo.gid,
						imgTo.fileName, true);

			// A found image is updated with the old record given alongside the new one; otherwise
			// the new record is added.
			if (imgFrom != null) {
				ImageService.getInstance().photoWallAddUpdateInfo(imgTo,
						imgFrom);
			} else {
				ImageService.getInstance().photoWallAddSetInfo(imgTo);
			}
		} catch (Exception ex) {
			ProtoLog.log("SelfPortraitActivity.resetPortrait, exception:"
					+ ex.toString());
		}
	}

	/**
	 * The clip, scaling and file writing run on SaveProtraitAsync so they stay off the UI thread
	 * while the progress dialog shows.
	 */
	private void saveImgView() {
		new SaveProtraitAsync().execute();
	}
	
	class SaveProtraitAsync extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(dialog_upload_progress);
        }

        /**
         * Any exception from changePortrait is logged when it has a message and is then swallowed,
         * so onPostExecute still runs.
         */
        protected String doInBackground(String... args) {
        	try {
    			changePortrait();
    		} catch (Exception e) {
    			if (e.getMessage() != null) {
    				Log.e("Topcall", e.getMessage().toString());
    			}
    		}
            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
        	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // RESULT_OK is set whenever the task completes, since failures here and in
            // savePortrait are only logged.
            dismissDialog(dialog_upload_progress);
			setResult(Activity.RESULT_OK);
			finish();
        }

    }
	
	private ProgressDialog mProgressDialog;
	private static final int dialog_upload_progress = 0;
	/**
	 * Name of the image being edited, from the "fileName" extra; when it is null, savePortrait
	 * builds a new record.
	 */
	private String mfileName;
	/**
	 * Called through showDialog(dialog_upload_progress) and builds a spinner dialog that the user
	 * can cancel.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case dialog_upload_progress:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.str_save_potrait));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}
}
