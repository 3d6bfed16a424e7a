/*
 * Shows one page in a WebView with JavaScript enabled, taking the address from the "url" extra and
 * closing at once when that extra is absent. It registers itself with UIService on resume and
 * unregisters on destroy.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.syrotix.R;

public class GamePlayActivity extends BaseActivity {
	
	private WebView mWebView 	= null;
	private String mUrl 		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_game_play);
        
		mUrl = getIntent().getExtras().getString("url");
		// Without an address the screen finishes right away and the WebView is never set up or
		// loaded.
		if (mUrl == null) {
			finish();
			
		} else {		
			
			mWebView = (WebView) findViewById(R.id.wv_game);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(mUrl);
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        UIService.getInstance().setViewId(UIService.UI_VIEW_GAME_PLAY);
        UIService.getInstance().setGamePlayActivity(this);
        updateView();
    } 

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIService.getInstance().setGamePlayActivity(null);
    }
    
	private void updateView() {
		
	}
}
