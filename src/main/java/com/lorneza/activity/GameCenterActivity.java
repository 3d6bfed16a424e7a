/*
 * Lists the games held by GameService and opens GamePlayActivity when one is tapped. The list is
 * rebuilt on every resume: updateView clears GameListModel, adds the current games and notifies
 * GameListAdapter, which shares that model. The activity registers itself with UIService on resume
 * and unregisters on destroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.adapter.GameListAdapter;
import com.lorneza.game.GameService;
import com.lorneza.model.GameListModel;
import com.lorneza.protobase.ProtoGame;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

public class GameCenterActivity extends BaseActivity {
	
	private TopcallActionBar mActionBar 	= null;
	private GameListAdapter mAdapter 		= null;
	private GameListModel mModel			= null;
	private ListView mListGames 			= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_game_center);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mListGames = (ListView) findViewById(R.id.lv_games);
		
		mModel = new GameListModel();
		mAdapter = new GameListAdapter(this, mModel);
		mListGames.setAdapter(mAdapter);		
		mListGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				onGameClick(pos);
			}
		});
		
	}
	
    @Override
    public void onResume() {
        super.onResume();
        UIService.getInstance().setViewId(UIService.UI_VIEW_GAME_CENTER);
        UIService.getInstance().setGameCenterActivity(this);
        updateView();
    } 

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIService.getInstance().setGameCenterActivity(null);
    }
    
	private void updateView() {
		
		mActionBar.setTitle(R.string.str_fun_game);
		
		// Clearing first keeps repeated resumes from adding the same games twice.
		mModel.clearGames();
		ArrayList<ProtoGame> games = GameService.getInstance().getGames();
		mModel.addGames(games);
		mAdapter.notifyDataSetChanged();
	}
	
	private void onGameClick(int pos) {
		// The item is read from the adapter at the tapped position; a null item opens nothing.
		ProtoGame game = (ProtoGame) mAdapter.getItem(pos);
		if (game != null) {
			// every game currently opens the bundled dice page
			Intent intent = new Intent(this, GamePlayActivity.class);
			intent.putExtra("url", "file:///android_asset/dice.html");
			startActivity(intent);
		}
	}
}
