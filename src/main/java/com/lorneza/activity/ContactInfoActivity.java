/*
 * Shows one contact, picked by the "mobile" string extra of the starting intent, and offers
 * calling, inviting by SMS and hiding that contact. onCreate loads the contact from the contact
 * table and binds a list adapter keyed by the same mobile. onResume registers the activity with
 * UIService so contact changes can reach updateView, and onDestroy clears that registration.
 * Calling and SMS both first need the device's own number from PhoneHelper, then ask for
 * confirmation in a TopcallDialog before acting.
 */
package com.lorneza.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneza.adapter.ContactInfoAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBUpdateContactToHideTask;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.syrotix.R;

public class ContactInfoActivity extends BaseActivity{

	/**
	 * Id of the hide entry in the action bar's overflow menu; onActionItemClicked compares the id
	 * the bar reports against it.
	 */
	private final int MENU_ID_HIDE = 101;
	/**
	 * Stays null when no mobile extra was given; onBtnHide reads its uid.
	 */
	ProtoContact mInfo = null; // contact info about moble:mMobile;
	private ListView mListView = null;
	private ContactInfoAdapter mAdapter = null;
	private String mMobile = null; // contact moble
	private TopcallActionBar mActionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contact_info);

		// get parameter about moble from previous UI
		mMobile = getIntent().getStringExtra("mobile");

		// load the contact from database by mobile
		if (mMobile == null) {
			// finish only takes effect after onCreate returns, so the list and action bar below
			// are still built with mMobile null.
			ProtoLog.error("ContactInfoActivity.onCreate, uid==0.");
			finish();
		} else {
			mInfo = DBService.getInstance().getContactTable().getContact(mMobile);
		}	

		// initial UI
		mListView = (ListView) findViewById(R.id.list_base_info);
		// The adapter is keyed by the mobile string, the same key updateView checks incoming
		// contacts against.
		mAdapter = new ContactInfoAdapter(this, mMobile);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		   			
				// The row's view type, not its position, decides the action; only the mobile row
				// reacts to a tap.
				final int viewType = mAdapter.getItemViewType(position);
				// item type 3 is the call row
				if(viewType == ContactInfoAdapter.ITEM_MOBILE){
					onBtnCall();
				}
			}
		});

		initActionbar();
	}
	private void initActionbar(){
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		// The overflow anchor gets id Integer.MAX_VALUE so it cannot collide with MENU_ID_HIDE;
		// addMenuMoreItem then hangs the hide entry under that anchor view.
		View more = mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
		mActionBar.addMenuMoreItem(MENU_ID_HIDE, getResources().getDrawable(R.drawable.menu_hide), getResources().getString(R.string.str_hide_contact), more);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {			
			@Override
			public void onActionClicked(View v, int id) {
				onActionItemClicked(v, id);
			}
		});		
	}
	@Override
	protected void onResume() {
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_CONTACT_INFO);
		// While registered, UIService holds this instance; onDestroy sets it back to null.
		UIService.getInstance().setContactInfoActivity(this);
		mActionBar.setTitle(R.string.str_detail_info);
	}
	@Override
	public void onDestroy() {
		ProtoLog.log("BuddyInfoActivity.onDestroy");
		// The reference is cleared before super.onDestroy so no update is routed to a screen being
		// torn down.
		UIService.getInstance().setContactInfoActivity(null);

		super.onDestroy();
		ProtoLog.log("BuddyInfoActivity.onDestroy, exit.");
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	private void onActionItemClicked(View v, int id) {
		switch(id){
		// The bar's home button simply closes this screen.
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_HIDE:
			onBtnHide();
			break;
		}
	}	
	private void onBtnHide() {
		// The hide update runs as a task on DBService's queue; the screen closes at once without
		// waiting for the database write.
		DBUpdateContactToHideTask task = new DBUpdateContactToHideTask(mMobile, mInfo.uid, 1);
		DBService.getInstance().post(task);
		finish();
	}
	/**
	 * user information has been added or changed, update ui
	 */
	public void updateView(ProtoContact uInfo) {
		// A null contact is ignored, and a contact for any other mobile is only logged, so an
		// update broadcast for a different number never overwrites this screen.
		if (uInfo != null) {
			if (!TextUtils.equals(uInfo.mobile, mMobile)) {
				ProtoLog.log("ContactInfoActivity.updateView, invalid mobile: "
						+ uInfo.mobile);
			} else {
				mAdapter.updateUInfo(uInfo);
			}
		}
	}
	private void  onBtnVoiceMail() {
		Intent i = new Intent(TopcallApplication.context(), BuddyLogActivity.class);
		i.putExtra("mobile", mMobile );
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	public void onBtnCall(){
		// Without the device's own number no dialog is shown; getSelfPhoneFail shows a toast
		// instead.
		String myPhone = PhoneHelper.getPhoneNumber(this);
		if(myPhone == null){
			getSelfPhoneFail();
			return;
		}
		// The dialog title is the contact's mobile; only the positive button places the call, any
		// other button just closes it.
		TopcallDialog dialog = new TopcallDialog(TopcallApplication.context(), getWindow().getDecorView(), mMobile, getResources().getString(R.string.str_contact_info_call_by_system), TopcallDialog.STYLE_GRAY_GREEN);
		dialog.setBtnText(R.string.str_call, R.string.str_cancel);
		dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
			@Override
			public void onBtnClick(int which) {
				switch(which){
				case TopcallDialog.ID_POSITIIVE_BTN:				
					Uri uri = Uri.parse("tel:" + mMobile);
					// ACTION_CALL with a tel: URI dials the number directly instead of opening the
					// dialer for the user to confirm.
					Intent it = new Intent(Intent.ACTION_CALL, uri);
					startActivity(it); 
					break;
				default:
					break;
				}
			}
		});
		dialog.show(true);
	}
	public void onBtnDelete() {
		// With no mobile known there is nothing to delete, so no dialog is shown.
		if (mMobile == null) {
			return;
		}
		TopcallDialog dialog = new TopcallDialog(TopcallApplication.context(), getWindow().getDecorView(), "", getString(R.string.str_delete_confirm), TopcallDialog.STYLE_GREEN_RED);
		dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
			@Override
			public void onBtnClick(int which) {
				switch(which){
				default:
					return;
				}
			}
		});			
		dialog.show(true);		
	}

	public void sendSms(){
		// A null own number is reported to the user as a missing SIM card.
		String myPhone = PhoneHelper.getPhoneNumber(this);
		if(myPhone != null){ 
			TopcallDialog dialog = new TopcallDialog(ContactInfoActivity.this, getWindow().getDecorView(), "", getString(R.string.str_contact_invite_by_sms), TopcallDialog.STYLE_GRAY_GREEN);
			dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
				@Override
				public void onBtnClick(int which) {
					switch(which){
					case TopcallDialog.ID_POSITIIVE_BTN:						
						String smsBody = getResources().getString(R.string.str_invite_sms);
						if(smsBody != null){
							SmsManager smsManager = SmsManager.getDefault();
							// No sent or delivery intents are passed, so the success toast below
							// appears immediately and does not reflect the actual send result.
							smsManager.sendTextMessage(mMobile, null, smsBody, null, null);
							PopupUI.getInstance().showToast(ContactInfoActivity.this, getResources().getString(R.string.str_send_success), Toast.LENGTH_SHORT);
							//in order to show send sms in default messages;
							ContentValues values = new ContentValues();   
							// The row records the current time, an unread flag of 0, the recipient
							// as address and the same invite text as body.
							values.put("date", System.currentTimeMillis());   
							values.put("read", 0);  
							values.put("type", 2); 
							values.put("address",  mMobile);  
							values.put("body", smsBody);  
							// The row goes into the system SMS provider's sent box; this happens
							// on the UI thread right after the send call.
							getContentResolver().insert(Uri.parse("content://sms/sent"), values);
						}
						break;
					default:					
						break;
					}
				}
			});			
			dialog.show(true);
		}else{
			PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_no_sim_card), Toast.LENGTH_SHORT);
		}
	}
	public void getSelfPhoneFail(){
		// Shared failure toast for when PhoneHelper cannot read the device's own number.
		PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_get_self_phone_failed), Toast.LENGTH_SHORT);
	}
}
