package com.taltenia.j2me;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the packed MIDlet from its JAD in MicroEmulator with no display, as Headless does,
 * with the SMS stand-in loaded, and acts as the phone's user: keys, pointer, screen.
 */
final class Phone {
	/**
	 * Key codes the MIDlet's canvases receive for the soft keys, fire and the arrows.
	 */
	static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * The screen size in pixels; screen() and every pixel scan assume it.
	 */
	static final int WIDTH = 176, HEIGHT = 220;

	/** The sample pack's colours and its gradient's. */
	static final int BACK = 0xF5F0E1, TEXT = 0x202020, SOFTKEY = 0x1F3A93, HIGHLIGHT = 0xC9D6E8, GRADIENT = 0xC9D6E8;
	/**
	 * find draws with these fonts and matches pixels exactly, so they must be the fonts the MIDlet
	 * draws with.
	 */
	static final Font SMALL = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font BOLD = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static final Font LARGE = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/** The addresses the MIDlet handed to the phone with platformRequest. */
	static final List<String> requests = new Vector<>();

	private static final NoUiDisplayComponent display = new NoUiDisplayComponent();
	private static Common emulator;
	/**
	 * Counts starts, so that each start writes its JAD to a new file.
	 */
	private static int starts = 0;

	private static final EmulatorContext context = new EmulatorContext() {
		private final InputMethod inputMethod = new J2SEInputMethod();
		private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private final FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return display;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		// Resources come through the running MIDlet's class, so they are read from its JAR.
		public InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}

