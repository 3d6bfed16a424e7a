/*
 * Keeps ProtoGame entries in the order they are added, with no duplicate check or sorting, and
 * serves them to a list view by position.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoGame;

import java.util.ArrayList;
import java.util.List;

public class GameListModel {

	private ArrayList<ProtoGame> mGames = new ArrayList<ProtoGame>();

	public GameListModel() {
		
	}
	
	public void addGame(ProtoGame item) {
		mGames.add(item);
	}

	public void addGame(ProtoGame[] items) {
		for(int i = 0; i < items.length; i++) {
			ProtoGame info = items[i];
			mGames.add(info);
		}
	}

	public void addGames(List<ProtoGame> items) {
		if(items == null || items.size() == 0) {
			return;
		}

		for(int i = 0; i < items.size(); i++) {
			ProtoGame info = items.get(i);
			mGames.add(info);
		}
	}

	public void deleteGame(int pos) {		
		if(pos >= 0 && pos < mGames.size()) {
			mGames.remove(pos);
		}
	}

	/**
	 * Removes only the first game with this id and then breaks at once, so the loop never
	 * continues over the changed list.
	 */
	public void deleteGame(long gameid) {	
		for(ProtoGame game: mGames) {
			if(game.gameid == gameid) {
				mGames.remove(game);
				break;
			}
		}
	}

	public void clearGames() {
		mGames.clear();
	}

	public int size() {
		return mGames.size();
	}

	/**
	 * Returns null for an index at or past the end.
	 */
	public ProtoGame getListItem(int index) {
		return index < mGames.size() ? mGames.get(index) : null;
	}

	public boolean isEmpty() {
		return mGames.size() == 0 ? true : false;
	}

}
