/*
 * Lists app entries in a ListView through an AppListAdapter that reads from an AppListModel owned
 * by this activity. The model and adapter are created once in onCreate. updateView rebuilds the
 * list contents on each resume and then tells the adapter to refresh.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.lorneza.adapter.AppListAdapter;
import com.lorneza.model.AppListModel;
import com.lorneza.protobase.ProtoAppInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class AppCenterActivity extends BaseActivity {
	
	private TopcallActionBar mActionBar 	= null;
	private AppListAdapter mAdapter 		= null;
	private AppListModel mModel 			= null;
	private ListView mListApps 				= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_app_center);
		
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mListApps = (ListView)findViewById(R.id.lv_apps);
		
		mModel = new AppListModel();
		mAdapter = new AppListAdapter(this, mModel);
		mListApps.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}
	
	/**
	 * Runs on every resume and refills the model with three fixed entries.
	 */
	private void updateView() {
		mActionBar.setTitle(R.string.str_fun_apps);
		
		// Clearing first keeps repeated resumes from piling up duplicate entries; the three
		// entries differ only in appid.
		mModel.clearApps();
		ProtoAppInfo g1 = new ProtoAppInfo();
		g1.appid = 1;
		g1.name = "黑暗之光";
		g1.desc = "3D硬派格杀双端网游《黑暗之光》首部资料片“时空逆战”6月27日震撼上线！等级上限提升至100，带玩家走进凯撒、贞德的英雄年代！“披风镶嵌”玩法及“星宫秘境”活动，邀请十二星宫前来助阵。万众期待的跨服战即将打响，更有美女主播走进游戏与玩家亲密互动";
		mModel.addApp(g1);
		
		ProtoAppInfo g2 = new ProtoAppInfo();
		g2.appid = 2;
		g2.name = "黑暗之光";
		g2.desc = "3D硬派格杀双端网游《黑暗之光》首部资料片“时空逆战”6月27日震撼上线！等级上限提升至100，带玩家走进凯撒、贞德的英雄年代！“披风镶嵌”玩法及“星宫秘境”活动，邀请十二星宫前来助阵。万众期待的跨服战即将打响，更有美女主播走进游戏与玩家亲密互动";
		mModel.addApp(g2);
		
		ProtoAppInfo g3 = new ProtoAppInfo();
		g3.appid = 3;
		g3.name = "黑暗之光";
		g3.desc = "3D硬派格杀双端网游《黑暗之光》首部资料片“时空逆战”6月27日震撼上线！等级上限提升至100，带玩家走进凯撒、贞德的英雄年代！“披风镶嵌”玩法及“星宫秘境”活动，邀请十二星宫前来助阵。万众期待的跨服战即将打响，更有美女主播走进游戏与玩家亲密互动";
		mModel.addApp(g3);
		
		// The adapter is told that the data changed, so the ListView redraws from the rebuilt
		// model.
		mAdapter.notifyDataSetChanged();
	}
}
