/*
 * Lists the user's own calendar entries from the local calendar table. updateView clears the
 * model, reloads every entry through DBService, and shows either the guide layout or the list. It
 * runs on every onResume and again when the edit screen returns with the refresh flag. Tapping a
 * row opens CalendarEditActivity for a result, passing the uuid and uid taken from the row's view
 * tags.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorneza.adapter.CalendarListAdapter;
import com.lorneza.db.DBService;
import com.lorneza.model.CalendarItem;
import com.lorneza.model.CalendarListModel;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

public class SelfCalendarActivity extends BaseActivity {
	/**
	 * Used as the request code when opening the editor, and compared with the result code in
	 * onActivityResult; both are 1.
	 */
	public final int RESULT_EDIT_DEL = 1;
	
	private ListView mList = null;
	private CalendarListAdapter mAdapter = null;
	private CalendarListModel mModel = null;
	private RelativeLayout mRlGuide = null;
	private TopcallActionBar mActionBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_calendar);

		initActionBar();
		
		mList = (ListView) findViewById(R.id.list_reserve);
	
		mModel = new CalendarListModel();
		mAdapter = new CalendarListAdapter(this, mModel);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's ViewHolder carries the uuid as a String tag on mTvNick and the uid as
				// an Integer tag on mImgPortrait. The casts throw ClassCastException if other
				// types are stored there.
				String uuid = (String)((CalendarListAdapter.ViewHolder)view.getTag()).mTvNick.getTag();
				int uid = (Integer)((CalendarListAdapter.ViewHolder)view.getTag()).mImgPortrait.getTag();
				onListItemClick(uuid, uid);
			}
		});
		
		mRlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
	}
	
	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
	}
	
	/**
	 * Only the bar's HOME action does anything, closing the screen; other ids fall through.
	 */
	private void onActionItemClick(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		
		default:
			break;	
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_CALENDAR_LIST);
		UIService.getInstance().setSelfReserveActivity(this);
		updateView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfReserveActivity(null);
	}
	
	private void updateView() {
		// Clearing before reloading makes every refresh replace the list instead of appending to
		// it.
		mModel.clearAll();
		// The title is set here because updateView runs on every resume as well as after an edit.
		this.mActionBar.setTitle(R.string.str_self_calendar);
		
		ArrayList<CalendarItem> calendarItems = DBService.getInstance().getCalendarTable().getCalendars();
		// With zero entries the guide is shown and the adapter is not notified, even though the
		// model was already cleared above.
		if (calendarItems.size() == 0) {
			mRlGuide.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
		else {
			mRlGuide.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			mModel.addCalendar(calendarItems);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item.getItemId();
		switch (id) {
		// The platform's home id also closes the screen, next to the custom bar's HOME action.
		case android.R.id.home:
			finish();
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void onListItemClick(String uuid, int uid) {
		Intent reserveEdit = new Intent(SelfCalendarActivity.this, CalendarEditActivity.class);
		reserveEdit.putExtra("uid", uid);
		reserveEdit.putExtra("uuid", uuid);
		
		this.startActivityForResult(reserveEdit, RESULT_EDIT_DEL);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. An editor that returns 1 with "refresh" set to true
		// causes a reload; any other result leaves the list until the next onResume.
		if (resultCode == RESULT_EDIT_DEL) {
			boolean refresh = data.getBooleanExtra("refresh", false);
			if (refresh) {
				updateView();
			}
		}
	}
}
