package com.taltenia.j2me;

/**
 * Recognises the gesture made by one press of the pointer, from where it went down,
 * how it moved, and where and when it was lifted.
 * Gestures: 1 tap, 2 any other press (such as a long press in place),
 * 3 hold after moving up, 4 hold after moving down,
 * 5 swipe left, 6 swipe right, 7 swipe up, 8 swipe down.
 */
public class GestureReconiser {

	/**
	 * Pixels the pointer may move and still make a tap.
	 */
	private static final int TAP_DISTANCE = 8;

	/**
	 * Milliseconds after which a press in place is a long press,
	 * and a pointer that rested before it was lifted makes a hold.
	 */
	private static final long HOLD_TIME = 500;

	private int tapX, tapY, lastX, lastY;

	private long startTime, lastMoveTime;

	private int gesture = 0;

	public GestureReconiser(int x, int y) {
		tapX = lastX = x;
		tapY = lastY = y;
		startTime = lastMoveTime = System.currentTimeMillis();
	}

	public void addMotion(int x, int y) {
		if (x != lastX || y != lastY) {
			lastMoveTime = System.currentTimeMillis();
		}
		lastX = x;
		lastY = y;
	}

	public void endGesture(int x, int y) {
		addMotion(x, y);
		long now = System.currentTimeMillis();
		int dx = x - tapX;
		int dy = y - tapY;
		boolean held = now - lastMoveTime >= HOLD_TIME;
		if (Math.abs(dx) <= TAP_DISTANCE && Math.abs(dy) <= TAP_DISTANCE) {
			gesture = (now - startTime < HOLD_TIME) ? 1 : 2;
		} else if (Math.abs(dx) > Math.abs(dy)) {
			gesture = held ? 2 : (dx < 0 ? 5 : 6);
		} else if (dy < 0) {
			gesture = held ? 3 : 7;
		} else {
			gesture = held ? 4 : 8;
		}
	}

	public int getGesture() {
		return gesture;
	}

	public int getTapX() {
		return tapX;
	}

	public int getTapY() {
		return tapY;
	}

	public int getLastX() {
		return lastX;
	}

	public int getLastY() {
		return lastY;
	}
}
