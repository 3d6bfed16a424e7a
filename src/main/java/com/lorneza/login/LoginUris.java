/*
 * Defines int message-type codes as public static final constants, with no methods and no state.
 * The constants are laid out in blocks whose upper 16 bits match while the lower 16 bits count up,
 * e.g. URI_LOGIN_REQ 0x000A0001 and URI_LOGIN_RES 0x000A0002. Each is initialised with a literal,
 * so Java inlines the value into every class that reads it. A changed value therefore takes effect
 * only in code recompiled against this class. The trailing decimal comments repeat each hex value
 * and have to be kept in step by hand.
 */
package com.lorneza.login;

public class LoginUris {
    
    // URI type
    public static final int URI_LOGIN_REQ              = 0x000A0001; //655361
    /**
     * Here a request and its response take consecutive values: URI_LOGIN_REQ 0x000A0001 then
     * URI_LOGIN_RES 0x000A0002, and URI_SEND_REQ 0x000A0003 then URI_SEND_RES 0x000A0004.
     */
    public static final int URI_LOGIN_RES              = 0x000A0002; //655362
    public static final int URI_SEND_REQ               = 0x000A0003; //655363
    public static final int URI_SEND_RES               = 0x000A0004; //655364
    /**
     * URI_LOGOUT has the same value, 0x000A0004, as URI_SEND_RES, so code comparing values cannot
     * tell the two apart. A switch also cannot carry both as case labels, since Java rejects
     * duplicate constant labels.
     */
    public static final int URI_LOGOUT                 = 0x000A0004; //655364
    /**
     * Values 0x000A0005 and 0x000A0006 are not defined in this class; the block resumes at
     * 0x000A0007.
     */
    public static final int URI_PING               	   = 0x000A0007; //655367
    public static final int URI_KICK				   = 0x000A0008; //655368
    public static final int URI_DETECT                 = 0x000A0009; //655369
    public static final int URI_DETECTRES              = 0x000A000A; //655370
    public static final int URI_LOGIN_QRYSRVTIMESTAMP  = 0x000A000B; //655371
    public static final int URI_LOGIN_QRYSRVTIMESTAMPRES = 0x000A000C; //655372

    /**
     * This pair uses its own upper half, 0x000B, instead of continuing the 0x000A block.
     */
    public static final int URI_LVS_REQ                = 0x000B0001; //720897
    public static final int URI_LVS_RES                = 0x000B0002; //720898
    
    /**
     * The 0x000A block continues here at 0x60 and above, leaving the values after 0x000A000C
     * unused in this class. URI_REPORT_PUSH_TOKEN (0x000A0060) is listed after 0x000A0062 and
     * 0x000A0063, so source order does not follow value order.
     */
    public static final int URI_LOGIN_BY_UID           = 0x000A0062; //655458
    public static final int URI_LOGIN_BY_UID_RES       = 0x000A0063; //655459
    public static final int URI_REPORT_PUSH_TOKEN 	   = 0x000A0060; //655456
    public static final int URI_LOGIN_BY_PASSPORT      = 0x000A0064; //655460
    public static final int URI_LOGIN_BY_PASSPORT_RES  = 0x000A0065; //655461
    
    //GCALL
    public static final int URI_GCALL_JOIN_REQ         = 0x000E0001; //917505
    public static final int URI_GCALL_JOIN_RES         = 0x000E0002; //917506
    public static final int URI_GCALL_LEAVE_REQ        = 0x000E0003; //917507
    /**
     * 0x000E0004 is not defined; URI_GCALL_USER_PING jumps from 0x000E0003 to 0x000E0005.
     */
    public static final int URI_GCALL_USER_PING        = 0x000E0005; //917509

    public static final int URI_GCALL_JOINMIC_REQ      = 0x000E0006; //917510
    public static final int URI_GCALL_JOINMIC_RES 	   = 0x000E0007; //917511
    public static final int URI_GCALL_LEAVEMIC_REQ     = 0x000E0008; //917512
    public static final int URI_GCALL_LEAVEMIC_RES     = 0x000E0009; //917513
    
    public static final int URI_GCALL_BC               = 0x000E000A; //917514
    public static final int URI_GCALL_BC_RELI          = 0x000E000B; //917515
    public static final int URI_GCALL_BC_ALL           = 0x000E000C; //917516
    public static final int URI_GCALL_BC_ALL_RELI      = 0x000E000D; //917517

    public static final int URI_GCALL_MEMBER_DELTA     = 0x000E000E; //917518
    public static final int URI_GCALL_BIND_MEDIA       = 0x000E000F; //917519
    public static final int URI_GCALL_DETECT           = 0x000E0010; //917520
    public static final int URI_GCALL_DETECT_RES       = 0x000E0011; //917521
    
