// Stand-in for libGDX's Rectangle: an axis-aligned rectangle, edges included.
package com.badlogic.gdx.math;

public class Rectangle {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle() {
	}

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(float x, float y) {
		return this.x <= x && x <= this.x + width && this.y <= y && y <= this.y + height;
	}
}
