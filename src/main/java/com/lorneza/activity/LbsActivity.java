/*
 * Shows where the buddy given by the "uid" extra is. onCreate sends the location query;
 * onBuddyLbsInfoRes fills in the texts, works out the distance from one's own stored position and
 * asks for the map to be saved to a file named for that uid. refreshBuddyLbsMap loads that file if
 * it exists; onResume calls it, so a map saved earlier shows at once. The activity is registered
 * with UIService from onResume until onDestroy.
 */
package com.lorneza.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.io.File;

/**
 * Where a buddy is: the buddy's last reported place, when it was reported, how far it is from
 * here, and its map. The place is asked for on opening; its map is fetched once the place is
 * known and shown when the file arrives.
 */
public class LbsActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	private ImageView mImgMap = null;
	private TextView mTvAddress = null;
	private TextView mTvTime = null;
	private TextView mTvDistance = null;
	/**
	 * Stays 0 when the intent carries no "uid".
	 */
	private int mUid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_lbs);

		mUid = getIntent().getIntExtra("uid", 0);
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				if (actionId == TopcallActionBar.HOME) {
					finish();
				}
			}
		});
		setActionBar(mActionBar);

		mImgMap = (ImageView) findViewById(R.id.img_lbs_map);
		mTvAddress = (TextView) findViewById(R.id.tv_lbs_address);
		mTvTime = (TextView) findViewById(R.id.tv_lbs_time);
		mTvDistance = (TextView) findViewById(R.id.tv_lbs_distance);

		LoginService.getInstance().queryBuddyLbsInfo(mUid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_LBS);
		UIService.getInstance().setLbsActivity(this);
		mActionBar.setTitle(DisplayHelper.preferToRemark(this, mUid));
		refreshBuddyLbsMap(mUid);
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setLbsActivity(null);
		super.onDestroy();
	}

	/**
	 * Results for other uids are ignored. A position of (0, 0) means the buddy has none.
	 */
	public void onBuddyLbsInfoRes(int uid, double lat, double lot, String location, String time) {
		if (uid != mUid) {
			return;
		}
		ProtoLog.log("LbsActivity.onBuddyLbsInfoRes, uid=" + uid + ", location=" + location);
		mTvAddress.setText(location == null ? "" : location);
		mTvTime.setText(time == null ? "" : time);
		if (lat == 0 && lot == 0) {
			mTvDistance.setText("");
			return;
		}
		double myLat = ProtoMyInfo.getInstance().getLat();
		double myLot = ProtoMyInfo.getInstance().getLot();
		// Own position (0, 0) counts as unknown: the distance text is left as it was, but the map
		// is still fetched.
		if (myLat != 0 || myLot != 0) {
			Resources r = getResources();
			// The cast truncates, and the value is floored at 50. Example: 12 becomes 50; 2750
			// shows as 2 km through integer division; 999 shows in meters.
			int distance = (int) Math.max(PhoneHelper.getDistance(myLat, myLot, lat, lot), 50);
			String str = r.getString(R.string.str_distance) + " ";
			str += distance >= 1000 ? (distance / 1000) + r.getString(R.string.str_km)
					: distance + r.getString(R.string.str_meter);
			// After the floor, this is true only for a raw distance of 50 or less, which gets the
			// str_inner suffix.
			if (distance <= 50) {
				str += r.getString(R.string.str_inner);
			}
			mTvDistance.setText(str);
		}
		LoginService.getInstance().downloadLbsMap(mUid, getMapPath(), lat, lot);
	}

	public void refreshBuddyLbsMap(int uid) {
		if (uid != mUid) {
			return;
		}
		String path = getMapPath();
		if (new File(path).exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			// decodeFile returns null for an unreadable file, and then the previous image is kept.
			if (bmp != null) {
				mImgMap.setImageBitmap(bmp);
			}
		}
	}

	private String getMapPath() {
		// One file per buddy, e.g. uid 42 gives "u42.png", so a new download replaces only that
		// buddy's map.
		return ImageService.getInstance().getLbsImagePath("u" + mUid + ".png");
	}
}
