/*
 * Starts the app by building a ConfigManager and choosing the first screen from the device model.
 * Later screen changes share the static display, which must be set by startApp before any other
 * method here runs. The static previous field stores one screen for a simple back step.
 */
package com.taltenia.j2me;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class talteniaMIDlet extends MIDlet {
	private static Display display;
	public ConfigManager cm;
	private static	Displayable previous;
	private LoadingCanvas loadingCanvas = null;
	private ContentCanvas contentCanvas = null;
	
	protected void startApp() {
		
		display = Display.getDisplay(this);

		// initialize
		cm = new ConfigManager(this);
		cm.setErrStr("");
		cm.setErrStr2("");
		// Models containing "N8" skip the loading screen after a 1.5 s pause; any exception there
		// is swallowed.
		if (cm.getModel().indexOf("N8") > -1) {
			try {
				Thread.sleep(1500);
				contentCanvas = new ContentCanvas(this, cm);
				contentCanvas.doContentCanvas();
				display.setCurrent(contentCanvas);
			} catch (Exception ie) {

			}
		} else {
			loadingCanvas = new LoadingCanvas(this, cm);
			loadingCanvas.doLoadingCanvas(true);			 
			display.setCurrent(loadingCanvas);
		}
	}
	/**
	 * Creates the content canvas on demand, so translation works before that screen is shown.
	 */
	public String translate(String str)
    {
    	if(contentCanvas==null)
    		contentCanvas = new ContentCanvas(this, cm);
    	
    	return contentCanvas.translate(str);
    }
    public void gotoStartScreen() {
    	System.out.println("inside start screen!!!");
    	if (loadingCanvas != null)
    		loadingCanvas.doLoadingCanvas(false);
    	
        display.setCurrent(loadingCanvas);
    }

    public void gotoFirstArticle() {
    	System.err.println("inside goto1starticle"); 

  		if (contentCanvas == null)
			contentCanvas = new ContentCanvas(this, cm);
  		
  		contentCanvas.doContentCanvas();
  		display.setCurrent(contentCanvas);
  		
    }

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void pushDisplayable(Displayable next) {
		// Only one earlier screen is kept, so a second push overwrites the first.
		previous = display.getCurrent();
		display.setCurrent(next);
	}

	public static void popDisplayable() {
		if (previous != null) {
			display.setCurrent(previous);
		}
	}
	
	public void myAlert(String msg) {
		Alert a = new Alert("Info", msg, null, AlertType.INFO);
		// The alert stays up until the user dismisses it.
		a.setTimeout(Alert.FOREVER);
		display.setCurrent(a);
    }
	
	public void schedFirstPage()
	{
		  // Each call makes a new Timer, and the task runs once after 3000 ms on that timer's
		  // thread.
		  Timer timer = new Timer();
		  timer.schedule(new FirstArticleTask(this), 3000);
	}
}
