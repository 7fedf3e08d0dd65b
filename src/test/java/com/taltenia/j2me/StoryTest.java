/*
 * Checks how ContentCanvas draws and turns stories: header images found by their colour, titles
 * and wrapped body lines found as rendered, escapes decoded, and transitions sampled frame by
 * frame. It also covers key scrolling, drag scrolling, the ends of the story list, exit, and the
 * search method called through reflection.
 */
package com.taltenia.j2me;

import static com.taltenia.j2me.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StoryTest {
	/** The header images of stories 0 and 2. */
	static final int IMAGE0 = 0xAF6A6A, IMAGE2 = 0x6AAFA4;

	@Test
	public void aStoryShowsItsImageTitleAndWrappedDecodedBody() throws Exception {
		open();
		// Story 0's image spans 28 to 147 across and 21 to 80 down: 120 by 60 pixels, centred with
		// 28 on each side of the 176-pixel width.
		assertArrayEquals(new int[] { 28, 21, 147, 80 }, bounds(IMAGE0));
		assertTrue(shows("The Keeper's Letter", BOLD, TEXT, BACK));
		assertTrue(shows("The lighthouse keeper had not"));
		assertTrue(shows("seen a ship in eleven days. Each"));
		key(RIGHT);
		until(() -> shows("Salt & Pepper is the town's"));
		assertTrue(shows("10% off every pot of tea, and the"));
		// Story 1 has no header image, so no pixel of IMAGE0 is left.
		assertNull(bounds(IMAGE0));
		key(RIGHT);
		key(RIGHT);
		until(() -> shows("Clocks & Keys", BOLD, TEXT, BACK));
		assertFalse(shows("The Clockmaker", BOLD, TEXT, BACK));
		// digits after an escape that is not %26 or %25 are kept
		open("taltenia-s0-title: Pier %2212%22");
		assertTrue(shows("Pier 12", BOLD, TEXT, BACK));
		// and in a title the JAR holds, which GraphicsUtils.decode reads
		assertEquals("Pier 12", current().getClass().getClassLoader().loadClass("com.taltenia.j2me.GraphicsUtils")
				.getMethod("decode", String.class).invoke(null, "Pier %2212%22"));
	}

	@Test
	public void theHeaderImageComesInWithTheTransitionTheJadChooses() throws Exception {
		// bounce across: the image crosses the middle of the screen
		assertTransition(box -> box[1] == (HEIGHT - 50) / 2, "taltenia-transitionset: 0");
		// bounce down: the whole width drops in from the top
		assertTransition(box -> box[0] == 38 && box[2] == 137 && box[1] == 21 && box[3] < 70, "taltenia-transitionset: 2");
		// clipping, a box growing from the centre
		assertTransition(box -> box[2] - box[0] < 99 && box[1] > 21, "taltenia-transitionset: 1", "taltenia-transition: 2");
	}

	/**
	 * Turns to story 1, then presses RIGHT with no pause and samples IMAGE2's box for 1.5 s as
	 * fast as the screen can be read. At least one frame must pass the predicate, and the last
	 * must be the resting place 38, 21 to 137, 70: 100 by 50 pixels, with 38 on each side.
	 */
	private static void assertTransition(Predicate<int[]> frame, String... attributes) throws Exception {
		open(attributes);
		key(RIGHT);
		// press, not key, so that sampling begins before the transition starts.
		press(RIGHT);
		List<int[]> frames = new ArrayList<>();
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			int[] box = bounds(IMAGE2);
			if (box != null) {
				frames.add(box);
			}
		}
		assertTrue(frames.stream().anyMatch(frame));
		assertArrayEquals(new int[] { 38, 21, 137, 70 }, frames.get(frames.size() - 1));
	}

	@Test
	public void upAndDownKeysScrollTheBody() throws Exception {
		open();
		int top = find("The lighthouse keeper had not", SMALL, TEXT, BACK)[1];
		// A 400 ms hold of DOWN must scroll the first line up by more than 20 pixels; a 2000 ms
		// hold of UP must bring it back to its top and stop there.
		hold(DOWN, 400);
		int scrolled = find("The lighthouse keeper had not", SMALL, TEXT, BACK)[1];
		assertTrue(scrolled < top - 20);
		hold(UP, 2000);
		assertEquals(top, find("The lighthouse keeper had not", SMALL, TEXT, BACK)[1]);
	}

	@Test
	public void draggingTheBodyScrollsIt() throws Exception {
		open();
		int top = find("The lighthouse keeper had not", SMALL, TEXT, BACK)[1];
		// Three steps of 10 pixels upward with no rest move the body up by the same 30 pixels.
		drag(0, 80, 150, 80, 140, 80, 130, 80, 120);
		assertEquals(top - 30, find("The lighthouse keeper had not", SMALL, TEXT, BACK)[1]);
	}

	@Test
	public void rightOrFireAndLeftTurnTheStoryAndStopAtBothEnds() throws Exception {
		open();
		key(LEFT);
		assertTrue(shows("The Keeper's Letter", BOLD, TEXT, BACK));
		key(RIGHT);
		until(() -> shows("Salt & Pepper", BOLD, TEXT, BACK));
		key(FIRE);
		until(() -> shows("From the Editor", BOLD, TEXT, BACK));
		key(LEFT);
		until(() -> shows("Salt & Pepper", BOLD, TEXT, BACK));
		// Ten more turns from story 1 reach story 11, Homeward, which is the last; the RIGHT after
		// that must leave it showing.
		for (int i = 1; i < 11; i++) {
			key(RIGHT);
		}
		until(() -> shows("Homeward", BOLD, TEXT, BACK));
		key(RIGHT);
		pause(500);
		assertTrue(shows("Homeward", BOLD, TEXT, BACK));
	}

	@Test
	public void theRightSoftkeyExits() throws Exception {
		open();
		key(SOFT2);
		// SOFT2 destroys the MIDlet, and the emulator's launcher becomes the current MIDlet.
		until(() -> String.valueOf(MIDletBridge.getCurrentMIDlet()).contains("Launcher"));
	}

	@Test
	public void searchCountsEveryMatchOfTheTerm() throws Exception {
		open();
		Object canvas = current();
		// Calls doSearch through reflection on the canvas; the first element of the result is the
		// number of matches, and the second is checked to be 0.
		int[] found = (int[]) canvas.getClass().getMethod("doSearch", String.class).invoke(canvas, "The");
		assertEquals(3, found[0]);
		assertEquals(0, found[1]);
	}
}
