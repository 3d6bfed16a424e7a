/*
 * Shows nearby public groups: stored groups from DBService appear at once, then a location fix
 * from LbsService triggers a server search through LoginService whose pages are merged into a
 * BbsListModel shown by a pull-to-refresh list. Results come back through onGroupSearchRes, which
 * sends them to the nearby path or, in filter mode, to onFilterSearch, where matching groups from
 * the local database are merged in. mPageNum and mSearchPage hold the next page for the nearby and
 * keyword searches. mPullToRefresh is shared by the result handlers and PullToRefreshTask, and
 * whichever runs first ends the spinner. The last search time and position in TopcallSettings
 * limit how often a search may run.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.BbsListAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.model.BbsListModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SoftInputHelper;
import com.lorneza.util.TopcallMath;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BbsCenterActivity extends BaseActivity
{
	private final static int MENU_ID_CREATE = 100;
	/**
	 * A result page smaller than this is taken as the last page; a page of 60 or more advances the
	 * page counter and adds a more row.
	 */
	private final static int SEARCH_COUNT   = 60;
	/**
	 * One hour in milliseconds (3,600,000); canGetGroup allows a new search when the previous one
	 * is older than this.
	 */
	private final static int QUERY_INTERVAL = 60*60*1000;

	private TopcallActionBar mActionBar    = null;
	private BbsListModel     mModel        = null;
	private BbsListAdapter   mAdapter      = null;
	private PullToRefreshListView mListBbs = null;
	private ClearEditText    mEtSearch     = null;
	private TextView         mTvSearch     = null;
	private RelativeLayout   mRlGotoGrpNews = null;
	private TextView         mTvRedNum     = null;

	/**
	 * Next nearby page to request; it rises only when a full page arrives and returns to 0 on pull
	 * refresh or when the search text is cleared.
	 */
	private int              mPageNum      = 0;
	/**
	 * A position of 0 is treated as unknown: onRefresh needs both values non-zero, while
	 * canGetGroup rejects only when both are zero.
	 */
	private float            mLat          = 0;
	private float            mLot          = 0;
	private boolean          mShowMoreBtn  = false;
	private boolean          mShowFilterMoreBtn = false;
	/**
	 * True while the pull-refresh spinner is showing; the first of the result handlers or
	 * PullToRefreshTask to see it true ends the spinner and clears it.
	 */
	private boolean          mPullToRefresh     = false;
	private int              mSearchPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry even though the search field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.view_bbs_center);

		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.menu_create_public_group, MENU_ID_CREATE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int id) {
				onActionListner(id);
			}
		});
		setActionBar(mActionBar);

		mEtSearch = (ClearEditText)findViewById(R.id.edit_search);
		mEtSearch.addTextChangedListener(mWatcher);
		mTvSearch = (TextView)findViewById(R.id.btn_search);
		mTvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnSearch();
			}
		});

		mListBbs = (PullToRefreshListView)findViewById(R.id.lv_bbses);
		mModel = new BbsListModel(this);
		mAdapter = new BbsListAdapter(this, mModel);
		mListBbs.setAdapter(mAdapter);
		mListBbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				onBbsItemClick(pos);
			}
		});

