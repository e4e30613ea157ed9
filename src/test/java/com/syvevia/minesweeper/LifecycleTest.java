/*
 * Covers what the activity does around play: writing the game to last.sav when paused and
 * restoring it on the next start, reloading the banner on each menu opening, and showing an
 * interstitial after enough play time. Each test starts an online driver and swaps the activity's
 * interstitial for a subclass that counts show() calls in shows, after loading it with the
 * activity's own ad request, so the game's calls land on the counter.
 */
package com.syvevia.minesweeper;

import static com.syvevia.minesweeper.GameDriver.field;
import static com.syvevia.minesweeper.GameDriver.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Saving when sent to the background, and the ads that menu openings and play time bring. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	private final GameDriver d = GameDriver.start(true);
	private final Minesweeper g = d.game;
	private final int width = field(g, "view_width");
	/**
	 * A one-slot array, so the anonymous subclass can change the count.
	 */
	private final int[] shows = { 0 };

	{
		InterstitialAd ad = new InterstitialAd(d.activity) {
			@Override
			public void show() {
				super.show();
				shows[0]++;
			}
		};
		ad.loadAd(field(d.activity, "ad_request"));
		setField(d.activity, "interstitial", ad);
	}

	@Test
	public void goingToTheBackgroundSavesTheGameAndTheNextStartRestoresIt() {
		d.startGame(1);
		d.tapField(d.visibleField(i -> !i.has_open));
		// The header tap switches to dig mode, so the next tap digs and the save holds a flag, a
		// dug field and mode dig.
		d.tap(width / 2, (int) field(g, "view_height") - 20);
		d.tapField(d.visibleField(i -> !i.has_open && !i.has_bomb && !i.has_flag));
		// Three wheel notches zoom out, so the camera checks below can tell a restored zoom from
		// the default of 1.
		d.wheel(-1, 3);
		d.frames(3000);
		d.controller.pause();
		assertTrue(new File(d.activity.getFilesDir(), "last.sav").exists());

		// A second driver in the same application reads the same files directory, so it starts
		// from the save.
		Minesweeper next = GameDriver.start(true).game;
		Grid was = g.grid;
		Grid is = next.grid;
		assertEquals(was.second_counter, is.second_counter, 0);
		assertEquals(was.bombs_left, is.bombs_left);
		assertEquals(Grid.MODE_DIG, is.mode);
		for (GridItem[] column : was.grid)
			for (GridItem item : column) {
				GridItem copy = is.get(item.grid_x, item.grid_y);
				assertEquals(item.has_bomb, copy.has_bomb);
				assertEquals(item.has_open, copy.has_open);
				assertEquals(item.has_flag, copy.has_flag);
			}
		assertEquals(g.cam.position.x, next.cam.position.x, 0.01f);
		assertEquals(g.cam.position.y, next.cam.position.y, 0.01f);
		assertEquals(g.cam.zoom, next.cam.zoom, 0.01f);
		assertTrue(next.cam.zoom > 1.1f);
	}

	@Test
	public void eachMenuOpeningReloadsTheBanner() {
		int[] loads = { 0 };
		// The counting AdView never loads anything; it only counts the calls.
		setField(d.activity, "adview", new AdView(d.activity) {
			@Override
			public void loadAd(AdRequest request) {
				loads[0]++;
			}
		});
		d.startGame(1);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, loads[0]);
		// This tap resumes the game, so the next back key is a second menu opening.
		d.tap(width - 40, 30);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, loads[0]);
	}

	@Test
	public void aLoadedInterstitialShowsAfterEach150SecondsOfPlay() {
		d.startGame(1);
		d.frames(100_000);
		d.key(KeyEvent.KEYCODE_BACK);
		d.frames(60_000);
		assertEquals("the menu's time does not count", 0, shows[0]);
		d.tap(width - 40, 30);
		d.frames(51_000);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, shows[0]);
		// After a show the counter is back at 150, and the menu frames since then leave it there.
		assertEquals(150, (float) field(g, "interstitial_counter"), 0);
		d.tap(width - 40, 30);
		d.frames(151_000);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("a new one is loaded after each", 2, shows[0]);
	}

	@Test
	public void noInterstitialWhileANewBestCanBeEntered() {
		// 151 seconds of play would make an interstitial due, but the win leads to the result page
		// instead.
		d.win(2, 151);
		d.tap(width / 2, 30);
		assertEquals("the result page", 3, d.menuPage());
		assertEquals(0, shows[0]);
	}

	@Test
	public void offlineMenuOpeningsNeedNoAds() {
		GameDriver offline = GameDriver.start(false);
		offline.startGame(1);
		// Zero marks an interstitial as due at once, yet the back key still has to open the menu.
		setField(offline.game, "interstitial_counter", 0f);
		offline.key(KeyEvent.KEYCODE_BACK);
		assertTrue(offline.menuOpen());
	}
}
