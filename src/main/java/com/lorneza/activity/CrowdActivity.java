/*
 * Lets the user type a four-digit code on an on-screen keypad, joins a crowd of users entering the
 * same code, and lists its members. Joining needs two inputs that arrive in either order: the
 * code, complete after the fourth digit, and the city, delivered from LbsService to onGetCityRes.
 * joinCrowd is called from both paths and proceeds only once both flags are set. Replies arrive
 * through the public callbacks onCrowdRefresh, refreshBuddyStatus and onCrowdFailed while the
 * activity is registered with UIService. Two BaseActivity timers bound the session: one warns when
 * no member list arrives within five seconds, the other ends the crowd after ten minutes.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorneza.adapter.CrowdBuddyListAdapter;
import com.lorneza.adapter.CrowdGridViewAdapter;
import com.lorneza.crowd.CrowdService;
import com.lorneza.db.DBService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CrowdActivity extends BaseActivity {

	/**
	 * Timer ids passed to addTimer, deleteTimer and onTimer; the entry timer is cancelled by
	 * onCrowdRefresh, the finish timer closes the session.
	 */
	private static final int ID_TIMER_ENTRY_CROWD = 0;
	private static final int ID_TIMER_FINISH_CROWD = 1;

	private ListView mListView = null;

	public GridView mGridView = null;
	private CrowdGridViewAdapter mGridViewAdapter = null;

	private LinearLayout mLlDigitZone = null;
	private Button mImgFirstDigit = null;
	private Button mImgSecondDigit = null;
	private Button mImgThirdDigit = null;
	private Button mImgFourthDigit = null;

	private CrowdBuddyListAdapter mCrowdBuddyListAdapter = null;
	private RelativeLayout mRLtext = null;
	private ImageView mImgSeparator = null;

	/**
	 * Count of digits entered so far, from 0 to 4, moved in step with mInputDigits.
	 */
	private int mNumber = 0;
	private ArrayList<String> mInputDigits = null;

	private double mLot = 0;
	private double mLat = 0;

	private TopcallActionBar mActionBar = null;

	/**
	 * isGetCityReturn is set by onGetCityRes, isGetCode after the fourth digit; code holds the
	 * parsed crowd code once joinCrowd has run.
	 */
	boolean isGetCityReturn = false;
	boolean isGetCode = false;
	int code = 0;
	private String mCity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_crowd);

		/* * UI about narbar. */
		initActionBar();

		mInputDigits = new ArrayList<String>();

		mGridViewAdapter = new CrowdGridViewAdapter(this);
		initView();

		// The location query starts right away, so the city can arrive while the user is still
		// typing.
		getLocolCity();

		/* *initial UI. */
		mCrowdBuddyListAdapter = new CrowdBuddyListAdapter(this);
		mListView.setAdapter(mCrowdBuddyListAdapter);

		mImgSeparator = (ImageView) findViewById(R.id.img_crowd_separator);
		// The separator stays hidden until the keypad animation ends.
		mImgSeparator.setVisibility(View.GONE);
	}
	private void getLocolCity() {
		LbsService.getInstance().queryLocation();
		ProtoLog.log("CrowdActivity.getLocalCity()");
	}

	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View v, int id) {
				onActionItemClick(v, id);
			}
		});
	}

	private void onActionItemClick(View v, int id) {
		switch (id) {
		case TopcallActionBar.HOME:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_CROWD);
		UIService.getInstance().setCrowdActivity(this);
		mActionBar.setTitle(R.string.str_crowd);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Four entered digits mean a join was attempted, so the server is told this user leaves
		// crowd code.
		if (mNumber == 4) { // enter the crowd
			CrowdService.getInstance().sendLeave(code, ProtoMyInfo.getInstance().getUid());
			ProtoLog.log("CrowdActivity.onDestroy.sendLeave");
		}
		UIService.getInstance().setCrowdActivity(null);
		// Location queries are stopped here too, in case no city ever arrived.
		LbsService.getInstance().stopQueryLocation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		switch (item.getItemId()) {
		// The platform home id closes the screen, matching the action bar's HOME handling.
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	public void onCrowdRefresh(int code, ArrayList<ProtoUInfo> users) {

		// Any member list counts as a successful entry, so the five-second busy warning is
		// cancelled.
		deleteTimer(ID_TIMER_ENTRY_CROWD);

		String str = "" + code;
		for (int i = 0; i < users.size(); i++) {
			ProtoUInfo user = users.get(i);
			str += ", " + user.uid + ", " + user.nick;
			// move myself to the top of the list
			if (user.uid == ProtoMyInfo.getInstance().getUid()) {
				users.remove(i);
				users.add(0, user);
			}
		}

		// Every member is added with installed status; refreshBuddyStatus later marks the ones
		// already added.
		mCrowdBuddyListAdapter.addBuddies(users, CrowdBuddyListAdapter.BUDDY_STATUS_INSTALLED);
		mCrowdBuddyListAdapter.notifyDataSetChanged();

		ProtoLog.log("CrowdActivity.onCRowdRefresh, info=" + str + ", items.size=" + users.size());

	}

	/* initialize the view */
	private void initView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mLlDigitZone = (LinearLayout) findViewById(R.id.ll_digit_zone);
		mRLtext = (RelativeLayout) findViewById(R.id.rl_txt);
		mListView = (ListView) findViewById(R.id.list_result);
		mImgFirstDigit = (Button) findViewById(R.id.img_first_digit);
		mImgSecondDigit = (Button) findViewById(R.id.img_second_digit);
		mImgThirdDigit = (Button) findViewById(R.id.img_third_digit);
		mImgFourthDigit = (Button) findViewById(R.id.img_fourth_digit);

		/* *bind the data to the view and assign events. */
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Number keys and the back key are told apart by the adapter's view type; any
				// other cell is ignored.
				switch (mGridViewAdapter.getItemViewType(position)) {
				case CrowdGridViewAdapter.ITEM_TYPE_NUM:
					onKeyboardUp(position);
					break;
				case CrowdGridViewAdapter.ITEM_TYPE_BACK:
					onBackSpaceUp(v);
					break;
				default:
					break;
				}
			}
		});

	}

	/* *click keyboard. */
	public void onKeyboardUp(int position) {
		// The key label comes from the adapter's num array; a "backspace" label is skipped here
		// and handled by onBackSpaceUp.
		String num = mGridViewAdapter.num[position];
		if (!num.equals("backspace")) {
			mNumber++;
			// The new count picks the slot, so the first digit fills slot 1 and the fourth fills
			// slot 4.
			switch (mNumber) {
			case 1:
				mImgFirstDigit.setText(num);
				break;
			case 2:
				mImgSecondDigit.setText(num);
				break;
			case 3:
				mImgThirdDigit.setText(num);
				break;
			case 4:
				mImgFourthDigit.setText(num);
				break;
			}

			mInputDigits.add(num);

			// The fourth digit completes the code: the busy timer starts at 5000 ms and joinCrowd
			// runs, though it waits if the city is still unknown.
			if (mNumber >= 4) {
				isGetCode = true;
				addTimer(ID_TIMER_ENTRY_CROWD, 1000 * 5, false);
				joinCrowd();
				DisplayMetrics dm = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				// The digit row slides up by 60 density-independent pixels, for example 120 px on
				// a display with density 2.0.
				TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, 0 - (60 * density));  //-60
				animation.setDuration(250);
				// setFillAfter keeps the row at its moved position after the 250 ms run instead of
				// snapping back.
				animation.setFillAfter(true);
				// The keypad and hint text disappear at once; the list only appears when the
				// animation ends.
				mGridView.setVisibility(View.GONE);
				mRLtext.setVisibility(View.GONE);

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mImgSeparator.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						
						mImgSeparator.setVisibility(View.VISIBLE);
						
						//SET myInfo
						ProtoUInfo myInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
						ProtoLog.log("CrowdActivity.onKeyBoardUp,mCrowdBuddyListAdapter.addBuddy=myInfo,uid=" + myInfo.uid + ",nick=" + myInfo.nick + ",addr=" + myInfo.address);
						mCrowdBuddyListAdapter.addBuddy(myInfo, CrowdBuddyListAdapter.BUDDY_STATUS_INSTALLED);
					}
				});
				mLlDigitZone.setAnimation(animation);

			}
		}
	}

	/* *click the delete button. */
	private void onBackSpaceUp(View view) {
		// Once all four digits are in, the code is locked and backspace does nothing.
		if (mInputDigits.size() >= 4) {
			return;
		}

		if (mNumber > 0 && mNumber < 4) {
			switch (mNumber) {
			// The slot of the last digit is cleared, for example a count of 2 clears the second
			// slot, then the count and the digit list both shrink by one.
			case 1:
				mImgFirstDigit.setText("");
				break;
			case 2:
				mImgSecondDigit.setText("");
				break;
			case 3:
				mImgThirdDigit.setText("");
				break;
			case 4:
				mImgFourthDigit.setText("");
				break;
			}

			mNumber--;
			mInputDigits.remove(mInputDigits.size() - 1);
		}
	}

	/* *join the crowd once both the city and the code are known. */
	private void joinCrowd() {

		// Both the city and the complete code are required; whichever arrives second triggers the
		// actual join.
		if (!(isGetCityReturn && isGetCode)) {
			return;
		}

		String number = "";
		// The digits are joined in entry order, for example 0, 4, 2 and 7 give "0427", which
		// parseInt turns into 427.
		for (int i = 0; i < mInputDigits.size(); i++) {
			number += mInputDigits.get(i);
		}

		this.code = Integer.parseInt(number); // get the code
		int uid = ProtoMyInfo.getInstance().getUid();
		String nick = "";
		// With no own record in the buddy table the nick is sent empty.
		ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (info != null) {
			nick = info.nick;
		}

		// The session is limited to 1000 * 60 * 10 ms, that is ten minutes, after which onTimer
		// sends the leave.
		addTimer(ID_TIMER_FINISH_CROWD, 1000 * 60 * 10, false);
		CrowdService.getInstance().init(code);
		// The request carries code, uid, nick, the two coordinate fields as strings and the city
		// from onGetCityRes.
		LoginService.getInstance().startCrowd(code, uid, nick, Double.toString(mLot), Double.toString(mLat),mCity);
	}

	@Override
	public void onTimer(int id) {
		super.onTimer(id);

		switch (id) {
		case ID_TIMER_ENTRY_CROWD:
			// No member list arrived in five seconds, so the user is told the service is busy.
			PopupUI.getInstance().showToast(this, getString(R.string.str_service_busy), Toast.LENGTH_LONG);
			deleteTimer(ID_TIMER_ENTRY_CROWD);
			break;
		case ID_TIMER_FINISH_CROWD:
			ProtoLog.log("CrowdActivity.onTimer,stop to push crowd buddy,code="+ code);
			// After ten minutes the time-out view is shown and the server is told this user leaves
			// the crowd.
			findViewById(R.id.rl_crowd_time_out).setVisibility(View.VISIBLE);
			deleteTimer(ID_TIMER_FINISH_CROWD);
			CrowdService.getInstance().sendLeave(code, ProtoMyInfo.getInstance().getUid());
			break;
		}
	}

	public void onGetCityRes(String city) {

		// The city is stored and the flag set before joinCrowd, so a code entered earlier now
		// triggers the join.
		mCity = city;
		isGetCityReturn = true;
		joinCrowd();

		//update MyInfo mCity
		
		ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		// The own record's address is set on the object just read; the list row is updated
		// separately through refreshCity.
		info.address = mCity;
		mCrowdBuddyListAdapter.refreshCity(ProtoMyInfo.getInstance().getUid(), mCity);
		mCrowdBuddyListAdapter.notifyDataSetChanged();
		
		ProtoLog.log("CrowdActivity.onGetCityRes,mCity="+ mCity);
		// One city answer is enough, so location queries stop.
		LbsService.getInstance().stopQueryLocation();
	}

	public void refreshBuddyStatus(ArrayList<Integer> uids) {

		ProtoLog.log("CrowdAtivity.refreshBuddyStatus");
		for (int i = 0; i < uids.size(); i++) {
			// Each listed uid is shown as already added; the list is redrawn once after the loop.
			mCrowdBuddyListAdapter.refresh(uids.get(i), CrowdBuddyListAdapter.BUDDY_STATUS_ALREADY_ADDED);
		}
		mCrowdBuddyListAdapter.notifyDataSetChanged();
	}

	public void onCrowdFailed() {
		PopupUI.getInstance().showToast(this, getString(R.string.str_service_busy), Toast.LENGTH_LONG);
	}

	public void addBuddy(int uid, String nick, int peer, String pNick, int source) {
		
		// The invite goes to the server first, then a local invite record for the peer is stored
		// with the current time, status 3 and isnew 0.
		LoginService.getInstance().inviteBuddy(uid, nick, peer, pNick, source, "");
		
		ProtoInviteInfo si = new ProtoInviteInfo();
		si.uid = peer;
		si.stamp = Calendar.getInstance().getTimeInMillis();
		si.status = 3;
		si.isnew = 0;
		si.nick = pNick;
		si.source = source;
		DBService.getInstance().getBuddyNewTable().addBuddyNew(si);
		
		return;
	}

	public void updatePortrait() {
		// Portrait changes only need a redraw of the existing list rows.
		mCrowdBuddyListAdapter.notifyDataSetChanged();
	}

}
