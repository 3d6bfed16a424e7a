package com.lorneza.widget.imageview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorneza.util.GifHelper;

import java.io.InputStream;

/**
 * An ImageView that plays a GIF resource: setImageResource decodes its frames and runs them in a
 * loop. A resource that is not a decodable GIF is shown as a plain image.
 */
public class AnimImageView extends ImageView {

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageResource(int resId) {
		GifHelper.GifFrame[] frames = null;
		try {
			InputStream is = getResources().openRawResource(resId);
			GifHelper gif = new GifHelper();
			if (gif.read(is) == GifHelper.STATUS_OK) {
				frames = gif.getFrames();
			}
			is.close();
		} catch (Exception e) {
			frames = null;
		}
		if (frames == null) {
			super.setImageResource(resId);
			return;
		}
		AnimationDrawable anim = new AnimationDrawable();
		for (GifHelper.GifFrame frame : frames) {
			anim.addFrame(new BitmapDrawable(getResources(), frame.image), Math.max(frame.delay, 20));
		}
		anim.setOneShot(false);
		setImageDrawable(anim);
		anim.start();
	}
}