    public static final int URI_GCALL_DISMISS          = 0x000E0012; //917522
    /*
     * Member operation in the group conference
     */
    public static final int URL_GCALL_MEMBER_CHANGE    = 0x000E0013; //917523
    public static final int URL_GCALL_START_REQ        = 0x000E0014; //917524
    public static final int URI_GCALL_INVITE		   = 0x000E0015; //917525
    /**
     * URI_GCALL_INVITE_RES is 0x000E0018 rather than the value after URI_GCALL_INVITE
     * (0x000E0015), because the two URI_GROUP_VMAIL codes below take 0x000E0016 and 0x000E0017. A
     * new code in this block must be checked against every entry, not just its neighbour.
     */
    public static final int URI_GCALL_INVITE_RES	   = 0x000E0018; //917528
    public static final int URI_GROUP_VMAIL			   = 0x000E0016; //917526
    public static final int URI_GROUP_VMAIL_ACK	   	   = 0x000E0017; //917527
    /**
     * The group IM message and text pairs continue the 0x000E block at 0x19 through 0x1C, so the
     * next free value is 0x000E001D.
     */
    public static final int URI_GRP_IM_MSG			   = 0x000E0019; //917529
    public static final int URI_GRP_IM_MSG_ACK	   	   = 0x000E001A; //917530
    public static final int URI_GRP_IM_TEXT			   = 0x000E001B; //917531
    public static final int URI_GRP_IM_TEXT_ACK	   	   = 0x000E001C; //917532
    
    // video call URI
    public static final int URI_VCALL_INVITE_REQ       = 0x00090001; //589825
    /**
     * The video call block fills 0x00090001 through 0x00090013 with no gaps, so the next free
     * value in it is 0x00090014.
     */
    public static final int URI_VCALL_INVITE_RES       = 0x00090002; //589826
    public static final int URI_VCALL_HOLD_REQ         = 0x00090003; //589827
    public static final int URI_VCALL_HOLD_RES         = 0x00090004; //589828
    public static final int URI_VCALL_CALLBACK_REQ     = 0x00090005; //589829
    public static final int URI_VCALL_CALLBACK_RES     = 0x00090006; //589830
    public static final int URI_VCALL_LEAVE_REQ		   = 0x00090007; //589831
    public static final int URI_VCALL_LEAVE_RES		   = 0x00090008; //589832
    public static final int URI_VCALL_SCHE_REQ		   = 0x00090009; //589833
    public static final int URI_VCALL_SCHE_RES		   = 0x0009000A; //589834
    public static final int URI_VCALL_JOINED		   = 0x0009000B; //589835
    public static final int URI_VCALL_PING			   = 0x0009000C; //589836
    public static final int URI_VCALL_INVITE_ACK	   = 0x0009000D; //589837
    public static final int URI_VCALL_P2P_PING		   = 0x0009000E; //589838
    public static final int URI_VCALL_EVENT			   = 0x0009000F; //589839
    public static final int URI_VCALL_NET_STATUS	   = 0x00090010; //589840 
    public static final int URI_VCALL_PStartVideoCall_Uri             = 0x00090011; //589841      
    public static final int URI_VCALL_PStopVideoCall_Uri              = 0x00090012; //589842      
    public static final int URI_VCALL_PStartVideoCallRes_Uri          = 0x00090013; //589843
    
    /**
     * These codes share the upper half 0x7530, matching the decimal comments of 1966080000 plus
     * the low half. Low half 5 (URI_UNI_TRANSDOWN) is listed before 4 (URI_UNI_TRANSUP), and low
     * half 8 is not used.
     */
    public static final int URI_UNI_TRANSDOWN          = 0x75300005; //1966080005
    public static final int URI_UNI_TRANSUP            = 0x75300004; //1966080004
    public static final int URI_UNI_TRANSP2P           = 0x75300006; //1966080006
    public static final int URI_UNI_TRANSUPGRP		   = 0x75300007; //1966080007
    public static final int URI_UNI_TRANSPLATDEST	   = 0x75300009; //1966080009
    /**
     * URI_CHECKIN (0x4E200003), declared further down, shares this upper half, so low values 1 to
     * 5 of 0x4E20 are all taken.
     */
    public static final int URI_SEND_BUDDY_CARD		   = 0x4E200001; //1310720001
    public static final int URI_SEND_GROUP_CARD		   = 0x4E200005; //1310720005
    public static final int URI_LBS_MSG				   = 0x4E200002; //1310720002
    public static final int URI_MAGIC_ACTION		   = 0x4E200004; //1310720004
    
    //notify push
    public static final int URI_NOTIFY_PUSH				= 0x01F10032; //32571442
    /**
     * URI_MSG_PUSH has a smaller value than URI_NOTIFY_PUSH above it, even though both use upper
     * half 0x01F1.
     */
    public static final int URI_MSG_PUSH				= 0x01F10001; //32571393

