// Stand-in for libGDX's Preferences: named key-value settings; puts are kept until flush().
package com.badlogic.gdx;

public interface Preferences {
	int getInteger(String key, int defValue);
	boolean getBoolean(String key, boolean defValue);
	void putInteger(String key, int value);
	void putBoolean(String key, boolean value);
	void flush();
}
