/*
 * Checks the board rules on a Grid built straight in the JVM, with no activity: JUnit makes a
 * fresh instance for each test, so the initialiser's Random(7) lays out the same 10 by 10 board
 * with 20 mines every time. Tests find fields with fields(), which scans every column, and play
 * through open(), which hands a field's grid coordinates to open_field. Judging by the assertions,
 * open_field answers 1 when a flag was toggled, 0 when a digit opened its neighbours and -1 when
 * the tap did nothing. Mode, override and counters are set directly on the grid before a step.
 */
package com.syvevia.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

/** The board rules that the play jobs rest on. */
public class GridTest {
	private final Grid grid = new Grid();

	{
		// The seed is set before reset, which uses rnd to place the mines.
		grid.rnd = new Random(7);
		grid.reset(10, 10, 20);
	}

	private List<GridItem> fields(Predicate<GridItem> matches) {
		List<GridItem> found = new ArrayList<>();
		for (GridItem[] column : grid.grid)
			for (GridItem item : column)
				if (matches.test(item))
					found.add(item);
		return found;
	}

	private int open(GridItem item) {
		return grid.open_field(item.grid_x, item.grid_y);
	}

	@Test
	public void aNewBoardOpensOneSafeAreaWithItsBorder() {
		assertEquals(20, fields(i -> i.has_bomb).size());
		List<GridItem> opened = fields(i -> i.has_open);
		assertFalse(opened.isEmpty());
		for (GridItem item : opened) {
			assertFalse(item.has_bomb);
			if (item.bombs_around == 0)
				for (GridItem n : item.neighbours)
					assertTrue(n == null || n.has_open);
		}
		// 100 fields less 20 mines leaves 80 safe ones, and blocks_left counts those still closed:
		// with 30 opened it would be 50.
		assertEquals(80 - opened.size(), grid.blocks_left);
		// A fresh board starts in flag mode, so the first taps in the tests below flag rather than
		// dig.
		assertEquals(Grid.MODE_FLG, grid.mode);
	}

	@Test
	public void neighboursAndCountsFollowTheHexLayout() {
		GridItem even = grid.get(4, 4);
		GridItem odd = grid.get(5, 4);
		// Column parity shifts the diagonal neighbours: for even column 4, slot 1 is one column
		// left and one row down, while for odd column 5 it is one column left and one row up.
		assertSame(grid.get(3, 5), even.neighbours[1]);
		assertSame(grid.get(5, 5), even.neighbours[5]);
		assertSame(grid.get(4, 3), odd.neighbours[1]);
		assertSame(grid.get(6, 3), odd.neighbours[5]);
		// Slots that fall off the board stay null, and get answers null outside columns 0 to 9.
		assertNull(grid.get(0, 0).neighbours[0]);
		assertNull(grid.get(10, 0));
		for (GridItem item : fields(i -> true)) {
			int bombs = 0;
			for (GridItem n : item.neighbours)
				bombs += n != null && n.has_bomb ? 1 : 0;
			assertEquals(bombs, item.bombs_around);
		}
	}

	@Test
	public void flagsToggleOnClosedFieldsAndCountAroundThem() {
		GridItem closed = fields(i -> !i.has_open).get(0);
		// Still in flag mode here, so opening a closed field flags it and bombs_left drops from 20
		// to 19.
		assertEquals(1, open(closed));
		assertTrue(closed.has_flag);
		assertEquals(19, grid.bombs_left);
		// This is the only flag so far, so every neighbour counts exactly one.
		for (GridItem n : closed.neighbours)
			if (n != null)
				assertEquals(1, n.flags_around);
		grid.mode = Grid.MODE_DIG;
		assertEquals("a flag is not dug", -1, open(closed));
		assertFalse(closed.has_open);
		// The override inverts the stored mode, so with MODE_DIG stored the real mode is flag
		// again and the same call now takes the flag off.
		grid.mode_temp_override = true;
		assertEquals(Grid.MODE_FLG, grid.getRealMode());
		assertEquals(1, open(closed));
		assertFalse(closed.has_flag);
		assertEquals(20, grid.bombs_left);
		assertEquals("an open empty field does nothing", -1, open(fields(i -> i.has_open && i.bombs_around == 0).get(0)));

		// A closed safe field with no mines around is one the opening flood did not reach; wrong
		// is the last closed neighbour found, and it is safe because zero has no mine neighbours.
		GridItem zero = fields(i -> !i.has_open && !i.has_bomb && i.bombs_around == 0).get(0), wrong = null;
		for (GridItem n : zero.neighbours)
			if (n != null && !n.has_open)
				wrong = n;
		// The override is still on, so this flags wrong instead of digging it.
		open(wrong);
		grid.mode_temp_override = false;
		open(zero);
		assertTrue("a flood leaves a flag closed", wrong.has_flag && !wrong.has_open);
		// The flag on wrong still counts, so one less than the 20 mines.
		assertEquals(19, grid.bombs_left);
	}

