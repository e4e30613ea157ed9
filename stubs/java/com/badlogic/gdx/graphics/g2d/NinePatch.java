// Stand-in for libGDX's NinePatch: a region stretched around its fixed borders; keeps them and draws nothing.
package com.badlogic.gdx.graphics.g2d;

public class NinePatch {
	final TextureRegion region;
	final int left;
	final int right;
	final int top;
	final int bottom;

	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
	}
}
