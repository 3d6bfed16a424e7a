/*
 * Shows bulletin items from the local database in a list scrolled to its last row, with three
 * touch panels that open safety, tariff and feedback screens. onCreate wires the list, the action
 * bar, the bottom panel size and the touch handlers. onResume registers with UIService and
 * reloads. onPause posts DBClearOutLogUnreadTask with a fixed argument and DBSetBulletinReadTask.
 * Tapping a URL-type item opens its content in WebActivity.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorneza.adapter.BulletinAdapter;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBClearOutLogUnreadTask;
import com.lorneza.db.task.DBSetBulletinReadTask;
import com.lorneza.model.BulletinModel;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.util.PhoneHelper;
import com.lorneza.widget.BulletinBottomPanel;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class BulletinActivity extends BaseActivity{
    private ListView mList = null;
    private BulletinAdapter mAdapter = null;
    private BulletinModel mModel = null;
    private TopcallActionBar mActionBar = null;
    private BulletinBottomPanel mBottomPanel = null;
    
    private LinearLayout mLLSafety = null;
    private LinearLayout mLLQuestion = null;
    private LinearLayout mLLFeedback = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bulletin);
        initActionbar();
        
        mList = (ListView)findViewById(R.id.lv_content);
        mModel = new BulletinModel(this);
        mAdapter = new BulletinAdapter(this, mModel);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only the position is passed on; the model decides from it what kind of item was
                // tapped.
                onListItemClicked(position);
            }});
        
        mBottomPanel = (BulletinBottomPanel)findViewById(R.id.rl_bottom_panel);
        updateBottomPanel();
        
        mLLSafety = (LinearLayout)findViewById(R.id.ll_safety);
        mLLSafety.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchSafety(v, event);
            }});
        mLLQuestion = (LinearLayout)findViewById(R.id.ll_question);
        mLLQuestion.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchQuestion(v, event);
            }});
        mLLFeedback = (LinearLayout)findViewById(R.id.ll_feedback);
        mLLFeedback.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchFeedback(v, event);
            }});
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // The instance is set here and cleared to null in onDestroy, and the list is reloaded on
        // each resume.
        UIService.getInstance().setViewId(UIService.UI_VIEW_BULLETIN);
        UIService.getInstance().setBulletinActivity(this);
        
        mActionBar.setTitle(R.string.str_topcall_team);        
        updateView();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        UIService.getInstance().setBulletinActivity(null);
    }
    
    @Override
    public void onPause(){
        super.onPause();

        // Runs on every pause, not only on exit. Both tasks are posted each time the screen loses
        // the foreground, including when one of its own child screens opens.
        DBClearOutLogUnreadTask task = new DBClearOutLogUnreadTask(0x186a0);
        DBService.getInstance().post(task);
        
        DBSetBulletinReadTask task2 = new DBSetBulletinReadTask();
        DBService.getInstance().post(task2);
    }
    
    public void updateView(){
        // Bulletins arrive in a SparseArray and are passed whole to the model. An empty result
        // leaves the model unchanged.
        SparseArray<ProtoBulletinInfo> bulletins = DBService.getInstance().getBulletinTable().getBulletins();
        if(bulletins.size() > 0){
            mModel.addBulletins(bulletins);
        }
        // Jumps to the last row, using the adapter count as it stands before notifyDataSetChanged
        // below. With no rows, the index passed is -1.
        mList.setSelection(mAdapter.getCount() -1);
        mAdapter.notifyDataSetChanged();
    }
    
    private void initActionbar(){
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener(){

            @Override
            public void onActionClicked(View view, int actionId) {
                onActionItemClicked(view, actionId);                
            }});
    }
    
    private void onActionItemClicked(View view, int actionId){
        switch(actionId){
        case TopcallActionBar.HOME:
            finish();
            break;
        default:
            break;
        }
    }
    
    private void onListItemClicked(int position){
        // Only TYPE_URL items react; every other type falls to the default case and does nothing.
        int type = mModel.getItemType(position);
        switch (type) {
        case BulletinModel.TYPE_URL:
            openWebView(position);
            break;

        default:
            break;
        }
    }
    
    private void openWebView(int position){
        // For URL items the content field holds the address, which is passed to WebActivity under
        // the "url" key.
        String url = mModel.getItem(position).info.content;

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /**
     * Each of the three goto methods puts "from" set to "bulletin" in the intent and cross-fades.
     * Note that gotoQuestionActivity opens TariffActivity.
     */
    private void gotoSafetyAcitivity() {
        Intent intent = new Intent(this, SafetySettingActivity.class);
        intent.putExtra("from", "bulletin");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void gotoQuestionActivity() {
        Intent intent = new Intent(this, TariffActivity.class);
        intent.putExtra("from", "bulletin");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void gotoFeedBackActivity() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        intent.putExtra("from", "bulletin");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    private void updateBottomPanel(){
        // Width is the full display width in pixels, and height is 45dp converted to pixels with
        // PhoneHelper.dip2px. Both go to setInf alongside zero values.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = PhoneHelper.dip2px(this, 45);
        mBottomPanel.setInf(0.f,0.f,width,0.f,width,height);
    }
    
    /**
     * The row is tinted on ACTION_DOWN, and the tint is cleared on ACTION_UP or ACTION_CANCEL.
     * ACTION_UP also opens the screen, with no check of where the finger lifted. Returning true
     * for every event, including DOWN, is what makes the view receive the later UP and CANCEL.
     * onTouchQuestion and onTouchFeedback follow the same pattern.
     */
    private boolean onTouchSafety(View v, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLLSafety.setBackgroundColor(getResources().getColor(R.color.gportrait_bg));
            break;
        case MotionEvent.ACTION_UP:
            // Color 0 is fully transparent, which removes the highlight.
            mLLSafety.setBackgroundColor(0);
            gotoSafetyAcitivity();
            break;
        case MotionEvent.ACTION_CANCEL:
            mLLSafety.setBackgroundColor(0);
            break;
        }

        return true;
    }

    private boolean onTouchQuestion(View v, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLLQuestion.setBackgroundColor(getResources().getColor(R.color.gportrait_bg));
            break;
        case MotionEvent.ACTION_UP:
            mLLQuestion.setBackgroundColor(0);
            gotoQuestionActivity();
            break;
        case MotionEvent.ACTION_CANCEL:
            mLLQuestion.setBackgroundColor(0);
            break;
        }

        return true;
    }

    private boolean onTouchFeedback(View v, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLLFeedback.setBackgroundColor(getResources().getColor(R.color.gportrait_bg));
            break;
        case MotionEvent.ACTION_UP:
            mLLFeedback.setBackgroundColor(0);
            gotoFeedBackActivity();
            break;
        case MotionEvent.ACTION_CANCEL:
            mLLFeedback.setBackgroundColor(0);
            break;
        }

        return true;
    }
}
