package com.lorrobex.stabwars;

/**
 * Three-component float vector; the operations write their result into this vector.
 */
public class MyVector3f {
	public float x;
	public float y;
	public float z;
	
	void init() {
		x = 0;
		y = 0;
		z = 0;
	}
	
	/**
	 * Either operand may be this vector, since each component is read only for its own result.
	 */
	void sub(MyVector3f _s1, MyVector3f _s2) {
		x = _s1.x - _s2.x;
		y = _s1.y - _s2.y;
		z = _s1.z - _s2.z;
	}
	
	/**
	 * Neither operand may be this vector, since components are overwritten while they are still read.
	 */
	void cross(MyVector3f _s1, MyVector3f _s2) {
		x = _s1.y * _s2.z - _s1.z * _s2.y;
		y = _s1.z * _s2.x - _s1.x * _s2.z;
		z = _s1.x * _s2.y - _s1.y * _s2.x;
	}
	
	void normalize() {
		// A zero-length vector gives 1 / 0 = Infinity here, so every component becomes NaN.
		float dd = 1.0f / (float)Math.sqrt(x * x + y * y + z * z);
		x *= dd;
		y *= dd;
		z *= dd;
	}
	
	// 内積
	float naiseki(MyVector3f _s) {
		return x * _s.x + y * _s.y + z * _s.z;
	}
	
};
