// Stand-in for libGDX's Android backend: runs an ApplicationListener in a plain game view of this activity.
// The view calls create() and resize() when it gets its size, render() about every 16 ms on the main
// Looper, and hands its touch, key and mouse-wheel events to the game's InputProcessor. Gdx.* point at
// this activity: preferences are SharedPreferences, files are assets/, sounds play in a SoundPool.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

public class AndroidApplication extends Activity implements Application, Files, Audio {
	private static final int FRAME_MILLIS = 16;

	private ApplicationListener listener;
	private GameView view;
	private boolean created = false;
	private SoundPool sounds;
	private final Handler frames = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			view.render();
			frames.postDelayed(this, FRAME_MILLIS);
		}
	};

	public View initializeForView(ApplicationListener listener, boolean useGL2) {
		this.listener = listener;
		view = new GameView(this);
		pointGdxHere();
		return view;
	}

	private void pointGdxHere() {
		Gdx.app = this;
		Gdx.files = this;
		Gdx.audio = this;
		Gdx.graphics = view;
		Gdx.input = view;
		Gdx.gl = mask -> {
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null)
			pointGdxHere();
		if (created) {
			listener.resume();
			frames.post(frame);
		}
	}

	@Override
	protected void onPause() {
		frames.removeCallbacks(frame);
		if (created)
			listener.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (created)
			listener.dispose();
		super.onDestroy();
	}

	@Override
	public Preferences getPreferences(String name) {
		final SharedPreferences prefs = getSharedPreferences(name, MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		return new Preferences() {
			@Override
			public int getInteger(String key, int defValue) {
				return prefs.getInt(key, defValue);
			}

			@Override
			public boolean getBoolean(String key, boolean defValue) {
				return prefs.getBoolean(key, defValue);
			}

			@Override
			public void putInteger(String key, int value) {
				editor.putInt(key, value);
			}

			@Override
			public void putBoolean(String key, boolean value) {
				editor.putBoolean(key, value);
			}

			@Override
			public void flush() {
				editor.commit();
			}
		};
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public FileHandle internal(String path) {
		return new FileHandle(getAssets(), path);
	}

	@Override
	public Sound newSound(FileHandle file) {
		if (sounds == null)
			sounds = new SoundPool.Builder().setMaxStreams(4).build();
		try (AssetFileDescriptor fd = getAssets().openFd(file.path())) {
			final int id = sounds.load(fd, 1);
			return () -> sounds.play(id, 1, 1, 0, 0, 1);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound " + file.path(), e);
		}
	}

	/** The game's surface: its size and frame time are Gdx.graphics, its events Gdx.input. */
	class GameView extends View implements Graphics, Input {
		private static final int MAX_POINTERS = 20;

		private InputProcessor processor;
		private boolean catchBack = false;
		private boolean catchMenu = false;
		private long lastFrame;
		private float deltaTime = 0;
		private final int[] lastX = new int[MAX_POINTERS];
		private final int[] lastY = new int[MAX_POINTERS];
		private final int[] deltaX = new int[MAX_POINTERS];
		private final int[] deltaY = new int[MAX_POINTERS];

		GameView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
			if (!created) {
				created = true;
				requestFocus();
				listener.create();
				lastFrame = SystemClock.uptimeMillis();
				frames.post(frame);
			}
			listener.resize(width, height);
		}

		void render() {
			long now = SystemClock.uptimeMillis();
			deltaTime = (now - lastFrame) / 1000f;
			lastFrame = now;
			listener.render();
		}

		@Override
		public float getDensity() {
			return getResources().getDisplayMetrics().density;
		}

		@Override
		public float getDeltaTime() {
			return deltaTime;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (processor == null)
				return false;
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					int pointer = event.getPointerId(i);
					track(pointer, (int) event.getX(i), (int) event.getY(i));
					processor.touchDragged(lastX[pointer], lastY[pointer], pointer);
				}
				return true;
			}
			int index = event.getActionIndex();
			int pointer = event.getPointerId(index);
			int x = (int) event.getX(index);
			int y = (int) event.getY(index);
			lastX[pointer] = x;
			lastY[pointer] = y;
			deltaX[pointer] = 0;
			deltaY[pointer] = 0;
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
				processor.touchDown(x, y, pointer, 0);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				processor.touchUp(x, y, pointer, 0);
			}
			return true;
		}

		private void track(int pointer, int x, int y) {
			deltaX[pointer] = x - lastX[pointer];
			deltaY[pointer] = y - lastY[pointer];
			lastX[pointer] = x;
			lastY[pointer] = y;
		}

		@Override
		public boolean onGenericMotionEvent(MotionEvent event) {
			if (processor == null || event.getActionMasked() != MotionEvent.ACTION_SCROLL)
				return super.onGenericMotionEvent(event);
			// Wheel turned towards the user (negative) zooms out, as a positive amount.
			processor.scrolled((int) -Math.signum(event.getAxisValue(MotionEvent.AXIS_VSCROLL)));
			return true;
		}

		/** Back and Menu reach the game only while it catches them; else the activity handles them. */
		private boolean reachesGame(int keyCode) {
			return processor != null && (keyCode != Keys.BACK || catchBack)
					&& (keyCode != Keys.MENU || catchMenu);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (!reachesGame(keyCode))
				return super.onKeyDown(keyCode, event);
			processor.keyDown(keyCode);
			char character = (char) event.getUnicodeChar();
			if (character != 0)
				processor.keyTyped(character);
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (!reachesGame(keyCode))
				return super.onKeyUp(keyCode, event);
			processor.keyUp(keyCode);
			return true;
		}

		@Override
		public void setInputProcessor(InputProcessor processor) {
			this.processor = processor;
		}

		@Override
		public void setCatchBackKey(boolean catchBack) {
			this.catchBack = catchBack;
		}

		@Override
		public void setCatchMenuKey(boolean catchMenu) {
			this.catchMenu = catchMenu;
		}

		@Override
		public void vibrate(int milliseconds) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(milliseconds);
		}

		@Override
		public int getDeltaX(int pointer) {
			return deltaX[pointer];
		}

		@Override
		public int getDeltaY(int pointer) {
			return deltaY[pointer];
		}
	}
}
