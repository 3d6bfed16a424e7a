/*
 * Lets the user compose a postcard from a typed message, a gallery image and a voice clip recorded
 * by holding a button, then hands all three to PostCardService on send. The voice clip is recorded
 * through CallService into a temporary file whose name is fixed per activity instance in
 * mVoiceFile, and that same name is used to record, send and delete it. Touch events on the record
 * button drive a popup, a timer and a slide-up cancel gesture. The image path travels from
 * onActivityResult through getLocalImagePath to updateView, which decodes and shows it, and the
 * temporary voice file is deleted when the activity is destroyed.
 */
package com.lorneza.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorneza.app.TopcallApplication;
import com.lorneza.audio.AudioSDK;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.postcard.PostCardService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PositionMonitor;
import com.lorneza.widget.PopupVoiceMail;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.io.File;
import java.util.UUID;

/*
 *  明信片录音
 */
public class PostCardActivity extends BaseActivity implements PositionMonitor.IPositionListener, AudioSDK.IPlayFileListener
{
	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code.
	 */
	public static final int INTENT_IMAGE_PICK = 1;
	
	/**
	 * Action ids given to TopcallActionBar and dispatched by onActionItemClicked.
	 */
	private static final int MENU_SEND = 1;
	private static final int MENU_PREVIEW = 2;
	/**
	 * Timer id and interval in milliseconds for the record popup; started in displayMicIcon and
	 * removed when the press ends or no buddy is found.
	 */
	private static final int TIMER_ID_POPUP	= 3;
	private static final int TIMER_INTERVAL_POPUP	= 500;
	
