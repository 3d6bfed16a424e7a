package com.lorneza.util;

import android.content.Context;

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
     * Maps message type 0 to subtype 4 (voice mail), 1 to 5 (picture) and 2 to 6 (text taken from
     * file). Any other type is shown as voice mail. A new entry always starts with one unread
     * item.
     */
    public static OutLogInfo vmail2OutLog(Context context, MsgInfo vm)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = vm.uid;
        olInfo.type = 100;
        switch(vm.type)
        {
        case 0:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case 1:
            olInfo.subtype = 5;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case 2:
            olInfo.subtype = 6;
            olInfo.msg = vm.file;
            break;
        default:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = vm.dir;
        olInfo.stamp = vm.sstamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    
    /**
     * Same mapping as vmail2OutLog. Change both together so buddy entries stay consistent.
     */
    public static OutLogInfo vmailsToOutLog(Context context, MsgInfo vm)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = vm.uid;
        olInfo.type = 100;
        switch(vm.type)
        {
        case 0:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case 1:
            olInfo.subtype = 5;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case 2:
            olInfo.subtype = 6;
            olInfo.msg = vm.file;
            break;
        default:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = vm.dir;
        olInfo.stamp = vm.sstamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    
    /**
     * Group form of vmail2OutLog: keyed by gid with entry type 101, and uid is not set.
     */
    public static OutLogInfo gvmail2OutLog(Context context, GrpMsgInfo vm)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.gid = vm.gid;
        olInfo.type = 101;
        switch(vm.type)
        {
        case 0:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case 1:
            olInfo.subtype = 5;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case 2:
            olInfo.subtype = 6;
            olInfo.msg = vm.file;
            break;
        default:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = vm.dir;
        olInfo.stamp = vm.sstamp;
        olInfo.unreadCnt = 1;
        
        return olInfo;
        
    }


    public static OutLogInfo call2OutLog(Context context, CallLogInfo cInfo)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = cInfo.uid;
        olInfo.type = 100;
        olInfo.subtype = 1;

        // dir 2 is an outgoing call; status 2 missed, status 1 answered
        if(cInfo.dir == 2)
        {
            olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_out);
        }
        else if(cInfo.status == 2)
        {
            olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_missed);
        }else if(cInfo.status == 1)
        {
        	olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_in);
        }

        // callStatus keeps the raw status. If dir is not 2 and status is neither 1 nor 2, msg is
        // left at OutLogInfo's default.
        olInfo.callStatus = cInfo.status;
        olInfo.dir = cInfo.dir;
        olInfo.stamp = cInfo.stamp;
        olInfo.unreadCnt = 1;
        
        return olInfo;        
    }

    public static OutLogInfo buddyCard2OutLog(Context context, ProtoBuddyCardInfo bc)
    {
        OutLogInfo olInfo = new OutLogInfo();

        // The card's peer, not the sender field, decides which buddy entry this belongs to.
        olInfo.uid = bc.peer;
        olInfo.type = 100;
        olInfo.subtype = 3;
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
        olInfo.type = 100;
        olInfo.subtype = 7;
        olInfo.msg = context.getResources().getString(R.string.str_buddy_invite);
        // Invitations are always recorded as dir 1, never as dir 2, which marks outgoing.
        olInfo.dir = 1;
        olInfo.stamp = info.stamp;
        olInfo.unreadCnt = 1;

        return olInfo;
    }

    public static OutLogInfo gcall2OutLog(Context context, GCallLogInfo gcall)
    {
        OutLogInfo olInfo = new OutLogInfo();
        olInfo.gid = gcall.gid;
        olInfo.type = 101;
        olInfo.subtype = 1;
        olInfo.msg = context.getResources().getString(R.string.str_messagetype_group_call);
        // Uses the call direction convention: dir 2 when this user started the group call,
        // otherwise 1.
        if(gcall.caller == ProtoMyInfo.getInstance().getUid())
            olInfo.dir = 2;
        else
            olInfo.dir = 1;
        olInfo.stamp = gcall.begin_ts;
        olInfo.unreadCnt = 1;

        return olInfo;
    }
    
    public static OutLogInfo gMember2OutLog(Context context, GroupMemberChangeInfo gmc)
    {
        OutLogInfo olInfo = new OutLogInfo();
        olInfo.gid = gmc.gid;
        olInfo.type = 101;
        olInfo.subtype = 8;
        olInfo.msg = getGroupMemberChangeSubTitle(context,gmc);
        // Member changes get dir 0 and do not raise the unread count.
        olInfo.dir = 0;
        olInfo.stamp = gmc.sstamp;
        olInfo.unreadCnt = 0;

        return olInfo;
    }
    
    /**
     * Subtitle is the name followed by an added or removed suffix, with no separator. For example,
     * "Ann" plus the add string. The user's own uid is shown as the "you" string. Status 1 means
     * added, and any other status is treated as removed.
     */
    public static String getGroupMemberChangeSubTitle(Context context,GroupMemberChangeInfo gmc)
    {
        String subtitle = "";
        String nick = DisplayHelper.preferToRemark(context, gmc.uid);
        if(gmc.uid == ProtoMyInfo.getInstance().getUid())
        	nick = context.getResources().getString(R.string.str_you);
        if(gmc.status == 1)
        {
            subtitle = nick + context.getResources().getString(R.string.str_group_member_add);
        }
        else
            subtitle = nick + context.getResources().getString(R.string.str_group_member_del);
        
        return subtitle;
    }
    
    public static OutLogInfo createNewUserBubble(Context context, int uid, long stamp)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = uid;
        olInfo.type = 100;
        // Shares subtype 6 with text messages. unreadCnt 0 keeps this placeholder from counting as
        // unread.
        olInfo.subtype = 6;
        olInfo.msg = context.getResources().getString(R.string.str_start_chat_in_bubble);
        olInfo.dir = 1;
        olInfo.stamp = stamp;
        olInfo.unreadCnt = 0;

        return olInfo;
    }

    public static OutLogInfo msg2OutLog(Context context, MsgInfo msgInfo)
    {
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.uid = msgInfo.uid;
        olInfo.type = 100;

        // Handles more types than vmail2OutLog: 4 becomes a call (subtype 1), and both 5 and 8
        // become buddy cards (subtype 3). Unknown types fall back to voice mail.
        switch(msgInfo.type)
        {
        case 0:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        case 1:
            olInfo.subtype = 5;
            olInfo.msg = context.getResources().getString(R.string.str_picture);
            break;
        case 2:
            olInfo.subtype = 6;
            olInfo.msg = msgInfo.file;
            // Text that is an animated-icon code is replaced by its display string before being
            // stored as msg.
            if(AnimIconHepler.isAnimIcon(olInfo.msg))
            {
                olInfo.msg = AnimIconHepler.animIconToString(olInfo.msg);
            }
            break;
        // Follows the same dir and status rule as call2OutLog. If neither status matches, msg
        // stays unset.
        case 4:
            olInfo.subtype = 1;
            if(msgInfo.dir == 2)
            {
                olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_out);
            }
            else if (msgInfo.status == 2)
            {
            	olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_missed);
            }
            else if (msgInfo.status == 1)
            {
            	olInfo.msg = context.getResources().getString(R.string.str_messagetype_call_in);
            }
            break;
        case 5:
            olInfo.subtype = 3;
            olInfo.msg = context.getResources().getString(R.string.str_buddy_card);
            break;
        case 8:
            olInfo.subtype = 3;
            olInfo.msg = context.getResources().getString(R.string.str_buddy_card);
            break;            
        default:
            olInfo.subtype = 4;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }

        olInfo.dir = msgInfo.dir;
        olInfo.stamp = msgInfo.sstamp;
        olInfo.unreadCnt = 1;
        
        return olInfo; 
    }
    
    /**
     * A bulletin sets name rather than msg, and takes its time from the receive stamp.
     */
    public static OutLogInfo bulletin2Outlog(Context context, ProtoBulletinInfo bInfo)
    {
    	OutLogInfo olInfo = new OutLogInfo();
    	olInfo.type = 100;
    	olInfo.subtype = 9;
    	// bulletins are shown under a fixed pseudo-buddy uid
    	olInfo.uid = 100000;
    	olInfo.dir = 1;
    	olInfo.name = context.getResources().getString(R.string.str_bulletin);
    	olInfo.stamp = bInfo.recvStamp;
    	olInfo.unreadCnt = 1;
    	return olInfo;
    }
}
