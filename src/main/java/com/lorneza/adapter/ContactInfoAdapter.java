/*
 * Builds the rows of a contact detail list for one contact, looked up by mobile number in the
 * local contact table. updateUInfo fills mContentsType with row kinds in display order: an
 * optional nick row, then the mobile, title and add rows. getView picks or inflates a layout for
 * each row kind and fills it from a fresh database lookup. The call icon on the mobile row and the
 * button on the add row pass their clicks to the contact info activity, but only while the UI
 * service reports that view as the current one.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.ContactInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoAdapter  extends BaseAdapter{
    /**
     * Row kinds stored in mContentsType; getItemViewType returns them unchanged and isEnabled
     * tests them, so only ITEM_MOBILE rows are clickable.
     */
    public static final int ITEM_NICK = 1;
    public static final int ITEM_TITEL = 2;
    public static final int ITEM_MOBILE = 3;
    
    public static final int ITEM_ADD = 5;
	 
	/**
	 * Row kinds in display order; its size is the row count, and it is empty when the contact was
	 * not found.
	 */
	private List<Integer> mContentsType = new ArrayList<Integer>();
	
	private Context mContext = null;
	private String mMobile = null;
	private Resources mResources = null;
	/**
	 * Values written into each holder's mType to record which layout it was inflated from.
	 */
	private final int ITEM_TYPE_TEXT = 1;
    private final int ITEM_TYPE_BTN = 2;
    private final int ITEM_TYPE_TITLE = 3;
    
	/**
	 * The row list is built before mResources is set; updateUInfo reads only the database, so it
	 * does not need mResources yet.
	 */
	public ContactInfoAdapter(Context owner, String mobile) {
		super();
		mContext = owner;
		mMobile = mobile;
		updateUInfo(mMobile);
		mResources = mContext.getResources();
	}
	
	/**
	 * Rebuilds the row list for the given number. With a nick the order is nick, mobile, title,
	 * add (4 rows); without one it is mobile, title, add (3 rows). If no contact matches, the list
	 * stays empty and getCount returns 0. mMobile is not changed, so getView still reads the
	 * contact for the constructor's number.
	 */
	public void updateUInfo(String mobile) {
		mContentsType.clear();
		
		ProtoContact uInfo = DBService.getInstance().getContactTable().getContact(mobile);
		if (uInfo == null) {
			return;
		}

		if (uInfo.nick!=null && !uInfo.nick.isEmpty()) {
			mContentsType.add(ITEM_NICK);
		}
		mContentsType.add(ITEM_MOBILE);
		mContentsType.add(ITEM_TITEL);
		mContentsType.add(ITEM_ADD);

	}

	/**
	 * Same row rule as the other overload, but uses a contact the caller already holds; a null
	 * contact leaves zero rows.
	 */
	public void updateUInfo(ProtoContact info) {
		mContentsType.clear();
		if (info == null) {
			return;
		}
		
		if (info.nick!=null && !info.nick.isEmpty()) {
			mContentsType.add(ITEM_NICK);
		}
		mContentsType.add(ITEM_MOBILE);
		mContentsType.add(ITEM_TITEL);
		mContentsType.add(ITEM_ADD);
	}

	@Override
	public int getCount() {
		return mContentsType.size();
	}

	@Override
	public Object getItem(int index) {
		// Rows carry no item object; getView reads its data straight from the database.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		return getBuddyTextInfoView(index, convertView);
	}

	private View getBuddyTextInfoView(int position, View convertView) {
		// Positions past the end of the row list get the recycled view back unchanged.
		if (position >= this.getCount()) return convertView;
		
		int type = mContentsType.get(position);
		TextViewHolder normalHolder = null;
		TitleViewHolder titleHolder = null;
		ExtendViewHolder extendHolder = null;
		
		// On fresh inflation, nick and mobile rows share the key/value layout, and the title and
		// add rows each use their own layout.
		if(null == convertView){
			switch (type) {
			case ITEM_NICK:
			case ITEM_MOBILE:
				convertView = getNormalView(position, convertView);
				normalHolder = (TextViewHolder) convertView.getTag();
				break;
			
			case ITEM_TITEL:
				convertView = getTitleView(position, convertView);
				titleHolder = (TitleViewHolder) convertView.getTag();
				break;
				
       		case ITEM_ADD:
       			convertView = getAddBtnView(position, convertView);
       			extendHolder = (ExtendViewHolder) convertView.getTag();
				break;
			}
		}else{
			// A recycled view is kept only when its holder fits the row kind. For nick and mobile
			// rows, a title or extend holder forces a new key/value view. For title and add rows
			// the test is instanceof TextViewHolder, which every holder here passes because both
			// other holders extend it, so those rows always inflate a new view when given a
			// recycled one.
			switch (type) {
			case ITEM_NICK:
			case ITEM_MOBILE:
				normalHolder = (TextViewHolder) convertView.getTag();
				if(normalHolder instanceof ExtendViewHolder || normalHolder instanceof TitleViewHolder){
					convertView =  getNormalView(position, convertView);
					normalHolder = (TextViewHolder) convertView.getTag();
				}
				break;
			case ITEM_TITEL:
				if(convertView.getTag()instanceof TextViewHolder){
					convertView =  getTitleView(position, convertView);
					titleHolder = (TitleViewHolder) convertView.getTag();
				}
				break;
				
      		case ITEM_ADD:
      			if(convertView.getTag()instanceof TextViewHolder){
					convertView =  getAddBtnView(position, convertView);
					extendHolder = (ExtendViewHolder) convertView.getTag();
				}
				break;
			}
		}

		// Each bind re-reads the contact for mMobile; if it is gone, the row is returned with
		// whatever text it already held.
		ProtoContact uinfo = DBService.getInstance().getContactTable().getContact(mMobile);
		if (uinfo==null ) {
			ProtoLog.error("BuddyInfoAdapter.getBuddyTextInfoView, uinfo == null.");
			return convertView;
		}
		
    	// The title row has no case here, so it shows only what its layout defines.
    	switch (type) {
		// 昵称
		case ITEM_NICK:
			normalHolder.mTvValue.setText(uinfo.nick);
			normalHolder.mTvKey.setText(mResources.getString(R.string.str_nick));
			// Restores the value colours captured in getNormalView, because a recycled mobile row
			// would otherwise keep its green text.
			normalHolder.mTvValue.setTextColor(normalHolder.mValueColors);
			normalHolder.mIvCall.setVisibility(View.GONE);
			break;
		
		// 手机号码，文字是绿色
		case ITEM_MOBILE:
			normalHolder.mTvValue.setText(mMobile);
			normalHolder.mTvKey.setText(mResources.getString(R.string.str_mobile));
			// The mobile value is drawn green and the call icon is shown; the nick case hides that
			// icon again, since the view may be recycled.
			normalHolder.mTvValue.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
			normalHolder.mIvCall.setVisibility(View.VISIBLE);
			normalHolder.mIvCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBtnCall();
				}
			});
			break;
			
       	case ITEM_ADD:
			extendHolder.mBtnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBtnSendSms();
				}
			});

			break;
		default:
			break;
		}
		
		return convertView;
	}
    

	/**
	 * Inflates the add-row layout with no parent and tags it with an ExtendViewHolder; the
	 * incoming convertView is not used.
	 */
	private View getAddBtnView(int position, View convertView) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_contact_info_invite_buddy, null);
		final ExtendViewHolder mExtendViewHolder = new ExtendViewHolder();
		mExtendViewHolder.mBtnAdd = (Button) convertView
				.findViewById(R.id.btn_add);

		mExtendViewHolder.mType = ITEM_TYPE_BTN;
		convertView.setTag(mExtendViewHolder);
		
	   return convertView;
	}

	private View getTitleView(int position, View convertView) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_contact_info_title_item, null);
		final TitleViewHolder mTitleViewHolder = new TitleViewHolder();
		
		mTitleViewHolder.mTvtitle = (TextView) convertView.findViewById(R.id.tv_title);
		mTitleViewHolder.mType = ITEM_TYPE_TITLE;
		convertView.setTag(mTitleViewHolder);
		
	   return convertView;
	}

	/**
	 * Caches the value TextView's default colour list so the nick row can reset it after the view
	 * has shown a green mobile number.
	 */
	private View getNormalView(int position, View convertView) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_contact_info_normal_item, null);
		final TextViewHolder mTextViewHolder = new TextViewHolder();
		mTextViewHolder.mType = ITEM_TYPE_TEXT;

		mTextViewHolder.mTvKey = (TextView) convertView
				.findViewById(R.id.tv_title);
		mTextViewHolder.mTvValue = (TextView) convertView
				.findViewById(R.id.tv_value);
		mTextViewHolder.mSeparator = (ImageView) convertView
				.findViewById(R.id.img_separator);
		mTextViewHolder.mIvCall = (ImageView) convertView.findViewById(R.id.img_call);
		mTextViewHolder.mValueColors = mTextViewHolder.mTvValue.getTextColors();
		convertView.setTag(mTextViewHolder);
		
	   return convertView;
	}
	
	/**
	 * Base holder; TitleViewHolder and ExtendViewHolder extend it, which is why instanceof
	 * TextViewHolder matches every holder in this adapter.
	 */
	public class TextViewHolder {
		public int mType = ITEM_TYPE_TEXT;
		public TextView mTvKey = null;
		public TextView mTvValue = null;
		public ImageView mSeparator = null;
		public ImageView mIvCall = null;
		public ColorStateList mValueColors = null;
		
	}
	public class TitleViewHolder extends TextViewHolder {
		public TextView mTvtitle = null;
	}
	public class ExtendViewHolder extends TextViewHolder {
		public Button mBtnAdd = null;
	}
	
    public class LbsViewHolder {
		public TextView mKey = null;
		public ImageView mMap = null;
	}


	@Override
	public boolean isEnabled(int position) {
		// Only the mobile row is enabled, so only it responds to list clicks.
		int type = this.getItemViewType(position);
		switch (type) {
		case ITEM_MOBILE:
			return true;
		default:
			return false;
		}
	}
	
	
	@Override
    public int getItemViewType(int position) {
       return mContentsType.get(position);
       
    }

	/**
	 * Sends the SMS only when the contact info view is current and its activity is still
	 * registered; otherwise the click does nothing.
	 */
	private void onBtnSendSms() {
		int viewId = UIService.getInstance().getViewId();		
		if (viewId == UIService.UI_VIEW_CONTACT_INFO) {
			ContactInfoActivity act = UIService.getInstance().getContactInfoActivity();
			if (act != null) {
				act.sendSms();
			}
		}
	}
	/**
	 * Uses the same guard as onBtnSendSms and passes the click to the activity's call handler.
	 */
	private void onBtnCall() {
		int viewId = UIService.getInstance().getViewId();		
		if (viewId == UIService.UI_VIEW_CONTACT_INFO) {
			ContactInfoActivity act = UIService.getInstance().getContactInfoActivity();
			if (act != null) {
				act.onBtnCall();
			}
		}
	}
}
