/*
 * Renders a list of group requests, drawing each row from a GroupNewsModel item with one of two
 * layouts chosen by the item's type. Incoming requests (ITEM_IN) get group and user portraits,
 * text, and ignore/accept buttons; outgoing requests (ITEM_OUT) get a group portrait, name and
 * time. getView dispatches to getReqInView or getReqOutView. Each reuses a recycled row only when
 * its tagged holder's mType fits, and otherwise inflates a fresh layout and attaches click
 * listeners once. Those listeners read ids or the ProtoGrpReqInfo from view tags refreshed on
 * every bind, and forward clicks through private helpers to the GroupNewsActivity.
 */
package com.lorneza.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.GroupNewsActivity;
import com.lorneza.image.ImageService;
import com.lorneza.model.GroupNewsModel;
import com.lorneza.model.GroupNewsModel.GroupNewsItem;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.syrotix.R;

public class GroupNewsAdapter extends BaseAdapter
{
    /**
     * Used both as the inflation context and as the receiver of every forwarded click.
     */
    private GroupNewsActivity mActivity = null;
    /**
     * Backs getCount, getItem and isEmpty, so the adapter shows whatever the model holds at the
     * time the list asks.
     */
    private GroupNewsModel    mModel     = null;
    private boolean           mIsLoading = false;

    public GroupNewsAdapter(GroupNewsActivity activity, GroupNewsModel model)
    {
        mActivity = activity;
        mModel = model;

    }

    public int getCount()
    {
        return mModel.size();
    }

    /**
     * Bounds-checked, so an out-of-range position yields null instead of reaching the model.
     */
    public Object getItem(int position)
    {
        if (position >= 0 && position < mModel.size())
        {
            return mModel.getItem(position);
        } else
            return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Only ITEM_OUT and ITEM_IN are handled; any other item type returns the recycled view
     * unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GroupNewsItem item = (GroupNewsItem) getItem(position);
        switch (item.type)
        {
        case GroupNewsModel.ITEM_OUT:
            convertView = getReqOutView(position, convertView, parent);
            break;
        case GroupNewsModel.ITEM_IN:
            convertView = getReqInView(position, convertView, parent);
            break;
        }

        return convertView;
    }

    @Override
    public boolean isEmpty()
    {
        return mModel.isEmpty();
    }

