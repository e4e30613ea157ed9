// Stand-in for libGDX's Files: the call the game makes on Gdx.files.
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

public interface Files {
	/** A file of the app's assets/ folder. */
	FileHandle internal(String path);
}
