/*
 * Feeds a list view that lets the user pick buddies from a BuddyPickModel, which holds both
 * category header rows and buddy rows and reports each row's type, sort key, selection status and
 * whether it ends its category. getView dispatches on the row type to one of two builders, and
 * each builder reuses a convert view only when its tag holder has the matching mType. Buddy rows
 * load a circular portrait from a local file through Universal Image Loader, choose a display nick
 * and a check icon, and highlight the filter text while the model is in filter mode. getFilter
 * snapshots the model's buddy infos once and replaces the model's contents with the prefix
 * matches.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.BuddyPickModel;
import com.lorneza.model.BuddyPickModel.PickBuddyListItem;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;
import com.syrotix.R;

import java.util.ArrayList;

public class BuddyPickAdapter extends BaseAdapter implements Filterable{
	/**
	 * Holder for a buddy row; mUid is the uid of the buddy the row last showed.
	 */
	public class ViewHolder extends BaseViewHolder {
		public ImageView mImgImage = null;
		public TextView mTxtNick = null;
		public ImageView mImgBotSeparator = null;
		public ImageView mImgCheck = null;		
		public int mUid = 0;
	}
	
	public class CategoryHolder extends BaseViewHolder{
		public TextView mCategoryName = null;
		public ImageView mCategoryIcon = null;
	}
	
	/**
	 * Common base, so a recycled view's tag can be read as BaseViewHolder and checked by mType
	 * before it is cast to the concrete holder.
	 */
	public class BaseViewHolder{
		public int mType;
	}
	
	private Context mContext = null;
	private BuddyPickModel mBuddyModel = null;
	private DisplayImageOptions mOptions = null;
	/**
	 * Snapshot of every non-null ProtoUInfo in the model, filled by the first getFilter call and
	 * reused by later ones, so filtering always searches that first list rather than the current,
	 * possibly already filtered, model.
	 */
	private ArrayList<ProtoUInfo> mAllBuddies = null;
	
	public BuddyPickAdapter(Context context, BuddyPickModel model) {
		mContext = context;
		mBuddyModel = model;	
		// Portraits are cached in memory and on disk, rotated by EXIF, scaled exactly to the view
		// and decoded as RGB_565, which takes two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .showImageForEmptyUri(R.drawable.portrait_default)
	    .imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public int getCount() {
		return mBuddyModel.size();
	}

	@Override
	public PickBuddyListItem getItem(int position) {
		return mBuddyModel.getListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mBuddyModel.getItemType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Positions past the end, or rows of any other type, return convertView unchanged, which
		// may be null.
		if (position < getCount()) {
			int type = getItemViewType(position);
			// type 3 is a buddy row, type 2 a category header
			if (type == BuddyPickModel.ITEM_TYPE_BUDDY) {
				view = getBuddyItemView(position, convertView);
			} else if (type == BuddyPickModel.ITEM_TYPE_CATEGORY) {
				view = getCategoryItemView(position, convertView);
			}
		}
		return view;
	}
	
	private View getCategoryItemView(int position,View convertView) {
		String categoryKey = mBuddyModel.getSortKey(position);
		CategoryHolder holder = null;
		if (convertView != null) {
			// A recycled view may belong to a buddy row; it is reused only when its holder says
			// category, and otherwise a fresh layout is inflated below.
			BaseViewHolder baseholder = (BaseViewHolder) convertView.getTag();
			if (baseholder.mType == BuddyPickModel.ITEM_TYPE_CATEGORY)
				holder = (CategoryHolder) convertView.getTag();
		}
			
		if (holder == null || convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_category_item, null);
			holder = new CategoryHolder();
			holder.mCategoryName = (TextView)convertView.findViewById(R.id.category);
			holder.mCategoryIcon = (ImageView)convertView.findViewById(R.id.img_category);
			// The category icon is hidden on every header this adapter creates.
			holder.mCategoryIcon.setVisibility(View.GONE);
			holder.mType = BuddyPickModel.ITEM_TYPE_CATEGORY;
			convertView.setTag(holder);
		}
		// A sort key of "^" is shown as "#" in the header.
		if(categoryKey.compareTo("^") == 0)
			categoryKey = "#";
		holder.mCategoryName.setText(categoryKey);
		return convertView;
	}

	private View getBuddyItemView(int position, View convertView) {
		PickBuddyListItem item = mBuddyModel.getListItem(position);
		ProtoUInfo info = item.mUInfo;
		ViewHolder viewHolder = null;
		if (convertView != null) {
			BaseViewHolder baseholder = (BaseViewHolder) convertView.getTag();
			if (baseholder.mType == BuddyPickModel.ITEM_TYPE_BUDDY) {
				viewHolder = (ViewHolder) convertView.getTag();
				// Only a reused holder needs mUid refreshed here; a new holder sets it during
				// creation below.
				viewHolder.mUid = info.uid;
			}
		}

		if (viewHolder == null || convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_pick_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImgImage = (ImageView) convertView.findViewById(R.id.img_buddy_image);
			viewHolder.mTxtNick = (TextView) convertView.findViewById(R.id.txt_buddy_name);
			viewHolder.mImgCheck = (ImageView) convertView.findViewById(R.id.img_check);
			viewHolder.mImgBotSeparator = (ImageView) convertView.findViewById(R.id.separator);
			viewHolder.mUid = info.uid;
			viewHolder.mType = BuddyPickModel.ITEM_TYPE_BUDDY;
			convertView.setTag(viewHolder);
		}

		showPortrait(viewHolder.mImgImage, info.uid);
		// The portrait carries the row position and the check icon carries the row's ProtoUInfo as
		// tags, so code that reads these tags can tell which row and buddy a view belongs to.
		viewHolder.mImgImage.setTag(Integer.valueOf(position));
		viewHolder.mImgCheck.setTag(info);

		String nick = null;
		// An empty or null nick falls back to the nick of the contact stored under the buddy's
		// mobile number, and to the localized unknown string when no contact is found.
		if (info.nick == null || info.nick.length() == 0) {
			ProtoContact contact = DBService.getInstance().getContactTable().getContact(info.mobile);
			if(contact != null)
				nick = contact.nick;
			else {
				ProtoLog.log("BuddyListAdapter.getBuddyItemView, nick==null, force query uinfo.");	
				nick = mContext.getResources().getString(R.string.str_unknow);
			}
		} else {
			nick = info.nick;
		}

		// status 1: checked, 2: checked and locked, otherwise unchecked
		if (item.mStatus == BuddyPickModel.STATUS_SELECTED) {
			viewHolder.mImgCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_group_pick_buddy_checked));
		} else if (item.mStatus == BuddyPickModel.STATUS_DISABLED) {
			viewHolder.mImgCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.group_chat_pick_check_disable));
		} else {
			viewHolder.mImgCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_group_pick_buddy_uncheck));
		}

		// In filter mode the nick is passed through CharacterParser together with the filter
		// string and rendered as HTML, so the returned markup shows as styled text.
		if(mBuddyModel.getFilterMode() && mBuddyModel.getFilterString() != null) {
			nick = CharacterParser.getInstance().htmlFormatString(nick, mBuddyModel.getFilterString());
			viewHolder.mTxtNick.setText(Html.fromHtml(nick));
		} else {
			viewHolder.mTxtNick.setText(nick);
		}
		
		// The bottom separator is hidden on the last buddy of each category and shown on every
		// other buddy row.
		if(mBuddyModel.isLastItemInCategory(position))
			viewHolder.mImgBotSeparator.setVisibility(View.GONE);
		else 
			viewHolder.mImgBotSeparator.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return (mBuddyModel.size() <= 0);
	}

	@Override
	public boolean isEnabled(int position) {
		// A position with no item counts as enabled.
		PickBuddyListItem item = getItem(position);
		if(item == null)
			return true;
		// category headers and locked buddies cannot be selected
		return !((item.mType == BuddyPickModel.ITEM_TYPE_CATEGORY) || (item.mStatus == BuddyPickModel.STATUS_DISABLED));
	}
	
	@Override
	public Filter getFilter() {
		// Built once: later calls reuse the same snapshot even if the model has changed since.
		if(mAllBuddies == null) {
			mAllBuddies = new ArrayList<ProtoUInfo>();
			for(int i=0; i<mBuddyModel.size(); i++) {
				// Category rows carry no ProtoUInfo and are dropped here.
				ProtoUInfo info = mBuddyModel.getListItem(i).mUInfo;
				if(info != null)
					mAllBuddies.add(info);
			}
		}
		final ArrayList<ProtoUInfo> allBuddies = mAllBuddies;
		Filter filter = new Filter() {
		
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A null result leaves the model untouched. On a non-null result, the model's
				// contents are replaced by the matches, which may be an empty list; each filter
				// searches the full buddy list kept in mAllBuddies.
				if(results.values != null) {
					// The lock is held while the model is cleared and refilled, so other code that
					// synchronizes on the model does not see it half-emptied.
					synchronized (mBuddyModel) {
						mBuddyModel.clearUInfos();
						mBuddyModel.addBuddies((ArrayList<ProtoUInfo>)results.values);
					}
					notifyDataSetChanged();
				}
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Android runs this method off the UI thread and then calls publishResults on the
				// UI thread. Matching is a case-sensitive prefix test on nick, and rows without a
				// ProtoUInfo or nick are skipped.
				FilterResults results = new FilterResults(); 
				ArrayList<ProtoUInfo>filterUids = new ArrayList<ProtoUInfo>();
				for(int i=0; i<allBuddies.size(); i++) {
					ProtoUInfo uinfo = allBuddies.get(i);
					if(uinfo != null && uinfo.nick != null) {
						if(uinfo.nick.startsWith(constraint.toString()))
							filterUids.add(uinfo);
					}
					// Count and list are set inside the loop, so when the snapshot is empty,
					// values stays null and publishResults leaves the model as it is. Example:
					// with nicks Anna, Andy and bob and the constraint An, the result holds Anna
					// and Andy with count 2.
					results.count = filterUids.size();
					results.values = filterUids;
				}
				return results;
			}
		};
		return filter;
	}
	
	private void showPortrait(ImageView img, int uid) {
		String uri = ImageService.getInstance().getCicleImagePath(uid);
		uri = "file://" + uri ;
		ImageLoader.getInstance().displayImage(uri, img, mOptions, 
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {		
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String msg = "null";
						if(failReason.getCause() != null && failReason.getCause().getMessage() != null)
							msg = failReason.getCause().getMessage();
						ProtoLog.log("BuddyPickAdapter.showPortrait.onLoadingFailed, uri=" + imageUri + ", " + msg);
						ImageView img  = (ImageView)view;
		    			if(img != null) 
		    				img.setImageResource(R.drawable.portrait_default);
					}
			});
	}
}
