/*
 * Shows a list of user records as rows with portrait, name, status text, age and a gender icon.
 * Records are appended in the order given, with no duplicate check, and removed by position or all
 * at once. getView inflates a row layout once, caches its views in a ViewHolder tag, and refills
 * them from the record at that position on every bind.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class F2rdAdapter  extends BaseAdapter 
{
	/**
	 * Cached row views; status is set only when the row is first inflated.
	 */
	public class ViewHolder {
		public ImageView mPortrait;
        public TextView mTxtNick;
        
		public TextView mTvStatus;
		
		public ImageView mImgSex;
		public TextView mTxtAge;
		
		public ProtoUInfo status;
		
		public ViewHolder(){
			mPortrait = null;
            mTxtNick = null;
            mTvStatus = null;
			
            mImgSex = null;
            mTxtAge = null;
            
			status = null;
		}
	}
	public static final int BUDDY_STATUS_UNKNOWN = 0;
	public static final int BUDDY_STATUS_INVITEDOUT = 1;
	
	private Context mContext = null;
	private ArrayList<ProtoUInfo> mBuddies = new ArrayList<ProtoUInfo>();
	
	public F2rdAdapter(Context owner) {
		super();
		mContext = owner;
	}

	/**
	 * Appends without checking for an existing uid, so the same user can appear more than once.
	 */
	public void addBuddy(ProtoUInfo uinfo) {
        mBuddies.add(uinfo);
	}
	
	/**
	 * Null or empty input adds nothing; otherwise each record is appended in order.
	 */
	public void addBuddies(ArrayList<ProtoUInfo> uinfos) {
		if (uinfos == null || uinfos.size() == 0) {
			return;
		}
		
		for (int i = 0; i < uinfos.size(); i++) {
			addBuddy(uinfos.get(i));
		}
	}

	/**
	 * Out-of-range positions are ignored.
	 */
	public void deleteBuddy(int pos) {
		if (pos < 0 || pos >= mBuddies.size()) {
			return;
		}
		mBuddies.remove(pos);
	}
	
	public void clearBuddy() {
		mBuddies.clear();
	}
	

	@Override
	public int getCount() {
		return mBuddies.size();
	}

	@Override
	public Object getItem(int index) {
		if (index < 0 || index >= mBuddies.size()) {
			return null;
		}
		
		return mBuddies.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public boolean isEmpty() {
        return mBuddies.isEmpty();
	}
	
	/**
	 * Every row responds to list clicks.
	 */
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProtoUInfo info = (ProtoUInfo) getItem(position);
		
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_f2rd_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
			viewHolder.mTxtNick = (TextView) convertView.findViewById(R.id.tv_nick);

            viewHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.mImgSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            viewHolder.mTxtAge = (TextView) convertView.findViewById(R.id.tv_age);
            
            viewHolder.status = info;
            
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        viewHolder.mPortrait.setTag(info.uid);

		Resources resources = mContext.getResources();
		
		// Uses the small circular image for this uid when one is available, otherwise the default
		// portrait drawable.
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);
		if (bmp != null) {
		    viewHolder.mPortrait.setImageBitmap(bmp);
		} else {
		    viewHolder.mPortrait.setImageDrawable(resources.getDrawable(R.drawable.portrait_default));
		}

        // The name falls back from nick to passport to an empty string.
        viewHolder.mTxtNick.setText(info.nick!=null?info.nick:(info.passport!=null?info.passport:""));
        
        viewHolder.mTvStatus.setText(info.status);
        // The age is shown as a decimal number, so 27 becomes "27".
        viewHolder.mTxtAge.setText(Integer.toString(info.age));
        
        // Any sex value other than GENDER_MALE gets the female icon.
        if(info.sex == ProtoConst.Gender.GENDER_MALE) {
        	viewHolder.mImgSex.setBackgroundResource(R.drawable.uinfo_male);
        } else {
        	viewHolder.mImgSex.setBackgroundResource(R.drawable.uinfo_female);
        }
        

		return convertView;
	}

}
