/*
 * Checks the LoadingCanvas start screen: it shows the pack's title and cover, counts up a
 * percentage, then gives way to ContentCanvas on its own or at once on a key or tap. Tests that
 * must see it call start; tests that begin from a story call open.
 */
package com.taltenia.j2me;

import static com.taltenia.j2me.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartScreenTest {

	@Test
	public void startScreenShowsPackThenCountsToTheFirstStory() throws Exception {
		start();
		assertTrue(showing("LoadingCanvas"));
		until(() -> shows("Harbour Tales", LARGE, SOFTKEY, BACK));
		assertTrue(shows("December 2026", SMALL, SOFTKEY, BACK));
		assertTrue(shows("Mara Penhallow", BOLD, TEXT, BACK));
		// The cover is a solid 94 by 70 block of one colour, so exactly 6580 pixels match.
		assertEquals(94 * 70, count(0x6A8CAF));
		until(() -> shows("50%", LARGE, TEXT, BACK));
		until(() -> showing("ContentCanvas"));
		until(() -> shows("The Keeper's Letter", BOLD, TEXT, BACK));
	}

	@Test
	public void aKeyOrATapOpensTheFirstStorySooner() throws Exception {
		start();
		// The key switches screens at once, so this asserts without waiting.
		key(FIRE);
		assertTrue(showing("ContentCanvas"));
		start();
		tap(80, 80);
		assertTrue(showing("ContentCanvas"));
	}

	@Test
	public void anotherCoverSizeShowsTheCoverWithTheProgress() throws Exception {
		// With coversize 1 the cover fills a larger part of the screen: its colour is found at the
		// centre point (88, 100), allowing for JPEG, and the line below the cover is gone.
		start("taltenia-coversize: 1");
		until(() -> shows("25%", LARGE, TEXT, BACK));
		assertTrue(near(0x8FAF6A, screen().getRGB(88, 100)));
		assertFalse(shows("Mara Penhallow", BOLD, TEXT, BACK));
		until(() -> showing("ContentCanvas"));
	}

	@Test
	public void theBlankOptionsItemDrawsTheStartScreenAgain() throws Exception {
		open();
		key(SOFT1);
		// One UP from the first item lands on the blank last item.
		key(UP);
		key(FIRE);
		until(() -> showing("LoadingCanvas"));
		until(() -> shows("Harbour Tales", LARGE, SOFTKEY, BACK));
		assertTrue(shows("Mara Penhallow", BOLD, TEXT, BACK));
		assertTrue(shows("View", BOLD, SOFTKEY, GRADIENT));
	}

	@Test
	public void viewOpensTheFirstStoryAsTheCurrentOne() throws Exception {
		open();
		key(RIGHT);
		until(() -> shows("Salt & Pepper", BOLD, TEXT, BACK));
		key(SOFT1);
		key(UP);
		key(FIRE);
		until(() -> showing("LoadingCanvas"));
		// FIRE on this start screen opens the first story, not the story that was showing before,
		// and RIGHT then moves on from it.
		key(FIRE);
		until(() -> shows("The Keeper's Letter", BOLD, TEXT, BACK));
		key(RIGHT);
		until(() -> shows("Salt & Pepper", BOLD, TEXT, BACK));
	}
}
