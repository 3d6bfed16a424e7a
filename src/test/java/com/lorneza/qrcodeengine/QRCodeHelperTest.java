/*
 * Round-trips QR codes through QRCodeHelper and a zxing decoder under Robolectric. scan turns a
 * Bitmap into ARGB pixels, binarizes them and decodes the text. Each test then compares what
 * QRCodeHelper's analyze methods make of that text with what went in.
 */
package com.lorneza.qrcodeengine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorneza.qrcodeengine.util.QRCodeData;
import com.lorneza.qrcodeengine.util.QRCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** QR codes made by QRCodeHelper are read back with zxing, as a scanning phone would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeHelperTest {

	private static String scan(Bitmap bmp) throws Exception {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// HybridBinarizer turns the luminance into black and white modules before QRCodeReader
		// looks for the code, and decode throws when no code is found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void codeFromStringScansBackToTheString() throws Exception {
		String url = new QRCodeData(10001, QRCodeData.INT_SEARCH_MODE).spliceUrl();
		Bitmap bmp = QRCodeHelper.createQRCodeByString(url);
		// The string overload is expected to render the code 300 pixels wide.
		assertEquals(300, bmp.getWidth());
		assertEquals(url, QRCodeHelper.analyzeQRCodeResult(scan(bmp)));
	}

	@Test
	public void groupCodeScansBackToItsTypeUidAndNick() throws Exception {
		Bitmap bmp = QRCodeHelper.creatQRCode(new QRCodeData(QRCodeHelper.QRCODE_GROUP, 10000, "Nick Name"));
		QRCodeData data = QRCodeHelper.analyzeQRCode(scan(bmp));
		assertEquals(QRCodeHelper.QRCODE_GROUP, data.getType());
		assertEquals(10000, data.getUid());
		assertEquals("Nick Name", data.getNick());
	}
}
