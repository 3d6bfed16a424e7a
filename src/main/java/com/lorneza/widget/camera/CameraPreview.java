/*
 * Ties a Camera to the SurfaceView's lifetime: surfaceCreated opens the default camera and points
 * it at the holder, surfaceChanged restarts the preview, and surfaceDestroyed stops and releases
 * it. takePicture starts the capture from inside the autofocus callback, so the shot waits for
 * focusing to end whether or not it succeeded.
 */
package com.lorneza.widget.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorneza.protobase.ProtoLog;

/**
 * Shows the back camera's preview while the surface exists. takePicture focuses, reports the
 * focus result, then shoots a JPEG, stops the preview and hands the data to the
 * OnCameraStatusListener.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnCameraStatusListener {
		void onCameraStopped(byte[] data);

		void onAutoFocus(boolean success);
	}

	private Camera mCamera = null;
	private OnCameraStatusListener mListener = null;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering this view as the holder's callback is what drives opening and releasing the
		// camera.
		getHolder().addCallback(this);
	}

	public void setOnCameraStatusListener(OnCameraStatusListener listener) {
		mListener = listener;
	}

	public void takePicture() {
		// Before the surface exists, after it is destroyed, or after opening failed, the call does
		// nothing.
		if (mCamera == null) {
			return;
		}
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (mListener != null) {
					mListener.onAutoFocus(success);
				}
				// The picture is taken even after a failed focus; the listener only hears the
				// result first.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// Within this class only surfaceChanged starts the preview again.
						camera.stopPreview();
						if (mListener != null) {
							mListener.onCameraStopped(data);
						}
					}
				});
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				// Turns the on-screen preview by 90 degrees; the JPEG data passed on later is not
				// rotated by this call.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			ProtoLog.error("CameraPreview.surfaceCreated, ex=" + e.getMessage());
			// Releasing on failure leaves mCamera null, so takePicture and surfaceChanged then do
			// nothing.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			// Stopping first lets the restart work whether or not the preview was already running.
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
