/*
 * Tests the local best times and the online score lists: games won through GameDriver.win on a 5
 * by 5 board with 10 mines, the menu pages that take a name and list scores, and ScoreLoader
 * called directly with a callback. The class rule runs a ScoreServer for the whole class on a free
 * port and sets http.proxyHost and http.proxyPort to it, so the app's HTTP requests reach that
 * server.
 */
package com.syvevia.minesweeper;

import static com.syvevia.minesweeper.GameDriver.field;
import static com.syvevia.minesweeper.GameDriver.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Local best times and the online scores, against the score server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
	@ClassRule
	public static final ExternalResource SCORE_SERVER = GameDriver.scoreServer();

	@Test
	public void aWinWithATypedNameIsSentAndListed() throws Exception {
		GameDriver d = GameDriver.start(true);
		d.win(2, 3);
		// On the result page this tap opens name entry with the soft keyboard.
		d.tap(100, 30);
		InputMethodManager imm = (InputMethodManager) d.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// Typed keys go into the name; the listed name below shows that the minus was not kept and
		// that fewer b's remain than were pressed.
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_7 })
			d.key(key);
		for (int i = 0; i < 12; i++)
			d.key(KeyEvent.KEYCODE_B);
		d.key(KeyEvent.KEYCODE_DEL);
		// Enter closes the keyboard and sends the score; awaitScores then waits for the list.
		d.key(KeyEvent.KEYCODE_ENTER);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		d.awaitScores();
		assertEquals("the score page", 2, d.menuPage());
		ScoreObject.ScoreEntry listed = d.game.scoreloader.score.scores.get(0);
		assertEquals("an7bbbbbbbbb", listed.name);
		// The listed time is the won board's own score time.
		assertEquals(d.game.grid.current_score.t, listed.time);
	}

	@Test
	public void aWinWithoutANameSendsNothing() {
		GameDriver d = GameDriver.start(true);
		d.win(2, 3);
		d.tap(100, 30);
		// Enter with an empty name returns to the main menu and loads nothing.
		d.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(0, d.menuPage());
		assertNull(d.game.scoreloader.score);
	}

	@Test
	public void aSlowerWinKeepsTheBestTimeAndAFasterOneReplacesIt() {
		// Offline, so only the local best in shared preferences is involved.
		GameDriver d = GameDriver.start(false);
		// A best of 5 seconds for the 5 by 5 board with 10 mines, under the key
		// width_height_mines.
		d.activity.getSharedPreferences("scores", 0).edit().putInt("5_5_10", 5).commit();
		d.win(2, 8);
		d.tap(100, 30);
		d.tap(100, 30);
		// After the result taps the game's best still reads 5, as 8 seconds is slower.
		assertEquals(5, (int) field(d.game, "cur_field_highscore"));
		d.win(2, 2);
		d.tap(100, 30);
		d.tap(100, 30);
		int best = d.game.grid.current_score.t;
		// Two seconds of play beats 5, and the new time is written under the same key.
		assertTrue(best < 5);
		assertEquals(best, d.activity.getSharedPreferences("scores", 0).getInt("5_5_10", -1));

		d.win(2, 8);
		setField(d.game, "cur_field_w", 6);
		d.tap(100, 30);
		d.tap(100, 30);
		assertEquals("a board resumed after the sliders moved keeps its best", best,
				d.activity.getSharedPreferences("scores", 0).getInt("5_5_10", -1));
	}

	@Test
	public void theHighscoresPageListsTheBoardsTopTimes() throws Exception {
		GameDriver d = GameDriver.start(true);
		// Saves one score through the game's own loader, so the highscores list for the default 10
		// by 10 board with 20 mines has an entry.
		d.game.scoreloader.saveScore(new ScoreObject(10, 10, 20, 61, "ann"));
		d.awaitScores();
		// The main menu's highscores button opens page 2 and starts loading the list.
		d.tap(160, 90);
		d.awaitScores();
		assertEquals(2, d.menuPage());
		assertEquals("ann", d.game.scoreloader.score.scores.get(0).name);

		d.key(KeyEvent.KEYCODE_BACK);
		// This tap raises the width to a board with no saved scores, whose list loads as null.
		d.tap(270, (int) field(d.game, "cur_field_w_y"));
		d.tap(160, 90);
		d.awaitScores();
		assertNull("no scores found", d.game.scoreloader.score.scores);
	}

	@Test
	public void noOnlineListWhenDisabledOrOffline() {
		GameDriver d = GameDriver.start(true);
		d.tap(40, 90);
		// On the settings page the middle row switches online scores off, so the highscores page
		// then opens without loading.
		d.tap(160, (int) field(d.game, "view_height") / 2);
		d.key(KeyEvent.KEYCODE_BACK);
		d.tap(160, 90);
		assertEquals(2, d.menuPage());
		assertNull(d.game.scoreloader.score);

		// An offline start gives the same empty page.
		GameDriver offline = GameDriver.start(false);
		offline.tap(160, 90);
		assertEquals(2, offline.menuPage());
		assertNull(offline.game.scoreloader.score);
	}

	@Test
	public void theLoaderSavesRanksAndListsAndAnUnreachableServerEndsInError() throws Exception {
		boolean[] ok = new boolean[1];
		// Arrays let the callback and the await helper share one result flag and a latch renewed
		// before each request.
		CountDownLatch[] done = new CountDownLatch[1];
		ScoreLoader loader = new ScoreLoader(new ScoreLoader.ScoreLoaderCallback() {
			@Override
			public void OnSuccess() {
				ok[0] = true;
				done[0].countDown();
			}

			@Override
			public void OnError() {
				ok[0] = false;
				done[0].countDown();
			}
		});
		Runnable await = () -> {
			try {
				assertTrue(done[0].await(5, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		};
		for (ScoreObject s : new ScoreObject[] { new ScoreObject(7, 8, 30, 50, "bob"),
				new ScoreObject(7, 8, 30, 30, "ann") }) {
			done[0] = new CountDownLatch(1);
			loader.saveScore(s);
			await.run();
			assertTrue(ok[0]);
		}
		done[0] = new CountDownLatch(1);
		// A 40-second time on the same board falls between ann at 30 and bob at 50, so it ranks 2.
		ScoreObject check = new ScoreObject(7, 8, 30, 40);
		loader.checkScore(check);
		await.run();
		assertEquals(2, check.r);
		done[0] = new CountDownLatch(1);
		loader.loadScores(7, 8, 30);
		await.run();
		assertEquals("bob", loader.score.scores.get(1).name);
		assertEquals(2, loader.score.scores.get(1).rank);

		// A request with an extra q parameter goes through the proxy to the server, which refuses
		// it with 400.
		URL wrongQ = new URL("http://scores.example/minesweeper?a=save&w=7&h=8&d=30&t=10&n=eve&q=1");
		assertEquals(400, ((HttpURLConnection) wrongQ.openConnection()).getResponseCode());

		// Port 1 makes the proxy unreachable; the old value is put back before the check, so later
		// requests in the class still reach the server.
		String port = System.setProperty("http.proxyPort", "1");
		done[0] = new CountDownLatch(1);
		loader.loadScores(7, 8, 30);
		await.run();
		System.setProperty("http.proxyPort", port);
		// The unreachable server ends in OnError.
		assertFalse(ok[0]);
	}
}
