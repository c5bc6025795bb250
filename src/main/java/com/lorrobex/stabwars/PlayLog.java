/*
 * Keeps the best score for each quest in static memory and mirrors it to the app-private file
 * playlog.dat, as a long version stamp followed by one long per quest. init must run first,
 * because save and load use the stored Context. setQuestID picks the slot that logScore updates.
 * Every path through load ends by rewriting the file in the current layout.
 */
package com.lorrobex.stabwars;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class PlayLog {
	
	private static final String FILENAME_PLAYLOG = "playlog.dat";

	//------------------------------------------
	// コンテキスト
	//------------------------------------------
	private static Context mContext;

	public static int getQuestID() {
		return currentQuestID;
	}

	public static void setQuestID(int newQuestID) {
		currentQuestID = newQuestID;
	}

	private static int currentQuestID = 0;

	//------------------------------------------
	// 保存用のバージョン番号
	//------------------------------------------
	private static long saveDataVersion = GameConst.SAVE_DATA_VERSION_NEW;

	//------------------------------------------
	// クエストごとのスコア
	//------------------------------------------
	private static long bestScore[] = new long[GameConst.getQuestIDMax()];

	////////////////////////////////////////////////////////////////////////////
	// プレイログ初期化
	////////////////////////////////////////////////////////////////////////////
	static public void init(Context context) {
		mContext = context;
		resetScore();
		load();
	}
	
	////////////////////////////////////////////////////////////////////////////
	// スコア記録
	////////////////////////////////////////////////////////////////////////////
	static public void logScore(int score) {
		// 今まで出したスコアを越えていれば更新
		if (bestScore[currentQuestID] < score) {
			// Only a higher score replaces the stored one; the file is saved either way.
			bestScore[currentQuestID] = score;
		}
		
		// 保存
		save();
	}
	
	////////////////////////////////////////////////////////////////////////////
	// スコア取得
	////////////////////////////////////////////////////////////////////////////
	static public long getBestScore(int questID) {
		return bestScore[ questID ];
	}
	
	////////////////////////////////////////////////////////////////////////////
	// ログ保存
	////////////////////////////////////////////////////////////////////////////
	private static void save() {
		FileOutputStream fos = null;
		try {
			fos = mContext.openFileOutput(FILENAME_PLAYLOG, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			
			// バージョン番号添付
			saveDataVersion = GameConst.SAVE_DATA_VERSION_NEW;
			dos.writeLong( saveDataVersion );

			for (int questID = 0; questID < GameConst.getQuestIDMax(); questID++) {
				dos.writeLong( bestScore[questID] );
			}
			
			dos.flush();
			
			fos.close();
		} catch (IOException e) {
			// A failed write still closes the stream.
			try {
				if (fos != null) fos.close();
			} catch (IOException closeError) {
			}
		}

	}


	////////////////////////////////////////////////////////////////////////////
	// ログロード
	////////////////////////////////////////////////////////////////////////////
	private static void load() {
		FileInputStream fis;

		resetScore();
		
		// インプットストリーム取得
		try {
			// If the file is missing, the zeroed scores are saved, which creates it.
			fis = mContext.openFileInput(FILENAME_PLAYLOG);
		} catch (FileNotFoundException e) {
			// ファイルが無いので、とりあえず保存
			save();
			return;
		}
		
		try
		{
			DataInputStream dis = new DataInputStream(fis);
			long tempSaveDataVersion;

			// データ保存時のバージョン番号読み込み
			tempSaveDataVersion = dis.readLong();

			// Both known stamps read the same number of scores. Any other stamp skips reading and
			// leaves every score at zero, and the final save writes those zeros.
			switch( (int)(tempSaveDataVersion) ) {
			case (int)GameConst.SAVE_DATA_VERSION_20160906:
			case (int)GameConst.SAVE_DATA_VERSION_20130821:
				for(int questID = 0; questID < GameConst.getQuestIDMax(); questID++) {
					// A file holding fewer longs than the loop asks for makes readLong throw
					// EOFException. The catch below keeps the scores read so far and rewrites the
					// file.
					bestScore[questID] = dis.readLong();
				}
				break;
			}
			
			fis.close();
		}
		catch (Exception e) {
			try {
				fis.close();
			} catch (IOException closeError) {
			}
			// 読み込み失敗時は、普通に保存
			save();
			return;
		}
	
		// 最新のバージョン番号で保存し直す
		save();
	}

	
	////////////////////////////////////////////////////////////////////////////
	// スコアをリセット
	////////////////////////////////////////////////////////////////////////////
	static private void resetScore() {
		for (int questID = 0; questID < GameConst.getQuestIDMax(); questID++) {
			bestScore[questID] = 0;
		}
	}
}
