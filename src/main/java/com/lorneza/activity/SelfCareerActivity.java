/*
 * Lets the user set a career, either typed in or picked from the career_list string array.
 * onCreate sets up the edit box and the list click handler and loads the array. onResume registers
 * the activity with UIService, fills the box once from the user's own buddy row, and attaches a
 * plain list adapter over mCareers. The public changeCareer copies the box text onto the own buddy
 * object when it differs.
 */
package com.lorneza.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

public class SelfCareerActivity extends BaseActivity {
	private String []mCareers = null;
    private EditText mTxtCareer = null;
    private ListView mListCareer = null;
    private boolean mCareerFilled = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_self_career);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        mTxtCareer = (EditText) findViewById(R.id.txt_self_career);
        mListCareer = (ListView)findViewById(R.id.list_career);
        mListCareer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The list position is used directly as an array index. With 5 careers only
				// positions 0 to 4 pass the check.
				if (pos >= 0 && pos <= mCareers.length - 1) {
					onCareerSelect(mCareers[pos]);
				}
			}
		});
        
        // Loading the array after the listener is set is fine, because clicks only come after
        // onResume attaches the adapter built from this array.
        mCareers = getResources().getStringArray(R.array.career_list);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_CAREER);
		UIService.getInstance().setSelfCareerActivity(this);
		getActionBar().setTitle(R.string.str_view_self_career);
		
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		// The stored career fills the edit box once, so text typed before leaving the screen is kept.
		if (!mCareerFilled && uinfo != null && uinfo.career != null) {
			mTxtCareer.setText(uinfo.career);
			mCareerFilled = true;
		}
		
		// The adapter is rebuilt from the same array on every resume.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mCareers);
		mListCareer.setAdapter(adapter);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	UIService.getInstance().setSelfCareerActivity(null);
    }

    /**
     * Requires an own buddy row, since uinfo.career is read without a null check. The new text is
     * only assigned to the returned ProtoUInfo object; this method makes no table write and no
     * server call.
     */
    public void changeCareer() {
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		String career = mTxtCareer.getText().toString();
		String old = uinfo.career;
		if (!career.equals(old)) {
			uinfo.career = career;
		}
	}
    
    /**
     * The parameter is named city but holds the picked career string. Picking a career replaces
     * whatever was typed in the box.
     */
    private void onCareerSelect(String city) {
    	mTxtCareer.setText(city);
    }
}
