/*
 * Fills a settings list whose rows, in order, are the item codes in `mContentType`. Each code maps
 * to one of four Android view types: profile header, icon-and-title row, spacer, or separator. Row
 * views are built by one of the `get*View` helpers only when the list has no recycled view. Each
 * helper tags the view with a `SelfInfoItem` whose `type` says which widgets it holds, and
 * `getView` binds data from that type. The user record `mInfo` comes from the buddy table, or is a
 * placeholder carrying only the uid. `setMyInfo` can replace it later.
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

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

public class SelfSettingAdapter extends BaseAdapter
{
	/**
	 * Item codes stored in `mContentType`. `ITEM_EMPTY` and `ITEM_AUDIO` are handled by the
	 * switches but are not in the default row list.
	 */
	public static final int ITEM_INFO	= 0;
	public static final int ITEM_SAFE		= 3;
	public static final int ITEM_RING		= 2;
	public static final int ITEM_ENDECONDE	= 1;
	public static final int ITEM_PRIVACY	= 4;
	public static final int ITEM_EMPTY		= 5;
	public static final int ITEM_SEPARATOR  = 6;
	public static final int ITEM_STATUS     = 7;
	public static final int ITEM_AUDIO      = 8;
	public static final int ITEM_APPEXCHANGE      = 9;
	/**
	 * Holder kinds stored in `SelfInfoItem.type`. They are separate from the item codes above and
	 * from the numbers `getItemViewType` returns.
	 */
	public static final int ITEM_TYPE_INFO		= 1;
	public static final int ITEM_TYPE_NORMAL	= 2;
	private static final int ITEM_TYPE_EMPTY    = 3;
	private static final int ITEM_TYPE_SEPARATOR = 4;
	/**
	 * Position n shows code `mContentType[n]`, so this list gives eight rows, with a separator at
	 * position 2. `getCount` and `getItemType` both follow this array.
	 */
	public int[] mContentType = new int[] { ITEM_INFO, ITEM_STATUS, ITEM_SEPARATOR,
			ITEM_ENDECONDE, ITEM_RING, ITEM_PRIVACY,ITEM_SAFE, ITEM_APPEXCHANGE};
	private Context mContext = null;
	private ProtoUInfo mInfo = null;


	public SelfSettingAdapter(Context context)
	{
		mContext = context;

		// If no stored record exists, a placeholder holding only the uid is used, so `getView` can
		// read `nick`, `passport` and `status` without null checks.
		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		if(mInfo == null)
		{
			mInfo = new ProtoUInfo();
			mInfo.uid = ProtoMyInfo.getInstance().getUid();
		}
		// Only asks for a refresh. This adapter sees newer data only when `setMyInfo` is called.
		LoginService.getInstance().queryMyInfo();
	}
	
	public void setMyInfo(ProtoUInfo uInfo)
	{
		// Records for other uids are ignored. No redraw is requested here, so the caller must
		// refresh the list itself.
		if (uInfo.uid == ProtoMyInfo.getInstance().getUid())
		{
			mInfo = uInfo;
		}
	}
	
	/**
	 * No bounds check, so a position past `mContentType` throws `ArrayIndexOutOfBoundsException`.
	 */
	public int getItemType(int position)
	{
		return mContentType[position];
	}
	
	public class SelfInfoItem
	{
		public int type = 0;
		public ImageView portrait = null;
		public TextView nick = null;
		public TextView passport = null;
		public ImageView icon = null;
		public TextView title = null;
		public ImageView separator = null;
		public TextView status = null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Spacer and separator rows cannot be clicked. Example: position 2 is `ITEM_SEPARATOR` and
		// is disabled.
		return getItemType(position) != ITEM_EMPTY && getItemType(position) != ITEM_SEPARATOR;
	}

	@Override
	public int getCount()
	{
		return mContentType.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must match the four values 0 to 3 returned by `getItemViewType`. The list only hands
		// back recycled views of the same type, which is why `getView` can reuse them without
		// checking their layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Example: position 0 (`ITEM_INFO`) gives 0, position 2 (`ITEM_SEPARATOR`) gives 3, and
		// position 1 (`ITEM_STATUS`) falls to the default 1.
		switch (getItemType(position))
		{
			case ITEM_INFO:
				return 0;
			case ITEM_EMPTY:
				return 2;
			case ITEM_SEPARATOR:
				return 3;
			default:
				return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (position < mContentType.length)
		{
			int contentType = mContentType[position];

			// Inflation happens only here. A recycled view already has the right layout and tag
			// because the view types match.
			if (convertView == null)
			{
				switch (contentType)
				{
					case ITEM_INFO:
						convertView = getInfoView(position, convertView);
						break;
					case ITEM_PRIVACY:
					case ITEM_SAFE:
					case ITEM_RING:
					case ITEM_ENDECONDE:
					case ITEM_STATUS:
					case ITEM_AUDIO:
					case ITEM_APPEXCHANGE:
						convertView = getNormalView(position, convertView);
						break;
					case ITEM_EMPTY:
						convertView = getEmptyView(position, convertView);
						break;
					case ITEM_SEPARATOR:
						convertView = getSeparatorView(position, convertView);
						break;
				}

			}
			// Reached only when a code in `mContentType` has no case above, so no view was built.
			if(convertView == null)
			{
				ProtoLog.error("SelfSettingAdapter.getView, returned convertView is null.");
				return null;
			}

			Resources resources = mContext.getResources();
			SelfInfoItem item = (SelfInfoItem)convertView.getTag();

			// Spacer and separator holders have no widgets to bind, so their types have no case.
			switch (item.type)
			{
				case ITEM_TYPE_INFO:
				{
					// A missing or recycled bitmap falls back to the default portrait.
					Bitmap bmp = ImageService.getInstance().getSmallCicleImage(mInfo.uid, false);
					if (bmp != null && !bmp.isRecycled())
					{
						item.portrait.setImageBitmap(bmp);
					}
					else
					{
						item.portrait.setImageDrawable(mContext.getResources().getDrawable(R.drawable.portrait_default));
					}
					
					item.nick.setText( mInfo.nick);
					item.passport.setText( mInfo.passport == null || mInfo.passport.isEmpty() ? "" : mInfo.passport);
				}
				break;
				case ITEM_TYPE_NORMAL:
				{
					String title = "";
					int icon = 0;
					// Reset on every bind, because a recycled view may come from the status row,
					// which hides the separator.
					item.separator.setVisibility(View.VISIBLE);

					switch (contentType)
					{
					case ITEM_ENDECONDE:
						title = resources.getString(R.string.str_my_qrcode);
						icon = R.drawable.self_setting_qrcode;
						break;
					case ITEM_RING:
						title = resources.getString(R.string.str_ring_my_ring);
						icon = R.drawable.self_setting_ring;
						break;
					case ITEM_AUDIO:
						title = resources.getString(R.string.str_my_audio);
						icon = R.drawable.self_setting_qrcode;
						break;
					case ITEM_SAFE:
						title = resources.getString(R.string.str_account_safety);
						icon = R.drawable.self_setting_saft;
						break;
					case ITEM_PRIVACY:
						title = resources.getString(R.string.str_privacy_setting);
						icon = R.drawable.self_setting_privacy;
						break;
				    // The status row shows the user's own status text, or a prompt when that text
				    // is null or empty.
				    case ITEM_STATUS:
				    	item.separator.setVisibility(View.GONE);
				        icon = R.drawable.self_setting_status;
				        if(mInfo.status != null && !mInfo.status.isEmpty()){
				        	title = mInfo.status;
						}else{
							title = resources.getString(R.string.str_edit_self_status);
						}
				        break;
					case ITEM_APPEXCHANGE:
						title = resources.getString(R.string.str_appexchange);
						icon = R.drawable.setting_app_recommand;

					}


					item.title.setText(title);
					item.icon.setImageResource(icon);
					// Title and status visibility are reset before the status check, because
					// normal rows share recycled views with the status row.
					item.status.setVisibility(View.GONE);
					item.title.setVisibility(View.VISIBLE);
					// Only the status row puts its text in the status `TextView` and hides the
					// title.
					if (contentType == ITEM_STATUS){
						item.status.setText(title);
						item.title.setVisibility(View.GONE);
						item.status.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
		
		return convertView;
	}
	
	/**
	 * Ignores `position` and `convertView` and always inflates a new separator row.
	 */
	private View getSeparatorView(int position, View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_self_info_separator_item, null);
		
		SelfInfoItem item = new SelfInfoItem();
		item.type = ITEM_TYPE_SEPARATOR;
		
		view.setTag(item);

		return view;
	}
	
	private View getEmptyView(int position, View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_listview_first_null_item_8, null);
		
		SelfInfoItem item = new SelfInfoItem();
		item.type = ITEM_TYPE_EMPTY;
		
		view.setTag(item);

		return view;
	}
	
	private View getInfoView(int position, View convertView)
	{
		// `icon`, `title` and `status` stay null here, so header binding must use only `portrait`,
		// `nick` and `passport`.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_self_setting_self_info_item, null);
		
		SelfInfoItem item = new SelfInfoItem();
		item.type = ITEM_TYPE_INFO;
		
		item.portrait = (ImageView) view.findViewById(R.id.img_portrait);
		item.nick = (TextView) view.findViewById(R.id.tv_nick);
		item.passport = (TextView) view.findViewById(R.id.tv_passport);
		item.icon = null;
		item.title = null;
		item.status = null;
		item.separator = (ImageView) view.findViewById(R.id.img_separator);
		
		view.setTag(item);

		return view;
	}
	
	private View getNormalView(int position, View convertView)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_self_setting_normal_item, null);
		
		SelfInfoItem item = new SelfInfoItem();
		item.type = ITEM_TYPE_NORMAL;
		
		item.portrait = null;
		item.nick = null;
		item.passport = null;
		item.icon = (ImageView) view.findViewById(R.id.img_icon);
		item.title = (TextView) view.findViewById(R.id.tv_title);
		item.status = (TextView)view.findViewById(R.id.tv_status);
		item.separator = (ImageView) view.findViewById(R.id.img_separator);

		// The title's tag is set only when the view is built. A recycled view keeps the item code
		// of the row it was built for.
		item.title.setTag(getItemType(position));
		
		view.setTag(item);

		return view;
	}
}
