/*
 * Shows a list of groups with buttons for check-in, BuddyAddCityActivity and BbsCenterActivity,
 * plus a red dot and an unread-count badge. The list comes from FunFragmentListModel, which
 * FunFragmentListAdapter also reads. Every refresh clears the model, adds groups, sorts, calls
 * removeOther and then notifies the adapter, whether the groups come from the local group table in
 * updateView or from a search reply in onGroupSearchRes. onResume refreshes the list and registers
 * the fragment with the main frame, which lets outside code deliver search results or badge
 * updates. Tapping a group opens its log when the own uid is among its members, otherwise its
 * public info page.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.adapter.FunFragmentListAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.model.FunFragmentListModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.widget.NoScrollListView;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshScrollView;
import com.syrotix.R;

import java.util.ArrayList;

public class FunFragment extends BaseFragment {

	private RelativeLayout mRlCheckin 				= null;
	private RelativeLayout mIvCity 					= null;
	private RelativeLayout mIvBbs 					= null;
	private ImageView mIvRedPoint 					= null;
	private TextView mTvRedNum 						= null;
	
	private NoScrollListView mListView 				= null;
	private FunFragmentListAdapter mAdapter 		= null;
	private FunFragmentListModel mModel 			= null;
	private PullToRefreshScrollView mScrollView 	= null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {  
		
        View view = inflater.inflate(R.layout.view_fun_fragment, container, false);        
     
        // Must run before onResume, because updateView there writes to the badge views that
        // initView looks up.
        initView(view);
        
        mListView = (NoScrollListView) view.findViewById(R.id.lv_groups);

    	mScrollView = (PullToRefreshScrollView) view
    			.findViewById(R.id.scroll_fun_fragment);
    	// Allows pulling from both ends of the scroll view; the calls below clear the labels and
    	// the drawable of both loading layouts, so a pull shows no text or icon.
    	mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
    	mScrollView.getLoadingLayoutProxy(true, true).setPullLabel(null);
    	mScrollView.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
    	mScrollView.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
    	mScrollView.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
        
        // The model is the shared state the adapter reads, so every change to it has to be
        // followed by notifyDataSetChanged.
        mModel = new FunFragmentListModel(this);
        mAdapter = new FunFragmentListAdapter(getActivity(), mModel);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // The group is looked up in the model by position; a null item opens nothing.
                ProtoGInfo info = mModel.getListItem(position);
                if (info != null) {
                    onListItemClick(info);
                }

            }
        });
        
    	mListView.setFocusable(false);
        
        return view;
    } 
	
	private void initView(View view) {
		mRlCheckin = (RelativeLayout) view.findViewById(R.id.rl_checkin);
    	mRlCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCheckin();
			}
		});
    	
    	mIvRedPoint = (ImageView) view.findViewById(R.id.img_red_point);
    	
    	mIvCity = (RelativeLayout) view.findViewById(R.id.rl_city);
    	mIvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCity();
			}
		});
    	
    	mIvBbs = (RelativeLayout) view.findViewById(R.id.rl_group_more);
    	mIvBbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnBbs();
			}
		});
    	
    	mTvRedNum = (TextView) view.findViewById(R.id.tv_message_num_notify);
	}

	@Override
	public void onResume() {
		super.onResume();
		ProtoLog.log("RemindFragment.onResume.");
		updateView();
		
    	MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if (mainFrame != null) {
			// Registers only when a main frame exists; otherwise the fragment simply is not
			// reachable through it.
			mainFrame.setFunFragment(this);
		}
	}

    public void onGroupSearchRes(ArrayList<ProtoGInfo> ginfos) {
        // A null or empty reply leaves the current list untouched instead of blanking it.
        if (ginfos != null && ginfos.isEmpty() == false) {
            ProtoLog.log("FunFragment.onGroupSearchRes");
            // Clearing first stops groups from piling up across successive replies, the same order
            // updateView uses.
            mModel.clearGroups();
            mModel.addGroups(ginfos);
            mModel.sort();
            mModel.removeOther();
            mAdapter.notifyDataSetChanged();
        }
    }
	
    public void updateView() {
        ArrayList<ProtoGInfo> ginfos = DBService.getInstance().getGroupTable().getGroups();
        mModel.clearGroups();
        mModel.addGroups(ginfos);
        mModel.sort();        
        mModel.removeOther();
        
        mAdapter.notifyDataSetChanged();

        // Logs the adapter count next to the raw group count, so the number kept after sorting and
        // removeOther can be compared with what the table returned.
        ProtoLog.log("model size=" + mAdapter.getCount() + ", groups=" + ginfos.size());
    	showRedPoint();
    	showRedNum();
    }
    
    /**
     * Refreshes only the two badges, without reloading the group list.
     */
    public void updateNotify() {
    	showRedPoint();
    	showRedNum();
    }
    
    public void showRedPoint() {
    	long lastTime = TopcallSettings.getInstance().getCheckinStamp();
    	// Any stored check-in stamp above zero shows the dot; zero or a negative value hides it.
    	if (lastTime > 0) {
    		mIvRedPoint.setVisibility(View.VISIBLE);
    	} else {
    		mIvRedPoint.setVisibility(View.GONE);
    	}
    }
    
    public void showRedNum() {
    	int grpNews = DBService.getInstance().getJoinGroupTable().getUnread();
    	if (grpNews > 0){
    		String numStr;
    		// Caps the badge text: 150 unread shows "99+", 7 shows "7", and 0 hides the badge
    		// altogether.
    		if (grpNews > 99) {
				numStr = "99+";
			} else {
				numStr = Integer.toString(grpNews);
			}
    		mTvRedNum.setVisibility(View.VISIBLE);
    		mTvRedNum.setText(numStr);
    	} else {
    		mTvRedNum.setVisibility(View.GONE);
    	} 	
    }

    private void onListItemClick(ProtoGInfo ginfo) {
        // Members go straight to the group log with only the gid; others get the public info page,
        // which also receives the whole ginfo object.
        if (hasJoinGroup(ginfo)) {
            Intent intent = new Intent(getActivity(), GroupLogActivity.class);
            intent.putExtra("gid", ginfo.gid);            
            startActivity(intent);
            
        } else {
            Intent intent = new Intent(getActivity(), PubGroupInfoActivity.class);
            intent.putExtra("gid", ginfo.gid);
            intent.putExtra("ginfo", ginfo);
            startActivity(intent);
        }
    }
    
    /**
     * Always opens the public info page, with no membership check, and fades between the screens.
     */
    public void onPortraitClick(ProtoGInfo ginfo) {
        Intent intent = new Intent(getActivity(), PubGroupInfoActivity.class);
        intent.putExtra("gid", ginfo.gid);
        intent.putExtra("ginfo", ginfo);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
	private boolean hasJoinGroup(ProtoGInfo gInfo) {
        boolean ret = false;
		// A missing group, a missing member list or an empty one all count as not joined.
		if (gInfo == null || gInfo.ulist == null || gInfo.ulist.length == 0) {
			return false;
		}
		
		int myUid = ProtoMyInfo.getInstance().getUid();
		// Linear scan of the member uids that stops at the first match with the own uid.
		for (int i = 0; i < gInfo.ulist.length; i++) {
			if (myUid == gInfo.ulist[i]) {
                ret = true;
                break;
			}
		}
        return ret;
    }
	
	
	private void onBtnCity() {
		Intent intent = new Intent(getActivity(), BuddyAddCityActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void onBtnBbs() {
		Intent intent = new Intent(getActivity(), BbsCenterActivity.class);
		startActivity(intent);
	}
	
	private void onBtnCheckin() {
		Intent intent = new Intent(getActivity(), CheckinActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
