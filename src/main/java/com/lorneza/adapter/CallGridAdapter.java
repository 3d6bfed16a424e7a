/*
 * Fills a grid of call members from a CallGridModel, each cell showing the member's portrait, a
 * talking indicator and a display name. The portrait comes from ImageService's small circular
 * cache or, failing that, from the default portrait drawable. The indicator follows the member's
 * status in CallService's current calling info, and the name prefers the remark chosen by
 * DisplayHelper. Cells never report themselves enabled, and the adapter also holds a delete-mode
 * flag that callers set and query.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallPeerInfo;
import com.lorneza.call.CallService;
import com.lorneza.image.ImageService;
import com.lorneza.model.CallGridModel;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class CallGridAdapter extends BaseAdapter {
    public class ViewHolder {
        public ImageView mImgPortrait = null;
        public ImageView mImgOnline = null;
        public ImageView mImgMic = null;
        public TextView mTvNick = null;
        public ImageView mImgOwner = null;
    }

    private CallGridModel mModel = null;
    private Context mContext = null;
    private boolean mIsDeleteMode = false;

    public CallGridAdapter(Context context, CallGridModel model) {
        mContext = context;
        mModel = model;
    }

    public void setDeleteMode(boolean isEnable) {
        mIsDeleteMode = isEnable;
    }

    public boolean isDeleteMode() {
        return mIsDeleteMode;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public CallGridModel.SettingGridItem getItem(int position) {
        return mModel.getItem(position);
    }

    /**
     * Every item gets id 0, so ids cannot tell members apart.
     */
    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Every cell reports itself disabled, so the grid's own item click handling does not fire for
     * them.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallGridModel.SettingGridItem item = getItem(position);
        // A position outside the model's range yields a null item; it is logged with the current
        // size, and the given convertView is returned as is.
        if (item == null) {
            ProtoLog.error("CallGridAdapter.getView, invalid position: "+position+" size: "+getCount());
            return convertView;
        }

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_call_member_item, null);
            holder = new ViewHolder();
            holder.mImgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            holder.mImgOnline = (ImageView) convertView.findViewById(R.id.img_talking);
            holder.mTvNick = (TextView)convertView.findViewById(R.id.tv_nick);

            convertView.setTag(holder);
            
            holder.mImgMic = (ImageView)convertView.findViewById(R.id.img_mic);
            holder.mImgOwner = (ImageView)convertView.findViewById(R.id.img_gowner);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The portrait carries the grid item as its tag, letting code that holds the view recover
        // the member.
        holder.mImgPortrait.setTag(item);

        Bitmap bitmap = ImageService.getInstance().getSmallCicleImage(item.uid, true);
        // The default portrait is taken to be a BitmapDrawable, so both paths end with a bitmap
        // wrapped in a fresh drawable.
        if(bitmap == null){
            Drawable draw = mContext.getResources().getDrawable(R.drawable.portrait_default);
            bitmap = ((BitmapDrawable)draw).getBitmap();
        }
        if(bitmap != null){
            Drawable drawable = new BitmapDrawable(bitmap);
            holder.mImgPortrait.setImageDrawable(drawable);
        }
        
        int status = CallService.getInstance().getCallingInfo().getPeerStatus(item.uid);
        // Only STATUS_JOINED shows the talking indicator; INVISIBLE rather than GONE keeps the
        // cell's layout the same for every other status.
        switch (status) {
            // peer is talking
            case CallPeerInfo.STATUS_JOINED: {
                holder.mImgOnline.setVisibility(View.VISIBLE);
            }
            break;
            default:
                holder.mImgOnline.setVisibility(View.INVISIBLE);
                break;
        }
        
        String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), item.uid);
        holder.mTvNick.setText(nick);
        
        return convertView;
    }
}
