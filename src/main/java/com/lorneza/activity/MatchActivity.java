/*
 * Shows the user's phone contacts in a pull-to-refresh list, each with a numeric status code taken
 * from the local contact, buddy and invite tables. onCreate shows a progress popup, fills the list
 * at once from contacts already stored locally, and then asks LoginService to import again;
 * onImportContactsFinish rebuilds the list and closes the popup. Contacts whose stored uid is 0
 * are sent to LoginService for matching in batches of ten, and refreshMatchList and
 * updateContactMatch later update rows in place. The activity registers itself with UIService in
 * onResume and clears that in onDestroy, so outside code can reach it only while it exists. Rows
 * can invite a contact by SMS or open AddBuddyMsgActivity, whose OK result marks the row with
 * status 4.
 */
package com.lorneza.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.widget.Toast;

import com.lorneza.adapter.BuddyMatchAdapter;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.model.ContactListModel;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatchActivity extends BaseActivity {

	public static final int  INTENT_PICK_CONTACT    = 1;
	public static final int  INTENT_ADD_BUDDY_MSG   = 2;
	
	public static final int  PROGRESS_DIALOG_START  = 2;
	public static final int  PROGRESS_DIALOG_STOP   = 3;
	
    private PullToRefreshListView mlistBuddy = null;
    private BuddyMatchAdapter     mAdapter   = null;
    private ContactListModel      mModel     = null;
    /**
     * Never assigned in this class; the progress popup is owned by the PopupUI singleton instead.
     */
    private ProgressDialog  	  mDialog    = null;
    private TopcallActionBar      mActionBar = null;
    
    /**
     * Cleared only after the user confirms the first SMS invite, so the confirmation dialog shows
     * until one is accepted on this activity instance.
     */
    public 	boolean				  isFirstInvited = true;
    /**
     * Never changed here; sendSms returns it as it stands.
     */
    public  boolean               hasInvite      = false;
    private String                SENT_SMS_ACTION = "SENT_SMS_ACTION";
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_match);

        initActionBar();
        
        mlistBuddy = (PullToRefreshListView)findViewById(R.id.list_match);
        mlistBuddy.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(true, true) covers both the top and bottom loading views, so these
        // four calls remove every label and the spinner drawable from both ends.
        mlistBuddy.getLoadingLayoutProxy(true, true).setPullLabel(null);
        mlistBuddy.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
        mlistBuddy.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
        mlistBuddy.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
        
        mModel   = new ContactListModel();
        mAdapter = new BuddyMatchAdapter(this, mModel);
        
        mlistBuddy.setAdapter(mAdapter);
        
        // The popup is started before the cached load below, so if cached contacts exist,
        // onImportContactsFinish closes it straight away.
        showProgressBar();
       
        ArrayList<ProtoContact> contacts = DBService.getInstance().getContactTable().getAllContacts();
        if (contacts.size() > 0) {
            onImportContactsFinish(contacts);
        }
        
        // Runs even when cached contacts were shown, so a later import result replaces the cached
        // list.
        fetchContacts();
    }
    
    private void initActionBar() {
    	mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
		
		setActionBar(mActionBar);
    }
    
    private void onActionItemClick(View view, int actionId) {
        switch (actionId) {
        case TopcallActionBar.HOME:
            // Closes the singleton popup before finishing so it does not outlive the activity.
            PopupUI.getInstance().stopProgressDialog();
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        UIService.getInstance().setViewId(UIService.UI_VIEW_MATCH);
        UIService.getInstance().setMatchActivity(this);
        
        mActionBar.setTitle(R.string.str_view_match);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        UIService.getInstance().setMatchActivity(null);
    }
    
    private void showProgressBar() {
        ProtoLog.log("MatchActivity.showProgressBar.");
        
        // The last argument, 60 * 1000, is handed to PopupUI as the popup's timeout.
        PopupUI.getInstance().showProgressDialog(this,
                this.getResources().getString(R.string.str_add_contact),
                this.getResources().getString(R.string.str_import_contacts),
                60 * 1000);
    }
    
    private void stopProgressDialog() {
        PopupUI.getInstance().stopProgressDialog();
    }
    
    private void fetchContacts() {
        ProtoLog.log("MatchActivity.fetchContacts.");
        LoginService.getInstance().importContacts(0);
    }
    
    /**
     * Entry point for an import result; it always asks for matching and then closes the progress
     * popup.
     */
    public void onImportContactsFinish(List<ProtoContact> contactList) {
        handleImportedContacts(contactList, true);
        stopProgressDialog();
    }
    
    /**
     * Rebuilds the model from scratch: the model is cleared first, so each call replaces the whole
     * list rather than merging. A contact goes in only if its mobile is found in the local contact
     * table; uid 0 gives status 3 and queues the mobile for matching, a known uid gives 2,
     * upgraded to 6 if it is already a buddy, else 4 or 1 when its invite record has status 3 or
     * 4. contactDels is never filled here, so only additions are matched.
     */
    private void handleImportedContacts(List<ProtoContact> contactList, boolean needMatch) {
        mModel.clearUInfos();
        
        ProtoLog.log("importcontact result count " + contactList.size());
        List<String> contactAdds = new ArrayList<String>();
        List<String> contactDels = new ArrayList<String>();

        for (int i = 0; i < contactList.size(); ++i) {

            ProtoContact uInfo = contactList.get(i);

            if (uInfo != null) {
                
                int uid = 0;
                int status = 0;
                ProtoContact info = DBService.getInstance().getContactTable().getContact(uInfo.mobile);
                if (info == null) {
                    ProtoLog.log("MatchActivity.handleImportedContacts, error occured, mobile should exist in Contact local db.");
                    // Skips the row entirely instead of adding one with an unknown nick, since
                    // info.nick is read below.
                    continue;
                } else if (info.uid == 0) {
                    status = 3;
                    contactAdds.add(uInfo.mobile);
                } else {
                    status = 2;
                    uid    = info.uid;
                    
                    //check if already invited
                    ProtoInviteInfo invInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
                    
                    if (DBService.getInstance().getBuddyTable().getBuddy(uid) != null) {
                        
                        status = 6;
                        
                    } else if (invInfo != null && invInfo.status == 3) {
                        
                        status = 4;
                        
                    } else if (invInfo != null && invInfo.status == 4) {
                        
                        status = 1;
                    }
                    
                }
                
                mModel.addBuddy(uid, uInfo.mobile, info.nick, status, uInfo.permission);
            } // if!=null

        } // for contacts
        
        // Sorting happens once after all rows are added, then one notify redraws the list.
        mModel.sort();
        mAdapter.notifyDataSetChanged();
        
        if (needMatch) {
            matchContacts(contactAdds, contactDels);
        }

    }
    
    /**
     * Sends the mobiles in slices of stepSize. With 25 adds: 25/10 = 2 gives 0..10, 15/10 = 1
     * gives 10..20, and 5/10 = 0 with 5 > 0 gives 20..25; the count then drops to -5 and the loop
     * ends, so LoginService gets 10, 10 and 5 numbers. With both lists empty, nothing is sent.
     */
    private void matchContacts(List<String> contactAdds, List<String> contactDels) {

        int addCount = contactAdds.size();
        int delCount = contactDels.size();
        
        if (addCount > 0 || delCount > 0) {

            int stepSize = 10;
            int startIndex = 0;
            List<String> subListAdd = new ArrayList<String>();
            List<String> subListDel = new ArrayList<String>();
            
            do {
                
                if (addCount / stepSize > 0) {
                    // subList returns a view onto contactAdds, not a copy, so the list must not be
                    // structurally changed while these slices are in use.
                    subListAdd = contactAdds.subList(startIndex, startIndex + stepSize);
                } else if (addCount > 0) {
                    subListAdd = contactAdds.subList(startIndex, contactAdds.size());
                }
                
                if (delCount / stepSize > 0) {
                    subListDel = contactDels.subList(startIndex, startIndex + stepSize);
                } else if (delCount > 0) {
                    subListDel = contactDels.subList(startIndex, contactDels.size());
                }
                
                startIndex = startIndex + stepSize;
                addCount -= stepSize;
                delCount -= stepSize;
                
                LoginService.getInstance().matchContacts(subListAdd);

            } while (addCount > 0 || delCount > 0);

        }
    }
    
    /**
     * Recomputes each row's status in place with the same rules as handleImportedContacts, without
     * rebuilding the list. 1000 is left as the status only when the mobile is missing from the
     * contact table. The rows are sorted again afterwards because status changes can change their
     * order.
     */
    public void refreshMatchList() {
    	for (int i = 0; i < mModel.size(); i++) {
 			ProtoContact uInfo = mModel.getListItem(i);
 			if (uInfo != null) {
 				String mobile = uInfo.mobile;
 				int status = 1000;
 			    
 			    ProtoContact info = DBService.getInstance().getContactTable().getContact(mobile);
 			    if (info == null) {
                  	//should never come here.
                	ProtoLog.log("error occured, should never come here. users not exist in contact db.");
                } else if (info.uid == 0) {
                	//not topcall user
                	status = 3;
                } else {
                	status = 2;
                	int uid    = info.uid;
                	uInfo.uid  = uid; // the row takes the matched uid its add button invites
                	
                	//check if already invited
                	ProtoInviteInfo invInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
                	
                	if (DBService.getInstance().getBuddyTable().getBuddy(uid) != null) {
                		
                		status = 6;
                		
                	} else if (invInfo != null && invInfo.status == 3) {
                		
                		status = 4;
                		
                	} else if (invInfo != null && invInfo.status == 4) {
                		
                		status = 1;
                	}
                	
                }
 			    
 			    mModel.updateContactStatus(i, status);
 			}
 		}
 		mModel.sort();
 		mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Applies a mobile-to-uid map from a match result; each value goes through Integer.parseInt,
     * so a non-numeric value throws NumberFormatException. Unlike refreshMatchList, the rows are
     * not sorted again afterwards.
     */
    public void updateContactMatch(Map<String, String> mobileToUidMap) {
        
        Iterator<Map.Entry<String, String>> iterator = mobileToUidMap.entrySet().iterator();
        while (iterator.hasNext()) {
            
            Map.Entry<String, String> entry = iterator.next();
            mModel.updateContact(Integer.parseInt(entry.getValue()), entry.getKey());
        
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Invites a contact by SMS if PhoneHelper finds a phone number for this device; otherwise it
     * shows the no-SIM toast. The first invite goes through a confirmation dialog, so the method
     * returns before that message is sent.
     */
    public boolean sendSms(final ProtoContact info) {
    	//check sim card
		String myPhone = PhoneHelper.getPhoneNumber(this);
		
		if (myPhone != null) {
			//is first invited
			if (isFirstInvited) {
				// Only the positive button sends; any other button leaves isFirstInvited true, so
				// the next invite asks again.
				final TopcallDialog dlg = new TopcallDialog(this, this.getWindow().getDecorView(), "", this.getString(R.string.str_contact_invite_by_sms),
						TopcallDialog.STYLE_GRAY_GREEN);
				dlg.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
					@Override
					public void onBtnClick(int id) {
						switch (id) {
						case TopcallDialog.ID_POSITIIVE_BTN:
							
							String message = MatchActivity.this.getResources().getString(R.string.str_invite_sms);
							if (message != null) {
								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(info.mobile, null, message, null, null);
								// Status 5 is set on the row object itself, so the adapter shows
								// it after the notify without any database write.
								info.status = 5;
								mAdapter.notifyDataSetChanged();
								ContentValues values = new ContentValues();
								values.put("date", System.currentTimeMillis());
								values.put("read", 0);
								values.put("type", 2);
								values.put("address", info.mobile);
								values.put("body", message);
								getContentResolver().insert(Uri.parse("content://sms/sent"), values); 
							}
							isFirstInvited = false;
							
							break;
						default:
							break;
						}
					}
				});
				dlg.show(true);
			} else {
				// Same send path as the dialog's positive button, without asking for confirmation.
				String message = this.getResources().getString(R.string.str_invite_sms);
				if (message != null) {
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(info.mobile, null, message, null, null);
					info.status = 5;
					mAdapter.notifyDataSetChanged();
					ContentValues values = new ContentValues();
					values.put("date", System.currentTimeMillis());
					values.put("read", 0);
					values.put("type", 2);
					values.put("address", info.mobile);
					values.put("body", message);
					this.getContentResolver().insert(Uri.parse("content://sms/sent"), values); 
				}
			}
		} else {
			PopupUI.getInstance().showToast(this, this.getResources().getString(R.string.str_no_sim_card), Toast.LENGTH_SHORT);
		}
    	return hasInvite;
    }
    
    /**
     * 响应onActivityResult事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Non-OK results are passed to the superclass; OK results are handled only for
        // INTENT_ADD_BUDDY_MSG.
        if (resultCode != RESULT_OK) {
            
            super.onActivityResult(requestCode, resultCode, data);
            
        } else {
            
            switch(requestCode) {
            
                case INTENT_ADD_BUDDY_MSG: {
                    if (data == null) {
                        return;
                    }
                    String mobile = data.getStringExtra("mobile");
                    if (mobile != null) {
                        // The row is found by the mobile that addBuddy put into the request
                        // extras, assuming AddBuddyMsgActivity returns it in its result.
                        mModel.updateContactStatus(mobile, 4);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                
            } // switch
            
        } // else

    }
    
    /**
     * Passes the row's identity to AddBuddyMsgActivity with source 1; the mobile extra lets
     * onActivityResult find the row again.
     */
    public void addBuddy(int uid, String nick, int peer, String pNick, String mobile) {
        Intent intent = new Intent(this, AddBuddyMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("peer", peer);
        bundle.putString("pNick", pNick);
        bundle.putInt("source", 1);
        bundle.putString("nick", nick);
        bundle.putInt("uid", uid);
        bundle.putString("mobile", mobile);
        intent.putExtras(bundle);
        startActivityForResult(intent, INTENT_ADD_BUDDY_MSG);
    }
}
