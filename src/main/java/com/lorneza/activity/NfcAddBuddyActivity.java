/*
 * Exchanges user ids over Android Beam so one user can invite another as a buddy. On the sending
 * side, createNdefMessage puts the local uid, as ASCII digits, into a single MIME record. When the
 * push completes, the binder-thread callback posts MESSAGE_SENT to mHandler, which sets RESULT_OK
 * and finishes on the main thread. On the receiving side, onNewIntent stores the new intent and
 * onResume, on seeing ACTION_NDEF_DISCOVERED, calls processIntent, which parses the peer uid and
 * sends the invite through LoginService.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.Time;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.nio.charset.Charset;

public class NfcAddBuddyActivity extends BaseActivity implements NfcAdapter.CreateNdefMessageCallback,
                                             NfcAdapter.OnNdefPushCompleteCallback {

	TextView mInfoText;
    
    NfcAdapter mNfcAdapter;
    /**
     * Uid read from the beamed record, and the local uid, both set in processIntent before the
     * invite is sent.
     */
    int peerUid;
    int myUid;
    
    private static final int MESSAGE_SENT = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_addbuddy);
        mInfoText = (TextView) findViewById(R.id.tv_nfc_addbuddy);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Registers this activity to supply the outgoing message and to hear when a push
        // completes.
        mNfcAdapter.setNdefPushMessageCallback(this,this);
        mNfcAdapter.setOnNdefPushCompleteCallback(this,this);
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        Time time = new Time();
        time.setToNow();
        
        // A single record of type application/com.lorneza whose payload is the uid in decimal
        // ASCII, so a uid of 12345 is sent as the five bytes of "12345".
        NdefMessage msg = new NdefMessage(new NdefRecord[] { createMimeRecord(
		            "application/com.lorneza", Integer.toString(ProtoMyInfo.getInstance().getUid()).getBytes(Charset.forName("US-ASCII"))
		             )});
		        return msg;
	}
    

    @Override
    public void onNdefPushComplete(NfcEvent arg0) {
        // A handler is needed to send messages to the activity when this
        // callback occurs, because it happens from a binder thread
        mHandler.obtainMessage(MESSAGE_SENT).sendToTarget();
    }
    
    /**
     * Runs on the thread that created the activity, so setResult and finish happen on the UI
     * thread and not on the binder thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SENT:
                	setResult(RESULT_OK);
                	finish();
                	
                    break;
            }
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Check to see that the Activity started due to an Android Beam
        UIService.getInstance().setViewId(UIService.UI_VIEW_NFC_ADD_BUDDY);
        UIService.getInstance().setNfcAddBuddyActivity(this);
        // Only an intent delivered for a discovered NDEF message is processed; a normal launch
        // just shows the layout.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
        	mInfoText.setText("processIntent");
        	processIntent(getIntent());
        }
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setNfcAddBuddyActivity(null);
	}
    
    @Override
    public void onNewIntent(Intent intent) {
        // onResume gets called after this to handle the intent
        setIntent(intent);
    }
    
    /**
     * Parses the peer uid from the NDEF message in the intent and invites that buddy
     */
    void processIntent(Intent intent) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);
        // only one message sent during the beam
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        
        try {
            // The first record's payload is decoded back into an int; for a payload of "12345"
            // peerUid becomes 12345. A payload that is not a number ends processing without an
            // invite and leaves the activity open.
            peerUid = Integer.parseInt(new String(msg.getRecords()[0].getPayload()));
        } catch (NumberFormatException e) {
            return;
        }
        myUid = ProtoMyInfo.getInstance().getUid();
        ProtoUInfo myInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
        // If the local user has no buddy-table record, the invite carries an empty nick.
        String myNick = "";
        if(myInfo != null)
        	myNick = myInfo.nick;
        
        LoginService.getInstance().nfcInviteBuddy(myUid,myNick,peerUid,"",4);
        // After the invite is sent, the activity reports RESULT_OK and closes, just as a completed
        // push does on the sending side.
        setResult(RESULT_OK);
        finish();
    }
    
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
		        // Builds a MIME-media record whose type field is the ASCII MIME string and whose
		        // id is empty.
		        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
		        NdefRecord mimeRecord = new NdefRecord(
		                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
		        return mimeRecord;
		}
}
