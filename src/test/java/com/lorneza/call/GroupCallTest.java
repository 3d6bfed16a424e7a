package com.lorneza.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.lorneza.activity.GroupChatActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.db.DBService;
import com.lorneza.group.proto.PGCallInviteReq;
import com.lorneza.group.proto.PGCallJoinReq;
import com.lorneza.group.proto.PGCallJoinRes;
import com.lorneza.group.proto.PGCallUserDelta;
import com.lorneza.login.LoginUris;
import com.lorneza.stub.http.AccountStore;
import org.junit.Test;

/**
 * The group call job, from the group's chat (GroupLogActivity) to its call screen (GroupChatActivity):
 * the app joins the call the peer is in, talks while holding the talk bar, hears the peer, invites
 * the group and leaves. (Nothing in this version's screens sends a group-call start, GCallStartTask.)
 */
public class GroupCallTest extends CallSetup {
    long gid;

    @Override
    void accounts() {
        AccountStore s = AccountStore.get();
        synchronized (s) {
            AccountStore.Group g = s.newGroup();
            g.owner = me;
            g.name = "Team";
            g.members.put(me, System.currentTimeMillis() / 1000);
            g.members.put(peer.uid, System.currentTimeMillis() / 1000);
            gid = g.gid;
        }
    }

    /** The state the peer is told the app has in the group call (skipping other news). */
    private short appState() throws Exception {
        while (true) {
            PGCallUserDelta delta = new PGCallUserDelta();
            delta.unmarshall(peer.expect(LoginUris.URI_GCALL_MEMBER_DELTA));
            if (delta.uids.containsKey(me)) {
                return delta.uids.get(me);
            }
        }
    }

    private void talkBar(int action) {
        long now = SystemClock.uptimeMillis();
        host.view("slideBar").dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        host.settle();
    }

    @Test
    public void joinTalkInviteAndLeave() throws Exception {
        peer.upGroup(gid, new PGCallJoinReq(peer.uid, gid).marshall());
        PGCallJoinRes call = new PGCallJoinRes();
        call.unmarshall(peer.expect(LoginUris.URI_GCALL_JOIN_RES));
        peer.joinMedia(call.sid);
        host.until(() -> DBService.getInstance().getGroupTable().getGroup(gid) != null);

        host.start(new Intent(host.current(), GroupLogActivity.class).putExtra("gid", gid));
        ((ViewGroup) host.view("ll_menu")).getChildAt(0).performClick(); // the action bar's call icon
        host.settle();
        assertTrue(host.current() instanceof GroupChatActivity);
        assertEquals(50, appState());
        host.until(() -> CallService.getInstance().getState() == 1);

        talkBar(MotionEvent.ACTION_DOWN);
        assertEquals(100, appState());
        assertTrue(peer.heard(1000) > 1000);
        talkBar(MotionEvent.ACTION_UP);
        assertEquals(101, appState());

        peer.talk(call.sid, 10, 8000);
        host.until(() -> played.get() > 1000);

        host.click("img_call");
        PGCallInviteReq invite = new PGCallInviteReq();
        invite.unmarshall(peer.expect(LoginUris.URI_GCALL_INVITE));
        assertEquals(gid, invite.gid);
        assertEquals(me, invite.uid);

        host.click("img_quit");
        assertEquals(1, appState());
        host.until(() -> host.current() instanceof GroupLogActivity);
    }
}
