// Stand-in for libGDX's Graphics: the calls the game makes on Gdx.graphics.
package com.badlogic.gdx;

public interface Graphics {
	int getWidth();
	int getHeight();
	float getDensity();
	/** Seconds since the frame before this one. */
	float getDeltaTime();
}