		public boolean platformRequest(String url) {
			// The address is only recorded; false tells the MIDlet it need not exit for the
			// request to be served.
			requests.add(url);
			return false;
		}
	};

	private Phone() {
	}

	/**
	 * Starts the MIDlet from the sample JAD, with the given attributes ("name: value") put in
	 * place of the JAD's own, and waits for its first screen.
	 */
	static void start(String... attributes) throws Exception {
		List<String> jad = new ArrayList<>(Files.readAllLines(new File("target/taltenia.jad").toPath()));
		for (String attribute : attributes) {
			// The name keeps its colon, so an attribute whose name only begins with this one is
			// left alone. An attribute with no colon gives an empty name, which removes every
			// line.
			String name = attribute.substring(0, attribute.indexOf(':') + 1);
			jad.removeIf(line -> line.startsWith(name));
			// The new value goes at the end of the JAD.
			jad.add(attribute);
		}
		File file = new File("target/test-" + (++starts) + ".jad");
		Files.write(file.toPath(), jad, StandardCharsets.UTF_8);
		// A second start destroys the running MIDlet and reuses the one emulator.
		if (emulator != null) {
			MIDletBridge.notifyDestroyed();
		} else {
			emulator = new Common(context);
		}
		// Requests are cleared on each start; sent() is not, so tests clear it themselves.
		requests.clear();
		emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--impl", "phone.SmsService",
				file.getPath())), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		// Fails after five seconds if the MIDlet never shows a screen.
		until(() -> current() != null);
	}

	/** Starts the MIDlet as start does, and lets the start screen count on to the first story. */
	static void open(String... attributes) throws Exception {
		start(attributes);
		until(() -> showing("ContentCanvas"));
		// Lets the first story finish coming in before any key or pixel check.
		pause(800);
	}

	/** The messages the SMS stand-in has delivered. */
	static List<?> sent() {
		try {
			// SENT is a static field of phone.SmsService read by name; any lookup failure fails
			// the test.
			return (List<?>) Class.forName("phone.SmsService").getField("SENT").get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the phone shows a screen of this class of the MIDlet's. */
	static boolean showing(String className) {
		Displayable current = current();
		return current != null && current.getClass().getSimpleName().equals(className);
	}

	static Displayable current() {
		DisplayAccess access = access();
		return access == null ? null : access.getCurrent();
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, and gives the MIDlet a moment. */
	static void key(int keyCode) {
		press(keyCode);
		pause(150);
	}

	/** Presses and releases a key. */
	static void press(int keyCode) {
		DisplayAccess access = access();
		// No pause between press and release, so a caller can sample the screen as the MIDlet
		// starts to react.
		access.keyPressed(keyCode);
		access.keyReleased(keyCode);
	}

	/** Presses a key, holds it down for a while, and releases it. */
	static void hold(int keyCode, int millis) {
		access().keyPressed(keyCode);
		pause(millis);
		access().keyReleased(keyCode);
		pause(150);
	}

	static void tap(int x, int y) {
		access().pointerPressed(x, y);
		access().pointerReleased(x, y);
		pause(150);
	}

	/**
	 * Puts the pointer down at the first point, drags it through the others, then rests
	 * for restMillis before lifting it at the last.
	 */
	static void drag(int restMillis, int... points) {
		access().pointerPressed(points[0], points[1]);
		// Points are x, y pairs, 20 ms apart; an odd count runs past the array.
		for (int i = 2; i < points.length; i += 2) {
			pause(20);
			access().pointerDragged(points[i], points[i + 1]);
		}
		pause(restMillis);
		access().pointerReleased(points[points.length - 2], points[points.length - 1]);
		pause(150);
	}

	/** Presses the soft button that holds the command with this label, as on a screen with commands. */
	static void command(String label) {
		// For screens that use LCDUI commands, such as a TextBox: presses go through the device's
		// soft buttons, not the canvas.
		for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
			Command command = ((SoftButton) button).getCommand();
			if (command != null && command.getLabel().equals(label)) {
				J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
				input.buttonPressed((J2SEButton) button, '\0');
				input.buttonReleased((J2SEButton) button, '\0');
				pause(150);
				return;
			}
		}
		throw new AssertionError("no soft button holds " + label);
	}

	/** The screen as the phone shows it now. */
	static BufferedImage screen() {
		java.awt.Image image = ((J2SEMutableImage) display.getDisplayImage()).getImage();
		// A fresh RGB copy, so scans read one frame while the MIDlet keeps drawing.
		BufferedImage copy = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(image, 0, 0, null);
		return copy;
	}

	/** Whether a colour is this one, give or take what JPEG makes of it. */
	static boolean near(int colour, int rgb) {
		for (int shift = 0; shift < 24; shift += 8) {
			// Each of the three channels may differ by up to 6: 0x8FAF6A and 0x90AA6A differ by 1,
			// 5 and 0, so they are near.
			if (Math.abs((colour >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 6) {
				return false;
			}
		}
		return true;
	}

	/** The smallest box around the screen's pixels of this colour, as {left, top, right, bottom}; null if none. */
	static int[] bounds(int colour) {
		BufferedImage screen = screen();
		int[] box = null;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// Uses near, and the box is inclusive: {28, 21, 147, 80} is 120 by 60 pixels.
				if (near(colour, screen.getRGB(x, y))) {
					box = box == null ? new int[] { x, y, x, y }
							: new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
				}
			}
		}
		return box;
	}

	/** How many pixels of the screen have this colour. */
	static int count(int colour) {
		BufferedImage screen = screen();
		int n = 0;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// An exact match with alpha masked off, unlike bounds.
				if ((screen.getRGB(x, y) & 0xFFFFFF) == colour) {
					n++;
				}
			}
		}
		return n;
	}

	/** Where the text, drawn in this font and colour on this background, is on the screen; null if nowhere. */
	static int[] find(String text, Font font, int colour, int background) {
		// Drawn with a one-pixel margin, then cropped to the ink, so spacing around the glyphs
		// does not matter.
		Image image = Image.createImage(font.stringWidth(text) + 2, font.getHeight() + 2);
		Graphics g = image.getGraphics();
		g.setColor(background);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(colour);
		g.setFont(font);
		g.drawString(text, 1, 1, Graphics.TOP | Graphics.LEFT);
		int w = image.getWidth(), h = image.getHeight();
		int[] glyphs = new int[w * h];
		image.getRGB(glyphs, 0, w, 0, 0, w, h);
		// If no pixel differs from the background the box stays empty and the very first position
		// matches, giving {0, 0}.
		int left = w, top = h, right = -1, bottom = -1;
		for (int i = 0; i < glyphs.length; i++) {
			if ((glyphs[i] & 0xFFFFFF) != background) {
				left = Math.min(left, i % w);
				right = Math.max(right, i % w);
				top = Math.min(top, i / w);
				bottom = Math.max(bottom, i / w);
			}
		}
		BufferedImage screen = screen();
		for (int y = 0; y + bottom - top < screen.getHeight(); y++) {
			next: for (int x = 0; x + right - left < screen.getWidth(); x++) {
				for (int j = top; j <= bottom; j++) {
					for (int i = left; i <= right; i++) {
						// Every pixel in the ink box must match exactly, the background ones
						// between the glyphs too.
						if ((screen.getRGB(x + i - left, y + j - top) & 0xFFFFFF) != (glyphs[j * w + i] & 0xFFFFFF)) {
							continue next;
						}
					}
				}
				// The first match going row by row, as the top-left of the ink, not the text's
				// drawing origin.
				return new int[] { x, y };
			}
		}
		return null;
	}

	/** Whether the screen shows the text in this font and colour on this background. */
	static boolean shows(String text, Font font, int colour, int background) {
		return find(text, font, colour, background) != null;
	}

	/** Body text of a story, or a contents or options item: the sample pack's text colour on its background. */
	static boolean shows(String text) {
		return shows(text, SMALL, TEXT, BACK);
	}

	/** Waits up to five seconds for the condition, and fails if it never holds. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		// The condition is tested before any wait, so one that already holds returns at once.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(20);
		}
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
