/*
 * Shows a buddy picker list made of category header rows and buddy rows, both supplied by
 * GroupPickBuddyModel, and lets the list be narrowed by nickname. getView asks the model for each
 * row's type and binds it through a holder stored in the row's tag, reusing a recycled row only
 * when the holder's mType matches. Buddy rows get a portrait loaded asynchronously by ImageLoader
 * from a local circular image file. They also get a nickname with fallbacks, a check image
 * reflecting selection status, and a separator hidden on the last row of a category. getFilter
 * snapshots every buddy once, then each filter run matches nicknames against that snapshot and
 * replaces the model's contents with the matches.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.GroupPickBuddyModel;
import com.lorneza.model.GroupPickBuddyModel.PickBuddyListItem;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;
import com.syrotix.R;

import java.util.ArrayList;

public class GroupPickBuddyAdapter extends BaseAdapter implements Filterable
{
    private Context                          mContext      = null;
    private GroupPickBuddyModel              mBuddyModel   = null;
    /**
     * Built once in the constructor and reused for every portrait load: memory and disk caching,
     * exact scaling, RGB_565 bitmaps and a default portrait for an empty URI.
     */
    private DisplayImageOptions              mOptions      = null;
    /**
     * Filled lazily on the first getFilter call and kept afterwards, so later filters search the
     * full list even after publishResults has replaced the model's contents.
     */
    private ArrayList<ProtoUInfo>            mAllBuddies   = null;

    public GroupPickBuddyAdapter(Context context, GroupPickBuddyModel buddyModel)
    {
        mContext = context;
        mBuddyModel = buddyModel;
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).showImageForEmptyUri(R.drawable.portrait_default)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public int getCount()
    {
        return mBuddyModel.size();
    }

    public PickBuddyListItem getItem(int index)
    {
        return mBuddyModel.getListItem(index);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public int getItemViewType(int position)
    {
        return mBuddyModel.getItemType(position);
    }

    /**
     * Positions at or beyond getCount, and item types other than buddy or category, return the
     * recycled view unchanged.
     */
    public View getView(int index, View convertView, ViewGroup parent)
    {
        int type;
        if (index < getCount())
        {
            type = getItemViewType(index);
            if (type == GroupPickBuddyModel.ITEM_TYPE_BUDDY)
            {
                convertView = getBuddyItemView(index, convertView);
            } else if (type == GroupPickBuddyModel.ITEM_TYPE_CATEGORY)
            {
                convertView = getCategoryItemView(index, convertView);
            }
        }

        return convertView;
    }

    private View getCategoryItemView(int position, View convertview)
    {
        // The key is read before the holder check because it is the only data a category row
        // shows.
        String key = mBuddyModel.getSortKey(position);
        CategoryHolder viewHolder = null;
        if (convertview != null)
        {
            // The tag is first read as BaseViewHolder so a recycled buddy row is detected by its
            // mType and a new category layout is inflated instead.
            BaseViewHolder holder = (BaseViewHolder) convertview.getTag();
            if (holder.mType == GroupPickBuddyModel.ITEM_TYPE_CATEGORY)
                viewHolder = (CategoryHolder) convertview.getTag();
        }

        if (viewHolder == null || convertview == null)
        {
            convertview = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_category_item,
                    null);

            viewHolder = new CategoryHolder();
            viewHolder.mCategoryName = (TextView) convertview.findViewById(R.id.category);
            viewHolder.mCategoryIcon = (ImageView) convertview.findViewById(R.id.img_category);
            viewHolder.mCategoryIcon.setVisibility(View.GONE);
            viewHolder.mType = GroupPickBuddyModel.ITEM_TYPE_CATEGORY;
            convertview.setTag(viewHolder);
        }
        
        // A sort key of "^" is displayed as "#"; every other key is shown as is.
        if (key.compareTo("^")==0)
        {
            key = "#";
        }
        viewHolder.mCategoryName.setText(key);
        return convertview;
    }

    private View getBuddyItemView(int position, View convertview)
    {
        // The model item supplies both the user info bound below and the mStatus that selects the
        // check image.
        PickBuddyListItem item = mBuddyModel.getListItem(position);
        ProtoUInfo buddyUInfo = item.mUInfo;

        ViewHolder viewHolder = null;
        if (convertview != null)
        {
            BaseViewHolder holder = (BaseViewHolder) convertview.getTag();
            if (holder.mType == GroupPickBuddyModel.ITEM_TYPE_BUDDY)
            {
                viewHolder = (ViewHolder) convertview.getTag();
                // On reuse, the holder's uid is moved to the new buddy so it matches the row it
                // now shows.
                viewHolder.mUid = buddyUInfo.uid;
            }
        }

        if (viewHolder == null || convertview == null)
        {

            convertview = LayoutInflater.from(mContext).inflate(R.layout.view_group_pick_buddy_item, null);

            // holder
            viewHolder = new ViewHolder();

            viewHolder.mImgImage = (ImageView) convertview.findViewById(R.id.img_buddy_image);
            viewHolder.mTxtNick = (TextView) convertview.findViewById(R.id.txt_buddy_name);
            viewHolder.mImgCheck = (ImageView) convertview.findViewById(R.id.img_check);
            viewHolder.mImgBotSeparator = (ImageView) convertview.findViewById(R.id.separator);
            viewHolder.mUid = buddyUInfo.uid;
            viewHolder.mType = GroupPickBuddyModel.ITEM_TYPE_BUDDY;
            convertview.setTag(viewHolder);
        }

        // 头像
        showPortrait(viewHolder.mImgImage, buddyUInfo.uid);
        // The portrait is tagged with the row position and the check image with the buddy's
        // ProtoUInfo, both refreshed on every bind.
        viewHolder.mImgImage.setTag(position);
        viewHolder.mImgCheck.setTag(buddyUInfo);

        // 昵称
        String nick;
        // The nickname comes from the user info first; if that is null or empty, from a contact
        // looked up by mobile number; and otherwise from the str_unknow resource.
        if (buddyUInfo.nick != null && buddyUInfo.nick.length() != 0)
        {
            nick = buddyUInfo.nick;
        } else
        {
            ProtoContact contact = DBService.getInstance().getContactTable()
                    .getContact(buddyUInfo.mobile);

            if (contact != null)
            {
                nick = contact.nick;
            } else
            {
                ProtoLog.log("BuddyListAdapter.getBuddyItemView, nick==null, force query uinfo.");
                nick = mContext.getResources().getString(R.string.str_unknow);
            }
        }

        // STATUS_SELECTED and STATUS_DISABLED get their own drawables; any other status shows the
        // unchecked selector.
        if (item.mStatus == GroupPickBuddyModel.STATUS_SELECTED)
        {
            viewHolder.mImgCheck.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.selector_group_pick_buddy_checked));
        } else if (item.mStatus == GroupPickBuddyModel.STATUS_DISABLED)
        {
            viewHolder.mImgCheck.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.group_chat_pick_check_disable));
        } else
        {
            viewHolder.mImgCheck.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.selector_group_pick_buddy_uncheck));
        }

        // In filter mode with a filter string, the nickname is passed through
        // CharacterParser.htmlFormatString and rendered with Html.fromHtml; otherwise it is set as
        // plain text.
        if (mBuddyModel.getFilterMode() && mBuddyModel.getFilterString() != null)
        {
            nick = CharacterParser.getInstance().htmlFormatString(nick,
                    mBuddyModel.getFilterString());
            viewHolder.mTxtNick.setText(Html.fromHtml(nick));
        } else
        {
            viewHolder.mTxtNick.setText(nick);
        }

        // 最后一个
        if (mBuddyModel.isLastItemInCategory(position))
        {
            viewHolder.mImgBotSeparator.setVisibility(View.GONE);
        } else
        {
            viewHolder.mImgBotSeparator.setVisibility(View.VISIBLE);
        }

        return convertview;

    }

    public boolean isEmpty()
    {
        return mBuddyModel.size() <= 0;
    }

    /**
     * Category rows and disabled buddies are not clickable; other buddies are, and so is a
     * position for which the model returns no item.
     */
    public boolean isEnabled(int position)
    {
        PickBuddyListItem item = getItem(position);
        if (item == null
                || (item.mType != GroupPickBuddyModel.ITEM_TYPE_CATEGORY && item.mStatus != GroupPickBuddyModel.STATUS_DISABLED))
        {
            return true;
        }

        return false;
    }
    
    public class BaseViewHolder
    {
        /**
         * Defaults to ITEM_TYPE_UNKNOW; each concrete holder sets its own type when created, which
         * the reuse checks rely on.
         */
        public int mType = GroupPickBuddyModel.ITEM_TYPE_UNKNOW;
    }

    public class ViewHolder extends BaseViewHolder
    {
        public ImageView mImgImage          = null;
        public TextView  mTxtNick           = null;
        public ImageView mImgBotSeparator   = null;
        public ImageView mImgCheck          = null;
        public int       mUid               = 0;

    }

    public class CategoryHolder extends BaseViewHolder
    {
        public TextView mCategoryName;
        public ImageView mCategoryIcon;
    }

    @Override
    public Filter getFilter()
    {
        // The snapshot takes only rows with non-null user info, so category rows are left out.
        if (mAllBuddies == null)
        {
            mAllBuddies = new ArrayList<ProtoUInfo>();
            for (int i = 0; i < mBuddyModel.size(); i++)
            {
                ProtoUInfo info = mBuddyModel.getListItem(i).mUInfo;
                if (info != null)
                    mAllBuddies.add(info);
            }
        }
        final ArrayList<ProtoUInfo> allBuddies = mAllBuddies;
        Filter resultFilter = new Filter() {
            // Runs with the results of performFiltering; when values is null the model is left as
            // is.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // 显示结果
                if (results.values != null)
                {
                    // The model itself is replaced by the matches; each filter searches the full
                    // buddy list kept in mAllBuddies.
                    mBuddyModel.clearUInfos();
                    mBuddyModel.addBuddies((ArrayList<ProtoUInfo>) results.values);
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults result = new FilterResults();
                PickBuddyListItem item = null;
                ProtoUInfo uinfo = null;
                ArrayList<ProtoUInfo> filterUids = new ArrayList<ProtoUInfo>();
                
                for (int i = 0; i < allBuddies.size(); i++)
                {
                    uinfo = allBuddies.get(i);
                    
                    if (uinfo != null && uinfo.nick != null && uinfo.nick.startsWith(constraint.toString()))
                    {
                        // 把需要显示的uid缓存
                        filterUids.add(uinfo);
                    }
                    
                    // The count and values are written inside the loop, so with an empty snapshot
                    // they stay unset and values remains null.
                    result.count = filterUids.size();
                    result.values = filterUids;
                }
                return result;
            }
        };
        return resultFilter;
    }
    
    private void showPortrait(ImageView mImg, int uid)
    {
        String circleImg = ImageService.getInstance().getCicleImagePath(uid);

        String path = "file://" + circleImg;
        ImageLoader.getInstance().displayImage(path, mImg, mOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason)
            {
                // The log shows the failure cause's message, or "null" when there is none, and the
                // view then falls back to portrait_default.
                String info = "null";
                if(failReason.getCause() != null && failReason.getCause().getMessage() != null)
                {
                    info = failReason.getCause().getMessage();
                }
                ProtoLog.log("BuddyListAdapter.showPortrait.onLoadingFailed, uri=" + uri + ", " + info);
                
                ImageView img = (ImageView) view;
                if (img != null)
                {
                    img.setImageResource(R.drawable.portrait_default);
                }
            }

            public void onLoadingComplete(String uri, View view, Bitmap loadedImage)
            {
                if (loadedImage != null)
                {
                    ImageView img = (ImageView) view;
                    // Any drawing-cache bitmap still held by the view is recycled before the newly
                    // loaded bitmap is set.
                    Bitmap previousbitmap = img.getDrawingCache();
                    if (previousbitmap != null && !previousbitmap.isRecycled())
                    {
                        previousbitmap.recycle();
                    }

                    img.setImageBitmap(loadedImage);
                }
            };
        });
    }

}
