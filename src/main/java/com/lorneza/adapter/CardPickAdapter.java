/*
 * Feeds a pick list of buddies and groups, split by category header rows, from a CardPickModel.
 * The model supplies the size, the item at each position, the row type, sort keys and filter
 * state. getView picks a header layout or a contact layout per row, and reuses a recycled view
 * only when the BaseViewHolder in its tag reports a matching kind. Portraits load from local files
 * through the shared ImageLoader, using one set of display options. The Filter from getFilter
 * matches names by prefix against a list copied from the model on first use, then empties the
 * model and refills it with the matches.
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
import com.lorneza.image.ImageService;
import com.lorneza.model.CardPickModel;
import com.lorneza.model.CardPickModel.CardInfoListItem;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.CharacterParser;
import com.syrotix.R;

import java.util.ArrayList;

public class CardPickAdapter extends BaseAdapter implements	Filterable
{
	private Context mContext = null;

	private CardPickModel mBuddyModel = null;

	private DisplayImageOptions mOptions = null;

	/**
	 * Copy of the model's items, taken on the first getFilter call and kept afterwards, so each
	 * later search runs over that full list even after the model holds only matches.
	 */
	private ArrayList<CardInfoListItem> mAllCards = null;

	public CardPickAdapter(Context context, CardPickModel model)
	{
		mContext = context;
		mBuddyModel = model;
		
		// Both portrait loaders use these options: images are cached in memory and on disk, scaled
		// to the exact view size and decoded as RGB_565, and an empty URI shows the default
		// portrait.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.portrait_default)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount()
	{
		return mBuddyModel.size();
	}

	@Override
	public CardInfoListItem getItem(final int position)
	{
		return mBuddyModel.getListItem(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// The position doubles as the id, so an item's id changes when filtering removes rows
		// before it.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return mBuddyModel.getItemType(position);
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view = convertView;

		// A position at or past the count, or a row type other than the three handled, returns the
		// recycled view as it was passed in.
		if (position < getCount())
		{
			int type = getItemViewType(position);
			// 3: buddy item, 4: group item, 2: category header
			if (type == CardPickModel.ITEM_TYPE_BUDDY
				|| type == CardPickModel.ITEM_TYPE_GROUP)
			{
				view = getBuddyItemView(position, view);
			}
			else if (type == CardPickModel.ITEM_TYPE_CATEGORY)
			{
				view = getCategoryItemView(position, view);
			}
		}

		return view;
	}

	private View getCategoryItemView(final int position, final View convertView)
	{
		View view = convertView;
		CategoryHolder holder = null;
		
		// The header text is the sort key of that row, after the two special keys below are
		// mapped.
		String categoryKey = mBuddyModel.getSortKey(position);

		if (view != null)
		{
			// Every view this adapter inflates carries a BaseViewHolder subclass in its tag, so
			// the cast holds; a view tagged for a contact row is not reused here, and a new header
			// view is inflated.
			BaseViewHolder baseholder = (BaseViewHolder) view.getTag();
			if (baseholder.mType == CardPickModel.ITEM_TYPE_CATEGORY)
			{
				holder = (CategoryHolder) view.getTag();
			}
		}

		if (holder == null || view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.view_card_category_item, null);
			holder = new CategoryHolder();
			holder.mCategoryName = (TextView) view.findViewById(R.id.category);
			holder.mCategoryIcon = (ImageView) view.findViewById(R.id.img_category);
			// The category icon is hidden once, when the view is inflated, and stays hidden for
			// every header.
			holder.mCategoryIcon.setVisibility(View.GONE);
			holder.mType = CardPickModel.ITEM_TYPE_CATEGORY;
			view.setTag(holder);
		}
		// Sort key "^" is shown as "#" and "_" as the text of str_fun_bbs; any other key, such as
		// "A", is shown as it is.
		if (categoryKey.compareTo("^") == 0)
		{
			categoryKey = "#";
		}
		else if (categoryKey.compareTo("_") == 0)
		{
			categoryKey = mContext.getResources().getString(R.string.str_fun_bbs);
		}
		holder.mCategoryName.setText(categoryKey);
		return view;
	}
	
	private View getBuddyItemView(final int position, final View convertView)
	{
		View view = convertView;
		ViewHolder holder = null;

		// Buddy and group rows share this layout; the item's own mType, not the holder's, decides
		// which portrait is loaded below.
		CardInfoListItem item = mBuddyModel.getListItem(position);

		if (view != null)
		{
			BaseViewHolder baseholder = (BaseViewHolder) view.getTag();
			// A recycled contact view gets its ids refreshed from the new item; a header view
			// matches neither branch, so holder stays null and a fresh layout is inflated.
			if (baseholder.mType == CardPickModel.ITEM_TYPE_BUDDY)
			{
				holder = (ViewHolder) view.getTag();
				holder.mUid = item.mUid;
			}
			else if (baseholder.mType == CardPickModel.ITEM_TYPE_GROUP)
			{
				holder = (ViewHolder) view.getTag();
				holder.mGid = item.mGid;
			}
		}

		if (holder == null || view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.view_card_pick_item, null);
			holder = new ViewHolder();
			holder.mImgImage = (ImageView) view.findViewById(R.id.img_buddy_image);
			holder.mTxtNick = (TextView) view.findViewById(R.id.txt_buddy_name);

			holder.mImgCheck = (ImageView) view.findViewById(R.id.img_check);
			holder.mImgBotSeparator = (ImageView) view.findViewById(R.id.separator);

			holder.mUid = item.mUid;
			holder.mGid = item.mGid;
			// New holders are marked as buddy rows for group items too, so any contact view passes
			// the buddy check above and is reused by either kind of row.
			holder.mType = CardPickModel.ITEM_TYPE_BUDDY;
			view.setTag(holder);
		}

		if (item.mType == CardPickModel.ITEM_TYPE_BUDDY)
		{
			// 显示单聊的头像
			showPortrait(holder.mImgImage, item.mUid);
		}
		else
		{
			// 显示群组头像
			showGroupPortrait(holder.mImgImage, item.mGid);
		}
		
		// The portrait carries its row position and the check image carries the row's item as
		// tags, so the row's data can be read back from the views.
		holder.mImgImage.setTag(position);
		holder.mImgCheck.setTag(item);

		String nick = item.name;

		// 1: picked, 2: disabled, otherwise unpicked
		if (item.mStatus == CardPickModel.STATUS_SELECTED)
		{
			holder.mImgCheck.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.selector_group_pick_buddy_checked));
		}
		else if (item.mStatus == CardPickModel.STATUS_DISABLED)
		{
			holder.mImgCheck.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.group_chat_pick_check_disable));
		}
		else
		{
			holder.mImgCheck.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.selector_group_pick_buddy_uncheck));
		}

		// While filtering with a non-null filter string, CharacterParser returns the name as HTML
		// built around that string and Html.fromHtml renders the markup; otherwise the plain name
		// is shown.
		if (mBuddyModel.getFilterMode() && mBuddyModel.getFilterString() != null)
		{
			nick = CharacterParser.getInstance().htmlFormatString(nick,	mBuddyModel.getFilterString());
			holder.mTxtNick.setText(Html.fromHtml(nick));
		}
		else
		{
			holder.mTxtNick.setText(nick);
		}

		// The bottom separator is hidden on the last item of a category, so no line is drawn right
		// above the next header.
		if (mBuddyModel.isLastItemInCategory(position))
		{
			holder.mImgBotSeparator.setVisibility(View.GONE);
		}
		else
		{
			holder.mImgBotSeparator.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public boolean isEmpty()
	{
		// Empty exactly when the model's size is not above zero.
		return mBuddyModel.size() > 0 ? false : true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Header rows and disabled contacts cannot be clicked; every other row is enabled, and so
		// is a position for which the model returns null.
		CardInfoListItem item = getItem(position);
		if (item == null 
			|| (item.mType != CardPickModel.ITEM_TYPE_CATEGORY
				&& item.mStatus != CardPickModel.STATUS_DISABLED))
		{
			return true;
		}
		return false;
	}

	@Override
	public Filter getFilter()
	{
		// The snapshot is taken only once, so items added to the model after the first call are
		// not searched by later filters.
		if (mAllCards == null)
		{
			mAllCards = new ArrayList<CardInfoListItem>();
			for (int i = 0; i < mBuddyModel.size(); i++)
			{
				mAllCards.add(mBuddyModel.getListItem(i));
			}
		}
		final ArrayList<CardInfoListItem> allCards = mAllCards;
		Filter filter = new Filter()
		{

			// protected FilterResults performFiltering(CharSequence keyWord) 中的参数keyWord则是输入后的关键字
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				ArrayList<CardInfoListItem> filterUids = new ArrayList<CardInfoListItem>();
				
				for (int i = 0; i < allCards.size(); i++)
				{
					// Matching is a case-sensitive prefix test on the name: with constraint "Li",
					// "Lisa" matches but "Elin" and "lisa" do not.
					CardInfoListItem item = allCards.get(i);
					// 如果item的name以输入框里的内容开头
					if (item.name.startsWith(constraint.toString()))
					{
						filterUids.add(item);
					}
					// These fields are set inside the loop. With an empty list they stay unset,
					// so publishResults leaves the model untouched.
					results.count = filterUids.size();
					results.values = filterUids;
				}
				return results;
			}

			// 这个函数在android UI主线程执行
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results)
			{
				// When allCards has items but none match, values is an empty list, so the model is
				// cleared and the list shows no rows.
				if (results.values != null)
				{
					// The model is replaced by the matches. A later filter searches the full list
					// kept in mAllCards.
					mBuddyModel.clearUInfos();
					mBuddyModel.addCards((ArrayList<CardInfoListItem>) results.values);
					notifyDataSetChanged();
				}
			}
		};
		return filter;
	}
	
	private void showPortrait(ImageView mImg, int uid)
	{
		String uri = ImageService.getInstance().getCicleImagePath(uid);

		uri = "file://" + uri;

		ImageLoader.getInstance().displayImage(uri, mImg, mOptions,
				new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason)
					{
						// The log shows the failure cause's message, or "null" when there is no
						// cause or message, and the view falls back to the default portrait.
						String msg = "null";
						if (failReason.getCause() != null
								&& failReason.getCause().getMessage() != null)
						{
							msg = failReason.getCause().getMessage();
						}
						ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri="
								+ uri + ", " + msg);
						ImageView img = (ImageView) view;
						if (img != null)
						{
							img.setImageResource(R.drawable.portrait_default);
						}
					}

					@Override
					public void onLoadingComplete(String uri, View view,
							Bitmap loadedImage)
					{
						// Only a non-null bitmap is applied; otherwise the view keeps what it
						// already shows.
						if (loadedImage != null)
						{
							ImageView img = (ImageView) view;
							Bitmap previousbitmap = img.getDrawingCache();
							if (previousbitmap != null
									&& !previousbitmap.isRecycled())
							{
								previousbitmap.recycle();
							}
							img.setImageBitmap(loadedImage);
						}
					}
				});
	}

	private void showGroupPortrait(ImageView mImg, long gid)
	{
		// Group portraits are named "g" plus the group id plus ".png", so gid 42 resolves
		// "g42.png" through getSmallImagePath.
		String uri = ImageService.getInstance().getSmallImagePath("g" + gid + ".png");
		uri = "file://" + uri;
		ImageLoader.getInstance().displayImage(uri, mImg, mOptions,
				new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason)
					{
						String msg = "null";
						if (failReason.getCause() != null
								&& failReason.getCause().getMessage() != null)
						{
							msg = failReason.getCause().getMessage();
						}
						ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri="
								+ uri + ", " + msg);
						ImageView img = (ImageView) view;
						if (img != null)
						{
							// Failed group loads fall back to the group placeholder, not the
							// person portrait.
							img.setImageResource(R.drawable.public_group_portrait_default);
						}
					}

					@Override
					public void onLoadingComplete(String uri, View view,
							Bitmap loadedImage)
					{
						if (loadedImage != null)
						{
							ImageView img = (ImageView) view;
							Bitmap previousbitmap = img.getDrawingCache();
							if (previousbitmap != null
									&& !previousbitmap.isRecycled())
							{
								previousbitmap.recycle();
							}
							img.setImageBitmap(loadedImage);
						}
					}
				});
	}
	

	public class BaseViewHolder
	{
		public int mType;
	}

	public class CategoryHolder extends BaseViewHolder
	{
		public TextView mCategoryName = null;
		public ImageView mCategoryIcon = null;
	}

	public class ViewHolder extends BaseViewHolder
	{
		public ImageView mImgImage = null;

		public TextView mTxtNick = null;

		public ImageView mImgBotSeparator = null;

		public ImageView mImgCheck = null;

		/**
		 * Ids of the bound item, set when the holder is made or reused; the binding code reads the
		 * item itself, not these fields.
		 */
		public int mUid = 0;
		public long mGid = 0;
	}
}
