/*
 * Lets the user look up other users by a typed passport or mobile number and open their profiles,
 * and offers rows that open contact matching, crowd, city and QR scan screens. onBtnSearch clears
 * the old results, refuses a query equal to the user's own passport or stored mobile, starts a
 * search through LoginService and shows a progress dialog. onSearchRes stops that dialog and then
 * fills or hides the result list. Results from the scan and add-request screens come back through
 * onActivityResult, told apart by the two request codes. The activity registers itself with
 * UIService on each resume and clears that registration on destroy.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.BuddyStatusAdapter;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshScrollView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class AddBuddyUidActivity extends BaseActivity {
    
    /**
     * Request codes given to startActivityForResult; onActivityResult checks requestCode against
     * them to decide how to read the returned extras.
     */
    private final static int INTENT_SCAN_RESULT_OK = 100;
    private final static int INTENT_ADD_BUDDY_MSG = 101;

    private ClearEditText mEditPassport = null;
    private ListView mResultList = null;
    private BuddyStatusAdapter mAdapter = null;
    private TextView mBtnSearch = null; 
    private TopcallActionBar mActionBar = null;
  
    private RelativeLayout mRlContacts = null;
    private RelativeLayout mRlCrowd = null;
    private RelativeLayout mRlCity = null;
    private RelativeLayout mRlWeibo = null;
    private RelativeLayout mRlScan = null;
    public final String UMENG_DESCRIPTOR = "com.umeng.share";
    public PullToRefreshScrollView mScrollView = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_addbuddy_uid);
        
        initActionBar();
        
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_addbuddy_uid);
        // Pulling is allowed from both ends. The next four lines pass null for every label and for
        // the loading drawable, through the proxy that covers both ends.
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mScrollView.getLoadingLayoutProxy(true, true).setPullLabel(null);
        mScrollView.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
        mScrollView.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
        mScrollView.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
        
        mEditPassport = (ClearEditText) findViewById(R.id.edit_passport);
        mEditPassport.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Emptying the field only hides the list. The adapter keeps its rows until the
				// next search clears them.
				if(mEditPassport.getText().toString().isEmpty()){
					mResultList.setVisibility(View.GONE);
				}
			}          	
        });
        
        mBtnSearch = (TextView) findViewById(R.id.img_search);
        mBtnSearch.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	onBtnSearch(); 
            }
        });
                
        mResultList = (ListView)findViewById(R.id.list_result);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Each row's tag is a BuddyStatusAdapter.ViewHolder, and the uid is stored as an
            	// Integer on its portrait view. A row whose uid is 0 ignores the tap.
            	BuddyStatusAdapter.ViewHolder holder = (BuddyStatusAdapter.ViewHolder)view.getTag();
            	if(holder != null){
            		int uid = (Integer)holder.mPortrait.getTag();
            		if (uid != 0)
            			onResultListItemClick(uid);
            	}

            }
        });
        
        mAdapter = new BuddyStatusAdapter(this);
        mResultList.setAdapter(mAdapter);
        
        mRlContacts = (RelativeLayout) findViewById(R.id.rl_match_contact);
        mRlContacts.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onAddContactsClick();
            }
        });
        
        mRlCrowd = (RelativeLayout) findViewById(R.id.rl_crowd);
        mRlCrowd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onCrowdClick();
            }
        });
        
        mRlCity = (RelativeLayout) findViewById(R.id.rl_city);
        mRlCity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onCityClick();
            }
        });
        
        mRlWeibo = (RelativeLayout) findViewById(R.id.rl_weibo);
        mRlWeibo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onWeiboClick();
            }
        });
        
        mRlScan = (RelativeLayout) findViewById(R.id.rl_scan);
        mRlScan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBtnScan();
            }
        });
        
    }
        
    private void onAddContactsClick() {
    	Intent intent = new Intent(this, MatchActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    private void onCrowdClick() {
         Intent intent = new Intent(this , CrowdActivity.class);
         startActivity(intent);
         overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onWeiboClick() {
    }
    
    public void onBtnScan() {
		Intent scanIntent = new Intent(this, QRCodeScanActivity.class);
		// The scan screen's answer arrives in onActivityResult under INTENT_SCAN_RESULT_OK.
		startActivityForResult(scanIntent, INTENT_SCAN_RESULT_OK);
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
        switch (actionId) {
            // Only the HOME action is handled, and it closes the screen. Every other action id is
            // ignored.
            case TopcallActionBar.HOME: // back
                finish();
                break;

            default:
                break;
        }

    }
    
    private void onCityClick() {
         Intent intent = new Intent(this, BuddyAddCityActivity.class);
         startActivity(intent);
         overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    

    
    	
    private void onResultListItemClick(final int uid) {
    	// The user's own uid opens SelfInfoActivity with no extras. Any other uid opens
    	// BuddyInfoActivity with the uid and need_query set to true.
    	if(uid == ProtoMyInfo.getInstance().getUid()){
          Intent intent = new Intent(this, SelfInfoActivity.class);
          startActivity(intent);
          overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	}else
    	{
            Intent intent = new Intent(this, BuddyInfoActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("need_query", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	}
    }    
    
    protected void onResume() {
        super.onResume();
        // Registration and the title are set on every resume, not only on first creation, so they
        // are restored each time the screen comes back to the foreground.
        UIService.getInstance().setViewId(UIService.UI_VIEW_BUDDY_ADD_UID);
        UIService.getInstance().setAddBuddyUidActivity(this);
        
        mActionBar.setTitle(R.string.str_view_addbuddy_uid);
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration and stops any search progress dialog that is still open, so it
        // is not left showing after the screen is gone.
        UIService.getInstance().setAddBuddyUidActivity(null);
        PopupUI.getInstance().stopProgressDialog();
    }    

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode. Any code other than RESULT_OK goes to the superclass. A
        // RESULT_OK that arrives without an intent or without extras is dropped.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (data == null) {
                    break;
                }
                
                Bundle b = data.getExtras();
                if (b == null) {
                    break;
                }
                
                if (requestCode == INTENT_SCAN_RESULT_OK) {
                	if (resultCode == Activity.RESULT_OK && data != null) {
						String result = b.getString("result");
						int uid = b.getInt("uid");
						// A scan that returns uid 0 shows its "result" string as a long toast. For
						// example, uid 0 with result "x" shows "x". A non-zero uid opens
						// BuddyInfoActivity with from set to "scan".
						if (uid == 0) {
							Toast.makeText(this, result, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, BuddyInfoActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("from", "scan");
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				} else if (requestCode == INTENT_ADD_BUDDY_MSG && data != null) {
					// Tells the adapter to update the row at the returned "pos" extra, which
					// defaults to 0 when it is absent.
					mAdapter.update(data.getIntExtra("pos", 0));
				}
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    public void onBtnBack() {
    	finish();
    }
    
    private void onBtnSearch() {
    	// Old results are cleared before the query is checked, so an empty query leaves an empty
    	// list.
    	mAdapter.clearBuddy();
    	mAdapter.notifyDataSetChanged();
    	
    	// Surrounding spaces are removed, so " alice " is compared and searched as "alice".
    	String passport = mEditPassport.getText().toString().trim();
    	if(passport == null || passport.isEmpty())
    		return;

    	String myPassport = ProtoMyInfo.getInstance().getPassport();    	
    	// The user's own mobile comes from the buddy table row for their own uid. If that row is
    	// missing, only the passport check applies.
    	ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
    	String myMobile = null;
    	if(uinfo != null)
    		myMobile = uinfo.mobile;
    	try {
    		// The search runs only if the query differs from the own passport and from the own
    		// mobile, and a null own value counts as different. With passport "alice" and no
    		// mobile row, the query "alice" shows the cannot-search-self toast, while "bob" is
    		// searched.
    		if((myPassport == null || passport.compareTo(myPassport) != 0) && (myMobile == null ||passport.compareTo(myMobile) != 0)){
    			LoginService.getInstance().searchUInfo(passport);
    			// The dialog is shown after the request is sent, with 10000 as its last argument.
    			// onSearchRes or onDestroy stops it.
    			PopupUI.getInstance().showProgressDialog(this, null, getResources().getString(R.string.str_searching_buddy), 10000);    			
    		}else{
    			ProtoLog.error("AddBuddyUidActivity.onBtnSearch, passport==mypassport=" + passport);
        		Toast toast = Toast.makeText(this, R.string.str_cannot_search_self, Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    		}
        }catch(Exception e) {
        	ProtoLog.error("AddBuddyUidActivity.onBtnSearch, exception=" + e.getMessage());
    		Toast toast = Toast.makeText(this, R.string.str_buddy_search_fail, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
        }
    }
    
    /**
     * The progress dialog is stopped first for every result code. Success with a non-empty list
     * replaces the rows, marks them installed and shows the list. Success with a null or empty
     * list, network loss and no-user each show a toast and hide the list. Any other code hides the
     * list without a message.
     */
    public void onSearchRes(int res, int uid, ArrayList<ProtoUInfo> uinfos) {
    	PopupUI.getInstance().stopProgressDialog();
        switch(res) {
        case ProtoRes.RES_SUCCESS: // success
        	if (uinfos != null && uinfos.size() > 0) {
				mAdapter.clearBuddy();
				mResultList.setVisibility(View.VISIBLE);
				mAdapter.addBuddies(uinfos, BuddyStatusAdapter.BUDDY_STATUS_INSTALLED);
				mAdapter.notifyDataSetChanged();
			} else {
				PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_buddy_not_exist), Toast.LENGTH_SHORT);
				mResultList.setVisibility(View.GONE);
			}
            break;
        case ProtoRes.RES_NET_BROKEN:
			PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_net_broken), Toast.LENGTH_SHORT);
			mResultList.setVisibility(View.GONE);
			break;
        case ProtoRes.RES_NO_USER:
			PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_no_user), Toast.LENGTH_SHORT);
			mResultList.setVisibility(View.GONE);
			break;
        default:
        	mResultList.setVisibility(View.GONE);
            break;
        }
    }
        
	public void onAddBuddyRes(List<Integer> uids) {
		// Redraws the rows from the adapter's current data.
		mAdapter.notifyDataSetChanged();
	}

	public void onAddBuddyFail(int uid) {
		ProtoLog.log("AddBuddyUidActivity.onAddBuddyFail, uid=" + uid);
		// The failed uid is added back to the adapter with installed status, and the list is
		// redrawn.
		mAdapter.addBuddy(uid, BuddyStatusAdapter.BUDDY_STATUS_INSTALLED);
		mAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * Opens the request-message screen. Its RESULT_OK with extras comes back under
	 * INTENT_ADD_BUDDY_MSG and calls mAdapter.update with the returned position.
	 */
	public void addBuddy(int uid, String nick, int peer, String pNick, int source, int position) {
		Intent intent = new Intent(this, AddBuddyMsgActivity.class);
        // All six values travel as extras in one Bundle, under keys named after the parameters.
        Bundle b = new Bundle();
          b.putInt("peer", peer);
          b.putString("pNick", pNick);
          b.putInt("source", source);
          b.putString("nick", nick);
          b.putInt("uid", uid);
          b.putInt("position", position);
          intent.putExtras(b);
          startActivityForResult(intent, INTENT_ADD_BUDDY_MSG);
	}
	
	public void updatePortrait() {
		// The list is redrawn only while it is visible, and a hidden list is left as it is.
		if (mResultList.getVisibility() == View.VISIBLE) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
}
