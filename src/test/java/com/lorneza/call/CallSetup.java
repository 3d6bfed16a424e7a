package com.lorneza.call;

import android.content.Intent;
import android.widget.TextView;
import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginService;
import com.lorneza.login.LoginUris;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.lorneza.vcall.proto.PVCallInviteRes;
import com.syrotix.R;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the call tests share: the app logged in from its start against the protocol server and
 * media relay stand-ins (logged off after, with the app's own releaseAll), and a Peer as the other
 * party. The device's microphone hears a tone; what the app plays is measured.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallSetup {
    final AppHost host = new AppHost();
    Peer peer;
    int me;
    AtomicInteger played;

    @BeforeClass
    public static void servers() throws Exception {
        HttpStub.start();
        ProtoServer.start();
    }

    @Before
    public void logIn() throws Exception {
        played = Peer.device();
        String passport = "me" + System.nanoTime();
        AccountStore.Account account = ProtoServer.addAccount(passport, "secret", "Me");
        me = account.uid;
        peer = new Peer("peer" + System.nanoTime());
        AccountStore.get().befriend(account, AccountStore.get().accounts.get(peer.uid), 1);
        accounts();
        host.logIn(passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
    }

    /** What a test adds to the servers' accounts before the app logs in. */
    void accounts() {
    }

    @After
    public void logOff() throws Exception {
        peer.close();
        LoginService.getInstance().logoff();
        host.until(() -> LoginMyInfo.getInstance().getUid() == 0);
        ((BaseActivity) host.current()).releaseAll();
    }

    String status() {
        return ((TextView) host.view("tv_call_status")).getText().toString();
    }

    String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    String outLog() {
        OutLogInfo log = DBService.getInstance().getOutLogTable().getOutLogInfo(peer.uid);
        return log == null ? null : log.msg;
    }

    /** From the chat with the peer (a buddy), the app calls; the peer answers: returns the call's start. */
    PCallStart appCalls() throws Exception {
        host.start(new Intent(host.current(), BuddyLogActivity.class).putExtra("uid", peer.uid));
        host.click("btn_more");
        host.click("btn_call");
        PCallStart start = new PCallStart();
        start.unmarshall(peer.expect(LoginUris.URI_CALL_START));
        // the peer not answering yet: waiting, then joining the session
        host.until(() -> str(R.string.str_call_waiting).equals(status()) || str(R.string.str_call_joining).equals(status()));
        peer.joinMedia(start.sid);
        PVCallInviteRes accept = new PVCallInviteRes();
        accept.inviter = me;
        accept.invitee = peer.uid;
        accept.sid = start.sid;
        peer.toUser(me, accept.marshall());
        PCallStartRes answer = new PCallStartRes();
        answer.cid = start.cid;
        answer.uid = peer.uid;
        peer.up(answer.marshall());
        host.until(() -> CallService.getInstance().getState() == CallService.STATE_TALKING);
        return start;
    }

    /** The peer calls the app, which rings. */
    PCallStart peerCalls() throws Exception {
        PCallReq req = new PCallReq();
        req.caller = peer.uid;
        req.callee = me;
        req.nick = "Peer";
        peer.up(req.marshall());
        PCallStart start = new PCallStart();
        start.unmarshall(peer.expect(LoginUris.URI_CALL_START));
        peer.joinMedia(start.sid);
        host.until(() -> host.current() instanceof CallActivity && str(R.string.str_callin_ing).equals(status()));
        return start;
    }
}