    /**
     * Returning false for every position makes whole rows non-clickable, so interaction happens
     * only through the portrait and button listeners set on child views.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    /**
     * Returns convertView untouched when the item has no grpInfo or is outgoing, so getView can
     * call it without checking first.
     */
    private View getReqInView(int position, View convertView, ViewGroup parent)
    {
        GroupNewsItem item = (GroupNewsItem) getItem(position);
        if (item.grpInfo == null || item.type == GroupNewsModel.ITEM_OUT)
        {
            return convertView;
        }

        ReqInViewHolder holder = null;
        if (convertView != null)
        {
            // The adapter reports a single view type, so a recycled row may carry the outgoing
            // layout; the holder's mType decides whether it can be cast and reused.
            BaseViewHolder base = (BaseViewHolder) convertView.getTag();
            if (base.mType != GroupNewsModel.ITEM_OUT)
            {
                holder = (ReqInViewHolder) convertView.getTag();
            }
        }

        // Inflation and listener wiring happen only here, once per new row; later binds only
        // refresh text, images and tags.
        if (convertView == null || holder == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            convertView = inflater.inflate(R.layout.view_group_news_req_in_item, null);
            holder = new ReqInViewHolder();

            holder.mIvGrpPortrait = (ImageView) convertView.findViewById(R.id.img_grp_portrait);
            // The listener is shared across rebinds, so it takes the group id from the view's tag,
            // set below to the current item's gid, rather than capturing an item.
            holder.mIvGrpPortrait.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Long gid = (Long) v.getTag();
                    onGrpPortraitClick(gid);
                }
            });

            holder.mIvPortrait = (ImageView) convertView.findViewById(R.id.img_user_portrait);
            holder.mIvPortrait.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Integer uid = (Integer) v.getTag();
                    onPortraitClick(uid);
                }
            });

            holder.mTvGname = (TextView) convertView.findViewById(R.id.tv_gname);
            holder.mTvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.mTvIngore = (TextView) convertView.findViewById(R.id.tv_ignore);
            holder.mTvAccept = (TextView) convertView.findViewById(R.id.tv_accept);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTvIngore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ProtoGrpReqInfo grpInfo = (ProtoGrpReqInfo) v.getTag();
                    onIgnoreClick(grpInfo);
                }
            });

            holder.mTvAccept.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ProtoGrpReqInfo grpInfo = (ProtoGrpReqInfo) v.getTag();
                    onAcceptClick(grpInfo);
                }
            });
        }

        // A small group bitmap from ImageService is used when available; otherwise the default
        // group portrait is shown.
        if (item != null)
        {
            long gid = item.grpInfo.gid;
            Bitmap bmp = ImageService.getInstance().getSmallImage(gid);
            // If no bitmap is cached, the default group portrait is shown.
            if (bmp != null)
            {
                holder.mIvGrpPortrait.setImageBitmap(bmp);
            } else
            {
                holder.mIvGrpPortrait.setImageResource(R.drawable.group_portrait_default);
            }
        }

        // The user's portrait is looked up by the requester's uid and falls back to
        // portrait_default when no circular image is returned.
        Bitmap ubmp = ImageService.getInstance().getSmallCicleImage(item.grpInfo.uid, true);
        if (ubmp != null)
        {
            holder.mIvPortrait.setImageBitmap(ubmp);
        } else
        {
            holder.mIvPortrait.setImageResource(R.drawable.portrait_default);
        }

        holder.mTvGname.setText(item.grpInfo.gname);
        holder.mTvNick.setText(item.grpInfo.uname);
        // The text is the resource string, plus ": " and the request message when that message is
        // non-empty; for a message "hi" the row reads "<resource text>: hi".
        String content = mActivity.getResources().getString(R.string.str_msg_in_group_news);

        if (item.grpInfo.msg != null && !item.grpInfo.msg.isEmpty())
        {
            content += ": " + item.grpInfo.msg;
        }

        holder.mTvContent.setText(content);
        holder.mTvTime.setText(item.tsStr);
        // Both buttons carry the whole ProtoGrpReqInfo so the click handlers pass the exact
        // request to the activity.
        holder.mTvIngore.setTag(item.grpInfo);
        holder.mTvAccept.setTag(item.grpInfo);
        holder.mIvGrpPortrait.setTag(item.grpInfo.gid);
        holder.mIvPortrait.setTag(item.grpInfo.uid);
        // Recording the item type lets the next bind that receives this row as convertView tell
        // which layout it holds.
        holder.mType = item.type;
        
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Mirrors getReqInView for outgoing requests: it skips items without grpInfo or of type
     * ITEM_IN and reuses only rows whose holder type is not ITEM_IN.
     */
    private View getReqOutView(int position, View convertView, ViewGroup parent)
    {
        GroupNewsItem item = (GroupNewsItem) getItem(position);
        if (item.grpInfo == null || item.type == GroupNewsModel.ITEM_IN)
        {
            return convertView;
        }

        ReqOutViewHolder holder = null;
        if (convertView != null)
        {
            BaseViewHolder base = (BaseViewHolder) convertView.getTag();
            if (base.mType != GroupNewsModel.ITEM_IN)
            {
                holder = (ReqOutViewHolder) convertView.getTag();
            }
        }

        if (convertView == null || holder == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            convertView = inflater.inflate(R.layout.view_group_news_req_out_item, null);
            holder = new ReqOutViewHolder();

            holder.mIvGrpPortrait = (ImageView) convertView.findViewById(R.id.img_grp_portrait);
            holder.mIvGrpPortrait.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Long gid = (Long) v.getTag();
                    onGrpPortraitClick(gid);
                }
            });

            holder.mTvGname = (TextView) convertView.findViewById(R.id.tv_gname);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
        }

        if (item != null)
        {
            long gid = item.grpInfo.gid;
            Bitmap bmp = ImageService.getInstance().getSmallImage(gid);
            if (bmp != null)
            {
                holder.mIvGrpPortrait.setImageBitmap(bmp);
            } else
            {
                holder.mIvGrpPortrait.setImageResource(R.drawable.group_portrait_default);
            }
        }

        // Only the group name and time are bound here; the row shows no user portrait or
        // accept/ignore buttons.
        holder.mTvGname.setText(item.grpInfo.gname);
        holder.mTvTime.setText(item.tsStr);
        holder.mType = item.type;

        // The tag is refreshed on each bind, since the portrait listener was attached once when
        // the row was inflated.
        holder.mIvGrpPortrait.setTag(item.grpInfo.gid);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Common parent of both holders, so a recycled row's tag can be read before its concrete
     * holder type is known.
     */
    public class BaseViewHolder
    {
        public int mType = 0;
    }

    // 群邀请请求
    public class ReqInViewHolder extends BaseViewHolder
    {
        public ImageView mIvGrpPortrait = null;
        public ImageView mIvPortrait    = null;
        public TextView  mTvGname       = null;
        public TextView  mTvNick        = null;
        public TextView  mTvContent     = null;

        public TextView  mTvIngore      = null;
        public TextView  mTvAccept      = null;
        public TextView  mTvTime        = null;
    }

    // 用户请求加群
    public class ReqOutViewHolder extends BaseViewHolder
    {
        public ImageView mIvGrpPortrait = null;
        public TextView  mTvGname       = null;
        public TextView  mTvContent     = null;
        public TextView  mTvTime        = null;
    }

    /**
     * Receives the unboxed group id from the portrait's tag and hands it to the activity.
     */
    private void onGrpPortraitClick(long gid)
    {
        mActivity.onGrpPortraitClick(gid);
    }

    private void onPortraitClick(int uid)
    {
        mActivity.onPortraitClick(uid);
    }

    /**
     * The null check on mActivity means a click with no activity attached does nothing.
     */
    private void onIgnoreClick(ProtoGrpReqInfo grpInfo)
    {
        if (mActivity != null)
            mActivity.onIgnoreClick(grpInfo);
    }

    private void onAcceptClick(ProtoGrpReqInfo grpInfo)
    {
        if (mActivity != null)
            mActivity.onAcceptClick(grpInfo);
    }


}
