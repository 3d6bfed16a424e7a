/*
 * Adapts a GroupChatGridModel into grid cells for the members of one group chat, each showing a
 * round portrait, a presence icon, a nickname and an owner badge. getView reads each member's
 * state from GroupService. Members who are out of the group or have left it get a grayscale
 * portrait and no presence icon, members on the mic get the on-mic icon, and everyone else gets
 * the online icon. Tapping a portrait opens the self-profile screen for the signed-in user and the
 * buddy profile for anyone else. The delete-mode flag is only stored and reported here.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.group.GroupService;
import com.lorneza.image.ImageService;
import com.lorneza.model.GroupChatGridModel;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class GroupChatGridAdapter extends BaseAdapter {
    private GroupChatGridModel mModel = null;
    private Context mContext = null;
    private boolean mIsDeleteMode = false;

    public GroupChatGridAdapter(Context context, GroupChatGridModel model) {
        mContext = context;
        mModel = model;
    }

    /**
     * Only records the flag, which callers read back with isDeleteMode. getView does not consult
     * it.
     */
    public void setDeleteMode(boolean isEnable) {
        mIsDeleteMode = isEnable;
    }

    public boolean isDeleteMode() {
        return mIsDeleteMode;
    }

    public int getCount() {
        return mModel.size();
    }

    public GroupChatGridModel.GroupSettingGridItem getItem(int position) {
        return mModel.getItem(position);
    }

    public long getItemId(int position) {
        // Every cell reports id 0, so ids do not tell cells apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GroupChatGridModel.GroupSettingGridItem item = getItem(position);
        if (item == null) {
            ProtoLog.error("GroupSettingGridAdapter.getView, invalid position: " + position + " size: " + getCount());
        } else {
            ViewHolder holder = null;
            // A new cell gets its holder as tag and a single click listener. A recycled cell gets
            // its holder back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.view_group_chat_mic_item, null);

                holder = new ViewHolder();
                holder.mImgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
                holder.mImgOnline = (ImageView) convertView.findViewById(R.id.img_talking);
                holder.mTvNick = (TextView) convertView.findViewById(R.id.tv_nick);
                convertView.setTag(holder);

                holder.mImgPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the member bound to this portrait by the latest getView, so a
                        // recycled cell opens the member it now shows.
                        GroupChatGridModel.GroupSettingGridItem item = (GroupChatGridModel.GroupSettingGridItem) v.getTag();
                        if (item != null) {
                            onPortraitClick(item);
                        }
                    }
                });

                holder.mImgMic = (ImageView) convertView.findViewById(R.id.img_mic);
                holder.mImgOwner = (ImageView) convertView.findViewById(R.id.img_gowner);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mImgPortrait.setTag(item);
            
            // The state is fetched once here and drives both the portrait tint and the presence
            // icon below.
            int uState = GroupService.getInstance().getUserState(item.uid);
            // If the circular image is missing, the default portrait's bitmap is used instead.
            Bitmap bitmap = ImageService.getInstance().getSmallCicleImage(item.uid, true);
            if (bitmap == null){
                Drawable draw = mContext.getResources().getDrawable(R.drawable.portrait_default);
                bitmap = ((BitmapDrawable)draw).getBitmap();
            }

            if (bitmap != null){
                // Wrapping the bitmap in a new drawable on each bind keeps the grayscale filter
                // confined to this cell.
                Drawable drawable = new BitmapDrawable(bitmap);
                if (uState == GroupService.GROUP_UST_OUT_GRP || uState == GroupService.GROUP_UST_LEAVE_GROUP){ // 暗度图片为灰色
                    // mutate stops the colour filter from reaching other drawables that share this
                    // one's state. Saturation 0 turns the portrait grayscale.
                    drawable.mutate();
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                    drawable.setColorFilter(cf);
                }
                holder.mImgPortrait.setImageDrawable(drawable);
            }
            
            // On-mic is checked first, and the two out-of-group states clear the icon. Every other
            // state, including any unlisted value, shows the online icon.
            if (uState == GroupService.GROUP_UST_ON_MIC) {
                holder.mImgOnline.setImageDrawable(mContext.getResources().getDrawable(R.drawable.group_chat_on_mic));
            }else if (uState == GroupService.GROUP_UST_OUT_GRP
                    || uState == GroupService.GROUP_UST_LEAVE_GROUP) {
                holder.mImgOnline.setImageDrawable(null);
            } else {
                holder.mImgOnline.setImageDrawable(mContext.getResources().getDrawable(R.drawable.group_chat_on_line));
            }

            // The nickname comes from DisplayHelper's remark lookup for the uid.
            String nick = DisplayHelper.preferToRemark(mContext, item.uid);
            holder.mTvNick.setText(nick);

            // The owner uid for the model's group is looked up on every bind. The badge is GONE
            // for every other member.
            if (item.uid == GroupService.getInstance().getGroupOwnerUid(mModel.getGid())) {
                holder.mImgOwner.setVisibility(View.VISIBLE);
            } else {
                holder.mImgOwner.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void onPortraitClick(GroupChatGridModel.GroupSettingGridItem item) {
        goToBuddyInfoActivity(item.uid);
    }

    /**
     * The signed-in user opens SelfInfoActivity with no extras. Any other uid opens
     * BuddyInfoActivity with the uid under the "uid" key.
     */
    private void goToBuddyInfoActivity(int uid) {
        if (uid == ProtoMyInfo.getInstance().getUid()) {
            Intent intent = new Intent(mContext, SelfInfoActivity.class);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, BuddyInfoActivity.class);
            intent.putExtra("uid", uid);
            mContext.startActivity(intent);
        }
    }

    /**
     * Child views of one cell, kept as the cell's tag.
     */
    public class ViewHolder {
        public ImageView mImgPortrait = null;
        public ImageView mImgOnline = null;
        public ImageView mImgMic = null;
        public TextView mTvNick = null;
        public ImageView mImgOwner = null;
    }
}
