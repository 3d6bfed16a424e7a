/*
 * Callbacks for redrawing the viewfinder, delivering a decoded ZXing result with its bitmap, and
 * returning a scan-result Intent.
 */
package com.lorneza.qrcodeengine.decoding;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ICaptureHandlerCallback {
	
	void drawViewfinder();
	void handleDecode(Result obj, Bitmap barcode);
	
	void scanResult(Intent result);
}
