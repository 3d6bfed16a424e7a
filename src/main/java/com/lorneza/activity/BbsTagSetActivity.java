/*
 * Screen for choosing up to three tags for a group. Ten built-in tags from resources and any the
 * user types are laid out as GroupTagItem chips across eight fixed rows, and tapping a chip adds
 * or removes its text in the selection. Saving joins the selected texts with commas and returns
 * them as the "tag" result extra. updateTag rebuilds every row from mTags and mSelecteds, so a
 * change to the tag list appears only after it runs.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.app.TopcallApplication;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.widget.GroupTagItem;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

public class BbsTagSetActivity extends BaseActivity implements GroupTagItem.OnItemSelectedListener {
	
	private EditText mTxtTag = null;
	private TextView mBtnAddTag = null;
	private TopcallActionBar mActionBar = null;
	private LinearLayout mLlTagRow1 = null;
	private LinearLayout mLlTagRow2 = null;
	private LinearLayout mLlTagRow3 = null;
	private LinearLayout mLlTagRow4 = null;
	private LinearLayout mLlTagRow5 = null;
	private LinearLayout mLlTagRow6 = null;
	private LinearLayout mLlTagRow7 = null;
	private LinearLayout mLlTagRow8 = null;
	/**
	 * Measured once in onCreate; it is the basis of the row width in updateTag.
	 */
	private int mScreenWidth = 0;
	/**
	 * 1-based row being filled while updateTag runs.
	 */
	private int mTagRows = 1;
	
	private final int MENU_ID_SAVE = 100;
	
	/**
	 * Every tag shown, in display order; addTag keeps out duplicates. mSelecteds holds the chosen
	 * texts, also without duplicates.
	 */
	private ArrayList<String> mTags = new ArrayList<String>();
	private ArrayList<String> mSelecteds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_group_tag_set);
		
		mScreenWidth = PhoneHelper.getPhoneWidth(TopcallApplication.context());
		
		initActionbar();
		initTagsLayout();
		
		mTxtTag = (EditText)findViewById(R.id.txt_tag);
		mBtnAddTag = (TextView)findViewById(R.id.btn_add);
		mBtnAddTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnAdd();
			}
		});
		
		initTags();
	}
	
	private void initActionbar(){
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		
		mActionBar.addMenu(getString(R.string.str_save)
				, MENU_ID_SAVE);
		
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View v, int actionId) {
				onActionItemClick(v, actionId);
			}
		});
	}
	
	private void initTagsLayout(){
		mLlTagRow1 = (LinearLayout)findViewById(R.id.ll_first_row);
		mLlTagRow2 = (LinearLayout)findViewById(R.id.ll_second_row);
		mLlTagRow3 = (LinearLayout)findViewById(R.id.ll_third_row);
		mLlTagRow4 = (LinearLayout)findViewById(R.id.ll_fourth_row);
		mLlTagRow5 = (LinearLayout)findViewById(R.id.ll_fifth_row);
		mLlTagRow6 = (LinearLayout)findViewById(R.id.ll_sixth_row);
		mLlTagRow7 = (LinearLayout)findViewById(R.id.ll_seventh_row);
		mLlTagRow8 = (LinearLayout)findViewById(R.id.ll_eighth_row);
	}
	
	/**
	 * Greedy wrapping: left is the room still free in the current row. With maxWidth 984 and tag
	 * widths 300, 400 and 350, the first tag leaves 684 and the second leaves 284. 284 is less
	 * than 350, so the third tag starts row 2 and leaves 634.
	 */
	private void updateTag(){
		
		mTagRows = 1;
		clearTags();
		
		int margin16dp = (int)getResources().getDimension(R.dimen.margin_16dp);
		int maxWidth = mScreenWidth - margin16dp*2;
		int left = maxWidth;
		for (int i=0; i<mTags.size(); i++) {
			String tagStr = mTags.get(i);
			GroupTagItem tag = new GroupTagItem(this);
			tag.setOnItemSelectedListener(this);
			boolean isSelected = isSelectdTag(tagStr);
			tag.setTagText(tagStr, isSelected);
			
			int tagWidth = getTagWidgetWidth(tagStr);
			LinearLayout llLayout = getTagLinearLayout(mTagRows);
			int cnt = llLayout.getChildCount();
			// The first tag of a row is always placed, even if it is wider than the whole row.
			if(cnt == 0){
				left = left - tagWidth;
				llLayout.addView(tag);
			}else{
				if(left < tagWidth){
					mTagRows++;
					left = maxWidth;
					// Row numbers above 8 map to row 1 in getTagLinearLayout.
					llLayout = getTagLinearLayout(mTagRows);
					llLayout.addView(tag);
					left = left - tagWidth;
				}else{
					left = left - tagWidth;
					llLayout.addView(tag);
				}
			}
		}
	}
	
	/**
	 * Linear scan; a null or empty tag is never treated as selected.
	 */
	private boolean isSelectdTag(String tag){
		if(tag == null || tag.isEmpty()){
			return false;
		}
		
		boolean find = false;
		for (int i=0; i<mSelecteds.size(); i++) {
			if(mSelecteds.get(i).equals(tag)){
				find = true;
				break;
			}
		}
		
		return find;
	}
	
	private void clearTags(){
		mLlTagRow1.removeAllViews();
		mLlTagRow2.removeAllViews();
		mLlTagRow3.removeAllViews();
		mLlTagRow4.removeAllViews();
		mLlTagRow5.removeAllViews();
		mLlTagRow6.removeAllViews();
		mLlTagRow7.removeAllViews();
		mLlTagRow8.removeAllViews();
	}
	
	private LinearLayout getTagLinearLayout(int row){
		LinearLayout llLayout;
		switch(row){
		case 1:
			llLayout = mLlTagRow1;
			break;
			
		case 2:
			llLayout = mLlTagRow2;
			break;
			
		case 3:
			llLayout = mLlTagRow3;
			break;
			
		case 4:
			llLayout = mLlTagRow4;
			break;
			
		case 5:
			llLayout = mLlTagRow5;
			break;
			
		case 6:
			llLayout = mLlTagRow6;
			break;
		
		case 7:
			llLayout = mLlTagRow7;
			break;
			
		case 8:
			llLayout = mLlTagRow8;
			break;
			
		default:
			llLayout = mLlTagRow1;
			break;
		}
		
		return llLayout;
	}
	
	/**
	 * Estimated chip width is one 16dp margin, plus 14dp padding on each side, plus the text width
	 * at text_size_14. With 48 px, 42 px and 120 px text, the result is 48 + 84 + 120 = 252.
	 */
	private int getTagWidgetWidth(String txt){
		int ret = 0;
		int margin16dp = (int)getResources().getDimension(R.dimen.margin_16dp);
		ret = ret + margin16dp;
		
		int padding = (int)getResources().getDimension(R.dimen.margin_14dp)*2;
		ret = ret + padding;
		
		int txtSize = DisplayHelper.calculateTextWidth(this, txt
				, (int)getResources().getDimension(R.dimen.text_size_14));
		ret = ret + txtSize;
		
		return ret;
	}
	
	private void onActionItemClick(View v, int actionId){
		switch(actionId){
		case TopcallActionBar.HOME:
			finish();
			break;
			
		case MENU_ID_SAVE:
			saveTag();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order: empty text, then length, then the selection count, then the total tag
	 * count. Only the first failure shows its toast.
	 */
	private void onBtnAdd(){
		
		String text = mTxtTag.getText().toString().trim();
		if(text == null || text.isEmpty()){
			Toast toast = Toast.makeText(this, R.string.str_alert_null_tag, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(mTxtTag.getText().length()>10){

			Toast toast = Toast.makeText(this, R.string.str_alert_null_tag, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(mSelecteds.size() >= 3){
			Toast toast = Toast.makeText(this, R.string.str_alert_tag_add_threshold, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(mTags.size() >= 20){
			Toast toast = Toast.makeText(this, R.string.str_alert_tag_threshold, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			addTag(text);
			mTxtTag.setText("");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		UIService.getInstance().setViewId(UIService.UI_VIEW_BBS_SET_TAG);
		UIService.getInstance().setBbsTagSetActivity(this);
		
		mActionBar.setTitle(R.string.str_group_tag);
	}
	
	@Override
	public void onDestroy(){

		super.onDestroy();
		
		UIService.getInstance().setBbsTagSetActivity(null);
	}
	
	@Override
	public void onItemSelected(View v, boolean selected) {

		// The chip text is read from the view's tag; a missing or empty tag is ignored.
		String tagStr = (String)v.getTag();
		if(tagStr == null || tagStr.isEmpty()){
			return;
		}
		
		if(selected){
			addSelected(tagStr);
		}else{
			removeSelected(tagStr);
		}
	}
	
	/**
	 * Chip taps are not capped in onItemSelected, so the limit is checked here. More than three
	 * selected shows a toast and keeps the screen open. For example, a selection of game and music
	 * becomes "game,music".
	 */
	public void saveTag(){
		
		int count = mSelecteds.size();
		if(count > 3){

			Toast toast = Toast.makeText(this, R.string.str_alert_tag_add_threshold, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			return;
		}

		String tag = "";

		for (int i=0; i<count; i++) {
			// Only the last item gets no trailing comma.
			if(i == mSelecteds.size()-1){
				tag = tag + mSelecteds.get(i);
			}else{
				tag = tag + mSelecteds.get(i) + ",";
			}
		}
		// With nothing selected the string stays empty and a toast is shown instead of a result.
		if(tag == null || tag.isEmpty()){
			Toast toast = Toast.makeText(this, getResources().getString(R.string.str_alert_null_tag), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("tag", tag);
			setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
			finish();
		}
	}
	
	/**
	 * Built-in tags in a fixed order, followed by the first layout pass.
	 */
	private void initTags(){
		mTags.add(getResources().getString(R.string.str_tag_sports));
		mTags.add(getResources().getString(R.string.str_tag_game));
		mTags.add(getResources().getString(R.string.str_tag_music));
		mTags.add(getResources().getString(R.string.str_tag_life));
		mTags.add(getResources().getString(R.string.str_tag_social));
		mTags.add(getResources().getString(R.string.str_tag_photography));
		mTags.add(getResources().getString(R.string.str_tag_travel));
		mTags.add(getResources().getString(R.string.str_tag_entertainment));
		mTags.add(getResources().getString(R.string.str_tag_happy_hour));
		mTags.add(getResources().getString(R.string.str_other));
		
		updateTag();
	}
	
	/**
	 * Text that already exists, built-in or typed, is neither added again nor selected.
	 */
	private void addTag(String tag){
		
		boolean find = false;
		for(int i=0; i<mTags.size(); i++){
			if(mTags.get(i).equals(tag)){
				find = true;
				break;
			}
		}
		 
		if(!find){
			mTags.add(tag);
			addSelected(tag);
			updateTag();
		}
	}
	
	/**
	 * Appends only if absent, so the list keeps its insertion order without duplicates.
	 */
	private void addSelected(String tag){
		
		boolean find = false;
		for(int i=0; i<mSelecteds.size(); i++){
			if(mSelecteds.get(i).equals(tag)){
				find = true;
				break;
			}
		}
		
		if(!find){
			mSelecteds.add(tag);
		}
	}
	
	/**
	 * Removes the first match; an absent tag does nothing.
	 */
	private void removeSelected(String tag){
		
		int pos = -1;
		for(int i=0; i<mSelecteds.size(); i++){
			if(mSelecteds.get(i).equals(tag)){
				pos = i;
				break;
			}
		}
		
		if(pos != -1){
			mSelecteds.remove(pos);
		}
	}
}
