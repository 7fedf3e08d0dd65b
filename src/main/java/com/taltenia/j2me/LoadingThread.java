/*
 * Animates a loading bar on a LoadingCanvas in 20 steps of 5 percent, repainting after each step.
 * It then hides the bar and moves the MIDlet to its first article, and shows an alert with the
 * exception message if that fails.
 */
package com.taltenia.j2me;

final class LoadingThread extends Thread {
	private final LoadingCanvas canvas;

	LoadingThread(LoadingCanvas loadingCanvas) {
		canvas = loadingCanvas;
	}

	public final void run() {
		LoadingCanvas.setShowProgress(canvas, true);
		for (int i = 0; i < 20; i++) {
			LoadingCanvas.addProgress(canvas, 5);
			// Caps progress at 100; the early exit skips the repaint for that step.
			if (LoadingCanvas.getProgress(canvas) > 100) {
				LoadingCanvas.setProgress(canvas, 100);
				break;
			}
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				// Devices whose model string contains "N8888" get 200 ms steps and all others 100
				// ms, so the full bar takes about 4 or 2 seconds.
				if (LoadingCanvas.getConfig(canvas).getModel().indexOf("N8888") > -1)
					Thread.sleep(200);
				else
					Thread.sleep(100);
			} catch (InterruptedException ie) {
				// An interrupted sleep triggers the screen change at once, and the loop then
				// carries on.
				try {
					LoadingCanvas.getMidlet(canvas).gotoFirstArticle();
				} catch (Exception e) {
					LoadingCanvas.getMidlet(canvas).myAlert(
							"could not change screen:" + e.getMessage());
				}
			}
		}
		LoadingCanvas.setShowProgress(canvas, false);
		try {
			LoadingCanvas.getMidlet(canvas).gotoFirstArticle();
		} catch (Exception e) {
			LoadingCanvas.getMidlet(canvas).myAlert(
					"could not change screen:" + e.getMessage());
		}
	}
}
