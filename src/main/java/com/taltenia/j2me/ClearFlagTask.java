/*
 * Timer task that clears the canvas's scrolling flag, which lets the loop in AnimationThread end.
 */
package com.taltenia.j2me;

import java.util.TimerTask;

final class ClearFlagTask extends TimerTask {
private final ContentCanvas canvas;

ClearFlagTask(ContentCanvas contentCanvas){
	canvas = contentCanvas;
}
public final void run() {
	ContentCanvas.setScrolling(canvas, false);
}
}
