/*
 * Shows H.264 frames on the SDK's second surface. play decodes a packet with the SDK's decoder
 * into a reusable buffer and reads the result as an NV21 frame of the SDK's video size. It then
 * converts that frame to a bitmap and draws it scaled into the surface's drawing area, which the
 * constructor captures once. startPlay and stopPlay only toggle the flag that isPlaying reports,
 * and play does not consult it.
 */
package com.lorneza.video.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.lorneza.video.VideoSDK;
import com.lorneza.video.codec.H264Decoder;
import com.lorneza.video.utils.VideoLog;

import java.io.ByteArrayOutputStream;

public class VideoPlayer {

	private VideoSDK mVideoSDK = null;
	private boolean mStarted = false;
	/**
	 * Holds the decoded frame; its whole length, 262144 bytes, is passed to decode as the output
	 * capacity.
	 */
	private byte[] mBuffer = new byte[256*1024];
	private Rect mSrcRect = new Rect();
	private Rect mDestRect = new Rect();
	private boolean mDecoderReady = false;

	public VideoPlayer(VideoSDK sdk) {
		this.mVideoSDK = sdk;
		mSrcRect.set(0, 0, mVideoSDK.getVideoWidth(), mVideoSDK.getVideoHeight());
		
		mVideoSDK.getSurface2().getDrawingRect(mDestRect);
		
		VideoLog.log("VideoPlayer surface destRect: " + mDestRect.left + ", " + mDestRect.right + ", "
				+ mDestRect.top + ", " + mDestRect.bottom);
	}

	public void startPlay() {
		VideoLog.log("VideoPlayer.startPlay.");

		if (mStarted) {
			VideoLog.error("VideoPlayer.startPlay, already started.");
			// A repeated start only logs an error, and the player stays started.
			mStarted = true;
		} else {
			mStarted = true;
		}
	}

	public void stopPlay() {

		VideoLog.log("AudioPlayer.stopPlay, mStarted=" + mStarted);

		if (!mStarted) {
			VideoLog.log("AudioPlayer.stopPlay, not started.");
		} else {
			mStarted = false;
		}
	}

	public boolean isPlaying() {
		return mStarted;
	}
	
	public void setDecoderReady(boolean isReady) {
		this.mDecoderReady = isReady;
	}

	public void play(byte[] buf, int len) {
		if (mVideoSDK.getSurface2() == null) {
			VideoLog.error("VideoPlayer.play, mSurface == null.");
		} else {

			H264Decoder decoder = mVideoSDK.getH264Decoder();
			if (decoder == null) {
				VideoLog.error("VideoPlayer.play, h264decoder == null.");
			} else {
				int declen = decoder.decode(buf, len, mBuffer, mBuffer.length);
				// A result of 0 or -1 from decode means there is no picture to draw, so the frame
				// is dropped without drawing.
				if (declen == 0 || declen == -1) {
					return;
				}
				
				Bitmap bmp = getBitmapImageFromYUV(mBuffer, mVideoSDK.getVideoWidth(), mVideoSDK.getVideoHeight());

				if (bmp != null) {
					Bitmap finalBitmap = bmp;
					try {
						
						
						Canvas canvas = mVideoSDK.getSurface2().getHolder().lockCanvas(mDestRect);
					
						if (canvas != null) {
							canvas.save();
							
							// A null source rect draws the whole bitmap, scaled to fill mDestRect.
							canvas.drawBitmap(finalBitmap, null, mDestRect, null);
	
							canvas.restore();
							
							mVideoSDK.getSurface2().getHolder().unlockCanvasAndPost(canvas);
							finalBitmap.recycle();
							finalBitmap = null;
	
							bmp.recycle();
						}
					} catch (Exception e) {
						VideoLog.error("VideoFilePlayer.playInternal, exception=" + e.getMessage());
						
						if (bmp != null)
							bmp.recycle();
	
						if (finalBitmap != null)
							finalBitmap.recycle();
	
					}
				}
			}
		}
	}
	
	/**
	 * Converts NV21 bytes to a Bitmap by compressing the full frame to JPEG at quality 100 and
	 * decoding that JPEG, since YuvImage's output is JPEG; RGB_565 keeps the result at 2 bytes per
	 * pixel.
	 */
	private static Bitmap getBitmapImageFromYUV(byte[] data, int width, int height) {  
        YuvImage yuvimage = new YuvImage(  
                data,                   
                ImageFormat.NV21,  
                width,  
                height,  
                null);  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
        byte[] jdata = baos.toByteArray();  
        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();  
        bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;  
        Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length, bitmapFatoryOptions);
        return bmp;  
    }  
}
