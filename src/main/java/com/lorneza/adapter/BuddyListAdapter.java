/*
 * Renders a contacts list backed by `BuddyListModel`. Rows are fixed entry rows (new buddy,
 * groups, share), category headers, buddies, phone contacts and a blank first row. The model
 * supplies the count, the type per position and the data. `getView` sends each position to a
 * builder that reuses `convertView` only when its `BaseViewHolder.mType` fits, and otherwise
 * inflates. Buddy rows load round portraits from local files through Universal Image Loader with
 * shared options, and in filter mode highlight the filter text as HTML. `getFilter` keeps buddies
 * whose nick starts with the constraint and replaces the model's contents under a lock on the
 * model.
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
import com.lorneza.model.BuddyListModel;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

import java.util.ArrayList;

public class BuddyListAdapter extends BaseAdapter implements Filterable
{
	/**
	 * Every builder reads `mType` from a recycled view's tag before casting it to its own holder
	 * class.
	 */
	public class BaseViewHolder{
		public int mType;
	}
	
	public class NewBuddyHolder extends BaseViewHolder{
		public ImageView mImage = null;
		public TextView mTitle = null;
		public ImageView mNewIcon = null;
	}
    /**
     * Holder shared by buddy and phone-contact rows, which use the same layout.
     */
    public class ViewHolder extends BaseViewHolder{
        public ImageView mImgImage = null;
        public TextView mTxtNick = null;
        public ImageView mIsTopcallUser = null;
        public ImageView mImgBotSeparator = null;
        public int mUid = 0;
    }
    public class CategoryHolder extends BaseViewHolder{
        public TextView mCategoryName = null;
        public ImageView mCategoryIcon = null;
    }

    private Context mContext = null;
    private BuddyListModel mBuddyModel = null;
    private DisplayImageOptions mOptions = null;
    
    public BuddyListAdapter(Context context, BuddyListModel model)
    {
        mContext = context;
        mBuddyModel = model;
        // Options are built once and reused for every portrait: memory and disk caching, EXIF
        // orientation, a default portrait for an empty URI, exact scaling, and RGB_565 decoding,
        // which uses 2 bytes per pixel instead of 4.
        mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.portrait_default)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    }

    @Override
    public int getCount()
    {
        return mBuddyModel.size();
    }

    /**
     * Returns the contact object for a position, while `getItem` returns the buddy object.
     */
    public Object getContactItem(int index)
    {
        return mBuddyModel.getListContactItem(index);    
    }
    
    @Override
    public Object getItem(int index)
    {
        return mBuddyModel.getListBuddyItem(index);
    }

    @Override
    public long getItemId(int index)
    {
        return (long)index;
    }
    
    @Override
    public int getItemViewType(int index)
    {
    	int type = mBuddyModel.getItemType(index);
    	return type;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        // A position at or past the count, or a type with no case here, returns `convertView` as
        // given, which may be null.
        if (index < this.getCount())
        { 
        	int type = getItemViewType(index);
            switch (type)
            {
            // 新朋友、群组、推荐
            case BuddyListModel.ITEM_TYPE_NEW_BUDDY:
            case BuddyListModel.ITEM_TYPE_GROUP:
            case BuddyListModel.ITEM_TYPE_SHARE:
                convertView = getNewBuddyItemView(type,index, convertView);
                break;
            // 分类标题
            case BuddyListModel.ITEM_TYPE_CATEGORY:
            	
                convertView = getCategoryItemView(index, convertView);
                break;
            // 好友、联系人
            case BuddyListModel.ITEM_TYPE_BUDDY:
            case BuddyListModel.ITEM_TYPE_CANTACT:
                convertView = getBuddyItemView(index, convertView);
                break;
            // 首行空白
            case BuddyListModel.ITEM_TYPE_NULL:
            	convertView = getNullView(convertView);
            	break;
            }
        }
        return convertView;
    }

    /**
     * The blank first row reuses a view only when its holder is marked `ITEM_TYPE_NULL`; otherwise
     * a new blank view is inflated with an empty holder.
     */
    private View getNullView(View convertView) {
    	NewBuddyHolder holder = null;		//里面有个公用字段type 判断当前的实例
    	if(convertView != null){
    		// Assumes every recycled view carries a `BaseViewHolder` tag; each builder here sets
    		// one.
    		BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
    		if(baseholder.mType == BuddyListModel.ITEM_TYPE_NULL){
        		holder = (NewBuddyHolder)convertView.getTag();
        	}
    		
    	}
    	
    	if(null == holder || convertView == null){
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_listview_first_null_item_56, null);
    		holder = new NewBuddyHolder();
    		convertView.setTag(holder);
    	}
    	return convertView;
    	
	}

	/**
	 * One layout serves the three fixed entries. The type picks the icon and title, and only the
	 * new-buddy entry shows its separator. The badge icon is hidden for all three.
	 */
	private View getNewBuddyItemView(int type,int position, View convertView) {
        NewBuddyHolder holder  = null;
        if(convertView != null){
        	BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
        	if(baseholder.mType == BuddyListModel.ITEM_TYPE_NEW_BUDDY || baseholder.mType == BuddyListModel.ITEM_TYPE_GROUP || baseholder.mType == BuddyListModel.ITEM_TYPE_SHARE){
        		holder = (NewBuddyHolder)convertView.getTag();
        	}
        }
   
        if (holder == null || convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_new_item, null); 
            holder = new NewBuddyHolder();
            holder.mImage = ((ImageView)convertView.findViewById(R.id.img_buddy_image));
            holder.mTitle = ((TextView)convertView.findViewById(R.id.txt_buddy_name));
            holder.mNewIcon = ((ImageView)convertView.findViewById(R.id.img_new_icon));
        }
        
        // Set on every call because a reused holder may have served another of the three types.
        holder.mType = type;
        int portraitRes = 0;
        String title = "";
        if(type == BuddyListModel.ITEM_TYPE_NEW_BUDDY){
            portraitRes = R.drawable.new_buddy;
            title = mContext.getResources().getString(R.string.str_new_buddy); 
            convertView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        }else if(type == BuddyListModel.ITEM_TYPE_GROUP){
        	portraitRes = R.drawable.group_icon;
        	title = mContext.getResources().getString(R.string.str_my_groups);
        	convertView.findViewById(R.id.separator).setVisibility(View.GONE);
        	
        }else if(type == BuddyListModel.ITEM_TYPE_SHARE){
        	portraitRes = R.drawable.buddy_list_share;
        	title = mContext.getResources().getString(R.string.str_recommand_syrotix);
        	convertView.findViewById(R.id.separator).setVisibility(View.GONE);
        }
        
        holder.mImage.setImageDrawable(mContext.getResources().getDrawable(portraitRes));
        holder.mTitle.setText(title);
        holder.mNewIcon.setVisibility(View.GONE);
        // Setting the tag after filling attaches the holder to a freshly inflated view.
        convertView.setTag(holder);
        return convertView;
    }

    private View getCategoryItemView(int position, View convertView)
    {
        // Header text is the model's sort key for this position.
        String categoryKey = mBuddyModel.getSortKey(position);
        
        CategoryHolder holder  = null;
        
        if(convertView != null){
        	BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
        	if(baseholder.mType == BuddyListModel.ITEM_TYPE_CATEGORY){
        		holder = (CategoryHolder)convertView.getTag();
        	}
        }
        
        if (holder == null || convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_category_item, null); 
            holder = new CategoryHolder();
            holder.mCategoryName = ((TextView)convertView.findViewById(R.id.category));
            holder.mCategoryIcon = (ImageView)convertView.findViewById(R.id.img_category);
            holder.mType = BuddyListModel.ITEM_TYPE_CATEGORY;
            convertView.setTag(holder);
        }
        
        // A "^" key is displayed as "#".
        if (categoryKey.compareTo("^") == 0)
        {
            categoryKey = "#";
        }
        
        holder.mCategoryName.setText(categoryKey);
        
        // Compares against the first character of the two-character literal. On a match, the icon
        // and image separator replace the text and plain separator; otherwise the reverse. Both
        // branches set all four views, so a reused header keeps no old visibility.
        if(categoryKey.compareTo("\u00ae#".substring(0, 1)) == 0 ){
        	holder.mCategoryIcon.setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.separator_img).setVisibility(View.VISIBLE);
            holder.mCategoryName.setVisibility(View.GONE);
            convertView.findViewById(R.id.separator).setVisibility(View.GONE);
        	
        }else{
        	holder.mCategoryIcon.setVisibility(View.GONE);
        	convertView.findViewById(R.id.separator_img).setVisibility(View.GONE);
        	holder.mCategoryName.setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @SuppressWarnings("deprecation")
	private View getBuddyItemView(int position, View convertView)
    {
        ProtoUInfo buddyInfo = null;
        ProtoContact contactInfo = null;
        // The row type decides whether buddy or contact data is read. The other object stays null
        // and is not touched later.
        switch (mBuddyModel.getItemType(position))
        {
            case BuddyListModel.ITEM_TYPE_BUDDY:
                buddyInfo = mBuddyModel.getListBuddyItem(position);
                break;
            case BuddyListModel.ITEM_TYPE_CANTACT:
                contactInfo = mBuddyModel.getListContactItem(position);
                break;
            default:
                break;
        }
        
        ViewHolder viewHolder  = null;

        if(convertView != null){
        	
        	BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
        	// Buddy and contact rows share `ViewHolder`, so either type may be reused for the
        	// other.
        	if(baseholder.mType == BuddyListModel.ITEM_TYPE_BUDDY){
        		viewHolder = (ViewHolder)convertView.getTag();
        	}else if(baseholder.mType == BuddyListModel.ITEM_TYPE_CANTACT){
        		viewHolder = (ViewHolder)convertView.getTag();
        	}
        }
        
        if (viewHolder == null || convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mImgImage = (ImageView)convertView.findViewById(R.id.img_buddy_image);
            viewHolder.mTxtNick = (TextView)convertView.findViewById(R.id.txt_buddy_name);
            viewHolder.mIsTopcallUser = (ImageView)convertView.findViewById(R.id.img_is_topcall_user);
            viewHolder.mImgBotSeparator = (ImageView)convertView.findViewById(R.id.separator);
        }
        
        viewHolder.mType = mBuddyModel.getItemType(position);
        
        // Tags the image view with the row position.
        viewHolder.mImgImage.setTag(Integer.valueOf(position));
        String nick = null;
        int uid = 0;
        switch (mBuddyModel.getItemType(position))
        {
        case BuddyListModel.ITEM_TYPE_BUDDY:
            // Buddy names come from `DisplayHelper.preferToRemark` by uid. A contact with uid 0
            // hides the marker icon and keeps uid 0 for the portrait step.
            nick = DisplayHelper.preferToRemark(mContext, buddyInfo.uid);
            uid = buddyInfo.uid;
            viewHolder.mIsTopcallUser.setVisibility(View.VISIBLE);
                break;
        case BuddyListModel.ITEM_TYPE_CANTACT:
            nick = contactInfo.nick;
            if (contactInfo.uid == 0)
            {
                viewHolder.mIsTopcallUser.setVisibility(View.GONE);
            }
            else
            {
                uid = contactInfo.uid;
                viewHolder.mIsTopcallUser.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
        
        // Uid 0 skips the file lookup and shows the default portrait.
        if (uid == 0)
        {
            viewHolder.mImgImage.setImageResource(R.drawable.portrait_default);
        }else{
        	showPortrait(viewHolder.mImgImage, uid);
        }
        
        // Empty names become the unknown string before any highlighting.
        if (nick == null || nick.length() == 0) {
        	nick = mContext.getResources().getString(R.string.str_unknow);
		}
        // `CharacterParser` returns HTML marking the filter string inside the nick, which
        // `Html.fromHtml` renders as styled text.
        if(mBuddyModel.getFilterMode() && mBuddyModel.getFilterString()!= null){
        	nick = CharacterParser.getInstance().htmlFormatString(nick, mBuddyModel.getFilterString());
        	viewHolder.mTxtNick.setText(Html.fromHtml(nick));
        }else{
        	viewHolder.mTxtNick.setText(nick);
        }
        
        // The bottom separator is hidden on the last row of a category, so no line is drawn before
        // the next header.
        if(mBuddyModel.isLastItemInCategory(position)){
        	viewHolder.mImgBotSeparator.setVisibility(View.GONE);
        }else{
        	viewHolder.mImgBotSeparator.setVisibility(View.VISIBLE);
        }
        
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isEmpty()
    {
        if (mBuddyModel.size() <= 0)
            return true;
        return false;
    }
    
    /**
     * Category headers cannot be clicked; every other row type is enabled.
     */
    @Override
    public boolean isEnabled(int position)
    {
        if(getItemViewType(position) == BuddyListModel.ITEM_TYPE_CATEGORY){
    		return false;
    	}
        return true;
    }
    
    @Override
	public Filter getFilter() {
    	// Android's `Filter` runs `performFiltering` on a worker thread and `publishResults` on
    	// the UI thread. Both lock `mBuddyModel`, so filtering never reads while results are being
    	// written.
    	Filter filter = new Filter() {
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// `values` stays null when the model was empty, and then nothing changes. A
				// non-null but empty list clears the model.
				if(results.values != null){
					synchronized (mBuddyModel) {
						// The model is replaced by the matches, so the next filter runs on the
						// narrowed list. Example: nicks "Ann", "Andy", "Bob" with constraint "An"
						// leave Ann and Andy. A later "B" then matches neither.
						mBuddyModel.clearUInfos();
						mBuddyModel.addBuddies((ArrayList<ProtoUInfo>) results.values);
					}
					ProtoLog.log("BuddyListAdapter.getFilter.publishResults, notifyDataSetChanged");
					notifyDataSetChanged();
				}
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ProtoUInfo> filterUids = new ArrayList<ProtoUInfo>();
				
				synchronized (mBuddyModel) {
				for(int i = 0;i < mBuddyModel.size();i++){
					ProtoUInfo uinfo = mBuddyModel.getListBuddyItem(i);
					
					// Case-sensitive prefix match on the raw nick, not on the remark shown in the
					// row.
					if(uinfo.nick.startsWith(constraint.toString())){
						filterUids.add(uinfo);
					}
					
					// Count and values are refreshed after each item, so they hold the full match
					// list once the loop ends.
					results.count = filterUids.size();
					results.values = filterUids;
				}
				}
						
				
				return results;
			}
		};
		
		return filter;
	}
    
    
    
    private void showPortrait(final ImageView mImg, int uid){
    	 String uri = ImageService.getInstance().getCicleImagePath(uid);
         uri = "file://" + uri;
         ImageLoader.getInstance().displayImage(uri, mImg, mOptions, new SimpleImageLoadingListener() {
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			String msg = "null";
			// Logs "null" when the failure has no cause message, then shows the default portrait.
			if(failReason.getCause() != null &&
					failReason.getCause().getMessage() != null){
				msg = failReason.getCause().getMessage();
			}
			ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri=" + imageUri + ", " + msg);
			ImageView img = (ImageView)view;
			if(img != null){
				img.setImageResource(R.drawable.portrait_default);
			}
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(loadedImage != null){
				ImageView img = (ImageView)view;
				// Recycles the bitmap held in the view's drawing cache, if any and not already
				// recycled, before setting the new one.
				Bitmap previousbitmap = img.getDrawingCache();
				if (previousbitmap != null && !previousbitmap.isRecycled()) {
					previousbitmap.recycle();
				}
				img.setImageBitmap(loadedImage);
			}
			
		}
	});
    }
}
