/*
 * Backs the contact-match list. Each row shows a ProtoContact from ContactListModel, labelled with
 * its nick or mobile number, plus an action control chosen by the contact's status code. Rows
 * themselves are disabled; only the image button reacts, and its tag holds the row position so one
 * listener per recycled view can find the current contact. A click runs the action for that status
 * (accept, add through MatchActivity, or SMS invite), then calls notifyDataSetChanged so the row
 * is rebound with its new status.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.activity.MatchActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAcceptBuddyTask;
import com.lorneza.login.LoginService;
import com.lorneza.model.ContactListModel;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

public class BuddyMatchAdapter extends BaseAdapter {
    //
    // 成员变量
    //
    /**
     * 应用上下文.
     */
    private Context mContext = null;
    /**
     * 数据模型.
     */
    private ContactListModel mModel = null;

    /**
     * 构造函数.
     *
     * @param context
     * @param model
     */
    public BuddyMatchAdapter(Context context, ContactListModel model) {
        mContext = context;
        mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; getView casts and reads the result
        // directly, so it relies on being asked only for positions below getCount.
        if (position >= 0 && position < mModel.size()) {
            return (Object) mModel.getListItem(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list gives no row selection or item click; only the
        // action image button handles input.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtoContact info = (ProtoContact) getItem(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_match_item, null);

            viewHolder = new ViewHolder();
            viewHolder.mTxtNick = (TextView) convertView.findViewById(R.id.txt_match_name);
            viewHolder.mTvAction = (TextView) convertView.findViewById(R.id.tv_action_btn);
            viewHolder.mImgAction = (ImageView) convertView.findViewById(R.id.img_action_btn);

            // Attached once per inflated view. It reads the position from the tag at click time,
            // which stays correct after recycling because the tag is rewritten on every bind
            // below.
            viewHolder.mImgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) (v.getTag());
                    actionButtonClicked(index);
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mImgAction.setTag(position);

        // The label falls back from nick to mobile number to empty text. It is set on every bind,
        // so a recycled row never keeps an earlier contact's label.
        if (info.nick != null && info.nick.length() > 0) {
            viewHolder.mTxtNick.setText(info.nick);
        } else if (info.mobile != null && info.mobile.length() > 0) {
            viewHolder.mTxtNick.setText(info.mobile);
        } else {
            viewHolder.mTxtNick.setText("");
        }

        // Statuses 1 to 3 show the image button with different drawables and hide the text.
        // Statuses 4 to 6 hide the button and show a fixed string. actionButtonClicked acts only
        // on 1 to 3.
        switch (info.status) {
        case 1:
            viewHolder.mImgAction.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_remind_accept_btn));
            viewHolder.mImgAction.setVisibility(View.VISIBLE);
            viewHolder.mTvAction.setVisibility(View.GONE);
            
            break;
        case 2:
            viewHolder.mImgAction.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_remind_add_btn));
            viewHolder.mImgAction.setVisibility(View.VISIBLE);
            viewHolder.mTvAction.setVisibility(View.GONE);
            break;
        case 3:
            viewHolder.mImgAction.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_buddy_match_invite));
            viewHolder.mImgAction.setVisibility(View.VISIBLE);
            viewHolder.mTvAction.setVisibility(View.GONE);
            break;
        case 4:
        	viewHolder.mTvAction.setText(R.string.str_wait_accept);
        	viewHolder.mImgAction.setVisibility(View.GONE);
        	viewHolder.mTvAction.setVisibility(View.VISIBLE);
            break;
        case 5:
        	viewHolder.mTvAction.setText(R.string.str_inviting);
        	viewHolder.mImgAction.setVisibility(View.GONE);
        	viewHolder.mTvAction.setVisibility(View.VISIBLE);
            break;
        case 6:
        	viewHolder.mTvAction.setText(R.string.str_already_add);
        	viewHolder.mImgAction.setVisibility(View.GONE);
        	viewHolder.mTvAction.setVisibility(View.VISIBLE);
            break;
         // Any other status empties the text, drops its background and hides the button, so
         // nothing clickable remains.
         default:
            viewHolder.mTvAction.setText("");
            viewHolder.mTvAction.setBackgroundDrawable(null);
            viewHolder.mImgAction.setVisibility(View.GONE);
            break;
        }

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return mModel.isEmpty();
    }

    /**
     * Action按钮点击处理
     *
     * @param position 行偏移
     */
    private void actionButtonClicked(int position) {
        // Looks the contact up by position again at click time, so it acts on whatever the model
        // holds there now.
        ProtoContact info = mModel.getListItem(position);

        if (info != null) {
            int myUid = ProtoMyInfo.getInstance().getUid();
            String myNick = "";
            ProtoUInfo myUInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);

            if (myUInfo != null && myUInfo.nick != null) {
                myNick = myUInfo.nick;
            }

            // When the local buddy table has the peer's uid, that row's nick replaces the nick
            // carried by the contact.
            String peerNick = info.nick;
            ProtoUInfo peerUInfo = DBService.getInstance().getBuddyTable().getBuddy(info.uid);

            if (peerUInfo != null) {
                peerNick = peerUInfo.nick;
            }

            switch (info.status) {
            case 1: {
                // Posts a DB task to record the acceptance and sends the accept through
                // LoginService. It then sets the contact's status to 6 by mobile number, so after
                // the refresh below the row shows the already-added text.
                DBAcceptBuddyTask task = new DBAcceptBuddyTask(info.uid);
                DBService.getInstance().post(task);
                LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT, myUid, myNick, info.uid, peerNick, 1);
                mModel.updateContactStatus(info.mobile, 6);
                Toast acceptToast = Toast.makeText(mContext, R.string.str_accept_send, Toast.LENGTH_SHORT);
                acceptToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                acceptToast.show();
                
                break;
            }
            case 2: {
                // Adding is left to the match screen; if UIService has no MatchActivity, the click
                // only triggers the refresh.
                MatchActivity activity = UIService.getInstance().getMatchActivity();

                if (activity != null) {
                    activity.addBuddy(myUid, myNick, info.uid, peerNick, info.mobile);
                }

                break;
            }
            case 3: {
                inviteContactBySMS(info);
                break;
            }
            }
            
            // Rebinds all rows so a status changed above shows at once.
            notifyDataSetChanged();
        }
    }

    /**
     * 邀请用户
     *
     * @param info
     */
    private boolean inviteContactBySMS(ProtoContact info) {
        boolean invited = false;

        // Only numbers accepted by PhoneNumberUtils.isGlobalPhoneNumber are used; other numbers
        // are logged and the method returns false.
        if (PhoneNumberUtils.isGlobalPhoneNumber(info.mobile)) {
            // 仅在匹配界面时发送短信
            if (UIService.getInstance().getViewId() == UIService.UI_VIEW_MATCH) {
                MatchActivity act = UIService.getInstance().getMatchActivity();

                if (act != null) {
                    // The result is whether MatchActivity sent the SMS. It stays false when the
                    // match view is not current or the activity is missing.
                    invited = act.sendSms(info);
                }
            }
        } else {
            // 手机号码不合法
            ProtoLog.error("BuddyMatchAdapter.inviteContactBySMS,PhoneNumberUtils.isGlobalPhoneNumber(" + info.mobile
                    + ")==false");
        }

        return invited;
    }

    public class ViewHolder {
        /**
         * 姓名
         */
        public TextView mTxtNick = null;
        /**
         * Action文字
         */
        public TextView mTvAction = null;
        /**
         * Action按钮
         */
        public ImageView mImgAction = null;
    }
}
