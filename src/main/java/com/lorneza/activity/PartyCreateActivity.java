/*
 * Collects a name and the current location to create a public group. onCreate starts a location
 * query, onGetLocation shows the resolved address, and onDestroy stops the query. Saving needs
 * both a non-empty name and a location already known to LbsService; it then creates the group with
 * the current user as its only member and closes. Otherwise nothing happens and no message is
 * shown.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.app.TopcallSettings;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class PartyCreateActivity extends BaseActivity {
	
	private static final int MENU_ID_SAVE = 100;
	
	private TopcallActionBar mActionBar = null;
	private EditText mTxtName = null;
	private TextView mTxtAddr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_party_create);
        
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.addMenu(R.drawable.selector_new_buddy_add_btn, MENU_ID_SAVE);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionListner(actionId);
			}
		});
        
        mTxtName = (EditText)findViewById(R.id.et_name);
        mTxtAddr = (TextView)findViewById(R.id.tv_addr);
        
        // Starts locating at once, so an address can arrive while the user types the name.
        LbsService.getInstance().queryLocation();
    }
    
    @Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_PARTY_CREATE);
		UIService.getInstance().setPartyCreateActivity(this);
		updateView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setPartyCreateActivity(null);
		// Stops the location query that onCreate started, so it does not outlive the screen.
		LbsService.getInstance().stopQueryLocation();
	}

    public void onGetLocation(ProtoLbsInfo lbs){
		if(lbs != null){
			// A null result leaves the address field unchanged.
			mTxtAddr.setText(lbs.address);
		}
	}
	
	private void updateView()
	{
		mActionBar.setTitle(R.string.str_bbs_create);
	}
	
	private void onActionListner(int action)
	{
		switch (action) {
		case MENU_ID_SAVE:
			onBtnSave();
			break;
		}
	}
	
	private void onBtnSave()
	{
		String name = mTxtName.getText().toString();
		ProtoLbsInfo lbs = LbsService.getInstance().getLbsInfo();
		// Save is silently ignored until a location has been received.
		if ((name != null && name.length() != 0) && (null != lbs)) {
			// The member list holds just the creator's uid.
			int []uids = new int[1];
			uids[0] = TopcallSettings.getInstance().getUid();
			// Coordinates are scaled by 10000 and truncated to int, so a latitude of 31.23456
			// becomes 312345 and about four decimal places survive.
			LoginService.getInstance().createGroup(ProtoConst.GroupType.GPROP_TYPE_PUBLIC, name, uids, true, (int)(lbs.lat*10000.0), (int)(lbs.lot*10000.0), lbs.address, null, null);
			finish();
		}
	}
}
