/*
 * Feeds a list of bulletins from a BulletinModel, building one of four row kinds per position from
 * the model's item type: a date separator for ITEM_TYPE_TEXT, an empty row for ITEM_TYPE_IMG, a
 * text bulletin for BulletinModel.TYPE_TEXT and an image bulletin for BulletinModel.TYPE_IMAGE.
 * Each row builder reuses a recycled view only when the BaseViewHolder in its tag carries the
 * matching mType; otherwise it inflates a fresh layout and builds a new holder. Links in text
 * bulletins, and the picture and detail views of image bulletins, open WebActivity with the target
 * passed as the "url" extra. Only rows whose model type is BulletinModel.TYPE_URL report
 * themselves enabled.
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

import com.lorneza.activity.WebActivity;
import com.lorneza.image.ImageService;
import com.lorneza.model.BulletinModel;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.widget.LinkTextView;
import com.syrotix.R;

public class BulletinAdapter extends BaseAdapter {
    /**
     * ITEM_TYPE_TEXT and ITEM_TYPE_IMG are compared with the model's item type in getView and
     * written into holder mType; despite their names, they select the date-separator row and the
     * blank row.
     */
    public final static int ITEM_TYPE_TEXT = 100;
    public final static int ITEM_TYPE_IMG = 101;
    public final static int ITEM_TYPE_VOICE = 102;
    public final static int ITEM_TYPE_URL = 103;

    private Context mContext = null;
    private BulletinModel mModel = null;

    /**
     * Base of every holder; mType records which row kind a view was built for, and each builder
     * reads it from a recycled view's tag to decide whether that view can be reused.
     */
    public class BaseViewHolder {
        public int mType = 0;
    }

    public class DateViewHolder extends BaseViewHolder {
        public TextView mTvDate = null;
    }

    public class TextViewHolder extends BaseViewHolder {
        public TextView mTitle = null;
        public TextView mTime = null;
        public LinkTextView mContent = null;
    }

    public class ImageViewHolder extends BaseViewHolder {
        public TextView mTitle = null;
        public TextView mTime = null;
        public ImageView mPicture = null;
        public TextView mDescription = null;
        public TextView mDetail = null;
    }

    public class BlankViewHolder extends BaseViewHolder {
    }

    public BulletinAdapter(Context context, BulletinModel model) {
        mContext = context;
        mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    /**
     * No item object is exposed; rows read the model directly, and getItemId below simply echoes
     * the position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Only rows of BulletinModel.TYPE_URL take list item clicks; the other rows handle taps
     * through their own link, picture and detail listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = mModel.getItemType(position);
        return type == BulletinModel.TYPE_URL;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same type value is tested against the adapter's ITEM_TYPE constants first and the
        // model's TYPE constants after; for a type matching none of them, convertView is returned
        // as it came in.
        int type = mModel.getItemType(position);

        if (type == ITEM_TYPE_TEXT) {
            convertView = getHistoryDateView(position, convertView, parent);
        } else if (type == ITEM_TYPE_IMG) {
            convertView = getNullView(position, convertView, parent);
        } else if (type == BulletinModel.TYPE_TEXT) {
            convertView = getTextView(position, convertView, parent);
        } else if (type == BulletinModel.TYPE_IMAGE) {
            convertView = getImageView(position, convertView, parent);
        }

        return convertView;
    }

    /**
     * Builds a text bulletin row; a missing item, missing info or non-text info leaves convertView
     * untouched, so the caller gets back whatever view it passed.
     */
    public View getTextView(int position, View convertView, ViewGroup parent) {
        BulletinModel.BulletinItem item = mModel.getItem(position);
        if (item == null) {
            return convertView;
        }

        ProtoBulletinInfo info = item.info;
        if (info == null || info.type != ProtoConst.BulletinType.TYPE_TEXT) {
            return convertView;
        }

        TextViewHolder holder = null;
        // A recycled view may hold any holder kind, so its mType is checked before casting to
        // TextViewHolder; a mismatch leaves holder null and forces a new inflate.
        if (convertView != null) {
            BaseViewHolder bh = (BaseViewHolder) convertView.getTag();
            if (bh.mType == ProtoConst.BulletinType.TYPE_TEXT) {
                holder = (TextViewHolder) convertView.getTag();
            }
        }

        if (convertView == null || holder == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bulletin_text_item, null);
            holder = new TextViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mContent = (LinkTextView) convertView.findViewById(R.id.tv_content);
            // The listener is attached once per inflated view and opens the clicked string itself,
            // so it needs no per-row state when the view is reused.
            holder.mContent.setOnLinkClickListener(new LinkTextView.LinkClickListener() {
                @Override
                public void onTextLinkClick(View textView, String clickedString, int type) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", clickedString);
                    mContext.startActivity(intent);
                }
            });
        }

        holder.mTime.setText(item.tsStr);
        // A null or empty title clears the title view's text.
        if (info.title != null && !info.title.isEmpty()) {
            holder.mTitle.setText(info.title);
        } else {
            holder.mTitle.setText("");
        }
        holder.mContent.parseLinks(info.content);
        // When the content holds links, the local movement method routes touches to them, and
        // setClickable(false) keeps the content view itself marked as not clickable.
        if (holder.mContent.hasLinks()) {
            holder.mContent.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance_2());
            holder.mContent.setClickable(false);
        }
        // Recording the info type is what lets the mType check above recognise this view as a text
        // row the next time it is recycled.
        holder.mType = info.type;

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Builds an image bulletin row with title, time, optional description and picture; a missing
     * item or non-image info returns convertView unchanged.
     */
    public View getImageView(int position, View convertView, ViewGroup parent) {
        BulletinModel.BulletinItem item = mModel.getItem(position);
        if (item == null) {
            return convertView;
        }

        ProtoBulletinInfo info = item.info;
        if (info.type != ProtoConst.BulletinType.TYPE_IMAGE) {
            return convertView;
        }

        ImageViewHolder holder = null;
        if (convertView != null) {
            BaseViewHolder bh = (BaseViewHolder) convertView.getTag();
            if (bh.mType == ProtoConst.BulletinType.TYPE_IMAGE) {
                holder = (ImageViewHolder) convertView.getTag();
            }
        }

        if (convertView == null || holder == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bulletin_image_item, null);
            holder = new ImageViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mPicture = (ImageView) convertView.findViewById(R.id.img_pic);
            // Both click listeners read the URL from the clicked view's tag rather than capturing
            // the item, so a recycled view opens the bulletin it currently shows; a null or empty
            // tag does nothing.
            holder.mPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();

                    if (url != null && !url.isEmpty()) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                }
            });

            holder.mDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.mDetail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.mDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();

                    if (url != null && !url.isEmpty()) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        holder.mTime.setText(item.tsStr);
        if (info.title != null && !info.title.isEmpty()) {
            holder.mTitle.setText(info.title);
        } else {
            holder.mTitle.setText("");
        }

        if (info.descp != null && !info.descp.isEmpty()) {
            holder.mDescription.setVisibility(View.VISIBLE);
            holder.mDescription.setText(info.descp);
        } else {
            holder.mDescription.setVisibility(View.GONE);
        }

        // The bulletin content is passed to ImageService to get the picture. A null result clears
        // the current bitmap.
        Bitmap bmp = ImageService.getInstance().revitionImageSize(info.content);
        if (bmp != null) {
            holder.mPicture.setImageBitmap(bmp);
        } else {
            holder.mPicture.setImageDrawable(null);
        }
        // Both tags are refreshed on every bind, which the listeners set at inflate time depend
        // on.
        holder.mPicture.setTag(info.inner_url);
        holder.mDetail.setTag(info.inner_url);
        holder.mType = info.type;

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Builds a date-separator row; unlike the bulletin rows, the holder's mType and tag are set
     * only when a view is inflated, since a reused view already carries them.
     */
    private View getHistoryDateView(int position, View convertView, ViewGroup parent) {
        BulletinModel.BulletinItem item = mModel.getItem(position);
        if (item == null) {
            return convertView;
        }

        DateViewHolder holder = null;
        if (convertView != null) {
            BaseViewHolder bh = (BaseViewHolder) convertView.getTag();
            if (bh.mType == ITEM_TYPE_TEXT) {
                holder = (DateViewHolder) convertView.getTag();
            }
        }

        if (holder == null || convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bulletin_time_item, null);
            holder = new DateViewHolder();
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.mType = ITEM_TYPE_TEXT;
            convertView.setTag(holder);
        }

        // An item whose ts equals BulletinModel.LONG_TIME_SEPARATOR shows an empty separator
        // instead of its tsStr.
        if (item.ts == BulletinModel.LONG_TIME_SEPARATOR) {
            holder.mTvDate.setText("");
        } else {
            holder.mTvDate.setText(item.tsStr);
        }
        return convertView;
    }

    /**
     * Builds a row with no content: a blank layout is inflated when no recycled view carries mType
     * ITEM_TYPE_IMG, and nothing is bound to it afterwards.
     */
    private View getNullView(int position, View convertView, ViewGroup parent) {
        BulletinModel.BulletinItem item = mModel.getItem(position);
        if (item == null) {
            return convertView;
        }

        BlankViewHolder holder = null;
        if (convertView != null) {
            BaseViewHolder bh = (BaseViewHolder) convertView.getTag();
            if (bh.mType == ITEM_TYPE_IMG) {
                holder = (BlankViewHolder) convertView.getTag();
            }
        }

        if (convertView == null || holder == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bulletin_blank_item, null);
            holder = new BlankViewHolder();
            item.type = ITEM_TYPE_IMG;
            convertView.setTag(holder);
        }


        return convertView;
    }
}
