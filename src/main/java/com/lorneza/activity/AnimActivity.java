/*
 * Displays the crowd_time_out drawable in the AnimImageView found in the view_anim layout, so the
 * animation plays when the screen opens.
 */
package com.lorneza.activity;

import android.os.Bundle;

import com.lorneza.widget.imageview.AnimImageView;
import com.syrotix.R;

public class AnimActivity extends BaseActivity {

	private AnimImageView anim = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_anim);

		anim = (AnimImageView) findViewById(R.id.anim);
		anim.setImageResource(R.drawable.crowd_time_out);
	}

}
