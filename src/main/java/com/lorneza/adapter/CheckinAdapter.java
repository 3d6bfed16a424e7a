/*
 * Shows one row per check-in record held by CheckinModel, with the person's display name, a
 * formatted time, the address and a small circular portrait. Rows are recycled through a
 * CheckinItemView holder kept in the view tag. Tapping a portrait passes the record's uid to the
 * owning CheckinActivity.
 */
package com.lorneza.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.CheckinActivity;
import com.lorneza.app.TopcallApplication;
import com.lorneza.image.ImageService;
import com.lorneza.model.CheckinModel;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

public class CheckinAdapter extends BaseAdapter
{
	private CheckinActivity mActivity = null;
	private CheckinModel mModel;


	public CheckinAdapter(CheckinActivity activity, CheckinModel model)
	{
		mActivity = activity;
		mModel = model;
	}

	@Override
	public int getCount()
	{
		return mModel.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions, negative or at or past the size, give null without reaching the
		// model.
		return (position >= 0 && position < mModel.size()) ? mModel.getListItem(position) : null;
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ProtoCheckin info = (ProtoCheckin) getItem(position);
		// For a null record the row is left unbound, and the recycled view, which may be null, is
		// returned as passed.
		if (info == null)
		{
			ProtoLog.error("CheckinAdapter.getView, info==null.");
			return convertView;
		}

		CheckinItemView holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_checkin_item, null);
			holder = new CheckinItemView();
			holder.mImgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTvDesc = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CheckinItemView) convertView.getTag();
			holder.mTvName.setTag(info);
		}


		String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), info.uid);
		// When preferToRemark returns null, the name text is cleared.
		if(nick != null)
		{
			holder.mTvName.setText(nick);
		}
		else
		{
			holder.mTvName.setText("");
		}
		holder.mTvTime.setText(TimeHelper.getDisplayTime(TopcallApplication.context(), info.stamp));
		holder.mTvDesc.setText(info.address);

		// The small circular bitmap for the uid is wrapped with the activity's resources so it
		// draws at the screen density; a missing or already recycled bitmap shows the default
		// portrait instead.
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);
		if (bmp != null && !bmp.isRecycled())
		{
			Drawable draw = new BitmapDrawable(mActivity.getResources(), bmp);
			holder.mImgPortrait.setImageDrawable(draw);
		}
		else
		{
			holder.mImgPortrait.setImageResource(R.drawable.portrait_default);
		}

		// The listener is replaced on every bind, so a recycled view reports the uid of the record
		// it now shows, not of an earlier one.
		holder.mImgPortrait.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mActivity.onPortrsitClick(info.uid);
			}
		});

		return convertView;
	}

	@Override
	public boolean isEmpty()
	{
		return mModel.isEmpty();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Every row, including one with no record, accepts clicks.
		return true;
	}

	private class CheckinItemView
	{
		public ImageView mImgPortrait = null;
        public TextView mTvName = null;
        public TextView mTvTime = null;
        public TextView mTvDesc = null;
	}

}
