/*
 * Lists the calendar entries of the user whose uid arrives as the "uid" extra, reading them from
 * the calendar table into a CalendarListModel shown through CalendarListAdapter. Each resume
 * reloads the list. Tapping an entry opens CalendarEditActivity for that entry's uuid, and the
 * list reloads again when the editor returns the matching result with a "refresh" flag.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.adapter.CalendarListAdapter;
import com.lorneza.db.DBService;
import com.lorneza.model.CalendarItem;
import com.lorneza.model.CalendarListModel;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

public class BuddyCalendarActivity extends BaseActivity {
	/**
	 * Used both as the request code when opening the editor and as the result code that
	 * onActivityResult expects back.
	 */
	private final int RESULT_EDIT_DEL = 1;
    private CalendarListModel mModel;
	private ListView mListItems = null;
	private CalendarListAdapter mAdapter = null;
	private int mUid = 0;
	private TopcallActionBar mActionBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_calendar_list);

		initActionBar();
		
		mListItems = (ListView) findViewById(R.id.list_calendar);
		mModel = new CalendarListModel();
		mAdapter = new CalendarListAdapter(this, mModel);
		mListItems.setAdapter(mAdapter);

		mListItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				CalendarListAdapter.ViewHolder holder = (CalendarListAdapter.ViewHolder)view.getTag();
				// Each entry's uuid is carried as the tag of the nickname view in the row holder.
				String uuid = (String) holder.mTvNick.getTag();
				onListItemClick(uuid);
			}
		});
		
		mUid = getIntent().getIntExtra("uid", 0);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_BUDDY_CALENDAR_LIST);
		UIService.getInstance().setCalendarListActivity(this);
		mActionBar.setTitle(R.string.str_calendar);
		updateView();
	}
	
	private void initActionBar()
	{
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener()
		{
			public void onActionClicked(View view, int action)
			{
				onActionItemClick(view, action);
			}
		});
	}
	
	private void onActionItemClick(View view, int action)
	{
		switch(action)
		{
			case TopcallActionBar.HOME:
				finish();
				break;
		}
	}	

	private void updateView()
	{
		// With no uid extra, mUid stays 0 and the list is left as it is. Otherwise the model is
		// cleared before refilling, so rows are not duplicated across resumes.
		if(mUid != 0)
		{
			mModel.clearAll();
			ArrayList<CalendarItem> calendars = 
					DBService.getInstance().getCalendarTable().getCalendars(mUid);
			mModel.addCalendar(calendars);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		UIService.getInstance().setCalendarListActivity(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_EDIT_DEL)
		{
			// Only a result code of RESULT_EDIT_DEL with "refresh" set to true reloads here.
			// onResume also reloads when this screen returns to the front.
			boolean refresh = data.getBooleanExtra("refresh", false);
			if(refresh)
			{
				updateView();
			}
		}
	}
	
	
	
	private void onBtnAdd() 
	{
		Intent intent = new Intent(this, CalendarEditActivity.class);
		intent.putExtra("uid", mUid);
		// An empty uuid is passed in place of an entry id, and the editor is started without a
		// result request, unlike onListItemClick.
		intent.putExtra("uuid", "");
		startActivity(intent);	
	}

	private void onListItemClick(String uuid) {
		Intent intent = new Intent(this, CalendarEditActivity.class);
		intent.putExtra("uid", mUid);
		intent.putExtra("uuid", uuid);
		startActivityForResult(intent, RESULT_EDIT_DEL);
	}
}
