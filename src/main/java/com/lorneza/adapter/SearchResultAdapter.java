/*
 * Displays search results from a SearchResultModel as category header rows and person rows. Count,
 * item, type and emptiness all come straight from the model, so the adapter holds no list of its
 * own. getView dispatches by the model's row type to one of two builders, each of which reuses the
 * offered view only when its holder tag is of a matching kind and otherwise inflates a new one.
 * Person rows show a round avatar from ImageService, the nick rendered as HTML, and a separator
 * hidden on the last row of a category.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.image.ImageService;
import com.lorneza.model.SearchResultModel;
import com.syrotix.R;

public class SearchResultAdapter extends BaseAdapter
{
	private Context mContext = null;
	private SearchResultModel mModel = null;
	
	/**
	 * Common base for holders so a recycled view's tag can be checked for its kind before being
	 * cast.
	 */
	public class BaseViewHolder
	{
		public int    mType  = SearchResultModel.ITEM_TYPE_UNKNOW;
	}
	
	public class CategoryHolder extends BaseViewHolder
	{
		public TextView mCategoryName = null;
	}
	
	public class NewBuddyHolder
	{
		public TextView mTitle = null;
	}
	
	public class ViewHolder extends BaseViewHolder
	{
		public ImageView mImgImage = null;
		public TextView	 mTxtNick  = null;
		public ImageView mImgBotSeparator = null;
		public int mUid = 0;
	}
	
	public SearchResultAdapter(Context context, SearchResultModel model)
	{
		mContext = context;
		mModel = model;
	}
	
	
	
	@Override
	public int getCount()
	{
		return mModel.size();
	}

	@Override
	public SearchResultModel.ResultListItem getItem(int index)
	{
		return mModel.getListItem(index);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	
	
	@Override
	public int getItemViewType(int pos)
	{
		return mModel.getItemType(pos);
	}

	// 类型 3、1 为分类标题, 4、2 为好友条目
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		// Out-of-range positions and unmatched types return the offered view unchanged.
		if(pos < getCount())
		{
			int type = getItemViewType(pos);
			switch(type)
			{
			case SearchResultModel.ITEM_TYPE_BUDDY_CATEGORY:
			case SearchResultModel.ITEM_TYPE_CALL_LOG_CATEGORY:
				{
					convertView = getCategoryItemView(pos, convertView);
				}
				break;
				
			case SearchResultModel.ITEM_TYPE_BUDDY:
			case SearchResultModel.ITEM_TYPE_CALL_LOG:
				{
					convertView = getBuddyItemView(pos, convertView);
				}
				break;
			}
		}
		return convertView;
	}
	
	private View getCategoryItemView(int pos, View convertView)
	{	
		int type = getItemViewType(pos);
		
		String category = "";
		// Any other type leaves the label empty.
		if(type == SearchResultModel.ITEM_TYPE_BUDDY_CATEGORY)
		{
			category = mContext.getResources().getString(R.string.str_buddy);
		}
		else if(type == SearchResultModel.ITEM_TYPE_CALL_LOG_CATEGORY)
		{
			category = mContext.getResources().getString(R.string.str_call_log);
		}	
		
		CategoryHolder holder = null;
		if(convertView != null)
		{
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			// Buddy and call-log headers share one layout, so a holder of either header kind can
			// be reused.
			if(baseHolder.mType == SearchResultModel.ITEM_TYPE_BUDDY_CATEGORY
			|| baseHolder.mType == SearchResultModel.ITEM_TYPE_CALL_LOG_CATEGORY)
			{
				holder = (CategoryHolder)convertView.getTag();
			}
		}
		
		if(holder == null || convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_category_item, null);

			holder = new CategoryHolder();
			holder.mCategoryName = (TextView)convertView.findViewById(R.id.category);
			// New header holders are always tagged as buddy headers whatever the row's type, which
			// the reuse check above treats the same as call-log headers.
			holder.mType = SearchResultModel.ITEM_TYPE_BUDDY_CATEGORY;

			convertView.setTag(holder);
		}
		
		holder.mCategoryName.setText(category);
		return convertView;
	}
	

	private View getBuddyItemView(int pos, View convertView)
	{
		SearchResultModel.ResultListItem item = mModel.getListItem(pos);
		ViewHolder holder = null;
		if(convertView != null)
		{
			BaseViewHolder baseHolder = (BaseViewHolder)convertView.getTag();
			// Same rule for entries: buddy and call-log rows share view_buddy_item, and new
			// holders are tagged ITEM_TYPE_BUDDY.
			if(baseHolder.mType == SearchResultModel.ITEM_TYPE_BUDDY 
			|| baseHolder.mType == SearchResultModel.ITEM_TYPE_CALL_LOG)
			{
				holder = (ViewHolder)convertView.getTag();
			}
		}
		
		if(holder == null || convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_item, null);
			
			holder = new ViewHolder();
			holder.mImgImage = (ImageView)convertView.findViewById(R.id.img_buddy_image);
			holder.mTxtNick  = (TextView)convertView.findViewById(R.id.txt_buddy_name);					
			holder.mImgBotSeparator = (ImageView)convertView.findViewById(R.id.separator);

			holder.mUid = item.mUid;
			holder.mType = SearchResultModel.ITEM_TYPE_BUDDY;

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			holder.mUid = item.mUid;
		}
		
    	// A null bitmap falls back to the default portrait resource.
    	Bitmap bmp = ImageService.getInstance().getSmallCicleImage(item.mUid, true);
		if(bmp != null)
		{
			holder.mImgImage.setImageBitmap(bmp);
			holder.mImgImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else
		{
			holder.mImgImage.setImageResource(R.drawable.portrait_default);
		}
		
		// The avatar view carries the row position as its tag.
		holder.mImgImage.setTag(pos);
		
		// The nick is parsed as HTML, so markup in it shows as styled text; a null or empty nick
		// clears text left by a recycled row.
		if(item.mNick != null && item.mNick.length() != 0)
		{
			holder.mTxtNick.setText(Html.fromHtml(item.mNick));
		}
		else
		{
			holder.mTxtNick.setText("");
		}

		// Whether a row is last in its category is decided by the model.
		if(mModel.isLastItemInCategory(pos))
		{
			holder.mImgBotSeparator.setVisibility(View.GONE);
		}
		else
		{
			holder.mImgBotSeparator.setVisibility(View.VISIBLE);
		}
				 
		return convertView;
	}

	@Override
	public boolean isEmpty()
	{
		// Empty when the model reports zero or fewer items.
		if(mModel.size() <= 0)
		{
			return true;
		}
		
		return false;
	}
	
	// disable点击事件
	@Override
	public boolean isEnabled(int pos)
	{
		// Header rows are not clickable; every other type, including unknown ones, is.
		int type = getItemViewType(pos);
		if(type == SearchResultModel.ITEM_TYPE_BUDDY_CATEGORY
		|| type == SearchResultModel.ITEM_TYPE_CALL_LOG_CATEGORY)
		{
			return false;
		}
		
		return true;		
	}

}
