/*
 * Drives the Options menu and the Contents List with the Phone helper, which runs the MIDlet in
 * MicroEmulator, sends it keys and finds text by matching it as rendered in a given font and
 * colours. Each test begins with open, which clears requests and waits for the first story. Links
 * are checked by the addresses the MIDlet hands to platformRequest, which land in requests. The
 * highlighted item is the one drawn in SOFTKEY on HIGHLIGHT; the other items are drawn in TEXT on
 * BACK.
 */
package com.taltenia.j2me;

import static com.taltenia.j2me.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest {

	@Test
	public void optionsHoldTheStorysLinksAndRunOrCloseWithKeys() throws Exception {
		open();
		key(SOFT1);
		// The menu takes time to draw, so this waits; the first item starts out highlighted.
		until(() -> shows("Call the harbour", SMALL, SOFTKEY, HIGHLIGHT));
		for (String item : new String[] { "Harbour website", "Watch the storm", "Share", "OurSite", "Get More", "Contents List" }) {
			assertTrue(item, shows(item));
		}
		key(DOWN);
		assertTrue(shows("Harbour website", SMALL, SOFTKEY, HIGHLIGHT));
		key(UP);
		assertTrue(shows("Call the harbour", SMALL, SOFTKEY, HIGHLIGHT));
		key(DOWN);
		// FIRE on the second item makes one request and closes the menu, which the next two checks
		// confirm.
		key(FIRE);
		assertEquals(Arrays.asList("http://www.publisher.example/harbour"), requests);
		assertFalse(shows("Harbour website"));
		key(SOFT1);
		// The reopened menu has its first item highlighted again, so three UPs wrap round to the
		// blank last item, then Contents List, then Get More.
		key(UP);
		key(UP);
		key(UP);
		assertTrue(shows("Get More", SMALL, SOFTKEY, HIGHLIGHT));
		// SOFT1 with the menu open runs the highlighted item, as FIRE does.
		key(SOFT1);
		assertEquals("http://www.publisher.example/taltenia/getmore.jsp?pak=harbour", requests.get(1));
		key(SOFT1);
		until(() -> shows("Share"));
		// SOFT2 closes the menu without running anything, so the count of requests stays at two.
		key(SOFT2);
		until(() -> !shows("Share"));
		assertEquals(2, requests.size());
	}

	@Test
	public void optionsFollowTheTwitFlagAndTheArticleCount() throws Exception {
		// open restarts from the JAD with only these attributes changed, so each open undoes the
		// one before; here the twitflag leaves out Share and OurSite.
		open("taltenia-twitflag: off");
		key(SOFT1);
		until(() -> shows("Contents List"));
		assertFalse(shows("Share"));
		assertFalse(shows("OurSite"));
		// With a single article the Contents List item is dropped, while Share and OurSite come
		// back because the twitflag is no longer set.
		open("taltenia-articles: 1", "taltenia-s0-title: ");
		key(SOFT1);
		until(() -> shows("Share"));
		assertTrue(shows("OurSite"));
		assertFalse(shows("Contents List"));
	}

	@Test
	public void contentsListPagesTitlesAndOpensTheChosenStory() throws Exception {
		open();
		openContents();
		// The page header marks the pages that lie either side: "1 of 2 >" has only a next page.
		until(() -> shows("Contents 1 of 2 >", BOLD, SOFTKEY, GRADIENT));
		assertTrue(shows("The Keeper's Letter", BOLD, SOFTKEY, HIGHLIGHT));
		assertTrue(shows("Smugglers' Steps", BOLD, TEXT, BACK));
		assertFalse(shows("The Last Pilchard Run", BOLD, TEXT, BACK));
		key(DOWN);
		key(DOWN);
		assertTrue(shows("From the Editor", BOLD, SOFTKEY, HIGHLIGHT));
		key(FIRE);
		// Waits until story 2's header image is fully drawn: 100 by 50 pixels of IMAGE2, or 5000
		// in all.
		until(() -> count(StoryTest.IMAGE2) == 100 * 50);
		assertTrue(shows("From the Editor", BOLD, TEXT, BACK));

		openContents();
		key(RIGHT);
		until(() -> shows("< Contents 2 of 2", BOLD, SOFTKEY, GRADIENT));
		assertTrue(shows("Homeward", BOLD, TEXT, BACK));
		assertFalse(shows("Smugglers' Steps", BOLD, TEXT, BACK));
		key(LEFT);
		until(() -> shows("Contents 1 of 2 >", BOLD, SOFTKEY, GRADIENT));
		// SOFT2 closes the list and leaves the story that was showing before it, here From the
		// Editor.
		key(SOFT2);
		until(() -> !shows("Contents 1 of 2 >", BOLD, SOFTKEY, GRADIENT));
		assertTrue(shows("From the Editor", BOLD, TEXT, BACK));

		// on the short last page, up from the first title wraps to the last one there
		openContents();
		key(RIGHT);
		key(UP);
		assertTrue(shows("Homeward", BOLD, SOFTKEY, HIGHLIGHT));
		key(FIRE);
		until(() -> shows("Homeward", BOLD, TEXT, BACK) && !shows("< Contents 2 of 2", BOLD, SOFTKEY, GRADIENT));
	}

	/** Options, then its Contents List item: the one before the blank last item. */
	private static void openContents() {
		key(SOFT1);
		key(UP);
		key(UP);
		key(FIRE);
	}

	@Test
	public void linksGetMoreAndOurSiteHandTheirAddressToThePhone() throws Exception {
		open();
		// Each pass opens Options again with the first item highlighted and moves down to one
		// item; the addresses expected at the end follow the order of these indexes.
		for (int item : new int[] { 0, 1, 2, 5, 6 }) {
			key(SOFT1);
			for (int i = 0; i < item; i++) {
				key(DOWN);
			}
			key(FIRE);
		}
		// The next story's first link gives the maps address; after two more RIGHTs, that story's
		// first link gives the last address.
		key(RIGHT);
		key(SOFT1);
		key(FIRE);
		key(RIGHT);
		key(RIGHT);
		key(SOFT1);
		key(FIRE);
		assertEquals(Arrays.asList("tel:+441632960123", "http://www.publisher.example/harbour",
				"http://www.publisher.example/storm.3gp", "http://www.publisher.example/taltenia/sendtwitter.jsp?pak=harbour",
				"http://www.publisher.example/taltenia/getmore.jsp?pak=harbour", "http://maps.publisher.example/?q=Salt+and+Pepper",
				"http://www.publisher.example/penhallow"), requests);
	}
}
