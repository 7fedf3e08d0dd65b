/*
 * Plays a sound resource bundled with the application, on its own thread. Names containing ".mp3"
 * are played as MPEG audio and all others as WAV. The canvas's player listener is registered
 * before playback starts. A null stream skips playback, and any exception only prints a message to
 * standard output.
 */
package com.taltenia.j2me;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundThread extends Thread {

private final String soundFile;
private final ContentCanvas canvas;

SoundThread(ContentCanvas contentCanvas, String soundFile){
	canvas = contentCanvas;
	this.soundFile = soundFile;
}
public final void run() {
	Player p;
	 try {
	      // A null or empty name plays nothing.
	      if (soundFile == null || soundFile.equals(""))
	        return; 

	      // The leading slash looks the name up from the root of the application's resources, not
	      // from this class's package.
	      InputStream is = this.getClass().getResourceAsStream("/" + soundFile);
	      System.out.println("sound file open:" + is);
	      if (is != null) {
	        String type = "audio/x-wav";
	        if (soundFile.indexOf(".mp3") > -1) 
	          type = "audio/mpeg";
	        p = Manager.createPlayer(is, type);
	        p.addPlayerListener(ContentCanvas.getSelf(canvas));
	        // Realize, prefetch, then start moves the Player through its states in order, so
	        // playback begins with the media already loaded.
	        p.realize();
	        p.prefetch();
	        p.start();
	      }
	    } catch (Exception e) {
	      System.out.println("failed to find sound file");
	    }
}
}
