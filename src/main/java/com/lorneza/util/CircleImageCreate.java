package com.lorneza.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Cuts round portraits: the centred square of the source, clipped to the circle it holds. The
 * source bitmap is left as it is.
 */
public class CircleImageCreate {

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			// a picture that did not decode gives no portrait; the callers check for null
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
