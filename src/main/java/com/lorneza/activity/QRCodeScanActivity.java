/*
 * Opens the first back camera on the preview surface, feeds preview frames one at a time to a
 * zxing reader on a HandlerThread, and finishes with the first decoded QR code. onResume creates
 * the decode thread, and onPause closes the camera and quits that thread. The busy flag mDecoding
 * and the finished flag mDone gate onPreviewFrame, so at most one decode is in flight and none
 * starts after a hit. handleDecode turns the text into the result intent and scanResult returns it
 * with RESULT_OK.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.qrcodeengine.decoding.ICaptureHandlerCallback;
import com.lorneza.qrcodeengine.util.QRCodeData;
import com.lorneza.qrcodeengine.util.QRCodeHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans a QR code with the back camera. Preview frames are decoded with zxing on a worker thread
 * until one holds a code. A Syrotix card (the Base64 of "topcall://...&uid=N") returns its uid;
 * any other code returns uid 0 and the raw text. The result goes back under "result" and "uid".
 * Unless opened from one's own code ("fromcode"), the bar offers one's own code.
 */
@SuppressWarnings("deprecation")
public class QRCodeScanActivity extends BaseActivity implements ICaptureHandlerCallback,
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int MENU_ID_MY_QRCODE = 101;

	private TopcallActionBar mActionBar = null;
	private View mViewfinder = null;
	private Camera mCamera = null;
	private HandlerThread mDecodeThread = null;
	private Handler mDecodeHandler = null;
	private boolean mDecoding = false;
	private boolean mDone = false;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qrcode_scan);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		if (!getIntent().getBooleanExtra("fromcode", false)) {
			mActionBar.addMenu(R.drawable.self_qrcode, MENU_ID_MY_QRCODE);
		}
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				if (actionId == TopcallActionBar.HOME) {
					finish();
				} else if (actionId == MENU_ID_MY_QRCODE) {
					// Leaving for one's own code finishes without setResult, so the caller gets
					// RESULT_CANCELED.
					startActivity(new Intent(QRCodeScanActivity.this, MyQRCodeActivity.class));
					finish();
				}
			}
		});
		setActionBar(mActionBar);

		mViewfinder = findViewById(R.id.view_scan_frame);
		((SurfaceView) findViewById(R.id.surface_scan)).getHolder().addCallback(this);

		// The hints limit the reader to QR codes and read their bytes as UTF-8; they are set once
		// here and used by every decodeWithState call.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		mReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SCAN);
		UIService.getInstance().setScanActivity(this);
		mActionBar.setTitle(R.string.str_scan);
		// A new decode thread is made on each resume, since onPause quits the previous one and a
		// finished thread cannot be started again.
		mDecodeThread = new HandlerThread("qrcode-decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.surface_scan)).getHolder();
		// If the surface is already valid, the camera is opened here directly; the null check
		// keeps it from being opened a second time.
		if (mCamera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		closeCamera();
		mDecodeThread.quit();
		mDecodeThread = null;
		mDecodeHandler = null;
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setScanActivity(null);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() with no argument returns the first back-facing camera, or null when
			// the device has none, in which case the preview stays empty.
			mCamera = Camera.open();
			if (mCamera == null) {
				return;
			}
			// Rotates only the shown preview by 90 degrees for portrait; the frames handed to
			// onPreviewFrame keep the sensor's orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			drawViewfinder();
		} catch (Exception e) {
			// Any failure while opening or starting the preview is logged and the camera released,
			// which leaves mCamera null for a later attempt.
			ProtoLog.error("QRCodeScanActivity.surfaceCreated, ex=" + e.getMessage());
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/**
	 * One frame at a time goes to the decoder; frames arriving while it works are dropped.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// mDecodeHandler is null between onPause and onResume, so frames arriving then are dropped
		// too.
		if (mDecoding || mDone || mDecodeHandler == null) {
			return;
		}
		// Width and height come from the camera's current preview size and travel with the frame
		// to the decode thread.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecoding = true;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final Result result = decode(data, width, height);
				// The outcome is handed back through postTask; there the busy flag is cleared so
				// the next frame may be taken, and a hit is handled only if no earlier one already
				// set mDone.
				postTask(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						if (result != null && !mDone) {
							handleDecode(result, null);
						}
					}
				});
			}
		});
	}

	private Result decode(byte[] data, int width, int height) {
		try {
			// Uses the whole frame, from (0,0) at full width and height, unmirrored; zxing reads
			// the leading luminance plane of the preview buffer.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// zxing throws when a frame holds no readable code; that and any other error count as
			// no result.
			return null;
		} finally {
			// Reset after every frame, hit or miss, so no decoding state carries over to the next
			// frame.
			mReader.reset();
		}
	}

	@Override
	public void drawViewfinder() {
		mViewfinder.invalidate();
	}

	@Override
	public void handleDecode(Result obj, Bitmap barcode) {
		// Set first so frames still arriving are ignored while the result is built.
		mDone = true;
		String text = obj.getText();
		ProtoLog.log("QRCodeScanActivity.handleDecode, text=" + text);
		int uid = 0;
		String url = QRCodeHelper.analyzeQRCodeResult(text);
		// Only text that analyzeQRCodeResult maps to a string starting with QR_CODE_URL_STRING is
		// searched for a uid. A missing uid parameter makes params.get return null, and the
		// exception that follows, like a non-number, leaves uid at 0. For example a uid value of "
		// 42 " is trimmed and parsed to 42, and the intent then carries the url instead of the raw
		// text.
		if (url.startsWith(QRCodeData.QR_CODE_URL_STRING)) {
			HashMap<String, String> params = QRCodeData.splitUrl(url);
			try {
				uid = Integer.parseInt(params.get("uid").trim());
			} catch (Exception e) {
				uid = 0;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("result", uid != 0 ? url : text);
		intent.putExtra("uid", uid);
		scanResult(intent);
	}

	@Override
	public void scanResult(Intent result) {
		// RESULT_OK is used for every decoded code, including ones that give uid 0.
		setResult(RESULT_OK, result);
		finish();
	}

	private void closeCamera() {
		// The null check lets onPause, surfaceDestroyed and a failed surfaceCreated all call this.
		// The preview callback is removed before stopping so no frame is delivered for a released
		// camera.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
