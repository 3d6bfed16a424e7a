/*
 * Shows a grid of icons, one for each resource string passed in, and sends the string of a tapped
 * icon through the owning GroupLogActivity's sendText. The string list is copied at construction,
 * so later changes to the caller's list do not reach the grid.
 */
package com.lorneza.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorneza.activity.GroupLogActivity;
import com.lorneza.image.ImageService;
import com.syrotix.R;

import java.util.ArrayList;

public class GroupLogIconGridAdapter extends BaseAdapter {
    private GroupLogActivity mActivity = null;
    private ArrayList<String> mResources = new ArrayList<String>();
    
    public GroupLogIconGridAdapter(GroupLogActivity context, ArrayList<String> resIds) {
        mActivity = context;
        mResources = new ArrayList<String>(resIds);
    }

    public int getCount() {
        return mResources.size();
    }

    public Object getItem(int position) {
        // No range check here, so positions must stay within getCount().
        return mResources.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        String resStr = (String)getItem(position);

        // A new cell view is inflated on every call instead of reusing the passed-in view, so each
        // call also creates a new holder and listener.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        convertView = inflater.inflate(R.layout.view_grid_anim_icon, null);

        holder = new ViewHolder();
        holder.mIvAnimIcon = (ImageView)convertView.findViewById(R.id.img_anim_icon);
        
        // The string is the key for the icon lookup in ImageService and also the tag that the
        // click handler reads back.
        Bitmap bmp = ImageService.getInstance().getIconImage(resStr);
        holder.mIvAnimIcon.setImageBitmap(bmp);
        holder.mIvAnimIcon.setTag(resStr);
        holder.mIvAnimIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = (String) v.getTag();
                onIconClick(str);
            }
        });
        
        return convertView;
    }

    private void onIconClick(String resStr) {
        // A null activity drops the tap.
        if (mActivity != null) {
        	mActivity.sendText(resStr);
        }
    }

    public class ViewHolder {
        public ImageView mIvAnimIcon = null;
    }
}
