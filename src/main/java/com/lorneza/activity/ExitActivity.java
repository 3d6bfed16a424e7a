/*
 * Shuts the app down: onCreate stops TopcallService, finishes whichever of the main frame, group
 * list, splash and self info screens UIService still references, then finishes itself.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorneza.app.TopcallService;

public class ExitActivity extends BaseActivity {
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	//stop Services
	Intent service = new Intent(this, TopcallService.class);
	stopService(service);
	
	//stop Activities
	MainFrame mainFrame = UIService.getInstance().getMainFrame();
	if(mainFrame != null) mainFrame.finish();
	GroupListActivity groupList = UIService.getInstance().getGroupListActivity();
	if(groupList != null) groupList.finish();
	SplashActivity splash = UIService.getInstance().getSplashActivity();
	if(splash != null) splash.finish();
	SelfInfoActivity mineInfo = UIService.getInstance().getSelfInfoActivity();
	if(mineInfo != null) mineInfo.finish();
	finish();
}
@Override
protected void onResume() {
	super.onResume();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	releaseAll();
	// System.exit(0) ends the whole process, so it runs only after releaseAll and super.onDestroy.
	System.exit(0);
}
}
