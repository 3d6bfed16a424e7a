/*
 * Backs a grid of album thumbnails held in a caller-supplied list of ProtoImageInfo, which the add
 * and remove methods edit in place. getView sizes each cell from a dimension resource adjusted for
 * screen density and size. It then fills the cell according to the entry's action: a small cached
 * image for stored entries, or a default portrait chosen from uid and gid for placeholders.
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
import android.widget.RelativeLayout;

import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoImageInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class buddyAlbumAdapter extends BaseAdapter{
	/**
	 * The same list object the constructor received, so edits made here and by the caller are
	 * visible to both.
	 */
	private ArrayList< ProtoImageInfo > mImages = null;
	private Context mContext = null;
	private Resources mResources = null;
	private float mDensity = 2.0f;

	public buddyAlbumAdapter( Context context, ArrayList< ProtoImageInfo > images, float density )
	{
		mContext = context;
		mImages = images;
		mDensity = density;
		mResources = mContext.getResources( );
	}
	
	
	/**
	 * Linear search by file name that returns the first match, or null when no entry matches.
	 */
	public ProtoImageInfo getImageInfo( String filename)
	{
		for(int n = 0; n < mImages.size(); n ++)
		{
			if(mImages.get( n ).fileName.equals(filename))
			{
				return mImages.get( n ) ;
			}
		}
		
		return null;
	}
	
	public void addBitmap( ProtoImageInfo info )
	{
		mImages.add( info );
	}
	
	public void addBitmap( int pos, ProtoImageInfo info )
	{
		mImages.add( pos, info );
	}
	
	public void removeBitmap( int pos )
	{
		mImages.remove( pos );
	}

	
	@Override
	public int getItemViewType (int position ) 
	{
		// The entry's action doubles as its view type.
		return mImages.get( position ).action;
	}
	
 	public int getCount()
    {
    	return mImages.size();
    }
 
    public Object getItem(int position)
    {
    	return mImages.get( position );
    }
 
    public long getItemId(int position)
    {
    	return position;
    }
 
    public View getView( int position, View convertView, ViewGroup parent )
    {
    	if (convertView == null)
	    {
	    	ViewHolder holder = new ViewHolder( );
	    	convertView = LayoutInflater.from( mContext )
	    			.inflate (R.layout.view_album_item, null);
	    	
	    	holder.imageView = (ImageView)convertView.findViewById (R.id.img_self_album);
	    	holder.imageViewPress = (ImageView)convertView.findViewById (R.id.img_self_album_press);
	    	convertView.setTag(holder);
	    }
	 
    	ViewHolder holder = (ViewHolder)convertView.getTag();
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.imageView.getLayoutParams( );
    	int displayWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = mContext.getResources().getDisplayMetrics().heightPixels;
    	// With density below 2.0 on a 720-pixel-wide screen, for example density 1.5, a 90-pixel
    	// dimension becomes 90 * 2 / 1.5 = 120 pixels.
    	if( mDensity < 2.0f && displayWidth == 720 )
    	{
	    	params.height = (int)( mResources.getDimension (R.dimen.selfinfo_album_item_size) * 2 / mDensity);
	    	params.width = (int)( mResources.getDimension (R.dimen.selfinfo_album_item_size) * 2 / mDensity );
        }
        else if( mDensity == 2.5f && displayWidth == 1080 && displayHeight == 1800 )
        {
            // At density 2.5 on a 1080 by 1800 screen, a 90-pixel dimension becomes 90 / 2 * 2.5 =
            // 112.5, truncated to 112.
            params.height = (int)( mResources.getDimension (R.dimen.selfinfo_album_item_size) / 2 * mDensity);
            params.width = (int)( mResources.getDimension (R.dimen.selfinfo_album_item_size) / 2 * mDensity );
        }
    	else
    	{
    		// Every other screen uses the dimension exactly as resolved.
    		params.height = (int) mResources.getDimension (R.dimen.selfinfo_album_item_size);
    		params.width = (int) mResources.getDimension (R.dimen.selfinfo_album_item_size);
    	}
    	// The image and its pressed overlay get the same size so the overlay covers the whole
    	// image.
    	holder.imageView.setLayoutParams( params );
    	holder.imageViewPress.setLayoutParams( params );
    	
    	switch ( mImages.get( position ).action)
    	{
    	// stored image: show its small bitmap
    	case ProtoImageInfo.IMG_ACTION_SHOW:
		{
			Bitmap bmp = ImageService.getInstance( ).getSmallImage( mImages.get( position ).fileName );
			holder.imageView.setImageBitmap( bmp );
			break;
		}
    	// add placeholder: group or personal default portrait
    	case ProtoImageInfo.IMG_ACTION_DEFAULT:
    	{
    		// A uid and gid that are both 0 give the personal default, a uid of 0 with a nonzero
    		// gid gives the group default, and any nonzero uid gives the personal default again.
    		if( mImages.get( position ).uid == 0 && mImages.get( position ).gid == 0)
    		{
    			holder.imageView.setImageResource (R.drawable.portrait_default_square);
    		}
    		else if( mImages.get( position ).uid == 0 && mImages.get( position ).gid != 0)
    		{
    			holder.imageView.setImageResource (R.drawable.public_group_portrait_default);
    		}
    		else
    		{
    			holder.imageView.setImageResource (R.drawable.portrait_default_square);
    		}
    		break;
    	}
		// Other actions leave whatever image the recycled view already shows.
		default:
			break;
    	}
	 
	    return convertView;
    }
 
    class ViewHolder
    {
    	public ImageView imageView = null;
    	public ImageView imageViewPress = null;
    }
}
