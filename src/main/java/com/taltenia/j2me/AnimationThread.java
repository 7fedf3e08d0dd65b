package com.taltenia.j2me;

final class AnimationThread extends Thread {
private final ContentCanvas canvas;

AnimationThread(ContentCanvas contentCanvas){
	canvas = contentCanvas;
}

public void run() {
    boolean done=true;
    ContentCanvas.a(canvas, 0);
    while ( ContentCanvas.a(canvas) || done) {
      done = false;
      if (ContentCanvas.b(canvas)) {
        if ( ContentCanvas.a_3(canvas) < 0) {
          ContentCanvas.b(canvas, 10);
        } else {
          ContentCanvas.c(canvas, 0);
          ContentCanvas.a(canvas, true);
        }
      } else {
        if (ContentCanvas.c(canvas) && canvas.hasMoreText) {}
        else  {
          if (ContentCanvas.a_3(canvas) == canvas.gradHeight) {
        	  ContentCanvas.a(canvas, true);
          }
          ContentCanvas.d(canvas, 10);
        }
      }
      canvas.repaint();
      canvas.serviceRepaints();
      try {
        if (canvas.canvasWidth > 230) // high res
          Thread.sleep(10L);
        else if (ContentCanvas.b_2(canvas) < 1000) { // low res slow
          Thread.sleep(60L);
          ContentCanvas.e(canvas, 65);
        }
        else if (ContentCanvas.b_2(canvas) < 2000) { // low res medium
          Thread.sleep(40L);
          ContentCanvas.e(canvas, 30);
        }
        else 
          Thread.sleep(10L);
      } catch (InterruptedException e) {}
    }
  }
}
