/*
 * Lets the user choose their own address from a list and saves it. Tapping an entry whose arrow
 * image is hidden saves that entry's title at once. Otherwise it opens SelfProvinceActivity, and
 * the "addr" extra it returns is combined with the tapped title before saving. onResume registers
 * the activity with UIService and preloads mAddress from the user's own buddy record; onDestroy
 * clears that registration. changeAddr sends the address through LoginService and mirrors it into
 * the local buddy table.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorneza.adapter.SelfCountryAdapter;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

public class SelfCountryActivity extends BaseActivity{
	
	private PullToRefreshListView mListCountry = null;
	private TopcallActionBar mActionBar = null;
	/**
	 * Holds the address being built from list taps and the sub-region result; changeAddr reads it,
	 * so it must be set before that call.
	 */
	private String mAddress;
	/**
	 * Sent as the request code, but onActivityResult matches it against the result code, so the
	 * sub-region screen has to return 1 as its result code for anything to be saved.
	 */
	static final int CHANGE_ADDR_OK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_addr);
		
		initActionBar();
		
		mListCountry = (PullToRefreshListView) findViewById(R.id.list_address);
		mListCountry.setMode(PullToRefreshBase.Mode.BOTH);
		// Both header and footer loading layouts get null for every label and for the loading
		// drawable.
		mListCountry.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mListCountry.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mListCountry.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mListCountry.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
		mListCountry.setAdapter(new SelfCountryAdapter(this));
		mListCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The tapped title is kept even when a sub-region follows, so onActivityResult can
				// combine it with the returned part.
				mAddress = ((SelfCountryAdapter.ViewHolder) view.getTag()).tvTitle.getText().toString();
				// An entry without the arrow image has no sub-regions to pick from
				if( ((SelfCountryAdapter.ViewHolder) view.getTag()).imageView.getVisibility() == View.GONE ) {
					changeAddr();	
					finish();
				} else {
					// The arrow image's tag carries an Integer position, which is forwarded to the
					// sub-region screen as the "pos" extra.
					onCitySelect( (Integer)(((SelfCountryAdapter.ViewHolder) view.getTag()).imageView.getTag()) );
				}
			}
		});
	}
	
	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
		setActionBar(mActionBar);
	}
	
	private void onActionItemClick(View view, int actionId) {
		switch(actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;

		default:
				break;
		}
	}
	
	private void onCitySelect(int pos) {
		Intent it = new Intent(this, SelfProvinceActivity.class);
		it.putExtra("pos", pos);
		// The answer arrives in onActivityResult; the fade animations replace the default
		// transition.
		startActivityForResult(it,CHANGE_ADDR_OK);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(resultCode) {
		case CHANGE_ADDR_OK:
			// Here data must be non-null with an "addr" extra. Example: a tapped title "A" and an
			// addr of "B" give "A, B". If the title equals the str_china string, the result is
			// just "B".
			String addr = data.getExtras().getString("addr");
			if( mAddress.compareTo(getResources().getString(R.string.str_china)) == 0 ) {
				mAddress = addr;
			} else {
				mAddress = mAddress + ", " + addr;
			}
			changeAddr();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_ADDR);
		UIService.getInstance().setSelfCountryActivity(this);
		mActionBar.setTitle(R.string.str_view_self_addr);
		
		// Reloaded on each resume. With no own buddy record, mAddress keeps its previous value,
		// which may still be null.
		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		if( uInfo != null ) {
			mAddress = uInfo.address;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfCountryActivity(null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu; the custom action bar handles navigation instead.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:            
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * This needs a non-null mAddress. The server, and the local table when the own buddy record
	 * exists, are updated only when the address differs from the stored one.
	 */
	public void changeAddr() {  
        int uid = ProtoMyInfo.getInstance().getUid();  
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);  
          
        String addr = mAddress;  
        // A missing record counts as an old value of null, so any address differs and is sent to
        // the server.
        String old = uinfo != null ? uinfo.address : null;  
          
        if( addr.equals(old) == false) {  
            LoginService.getInstance().changeAddr(addr);  
            // Without a local record only the server call happens; no new row is created.
            if (uinfo != null) {
                uinfo.address = addr;  
                DBService.getInstance().getBuddyTable().addBuddy(uinfo);  
            }
        }  
    }  
}
