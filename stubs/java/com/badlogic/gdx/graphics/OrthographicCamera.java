// Stand-in for libGDX's OrthographicCamera: a 2D view of the world, centred on position and scaled by zoom.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class OrthographicCamera {
	public final Vector3 position = new Vector3();
	public final Matrix4 combined = new Matrix4();
	public float zoom = 1;
	public float viewportWidth;
	public float viewportHeight;

	public OrthographicCamera(float viewportWidth, float viewportHeight) {
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
	}

	public void translate(float x, float y, float z) {
		position.set(position.x + x, position.y + y, position.z + z);
	}

	/** Nothing to compute: combined is an empty holder and unproject reads position and zoom. */
	public void update() {
	}

	/** Turns a pixel of the game view (y down) into world units (y up). */
	public Vector3 unproject(Vector3 screen) {
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();
		screen.x = position.x + (screen.x / width - 0.5f) * viewportWidth * zoom;
		screen.y = position.y + ((height - screen.y - 1) / height - 0.5f) * viewportHeight * zoom;
		return screen;
	}
}
