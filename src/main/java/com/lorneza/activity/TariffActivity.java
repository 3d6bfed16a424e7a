/*
 * Shows a help screen whose mobile, unicom and telecom rows are each a link to a fixed tariff
 * page. onCreate loads the texts from resources, and getSpannableString makes every row a gray
 * link over its whole text. The activity registers itself with the UIService singleton on resume
 * and clears that entry on destroy. The action bar's HOME action closes it. The options-menu home
 * item also brings SelfInfoActivity forward with a fade before closing.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class TariffActivity extends BaseActivity
{
 	/**
 	 * Fixed targets handed to URLSpan; tapping a row opens its page through an ACTION_VIEW intent,
 	 * so it leaves this app.
 	 */
 	private static final String mobileUrl  = "http://www.10086.cn/fee/list/fee_list_1000010.html";
	private static final String unicomUrl  = "http://info.10010.com/database/3gindex/3gfee/A_plan.html";
	private static final String telecomUrl = "http://www.189.cn/";
	
	private TextView _tvTitle         = null;
	private TextView _tvLink          = null;
	private TextView _tvChinaMoblie   = null;
	private TextView _tvChinaUnicom   = null;
	private TextView _tvChinaTelecom  = null;
	
	private TopcallActionBar _actionBar = null;

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.view_tariff);
		
		// Runs right after setContentView, because the action bar is looked up in the inflated
		// layout.
		initActionBar();
		
		_tvTitle        = (TextView) findViewById(R.id.tv_title);//标题
		_tvLink         = (TextView) findViewById(R.id.tv_link_txt);
		_tvChinaMoblie  = (TextView) findViewById(R.id.tv_china_mobile);//中国移动
		_tvChinaUnicom  = (TextView) findViewById(R.id.tv_china_unicom);//中国联通
		_tvChinaTelecom = (TextView) findViewById(R.id.tv_china_telecom);//中国电信
		
	
		_tvLink.setText(getResources().getString(R.string.str_tariff_link_txt));
		
		String str = getResources().getString(R.string.str_china_mobile);
		_tvChinaMoblie.setText(getSpannableString(str, mobileUrl));//点击中国移动能直接跳转到相应页面 用自带浏览器跳转，而不是在tp程序内部跳转，下同
		// Without LinkMovementMethod the TextView does not dispatch taps to the URLSpan, so the
		// row would look like a link but do nothing; each of the three rows needs it.
		_tvChinaMoblie.setMovementMethod(LinkMovementMethod.getInstance());
		
		str = getResources().getString(R.string.str_china_unicom);
		_tvChinaUnicom.setText(getSpannableString(str, unicomUrl));//点击中国联通
		_tvChinaUnicom.setMovementMethod(LinkMovementMethod.getInstance());
		
		str = getResources().getString(R.string.str_china_telecom);
		_tvChinaTelecom.setText(getSpannableString(str, telecomUrl));//点击中国电信
		_tvChinaTelecom.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void  initActionBar()
	{
		_actionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        _actionBar.setActionListener(new TopcallActionBar.onActionListener(){
            public void onActionClicked(View view, int id)
            {
               // Other action ids are ignored.
               if (id == TopcallActionBar.HOME)
            	   finish();
            }
        });
	}
	
	public void onResume()
	{
		super.onResume();
		// Registered on each resume rather than once in onCreate, and cleared in onDestroy, so the
		// singleton refers to this instance only while it exists.
		UIService.getInstance().setTariffActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_TARIFF);
		// Set on every resume, so anything that changed the title while the screen was hidden is
		// overwritten.
		_actionBar.setTitle(R.string.str_question_answer);
	}
	
	@Override
	public void onDestroy() 
	{	
		// Cleared before super.onDestroy so the singleton drops this instance before teardown.
		UIService.getInstance().setTariffActivity(null);
		super.onDestroy();
	}
	
	private String getHelpContent()
	{
		String content = getResources().getString(R.string.str_q_and_a_1) + "\n" + 
						 getResources().getString(R.string.str_q_and_a_2) + "\n" +
						 getResources().getString(R.string.str_q_and_a_3) + "\n" +
						 getResources().getString(R.string.str_q_and_a_4) + 
						 getResources().getString(R.string.str_china_mobile) + 
						 getResources().getString(R.string.str_china_unicom) + 
						 getResources().getString(R.string.str_china_telecom);
		
		return content;
	}
	
	/**
	 * Both spans run from 0 to str.length(), so the whole text is one link; an empty string gives
	 * zero-length spans and shows nothing tappable. For a 4-character str both spans cover indexes
	 * 0 to 4.
	 */
	private SpannableString getSpannableString(String str, String url)
	{
		SpannableString sp = new SpannableString(str);
		
		int nStrStartIndex  = 0;
		int nStrLenght      = str.length();
		int nStrEndIndex    = nStrLenght;
			
		//设置特定字符串可点击
		sp.setSpan(new URLSpan(url), nStrStartIndex, nStrEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//设置特定文字是灰色的
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tariff_txt_gray)), nStrStartIndex, nStrEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
		return sp;
	}
	
	private SpannableString getContent()
	{
		String content = getHelpContent();
		SpannableString sp = new SpannableString(content);
		
		int nStrStartIndex = content.indexOf(getResources().getString(R.string.str_china_mobile));
		int nStrEndIndex   = content.indexOf(getResources().getString(R.string.str_china_unicom)) - 1;
		
		//设置中国移动可点击
		sp.setSpan(new URLSpan(mobileUrl), nStrStartIndex, nStrEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		nStrStartIndex = content.indexOf(getResources().getString(R.string.str_china_unicom));
		nStrEndIndex   = content.indexOf(getResources().getString(R.string.str_china_telecom)) - 1;
		
		//设置中国联通可点击
		sp.setSpan(new URLSpan(unicomUrl), nStrStartIndex, nStrEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		nStrStartIndex = content.indexOf(getResources().getString(R.string.str_china_telecom));
		nStrEndIndex   = content.length();
		
		//设置中国电信可点击
		sp.setSpan(new URLSpan(telecomUrl), nStrStartIndex, nStrEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sp;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		// Starts true so the home case reports the item as handled; every other id takes the
		// superclass result.
		boolean bResult = true;
		
		switch (item.getItemId()) 
		{
        case android.R.id.home:
        	// Brings SelfInfoActivity forward before finish, so that screen is shown rather than
        	// whatever lay under this one.
        	backToCallActivity();
        	finish();
             break;
         
        default:
        	bResult = super.onOptionsItemSelected(item);
	    	 break;
        }
		
		return bResult;
	}
	
	private void backToCallActivity()
	{
		Intent it = new Intent(this, SelfInfoActivity.class);
		// REORDER_TO_FRONT moves an existing SelfInfoActivity in the task to the top instead of
		// stacking a second copy; with none present a new one starts.
		it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(it);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
