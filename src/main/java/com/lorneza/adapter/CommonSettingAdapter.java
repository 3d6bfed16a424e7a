/*
 * Builds a fixed settings menu whose rows follow the order in mContentsType: ring tone, account
 * safety, privacy, questions, feedback, about, a blank spacer and log-off. Each menu id maps to
 * one of four view types, and a view is inflated only when the list passes none; the holder kept
 * in its tag then decides how it is bound. The ring row shows the name of the stored ring file.
 * The safety row shows whether the own account record has both a mobile number and a passport
 * filled in. The constructor loads that record and starts a user-info query when ProtoMyInfo's
 * query flag is false.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

public class CommonSettingAdapter extends BaseAdapter
{
	/**
	 * Menu ids, which are the values stored in mContentsType; they are kept apart from the holder
	 * kinds ITEM_TYPE_* below.
	 */
	public static final int ITEM_SAFETY = 0;
	public static final int ITEM_PRIVACY = 1;
	public static final int ITEM_RING = 2;
	public static final int ITEM_FEEDBACK = 3;
	public static final int ITEM_QUESTION = 4;
	public static final int ITEM_ABOUT = 5;
	public static final int ITEM_QUIT = 6;
	public static final int ITEM_EMPTY = 7;
	
	/**
	 * Holder kinds, written to SettingItem.type when a view is inflated and read back to choose
	 * how the view is bound.
	 */
	public static final int ITEM_TYPE_NORMAL = 100;
	public static final int ITEM_TYPE_RING = 101;
	public static final int ITEM_TYPE_SAFETY = 102;
	public static final int ITEM_TYPE_EMPTY = 103;
	
	/**
	 * Row order of the menu: the position is the index, so position 0 is the ring row and position
	 * 7 the log-off row.
	 */
	private static int[] mContentsType = 
	{
		ITEM_RING,
		ITEM_SAFETY,
		ITEM_PRIVACY,
		ITEM_QUESTION,
		ITEM_FEEDBACK,
		ITEM_ABOUT,
		ITEM_EMPTY,
		ITEM_QUIT,
	};
	
	private Context mContext = null;
	private Resources mResources = null;
	/**
	 * The own buddy record, or a placeholder that carries only the own uid when the table has
	 * none; isProtected overwrites it and may leave it null.
	 */
	private ProtoUInfo mInfo = null;
	
	/** 设置项 */
	public class SettingItem
	{
		public int type = 0;

		public TextView content = null;

		public ImageView separator = null;
	}
	
	/** 安全设置项 */
	public class SafetyItem extends SettingItem
	{
		public TextView text = null;

		public ImageView logo = null;
	}
	
	/** 设置铃声项 */
	public class RingItem extends SettingItem
	{
		public TextView ring = null;
	}
	

	public CommonSettingAdapter(Context context)
	{
		mContext = context;

		mResources = mContext.getResources();
		
		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		if (mInfo == null)
		{
			mInfo = new ProtoUInfo();
			mInfo.uid = ProtoMyInfo.getInstance().getUid();
		}
		
		if (!ProtoMyInfo.getInstance().getQueryUinfo())
		{
			LoginService.getInstance().queryUInfo(mInfo.uid, false, true);
		}
	}
	
	/**
	 * Returns the menu id at the position; positions outside 0 to 7 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getItemType(int position)
	{
		return mContentsType[position];
	}

	@Override
	public int getCount()
	{
		return mContentsType.length;
	}

	@Override
	public int getViewTypeCount()
	{
		// Four view types match the four values getItemViewType returns, 0 to 3, so the list hands
		// back for reuse only views with the same layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		switch (mContentsType[position])
		{
		case ITEM_RING:
			return 1;
		case ITEM_SAFETY:
			return 2;
		case ITEM_EMPTY:
			return 3;
		default:
			return 0;
		}
	}

	@Override
	public Object getItem(int position)
	{
		// Rows carry no data object, so every position gives null.
		return null;
	}	

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		return getCommonSettingView(position, convertView);
	}

	private View getCommonSettingView(int position, View convertView)
	{
		View view = convertView;

		if (position < getCount())
		{
			int type = mContentsType[position];
			// A recycled view is bound without being rebuilt, which relies on the list passing
			// only views of this row's view type.
			if(view == null)
			{
				switch(type)
				{
				case ITEM_RING:
					view = getRingView(position, view);
					break;
				case ITEM_EMPTY:
					view = getEmptyView(position, view);
					break;
				case ITEM_SAFETY:
					view = getSafetyView(position, view);
					break;
				case ITEM_ABOUT:
				case ITEM_QUESTION:
				case ITEM_PRIVACY:
				case ITEM_QUIT:
				case ITEM_FEEDBACK:
					view = getNormalTextView(position, view);
					break;
			     default:
			    	 break;
				} 	
			}
			
			// The holder kind, not the menu id, picks the binding: the spacer's holder kind
			// matches no case, so it stays as inflated, with content and separator null.
			SettingItem itemHolder = (SettingItem) view.getTag();
			if(itemHolder != null )
			{
				switch(itemHolder.type)
				{
				case ITEM_TYPE_SAFETY:
                {   
					SafetyItem safetyItem = (SafetyItem) view.getTag();
					setSafetyView(safetyItem);
                }
				    break;
				case ITEM_TYPE_NORMAL:
				{
					// The separator is made visible first because a recycled normal view may come
					// from the About row, which hides it; with position 5, type is ITEM_ABOUT, so
					// the label reads str_about and the separator is gone.
					itemHolder.separator.setVisibility(View.VISIBLE);
					if(type == ITEM_SAFETY)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_account_safety));	
					}
					else if(type == ITEM_PRIVACY)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_privacy_setting));
					}
					else if(type == ITEM_RING)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_ring_setting));
					}
					else if(type == ITEM_QUESTION)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_question_answer));
					}
					else if(type == ITEM_ABOUT)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_about));
						itemHolder.separator.setVisibility(View.GONE);
					}
					else if(type == ITEM_QUIT)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_logoff));
					}
					else if(type == ITEM_FEEDBACK)
					{
						itemHolder.content.setText(mContext.getResources().getString(R.string.str_feedback));
					}
					else
					{
						ProtoLog.error("CommonSettingAdapter.getCommonSettingView, index error. type: " + type);
					}
				}
				    break;
				case ITEM_TYPE_RING:
				{
					RingItem ringItem = (RingItem) view.getTag();
					// The ring label is read again from settings on every bind, so a changed ring
					// shows once the list redraws.
					ringItem.ring.setText(getCallRing());
				}
				    break;
				default:
					break;
				}
			}
		}

		return view;
	}

	private View getRingView(final int position, final View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_common_setting_ring_item, null);
		RingItem item = new RingItem();
		item.type = ITEM_TYPE_RING;
		item.content = (TextView) view.findViewById(R.id.tv_key);
		item.ring = (TextView) view.findViewById(R.id.tv_value);
		item.separator = (ImageView) view.findViewById(R.id.img_separator);
		view.setTag(item);
		return view;
	}
	
	private View getSafetyView(final int position, final View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_common_setting_safety_item, null);
		SafetyItem item = new SafetyItem();
		item.type = ITEM_TYPE_SAFETY;
		item.content = (TextView) view.findViewById(R.id.tv_key);
		item.text = (TextView) view.findViewById(R.id.tv_value);
		item.logo = (ImageView) view.findViewById(R.id.img_logo);
		item.separator = (ImageView) view.findViewById(R.id.img_separator);
		view.setTag(item);
		return view;
	}
	
	private View getNormalTextView(final int position, final View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_common_setting_item, null);
		SettingItem item = new SettingItem();
		item.type = ITEM_TYPE_NORMAL;
		item.content = (TextView) view.findViewById(R.id.tv_content);
		item.separator = (ImageView) view.findViewById(R.id.img_separator);
		view.setTag(item);
		return view;
	}
	
	private View getEmptyView(final int position, final View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_common_setting_empty_item, null);
		SettingItem item = new SettingItem();
		item.type = ITEM_TYPE_EMPTY;
		view.setTag(item);
		return view;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}	
	
	private String getCallRing()
	{
		String ring = TopcallSettings.getInstance().getCallRing();
		// A null or empty setting shows str_default; otherwise only the text after the last "/" is
		// kept, so "/media/tones/bell.ogg" shows "bell.ogg", and a value with no "/" gives index
		// -1 and is shown whole.
		if (ring == null || ring.isEmpty())
		{
			ring = mResources.getString(R.string.str_default);
		}
		else
		{
			int index = ring.lastIndexOf("/");
			String name = ring.substring(index + 1);
			ring = name;
		}
		return ring;
	}
	
	private boolean isProtected()
	{
		// The own record is read again on each call, so the safety row reflects the table at bind
		// time; a missing record, or an empty mobile or passport, counts as unprotected.
		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		if (mInfo != null && mInfo.mobile != null && !mInfo.mobile.isEmpty() 
			&& mInfo.passport != null && !mInfo.passport.isEmpty())
		{
			return true;
		}
		return false;
	}
	
	private void setSafetyView(SafetyItem item)
	{
		// Both states set the logo and the status text, so a recycled safety view keeps nothing
		// from its earlier state.
		if (isProtected())
		{
			item.logo.setImageDrawable(mResources.getDrawable(R.drawable.setting_protected));
			item.text.setText(mResources.getString(R.string.str_setting_protected));
		}
		else
		{
			item.logo.setImageDrawable(mResources.getDrawable(R.drawable.setting_unprotected));
			item.text.setText(mResources.getString(R.string.str_setting_unprotected));
		}
	}

}
