/*
 * Drives the running game as a player would, through GameDriver's taps, drags, pinches, wheel
 * turns and keys, and checks the results through the game's private fields. Menu positions are in
 * world units with y up: width and height come from view_width and view_height, and value() reads
 * an int field of the game by name. Each test gets its own activity, so the sliders start at 10,
 * 10 and 20 and the game starts on menu page 0.
 */
package com.syvevia.minesweeper;

import static com.syvevia.minesweeper.GameDriver.field;
import static com.syvevia.minesweeper.GameDriver.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play jobs, driven by touches and keys dispatched to the running activity. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private final GameDriver d = GameDriver.start(true);
	private final Minesweeper g = d.game;
	private final int width = field(g, "view_width");
	private final int height = field(g, "view_height");

	private int value(String name) {
		return field(g, name);
	}

	@Test
	public void menuSliderTapsStepByOneWithinLimitsAndLookUpTheBest() {
		// The best time is stored under a key of width, height and mines, so 42 belongs to an 11
		// by 10 board with 20 mines.
		d.activity.getSharedPreferences("scores", 0).edit().putInt("11_10_20", 42).commit();
		// Taps well right of the middle step a slider up; taps just right of it step it down.
		float right = width / 2 + 110;
		float left = width / 2 + 10;
		d.tap(right, value("cur_field_w_y"));
		assertEquals(11, value("cur_field_w"));
		assertEquals(42, value("cur_field_highscore"));
		d.tap(left, value("cur_field_w_y"));
		d.tap(right, value("cur_field_h_y"));
		d.tap(left, value("cur_field_m_y"));
		assertEquals(10, value("cur_field_w"));
		assertEquals(11, value("cur_field_h"));
		assertEquals(19, value("cur_field_m"));
		// A 10 by 11 board with 19 mines has no stored best, which reads as -1.
		assertEquals(-1, value("cur_field_highscore"));

		// Puts each slider at a limit and then taps beyond it: width up from 1000, height down
		// from 5, mines up from 50.
		setField(g, "cur_field_w", 1000);
		setField(g, "cur_field_h", 5);
		setField(g, "cur_field_m", 50);
		d.tap(right, value("cur_field_w_y"));
		d.tap(left, value("cur_field_h_y"));
		d.tap(right, value("cur_field_m_y"));
		assertEquals(1000, value("cur_field_w"));
		assertEquals(5, value("cur_field_h"));
		assertEquals(50, value("cur_field_m"));
	}

	@Test
	public void menuSliderDragFromTheRightHalfSlidesUntilTheLimit() {
		float middle = width / 2 + 60;
		// The slider keeps moving while the finger is held right of the middle, so a 10-step drag
		// of about 200 ms of frames stops between 20 and 50, while a 200-step one reaches 50.
		d.drag(new float[] { middle, value("cur_field_m_y") }, new float[] { width - 1, value("cur_field_m_y") }, 10);
		int m = value("cur_field_m");
		assertTrue(m > 20 && m < 50);
		d.drag(new float[] { middle, value("cur_field_m_y") }, new float[] { width - 1, value("cur_field_m_y") }, 200);
		assertEquals(50, value("cur_field_m"));
		// Dragging left to the edge runs width down to its lower limit of 5.
		d.drag(new float[] { middle, value("cur_field_w_y") }, new float[] { 0, value("cur_field_w_y") }, 100);
		assertEquals(5, value("cur_field_w"));
		// Height ends one below its 10 rather than at the limit the width reached.
		d.drag(new float[] { width / 4, value("cur_field_h_y") }, new float[] { 0, value("cur_field_h_y") }, 100);
		assertEquals("a drag from the left half does not slide", 9, value("cur_field_h"));
	}

	@Test
	public void startResumeBackAndMenuKeys() {
		// Width goes to 11 first, so the started board shows that the sliders size it.
		d.tap(width / 2 + 110, value("cur_field_w_y"));
		d.startGame(1);
		assertFalse(d.menuOpen());
		assertEquals(11, g.grid.size_x);
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.menuOpen());
		GridItem[][] board = g.grid.grid;
		// This tap resumes the game and keeps the same board array rather than building a new one.
		d.tap(width - 40, 30);
		assertFalse(d.menuOpen());
		assertTrue(board == g.grid.grid);
		d.key(KeyEvent.KEYCODE_BACK);
		// From the main menu the menu key goes to page 1, the settings page that tap(40, 90) also
		// opens.
		d.key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, d.menuPage());
	}

	@Test
	public void headerTapSwitchesToDigAndDiggingFloodsOrLoses() {
		d.startGame(2);
		assertEquals(Grid.MODE_FLG, g.grid.mode);
		// Games start in flag mode; this tap on the header at the top of the view switches to dig.
		d.tap(width / 2, height - 20);
		assertEquals(Grid.MODE_DIG, g.grid.mode);

		GridItem empty = d.visibleField(i -> !i.has_open && !i.has_bomb && i.bombs_around == 0);
		d.tapField(empty);
		for (GridItem n : empty.neighbours)
			assertTrue(n == null || n.has_open);

		int[] explosions = { 0 };
		// A counting sound hook replaces the explosion, so the test can see that it played once.
		g.snd_explo = () -> explosions[0]++;
		d.tapField(d.visibleField(i -> i.has_bomb));
		assertTrue(g.grid.game_over);
		assertEquals(1, explosions[0]);
		Vibrator vibrator = (Vibrator) d.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The loss also vibrates for 1000 ms.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		d.tap(width / 2, 30);
		assertTrue("CONTINUE opens the menu", d.menuOpen());
	}

	@Test
	public void flagTapsCountMinesAndATapOnASatisfiedDigitOpensItsNeighbours() {
		d.startGame(5);
		GridItem digit = d.visibleField(i -> i.has_open && i.bombs_around > 0 && GameDriver.hasClosedSafeNeighbour(i));
		int left = g.grid.bombs_left;
		for (GridItem n : digit.neighbours)
			if (n != null && n.has_bomb)
				d.tapField(n);
		assertEquals(left - digit.bombs_around, g.grid.bombs_left);
		// The flags now match, so tapping the digit opens each unflagged neighbour: every
		// neighbour ends flagged exactly when it is a mine, and open exactly when it is not
		// flagged.
		d.tapField(digit);
		for (GridItem n : digit.neighbours)
			assertTrue(n == null || n.has_bomb == n.has_flag && n.has_open != n.has_flag);

		GridItem closed = d.visibleField(i -> !i.has_open && !i.has_flag);
		// Two taps in flag mode put a flag on and take it off again, leaving the mine count where
		// it was.
		d.tapField(closed);
		d.tapField(closed);
		assertFalse(closed.has_flag);
		assertEquals(left - digit.bombs_around, g.grid.bombs_left);
	}

	@Test
	public void thumbSwitcherFlipsTheModeWhileHeld() {
		d.tap(40, 90);
		// Toggles the settings row 50 units below the middle; back then returns to the menu, where
		// a new game starts.
		d.tap(width / 2, height / 2 - 50);
		d.key(KeyEvent.KEYCODE_BACK);
		d.startGame(1);
		float[] corner = d.screen(g.cam_default, 30, 30);
		// Events go straight to dispatch with no frames between them, so the mode flips on the
		// press itself and flips back on release.
		d.send(0, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
		assertEquals(Grid.MODE_DIG, g.grid.getRealMode());
		d.send(0, MotionEvent.ACTION_UP, corner[0], corner[1]);
		assertEquals(Grid.MODE_FLG, g.grid.getRealMode());
	}

	@Test
	public void oneFingerPansTwoFingersAndTheWheelZoomWithinLimits() {
		d.startGame(1);
		float x = g.cam.position.x;
		// Dragging the finger 100 units left moves the camera right, so the board follows the
		// finger.
		d.drag(new float[] { width / 2, height / 2 }, new float[] { width / 2 - 100, height / 2 }, 10);
		d.frames(500);
		assertTrue(g.cam.position.x > x + 50);

		// Fingers closing from 200 to 40 pixels zoom out; spreading them slowly to 300 then stops
		// at zoom 1, the closest.
		d.pinch(200, 40, 10);
		d.frames(500);
		float zoomedOut = g.cam.zoom;
		assertTrue(zoomedOut > 1.3f);
		d.pinch(40, 300, 60);
		d.frames(1000);
		assertEquals(1, g.cam.zoom, 0.01f);

		// Forty notches outward stop at zoom 3, the farthest.
		d.wheel(-1, 40);
		d.frames(1000);
		assertEquals(3, g.cam.zoom, 0.01f);
	}

	@Test
	public void settingsRowsToggleAndAreStoredForTheNextStart() {
		d.tap(40, 90);
		assertEquals(1, d.menuPage());
		int ty = height / 2;
		// Short drags 30 units to the right on five rows, from 100 above the middle to 100 below
		// it, turn sound, vibration and online off and set the thumb side to 1.
		for (int row : new int[] { 100, 50, 0, -50, -100 })
			d.drag(new float[] { width / 2 + 100, ty + row }, new float[] { width / 2 + 130, ty + row }, 20);
		d.tap(width / 2, 30);
		assertEquals(0, d.menuPage());
		assertEquals("the hidden sliders stay", "10 10 20",
				value("cur_field_w") + " " + value("cur_field_h") + " " + value("cur_field_m"));

		// A new driver in the same application reads back the stored settings.
		Minesweeper next = GameDriver.start(true).game;
		assertFalse(field(next, "use_sound"));
		assertFalse(field(next, "use_vibrate"));
		assertFalse(field(next, "use_online"));
		assertEquals(1, (int) field(next, "thumb_side"));
	}

	@Test
	public void tutorialPagesStepWithinOneToNineAndTheVideoOpens() {
		d.tap(width - 40, 90);
		assertEquals(5, d.menuPage());
		// Ten taps on the right arrow stop at page 9, the last.
		for (int i = 0; i < 10; i++)
			d.tap(width / 2 + 110, 30);
		assertEquals(9, value("tutorial_page"));
		d.tap(width / 2 - 110, 30);
		assertEquals(8, value("tutorial_page"));
		// The middle button starts a view intent for the video.
		d.tap(width / 2, 90);
		Intent video = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=qvbRkKeta9o", video.getDataString());
		d.tap(width / 2, 30);
		assertEquals(0, d.menuPage());
	}

	@Test
	public void backOnTheMainMenuExits() {
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void rotationResizesTheWorld() {
		// Switches the qualifiers to landscape and pushes the new configuration through the
		// controller; after some frames the world width follows the wider view.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = d.activity.getResources().getConfiguration();
		d.controller.configurationChange(landscape);
		d.frames(100);
		int w = value("view_width");
		int h = value("view_height");
		assertTrue(w > h);
		assertNotEquals(width, w);
	}
}
