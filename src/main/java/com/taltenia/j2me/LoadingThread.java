package com.taltenia.j2me;

final class LoadingThread extends Thread {
	private final LoadingCanvas canvas;

	LoadingThread(LoadingCanvas loadingCanvas) {
		canvas = loadingCanvas;
	}

	public final void run() {
		LoadingCanvas.a(canvas, true);
		for (int i = 0; i < 20; i++) {
			LoadingCanvas.a(canvas, 5);
			if (LoadingCanvas.a(canvas) > 100) {
				LoadingCanvas.b(canvas, 100);
				break;
			}
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				if (LoadingCanvas.a_2(canvas).getModel().indexOf("N8888") > -1)
					Thread.sleep(200);
				else
					Thread.sleep(100);
			} catch (InterruptedException ie) {
				try {
					LoadingCanvas.a_3(canvas).gotoFirstArticle();
				} catch (Exception e) {
					LoadingCanvas.a_3(canvas).myAlert(
							"could not change screen:" + e.getMessage());
				}
			}
		}
		LoadingCanvas.a(canvas, false);
		try {
			LoadingCanvas.a_3(canvas).gotoFirstArticle();
		} catch (Exception e) {
			LoadingCanvas.a_3(canvas).myAlert(
					"could not change screen:" + e.getMessage());
		}
	}
}
