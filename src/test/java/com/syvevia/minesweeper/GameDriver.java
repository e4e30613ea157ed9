package com.syvevia.minesweeper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.syvevia.minesweeper.free.MinesweeperDemoActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.function.Predicate;

import scores.ScoreServer;

/** Runs MinesweeperDemoActivity under Robolectric and drives it as a person would: taps, drags, keys. */
public class GameDriver {
	public final ActivityController<MinesweeperDemoActivity> controller;
	public final MinesweeperDemoActivity activity;
	public final Minesweeper game;

	private GameDriver(boolean online) {
		// The network is cleared before the activity is built, so the app finds no active network
		// from its first check.
		if (!online) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		// setup() runs create, start, resume and makes the activity visible, so the game view is
		// laid out with a real size.
		controller = Robolectric.buildActivity(MinesweeperDemoActivity.class).setup();
		activity = controller.get();
		game = field(activity, "game");
		// Half a second of frames lets the render loop run create() and ease the menu in before
		// any test taps it.
		frames(500);
	}

	public static GameDriver start(boolean online) {
		return new GameDriver(online);
	}

	/** Lets the frame loop run for this long. */
	public void frames(long millis) {
		// The main looper's clock only moves here, so game frames and posted work run only as far
		// as this advances it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Same lookup rules as field: only the owner's own class, and a missing name is an
	 * AssertionError.
	 */
	public static void setField(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public View gameView() {
		return field(activity, "game_view");
	}

	/** The view pixel that the camera shows at this world point. */
	public float[] screen(OrthographicCamera cam, float x, float y) {
		View v = gameView();
		// A world x at the camera centre maps to half the view width, and one at centre plus
		// viewportWidth*zoom/2 maps to the right edge, getWidth().
		float sx = ((x - cam.position.x) / (cam.viewportWidth * cam.zoom) + 0.5f) * v.getWidth();
		// The view's y grows downward while world y grows upward, so the value is flipped. The -1
		// keeps the top world edge on pixel row 0 and the bottom one on the last row.
		float sy = v.getHeight() - 1 - ((y - cam.position.y) / (cam.viewportHeight * cam.zoom) + 0.5f) * v.getHeight();
		return new float[] { sx, sy };
	}

	/** A tap on the menu and header layer, in its world units (y up). */
	public void tap(float x, float y) {
		float[] at = screen(game.cam_default, x, y);
		touch(at, at, 0);
	}

	/** A tap on the board, at a field's centre. */
	public void tapField(GridItem item) {
		float[] at = screen(game.cam, item.center.x, item.center.y);
		touch(at, at, 0);
	}

	/** A one-finger press at from, moved to to in steps, then lifted there; menu world units. */
	public void drag(float[] from, float[] to, int steps) {
		float[] a = screen(game.cam_default, from[0], from[1]);
		float[] b = screen(game.cam_default, to[0], to[1]);
		touch(a, b, steps);
	}

	private void touch(float[] a, float[] b, int steps) {
		// Every event of one gesture carries the same down time t.
		long t = SystemClock.uptimeMillis();
		send(t, MotionEvent.ACTION_DOWN, a[0], a[1]);
		// With steps 0 no move is sent and there is no division by zero. The finger goes down at a
		// and lifts at b.
		for (int i = 1; i <= steps; i++) {
			// Move i lands i/steps of the way from a to b, so the last move is exactly at b.
			send(t, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps);
			// Frames between moves let the game see each position in a separate frame.
			frames(20);
		}
		send(t, MotionEvent.ACTION_UP, b[0], b[1]);
		frames(20);
	}

	/** One touch event of a gesture that began at downTime, at this view pixel. */
	void send(long downTime, int action, float x, float y) {
		// obtain() takes the event from Android's pool and recycle() returns it, so e must not be
		// used after that.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pinches two fingers on the board view from a distance of `from` pixels to `to`. */
	public void pinch(float from, float to, int steps) {
		View v = gameView();
		float cx = v.getWidth() / 2f;
		float cy = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pointers(t, MotionEvent.ACTION_DOWN, 1, cx, cy, from);
		// The second finger goes down as ACTION_POINTER_DOWN with pointer index 1 placed at
		// ACTION_POINTER_INDEX_SHIFT.
		pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from);
		for (int i = 1; i <= steps; i++)
			pointers(t, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * i / steps);
		// Fingers lift in reverse order: pointer 1 with POINTER_UP, then pointer 0 with a plain
		// UP.
		pointers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to);
		pointers(t, MotionEvent.ACTION_UP, 1, cx, cy, to);
		frames(20);
	}

	private void pointers(long downTime, int action, int count, float cx, float cy, float distance) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits left of centre and pointer 1 right, so their gap equals distance. For
			// example, 200 at cx 360 gives 260 and 460.
			coords[i].x = cx + (i == 0 ? -distance / 2 : distance / 2);
			coords[i].y = cy;
		}
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords, 0,
				0, 1, 1, 0, 0, 0, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		frames(20);
	}

	/** A key pressed and released. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(20);
	}

	public int menuPage() {
		return field(game, "menu_page");
	}

	public boolean menuOpen() {
		return (float) field(game, "menu_to") > 0;
	}

	/** Starts a new game from the menu, on a board laid out by this seed. */
	public void startGame(long seed) {
		// The seed replaces the grid's random source before the start tap, so one seed always lays
		// out the same mines.
		game.grid.rnd = new Random(seed);
		tap(40, 30);
		frames(500);
	}

	/** Turns the mouse wheel over the board, a notch at a time. */
	public void wheel(float amount, int notches) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = gameView().getWidth() / 2;
		coords[0].y = gameView().getHeight() / 2;
		coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, amount);
		for (int i = 0; i < notches; i++)
			activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, props, coords,
					0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
		frames(20);
	}

	/** Wins a 5x5 board at 10 % laid out by this seed, digging its last fields after this much play. */
	public void win(long seed, int seconds) {
		// The sliders are set directly, before startGame's tap reads them for the new board.
		setField(game, "cur_field_w", 5);
		setField(game, "cur_field_h", 5);
		setField(game, "cur_field_m", 10);
		startGame(seed);
		// A seed whose opening area finishes the board leaves nothing to dig, and would make the
		// loop below meaningless.
		if (!game.grid.isRunning())
			throw new AssertionError("the board was won at its start");
		// Forty notches reach the wheel's zoom limit, so the small board fits inside
		// visibleField's screen margins.
		wheel(-1, 40);
		// The header tap switches the board to dig mode, so the taps below dig instead of
		// flagging.
		tap(gameView().getWidth() / 2, (int) field(game, "view_height") - 20);
		// Play time passes before the last digs, so the win's time covers it. LifecycleTest passes
		// 151 to cross its 150-second mark.
		frames(seconds * 1000L);
		// If no closed safe field shows on screen, visibleField throws, so this loop fails instead
		// of spinning.
		while (game.grid.isRunning())
			tapField(visibleField(i -> !i.has_open && !i.has_bomb));
	}

	/** The score server stand-in on a free port, with the app's requests pointed at it, for a test class. */
	public static ExternalResource scoreServer() {
		return new ExternalResource() {
			private ScoreServer server;

			@Override
			protected void before() throws IOException {
				// Port 0 lets the system choose a free port, which port() reports.
				server = new ScoreServer(0);
				// The proxy properties route every plain-HTTP URLConnection in this JVM to the
				// local server, whatever host a URL names.
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** Lets frames run until the score loader's request has been answered. */
	public void awaitScores() throws InterruptedException {
		// The answer comes off the main thread, so real sleeps give it time while frames deliver
		// results to the game. The cap is 500 rounds, about 5 seconds of sleep.
		for (int i = 0; i < 500 && !game.scoreloader.hasFinished(); i++) {
			Thread.sleep(10);
			frames(20);
		}
		// Extra frames let the game act on the answer, such as showing the score page.
		frames(100);
	}

	/** Whether a neighbour of this field is closed and has no mine. */
	public static boolean hasClosedSafeNeighbour(GridItem item) {
		// Null slots are positions past the board's edge.
		for (GridItem n : item.neighbours)
			if (n != null && !n.has_open && !n.has_bomb)
				return true;
		return false;
	}

	/** A field of the board that shows on screen, clear of the header and the corners, and matches. */
	public GridItem visibleField(Predicate<GridItem> matches) {
		View v = gameView();
		for (GridItem[] column : game.grid.grid)
			for (GridItem item : column) {
				float[] at = screen(game.cam, item.center.x, item.center.y);
				// The margins are 30 pixels on three sides and 60 at the top, keeping taps off the
				// header and the corners. The first match in column order wins.
				if (at[0] > 30 && at[0] < v.getWidth() - 30 && at[1] > 60 && at[1] < v.getHeight() - 30
						&& matches.test(item))
					return item;
			}
		throw new AssertionError("no such field on screen");
	}
}
