/*
 * Holds scene IDs, screen and digit-texture sizes and save-file version stamps, plus two quest
 * rules: the number of quest slots and the number of enemies per quest.
 */
package com.lorrobex.stabwars;

public class GameConst {
	public static final int SCENE_ID_TITLE = 0; // タイトル
	public static final int SCENE_ID_SELECT_QUEST = 1; // クエスト選択
	public static final int SCENE_ID_PLAY = 2; // プレイ中
	public static final int SCENE_ID_GAME_OVER = 3; // ゲームオーバー
	public static final int SCENE_ID_GAME_CLEAR = 4; // ゲームクリア

	public static final float XHDPI_HEIGHT = 1280f;
	public static final float NUMBER_TEXWIDTH_ONE = 51.0f;
	public static final float NUMBER_TEXHEIGHT_ONE = 64.0f;
	public static final float NUMBER_TEXWIDTH_ALL = 256.0f;
	public static final float NUMBER_TEXHEIGHT_ALL = 256.0f;

	public static final float AD_HEIGHT = 150.0f;
	
	public static final long SAVE_DATA_VERSION_20130821 = 20130821;
	public static final long SAVE_DATA_VERSION_20160906 = 20160906;
	public static final long SAVE_DATA_VERSION_NEW = SAVE_DATA_VERSION_20160906;
	
	public static int getQuestIDMax() {
		int questMax;
		
		// The quest count follows SAVE_DATA_VERSION_NEW, which is 20160906, so this returns 50;
		// the 20130821 case gives 30. PlayLog sizes its score array and file layout from this
		// value.
		switch ((int) SAVE_DATA_VERSION_NEW) {
		case (int)SAVE_DATA_VERSION_20130821:
			questMax = 30;
			break;
		default:
			questMax = 50;
			break;
		}
		
		return questMax;
	}
	

	public static int getEnemyMax(int questID) {
		// Quest 0 has one enemy, and quest 9 has ten.
		return questID + 1;
	}
}
