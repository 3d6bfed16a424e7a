/*
 * Shows users located in the current city, paged locally 20 at a time from CityService's cache and
 * fetched from the server in batches of 70. On first window focus it checks the network and the
 * user's own sex, then asks LbsService for a location. onGetLocation either reuses a recent result
 * for the same city or calls queryCityUser, and onQueryCityUsersRes stores the server cursors and
 * redraws. onBtnMore and updateUsers share mShowPage, mUserCount and mHasMore to decide how many
 * rows to show and whether the bottom "more" row appears.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorneza.adapter.BuddyAddCityAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.city.CityService;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.CityUserFilterDialog;
import com.lorneza.widget.CityUserSetSexDialog;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;

public class BuddyAddCityActivity extends BaseActivity {

	private static final int MENU_ID_FILTER = 103;
	private static final int MENU_ID_CLEAR = 104;
	/**
	 * Timer id used only for retrying a failed city-user query. onDestroy deletes it.
	 */
	private final static int TIMER_ID_QUERY_LOCATION = 1;
	private boolean mFirstTimeFocus = true;
	/**
	 * Number of local pages shown. It starts at 0, and the call to onBtnMore in onCreate raises it
	 * to 1 before anything is drawn.
	 */
	private int mShowPage = 0;
	public static final int SHOW_CITY_USER_NUM = 20;

	/**
	 * Batch size requested from the server on each queryCityUser call.
	 */
	public static final int GET_CITY_USER_NUM = 70;
	/**
	 * Paging cursors returned by the server in onQueryCityUsersRes and sent back unchanged with
	 * the next query. A nonzero mCsdn sets mHasMore.
	 */
	private int mCsup = 0;
	private int mCsdn = 0;
	/**
	 * Count of cached users matching the current filters. It is compared with mShowPage *
	 * SHOW_CITY_USER_NUM to tell whether local data has run out.
	 */
	private int mUserCount = 0;
	private boolean mHasMore = false;

	public static final int FILTER_SEX_ALL = 0; // 0不限
	public static final int FILTER_SEX_FEMALE = 1; // 1仅女
	public static final int FILTER_SEX_MALE = 2; // 2仅男
	private int mFilterAge = 0; // 0:不限，1:18~22,2:23~26,3:27~35,4:>35

	public static final int FILTER_AGE_ALL = 0; // 不限
	public static final int FILTER_AGE_BETWEN_18_22 = 1;
	public static final int FILTER_AGE_BETWEN_23_26 = 2;
	public static final int FILTER_AGE_BETWEN_27_35 = 3;
	public static final int FILTER_AGE_MORE_THAN_35 = 4;
	/**
	 * Starts at 0, which is also the value of FILTER_SEX_ALL, so both filters begin unrestricted.
	 */
	private int mFilterSex = FILTER_AGE_ALL;

	private TopcallActionBar mActionBar = null;
	private PullToRefreshListView mListView = null;
	private BuddyAddCityAdapter mAdapter = null;

	private int mCityID = 0;
	private String mCity = null;
	private int mUid;
	private ProtoUInfo mUinfo = null;

	private int mRetryTimes = 0;
	/**
	 * onQueryCityUsersRes schedules a retry only while mRetryTimes stays below this value, so the
	 * third failure gives up.
	 */
	private int MAX_RETRY_TIMES = 3;

	private LinearLayout mllProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_buddy_add_city);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.menu_filter, MENU_ID_FILTER);
		// The overflow item takes Integer.MAX_VALUE as its id and serves as the anchor view for
		// the clear-and-exit item added below it.
		View overflow = mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
		mActionBar.addMenuMoreItem(MENU_ID_CLEAR,
				getResources().getDrawable(R.drawable.menu_clear_position),
				getResources().getString(R.string.str_clear_and_exit),
				overflow);

		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			public void onActionClicked(View view, int action) {
				onActionItemClick(view, action);
			}
		});
		setActionBar(mActionBar);

		mllProgress = (LinearLayout) findViewById(R.id.ll_progress_bar);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_buddies);
		// Pull-to-refresh is switched off and its labels and drawable are cleared. Further rows
		// come from the bottom "more" row instead.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mListView.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);

		mAdapter = new BuddyAddCityAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Each row's tag is the adapter's view holder, and mType tells the bottom "more"
				// row apart from user rows.
				BuddyAddCityAdapter.BaseViewHolder holder = (BuddyAddCityAdapter.BaseViewHolder) view.getTag();
				onBuddyClick(holder, holder.mType);
			}
		});

		mUid = ProtoMyInfo.getInstance().getUid();
		mUinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);

		// The count comes from cached users before any network query, then onBtnMore shows the
		// first page.
		mUserCount = CityService.getInstance()
				.getUsers(mFilterSex, mFilterAge).size();
		onBtnMore();
	}

	private void onActionItemClick(View view, int action) {
		switch (action) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_CLEAR:
			// Clears stored city-user messages through LoginService before closing.
			clearCityUserMessage();
			finish();
			break;
		case MENU_ID_FILTER:
			onMenuFilterClick();
			break;
		}
	}

	private void onMenuFilterClick() {
		final CityUserFilterDialog dialog = new CityUserFilterDialog(this,
				getWindow().getDecorView(), mFilterAge, mFilterSex);
		dialog.setOnBtnClickListener(new CityUserFilterDialog.OnBtnClickListener() {
			public void onBtnClick(int button) {
				if (button == CityUserFilterDialog.ID_POSITIIVE_BTN) // OK
				{
					mFilterAge = dialog.getFilterAge();
					mFilterSex = dialog.getFilterSex();
					// Only the positive button applies the new filters. The list is rebuilt from
					// the cache with no server query.
					updateUsers(mFilterSex, mFilterAge);
				}
			}
		});
		dialog.show(false);
	}

	private void showSetSexDialog() {
		final CityUserSetSexDialog dialog = new CityUserSetSexDialog(this,
				getWindow().getDecorView());
		dialog.setOnBtnClickListener(new CityUserSetSexDialog.OnBtnClickListener() {
			public void onBtnClick(int button) {
				if (button == CityUserSetSexDialog.ID_POSITIIVE_BTN) // OK
				{
					// OK saves the chosen sex and goes on to locate. Cancel closes the screen,
					// since locating starts only once a sex is set.
					setSex(dialog.getFilterSex());
				} else if (button == CityUserSetSexDialog.ID_NEGATIVE_BTN) // Cancel
				{
					finish();
				}
			}
		});
		dialog.show(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_BUDDY_ADD_CITY);
		UIService.getInstance().setBuddyAddCityActivity(this);
		updateTitle();

		// Redraws from the cache on every resume using the current filters.
		updateUsers(mFilterSex, mFilterAge);
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		// Runs only on the first focus gain. If there is a network but mUinfo is null, nothing
		// further happens.
		if (focus && mFirstTimeFocus) {
			mFirstTimeFocus = false;
			if (NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE) // No network
			{
				PopupUI.getInstance().showToast(this,
						getString(R.string.str_net_broken),
						Toast.LENGTH_SHORT);
				// When offline, cached users are shown unfiltered, the progress bar is hidden and
				// mHasMore is cleared so no server page is requested.
				updateUsers(FILTER_SEX_ALL, FILTER_AGE_ALL);
				mUserCount = CityService.getInstance()
						.getUsers(mFilterSex, mFilterAge).size();
				mllProgress.setVisibility(View.GONE);
				mHasMore = false;
			} else if (mUinfo != null) {
				// Location and the server query start only when the user's own sex is female or
				// male. Otherwise the set-sex dialog is shown first.
				if ((mUinfo.sex == ProtoConst.Gender.GENDER_FEMALE) || (mUinfo.sex == ProtoConst.Gender.GENDER_MALE)) {
					LbsService.getInstance().queryLocation();
					mllProgress.setVisibility(View.VISIBLE);
					mFirstTimeFocus = false;
				} else {
					showSetSexDialog();
					mFirstTimeFocus = false;
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setBuddyAddCityActivity(null);
		// Removes any pending retry and stops location updates, which onGetLocation stops only
		// after sending a server query.
		deleteTimer(TIMER_ID_QUERY_LOCATION);
		LbsService.getInstance().stopQueryLocation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void updateUsers(int sex, int age) {
		// Rebuilds the adapter from scratch on each call, adding the first min(size, mShowPage *
		// 20) users. With 45 users and mShowPage 2 that is 40 rows.
		mAdapter.clearBuddy();
		ArrayList<ProtoUInfo> uinfos = CityService.getInstance().getUsers(sex,
				age);
		if (uinfos != null && uinfos.size() > 0) {
			mUserCount = uinfos.size();
			// At 2000 or more cached users, server paging is turned off.
			if (mUserCount >= 2000) {
				mHasMore = false;
			}
			for (int i = 0; i < ((uinfos.size()) > (mShowPage * SHOW_CITY_USER_NUM) ? (mShowPage * SHOW_CITY_USER_NUM)
					: (uinfos.size())); i++) {
				ProtoUInfo uinfo = uinfos.get(i);
				mAdapter.addBuddy(uinfo);
			}
			// The more row appears while the server has more users or cached users remain beyond
			// the shown pages. For 45 users on page 2, 45 - 40 > 0 keeps it. A null or empty list
			// leaves the adapter cleared and only notifies.
			if ((mHasMore)
					|| ((mUserCount - (mShowPage * SHOW_CITY_USER_NUM)) > 0)) {
				mAdapter.setShowMoreUser(true);
			} else {
				mAdapter.setShowMoreUser(false);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onBuddyClick(BuddyAddCityAdapter.BaseViewHolder holder, int type) {
		// Tapping the bottom row loads the next page. Tapping a user opens BuddyInfoActivity with
		// that uid and a "cityUser" source tag.
		if (type == BuddyAddCityAdapter.TYPE_BOTTOM_MORE) {
			onBtnMore();
		} else {
			BuddyAddCityAdapter.CityUserViewHolder cityHolder = (BuddyAddCityAdapter.CityUserViewHolder) holder;
			ProtoUInfo uinfo = cityHolder.status;
			if (uinfo != null) {
				Intent intent = new Intent(this, BuddyInfoActivity.class);
				intent.putExtra("uid", uinfo.uid);
				intent.putExtra("from", "cityUser");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}
	}

	private void updateTitle() {
		String title = getResources()
				.getString(R.string.str_view_addbuddy_city);
		// Appends ": city" only once a city name is known, so before location the title is the
		// bare string.
		if (mCity != null && mCity.length() > 0) {
			title += (": " + mCity);
		}
		mActionBar.setTitle(title);
	}

	@Override
	public void onTimer(int timer) {
		super.onTimer(timer);
		if (timer == TIMER_ID_QUERY_LOCATION) {
			queryCityUser();
		}
	}

	public void onQueryCityUsersRes(int res, ArrayList<ProtoUInfo> uinfos,
			int csup, int csdn) {
		// Any response, success or failure, ends the loading state on the more row.
		if (mAdapter.getLoading()) {
			mAdapter.setLoading(false);
		}
		// Both the plain and the HTTP success codes count as success.
		if (res == ProtoRes.RES_SUCCESS || res == ProtoRes.RES_HTTP_SUCCESS) {
			mCsup = csup;
			mCsdn = csdn;
			if (mCsdn != 0) // server has more user
			{
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			// Recounts the cache under the current filters before redrawing, so newly received
			// users are included in paging.
			mUserCount = CityService.getInstance()
					.getUsers(mFilterSex, mFilterAge).size();
			mllProgress.setVisibility(View.GONE);
			updateUsers(mFilterSex, mFilterAge);
		} else {
			ProtoLog.log("BuddyAddCity.onQueryCityUserRes,res=failed"
					+ " and retryTimes=" + mRetryTimes);
			// Retries after 3000 ms through TIMER_ID_QUERY_LOCATION. With MAX_RETRY_TIMES at 3,
			// the first and second failures schedule retries and the third shows the failure
			// toast.
			mRetryTimes++;
			if (mRetryTimes < MAX_RETRY_TIMES) {
				addTimer(TIMER_ID_QUERY_LOCATION, 3000, false);
			} else {
				mllProgress.setVisibility(View.GONE);
				PopupUI.getInstance().showToast(this,
						getString(R.string.str_get_city_user_failed),
						Toast.LENGTH_SHORT);
			}
		}
	}

	public void onGetLocation(ProtoLbsInfo lbs) {
		mCityID = lbs.cityId;
		mCity = lbs.city;
		ProtoLog.log("BuddyAddCityActivity.onGetLocation,mCity=" + mCity);
		// A null city hides the progress bar and shows the failure toast without querying.
		if (mCity == null) {
			mllProgress.setVisibility(View.GONE);
			PopupUI.getInstance().showToast(this,
					getString(R.string.str_get_city_user_failed),
					Toast.LENGTH_SHORT);
			return;
		}
		mAdapter.setCity(mCity);

		ProtoUInfo mInfo = DBService.getInstance().getBuddyTable()
				.getBuddy(ProtoMyInfo.getInstance().getUid());
		// Writes the district into the buddy record the table returns for the current uid.
		mInfo.address = lbs.district;

		updateTitle();

		long now = System.currentTimeMillis();
		long duration = 10 * 60 * 1000;
		long lastQueryTime = CityService.getInstance().getLastQuery();
		int lastCityId = CityService.getInstance().getLastCity();
		// Skips the server when the same city id was queried within the last 10 minutes (600000
		// ms). For example, a query for this city 5 minutes ago returns here with mHasMore set to
		// true.
		if (lastCityId == mCityID && (now - lastQueryTime) <= duration) {
			mHasMore = true;
			mllProgress.setVisibility(View.GONE);
			return;
		}

		// City and time are recorded before the query is sent, so another location within 10
		// minutes reuses them even if this query fails.
		CityService.getInstance().setLastCity(mCityID);
		CityService.getInstance().setLastQuery(now);
		queryCityUser();
		LbsService.getInstance().stopQueryLocation();
	}

	private void queryCityUser() {
		if (mUinfo == null) {
			mllProgress.setVisibility(View.GONE);
			PopupUI.getInstance().showToast(this,
					getString(R.string.str_get_city_user_failed),
					Toast.LENGTH_SHORT);
			return;
		}
		// When the city id stored in settings differs from the current one, city-user messages are
		// cleared before querying.
		if (TopcallSettings.getInstance().getCityIdOfCityUser() != mCityID) {
			LoginService.getInstance().clearCityUserMessage(mUid);
		}
		// Attaches the user's portrait file name to the profile sent with the query.
		mUinfo.fileName = ImageService.getInstance().getPortraitName(mUid);
		LoginService.getInstance().queryCityUsers(mUid, mCityID, mCsup, mCsdn,
				mUinfo, GET_CITY_USER_NUM);
	}

	public void onBtnMore() {
		// Offline, server paging is disabled so only cached users can be paged.
		if (NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE) {
			mHasMore = false;
		}
		mShowPage++;
		// With 70 cached users, moving to page 3 leaves 70 - 60 = 10, so there is no loading
		// state. Since 70 - 80 <= 0, the next server batch is requested ahead if mHasMore is set.
		// With 50 users on page 3, 50 - 60 < 0 sets loading until the response arrives.
		if (!mHasMore && ((mUserCount - (mShowPage * SHOW_CITY_USER_NUM)) <= 0)) {
			mAdapter.setShowMoreUser(false);
		} else {
			mAdapter.setShowMoreUser(true);
			if ((mUserCount - (mShowPage * SHOW_CITY_USER_NUM)) < 0) {
				mAdapter.setLoading(true);
			}
			if (mHasMore
					&& ((mUserCount - ((mShowPage + 1) * SHOW_CITY_USER_NUM)) <= 0)) {
				queryCityUser();
			}
		}
		updateUsers(mFilterSex, mFilterAge);
	}

	public void downloadImgRes(String mFilename) {
		// The filename is not used. Redrawing lets rows pick up newly downloaded portraits.
		mAdapter.notifyDataSetChanged();
	}

	private void setSex(int sex) {
		if (mUinfo != null) {
			mUinfo.sex = sex;
		}
		// The new sex is saved locally and sent through LoginService before locating begins.
		DBService.getInstance().getBuddyTable().addBuddy(mUinfo);
		LoginService.getInstance().changeSex(mUinfo.sex);
		if (NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE) {
			PopupUI.getInstance().showToast(this,
					getString(R.string.str_net_broken), Toast.LENGTH_SHORT);
			mUserCount = CityService.getInstance()
					.getUsers(mFilterSex, mFilterAge).size();
			// Offline, this falls back to the unfiltered cache, as the first-focus path does.
			updateUsers(FILTER_SEX_ALL, FILTER_AGE_ALL);
			mHasMore = false;
		} else {
			LbsService.getInstance().queryLocation();
			mllProgress.setVisibility(View.VISIBLE);
		}
	}

	private void clearCityUserMessage() {
		// Clears the city-user messages held by LoginService for the current uid.
		LoginService.getInstance().clearCityUserMessage(mUid);
	}

}
