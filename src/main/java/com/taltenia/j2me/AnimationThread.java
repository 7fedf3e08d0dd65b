/*
 * Runs one scroll animation of a ContentCanvas. Each frame moves the scroll offset 10 pixels,
 * repaints at once and sleeps. It keeps going until the canvas's scrolling flag is cleared, which
 * ClearFlagTask does. On low-resolution screens the frames start slow and speed up as the scroll
 * accumulator grows.
 */
package com.taltenia.j2me;

final class AnimationThread extends Thread {
private final ContentCanvas canvas;

AnimationThread(ContentCanvas contentCanvas){
	canvas = contentCanvas;
}

public void run() {
    // Makes sure at least one frame runs, even when scrolling is already false as the thread
    // starts.
    boolean done=true;
    // Resets the accumulator so each new animation starts again at the slow pace.
    ContentCanvas.setScrollAccum(canvas, 0);
    while ( ContentCanvas.isScrolling(canvas) || done) {
      done = false;
      if (ContentCanvas.isScrollUp(canvas)) {
        // An upward scroll moves a negative offset back toward 0 and clamps it there instead of
        // passing 0.
        if ( ContentCanvas.getScrollOffset(canvas) < 0) {
          ContentCanvas.addScrollOffset(canvas, 10);
        } else {
          ContentCanvas.setScrollOffset(canvas, 0);
          ContentCanvas.setNeedsRepaint(canvas, true);
        }
      } else {
        // With no text while more text is expected, the offset is left unchanged for this frame.
        if (ContentCanvas.hasNoText(canvas) && canvas.hasMoreText) {}
        else  {
          if (ContentCanvas.getScrollOffset(canvas) == canvas.gradHeight) {
        	  ContentCanvas.setNeedsRepaint(canvas, true);
          }
          ContentCanvas.subtractScrollOffset(canvas, 10);
        }
      }
      canvas.repaint();
      canvas.serviceRepaints();
      try {
        if (canvas.canvasWidth > 230) // high res
          Thread.sleep(10L);
        else if (ContentCanvas.getScrollAccum(canvas) < 1000) { // low res slow
          Thread.sleep(60L);
          ContentCanvas.addScrollAccum(canvas, 65);
        }
        else if (ContentCanvas.getScrollAccum(canvas) < 2000) { // low res medium
          Thread.sleep(40L);
          ContentCanvas.addScrollAccum(canvas, 30);
        }
        else 
          Thread.sleep(10L);
      } catch (InterruptedException e) {}
    }
  }
}
