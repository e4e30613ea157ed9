// Stand-in for libGDX's Application: the calls the game makes on Gdx.app.
package com.badlogic.gdx;

public interface Application {
	Preferences getPreferences(String name);
	void exit();
}
