/*
 * Plain holder for the child views of one group-list row, filled by GroupListAdapter and stored as
 * the row's tag.
 */
package com.lorneza.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class GroupItemView {
    public ImageView mImgPortrait = null;
    public TextView mTvTitle = null;
    public TextView mTvCount = null;
    public ImageView mImgNotify = null;
    public ImageView mImPubGroupFlag = null;
}
