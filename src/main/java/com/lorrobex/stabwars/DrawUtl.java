/*
 * Draws a non-negative integer with one digit sprite: the ones digit goes at the given position,
 * and each higher digit is drawn numberwidth further left. Each digit takes its cell from a
 * texture of two rows of five, with 0–4 on the first row and 5–9 on the second. drawNumberGL3_keta
 * also keeps drawing zeros while keta counts down. The sprite's fields are overwritten, so it ends
 * at the leftmost digit.
 */
package com.lorrobex.stabwars;

import javax.microedition.khronos.opengles.GL10;

public class DrawUtl {

	////////////////////////////////////////////////////////////////////////////
	/**
	 * @brief 数字描画(文字数に応じて描画数を変更、桁数は特定しない)
	 */
	static public void drawNumberGL3_normal (	GL10 gl, 
										SampleSprite numberImg, 
										long number,
										float posx, float posy,
										float numberwidth, float numberTexWidth,
										float numberTexHeight) {
		//------------------------------------------
		// 右の位から順に取り出し
		//------------------------------------------
		long number_one;
		// The ones digit is drawn before any loop test, so 0 still shows as a single 0.
		number_one = number % 10;
		numberImg.pos_x = posx;
		numberImg.pos_y = posy;
		// The column is digit mod 5 and the row is 1 plus digit div 5, negated; e.g. digit 7 with
		// a 51×64 cell gives texX 102 and texY −128.
		numberImg.texX = (int)(numberTexWidth * (number_one % 5));
		numberImg.texY = (int)(-numberTexHeight * (1 + number_one / 5));
		numberImg.draw(gl);
		
		// Drops the digit just drawn; the loop runs only while higher digits remain.
		number /= 10;

		for (; number > 0; ) {
			//------------------------------------------
			// 値を求め、次の位に移動
			//------------------------------------------
			number_one = number % 10;
			number /= 10;
	
			//------------------------------------------
			// 一桁表示
			//------------------------------------------
			numberImg.pos_x = numberImg.pos_x - numberwidth;
			numberImg.texX = (int)(numberTexWidth * (number_one % 5));
			numberImg.texY = (int)(-numberTexHeight * (1 + number_one / 5));
			numberImg.draw(gl);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * @brief 数字描画(文字数に応じて描画数を変更、指定桁数に満たない分は0で埋める)
	 */
	static public void drawNumberGL3_keta (	GL10 gl, 
										SampleSprite numberImg, 
										long number,
										float posx, float posy,
										float numberwidth, float numberTexWidth,
										float numberTexHeight,
										int keta) {
		//------------------------------------------
		// 右の位から順に取り出し
		//------------------------------------------
		long number_one;
		number_one = number % 10;
		numberImg.pos_x = posx;
		numberImg.pos_y = posy;
		numberImg.texX = (int)(numberTexWidth * (number_one % 5));
		numberImg.texY = (int)(-numberTexHeight * (1 + number_one / 5));
		numberImg.draw(gl);
		
		number /= 10;

		// Trace with 42 and keta 5: 2 is drawn above, then 4, then zeros while the pre-decremented
		// keta stays above 1, giving 0042; keta of 1 or less behaves like drawNumberGL3_normal.
		for (; --keta > 0 || number > 0; ) {
			//------------------------------------------
			// 値を求め、次の位に移動
			//------------------------------------------
			number_one = number % 10;
			number /= 10;
	
			//------------------------------------------
			// 一桁表示
			//------------------------------------------
			numberImg.pos_x = numberImg.pos_x - numberwidth;
			numberImg.texX = (int)(numberTexWidth * (number_one % 5));
			numberImg.texY = (int)(-numberTexHeight * (1 + number_one / 5));
			numberImg.draw(gl);
		}
	}
}
