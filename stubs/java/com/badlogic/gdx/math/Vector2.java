// Stand-in for libGDX's Vector2 (the older API with tmp()): a 2D vector.
package com.badlogic.gdx.math;

public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		return set(v.x, v.y);
	}

	/** A temporary copy of this vector, to work on without changing it. */
	public Vector2 tmp() {
		return new Vector2(x, y);
	}

	public Vector2 add(float x, float y) {
		return set(this.x + x, this.y + y);
	}

	public Vector2 sub(Vector2 v) {
		return set(x - v.x, y - v.y);
	}

	public float len2() {
		return x * x + y * y;
	}

	public float len() {
		return (float) Math.sqrt(len2());
	}

	public float dst(Vector2 v) {
		return tmp().sub(v).len();
	}

	/** Moves this vector the given fraction of the way to the target. */
	public Vector2 lerp(Vector2 target, float alpha) {
		return add((target.x - x) * alpha, (target.y - y) * alpha);
	}
}