    public static final int URI_CHECKIN = 0x4E200003; //1310720003
    
    //for IM send text
    public static final int URI_IM_SendText			   = 0x00140032; //1310770
    /**
     * These two share upper half 0x0014 with the URI_CALL_ codes below, which reach 0x0014001a.
     * New call codes must stay clear of 0x00140032 and 0x00140033.
     */
    public static final int URI_IM_SendTextAck		   = 0x00140033; //1310771
    
    //up and down load
    public static final int URI_PICTURE_NOTIFY = 0x01F80004; // 33030148
    /**
     * 0x01F80001 is not defined here; this block uses 0x01F80002 through 0x01F80004.
     */
    public static final int URI_VOICEMAIL_NOTIFY = 0x01F80002; // 33030146
    public static final int URI_VOICEMAIL_PUSH_NOTIFY = 0x01F80003; // 33030147
    
    //p2p
    public static final int URI_P2P_PUNCH_REQ = 0x01F9000A; //33095690
    /**
     * Of the entries under the p2p heading, only URI_P2P_PUNCH_REQ uses upper half 0x01F9.
     * URI_GINFO_SYNC and URI_GRP_JOIN_PERMIT use 0x01F5, and the message box codes use 0x01F2.
     */
    public static final int URI_GINFO_SYNC  = 0x01F5000B; //32833547
    public static final int URI_GRP_JOIN_PERMIT = 0x01F50016;//32833558
    /**
     * Written as final static; modifier order has no effect in Java, so these constants behave
     * like the rest.
     */
    public final static int URI_MSGBOX_PUBLISH_MSG = 0x01F20001; // 32636929
    public final static int URI_MSGBOX_PUBLISH_MSG_ACK = 0x01F20002; // 32636930
    
    /**
     * The second message box pair takes 0x01F20004 and 0x01F20005, skipping 0x01F20003.
     */
    public final static int URI_MSGBOX_PUBLISH_MSG2 = 0x01F20004; // 32636932
    public final static int URI_MSGBOX_PUBLISH_MSG2_ACK = 0x01F20005; // 32636933

    //圈子视频
    public static final int URI_PCROWD_BY_CODE = 0x00150003; //1376259
    /**
     * The 0x0015 block starts at low half 3; 0x00150001 and 0x00150002 are not defined here.
     */
    public static final int URI_PCROWD_BY_CODE_RES = 0x00150004; //1376260
    public static final int URI_PCROWD_PUSH = 0x00150005; //1376261
    public static final int URI_PCROWD_LEAVE = 0x00150006; //1376262
    public static final int URI_PCROWD_LEAVE_RES = 0x00150007; //1376263
    
    /**
     * These entries have no decimal comment. Lowercase hex digits such as 0x0014000a denote the
     * same value as uppercase.
     */
    public static final int URI_CALL_REQ 		= 0x00140001;
    public static final int URI_CALL_START 		= 0x00140002;
    public static final int URI_CALL_STARTACK 	= 0x00140003;
    public static final int URI_CALL_STARTRES 	= 0x00140004;
    public static final int URI_CALL_NOTIFY 	= 0x00140005;
    public static final int URI_CALL_DETECT 	= 0x00140006;
    public static final int URI_CALL_DETECTACK 	= 0x00140007;
    public static final int URI_CALL_STOP 	    = 0x00140008;
    public static final int URI_CALL_STOPACK 	= 0x00140009;
    public static final int URI_CALL_INVITE3RD 	= 0x0014000a;
    /**
     * URI_CALL_START3RD is 0x0014000c, so 0x0014000b between it and URI_CALL_INVITE3RD is unused.
     */
    public static final int URI_CALL_START3RD 	= 0x0014000c;
    public static final int URI_CALL_PING 	= 0x0014000d;
    public static final int URI_CALL_USERLIST 	= 0x0014000e;
    
    /**
     * The event codes resume at 0x00140014, leaving 0x0014000f through 0x00140013 unused in this
     * class.
     */
    public static final int URI_CALL_EVENT              = 0x00140014; //1310740
    public static final int URI_CALL_EVENTACK           = 0x00140015; //1310741
    public static final int URI_CALL_PCEVALLOCMEDIAFAIL = 0x00140016; //1310742
    public static final int URI_CALL_PCEVUSERSTARTFAIL  = 0x00140017; //1310743
    public static final int URI_CALL_PCEVUSERREADY      = 0x00140018; //1310744
    public static final int URI_CALL_PCEVUSERLEAVING    = 0x00140019; //1310745
    
    /**
     * 0x0014001a directly follows URI_CALL_PCEVUSERLEAVING (0x00140019).
     */
    public static final int URI_CALL_PCEvTripartite    	= 0x0014001a; 
}
