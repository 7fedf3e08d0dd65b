/*
 * Checks sending text messages through phone.SmsService, which MicroEmulator loads with the
 * MIDlet; sent() reads its static SENT list. That list outlives restarts, so tests clear it before
 * sending. Share and sms: links either send at once or open a TextBox that asks for a number, and
 * that TextBox is driven with the OK and Cancel soft buttons.
 */
package com.taltenia.j2me;

import static com.taltenia.j2me.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SmsTest {
	static final String SHARE = "SMS to 07700900123: I am reading Harbour Tales on my phone, get it at www.publisher.example";

	/** Story 4 has no links, so Share is the first Options item. */
	private static TextBox share() {
		// Four RIGHTs from the first story reach story 4.
		for (int i = 0; i < 4; i++) {
			key(RIGHT);
		}
		key(SOFT1);
		key(FIRE);
		until(() -> showing("TextBox"));
		return (TextBox) current();
	}

	/** Story 1's second link, Book a table: an sms: link with its own number. */
	private static void bookATable() {
		key(RIGHT);
		key(SOFT1);
		key(DOWN);
		key(FIRE);
	}

	@Test
	public void shareSendsThePacksTextToTheNumberTyped() throws Exception {
		open();
		sent().clear();
		TextBox box = share();
		assertEquals("Enter Number:", box.getTitle());
		// Fills the TextBox directly rather than typing digits with keys.
		box.setString("07700900123");
		command("OK");
		until(() -> sent().size() == 1);
		assertEquals(SHARE, sent().get(0));
		until(() -> showing("ContentCanvas"));
	}

	@Test
	public void cancelGoesBackToTheStoryAndSendsNothing() throws Exception {
		open();
		sent().clear();
		share().setString("07700900123");
		command("Cancel");
		until(() -> showing("ContentCanvas"));
		// Gives any late send time to arrive before checking that nothing was sent.
		pause(500);
		assertEquals(Collections.emptyList(), sent());
	}

	@Test
	public void okWithNoNumberShowsSmsNotSentOnTheStartScreen() throws Exception {
		open();
		share();
		// With no number typed, the SMS service refuses the address with an IOException, and the
		// MIDlet then shows the start screen with a message.
		command("OK");
		until(() -> showing("LoadingCanvas"));
		until(() -> shows("SMS not sent!", LARGE, SOFTKEY, BACK));
	}

	@Test
	public void smsLinksSendTheirBodyToTheirNumberOrTheOneTyped() throws Exception {
		open();
		sent().clear();
		bookATable();
		until(() -> sent().size() == 1);
		// The first Options item on the next story opens a TextBox for a number, then sends its
		// own text to the number typed.
		key(RIGHT);
		key(SOFT1);
		key(FIRE);
		until(() -> showing("TextBox"));
		((TextBox) current()).setString("01632960999");
		command("OK");
		until(() -> sent().size() == 2);
		assertEquals(Arrays.asList("SMS to +447700900123: Table for two on Friday",
				"SMS to 01632960999: Have you read Harbour Tales?"), sent());
		// a link with a number and no body sends an empty message
		open("taltenia-s1-urlb: sms:+447700900123");
		sent().clear();
		bookATable();
		until(() -> sent().size() == 1);
		assertEquals("SMS to +447700900123: ", sent().get(0));
	}
}
