/*
 * Checks pointer input with Phone.tap and Phone.drag: taps on the bottom corners and on menu
 * items, swipes, and moves that rest before the pointer is lifted. Drags that rest 700 ms count as
 * holds, and those with no rest count as swipes or plain scrolls. A hold keeps the text scrolling
 * for three seconds.
 */
package com.taltenia.j2me;

import static com.taltenia.j2me.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TouchTest {
	static final String FIRST_LINE = "The lighthouse keeper had not";

	@Test
	public void theBottomCornersOpenOptionsCloseMenusAndExit() throws Exception {
		open();
		// (10, 215) is the bottom-left corner and (170, 215) the bottom-right, where the soft key
		// labels are drawn.
		tap(10, 215);
		until(() -> shows("Call the harbour", SMALL, SOFTKEY, HIGHLIGHT));
		tap(170, 215);
		until(() -> !shows("Harbour website"));
		assertTrue(showing("ContentCanvas"));
		tap(170, 215);
		until(() -> String.valueOf(MIDletBridge.getCurrentMIDlet()).contains("Launcher"));
	}

	@Test
	public void tappingAMenuItemRunsItAndTappingBesideItClosesIt() throws Exception {
		open();
		tap(10, 215);
		until(() -> shows("Harbour website"));
		int[] item = find("Harbour website", SMALL, TEXT, BACK);
		// Taps 10 pixels right of and 4 below the text's top-left corner, so the point falls
		// inside the item.
		tap(item[0] + 10, item[1] + 4);
		assertEquals(Arrays.asList("http://www.publisher.example/harbour"), requests);
		tap(10, 215);
		until(() -> shows("Harbour website"));
		// A tap beside the menu closes it without running an item, so requests still holds one
		// address.
		tap(170, 100);
		until(() -> !shows("Harbour website"));
		assertEquals(1, requests.size());
	}

	@Test
	public void holdingOnAMenuHighlightsTheItemUnderThePointer() throws Exception {
		open();
		tap(10, 215);
		until(() -> shows("Harbour website"));
		int[] item = find("Call the harbour", SMALL, SOFTKEY, HIGHLIGHT);
		int[] storm = find("Watch the storm", SMALL, TEXT, BACK);
		// Moves from the highlighted item onto Watch the storm and rests 700 ms there; the
		// highlight follows the pointer and nothing runs.
		drag(700, item[0] + 10, item[1] + 4, storm[0] + 10, storm[1] + 4);
		until(() -> shows("Watch the storm", SMALL, SOFTKEY, HIGHLIGHT));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void aSwipeTurnsOneStoryOrOneContentsPage() throws Exception {
		open();
		// A 90-pixel move to the left in 30-pixel steps with no rest; the pause then confirms that
		// only one story was turned.
		drag(0, 150, 100, 120, 100, 90, 100, 60, 100);
		until(() -> shows("Salt & Pepper", BOLD, TEXT, BACK));
		pause(500);
		assertTrue(shows("Salt & Pepper", BOLD, TEXT, BACK));
		drag(0, 60, 100, 90, 100, 120, 100, 150, 100);
		until(() -> shows("The Keeper's Letter", BOLD, TEXT, BACK));
		key(SOFT1);
		key(UP);
		key(UP);
		key(FIRE);
		until(() -> shows("Contents 1 of 2 >", BOLD, SOFTKEY, GRADIENT));
		drag(0, 150, 100, 120, 100, 90, 100, 60, 100);
		until(() -> shows("< Contents 2 of 2", BOLD, SOFTKEY, GRADIENT));
	}

	@Test
	public void aHoldKeepsTheTextScrollingForThreeSecondsEachTime() throws Exception {
		open();
		int top = find(FIRST_LINE, SMALL, TEXT, BACK)[1];
		// Moves 20 pixels up and rests 700 ms, which starts a scroll that continues after the
		// pointer is lifted; the wait ends once the first line is gone or more than 40 pixels
		// above its start.
		drag(700, 80, 150, 80, 140, 80, 130);
		until(() -> find(FIRST_LINE, SMALL, TEXT, BACK) == null || find(FIRST_LINE, SMALL, TEXT, BACK)[1] < top - 40);
		// a second hold stops it, a third scrolls back up, and that one too stops after three seconds
		drag(700, 80, 150, 80, 140, 80, 130);
		drag(700, 80, 100, 80, 110, 80, 120);
		until(() -> shows(FIRST_LINE) && find(FIRST_LINE, SMALL, TEXT, BACK)[1] == top);
		// 3300 ms outlasts the three-second scroll, so the 20-pixel drag after it moves the text
		// by exactly 20.
		pause(3300);
		drag(0, 80, 150, 80, 140, 80, 130);
		pause(500);
		assertEquals(top - 20, find(FIRST_LINE, SMALL, TEXT, BACK)[1]);
	}

	@Test
	public void aLongPressOrAMoveThatRestsIsNoTapNorSwipe() throws Exception {
		open();
		// A press on the bottom-left corner with no move and a 700 ms rest is a long press, so
		// Options does not open.
		drag(700, 10, 215);
		pause(300);
		assertFalse(shows("Harbour website"));
		// The swipe from the earlier test, but resting before the lift, does not turn the story.
		drag(700, 150, 100, 120, 100, 90, 100, 60, 100);
		pause(300);
		assertTrue(shows("The Keeper's Letter", BOLD, TEXT, BACK));
		int top = find(FIRST_LINE, SMALL, TEXT, BACK)[1];
		drag(0, 80, 150, 80, 140, 80, 130);
		pause(500);
		assertEquals(top - 20, find(FIRST_LINE, SMALL, TEXT, BACK)[1]);
	}
}
