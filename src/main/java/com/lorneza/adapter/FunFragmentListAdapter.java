/*
 * Adapts a FunFragmentListModel of ProtoGInfo groups into list rows showing a portrait, name,
 * member count with tags, intro, and a badge when the signed-in user belongs to the group. getView
 * either inflates a row or reuses a recycled one, keeps the row's child views in a GroupViewHolder
 * stored as the row's tag, and then fills the row from the entry at that index. Each portrait
 * holds its ProtoGInfo as a view tag. A tap reads the group back from that tag and passes it
 * through UIService's main frame to its FunFragment.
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

import com.lorneza.activity.FunFragment;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.image.ImageService;
import com.lorneza.model.FunFragmentListModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.syrotix.R;

public class FunFragmentListAdapter extends BaseAdapter{
    private Context mContext = null;
    private FunFragmentListModel mModel = null;
    private Resources mResources = null;
    
    /**
     * Keeps the context for inflating rows and loading drawables, and caches its Resources for the
     * people-count label.
     */
    public FunFragmentListAdapter(Context context, FunFragmentListModel model) {
        mContext = context;
        mResources = mContext.getResources();
        mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int index) {
        // Passes the index to the model unchanged, with no range check in this method, so callers
        // must stay within getCount().
        return mModel.getListItem(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position serves as the id, so an id follows the position and not the group once
        // the model changes.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ProtoGInfo info = (ProtoGInfo)getItem(index);
        if (info == null){
            ProtoLog.error("FunFragmentListAdapter.getView, info==null.");
        }else{
            // A recycled row is reused only if it carries a GroupViewHolder tag. A row without one
            // is replaced by a freshly inflated view.
            GroupViewHolder holder = null;
            if (null != convertView){
                holder = (GroupViewHolder)convertView.getTag();
            }
            if (convertView == null || holder == null){
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.view_fun_fragment_list_item, null);

                holder = new GroupViewHolder();
                holder.mIvPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
                // The listener is attached once per inflated row and reads whatever ProtoGInfo was
                // last bound by setTag below, so a recycled row opens the group it now shows.
                holder.mIvPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProtoGInfo tmpGinfo = (ProtoGInfo)v.getTag();
                        onPortraitClick(tmpGinfo);
                    }
                });

                holder.mTvName = (TextView)convertView.findViewById(R.id.tv_group_name);
                holder.mTvTag = (TextView)convertView.findViewById(R.id.tv_group_tag);
                holder.mTvIntro = (TextView)convertView.findViewById(R.id.tv_group_intro);
                holder.mIvSelfTag = (ImageView)convertView.findViewById(R.id.img_my_group);
            }

            Bitmap bmp = null;
            if (info != null){
                // Loads the cached small image for the gid. A null or recycled bitmap falls back
                // to the default public-group portrait.
                bmp = ImageService.getInstance().getSmallImage(info.gid);
            }
            if (bmp != null && !bmp.isRecycled()){
                holder.mIvPortrait.setImageBitmap(bmp);
            }else{
                holder.mIvPortrait.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_group_portrait_default));
            }
            holder.mIvPortrait.setTag(info);
            
            // The badge shows when GroupHelper.isGroupMember, given the member list, the current
            // uid and the relation, reports membership. GONE rather than INVISIBLE frees its
            // space.
            if (GroupHelper.isGroupMember(info.ulist, ProtoMyInfo.getInstance().getUid(), info.relation)){
                holder.mIvSelfTag.setVisibility(ImageView.VISIBLE);
            }else{
                holder.mIvSelfTag.setVisibility(ImageView.GONE);
            }    

            String name;
            // A null or empty name falls back to a display name derived from the gid.
            if (info.name != null && !info.name.isEmpty()){
                name = info.name;
            }else{
                name = DisplayHelper.perferToGroupName(info.gid);
            }
            holder.mTvName.setText(name);

            // memberCnt is used only when there is no member list. For example, memberCnt 30 with
            // 12 uids in ulist shows 12.
            int num = info.memberCnt;
            if (info.ulist != null && info.ulist.length > 0){
                num = info.ulist.length;
            }
            // Joins the count, the localized people suffix, four spaces and the tags. For example,
            // 12 and "music" give "12" + suffix + "    music".
            String tag = num + mResources.getString(R.string.str_people) + "    " + info.tags;
            holder.mTvTag.setText(tag);
            holder.mTvIntro.setText(info.intro);
            // Set again on every bind so the holder stays reachable when this row is recycled.
            convertView.setTag(holder);
        }
        
        return convertView;
    }

    /**
     * Each link (group, main frame, fragment) is null-checked, and any null drops the tap without
     * effect.
     */
    private void onPortraitClick(ProtoGInfo ginfo) {
        if (ginfo != null) {
            MainFrame activity = UIService.getInstance().getMainFrame();
            if (activity != null) {
                FunFragment fragment = activity.getFunFragment();
                if (fragment != null) {
                    fragment.onPortraitClick(ginfo);
                }
            }
        }
    }
    
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
    
    /**
     * Caches one row's child views. The mType field inherited from BaseViewHolder is not read or
     * written in this file.
     */
    public class GroupViewHolder extends  BaseViewHolder{
        public ImageView mIvPortrait = null;
        public TextView mTvName = null;
        public TextView mTvTag = null;
        public TextView mTvIntro = null;
        public ImageView mIvSelfTag = null;
    }
    
    public class BaseViewHolder {
        public int mType = 0;
    }
}
