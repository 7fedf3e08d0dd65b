/*
 * Checks the two right-to-left modes set by the taltenia-rtltype attribute. With "se" the MIDlet
 * reverses the right-to-left runs itself and keeps Latin runs as they are, for phones that draw
 * text as given. With "rtl" it keeps the text in logical order. In both modes the body lines are
 * right aligned.
 */
package com.taltenia.j2me;

import static com.taltenia.j2me.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class RtlTest {
	static final String OPTIONS = "\u05d0\u05e4\u05e9\u05e8\u05d5\u05d9\u05d5\u05ea", EXIT = "\u05d9\u05e6\u05d9\u05d0\u05d4",
			CONTENTS = "\u05ea\u05d5\u05db\u05df \u05e2\u05e0\u05d9\u05d9\u05e0\u05d9\u05dd",
			ENTER_NUMBER = "\u05d4\u05db\u05e0\u05e1 \u05de\u05e1\u05e4\u05e8", HARBOUR = "\u05e0\u05de\u05dc";
	static final String LINE = "The lighthouse keeper had not";

	/**
	 * Gives the order "se" draws a label in when it is all right-to-left, so the tests can match
	 * it on the screen.
	 */
	static String reversed(String s) {
		return new StringBuilder(s).reverse().toString();
	}

	@Test
	public void anSePackShowsHebrewLabelsAndReordersAndRightAlignsText() throws Exception {
		open("taltenia-rtltype: se", "taltenia-s0-title: " + HARBOUR + " Harbour");
		assertTrue(shows(reversed(OPTIONS), BOLD, SOFTKEY, GRADIENT));
		assertTrue(shows(reversed(EXIT), BOLD, SOFTKEY, GRADIENT));
		// the Hebrew run is reversed and the Latin one kept, for phones that draw text as given
		assertTrue(shows("Harbour" + reversed(HARBOUR), BOLD, TEXT, BACK));
		assertEquals(WIDTH - SMALL.stringWidth(LINE), find(LINE, SMALL, TEXT, BACK)[0]);
		key(SOFT1);
		until(() -> shows(reversed(CONTENTS)));
		assertTrue(shows(reversed(OPTIONS), BOLD, SOFTKEY, GRADIENT));
	}

	@Test
	public void anRtlPackKeepsHebrewInOrderAndAsksForTheNumberInHebrew() throws Exception {
		open("taltenia-rtltype: rtl", "taltenia-s0-title: " + HARBOUR + " Harbour");
		assertTrue(shows(OPTIONS, BOLD, SOFTKEY, GRADIENT));
		assertTrue(shows(HARBOUR + " Harbour", BOLD, TEXT, BACK));
		assertEquals(WIDTH - SMALL.stringWidth(LINE), find(LINE, SMALL, TEXT, BACK)[0]);
		key(SOFT1);
		until(() -> shows(CONTENTS));
		// Four DOWNs lead to the item that opens a TextBox for a number; its title shows
		// ENTER_NUMBER unreversed.
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		key(FIRE);
		until(() -> showing("TextBox"));
		assertEquals(ENTER_NUMBER, ((TextBox) current()).getTitle());
	}
}
