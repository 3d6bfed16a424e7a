/*
 * Feeds a list view of buddies from a TopcallBuddyListModel, which supplies row count, per-row
 * item type, sort keys and buddy info. getView asks the model for each position's type and passes
 * the row to one builder per type: fixed entry rows, category headers, buddy rows or an empty
 * first row. Each builder reuses the recycled view only when the holder in its tag records a
 * matching type; otherwise it inflates a fresh layout and attaches a new holder. Buddy rows read
 * remark names and circular avatars through DisplayHelper and ImageService, and highlight the
 * model's filter string when filter mode is on. The Filter from getFilter replaces the model's
 * contents with the matches under a lock on the model, then refreshes the list.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.image.ImageService;
import com.lorneza.model.TopcallBuddyListModel;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

import java.util.ArrayList;

public class TopcallBuddyListAdapter extends BaseAdapter implements Filterable
{
	private Context mContext = null;
	/**
	 * Shared source of every row; the filter rewrites its contents in place, so counts, items and
	 * types all change after publishResults.
	 */
	private TopcallBuddyListModel mBuddyModel = null;


    public TopcallBuddyListAdapter(Context context, TopcallBuddyListModel buddyModel)
    {
    	mContext = context;
    	mBuddyModel = buddyModel;
    }
    
    /**
     * The number of items in the list is the number of entries in the model.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() 
    {
    	return mBuddyModel.size();
    }
    
    /**
     * Returns the buddy entry of the model at the given position.
     * 
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) 
    {
        return mBuddyModel.getListBuddyItem(position);
    }
    
    /**
     * Use the array index as a unique id.
     * 
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) 
    {
        // Ids are positions, so they shift whenever the model is rebuilt, for example by the
        // filter.
        return position;
    }

    public int getItemViewType(int position) 
    {
    	// The model's type for a position picks the row builder in getView and the clickability in
    	// isEnabled.
    	return mBuddyModel.getItemType(position);
    }
    
    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	/*
    	 * The parameter "convertView" here is a "potentially reusable
    	 * View". If there is no need to reuse, inflate a new one from our xml.
    	 * Otherwise, just reuse "convertView".
    	 */
    	// A ViewHolder keeps references to children views to avoid
    	// unnecessary calls
    	// to findViewById() on each row.
    	if( position <  getCount() )
    	{
	    	int type = getItemViewType( position );

	    	switch( type )
	    	{
	    		// new buddy, my groups and recommend entries
	    		case TopcallBuddyListModel.ITEM_TYPE_NEW_BUDDY:
	    		// The three fixed entries share one builder, and the type passed along chooses
	    		// their icon and title.
	    		case TopcallBuddyListModel.ITEM_TYPE_GROUP:
	    		case TopcallBuddyListModel.ITEM_TYPE_SHARE:
	    			convertView = getNewBuddyItemView( type, position, convertView );
	    			break;
	    		// category header
	    		case TopcallBuddyListModel.ITEM_TYPE_CATEGORY:
	    			convertView = getCategoryItemView( position, convertView );
	    			break;
	    		// buddy
	    		case TopcallBuddyListModel.ITEM_TYPE_BUDDY:
	    			convertView = getBuddyItemView( position, convertView );
	    			break;
	    			
	    		// empty first item
	    		case TopcallBuddyListModel.ITEM_TYPE_NULL:
	    			convertView = getNullView( convertView );
	    			break;
	    			
	    		default:
	    			break;
	    	}
    	}
    	
		// For a position at or past the model size, or an unknown type, the recycled view is
		// returned untouched, which may be null.
		return convertView;
    }

    /**
     * Builds the blank first row; no child views are bound, and the holder exists only so later
     * recycling finds a BaseViewHolder in the tag.
     */
    private View getNullView( View convertView )
	{
    	NewBuddyHolder holder = null;
    	
		if( convertView != null )
		{
			//TODO: recycle
			BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
			
			// The tag is cast to BaseViewHolder before its type is checked; a recycled view is
			// kept only when it was built for the same row type, otherwise a new layout is
			// inflated.
			if( baseholder.mType == TopcallBuddyListModel.ITEM_TYPE_NULL )
			{
				holder = (NewBuddyHolder)convertView.getTag();
			}
		}
		
		if( holder == null || convertView == null )
		{
			convertView = LayoutInflater.from(mContext)
			.inflate( R.layout.view_listview_first_null_item_56, null);
			
			holder = new NewBuddyHolder();
			convertView.setTag(holder);
		}
		return convertView;
	}

    private View getNewBuddyItemView( int type, int position, View convertView )
    {
    	NewBuddyHolder holder = null;
    	
		if( convertView != null )
		{
			//TODO: recycle
			BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
			
			// Only new-buddy and group tags count as reusable here; any other tag leads to a fresh
			// inflation.
			if( baseholder.mType == TopcallBuddyListModel.ITEM_TYPE_NEW_BUDDY
			|| baseholder.mType == TopcallBuddyListModel.ITEM_TYPE_GROUP )
			{
				holder = (NewBuddyHolder)convertView.getTag();
			}
		}
		
		if( holder == null || convertView == null )
		{
			convertView = LayoutInflater.from(mContext)
			.inflate( R.layout.view_buddy_new_item, null);
			
			holder = new NewBuddyHolder();
			
			holder.mImage = (ImageView)convertView.findViewById( R.id.img_buddy_image );
			holder.mTitle = (TextView)convertView.findViewById( R.id.txt_buddy_name );
			holder.mNewIcon = (ImageView)convertView.findViewById( R.id.img_new_icon );
			convertView.setTag(holder);
		}

		
		int resid = 0;
		String title = "";
		
		// Each branch picks the icon and string resources for its entry and hides the row's
		// separator.
		if( type == TopcallBuddyListModel.ITEM_TYPE_NEW_BUDDY )
		{
			resid = R.drawable.new_buddy;
			title = mContext.getResources().getString(R.string.str_view_buddy_status);
			convertView.findViewById(R.id.separator).setVisibility(View.GONE);
		}
		else if( type == TopcallBuddyListModel.ITEM_TYPE_GROUP )
		{
			resid = R.drawable.group_icon;
			title = mContext.getResources().getString(R.string.str_my_groups);
			convertView.findViewById(R.id.separator).setVisibility(View.GONE);
		}
		else if( type == TopcallBuddyListModel.ITEM_TYPE_SHARE )
		{
			resid = R.drawable.buddy_list_share;
			title = mContext.getResources().getString(R.string.str_recommand_syrotix);
			convertView.findViewById(R.id.separator).setVisibility(View.GONE);
		}
	
	
		holder.mImage.setImageDrawable( mContext.getResources().getDrawable( resid ) );
		holder.mTitle.setText( title );
		// The new badge is hidden on every fixed entry row.
		holder.mNewIcon.setVisibility(View.GONE);
		
		return convertView;
    }

    private View getCategoryItemView( int position, View convertView )
    {
    	
    	// Sort key of the header, read before the view is prepared because both branches below
    	// depend on it.
    	String categoryKey = mBuddyModel.getSortKey(position);
    	CategoryHolder holder = null;
    	
		if( convertView != null )
		{
			//TODO: recycle
			BaseViewHolder baseholder = (BaseViewHolder)convertView.getTag();
			if( baseholder.mType == TopcallBuddyListModel.ITEM_TYPE_CATEGORY )
			{
				holder = (CategoryHolder)convertView.getTag();
			}
		}
		
		if( holder == null || convertView == null )
		{
			convertView = LayoutInflater.from(mContext)
			.inflate(R.layout.view_buddy_category_item, null);
			
			holder = new CategoryHolder();
			
			holder.mCategoryName = (TextView) convertView.findViewById( R.id.category );
			holder.mCategoryIcon = (ImageView) convertView.findViewById( R.id.img_category);
			
			holder.mType = TopcallBuddyListModel.ITEM_TYPE_CATEGORY;
			convertView.setTag(holder);
		}

		// A sort key of "^" is shown to the user as "#".
		if( categoryKey.compareTo("^") == 0 )
			categoryKey = "#";

		holder.mCategoryName.setText(categoryKey);

		// When the key equals the first character of this literal, the header shows its icon and
		// image separator in place of the text and plain separator; any other key shows the text.
		// Both branches set all four views, because a recycled header keeps the visibility of the
		// row it showed before.
		if( categoryKey.compareTo("\u00ae#".substring(0, 1)) == 0 )
    	{
    		holder.mCategoryIcon.setVisibility(View.VISIBLE);
			convertView.findViewById( R.id.separator_img ).setVisibility(View.VISIBLE);
    		holder.mCategoryName.setVisibility(View.GONE);
			convertView.findViewById( R.id.separator ).setVisibility(View.GONE);
    	}
    	else
    	{
    		holder.mCategoryIcon.setVisibility(View.GONE);
			convertView.findViewById( R.id.separator_img ).setVisibility(View.GONE);
    		holder.mCategoryName.setVisibility(View.VISIBLE);
			convertView.findViewById( R.id.separator ).setVisibility(View.VISIBLE);
    	}
		
		return convertView;
    }

    /**
     * Binds one buddy row: the display name, avatar and bottom separator for the ProtoUInfo at
     * this position.
     */
    private View getBuddyItemView( int position, View converView )
    {
		

		ProtoUInfo buddyInfo = mBuddyModel.getListBuddyItem(position);
		ViewHolder viewHolder = null;
		
		if( converView != null )
		{
			//TODO: recycle
			BaseViewHolder baseholder = (BaseViewHolder)converView.getTag();
			if( baseholder.mType == TopcallBuddyListModel.ITEM_TYPE_BUDDY )
			{
				viewHolder = (ViewHolder)converView.getTag();
			}
		}
		
		if( viewHolder == null || converView == null )
		{
			converView = LayoutInflater.from(mContext)
			.inflate(R.layout.view_buddy_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mImgImage = (ImageView) converView.findViewById(R.id.img_buddy_image);
			viewHolder.mTxtNick = (TextView) converView.findViewById(R.id.txt_buddy_name);
			viewHolder.mImgBotSeparator = (ImageView) converView.findViewById( R.id.separator );
			
			// Only buddy positions reach this builder from getView, so the stored type is the
			// buddy type that the reuse check above looks for.
			viewHolder.mType = mBuddyModel.getItemType(position);

			converView.setTag( viewHolder );
		}

		// Tags the avatar with this row's position; the tag is overwritten each time the view is
		// rebound to another row.
		viewHolder.mImgImage.setTag(position);
		
		// Prefers a remark name for the uid; a null or empty result is replaced by the
		// unknown-user string below.
		String nick = DisplayHelper.preferToRemark(mContext, buddyInfo.uid);
				
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(buddyInfo.uid , true );
		
		// A missing or already recycled bitmap falls back to the default portrait, because a
		// recycled bitmap cannot be drawn.
		if( bmp != null && bmp.isRecycled() == false)
		{
			viewHolder.mImgImage.setImageDrawable( new BitmapDrawable( mContext.getResources(), bmp ) );
		}
		else
		{
			viewHolder.mImgImage.setImageResource(R.drawable.portrait_default);
		}
		
		if( nick == null || nick.length() == 0 )
		{
			nick = mContext.getResources().getString(R.string.str_unknow);
		}
		
		// With filter mode on and a filter string set, the nick is turned into HTML that marks the
		// match and is rendered through Html.fromHtml; otherwise it is set as plain text.
		if( mBuddyModel.getFilterMode() && mBuddyModel.getFilterString() != null )
		{
			nick = CharacterParser.getInstance().htmlFormatString(nick, mBuddyModel.getFilterString());
			viewHolder.mTxtNick.setText(Html.fromHtml(nick));
		}
		else
		{
			viewHolder.mTxtNick.setText( nick);
		}
		
		// The bottom separator is hidden on the last buddy of a category, so the next header
		// follows without a divider; it is set back to visible otherwise because views are
		// recycled.
		if( mBuddyModel.isLastItemInCategory( position ) )
		{
			viewHolder.mImgBotSeparator.setVisibility( View.GONE );
		}
		else
		{
			viewHolder.mImgBotSeparator.setVisibility( View.VISIBLE );
		}


		return converView;
    }

	
    /**
     * Common base that lets a recycled view's tag be checked for its row type before it is cast to
     * a specific holder.
     */
    public class BaseViewHolder
	{
		public int mType;
	}
    
	public class ViewHolder extends BaseViewHolder
	{
	 	public ImageView mImgImage = null;
	 	public TextView mTxtNick = null;
	 	public ImageView mImgBotSeparator = null;
	 	public int mUid = 0;
	 	
	 	
	}

    public class CategoryHolder extends BaseViewHolder
	{
    	public TextView mCategoryName = null;
    	public ImageView mCategoryIcon = null;
    	
    	
	}
    
    public class NewBuddyHolder extends BaseViewHolder
	{
    	public ImageView mImage = null;
    	public TextView mTitle = null;
    	public ImageView mNewIcon = null;
    	
	}

    @Override
    public boolean isEmpty() 
    {
    	// The fixed entries and headers count as rows too, so the list is empty only when the
    	// model holds no rows of any kind.
    	return mBuddyModel.size() <= 0;
    }
    
    @Override
    public boolean isEnabled( int pos )
    {
    	int type = getItemViewType( pos );
    	// category headers are not clickable
    	if( type != TopcallBuddyListModel.ITEM_TYPE_CATEGORY )
    	{
    		return true;
    	}
    	else 
    	{
    		return false;
		}
    	
    }

	@Override
	public Filter getFilter() 
	{
		// A new Filter is built on each call; because the model is shared, a filter that has run
		// leaves the model holding only its matches.
		Filter filter = new Filter( )
		{
			@Override
			protected FilterResults performFiltering(CharSequence phonenumber) 
			{
				FilterResults results = new FilterResults();
				
				ArrayList< ProtoUInfo > filterUids = new ArrayList<ProtoUInfo>();
		 
				// Locks the model while scanning, so publishResults, which runs on the UI thread
				// and locks the same object, cannot clear it midway.
				synchronized( mBuddyModel )
				{
				for ( int pos = 0; pos < mBuddyModel.size( ); pos++ )
				{
					ProtoUInfo uinfo = mBuddyModel.getListBuddyItem( pos );
				
					// Case-sensitive prefix match on the nick: the constraint "Al" keeps "Alice"
					// but not "alex".
					if( uinfo.nick.startsWith( phonenumber.toString( ) ) )
					{
						filterUids.add( uinfo );
					}
					
					// With an empty model the loop never runs and values stays null, so
					// publishResults leaves the model unchanged.
					results.count = filterUids.size();
					results.values = filterUids;
				}
				}
				
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				if( results.values != null)
				{
					synchronized( mBuddyModel )
					{
					// Clears the model and refills it with the matched entries, then tells the
					// list to redraw.
					mBuddyModel.clearUInfos();
					mBuddyModel.addBuddies( ( ArrayList< ProtoUInfo >)results.values); 
					}
					
					ProtoLog.log("BuddyListAdapter.getFilter.publishResults, notifyDataSetChanged");		
					notifyDataSetChanged();  
				}
			}
		};
		return filter;
	}
}
