// Stand-in for libGDX's Input: the calls the game makes on Gdx.input, served by the Android backend stand-in.
package com.badlogic.gdx;

public interface Input {
	/** Key codes, the same as Android's KeyEvent codes. */
	class Keys {
		public static final int BACK = 4;
		public static final int MENU = 82;
		public static final int ENTER = 66;
		public static final int DEL = 67;
		public static final int ESCAPE = 111;
	}

	void setInputProcessor(InputProcessor processor);
	void setCatchBackKey(boolean catchBack);
	void setCatchMenuKey(boolean catchMenu);
	void vibrate(int milliseconds);
	/** How far the pointer moved with its last event, in view pixels. */
	int getDeltaX(int pointer);
	int getDeltaY(int pointer);
}