// With a known position and no filter, the nearby search restarts from page 0 and the result ends
// the spinner, with a 15 s timer as backup. In filter mode no new request is sent and only a 2 s
// timer ends it. Without a position it asks for a fresh location.
mListBbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mLat != 0 && mLot != 0) {
			if(mModel.getFilterMode() == false) {
				mPageNum = 0;
				LoginService.getInstance().searchGroup(mLat, mLot, null, mPageNum);
				mPullToRefresh = true;
				postTask(new PullToRefreshTask(), 15*1000);
			} else {
				mPullToRefresh = true;
				postTask(new PullToRefreshTask(), 2*1000);
			}
		}else {
			mPullToRefresh = true;
			postTask(new PullToRefreshTask(), 2*1000);
			LbsService.getInstance().queryLocation();
			ProtoLog.log("BbsCenterActivity.onRefresh, lbs is empty");
		}
	}

});

		mRlGotoGrpNews = (RelativeLayout)findViewById(R.id.rl_group_news);
		mRlGotoGrpNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGroupNewsActivity();
			}
		});

		mTvRedNum = (TextView)findViewById(R.id.tv_message_num_notify);

		mListBbs.getLoadingLayoutProxy(true, true)
				.setLoadingDrawable(getResources().getDrawable(R.drawable.top_progressbar));

		// Restores the last search position so pull refresh can search before a new fix arrives.
		mLat = TopcallSettings.getInstance().getLastSeachGroupLat();
		mLot = TopcallSettings.getInstance().getLastSeachGroupLot();

		// Fills the list from the database before any server answer.
		addDBDatas();

		LbsService.getInstance().queryLocation();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Hands this instance to UIService each time it comes to the front; onDestroy sets it back
		// to null.
		UIService.getInstance().setViewId(UIService.UI_VIEW_BBS_CENTER);
		UIService.getInstance().setBbsCenterActivity(this);
		mActionBar.setTitle(R.string.str_group_nearby);	
		// Redraws the list and rereads the badge count and join-request row from the database on
		// every return to the screen.
		mAdapter.notifyDataSetChanged();
		showRedNum();
		showGroupNews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UIService.getInstance().setBbsCenterActivity(null);
		LbsService.getInstance().stopQueryLocation();
	}

	/**
	 * The group-news row is shown only while the join-request table holds at least one entry.
	 */
	private void showGroupNews()
	{
		ArrayList<ProtoGrpReqInfo> reqs = DBService.getInstance().getJoinGroupTable().getGroupJoinInfos();
		if(reqs.size() == 0) {
			mRlGotoGrpNews.setVisibility(View.GONE);
		} else {
			mRlGotoGrpNews.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null fix is ignored. Otherwise the position is stored and a search for mPageNum runs only
	 * if canGetGroup allows it. The location query is stopped in both cases.
	 */
	public void onGetLocation(ProtoLbsInfo lbs)
	{
		if(lbs != null)
		{
			ProtoLog.log("BbsCenterActivity.onGetLocation");
			mLat = (float)lbs.lat;
			mLot = (float)lbs.lot;
			if(canGetGroup(mLat, mLot)) {
				LoginService.getInstance().searchGroup(mLat, mLot, null, mPageNum);
				mListBbs.setRefreshing(true);
			} else {
				ProtoLog.log("BbsCenterActivity.onGetLocation, no search too much");
			}
			LbsService.getInstance().stopQueryLocation();
		}
	}

	/**
	 * Clears the loading row and the progress dialog before branching on filter mode.
	 */
	public void onGroupSearchRes(ArrayList<ProtoGInfo> gInfos)
	{
		if(mAdapter.getLoading()) {
			mAdapter.setLoading(false);
		}
		PopupUI.getInstance().stopProgressDialog();

		if(mModel.getFilterMode()) {
			onFilterSearch(gInfos);
		} else {
			boolean refresh = false;
			// pageNum keeps the page these results belong to before mPageNum is advanced. Example:
			// with mPageNum 0 and 60 results, the model is cleared, the results are added as page
			// 0, mPageNum becomes 1 and a more row is appended. With 45 results the more row is
			// left out and mPageNum stays at 0.
			int pageNum = mPageNum;
			if(mPageNum == 0) {
				refresh = true;
			}
			if(gInfos != null && !gInfos.isEmpty()) {
				// 分页判断
				if(gInfos.size() < SEARCH_COUNT) {
					mShowMoreBtn = false;
				} else {
					mPageNum++;
					mShowMoreBtn = true;
				}
				// 结束下拉刷新
				if(mPullToRefresh) {
					mListBbs.onRefreshComplete();
					mPullToRefresh = false;
				}
				// 加入Model
				if(refresh) {
					mModel.clearPublicGroups();
				}
				mModel.addGroups(gInfos, pageNum);
				// 排序
				mModel.sort(mShowMoreBtn);
				// 加入翻页按钮
				if(mShowMoreBtn) {
					mModel.addBtnMore();
				}
				mAdapter.notifyDataSetChanged();
				// The saved time and position are what canGetGroup compares against next time.
				TopcallSettings.getInstance().setLastSeachGroupTs(System.currentTimeMillis());
				TopcallSettings.getInstance().setLastSeachGroupLat(mLat);
				TopcallSettings.getInstance().setLastSeachGroupLot(mLot);
				
				// On Wi-Fi every group's portrait is requested again; on other networks only
				// groups with no stored image are. Null entries and gid 0 are skipped.
				ArrayList<Long> mGids = new ArrayList<Long>();
				int type = NetMonitor.detectNetwork(this);
				for (int i = 0; i < gInfos.size(); i++) {
					ProtoGInfo gInfo = gInfos.get(i);
					if(gInfo == null || gInfo.gid == 0) {
						continue;
					}
					if(type == ProtoConst.NetType.NET_WIFI) {
						mGids.add(gInfo.gid);
					} else {
						// 已经存在的头像 不再下载
						if(!ImageService.getInstance().hasImage(gInfo.gid)) {
							mGids.add(gInfo.gid);
						}
					}
				}
				if(!mGids.isEmpty()) {
					LoginService.getInstance().photoWallGetGPortraits(mGids);
				}
			} else {
				// An empty or null result only drops the more row; a pull-refresh spinner is then
				// left for PullToRefreshTask to end.
				mShowMoreBtn = false;
				mModel.removeBtnMore();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same paging as the nearby path, but driven by mSearchPage and mShowFilterMoreBtn. Local
	 * matches from searchLocal are added before the server results, under the same page number, on
	 * every page.
	 */
	private void onFilterSearch(ArrayList<ProtoGInfo> gInfos)
	{
		boolean refresh = false;
		int pageNum = mSearchPage;
		if(mSearchPage == 0) {
			refresh = true;
		}
		if(gInfos != null && !gInfos.isEmpty()) {
			// 分页判断
			if(gInfos.size() < SEARCH_COUNT) {
				mShowFilterMoreBtn = false;
			} else {
				mSearchPage++;
				mShowFilterMoreBtn = true;
			}
			// 结束下拉刷新
			if(mPullToRefresh) {
				mListBbs.onRefreshComplete();
				mPullToRefresh = false;
			}
			// 加入Model
			if(refresh) {
				mModel.clear(true);
			}
			ArrayList<ProtoGInfo> localGroups = searchLocal();
			mModel.addFilterGroups(localGroups, pageNum);
			mModel.addFilterGroups(gInfos, pageNum);
			// 排序
			mModel.sort(mShowFilterMoreBtn);
			// 加入翻页按钮
			if(mShowFilterMoreBtn) {
				mModel.addBtnMore();
			}
			mAdapter.notifyDataSetChanged();
			TopcallSettings.getInstance().setLastSeachGroupTs(System.currentTimeMillis());
			TopcallSettings.getInstance().setLastSeachGroupLat(mLat);
			TopcallSettings.getInstance().setLastSeachGroupLot(mLot);
		} else {
			// When the server returns nothing, the list is rebuilt from local matches alone as
			// page 0, and a toast appears only if those are empty too.
			mModel.clear(true);
			ArrayList<ProtoGInfo> locals = searchLocal();
			mModel.addFilterGroups(locals, 0);
			mModel.sort(false);
			mAdapter.notifyDataSetChanged();
			if(locals == null || locals.isEmpty()) {
				alertSearchNone();
			}
		}
	}

	/**
	 * An empty key returns the whole stored list, including non-public groups. Otherwise only
	 * public groups whose tags or name contain the key are returned, using a case-sensitive
	 * substring match. Example: the key "run" matches the name "running club" but not "Run club".
	 */
	private ArrayList<ProtoGInfo> searchLocal()
	{
		ArrayList<ProtoGInfo> ret        = new ArrayList<ProtoGInfo>();
		ArrayList<ProtoGInfo> bbses      = DBService.getInstance().getGroupTable().getGroups();
		String searchKey                 = mEtSearch.getText().toString().trim();
		if(searchKey == null || searchKey.isEmpty()) {
			ret = bbses;
		} else {
			Iterator<ProtoGInfo> it = bbses.iterator();
			while(it.hasNext()) {
				ProtoGInfo ginfo = it.next();
				if(ginfo == null) {
					continue;
				}
				if(ginfo.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
					continue;
				}
				if(ginfo.tags != null && !ginfo.tags.isEmpty() && ginfo.tags.indexOf(searchKey) != -1) {
					ret.add(ginfo);
				} else if(ginfo.name != null && !ginfo.name.isEmpty() && ginfo.name.indexOf(searchKey) != -1) {
					ret.add(ginfo);
				}
			}
		}
		return ret;
	}

	public float getCurLat()
	{
		return mLat;
	}

	public float getCurLot()
	{
		return mLot;
	}

	/**
	 * Returns false when both coordinates are zero. Returns true when no search time is stored,
	 * when the last search is over an hour old, or when gps2m between the last and current
	 * positions is 2000 or more. Example: a search 30 minutes ago from the same spot gives false.
	 */
	private boolean canGetGroup(float lat, float lot)
	{
		boolean ret       = false;
		
		if(lat == 0 && lot == 0){
			ret = false;
		}else{
			long now          = System.currentTimeMillis();
			long last         = TopcallSettings.getInstance().getLastSeachGroupTs();
			float lastLat     = TopcallSettings.getInstance().getLastSeachGroupLat();
			float lastLot     = TopcallSettings.getInstance().getLastSeachGroupLot();
			if(last == 0 || (last != 0 && now - last > QUERY_INTERVAL)) {
				ret = true;
			} else if(TopcallMath.gps2m(lastLat, lastLot, lat, lot) >= 2000){
				ret = true;
			}
		}
		
		return ret;
	}

	/**
	 * Rebuilds the list as page 0 from the database and always appends a more row before sorting
	 * with the current mShowMoreBtn.
	 */
	private void addDBDatas()
	{
		mModel.clearGroups();
		ArrayList<ProtoGInfo> bbses = DBService.getInstance().getGroupTable().getGroups();
		mModel.addGroups(bbses, 0);
		mModel.addBtnMore();
		mModel.sort(mShowMoreBtn);
	}

	private void onActionListner(int id)
	{
		switch(id) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_CREATE:
			onCreateBbs();
			break;
		default:
			break;
		}
	}

	private void onCreateBbs()
	{
		Intent intent = new Intent(this, BbsCreateActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, 
				                      android.R.anim.fade_out);
	}

	/**
	 * The adapter is read at pos-1, one before the clicked list position. A row whose mType is
	 * Integer.MAX_VALUE is the more row and loads the next page.
	 */
	public void onBbsItemClick(int pos)
	{
		BbsListModel.ProtoGInfoExt extInfo = (BbsListModel.ProtoGInfoExt)mAdapter.getItem(pos-1);
		if(extInfo != null) {
			if(extInfo.mType == Integer.MAX_VALUE) {
				onBtnMore();
			} else {
				ProtoGInfo ginfo = extInfo.mGInfo;
				if(ginfo != null) {
					// A group without a member list is swapped for its stored copy when one
					// exists, so hasJoinGroup has members to check.
					if(ginfo.ulist == null || ginfo.ulist.length == 0) {
						ProtoGInfo tmpInfo = DBService.getInstance().getGroupTable().getGroup(ginfo.gid);
						if(tmpInfo != null) {
							ginfo = tmpInfo;
						}
					}
					// Members open GroupLogActivity with the gid; others open PubGroupInfoActivity
					// with the gid and the whole group object.
					if(hasJoinGroup(ginfo)) {
						Intent intent = new Intent(this, GroupLogActivity.class);
						intent.putExtra("gid", ginfo.gid);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, 
								                      android.R.anim.fade_out);
					} else {
						Intent intent = new Intent(this, PubGroupInfoActivity.class);
						intent.putExtra("gid", ginfo.gid);
						intent.putExtra("ginfo", ginfo);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, 
								                      android.R.anim.fade_out);
					}
				}
			}
		}
	}

	public void onPortraitClick(ProtoGInfo ginfo)
	{
		Intent intent = new Intent(this, PubGroupInfoActivity.class);
		intent.putExtra("gid", ginfo.gid);
		intent.putExtra("ginfo", ginfo);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, 
				                      android.R.anim.fade_out);
	}

	/**
	 * Requests the page held by the counter for the current mode; keyword mode also sends the
	 * trimmed search text. The loading flag set here is cleared in onGroupSearchRes.
	 */
	public void onBtnMore()
	{
		if(mModel.getFilterMode() == false) {
			LoginService.getInstance().searchGroup(mLat, mLot, null, mPageNum);
			mAdapter.setLoading(true);
			mAdapter.notifyDataSetChanged();
		} else {
			LoginService.getInstance().searchGroup(mLat, mLot, mEtSearch.getText().toString().trim(), mSearchPage);
			mAdapter.setLoading(true);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Scans ulist for the user's own uid; a null group or an empty member list gives false.
	 */
	private boolean hasJoinGroup(ProtoGInfo gInfo)
	{
		boolean ret = false;
		if(gInfo == null || gInfo.ulist == null || gInfo.ulist.length == 0) {
			return false;
		}
		int myUid = ProtoMyInfo.getInstance().getUid();
		for(int i=0; i<gInfo.ulist.length; i++) {
			if(myUid == gInfo.ulist[i]){
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void onGroupCreateRes(int res, long gid)
	{
		// Only a zero result with a non-zero gid is handled, and the group is added only if the
		// database already holds it.
		if(res == 0 && gid != 0) {
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
			if(ginfo != null) {
				mModel.addGroup(ginfo);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 按关键字搜索
	 */
	private void onBtnSearch()
	{
		String tags = mEtSearch.getText().toString().trim();
		if(tags != null && !tags.isEmpty()) {
			float lat = mLat;
			float lot = mLot;
			// Only the latitude is tested, but both values are replaced by the stored position
			// when it is 0.
			if(lat == 0) {
				lat = TopcallSettings.getInstance().getLastSeachGroupLat();
				lot = TopcallSettings.getInstance().getLastSeachGroupLot();
			}
			// A new keyword search always starts from the first page.
			mSearchPage = 0;
			LoginService.getInstance().searchGroup(lat, lot, tags, mSearchPage);
			// Filter mode is what makes onGroupSearchRes route the answer to onFilterSearch; the
			// progress dialog below has a 10000 ms limit and is also stopped there.
			mModel.setFilterMode(true);
			SoftInputHelper.hideSoftInput(this, mEtSearch);
			PopupUI.getInstance().showProgressDialog(this, null, getResources().getString(R.string.str_group_searching), 10000);
		}
	}

	private void gotoGroupNewsActivity()
	{
		Intent intent = new Intent(this, GroupNewsActivity.class);
		startActivity(intent);
	}

	private void alertSearchNone()
	{
		Toast toast = Toast.makeText(this, R.string.str_alert_search_none, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示红色数字
	 */
	public void showRedNum()
	{
		// Counts above 99 show as "99+", and zero or less hides the badge. Example: 150 shows
		// "99+", 7 shows "7".
		int grpNews = DBService.getInstance().getJoinGroupTable().getUnread();
		
		if (grpNews > 0) {
			String numStr;
			if(grpNews > 99){
				numStr = "99+";
			}else{
				numStr = Integer.toString(grpNews);
			}
			mTvRedNum.setVisibility(View.VISIBLE);
			mTvRedNum.setText(numStr);
		} else {
			mTvRedNum.setVisibility(View.GONE);
		}
	}

	public void downloadImgRes()
	{
		// Redraws the list so newly downloaded portraits appear.
		mAdapter.notifyDataSetChanged();
	}

	private TextWatcher mWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		// Typing never searches; the search button does. Only emptying the field acts: it leaves
		// filter mode, reloads the database groups and resets both page counters to 0.
		@Override
		public void afterTextChanged(Editable s)
		{
			String txt = s.toString();
			if(txt == null || txt.isEmpty()) {
				mModel.setFilterMode(false);
				addDBDatas();
				mAdapter.notifyDataSetChanged();
				mPageNum = 0;
				mSearchPage = 0;
			}
		}
	};

	/**
	 * Delayed backup that ends the pull-refresh spinner when no result handler has already done
	 * so.
	 */
	class PullToRefreshTask implements Runnable
	{

		@Override
		public void run()
		{
			if(mPullToRefresh) {
				mListBbs.onRefreshComplete();
				mPullToRefresh = false;
			}
		}	
	}
}
