/*
 * Adapts a GameListModel of ProtoGame entries into list rows showing each game's name and
 * description. When no recycled row is given, getView inflates view_game_item and stores the
 * looked-up child views in a GameItemView holder as the row's tag. When a row is reused, it reads
 * that holder back before setting the text.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.model.GameListModel;
import com.lorneza.protobase.ProtoGame;
import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

public class GameListAdapter extends BaseAdapter{
    private Context mContext = null;
    private GameListModel mModel = null;
    
    public GameListAdapter(Context context, GameListModel model) {
        super();
        mContext = context;
        mModel = model;
        mContext.getResources();
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range positions return null. getView logs that case and returns the passed-in
        // view as it is.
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
        ProtoGame info = (ProtoGame)getItem(position);
        if (info == null){
            ProtoLog.error("GameListAdapter.getView, info==null.");
        }else{
            GameItemView chatView = null;
            // A recycled row is expected to carry the GameItemView tag that was set here when it
            // was created.
            if (convertView == null){ // create view
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.view_game_item, null);

                chatView = new GameItemView();
                chatView.mImgPortrait = (ImageView)convertView.findViewById(R.id.img_portrait);
                
                chatView.mTvTitle = (TextView)convertView.findViewById(R.id.tv_name);
                chatView.mTvDesc = (TextView)convertView.findViewById(R.id.tv_desc);
                chatView.mBtnAction = (ImageView)convertView.findViewById(R.id.iv_action);

                convertView.setTag(chatView);
            }else{ // reuse view 
                chatView = (GameItemView)convertView.getTag();
                chatView.mTvTitle.setTag(info);
            }

            // Title and description are written on every bind, so a reused row never keeps the
            // previous game's text.
            chatView.mTvTitle.setText(info.name);
            chatView.mTvDesc.setText(info.desc);
        }
        return convertView;
    }
    
    
    @Override
    public boolean isEmpty() {
        // Emptiness comes from the model directly rather than from getCount().
        return mModel.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
    
    /**
     * Holds one row's child views so that reused rows skip findViewById.
     */
    private class GameItemView{
        public ImageView mImgPortrait = null;
        public TextView mTvTitle = null;
        public TextView mTvDesc = null;
        public ImageView mBtnAction = null;
    }
}
