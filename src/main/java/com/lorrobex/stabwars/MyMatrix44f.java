/*
 * Stores a 4×4 float matrix in a flat 16-element array, with element (g, r) at index g*4 + r, and
 * starts as the identity. add, sub and mult overwrite this matrix with a result built from two
 * others, while tenchiRot and scaleRot touch only the upper-left 3×3 block.
 */
package com.lorrobex.stabwars;

public class MyMatrix44f {
	final int NUM_G = 4;
	final int NUM_R = 4;
	final int NUM_ALL = NUM_G * NUM_R;
	
	public float[] m;
	
	MyMatrix44f() {
		m = new float[NUM_ALL];
		init();
	}
	
	void init() {
		for (int g = 0; g < NUM_G; g++) {
			for (int r = 0; r < NUM_R; r++){
				if (g == r) {
					m[g * NUM_G + r] = 1;
				} else {
					m[g * NUM_G + r] = 0;
				}
			}
		}
	}
	float val(int g, int r) {
		return m[(g * NUM_G + r)];
	}
	
	void add(MyMatrix44f _s1, MyMatrix44f _s2) {
		for (int i = 0; i < NUM_ALL; i++) {
			m[i] = _s1.m[i] + _s2.m[i];
		}
	}

	void sub(MyMatrix44f _s1, MyMatrix44f _s2) {
		for (int i = 0; i < NUM_ALL; i++) {
			m[i] = _s1.m[i] - _s2.m[i];
		}
	}

	void mult(MyMatrix44f _s1, MyMatrix44f _s2) {
		
		for (int g = 0; g < NUM_G; g++) {
			for (int r = 0; r < NUM_R; r++) {
				m[g * NUM_G + r] = 0;
				// Each sum is built in m as it goes, so s1 and s2 must be objects other than this.
				for (int d = 0; d < NUM_G; d++) {
					m[g * NUM_G + r] += _s1.val(g, d) * _s2.val(d, r);
				}
			}
		}
	}
	
	// 回転部分(3x3)を転置してコピー
	void tenchiRot(MyMatrix44f _s) {
		for (int g = 0; g < 3; g++) {
			for (int r = 0; r < 3; r++){
				m[g * NUM_G + r] = _s.val(r, g);
			}
		}
	};
	
	void scaleRot(float scale) {
		for (int g = 0; g < 3; g++) {
			for (int r = 0; r < 3; r++){
				m[g * NUM_G + r] *= scale;
			}
		}
	}
	
};
