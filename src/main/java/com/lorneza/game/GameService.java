/*
 * Lazily creates one shared instance whose constructor fills a fixed list of three game entries.
 * getGames hands out that same list, so any change a caller makes to it is seen by every later
 * caller.
 */
package com.lorneza.game;

import com.lorneza.protobase.ProtoGame;

import java.util.ArrayList;

public class GameService {
	private static GameService sInstance = null;
	
	private ArrayList<ProtoGame> mGames = new ArrayList<ProtoGame>();
	

	public static GameService getInstance() {
		if (sInstance == null) {
			sInstance = new GameService();
		}
		return sInstance;
	}

	private GameService() {
		initGames();
	}

	/**
	 * Returns the live list held by the instance, not a copy.
	 */
	public ArrayList<ProtoGame> getGames() {
		return mGames;
	}

	/**
	 * Builds three entries with ids 1, 2 and 3 that carry the same name, url and description, so
	 * only gameid tells them apart.
	 */
	private void initGames() {
		ProtoGame g1 = new ProtoGame();
		g1.gameid = 1;
		g1.name = "黑暗之光";
		g1.url = "http://shouji.360tpcdn.com/140930/4f8ffcbb3a90041337a8a14783b5bb7c/com.syrotix_16.apk";
		g1.desc = "3D硬派格杀双端网游《黑暗之光》首部资料片“时空逆战”6月27日震撼上线！等级上限提升至100，带玩家走进凯撒、贞德的英雄年代！“披风镶嵌”玩法及“星宫秘境”活动，邀请十二星宫前来助阵。万众期待的跨服战即将打响，更有美女主播走进游戏与玩家亲密互动";
		mGames.add(g1);
		ProtoGame g2 = new ProtoGame();
		g2.gameid = 2;
		g2.name = "黑暗之光";
		g2.url = "http://shouji.360tpcdn.com/140930/4f8ffcbb3a90041337a8a14783b5bb7c/com.syrotix_16.apk";
		g2.desc = "3D硬派格杀双端网游《黑暗之光》首部资料片“时空逆战”6月27日震撼上线！等级上限提升至100，带玩家走进凯撒、贞德的英雄年代！“披风镶嵌”玩法及“星宫秘境”活动，邀请十二星宫前来助阵。万众期待的跨服战即将打响，更有美女主播走进游戏与玩家亲密互动";
		mGames.add(g2);
		ProtoGame g3 = new ProtoGame();
		g3.gameid = 3;
		g3.name = "黑暗之光";
		g3.url = "http://shouji.360tpcdn.com/140930/4f8ffcbb3a90041337a8a14783b5bb7c/com.syrotix_16.apk";
		g3.desc = "3D硬派格杀双端网游《黑暗之光》首部资料片“时空逆战”6月27日震撼上线！等级上限提升至100，带玩家走进凯撒、贞德的英雄年代！“披风镶嵌”玩法及“星宫秘境”活动，邀请十二星宫前来助阵。万众期待的跨服战即将打响，更有美女主播走进游戏与玩家亲密互动";
		mGames.add(g3);
	}
}
