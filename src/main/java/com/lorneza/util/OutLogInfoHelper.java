/*
 * Converts the app's message, call, card, invite, group-change and bulletin records into
 * OutLogInfo entries for a conversation list. Each static factory builds a new entry and sets
 * either uid or gid with the matching item type. It then picks a subtype and a preview text,
 * usually a localized string from the Context, and copies the direction and timestamp. Most
 * factories set unreadCnt to 1, while member-change entries and the new-user bubble use 0. The
 * methods hold no state and can be called in any order.
 */
package com.lorneza.util;

import android.content.Context;

import com.lorneza.app.TopcallApplication;
import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.model.CallLogInfo;
import com.lorneza.model.GCallLogInfo;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.syrotix.R;

// Entry type 100 is a buddy entry (keyed by uid), 101 a group entry (keyed by gid)
public class OutLogInfoHelper
{
    /**
     * Maps a personal message by its type. Any unrecognised type falls back to the voice-mail
     * subtype and label, so an unexpected type still yields a row. Text messages use vm.file
     * verbatim as the preview, with no animated-icon conversion, unlike msg2OutLog.
     */
    public static OutLogInfo vmail2OutLog(Context context, MsgInfo vm)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = vm.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        switch(vm.type)
        {
        case MsgInfo.MSG_TYPE_VM:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case MsgInfo.MSG_TYPE_PIC:
            olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case MsgInfo.MSG_TYPE_TEXT:
            olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
            olInfo.msg = vm.file;
            break;
        default:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = vm.dir;
        olInfo.stamp = vm.sstamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    
    /**
     * Builds the same entry as vmail2OutLog field for field. A change to one mapping needs the
     * same change here or the two will disagree.
     */
    public static OutLogInfo vmailsToOutLog(Context context, MsgInfo vm)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = vm.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        switch(vm.type)
        {
        case MsgInfo.MSG_TYPE_VM:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case MsgInfo.MSG_TYPE_PIC:
            olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case MsgInfo.MSG_TYPE_TEXT:
            olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
            olInfo.msg = vm.file;
            break;
        default:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = vm.dir;
        olInfo.stamp = vm.sstamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    
    /**
     * Group counterpart of vmail2OutLog. It is keyed by gid with the group item type, and the
     * switch uses GrpMsgInfo's type constants.
     */
    public static OutLogInfo gvmail2OutLog(Context context, GrpMsgInfo vm)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.gid = vm.gid;
        olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
        switch(vm.type)
        {
        case GrpMsgInfo.MSG_TYPE_VM:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case GrpMsgInfo.MSG_TYPE_PIC:
            olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case GrpMsgInfo.MSG_TYPE_TEXT:
            olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
            olInfo.msg = vm.file;
            break;
        default:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = vm.dir;
        olInfo.stamp = vm.sstamp;
        olInfo.unreadCnt = 1;
        
        return olInfo;
        
    }


    /**
     * An outgoing call always gets the call-out text whatever its status. An incoming call gets
     * text only when its status is missed or done, and any other status leaves msg as OutLogInfo
     * initialises it.
     */
    public static OutLogInfo call2OutLog(Context context, CallLogInfo cInfo)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = cInfo.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        olInfo.subtype = OutLogInfo.SUB_TYPE_CALL;

        // dir 2 is an outgoing call; status 2 missed, status 1 answered
        if(cInfo.dir == CallLogInfo.CHAT_DIR_OUT)
        {
            olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_out);
        }
        else if(cInfo.status == CallLogInfo.CHAT_STATUS_MISSED)
        {
            olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_missed);
        }else if(cInfo.status == CallLogInfo.CHAT_STATUS_DONE)
        {
        	olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_in);
        }

        // The raw status is kept alongside the text, so the row still carries missed or answered
        // for outgoing calls whose text ignores it.
        olInfo.callStatus = cInfo.status;
        olInfo.dir = cInfo.dir;
        olInfo.stamp = cInfo.stamp;
        olInfo.unreadCnt = 1;
        
        return olInfo;        
    }

    public static OutLogInfo buddyCard2OutLog(Context context, ProtoBuddyCardInfo bc)
    {
        OutLogInfo olInfo = new OutLogInfo();

        // The card's peer becomes the uid, so the row is filed under the other party of the card
        // exchange.
        olInfo.uid = bc.peer;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        olInfo.subtype = OutLogInfo.SUB_TYPE_BUDDY_CARD;
        olInfo.msg = context.getResources().getString(R.string.str_buddy_card);
        olInfo.dir = bc.dir;
        olInfo.stamp = bc.sstamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    public static OutLogInfo buddyInv2OutLog(Context context, ProtoInviteInfo info)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = info.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        olInfo.subtype = OutLogInfo.SUB_TYPE_INVITE;
        olInfo.msg = context.getResources().getString(R.string.str_buddy_invite);
        // Invites are always recorded as incoming, whatever the invite record holds.
        olInfo.dir = OutLogInfo.CHAT_DIR_IN;
        olInfo.stamp = info.stamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }

    public static OutLogInfo gcall2OutLog(Context context, GCallLogInfo gcall)
    {
        OutLogInfo olInfo = new OutLogInfo();
        olInfo.gid = gcall.gid;
        olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
        olInfo.subtype = OutLogInfo.SUB_TYPE_CALL;
        olInfo.msg = context.getResources().getString(R.string.str_messagetype_group_call);
        // Direction comes from comparing the caller with our own uid, e.g. caller equal to
        // getUid() gives CHAT_DIR_OUT. The stamp is the call's start time.
        if(gcall.caller == ProtoMyInfo.getInstance().getUid())
            olInfo.dir = OutLogInfo.CHAT_DIR_OUT;
        else
            olInfo.dir = OutLogInfo.CHAT_DIR_IN;
        olInfo.stamp = gcall.begin_ts;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    public static OutLogInfo gMember2OutLog(Context context, GroupMemberChangeInfo gmc)
    {
        OutLogInfo olInfo = new OutLogInfo();
        olInfo.gid = gmc.gid;
        olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
        olInfo.subtype = OutLogInfo.SUB_TYPE_MEMBER;
        olInfo.msg = getGroupMemberChangeSubTitle(context,gmc);
        // Member changes carry no direction (0) and an unread count of 0.
        olInfo.dir = 0;
        olInfo.stamp = gmc.sstamp;
        olInfo.unreadCnt = 0;

        return olInfo;
    }
    
    /**
     * Builds "nick + suffix". The nick is our own "you" string when the change is about us,
     * otherwise the remark lookup. Any status other than STATUS_ADD is treated as a removal, e.g.
     * another member with STATUS_ADD gives their remark followed by the add text.
     */
    public static String getGroupMemberChangeSubTitle(Context context,GroupMemberChangeInfo gmc)
    {
        String subtitle = "";
        String nick = DisplayHelper.preferToRemark(context, gmc.uid);
        // The remark lookup above still runs for our own uid, and its result is then replaced.
        if(gmc.uid == ProtoMyInfo.getInstance().getUid())
        	nick = context.getResources().getString(R.string.str_you);
        if(gmc.status == GroupMemberChangeInfo.STATUS_ADD)
        {
            subtitle = nick + context.getResources().getString(R.string.str_group_member_add);
        }
        else
            subtitle = nick + context.getResources().getString(R.string.str_group_member_del);
        
        return subtitle;
    }
    
    /**
     * Placeholder row that opens a chat with uid. Its unread count is 0, so it does not raise a
     * badge.
     */
    public static OutLogInfo createNewUserBubble(Context context, int uid, long stamp)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
        olInfo.msg = context.getResources().getString(R.string.str_start_chat_in_bubble);
        olInfo.dir = OutLogInfo.CHAT_DIR_IN;
        olInfo.stamp = stamp;
        olInfo.unreadCnt = 0;

        return olInfo;
    }

    /**
     * Widest of the message mappings. Besides voice mail, picture and text, it handles calls and
     * buddy or group cards through MsgInfoHelper's constants. Unknown types fall back to voice
     * mail.
     */
    public static OutLogInfo msg2OutLog(Context context, MsgInfo msgInfo)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = msgInfo.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;

        switch(msgInfo.type)
        {
        case MsgInfo.MSG_TYPE_VM:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case MsgInfo.MSG_TYPE_PIC:
            olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case MsgInfo.MSG_TYPE_TEXT:
            olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
            olInfo.msg = msgInfo.file;
            // Animated-icon codes in text are turned into their readable form before they are
            // shown as the preview.
            if(AnimIconHepler.isAnimIcon(olInfo.msg))
            {
                olInfo.msg = AnimIconHepler.animIconToString(olInfo.msg);
            }
            break;
        case MsgInfoHelper.MSG_TYPE_CALL:
            olInfo.subtype = OutLogInfo.SUB_TYPE_CALL;
            // Same direction-then-status rule as call2OutLog, so an incoming call with another
            // status gets no text.
            if(msgInfo.dir == MsgInfo.CHAT_DIR_OUT)
            {
                olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_out);
            }
            else if (msgInfo.status == MsgInfoHelper.CHAT_STATUS_MISSED)
            {
            	olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_missed);
            }
            else if (msgInfo.status == MsgInfoHelper.CHAT_STATUS_DONE)
            {
            	olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_in);
            }
            break;
        case MsgInfoHelper.MSG_TYPE_BUDDY_CARD:
            olInfo.subtype = OutLogInfo.SUB_TYPE_BUDDY_CARD;
            olInfo.msg = context.getResources().getString(R.string.str_buddy_card);
            break;
        // Group cards reuse the buddy-card subtype and label, so the two look the same in the
        // list.
        case MsgInfoHelper.MSG_TYPE_GROUP_CARD:
            olInfo.subtype = OutLogInfo.SUB_TYPE_BUDDY_CARD;
            olInfo.msg = context.getResources().getString(R.string.str_buddy_card);
            break;            
        default:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = msgInfo.dir;
        olInfo.stamp = msgInfo.sstamp;
        olInfo.unreadCnt = 1;
        
        return olInfo; 
    }
    
    /**
     * Bulletins set name rather than msg, so the row has no preview text from here. The stamp is
     * the receive time.
     */
    public static OutLogInfo bulletin2Outlog(Context context, ProtoBulletinInfo bInfo)
    {
    	OutLogInfo olInfo = new OutLogInfo();
    	olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
    	olInfo.subtype = OutLogInfo.SUB_TYPE_BULLETIN;
    	// bulletins are shown under a fixed pseudo-buddy uid
    	olInfo.uid = TopcallApplication.BULLETIN_UID;
    	olInfo.dir = OutLogInfo.CHAT_DIR_IN;
    	olInfo.name = context.getResources().getString(R.string.str_bulletin);
    	olInfo.stamp = bInfo.recvStamp;
    	olInfo.unreadCnt = 1;
    	return olInfo;
    }
}
