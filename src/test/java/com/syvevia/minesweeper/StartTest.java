/*
 * Starts the activity once online and once offline and checks the row under the game view: a
 * banner AdView and a highscore hook online, a TextView with the offline message and no highscore
 * or ad view offline. Both tests then share assertStartedWithDefaultBoard, which checks the same
 * start: no save file, a laid-out view, a created batch, an eased-in menu and a fresh 10 by 10
 * board with 20 mines.
 */
package com.syvevia.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Starts the app as Android would, with its score server on this machine: `mvn test -Dtest=StartTest`. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@ClassRule
	public static final ExternalResource SCORE_SERVER = GameDriver.scoreServer();

	@Test
	public void startsOnlineWithBannerAndHighscoreHooks() {
		GameDriver d = GameDriver.start(true);
		// The row added after the game view sits at index 1 of their shared parent.
		ViewGroup layout = (ViewGroup) d.gameView().getParent();
		assertTrue(layout.getChildAt(1) instanceof AdView);
		assertNotNull(d.game.highscore);
		assertNull(GameDriver.field(d.activity, "offline_view"));
		assertStartedWithDefaultBoard(d);
	}

	@Test
	public void startsOfflineWithTextRowAndNoHighscore() {
		GameDriver d = GameDriver.start(false);
		ViewGroup layout = (ViewGroup) d.gameView().getParent();
		TextView offline = (TextView) layout.getChildAt(1);
		assertEquals("You are offline\nHighscores not available", offline.getText().toString());
		assertNull(d.game.highscore);
		assertNull(GameDriver.field(d.activity, "adview"));
		assertStartedWithDefaultBoard(d);
	}

	private static void assertStartedWithDefaultBoard(GameDriver d) {
		assertFalse("no save to restore", new File(d.activity.getFilesDir(), "last.sav").exists());
		assertTrue(d.gameView().getHeight() > 0);
		assertNotNull("create() ran", d.game.batch);
		assertTrue("frames eased the menu in", (float) GameDriver.field(d.game, "menu_cr") > 0.9f);
		Grid grid = d.game.grid;
		assertEquals(10, grid.size_x);
		assertEquals(10, grid.size_y);
		assertEquals(20, grid.bombs);
		int open = 0;
		for (GridItem[] column : grid.grid)
			for (GridItem item : column) {
				assertFalse(item.has_open && item.has_bomb);
				open += item.has_open ? 1 : 0;
			}
		assertTrue(open > 0);
		// blocks_left counts closed safe fields: 100 fields less 20 mines less those opened, so 50
		// when 30 are open.
		assertEquals(100 - 20 - open, grid.blocks_left);
	}
}
