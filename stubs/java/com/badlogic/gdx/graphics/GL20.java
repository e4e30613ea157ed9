// Stand-in for libGDX's GL20: the one GL call the game makes. There is no GL here: the renderer draws nothing.
package com.badlogic.gdx.graphics;

public interface GL20 {
	int GL_COLOR_BUFFER_BIT = 0x4000;

	void glClear(int mask);
}
