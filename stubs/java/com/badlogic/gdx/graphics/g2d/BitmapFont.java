// Stand-in for libGDX's BitmapFont: opens its font file, so a missing asset fails as on a device; draws nothing.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

public class BitmapFont {
	public enum HAlignment {
		LEFT, CENTER, RIGHT
	}

	final byte[] font;
	final TextureRegion region;

	public BitmapFont(FileHandle fontFile, TextureRegion region, boolean flip) {
		font = fontFile.readBytes();
		this.region = region;
	}

	public void setFixedWidthGlyphs(CharSequence glyphs) {
	}

	public void setColor(float r, float g, float b, float a) {
	}

	public void draw(SpriteBatch batch, CharSequence str, float x, float y) {
	}

	public void drawMultiLine(SpriteBatch batch, CharSequence str, float x, float y) {
	}

	public void drawMultiLine(SpriteBatch batch, CharSequence str, float x, float y, float alignWidth,
			HAlignment alignment) {
	}

	public void drawWrapped(SpriteBatch batch, CharSequence str, float x, float y, float wrapWidth,
			HAlignment alignment) {
	}
}
