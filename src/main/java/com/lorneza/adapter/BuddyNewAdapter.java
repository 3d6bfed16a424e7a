/*
 * Backs the new-buddy list. Each row shows a ProtoInviteInfo from BuddyNewListModel: an avatar, a
 * display name that prefers a remark, a line giving the add source or the invite message, and an
 * action control chosen by status. The action image button carries the uid in its tag. Clicking it
 * reloads the invite from the buddy-new DB table, then either asks BuddyNewActivity to add the
 * buddy or sends an accept and writes status 6 to both the table and the model.
 * notifyDataSetChanged then redraws the rows with the new state.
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

import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.model.BuddyNewListModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class BuddyNewAdapter extends BaseAdapter {
    //
    // 成员变量
    //
    /**
     * 应用上下文.
     */
    private Context mContext = null;
    /**
     * 数据模型
     */
    private BuddyNewListModel mModel = null;
    /**
     * 资源
     */
    private Resources mResources = null;

    /**
     * 构造函数.
     *
     * @param context
     * @param model
     */
    public BuddyNewAdapter(Context context, BuddyNewListModel model) {
        this.mContext = context;
        // Resources are fetched once and reused for the string and drawable lookups in getView.
        mResources = mContext.getResources();

        this.mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public ProtoInviteInfo getItem(int position) {
        // Narrows BaseAdapter's Object return to ProtoInviteInfo, taken straight from the model.
        return mModel.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtoInviteInfo info = mModel.getItem(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_new_buddy_item, null);

            viewHolder = new ViewHolder();

            viewHolder.mImgImage = (ImageView) convertView.findViewById(R.id.img_buddy_image);
            viewHolder.mTvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            viewHolder.mTvSource = (TextView) convertView.findViewById(R.id.tv_source);
            viewHolder.mTvAction = (TextView) convertView.findViewById(R.id.tv_action);
            viewHolder.mImgAction = (ImageView) convertView.findViewById(R.id.img_action);
            // Set once per inflated view. The uid is read from the tag at click time, and a uid of
            // 0 is ignored.
            viewHolder.mImgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int uid = (int) (v.getTag());

                    if (uid != 0) {
                        onBtnActionClick(uid);
                    }
                }
            });
            
            viewHolder.mUid = info.uid;
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on every bind, so a recycled row's controls refer to the current
        // invite's uid.
        viewHolder.mImgImage.setTag(info.uid);
        viewHolder.mTvAction.setTag(info.uid);
        viewHolder.mImgAction.setTag(info.uid);
        
        //
        // 头像显示
        //
        Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);

        // Falls back to the default portrait when ImageService returns no small circle image for
        // the uid, which also replaces a recycled row's old avatar.
        if (bmp != null) {
            viewHolder.mImgImage.setImageBitmap(bmp);
        } else {
            viewHolder.mImgImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.portrait_default));
        }

        // The name comes from DisplayHelper.preferToRemark by uid, not from the invite's own nick.
        String nick = DisplayHelper.preferToRemark(mContext, info.uid);
        viewHolder.mTvNick.setText(nick);

        String sourceStr = null;

        //
        // 根据信息来源来显示不同的描述文字
        //
        switch (info.source) {
        case 1:
            // 添加方式:通讯录添加
            sourceStr = mResources.getString(R.string.str_add_by_contact);

            break;
        case 2:
            // 添加方式:手机号添加
            sourceStr = mResources.getString(R.string.str_add_by_mobile);

            break;
        case 3:
            // 添加方式:账号添加
            sourceStr = mResources.getString(R.string.str_add_by_passport);

            break;
        case 4:
            // 添加方式:碰一碰添加
            sourceStr = mResources.getString(R.string.str_add_by_nfc);

            break;
        case 5:
            // 添加方式:二维码添加
            sourceStr = mResources.getString(R.string.str_add_by_endecode);

            break;
        case 6:
            // 添加方式:其他来源
            sourceStr = mResources.getString(R.string.str_add_by_other);

            break;
        case 7:
            // 添加方式:crowd添加
            sourceStr = mResources.getString(R.string.str_add_by_crowd);

            break;
        case 8:
            // 添加方式:同城附近添加
            sourceStr = mResources.getString(R.string.str_add_by_cityuser);

            break;
        case 9:
            // 添加方式:添加群成员
            sourceStr = mResources.getString(R.string.str_add_by_group);

            break;
        default:
            break;
        }

        // Sources outside 1–9 clear the source text.
        if (sourceStr != null) {
            viewHolder.mTvSource.setText(sourceStr);
        } else {
            viewHolder.mTvSource.setText("");
        }

        // A non-empty message overwrites the source description in the same text view, so the
        // source text shows only when there is no message.
        String msg = info.msg;

        if (msg != null && msg.length() > 0) {
            viewHolder.mTvSource.setText(msg);
        }

        // Status chooses the action area. Status 3 shows the waiting text, 4 and 5 the accept
        // button, 6 the already-added text, 1 and 2 the add button, and 0 depends on the buddy
        // table. Any other value leaves the two action views as the previous binding set them.
        if (info.status == 3) {
            //
            // 等待接受
            //
            viewHolder.mTvAction.setVisibility(View.VISIBLE);
            viewHolder.mImgAction.setVisibility(View.GONE);
            viewHolder.mTvAction.setText(R.string.str_wait_accept);
        } else if (info.status == 4
                        || info.status == 5) {
            //
            // 显示接受按钮
            //
            viewHolder.mTvAction.setVisibility(View.GONE);
            viewHolder.mImgAction.setVisibility(View.VISIBLE);
            viewHolder.mImgAction.setImageDrawable(mResources.getDrawable(
                        R.drawable.selector_new_buddy_action_accept_btn));
            viewHolder.mImgAction.setClickable(true);
        } else if (info.status == 6) {
            //
            // 已添加
            //
            viewHolder.mTvAction.setVisibility(View.VISIBLE);
            viewHolder.mImgAction.setVisibility(View.GONE);
            viewHolder.mTvAction.setText(R.string.str_already_add);
        } else if ((info.status == 1)
                        || (info.status == 2)) {
            viewHolder.mTvAction.setVisibility(View.GONE);
            viewHolder.mImgAction.setVisibility(View.VISIBLE);
            viewHolder.mImgAction.setImageDrawable(mResources.getDrawable(R.drawable.selector_new_buddy_add_btn));
        } else if (info.status == 0) {
            // For status 0, an entry in the local buddy table switches the in-memory invite to 6,
            // so later binds treat it as added. The buddy-new DB table is not changed here.
            ProtoUInfo buddy = DBService.getInstance().getBuddyTable().getBuddy(info.uid);

            if (buddy != null) {
                //
                // 如果列表已经是好友，则更新状态为已添加
                info.status = 6;

                viewHolder.mTvAction.setVisibility(View.VISIBLE);
                viewHolder.mImgAction.setVisibility(View.GONE);
                viewHolder.mTvAction.setText(R.string.str_already_add);
            } else {
                //
                // 隐藏操作控件
                //
                viewHolder.mTvAction.setVisibility(View.GONE);
                viewHolder.mImgAction.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 操作按钮点击处理
     *
     * @param uid
     */
    private void onBtnActionClick(int uid) {
        // Reads the invite from the DB table rather than the model, so the status tested below is
        // the stored one, not any value changed only in memory.
        ProtoInviteInfo info = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
        int myUid = ProtoMyInfo.getInstance().getUid();
        ProtoUInfo myInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
        String myNick;

        if (myInfo != null && myInfo.nick != null) {
            myNick = myInfo.nick;
        } else {
            myNick = "";
        }

        // Statuses 1 and 2 hand the add to BuddyNewActivity along with the invite's source;
        // nothing happens if UIService has no such activity.
        if (info.status == 1 || info.status == 2) {
            BuddyNewActivity activity = UIService.getInstance().getNewBuddyActivity();

            if (activity != null) {
                activity.addBuddy(myUid, myNick, uid, info.nick, info.source);
            }
        } else if (info.status == 4
                        || info.status == 5) {
            // Accepting updates three places in order: the accept sent through LoginService, the
            // stored status in the buddy-new table, and the in-memory model. This way both a later
            // reload and the immediate redraw show status 6.
            LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT, myUid, myNick, info.uid,
                info.nick, info.source);
            DBService.getInstance().getBuddyNewTable().updateNewBuddyStatus(info.uid, 6);
            mModel.updateBuddyStatus(info.uid, 6);
        }
        
        // Runs after every click, including statuses that took no action.
        notifyDataSetChanged();
    }

    public class ViewHolder {
        /**
         * 头像
         */
        public ImageView mImgImage = null;
        /**
         * 姓名
         */
        public TextView mTvNick = null;
        /**
         * 来源
         */
        public TextView mTvSource = null;
        /**
         * Action文字
         */
        public TextView mTvAction = null;
        /**
         * Action按钮
         */
        public ImageView mImgAction = null;
        /**
         * uid
         */
        public int mUid = 0;
    }
}
