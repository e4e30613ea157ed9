// Stand-in for libGDX's Sound: a loaded sound effect.
package com.badlogic.gdx.audio;

public interface Sound {
	/** Plays the sound once and returns the id of the playing instance. */
	long play();
}