	@Test
	public void aDigitOpensItsNeighboursOnlyWhenItsFlagsMatch() {
		GridItem digit = fields(i -> i.has_open && i.bombs_around > 0 && GameDriver.hasClosedSafeNeighbour(i))
				.get(0);
		// With no flags around it yet, the digit's flags do not match its count and the tap does
		// nothing.
		assertEquals(-1, open(digit));
		// Still flag mode, so opening each mine neighbour flags it until flags_around equals
		// bombs_around.
		for (GridItem n : digit.neighbours)
			if (n != null && n.has_bomb)
				open(n);
		assertEquals(0, open(digit));
		for (GridItem n : digit.neighbours)
			assertTrue(n == null || n.has_open != n.has_bomb);
		assertTrue(grid.isRunning());

		GridItem other = fields(i -> i.has_open && i.bombs_around > 0 && i.flags_around == 0
				&& GameDriver.hasClosedSafeNeighbour(i)).get(0);
		// Flags as many closed safe neighbours as the digit's count, so the counts match but the
		// flags sit on the wrong fields and the opening reaches a mine.
		for (int k = 0, flags = 0; flags < other.bombs_around; k++)
			if (other.neighbours[k] != null && !other.neighbours[k].has_open && !other.neighbours[k].has_bomb) {
				open(other.neighbours[k]);
				flags++;
			}
		open(other);
		assertTrue("a wrong flag loses", grid.game_over);
	}

	@Test
	public void diggingAMineLosesAndOpensTheBoard() {
		grid.mode = Grid.MODE_DIG;
		open(fields(i -> i.has_bomb).get(0));
		assertTrue(grid.game_over);
		assertFalse(grid.isRunning());
		assertTrue(fields(i -> !i.has_open).isEmpty());
	}

	@Test
	public void openingEverySafeFieldWinsWithTheBoardsScore() {
		grid.mode = Grid.MODE_DIG;
		// The counter is truncated for the score: 12.7 seconds gives t = 12.
		grid.second_counter = 12.7f;
		for (GridItem item : fields(i -> !i.has_bomb))
			open(item);
		assertTrue(grid.game_full);
		assertFalse(grid.isRunning());
		// After the win every mine is flagged and no safe field is.
		assertTrue(fields(i -> i.has_flag != i.has_bomb).isEmpty());
		ScoreObject score = grid.current_score;
		assertEquals(10, score.w);
		assertEquals(10, score.h);
		assertEquals(20, score.d);
		assertEquals(12, score.t);
	}

	@Test
	public void saveAndLoadKeepTheBoard() throws Exception {
		// Flags one field first, so the saved flag state and counters differ from a fresh board.
		open(fields(i -> !i.has_open).get(0));
		grid.second_counter = 33.5f;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		grid.save(new DataOutputStream(bytes));

		Grid loaded = new Grid();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(grid.bombs_left, loaded.bombs_left);
		assertEquals(grid.blocks_left, loaded.blocks_left);
		// Compared with no tolerance: the fractional seconds must survive the round trip
		// unchanged.
		assertEquals(33.5f, loaded.second_counter, 0);
		for (GridItem item : fields(i -> true)) {
			GridItem copy = loaded.get(item.grid_x, item.grid_y);
			assertEquals(item.has_bomb, copy.has_bomb);
			assertEquals(item.has_flag, copy.has_flag);
			assertEquals(item.has_open, copy.has_open);
			assertEquals(item.bombs_around, copy.bombs_around);
			assertEquals(item.flags_around, copy.flags_around);
		}
	}

	@Test
	public void theNearestFieldIsTheEstimateOrOneOfItsNeighbours() {
		GridItem estimate = grid.get(4, 4);
		// A point 5 units off the estimate's centre stays with the estimate, while one 3 units
		// left of the right-hand neighbour's centre picks that neighbour.
		assertSame(estimate, grid.getNearest(estimate, (int) estimate.center.x + 5, (int) estimate.center.y - 5));
		GridItem right = grid.get(5, 4);
		assertSame(right, grid.getNearest(estimate, (int) right.center.x - 3, (int) right.center.y));
		// Centres step by Grid.SX per column, so column 4 sits at 4 * SX.
		assertEquals(4 * Grid.SX, estimate.center.x, 0);
		assertNull(grid.getNearest(null, 0, 0));
	}
}
