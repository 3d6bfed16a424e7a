/*
 * Shows the signed-in user's profile card (nick, address, gender icon, portrait) with a QR code
 * built from their uid. The card can be saved to the album as a PNG, an image can be shared, and
 * the scanner can be opened. Saving relies on getBitmap first capturing the card's layout params
 * and building its drawing cache; writeQRCode2File then writes that bitmap and restores both.
 * Scanner replies come back through onActivityResult under MYQR_INTENT_SCAN_RESULT_OK. UIService
 * holds a reference to this activity from each resume until destroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.qrcodeengine.util.QRCodeData;
import com.lorneza.qrcodeengine.util.QRCodeHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.io.File;
import java.io.FileOutputStream;

public class MyQRCodeActivity extends BaseActivity{
	
	/**
	 * Request code passed to startActivityForResult when opening the scanner; onActivityResult
	 * handles a reply only when it carries this code.
	 */
	private static final int MYQR_INTENT_SCAN_RESULT_OK = 2;
	private final int MENU_ID_SHARE = 100;
	private ImageView img_qrcode = null;
	private ImageView img_gender = null;
	private ImageView img_logo	 = null;
	private TextView tv_nick  = null;
	private TextView tv_address = null;
	private RelativeLayout mRl_qrcode = null;
	/**
	 * Layout params of the QR card captured by getBitmap, so they can be put back after the card
	 * is measured and laid out for the snapshot.
	 */
	private RelativeLayout.LayoutParams mLayoutParams = null;
	private ImageView mImgSave = null;
	private ImageView mImgScan = null;
	private TopcallActionBar mActionBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_my_qrcode);
        initActionBar();
        
        // The uid drives everything on this screen: the buddy lookup, the portrait and the QR
        // payload.
        int uid = ProtoMyInfo.getInstance().getUid();
        initView();
        initListener();
        // The user's own record may not be in the buddy table; the fallback record carries only
        // the uid, so nick and address are whatever a fresh ProtoUInfo holds.
        ProtoUInfo protoUInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if(null == protoUInfo)
		{
			protoUInfo = new ProtoUInfo();	
			protoUInfo.uid = uid;
		}
        
        String nick = protoUInfo.nick;
        String address = protoUInfo.address;
        int gender = protoUInfo.sex;
        Bitmap portrait = ImageService.getInstance().getSmallCicleImage(uid,
				true);
        tv_nick.setText(nick);
        // Only the female and male values set an icon; any other value leaves the gender image as
        // the layout defines it.
        switch(gender){
        case ProtoConst.Gender.GENDER_FEMALE:
        	img_gender.setImageResource(R.drawable.uinfo_female);
        	break;
        case ProtoConst.Gender.GENDER_MALE:
        	img_gender.setImageResource(R.drawable.uinfo_male);
        	break;
        default:
        	break;
        }
        tv_address.setText(address);
        // Without a cached circular portrait, the app logo is shown in its place.
        if (null != portrait) {
            img_logo.setImageBitmap(portrait);
		} else {
			img_logo.setImageDrawable(getResources().getDrawable(R.drawable.app_logo));
		}
		// The QR content is the search-mode URL spliced from the uid, so scanning it leads to this
		// user.
		QRCodeData codeData = new QRCodeData(uid, QRCodeData.INT_SEARCH_MODE);
	    Bitmap qrCodeBitmap = QRCodeHelper.createQRCodeByString(codeData.spliceUrl());//create a QR code from the spliced url
	    BitmapDrawable bd = new BitmapDrawable(qrCodeBitmap);
	    img_qrcode.setImageDrawable(bd);
    }
    
    private void initActionBar()
    {
    	mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View view, int actionId) {
				MyQRCodeActivity.this.onActionItemClick(view, actionId);
			}
		});
		setActionBar(mActionBar);
    }
    
    private void onActionItemClick(View view, int actionId)
    {
    	switch(actionId)
    	{
    		// HOME closes the screen; MENU_ID_SHARE starts the share chooser; other ids are
    		// ignored.
    		case TopcallActionBar.HOME:
    			finish();
    			break;
    		case MENU_ID_SHARE:
    			
    			readyToShare();
    			break;
    		default:
    			break;
    	}
    }
    
    private void initView() {
    	img_gender=(ImageView)findViewById(R.id.img_myqrcode_gender);
    	img_qrcode=(ImageView)findViewById(R.id.img_myqrcode_qrcode);
    	tv_nick=(TextView)findViewById(R.id.tv_myqrcode_nick);
    	tv_address=(TextView)findViewById(R.id.tv_myqrcode_address);
    	img_logo=(ImageView)findViewById(R.id.img_myqrcode_qrcode_logo);
    	mRl_qrcode = (RelativeLayout) findViewById(R.id.rl_myqrcode);
    	mImgSave = (ImageView) findViewById(R.id.img_save);
        mImgScan = (ImageView) findViewById(R.id.img_scan);
	}
     
     private void initListener()
     {
    	 mImgSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyQRCodeActivity.this.writeQRCode2File();
			}
		});
    	 
    	 mImgScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyQRCodeActivity.this.gotoSelfScanActivity();
			}
		});
     }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as current so that UIService can route updates to it; onDestroy
        // clears the reference.
        UIService.getInstance().setViewId(UIService.UI_VIEW_MY_QRCODE);
        UIService.getInstance().setMyQRCodeActivity(this);
        mActionBar.setTitle(R.string.str_my_qrcode);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        UIService.getInstance().setMyQRCodeActivity(null);
    }
    
	private void readyToShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		intent.putExtra(Intent.EXTRA_TEXT,"www.appsite.example");

		String path = ImageService.getInstance().getImagePath("qrcode");
		intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(path)));
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result goes straight to the base class, whatever its request code.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		// Handle cases
		switch (requestCode) {
			case MYQR_INTENT_SCAN_RESULT_OK:
			{
				if(resultCode == RESULT_OK && null != data){
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					// A uid of 0 means the scan did not yield a user, so the raw scan text is
					// shown. Any other uid opens that buddy's info page, tagged as coming from a
					// scan.
					int uid = bundle.getInt("uid");
					if(uid == 0)
					{
						Toast.makeText(this, scanResult, Toast.LENGTH_LONG).show(); 
					}
					else
					{
						// Start BuddyInfoActivity for the scanned uid
						Intent intent = new Intent(MyQRCodeActivity.this, BuddyInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("from","scan");
						startActivity(intent);
					}
				}
				break;
			}
			default:
	            break;
		}
	}
	
	private void writeQRCode2File()
	{
		// getBitmap switches on the card's drawing cache, so every path through this method must
		// switch it off and restore the layout params afterwards.
		Bitmap bitmap = getBitmap(); 
        
        if(null != bitmap)
        {
        	int myUid = ProtoMyInfo.getInstance().getUid();
        	// The file goes to the album path for the user's uid, so each save overwrites the
        	// previous one for the same user.
        	String fileName = ImageService.getInstance().getAlbumImagePath(myUid);
		    File bitmapFile = new File(fileName);
		        try {
		        	FileOutputStream bitmapWtriter = new FileOutputStream(bitmapFile);
		        	// PNG is lossless, so Bitmap.compress ignores the quality value of 90 here.
		        	bitmap.compress(Bitmap.CompressFormat.PNG, 90, bitmapWtriter);
		        	bitmapWtriter.close();
		        	
		        	// The cache is released only after compress has finished reading the bitmap,
		        	// because switching the cache off discards the bitmap that getDrawingCache
		        	// returned.
		        	mRl_qrcode.setDrawingCacheEnabled(false);
		        	mRl_qrcode.setLayoutParams(mLayoutParams);

		        	//update gallery
		        	MediaScannerConnection.scanFile(this, new String[] { fileName }, null, null);
		        	Toast.makeText(this, R.string.str_save_completed, Toast.LENGTH_LONG).show();
		        } catch (Exception e) {
		            e.printStackTrace();
		            // The failure path undoes the same cache and layout changes as the success
		            // path before it reports the error.
		            mRl_qrcode.setDrawingCacheEnabled(false);
		            mRl_qrcode.setLayoutParams(mLayoutParams);
		            Toast.makeText(this, R.string.str_save_to_album_failed, Toast.LENGTH_LONG).show();
		        }
        }
	}
	
	private Bitmap getBitmap() {
		
		// Captured before measure and layout change the card, so writeQRCode2File can restore the
		// original params.
		mLayoutParams = (RelativeLayout.LayoutParams) mRl_qrcode.getLayoutParams();
		
		mRl_qrcode.setDrawingCacheEnabled(true);

		// Measuring with UNSPECIFIED in both directions lets the card report its full content
		// size, unconstrained by its parent.
		mRl_qrcode.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Lays the card out at the origin at its measured size, so the drawing cache covers the
		// whole card.
		mRl_qrcode.layout(0, 0, mRl_qrcode.getMeasuredWidth(), mRl_qrcode.getMeasuredHeight());

		mRl_qrcode.buildDrawingCache();
		// getDrawingCache can return null, which writeQRCode2File checks before it writes
		// anything.
		return mRl_qrcode.getDrawingCache();
	}
	
	private void gotoSelfScanActivity(){
		Intent scanIntent = new Intent(this, QRCodeScanActivity.class);
		// The "fromcode" flag tells the scanner it was opened from this screen; the result comes
		// back under MYQR_INTENT_SCAN_RESULT_OK.
		scanIntent.putExtra("fromcode", true); 
	    startActivityForResult(scanIntent, MYQR_INTENT_SCAN_RESULT_OK);
	}
}
