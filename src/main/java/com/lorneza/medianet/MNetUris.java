/*
 * Integer message codes for the signalling and media-proxy protocols. MNetProtoHandler.onProto
 * switches on the proxy response, resend, RTT, stream-data and video P2P ping codes to choose a
 * decoder, and logs any other code it receives there as unknown. The trailing hex comments give
 * the same values in hexadecimal, so changing a decimal value means changing its comment as well.
 */
package com.lorneza.medianet;

public class MNetUris {
    public static final int URI_MSG_PUSH                     = 32571393;//0x1F10001
    public static final int URI_LVS_REQ                      = 720897;  // 0xB0001
    public static final int URI_LVS_RES                      = 720898;  // 0xB0002
    public static final int URI_LOGIN_REQ                    = 655361;  // 0xA0001
    public static final int URI_LOGIN_RES                    = 655362;  // 0xA0002
    public static final int URI_SEND_REQ                     = 655363;  // 0xA0003
    public static final int URI_SEND_RES                     = 655364;  // 0xA0004
    public static final int URI_PING                         = 655367;  // 0xA0007 
    public static final int URI_KICK                         = 655368;  // 0xA0008
    public static final int URI_LTABLE_QUERY_REQ             = 524291;  // 0x80003
    public static final int URI_LTABLE_QUERY_RES             = 524292;  // 0x80004
    public static final int URI_NOTIFY_PUSH                  = 32571442;//0x1F10032

    public static final int URI_MSESS_LOGIN_REQ              = 327681;  // 0x50001
    public static final int URI_MSESS_LOGIN_RES              = 327682;  // 0x50002
    public static final int URI_MSESS_LOGOUT_REQ             = 327683;  // 0x50003
    public static final int URI_MSESS_LOGOUT_RES             = 327684;  // 0x50004
    public static final int URI_MSESS_PING                   = 327685;  // Ping
    public static final int URI_MSESS_USER_DELTA             = 327691;  // 0x5000b
    public static final int URI_MSESS_OFFLINE_DELTA          = 327692;  // 0x5000c

    public static final int URI_VCALL_INVITE_REQ             = 589825; // 0x90001
    public static final int URI_VCALL_INVITE_RES             = 589826; // 0x90002
    public static final int URI_VCALL_HOLD_REQ               = 589827; // 0x90003
    public static final int URI_VCALL_HOLD_RES               = 589828; // 0x90004
    public static final int URI_VCALL_CALLBACK_REQ           = 589829; // 0x90005
    public static final int URI_VCALL_CALLBACK_RES           = 589830; // 0x90006
    public static final int URI_VCALL_LEAVE_REQ              = 589831; // 0x90007
    public static final int URI_VCALL_LEAVE_RES              = 589832; // 0x90008

    /**
     * Each response code is its request code plus one, for example 131073 and 131074. onProto
     * matches only the response side.
     */
    public static final int URI_MPROXY_CREATE_REQ            = 131073; // 0x20001
    public static final int URI_MPROXY_CREATE_RES            = 131074; // 0x20002
    public static final int URI_MPROXY_JOIN_REQ              = 131077; // 0x20005
    public static final int URI_MPROXY_JOIN_RES              = 131078; // 0x20006
    public static final int URI_MPROXY_LEAVE_REQ             = 131079; // 0x20007
    public static final int URI_MPROXY_LEAVE_RES             = 131080; // 0x20008
    public static final int URI_MPROXY_PING                  = 131082; // 0x2000A
    /**
     * Of the two stream-data codes, onProto decodes only this one, and it parses the payload as a
     * PMPStreamData2 video packet.
     */
    public static final int URI_MPROXY_STREAM_DATA2          = 131173; // 0x20065
    /**
     * Decoded into PMPResendReq, the audio resend request; RESEND_REQ2 below carries the video
     * form, PMPResendReq2.
     */
    public static final int URI_MPROXY_RESEND_REQ            = 131174;
    /**
     * When onProto receives this code, it stamps the local receive time and passes both stamps to
     * the manager.
     */
    public static final int URI_MPROXY_RTT_TEST              = 131176; // 0x20068
    public static final int URI_MPROXY_RESEND_REQ2           = 131177; // 0x20069
    public static final int URI_MPROXY_STREAM_DATA           = 131172;
    
    /**
     * onProto does not decode either of the existence codes.
     */
    public static final int URI_MPROXY_EXIST_REQ             = 131274; // 0x200ca
    public static final int URI_MPROXY_EXIST_RES             = 131275; // 0x200cb
    public static final int URI_UNI_TRANSUP                  = 1966080004; // 0x75300004
    public static final int URI_UNI_TRANSDOWN                = 1966080005; // 0x75300005
    public static final int URI_MPROXY_P2PRTT_TEST	         = 131175;
    /**
     * These video P2P ping codes belong to a separate numeric range from the proxy codes, but
     * onProto dispatches them alongside the proxy messages.
     */
    public static final int URI_VIDEO_P2P_PING               = 33095780;//0x1F90064;
    public static final int URI_VIDEO_P2P_PING_RES           = 33095781;//0x1F90065;
}
