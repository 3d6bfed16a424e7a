/*
 * Shows pending buddy invitations from the local database in a pull-to-refresh list, with a guide
 * panel when there are none. onCreate builds the list with a fresh model and adapter, then sends
 * invite-list and recommendation queries through LoginService. onResume hands this instance to
 * UIService and reloads from the table, and onDestroy clears that reference. The public refresh
 * methods merge user details into the shared model and redraw. Tapping a row opens that user's
 * info screen.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lorneza.adapter.BuddyNewAdapter;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.model.BuddyNewListModel;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BuddyNewActivity extends BaseActivity {

    private PullToRefreshListView mListStatus = null;
    private BuddyNewAdapter mAdapter = null;
    private BuddyNewListModel mModel = null;
    static final public int INTENT_SEARCH_BUDDY_INFO = 5;
    private TopcallActionBar mActionBar = null;
    private RelativeLayout mRlGuide = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_addbuddy_status);
        
        initActionBar();
        
        mRlGuide = (RelativeLayout)findViewById(R.id.rl_guide);
        
        mListStatus = (PullToRefreshListView)findViewById(R.id.list_addbuddy_status);
        // BOTH allows pulling from either end. The four calls below blank the pull, refreshing and
        // release labels and the loading drawable on both the header and footer layouts.
        mListStatus.setMode(PullToRefreshBase.Mode.BOTH);
        mListStatus.getLoadingLayoutProxy(true, true).setPullLabel(null);
        mListStatus.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
        mListStatus.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
        mListStatus.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
        mModel = new BuddyNewListModel();
        mAdapter = new BuddyNewAdapter(this, mModel);
        mListStatus.setAdapter(mAdapter);
        mListStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's uid is read from the tag on the holder's image view. Rows without a
                // holder, or with uid 0, are ignored, so no info screen opens for them.
                BuddyNewAdapter.ViewHolder holder = (BuddyNewAdapter.ViewHolder)view.getTag();
                if (holder == null) return;
                int uid = (Integer)holder.mImgImage.getTag();
                if (uid == 0) return;
                onListItemClicked(uid);
            }
        });
        //query new buddy
        LoginService.getInstance().queryBuddyInviteList();
        //recommend
        LoginService.getInstance().queryRecommendList();
    }
    
    private void initActionBar(){
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener(){
            @Override
            public void onActionClicked(View view, int actionId) {
                onActionItemClick(view, actionId);
            }
        });
        setActionBar(mActionBar);
    }
    
    private void onActionItemClick(View view, int actionId){
        switch(actionId){
        case TopcallActionBar.HOME:
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Setting this here and clearing it in onDestroy gives UIService a reference to the live
        // instance. The table is reread on every resume, so changes made while another screen was
        // on top show up.
        UIService.getInstance().setViewId(UIService.UI_VIEW_NEW_BUDDY);
        UIService.getInstance().setNewBuddyActivity(this);

        mActionBar.setTitle(R.string.str_view_buddy_status);
        refreshBuddyStatus();
    }
    
    public void refreshBuddyStatus() {
        ArrayList<ProtoInviteInfo> buddies = DBService.getInstance().getBuddyNewTable().getAllBuddyNews();
        // With rows, the model is replaced and the guide hidden. With none, only the guide is
        // shown, and the model keeps whatever it held before.
        if (buddies.size() > 0) {
            refreshBuddyStatus(buddies);
            mRlGuide.setVisibility(View.GONE);
        } else {
            mRlGuide.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Merges one user's details into the existing rows through the model and redraws. It does not
     * reread the table.
     */
    public void refreshBuddyStatus(ProtoUInfo uInfo) {
        mModel.updateBuddyInfo(uInfo);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Applies the same merge as the single-user version to each entry in turn, with one redraw at
     * the end rather than one per user.
     */
    public void refreshBuddyStatusBatch(ArrayList<ProtoUInfo> uinfos) {
        Iterator<ProtoUInfo> it = uinfos.iterator();
        while (it.hasNext()) {
            ProtoUInfo uInfo = it.next();
            mModel.updateBuddyInfo(uInfo);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    private void refreshBuddyStatus(ArrayList<ProtoInviteInfo> buddies) {
        // Clearing before adding makes this a full replace, so rows no longer in the table
        // disappear.
        mModel.clear();
        mModel.addBuddies(buddies);
        mAdapter.notifyDataSetChanged();
    }
    
    private void onListItemClicked(int uid) {
        goToBuddyInfoActivity(uid);
    }
    
    private void goToBuddyInfoActivity(int uid) {
        Intent intent = new Intent(this, BuddyInfoActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
        // Cross-fades instead of using the default transition. It is called right after
        // startActivity so it applies to this launch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIService.getInstance().setNewBuddyActivity(null);
    }
    
    /**
     * Opens the add-buddy message screen, passing all five arguments as extras under keys that
     * match their parameter names.
     */
    public void addBuddy(int uid, String nick, int peer, String pNick, int source) {
        Intent intent = new Intent(this, AddBuddyMsgActivity.class);
        Bundle bundle=new Bundle(); 
        bundle.putInt("peer", peer);
        bundle.putString("pNick", pNick);
        bundle.putInt("source", source);
        bundle.putString("nick", nick);
        bundle.putInt("uid", uid);
        intent.putExtras(bundle); 
        startActivity(intent);
    }
}
