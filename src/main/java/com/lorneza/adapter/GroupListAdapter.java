/*
 * Adapts a GroupListModel of ProtoGInfo groups into list rows with a portrait, title, member
 * count, silent-notify icon and public-group flag. getView inflates or reuses a row holding a
 * GroupItemView and then binds it. Public groups use the small group image and their own default,
 * while other groups use the group image. The portrait holds the gid as its tag, and a tap reloads
 * the group from the database to choose between the public-group info screen and the group
 * settings screen.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.GroupSettingActivity;
import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.GroupListModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.GroupHelper;
import com.syrotix.R;

public class GroupListAdapter extends BaseAdapter{
    private Context mContext = null;
    private GroupListModel mModel = null;
    private String mNumPrefix = null;
    
    public GroupListAdapter(Context context, GroupListModel model) {
        mContext = context;
        mModel = model;
        // The people suffix is read once here rather than on every bind.
        mNumPrefix = mContext.getResources().getString(R.string.str_group_people);
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range positions return null, which getView logs before returning the passed-in
        // view.
        if (index >= 0 && index < mModel.size()) {
            return mModel.getListItem(index);
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtoGInfo info = (ProtoGInfo)getItem(position);
        if (info == null){
            ProtoLog.error("GroupAdapter.getView, info==null.");
        }else{
            GroupItemView chatView = null;
            if (convertView == null){ // create view
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.view_group_item, null);

                chatView = new GroupItemView();
                chatView.mImgPortrait = (ImageView)convertView.findViewById(R.id.img_group_portrait);
                // Unboxes the Long gid set on the portrait at the end of getView. The listener is
                // attached only when the row is inflated, so it always reads the current tag.
                chatView.mImgPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long gid = (Long)v.getTag();
                        onPortraitClick(gid);
                    }
                });
                
                chatView.mTvTitle = (TextView)convertView.findViewById(R.id.tv_name);
                chatView.mTvCount = (TextView)convertView.findViewById(R.id.tv_count);
                chatView.mImgNotify = (ImageView) convertView.findViewById(R.id.img_notify);
                chatView.mImPubGroupFlag = (ImageView) convertView.findViewById(R.id.img_pub_group);
                convertView.setTag(chatView);
            }else{ // reuse view 
                chatView = (GroupItemView)convertView.getTag();
                chatView.mTvTitle.setTag(info);
            }
            
            // A null member list hides the count, but an empty one still shows it. For example, a
            // ulist of 5 uids shows "(5" + suffix + ")".
            if (info.ulist == null){
                chatView.mTvCount.setVisibility(View.GONE);
            }else{
                String countStr = "(" + Integer.toString(info.ulist.length) + mNumPrefix + ")";
                chatView.mTvCount.setVisibility(TextView.VISIBLE);
                chatView.mTvCount.setText(countStr);
            }
            
            String title = info.name;
            // A null or empty name is replaced by a name built from the member list.
            if ( title == null || title.length() == 0){
                title = GroupHelper.generateGroupName(info.ulist);
            }

            // The notify icon shows when isSilentNotify reports true and is GONE otherwise.
            if(info.isSilentNotify()){
                chatView.mImgNotify.setVisibility(View.VISIBLE);
            }else{
            	chatView.mImgNotify.setVisibility(View.GONE);
            }
            
            // Public groups show the flag, and every other type hides it.
            if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC){
                chatView.mImPubGroupFlag.setVisibility(View.VISIBLE);
            }else{
                chatView.mImPubGroupFlag.setVisibility(View.GONE);
            }
            
            chatView.mTvTitle.setText(title);
            
            // The same type check picks the portrait source and the fallback drawable used when no
            // bitmap is cached.
            if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC){
                Bitmap bmp = ImageService.getInstance().getSmallImage(info.gid);
                if (bmp != null){
                    chatView.mImgPortrait.setImageBitmap(bmp);
                }else{
                    chatView.mImgPortrait.setImageResource(R.drawable.public_group_portrait_default);  
                }
            }else{
                Bitmap bmp = ImageService.getInstance().getGroupImage(info.gid);
                if (bmp != null){
                    chatView.mImgPortrait.setImageBitmap(bmp);
                }else{
                    chatView.mImgPortrait.setImageResource(R.drawable.group_portrait_default);  
                }
            }
            
            // Stored as a boxed Long, which the click listener casts back.
            chatView.mImgPortrait.setTag(info.gid);
            // Set again on every bind, so the holder stays attached to reused views too.
            convertView.setTag(chatView);
        }

        return convertView;
    }

    private void onPortraitClick(long gid) {
        // The group is read from the local group table at tap time, not from the bound row.
        ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
        // A group missing from the table, or one that is not public, goes to GroupSettingActivity
        // with only the gid.
        if (ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
            Intent intent = new Intent(mContext, PubGroupInfoActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("ginfo", ginfo);
            // The "edit" extra is added only when the signed-in uid owns the group, and it is
            // absent otherwise.
            if (GroupHelper.isGroupOwner(gid, ProtoMyInfo.getInstance().getUid())) {
                intent.putExtra("edit", true);
            }
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, GroupSettingActivity.class);
            intent.putExtra("gid", gid);
            mContext.startActivity(intent);
        }
    }
    
    @Override
    public boolean isEmpty() {
        return mModel.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