	private TopcallActionBar mActionBar = null;
	private EditText mTxtMsg = null;
	private ImageView mIvSpeak = null;
	private ImageView mIvCard = null;
	/**
	 * Buddy id from the "uid" extra, 0 when absent; recording starts only when DBService finds a
	 * buddy with this id.
	 */
	private int mUid = 0;
	/**
	 * Random file name with a ".tpa" suffix, resolved to a full path by PostCardService.getTmpPath
	 * each time it is recorded, sent or deleted.
	 */
	private String mVoiceFile = UUID.randomUUID().toString() + ".tpa";
	/**
	 * Path of the picked image; null until a pick returns a path, and null when the picked content
	 * has no "_data" column.
	 */
	private String mImgFile = null;
	/**
	 * Bitmap currently shown in mIvCard, kept so it can be recycled when replaced.
	 */
	private Bitmap mBitmap = null;
	private String mCardFile = null;
	/**
	 * True while the finger is above the cancel threshold; ACTION_UP reads it to choose between
	 * discarding and keeping the recording.
	 */
	private boolean mIsCancel = false;
	/**
	 * Cleared by stopPlay, onFinished and onError, and gates the speaker routing in the position
	 * callbacks.
	 */
	private boolean mPlaying = false;
	/**
	 * Popup shown while recording; null when none is showing, which lets displayMicIcon create at
	 * most one per press.
	 */
	private PopupVoiceMail mRecordWindow = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_postcard_new);
		this.mTxtMsg = (EditText)this.findViewById(R.id.tv_msg);
		this.mIvCard = (ImageView)this.findViewById(R.id.img_card);
		this.mIvCard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBtnCard();
            }
        });
		
		this.mUid = this.getIntent().getIntExtra("uid", 0);
		
		this.initActionbar();
        this.initRlRecord();
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        this.mActionBar.setTitle(this.getResources().getString(R.string.str_postcard));
        // Re-decodes the picked image on every resume.
        this.updateView();
    }
    
	@Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the temporary voice file whether or not the postcard was sent.
        this.deleteTmpFile();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case INTENT_IMAGE_PICK:
                // A cancelled pick or missing data leaves the previous image and path untouched.
                if (resultCode == RESULT_OK && (data != null))
                {
                    Uri uri = data.getData();
                    this.mImgFile = this.getLocalImagePath(uri);
                    this.updateView();
                }
                break;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handle = true;
        switch(item.getItemId())
        {
        case android.R.id.home:
            this.finish();
            break;
        default:
            handle = super.onOptionsItemSelected(item);
            break;
        }
        
        return handle;
    }
    
    /**
     * Decodes mImgFile, shows it, then recycles the previous bitmap only after the view has
     * switched to the new one, so the view never draws a recycled bitmap. With no image path
     * nothing changes; if decoding fails the view gets null and the old bitmap is still recycled.
     */
    public void updateView()
    {
    	Bitmap old = this.mBitmap;
    	if (this.mImgFile != null)
    	{
    		this.mBitmap = BitmapFactory.decodeFile(this.mImgFile);
        	this.mIvCard.setImageBitmap(this.mBitmap);
    		if (old != null)
    		{
    			old.recycle();
    		}
    	}
    }
	
    /* 初始化actionbar */
    private void initActionbar()
    {
    	this.mActionBar = (TopcallActionBar)this.findViewById(R.id.action_bar);
    	this.mActionBar.addMenu(this.getString(R.string.str_send), MENU_SEND);
    	
    	// The overflow menu gets id Integer.MAX_VALUE, which matches no case in
    	// onActionItemClicked, so clicks on it do nothing there; the preview item under it uses
    	// MENU_PREVIEW.
    	View more = this.mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
    	this.mActionBar.addMenuMoreItem(MENU_PREVIEW, this.getResources().getDrawable(R.drawable.play_voicemail), this.getResources().getString(R.string.str_calendar), more);
        
        this.mActionBar.setActionListener(new TopcallActionBar.onActionListener(){
            @Override
            public void onActionClicked(View view, int actionId)
            {
                PostCardActivity.this.onActionItemClicked(view, actionId);
            }
            
        });
    }
    
	/* 响应活动按钮 */
	private void onBtnCard()
	{
		// Asks for a picker over any image type; the result arrives in onActivityResult with
		// INTENT_IMAGE_PICK.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, INTENT_IMAGE_PICK);
	}

	/* 响应actionbar动作 */
    private void onActionItemClicked(View view, int actionId)
    {
        switch (actionId)
        {
        case MENU_SEND:
        	this.onMenuSend();
        	break;
        	
        case MENU_PREVIEW:
        	this.onMenuPreview();
        	break;
        }
    }    
    
    /* 响应发送动作 */
    private void onMenuSend()
    {
    	// Builds the voice path from the same mVoiceFile name startRecord used; the image path may
    	// be null if nothing was picked. The finish call then leads to onDestroy, which deletes
    	// the temporary voice file.
    	String voice_path = PostCardService.getInstance().getTmpPath(this.mVoiceFile);
    	this.mCardFile = PostCardService.getInstance().createPostCard(this.mTxtMsg.getText().toString(), 
    		this.mImgFile, voice_path);
    	ProtoLog.log("PostCardActivity.onMenuSend, file=" + this.mCardFile);
    	this.finish();
    }
    
    private void onMenuPreview()
    {
    	if (this.mPlaying)
    	{
    		this.stopPlay();
    	}
    	else
    	{
	    	this.startPlay();
    	}
    }
    
    @Override
    public void onStarted(String filename)
    {
    	
    }
    
    @Override
    public void onProgress(int progress)
    {
    	
    }
    
    @Override
    public void onFinished(String filename)
    {
    	this.mPlaying = false;
    }
    
    @Override
    public void onError(int errorCode)
    {
    	this.mPlaying = false;
    }
    
	@Override
	public void onPositionEar() 
	{
		// Routes playback to the earpiece, and only while playing.
		if (this.mPlaying)
		{
			CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(false);
		}
	}
	
	@Override
	public void onPositionSpeaker() 
	{
		if (this.mPlaying)
		{
			// Routes playback to the loudspeaker, and only while playing.
			CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(true);
		}
	}

	private void initRlRecord() 
    {
        this.mIvSpeak = (ImageView)this.findViewById(R.id.img_record);
        // Handles the press-to-talk gesture; returning true for every event consumes it, so the
        // view keeps receiving the move and up events of the same gesture.
        this.mIvSpeak.setOnTouchListener(new View.OnTouchListener() 
        {
            // Position at ACTION_DOWN and the latest position during ACTION_MOVE, in the button's
            // own coordinates.
            private float lastX;
            private float lastY;
            private float thisX;
            private float thisY;
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    	// Stops any preview playback before recording into the same session.
                    	PostCardActivity.this.stopPlay();
                    	ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(PostCardActivity.this.mUid);
						// With no buddy for mUid, a centred toast is shown and the press ends here
						// without a popup or a recording.
						if (uinfo == null)
						{
							Toast toast = Toast.makeText(PostCardActivity.this, R.string.str_alert_not_buddy, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							PostCardActivity.this.deleteTimer(TIMER_ID_POPUP);
							break;
						}
                    	
                    	// Resets the cancel state left by any earlier gesture before the popup
                    	// appears.
                    	PostCardActivity.this.mIsCancel = false;
                    	PostCardActivity.this.displayMicIcon();
                        lastX = event.getX();
                        lastY = event.getY();
                        PostCardActivity.this.mIvSpeak.setImageResource(R.drawable.btn_press_to_speak_pressed);
                        
                        PostCardActivity.this.startRecord();
                        ProtoLog.log("BuddyLogActivity, record motion event, down, lastX=" + lastX + ", lastY=" + lastY);
                        break;
                        
                    case MotionEvent.ACTION_UP : {
                        // Released above the cancel threshold: the popup is dismissed and
                        // cancelRecord stops recording and deletes the temporary file.
                        if (PostCardActivity.this.mIsCancel) {
                            ProtoLog.log("BuddyLogActivity, action up, cancel record");
                            if (mRecordWindow != null)
                            {
                            	mRecordWindow.dismiss();
                            	mRecordWindow = null;
                            	
                            	PostCardActivity.this.cancelRecord();
                            }
                            PostCardActivity.this.cancelRecord();
                        } else {
                        	// Normal release: the popup is dismissed and recording stops, keeping
                        	// the file for sending.
                        	if (mRecordWindow != null)
                            {
                            	mRecordWindow.dismiss();
                            	mRecordWindow = null;
                            }
                        	PostCardActivity.this.stopRecord();
                        }
                        
                        PostCardActivity.this.deleteTimer(TIMER_ID_POPUP);
                    
                        break;
                    }
                    
					case MotionEvent.ACTION_MOVE:
                        thisX = event.getX();
                        thisY = event.getY();

                        // Each move recomputes the state, so sliding back below the threshold
                        // returns the popup to the record view.
                        if (PostCardActivity.this.isCancel(lastX, lastY, thisX, thisY))
                        {
                        	PostCardActivity.this.mIsCancel = true;
                            PostCardActivity.this.displayCancel();
                        }
                        else
                        {
                        	PostCardActivity.this.mIsCancel = false;
                        	PostCardActivity.this.displayRecord();
                        }
                        
                        break;
                        
                    case MotionEvent.ACTION_CANCEL:
                    {
                    	// The system aborted the gesture: the popup is dismissed and recording is
                    	// stopped.
                    	if (mRecordWindow != null)
                        {
                        	mRecordWindow.dismiss();
                        	mRecordWindow = null;
                        	
                        	PostCardActivity.this.cancelRecord();
                        }
                    	PostCardActivity.this.stopRecord();
                    	
                    	PostCardActivity.this.deleteTimer(TIMER_ID_POPUP);
                        ProtoLog.log("BuddyLogActivity, ACTION CANCEL");
                    }
                    break;
                }
                return true;
            }
        });
        
    }
    
	private void displayMicIcon()
    {
		// Creates the popup and its timer only once per press, since later calls find
		// mRecordWindow already set.
		if (this.mRecordWindow == null)
        {
            this.mRecordWindow = new PopupVoiceMail(this, getWindow().getDecorView());
            this.mRecordWindow.show();
            
            this.addTimer(TIMER_ID_POPUP, TIMER_INTERVAL_POPUP, true);
        }
    }
    
    private void displayCancel() 
    {
    	if (this.mRecordWindow != null)
    	{
    		this.mRecordWindow.setSwitch(false);
    		this.mRecordWindow.switchUI(true);
    	}
    }
    
    private void displayRecord() 
    {
    	if (this.mRecordWindow != null)
    	{
    		this.mRecordWindow.setSwitch(true);
    		this.mRecordWindow.switchUI(false);
    	}
    }
    
    /**
     * Reports cancel when the finger is more than a tenth of the screen height above the button's
     * top edge; y is relative to the view, so it turns negative above it. On a 1920-pixel screen
     * the distance is 192, so curY -200 cancels and -150 does not. Only curY affects the result.
     */
    private boolean isCancel(float lstX, float lstY, float curX, float curY) 
    {
        boolean ret = false;
        
        int screenH = PhoneHelper.getPhoneHeight(TopcallApplication.context());
        int distance = screenH / 10;
        
        if (curY < -distance)
        {
            ret = true;
        }
        
        return ret;
    }
    
    /* 开始录音 */
    private void startRecord()
    {
    	ProtoLog.log("PostCardActivity.startRecord");
    	// Records into the same temporary path that onMenuSend later passes to createPostCard.
    	String path = PostCardService.getInstance().getTmpPath(this.mVoiceFile);
    	CallService.getInstance().startRecordFile(path);
    }
    
    /* 停止录音 */
    private void stopRecord()
    {
    	ProtoLog.log("PostCardActivity.stopRecord");
    	CallService.getInstance().stopRecordFile();
    }
    
    /* 取消录音 */
    private void cancelRecord()
    {
    	// Cancelling stops the recording and discards the recorded file.
    	this.stopRecord();
    	// Deletion follows the stop so the recorder no longer writes to the file.
    	this.deleteTmpFile();
    }

    private void startPlay()
    {
    }
    
    /* 停止播放 */
    private void stopPlay()
    {
    	ProtoLog.log("PostCardActivity.stopPlay");
    	// Calls CallService only while playing, so repeated calls are harmless.
    	if (this.mPlaying)
    	{
    		CallService.getInstance().stopPlayFile();
    		this.mPlaying = false;
    	}
    }
    
    /* 获取本地图片路径 */
    private String getLocalImagePath(Uri uri)
    {
        // Queries the content URI with a null projection, which returns all columns, and takes the
        // "_data" column of the first row as the file path. Returns null when there is no cursor,
        // no row or no such column; the cursor is closed in every case.
        String path = null;
        String[] projection = null;
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor == null)
        {
            return path;
        }
        try
        {
            if (cursor.moveToFirst())
            {
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    String columnName = cursor.getColumnName(i);
                    if (columnName.compareTo("_data") == 0)
                    {
                        path = cursor.getString(i);
                        break;
                    }
                }
            }
        }
        finally
        {
            cursor.close();
        }
        return path;
    }
    
    private void deleteTmpFile()
    {
    	// Deletes only if the file exists, so calling this with nothing recorded does nothing.
    	if (this.mVoiceFile != null)
        {
        	File f = new File(PostCardService.getInstance().getTmpPath(this.mVoiceFile));
        	if (f.exists())
        	{
        		f.delete();
        	}
        }
    }
}
