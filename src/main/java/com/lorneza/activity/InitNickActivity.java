/*
 * Sets up a new account's nickname and portrait before the main screen opens. Tapping the portrait
 * opens ImageBucketActivity in personal-portrait mode, and when it returns with SELECT_PHOTO the
 * small circular portrait is redrawn and its info handed to ImageService. "Next" accepts a trimmed
 * nickname of at least two characters, saves it locally and through LoginService when it changed,
 * stores the uid, submits photo-wall changes and opens MainFrame as a fresh task. While the screen
 * exists it is registered with UIService, and its public on...Res and onUploadFailedBack methods
 * redraw the portrait or report upload errors.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.util.List;

public class InitNickActivity extends BaseActivity {
	private final int MENU_ID_NEXT = 100;
	private ImageView mImgPortrait = null;
	private EditText mEditText = null;
	private List<TopcallContextMenuItem> mContextMenuStrList;
	private final int SELECT_PHOTO = 1;
	
	private static final int CHOOSE_LOCAL_PHOTO 	= 1;
	private static final int CHOOSE_TAKE_PHOTO 	= 0;	// 相机类型
	public static final int TYPE_PHOTOWALL_UID = 1;	// 只有修改个人头像
	public static final int TYPE_PHOTOWALL_GID = 2;	// 会话设置会话头像
	public static final int TYPE_CHOOSE_PHOTO = 3;		// 选择图片类型
	/**
	 * Request code 2 is routed in onActivityResult to the portrait editor; TACK_PHOTO and
	 * RESULT_REQUEST_CODE carry the same value.
	 */
	private static final int INTENT_FROM_INITNICK = 2;
	
	// context menu
	private final int CONTEXT_MENU_TACK_PHOTO = 1;		// 立即拍照
	private final int CONTEXT_MENU_LOCAL_PHOTO = 3;		// 图片库选择照片

	private final int TACK_PHOTO = 2;
	private final int RESULT_REQUEST_CODE = 2;

	private String filePath;
	
	private TopcallActionBar mActionBar = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_init_nick);
		initActionBar();
		
		mImgPortrait = (ImageView) findViewById(R.id.img_portrait);
		// The default portrait stays until a picked image can be loaded.
		mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
		mImgPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPortraitClick();
			}
		});

		mEditText = (EditText) findViewById(R.id.edit_nick);
	}

	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_next), MENU_ID_NEXT);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			public void onActionClicked(View v, int actionId) {
				onActionItemClick(v, actionId);
			}
		});
	}

	private void onActionItemClick(View v, int actionId) {
		switch (actionId) {
			case TopcallActionBar.HOME:
				finish();
				break;
				
			case MENU_ID_NEXT:
				onMenuNext();
				
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setInitNickActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_INIT_NICK);
		
		mActionBar.setTitle(R.string.str_init_nick);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setInitNickActivity(null);
	}

	/**
	 * Length is checked after trimming, so " a " becomes "a", has length 1 and is rejected with
	 * the centered toast.
	 */
	private final static int MIN_NICK_LEN = 2;
	
	private void onMenuNext() {
		String nick = mEditText.getText().toString().trim();
		// 如果输入数据合法
		if(nick != null && nick.length() >= MIN_NICK_LEN) {
			// 保存用户昵称
			updateMyNick(nick);
			
			// A uid of 0 is not written to the settings.
			int uid = ProtoMyInfo.getInstance().getUid();
			if (uid != 0) {
				TopcallSettings.getInstance().setUid(uid);
			}
			
			ImageService.getInstance().photoWallChangeSubmit();
			goToMainActivity();
		} else {
			Toast toast = Toast.makeText(this, R.string.str_input_nick, Toast.LENGTH_SHORT);  
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void goToMainActivity() {
		Intent i = new Intent(this, MainFrame.class);
		// NEW_TASK together with CLEAR_TASK makes MainFrame the root of a fresh task, so back does
		// not return here; the "init" extra marks this entry.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("init", true);
		startActivity(i);
		finish();
	}
	
	private void updateMyNick(String nick) {
		if (nick == null) {
			return;
		}
		
		int uid = ProtoMyInfo.getInstance().getUid();
		// Nothing is saved or sent unless a buddy row for one's own uid exists; the database is
		// written before LoginService is told, and both steps happen only when the nickname
		// differs.
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo != null) {
			String old = uinfo.nick;
			
			if (old == null || !nick.equals(old)) {
				uinfo.nick = nick;
				
				DBService.getInstance().getBuddyTable().addBuddy(uinfo);
				LoginService.getInstance().changeNick(nick);
			}
		}
	}

	private void onPortraitClick() {
		Intent intent = new Intent(this, ImageBucketActivity.class);
		// The current portrait's fileName is passed on when known, and TYPE_PHOTOWALL_UID makes
		// ImageBucketActivity forward the first pick to the editor.
		ProtoImageInfo portraitInfo = ImageService.getInstance().getPortraitInfo( ProtoMyInfo.getInstance().getUid());
		if(portraitInfo != null) {
			intent.putExtra("fileName", portraitInfo.fileName);
		}
		intent.putExtra("isPortrait", ProtoImageInfo.IMG_TYPE_PORTRAIT);
		intent.putExtra("type", TYPE_PHOTOWALL_UID);
		startActivityForResult(intent, SELECT_PHOTO);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void updatePortrait() {
		Bitmap bitmap = ImageService.getInstance().getSmallCicleImage(ProtoMyInfo.getInstance().getUid(), true);
		// A missing or recycled bitmap falls back to the default drawable, so a stale bitmap is
		// never drawn.
		if ( bitmap != null && !bitmap.isRecycled() )
			mImgPortrait.setImageBitmap(bitmap);
		else
		{
			mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
		}
		
		
		// The portrait info goes to photoWallAddSetInfo, ahead of the photoWallChangeSubmit call
		// that onMenuNext makes later.
		ProtoImageInfo portraitInfo = ImageService.getInstance().getPortraitInfo(ProtoMyInfo
				.getInstance().getUid());
		if (portraitInfo != null) {
			ImageService.getInstance().photoWallAddSetInfo(portraitInfo);
		}
	}
	
	public void onUploadFailedBack(int errCode) {
		String err = null;
		
		// Only a broken network gets its own message; every other error code shows the general
		// upload failure.
		switch(errCode) {
			case ProtoRes.RES_NET_BROKEN:
				err = getString(R.string.str_net_broken);
				break;
				
			default:
				err = getString(R.string.str_upload_failed);
				break;
		}
		
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so a cancelled pick still redraws the current portrait.
		switch (requestCode) {
			case SELECT_PHOTO:
				updatePortrait();
				break;
				
			case INTENT_FROM_INITNICK:
				// The editor is started with request code SELECT_PHOTO, so its return ends in
				// updatePortrait like a normal pick.
				Intent intent = new Intent(InitNickActivity.this, SelfPortraitEditorActivity.class);
				ProtoImageInfo portraitInfo = ImageService.getInstance().getPortraitInfo( ProtoMyInfo.getInstance().getUid());
				if(portraitInfo != null) {
					intent.putExtra("fileName", portraitInfo.fileName);
				}
				intent.putExtra("isPortrait", ProtoImageInfo.IMG_TYPE_PORTRAIT);
				intent.putExtra("path", filePath);
				intent.putExtra("type", TYPE_PHOTOWALL_UID);
				startActivityForResult(intent, SELECT_PHOTO);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				break;
		}
	}


	public void onAddImgRes() {
		Bitmap bitmap = ImageService.getInstance().getSmallCicleImage(ProtoMyInfo.getInstance().getUid(), true);
		if ( bitmap != null && !bitmap.isRecycled() )
			mImgPortrait.setImageBitmap(bitmap);
		else
		{
			mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
		}
	}

	public void onSetPoraitRes(String fileName) {
		// Works like onAddImgRes but passes false to getSmallCicleImage.
		Bitmap bitmap = ImageService.getInstance().getSmallCicleImage(ProtoMyInfo.getInstance().getUid(), false);
		if ( bitmap != null && !bitmap.isRecycled() )
			mImgPortrait.setImageBitmap(bitmap);
		else
		{
			mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.portrait_default));
		}
	}
}
