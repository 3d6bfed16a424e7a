/*
 * Converts invitations, new buddies, buddy cards, call logs, group call logs and member changes
 * into MsgInfo or GrpMsgInfo records, using the type, direction, read and status codes defined
 * here. Fields are reused by type: file holds display text or a nick, and size holds a group
 * call's count. For a member change, status holds the add/delete code and fileStatus the
 * self-quit/kick code.
 */
package com.lorneza.util;

import android.content.Context;

import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.model.CallLogInfo;
import com.lorneza.model.GCallLogInfo;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.syrotix.R;

import java.util.UUID;

public class MsgInfoHelper {
	
	public static final int STATUS_NEW = 1;
	public static final int STATUS_UNREAD = 2;
	public static final int STATUS_READ = 3;
	
	public static final int MEMBER_STATUS_ADD = 1;
	public static final int MEMBER_STATUS_DEL = 2;
	public static final int MEMBER_QUIT_SELF = 1;
	public static final int MEMBER_QUIT_KICK = 2;
	
	/**
	 * These go into the type field; the converters here produce NOTIFY, BUDDY_CARD, CALL, GCALL
	 * and GMEMBER.
	 */
	public static final int MSG_TYPE_VM = 0;
	public static final int MSG_TYPE_PIC = 1;
	public static final int MSG_TYPE_TEXT = 2;
	public static final int MSG_TYPE_NOTIFY = 3;
	public static final int MSG_TYPE_CALL = 4;
	public static final int MSG_TYPE_BUDDY_CARD = 5;
	public static final int MSG_TYPE_GCALL = 6;
	public static final int MSG_TYPE_GMEMBER = 7;
	public static final int MSG_TYPE_GROUP_CARD = 8;
	
	public static final int CHAT_DIR_IN = 1;
	public static final int CHAT_DIR_OUT = 2;
	
	public static final int CHAT_STATUS_DONE = 1;
	public static final int CHAT_STATUS_MISSED = 2;
	public static final int CHAT_STATUS_REJECT = 3;
	
	/**
	 * Builds an incoming, already-read notify message whose file is the inviter's preferred name
	 * followed by the buddy-invite string. A fresh random uuid means repeated calls give distinct
	 * messages.
	 */
	public static MsgInfo buddyInv2VoiceMail(Context context, ProtoInviteInfo inv){
		MsgInfo vm = new MsgInfo();
		vm.uid = inv.uid;
		vm.sstamp = inv.stamp;
		vm.dir = CHAT_DIR_IN;
		vm.uuid = UUID.randomUUID().toString();
		vm.file = DisplayHelper.preferToRemark(context, vm.uid) + 
				context.getResources().getString(R.string.str_buddy_invite);
		vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
		vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
		
		vm.type = MSG_TYPE_NOTIFY;
		vm.read = STATUS_READ;
		vm.vid = 0;
		return vm;
	}
	
	//[buddy add buddy] ( notify --> vm )
	public static MsgInfo buddyAdd2VoiceMail(Context context, BuddySourceInfo buddy){
		MsgInfo vm = new MsgInfo();
		vm.dir = CHAT_DIR_IN;
		vm.uid = buddy.uid;
		vm.uuid = UUID.randomUUID().toString();
		vm.sstamp = System.currentTimeMillis();;
		vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
		vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
		vm.type = MSG_TYPE_NOTIFY;
		vm.read = STATUS_READ;
		vm.vid = 0;
		vm.file = context.getResources().getString(R.string.str_start_chat_in_bubble);
		return vm;
	}
	
	/**
	 * uid is the peer the card was exchanged with, and otherUid is the user the card describes.
	 * The card's uuid is kept when present so the same card maps to the same message; otherwise a
	 * random one is made.
	 */
	public static MsgInfo buddyCard2Msg(Context context, ProtoBuddyCardInfo buddy){
		MsgInfo msg = new MsgInfo();
		msg.dir = buddy.dir;
		msg.uid = buddy.peer;
		msg.otherUid = buddy.uid;
		msg.type = MSG_TYPE_BUDDY_CARD;
		msg.sstamp = buddy.sstamp;
		if(buddy.uuid != null && !buddy.uuid.isEmpty())
			msg.uuid = buddy.uuid;
		else
			msg.uuid = UUID.randomUUID().toString();
			
		msg.lstamp = buddy.lstamp;
		msg.file = buddy.nick;
		msg.status = buddy.status;
		msg.read = buddy.read;

		return msg;
	}
	
	public static MsgInfo call2Msg(Context context, CallLogInfo calllog){
		MsgInfo ret = new MsgInfo();
		ret.uid = calllog.uid;
		ret.type = MSG_TYPE_CALL;
		ret.dir = calllog.dir;
		ret.duration = calllog.duration;
		ret.sstamp = calllog.stamp;
		ret.uuid = UUID.randomUUID().toString();
		ret.status = calllog.status;
		// Only a missed incoming call is marked STATUS_NEW. Every other call, such as an incoming
		// rejected call or any outgoing call, is stored as read.
		if(ret.status == CHAT_STATUS_MISSED && ret.dir == CHAT_DIR_IN)
			ret.read = STATUS_NEW;
		else
			ret.read = MsgInfoHelper.STATUS_READ;
		ret.file = calllog.msg;
			
		return ret;
	}
	
	public static GrpMsgInfo gcall2Msg(Context context, GCallLogInfo glog){
		GrpMsgInfo gm = new GrpMsgInfo();
		gm.gid = glog.gid;
		gm.sender = glog.caller;
		gm.uuid = glog.uuid;
		gm.type = MsgInfoHelper.MSG_TYPE_GCALL;
		gm.dir = MsgInfoHelper.CHAT_DIR_IN;
		// The direction becomes outgoing when the current user started the group call.
		if(glog.caller ==  ProtoMyInfo.getInstance().getUid())
			gm.dir = MsgInfoHelper.CHAT_DIR_OUT;
		gm.sstamp = glog.begin_ts;
		gm.size = glog.count;
		gm.file =  glog.caller_nick;
		
		return gm;
	}
	
	public static GrpMsgInfo mem2GrpMsg(GroupMemberChangeInfo me){
		GrpMsgInfo gm = new GrpMsgInfo();
		gm.gid = me.gid;
		gm.type = MsgInfoHelper.MSG_TYPE_GMEMBER;
		gm.otherUid = me.uid; //member id
		gm.status = MsgInfoHelper.MEMBER_STATUS_ADD;
		// Any status other than STATUS_DEL is recorded as an add, and any quit type other than
		// QUIT_KICK as a self quit.
		if(me.status == GroupMemberChangeInfo.STATUS_DEL)
			gm.status = MsgInfoHelper.MEMBER_STATUS_DEL;
		
		gm.fileStatus = MsgInfoHelper.MEMBER_QUIT_SELF;
		if(me.quitType == GroupMemberChangeInfo.QUIT_KICK)
			gm.fileStatus = MsgInfoHelper.MEMBER_QUIT_KICK;
			
		gm.uuid = me.uuid;
		gm.sstamp = me.sstamp;
		
		return gm;
	}
}
