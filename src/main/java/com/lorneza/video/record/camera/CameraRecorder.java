/*
 * Captures camera preview frames, H.264-encodes them and hands them to a listener, doing camera
 * setup on its own thread. startRecord stores the size, orientation and listener and starts the
 * thread. run then opens the selected camera, picks a preview size, shows the preview on the SDK's
 * first surface, registers this object for frames and polls every 20 ms until stopped. Each frame
 * is encoded with the SDK's encoder, also turned into a bitmap for getBitmapRotation, and passed
 * on when encoding yields bytes. Camera swaps go through reOpenCamera, which holds this object's
 * lock, as does run's final release.
 */
package com.lorneza.video.record.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lorneza.video.VideoSDK;
import com.lorneza.video.codec.H264Encoder;
import com.lorneza.video.record.IVideoRecorder;
import com.lorneza.video.utils.VideoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraRecorder extends Thread implements IVideoRecorder, Camera.PreviewCallback{


    /**
     * Capacity of mEncBuf, 262144 bytes, also passed to encode as the output limit.
     */
    private final static int H264_BUFFER_SIZE = 256*1024;
    
    
	private VideoSDK mSDK = null;
	private VideoSDK.IVideoRecordListener mListner = null;

	private int mOritation = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private Bitmap mBmpRotation = null;


	private Camera mCamera = null;
	private byte[] mEncBuf = null;
	private long mStartTime = 0;
	private long mStopTime = 0;
	
	private Thread mThread = null;
	private boolean mStarted = false;
	/**
	 * Volatile because stopRecord sets it while run and onPreviewFrame read it from other threads.
	 */
	private volatile boolean mStopping = false;
	
	private int mCameraId = CAMERA_ID_FRONT; //前置
	/**
	 * Passed to encode with every frame; openCamera sets it to match the facing it opened.
	 */
	private int mCameraType = CAMERA_TYPE_FRONT;
	public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_BACK = 1;
    
    public static final int CAMERA_ID_BACK = 0;
    public static final int CAMERA_ID_FRONT = 1;
	
	public CameraRecorder(VideoSDK sdk)
	{
		super("CameraRecorder");
		mSDK = sdk;
	}

	@Override
	public void startRecord(int width, int height, int oritation, VideoSDK.IVideoRecordListener listener) 
	{
		if(mStarted)
		{
			VideoLog.error("CameraRecorder.startRecord, already started.");
		}
		else
		{
			// mStarted is never cleared and a Thread starts only once, so each instance records a
			// single session.
			mStarted = true;
			mListner = listener;
			
			mOritation = oritation;
			mWidth = width;
			mHeight = height;
			
			start();
		}
	}

	@Override
	public void stopRecord() 
	{
		if(mStarted)
		{
		    mCameraId = CAMERA_ID_FRONT;
			mStopping = true;
			
			mStopTime = System.currentTimeMillis();
			
			// mThread is set when run begins; while it is still null, the wait loop below exits on
			// its first pass.
			if(mThread != null)
			    mThread.interrupt();
			
			// Polls up to 100 times at 20 ms, about 2 seconds. run's private sleep swallows
			// InterruptedException, which clears the interrupt status, so mStopping is what
			// reliably ends run's loop.
			int i = 0;
			while(i++ < 100)
			{
				if(mThread != null && mThread.isAlive() == true)
				{
					try{
						Thread.sleep(20);
					} catch (InterruptedException e) {
						
					}
				}
				else
				{
					VideoLog.log("CameraRecorder.stopRecord, threads died at i=" + i);
					break;
				}
			}
			
			if(i >= 100)
			{
				VideoLog.error("CameraRecorder.stopRecord, failed with i=" + i);
			}
		}
		else
		{
			VideoLog.error("CameraRecorder.stopRecord, not started.");
		}
	}

	@Override
	public int getDuration()
	{
		return (int)(mStopTime - mStartTime);
	}

	@Override
	public void onPreviewFrame(byte[] buf, Camera camera) 
	{
		// Empty frames and frames that arrive after stop was requested are ignored.
		if(mStopping || buf == null || buf.length <= 0)
			return;
		
		H264Encoder encoder = mSDK.getH264Encoder();
		if(encoder != null && mSDK.isEncodeReady())
		{
			//YUV直接转换成Jpge图片
		    int ret = encoder.encode(buf, buf.length, mEncBuf, H264_BUFFER_SIZE, mCameraType);
		    
		    // The same NV21 frame also goes through a JPEG round trip that replaces mBmpRotation
		    // on every frame.
		    YuvImage image = new YuvImage(buf, ImageFormat.NV21, mWidth, mHeight, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream(buf.length);
            if (image.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, os)) {
                byte[] temp = os.toByteArray();
                mBmpRotation = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            }
            int frameType = encoder.getFrameType();
            // Only a positive encoded length is forwarded, always from offset 0 of mEncBuf and
            // stamped with the current wall-clock time.
            if(ret > 0)
            		mListner.onVideoRecordFrame(System.currentTimeMillis(), mEncBuf, 0, ret, frameType);
		}
		else
		{
			VideoLog.log("CameraRecoder.onPreviewFrame, encoder not ready.");
		}
	}
	
	public void run()
	{
		mThread = Thread.currentThread();
		
		mCamera = openCamera();
		if(mCamera == null)
		{
			mListner.onVideoInitError(VideoSDK.IVideoRecordListener.ERROR_RESON_OPEN_CAMARE_FAILED);
			VideoLog.error("CameraRecorder.startRecord, open camera failed.");
			return;
		}
		
		mCamera.setDisplayOrientation(90);
		
		// The callback is registered before mEncBuf exists, but frames only arrive after
		// startPreview below, by which point the buffer is allocated.
		mCamera.setPreviewCallback(this);
		try
		{
			Camera.Parameters params = mCamera.getParameters();
			List<Camera.Size> pSizes = params.getSupportedPreviewSizes();
			int i = 0;
			// Picks the smallest supported width between mWidth and 1080, since tmpWidth only
			// shrinks. Example with mWidth 480 and sizes 1920x1080, 1280x720, 640x480, 320x240:
			// 1920 and 1280 exceed 1080, 640 is taken, and 320 is below 480, giving 640x480. If no
			// size qualifies, width becomes 1080 and height 0.
			int tmpWidth=1080;
			int tmpHeight=0;
			if(pSizes.size() > 0)
			{
				for(i=0; i<pSizes.size(); i++)
				{
					Camera.Size tmpSize = pSizes.get(i);
					if(tmpSize.width <= tmpWidth && tmpSize.width >= mWidth) {
					    tmpWidth = tmpSize.width;
                        tmpHeight = tmpSize.height;
					}
				}
				mWidth = tmpWidth;
                mHeight = tmpHeight;
			}
			
			VideoLog.log("CameraRecorder.run, width = " + mWidth + ", height=" + mHeight);
			params.setPreviewSize(mWidth, mHeight);
			params.setPreviewFormat(ImageFormat.NV21);						//此处的参数必须具备
			mCamera.setParameters(params);
			
			mListner.onVideoPreviewSize(mWidth, mHeight);
			
			mEncBuf = new byte[H264_BUFFER_SIZE];
			mCamera.setPreviewDisplay(mSDK.getSurface1().getHolder());		//此处的参数必须具备			
			mCamera.startPreview();
			
			mStartTime = System.currentTimeMillis();
			mStopTime = 0;
		}
		catch(Exception e)
		{
			// A setup failure is only logged; the loop below still runs and the camera is released
			// at the end.
			VideoLog.error("CameraRecorder.startRecord, exception=" + e.getMessage());
		}
		
		// The switch flag is cleared before reopening, so one request triggers one reopen.
		while(mThread.isInterrupted() == false && mStopping == false)
		{
		    if(mSDK.getSwitch()) {
		        mSDK.setSwitch(false);
		        reOpenCamera();
		        
		    }
		    
			sleep(20);
		}
		
		// Takes the same lock as changeCamera and reOpenCamera, so a reopen can't interleave with
		// the release.
		synchronized(this)
		{
			if(mCamera != null)
			{
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
		}
		
		VideoLog.log("CameraRecorder.run finished, release camera.");
	}

	/**
	 * Scans cameras in index order for the facing selected by mCameraId and opens the first one
	 * that doesn't throw, returning null if none opens. After a success mCameraId holds the opened
	 * index, so a later call without changeCamera uses that index as the selector: 1 selects
	 * front, 0 selects back, and any other index matches neither.
	 */
	private Camera openCamera() {  
	    Camera cam = null;
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
	    int cameraCount = Camera.getNumberOfCameras();  
	    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {  
	        Camera.getCameraInfo(camIdx, cameraInfo);
	        if (mCameraId == CAMERA_ID_FRONT
	                    && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            try {  
	                mCameraId = camIdx;
	                cam = Camera.open(camIdx);
	                mCameraType = CAMERA_TYPE_FRONT;
	                break;  
	            } catch (RuntimeException e) {  
	                VideoLog.error("CameraRecorder.openFrontCamera, exception=" + e.getMessage());
	            }  
	        } else if (mCameraId == CAMERA_ID_BACK 
	                    && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	            try {  
	                mCameraId = camIdx;
	                cam = Camera.open(camIdx);
	                mCameraType = CAMERA_TYPE_BACK;
	                break;  
	            } catch (RuntimeException e) {  
	                VideoLog.error("CameraRecorder.openBackCamera, exception=" + e.getMessage());
	            }  
	        }
	    }
	    
	    return cam;  
	} 
	
	/**
	 * Sets the selector and reopens on the calling thread while holding this object's lock.
	 */
	public synchronized void changeCamera(boolean front) {
		if (front) {
		    mCameraId = CAMERA_ID_FRONT;
		    reOpenCamera();
		} else {
		    mCameraId = CAMERA_ID_BACK;
		    reOpenCamera();
		}
		
	}

	public Bitmap getBitmapRotation() {
		return mBmpRotation;
	}
	
	
	private void sleep(int millsec)
	{
		try{
			Thread.sleep(millsec);
		}catch(Exception e){
			
		}
	}
	
    /**
     * Repeats run's setup on the caller's thread, using the previous width as the new lower bound
     * for the preview size. If mCamera is null or any step throws, the exception is caught and
     * only logged. If no camera opens, the listener gets the open error and mCamera stays null.
     */
    private synchronized void reOpenCamera()
    {
        int i;
        try
        {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            
            mCamera = openCamera();
            if(mCamera == null)
            {
                mListner.onVideoInitError(VideoSDK.IVideoRecordListener.ERROR_RESON_OPEN_CAMARE_FAILED);
                VideoLog.error("CameraRecorder.startRecord, open camera failed.");
                return;
            }
            
            mCamera.setDisplayOrientation(90);
            
            mCamera.setPreviewCallback(CameraRecorder.this);
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> pSizes = params.getSupportedPreviewSizes();
            i = 0;
            int tmpWidth=1080;
            int tmpHeight=0;
            if(pSizes.size() > 0)
            {
                for(i=0; i<pSizes.size(); i++)
                {
                    Camera.Size tmpSize = pSizes.get(i);
                    VideoLog.log("CameraRecorder.run, width = " + tmpSize.width + ", height=" + tmpSize.height);
                    if(tmpSize.width <= tmpWidth && tmpSize.width >= mWidth) {
                        tmpWidth = tmpSize.width;
                        tmpHeight = tmpSize.height;
                    }
                }
                mWidth = tmpWidth;
                mHeight = tmpHeight;
            }
            
            VideoLog.log("CameraRecorder.run, width = " + mWidth + ", height=" + mHeight);
            params.setPreviewSize(mWidth, mHeight);
            params.setPreviewFormat(ImageFormat.NV21);                      //此处的参数必须具备                 
            mCamera.setParameters(params);
            
            mListner.onVideoPreviewSize(mWidth, mHeight);
            
            mEncBuf = new byte[H264_BUFFER_SIZE];
    
            SurfaceHolder holder = mSDK.getSurface1().getHolder();
            
            mCamera.setPreviewDisplay(holder);      //此处的参数必须具备  
                        
            mCamera.startPreview();
        }
        catch(Exception e){
            VideoLog.error("CameraRecorder.startRecord, exception=" + e.toString());
        }
    }
}
