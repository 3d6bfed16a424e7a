/*
 * Creates or edits one calendar entry for a peer and saves it through DBService. An empty "uuid"
 * extra means a new entry with a rounded-up default time; otherwise the entry is loaded from the
 * calendar table and its starting time is kept for deletion. The date and time pickers change the
 * entry's Calendar in place, and updateView reformats the buttons. Save writes the entry,
 * schedules new entries through LoginService and marks the call log dirty. Both Save and Delete
 * return RESULT_OK with a "refresh" extra.
 */
package com.lorneza.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddCalendarTask;
import com.lorneza.login.LoginService;
import com.lorneza.model.CalendarItem;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.syrotix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class CalendarEditActivity extends BaseActivity{
    /**
     * Action-bar id for the Save menu item, matched in onActionItemClick.
     */
    private final int MENU_ID_SAVE = 100;
    private String mUuid = "";
    private EditText mEdit = null;
    private Button mBtnDate = null;
    private Button mBtnTime = null;
    private Button mBtnDelete = null;
    private CalendarItem mCalendarItem = null;
    private int mPeerUid = 0;
    /**
     * Captured once in onCreate, before any picker changes, so later edits do not alter it.
     */
    private long mStoredTimeMillis = 0;
    
    private TopcallActionBar mActionBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_calendar_edit);
        
        initActionBar();
        
        mUuid = getIntent().getStringExtra("uuid");
        mPeerUid = getIntent().getIntExtra("uid", 0);
        if(mUuid.isEmpty()){
            //new calendar
            mCalendarItem = new CalendarItem();
            mCalendarItem.peer = mPeerUid;
            mCalendarItem.dir = CalendarItem.DIR_OUT;
            mCalendarItem.status = CalendarItem.STATUS_NEW;
            mCalendarItem.calendar = Calendar.getInstance();
            //set time default
            int minutes = mCalendarItem.calendar.get(Calendar.MINUTE);
            // Rounds the current time up to the next half hour, then adds another half hour if
            // fewer than 15 minutes would remain. At :20 the gap is 10, which is under 15, so 40
            // is added and the time lands on the next :00. At :10 the gap is 20 and it lands on
            // :30. At exactly :00 or :30 the gap starts at 0, becomes 30, and lands on the next
            // :30 or :00. Seconds and milliseconds are left as they were.
            int addMint = 0;
            if(minutes >0 && minutes < 30){
                addMint = 30 - minutes;
            }
            else if(minutes > 30 && minutes < 60){
                addMint = 60 - minutes;
            }
            if(addMint < 15){
                addMint += 30;
            }
            mCalendarItem.calendar.add(Calendar.MINUTE, addMint);
        }
        else{
            mCalendarItem = DBService.getInstance().getCalendarTable().getCalendar(mUuid);
        }
        
        mStoredTimeMillis = mCalendarItem.calendar.getTimeInMillis();
        mEdit = (EditText)findViewById(R.id.edit_message);
        // A null message shows as empty text.
        mEdit.setText(mCalendarItem.msg != null ? mCalendarItem.msg : "");
        
        mBtnDate = (Button)findViewById(R.id.btn_date);
        mBtnDate.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBtnDateClick();
            }});
        
        mBtnTime = (Button)findViewById(R.id.btn_time);
        mBtnTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBtnTimeClick();
            }});
        
        mBtnDelete = (Button)findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBtnDeleteClick();
            }});
    }
    
    private void initActionBar(){
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener(){
            @Override
            public void onActionClicked(View view, int actionId) {
                onActionItemClick(view, actionId);
            }
        });
    }
    
    private void onActionItemClick(View view, int actionId){
        switch(actionId){
        case TopcallActionBar.HOME:
            finish();
            break;
        case MENU_ID_SAVE:
            onMenuFinish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        UIService.getInstance().setViewId(UIService.UI_VIEW_CALENDAR_EDIT);
        UIService.getInstance().setCalendarEditActivity(this);
        mActionBar.setTitle(getResources().getString(R.string.str_calendar));
        updateView();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        UIService.getInstance().setCalendarEditActivity(null);
    }
    
    private void updateView(){

        if(mCalendarItem != null){
            long dateMill = mCalendarItem.calendar.getTimeInMillis();
            Date date = new Date(dateMill);
            // The pattern gives a fixed 16-character string. The first 10 characters are the date
            // for the date button, and the 5 after the space at index 10 are the time for the time
            // button.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String strDate = sdf.format(date);
            mBtnDate.setText(strDate.substring(0, 10));
            mBtnTime.setText(strDate.substring(11));
        }
    }
    
    private void onBtnDateClick(){
        if(mCalendarItem != null){
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){

                @Override
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {
                    // Only year, month and day change; the time of day is kept. The picker's month
                    // is 0-based like Calendar.MONTH, so it is set unchanged.
                    mCalendarItem.calendar.set(Calendar.YEAR, year);
                    mCalendarItem.calendar.set(Calendar.MONTH, monthOfYear);
                    mCalendarItem.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateView();                    
                }}, mCalendarItem.calendar.get(Calendar.YEAR), mCalendarItem.calendar.get(Calendar.MONTH), mCalendarItem.calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    }
    
    private void onBtnTimeClick(){
        if(mCalendarItem != null){
            TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                        int minute) {
                    // Seconds and milliseconds are zeroed here, unlike in the default time, so a
                    // picked time is exact to the minute.
                    mCalendarItem.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mCalendarItem.calendar.set(Calendar.MINUTE, minute);
                    mCalendarItem.calendar.set(Calendar.SECOND, 0);
                    mCalendarItem.calendar.set(Calendar.MILLISECOND, 0);
                    updateView();
                }}, mCalendarItem.calendar.get(Calendar.HOUR_OF_DAY), mCalendarItem.calendar.get(Calendar.MINUTE), true);
            dialog.show();
        }
    }
    
    private void onBtnDeleteClick(){
        
        // Asks for confirmation first; nothing is removed unless the positive button is pressed.
        TopcallDialog dialog = new TopcallDialog(this, this.getWindow().getDecorView(), "", getResources().getString(R.string.str_delete_confirm), TopcallDialog.STYLE_GRAY_GREEN);
        dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener(){
            @Override
            public void onBtnClick(int btn) {
                switch(btn){
                // Button 0 confirms. It removes the entry, then its call-log rows matched by peer
                // and the entry's time in millis as loaded, then returns "refresh" to the caller.
                case TopcallDialog.ID_POSITIIVE_BTN:
                    //remove calendar
                    DBService.getInstance().getCalendarTable().removeCalendar(mUuid);
                    //remove calendar calllog
                    DBService.getInstance().getCallLogTable().removeCallList(mPeerUid, mStoredTimeMillis);
                    //send intent to update
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("refresh", true);
                    setResult(RESULT_OK, getIntent().putExtras(bundle));
                    finish();
                    break;
                default:
                    break;
                }
            }});
        dialog.show(true);
    }
    
    private void onMenuFinish(){
        // Emptiness is checked on the trimmed text, but the untrimmed text is what gets stored
        // below, so surrounding spaces are kept.
        String strMsg = mEdit.getText().toString().trim();
        if(0 == strMsg.length()){
            PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_calendar_msg_empty), Toast.LENGTH_SHORT);
            return;
        }
        
        if(mCalendarItem != null){
            mCalendarItem.msg = mEdit.getText().toString();
            // createdTs is reset to the current time on every save, for edits as well as new
            // entries.
            mCalendarItem.createdTs = Calendar.getInstance().getTimeInMillis();
        }
        
        if(mUuid.isEmpty()){
            //create and save
            mCalendarItem.uuid = UUID.randomUUID().toString();
            DBAddCalendarTask task = new DBAddCalendarTask(mCalendarItem);
            DBService.getInstance().post(task);
            //schedule to server
            LoginService.getInstance().schedule(mCalendarItem.uuid, mCalendarItem.peer, mCalendarItem.calendar.getTimeInMillis()
                , mCalendarItem.msg);
        }
        else{
            //save
            DBAddCalendarTask task = new DBAddCalendarTask(mCalendarItem);
            // Edits go through the same add task as new entries and are not passed to
            // LoginService.schedule.
            DBService.getInstance().post(task);
        }
        //mark call log as dirty
        DBService.getInstance().setCallLogDirty(true);
        //send intent to update
        Bundle bundle = new Bundle();
        // The caller receives RESULT_OK with "refresh" set to true, added to the original intent.
        // This is the same result the delete path sends.
        bundle.putBoolean("refresh", true);
        setResult(RESULT_OK, getIntent().putExtras(bundle));
        finish();
    }
}
