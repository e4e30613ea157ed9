// Stand-in for libGDX's Gdx: the engine's parts, pointed at the running activity by the Android backend stand-in.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;

public class Gdx {
	public static Application app;
	public static Graphics graphics;
	public static Input input;
	public static Files files;
	public static Audio audio;
	public static GL20 gl;
}
