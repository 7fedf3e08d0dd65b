/*
 * Full-screen splash shown while content loads. doLoadingCanvas must run before the canvas is
 * shown: it reads the error text and screen size, and picks the author image or cover.jpg from the
 * cover size and coverMode. In cover mode showNotify starts a LoadingThread, which drives progress
 * through the static accessors at the end; otherwise it only repaints. paint draws the full layout
 * while firstPaint is set, leaving y at the progress row. Each later repaint refreshes only that
 * row or the soft-key labels, and any key or tap moves to the first article.
 */
package com.taltenia.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas{

	private talteniaMIDlet midlet;

	private Image authorImage= null;
	private Image coverImage = null;

	private int width = 0;
	private int height = 0;

	private int progress=0;

	private boolean doCover = false;
	private boolean firstPaint = true;

	private boolean showProgress = false;
	private int y = 0;
	private ConfigManager config;
	private GraphicsUtils graphicsUtils;
	private String errStr = "";
	private boolean smallScreen = false;
	private boolean coverMode = false;


	public LoadingCanvas(talteniaMIDlet midlet,ConfigManager config){
		this.midlet = midlet;
		this.config = config;
		graphicsUtils = GraphicsUtils.getGraphicsUtils(midlet);
	}

	public void doLoadingCanvas(boolean coverMode){

		errStr = config.getErrStr();
		firstPaint = true;
		this.setFullScreenMode(true);

		this.coverMode = coverMode;
		this.width = this.getWidth();
		this.height = this.getHeight();

		// Screens under 150 px tall use the small font and leave out the date, author name and
		// percentage.
		this.smallScreen = height<150;

		// With cover size "0" only the author image is loaded; if it is missing, authorImage stays
		// null and the white frame stays blank.
		if(config.getCoverSize().equals("0")){
			try {

				authorImage = Image.createImage("/author.png");
			} catch (IOException e1) {
			}
		}else if(coverMode){
			doCover = true;
			try {
				// A missing cover.jpg clears doCover, so paint uses the gradient layout instead.
				coverImage = Image.createImage("/cover.jpg");
			} catch (IOException e1) {
				System.out.println("no coverimage");
				doCover = false;
			}
		}else{
			firstPaint = true;
			doCover=false;
		}

	}

	protected void hideNotify() {
	}
	public void stop(){
	}

	/**
	 * Cover mode starts a new LoadingThread each time the canvas becomes visible; other modes need
	 * only a synchronous repaint.
	 */
	protected void showNotify() {
		if(coverMode){
			LoadingThread thread = new LoadingThread(this);
			thread.start();
		}else{
			repaint();
			serviceRepaints();
		}
	}

	protected void paint(Graphics g) {
		System.out.println("in paint-loading: firstpaint:"+firstPaint);
		if(firstPaint){

			g.setClip(0,0,width,height);
			System.out.println("in paint-loading: doCover:"+doCover);
			// Cover layout: white fill, the cover centred at the top, and the progress row two
			// large-font lines above the bottom edge.
			if(doCover){
				System.out.println("docover");
				y = 0;
				graphicsUtils.fillBackground(g,width,height);
				g.setColor(GraphicsUtils.WHITE);
				g.fillRect(0,y,width,height);
				System.out.println("drawimage");
				System.out.println("drawimage width:"+coverImage.getWidth() );

				g.drawImage(coverImage,(width-coverImage.getWidth())/2,y,Graphics.TOP|Graphics.LEFT);
				y = height - (GraphicsUtils.LARGE_FONT_HEIGHT<<1);
			}else
			{
				System.out.println("2.in paint-loading: doCover:"+doCover);
				// The text block starts just below the top gradient, 40 px lower on screens taller
				// than 250 px.
				y =graphicsUtils.getTopGradientHeight()+1+(height>250?(40):0);
				graphicsUtils.fillBackground(g,width,height);
				graphicsUtils.drawGradients(g,width,height,true);

				if(smallScreen){

					g.setFont(GraphicsUtils.SMALL_FONT);
					if(!errStr.equals("")){
						g.drawString(config.getErrStr(), (width-GraphicsUtils.SMALL_FONT.stringWidth(config.getPakName()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.SMALL_FONT_HEIGHT+1;
						g.drawString(config.getErrStr2(), (width-GraphicsUtils.SMALL_FONT.stringWidth(config.getPakName()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.SMALL_FONT_HEIGHT+1;
					}else{
						g.drawString(config.getPakName(), (width-GraphicsUtils.SMALL_FONT.stringWidth(config.getPakName()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.SMALL_FONT_HEIGHT+1;
					}

				}
				else{
					System.out.println("3.in paint-loading: doCover:"+doCover);
					g.setFont(GraphicsUtils.LARGE_FONT);
					if(!errStr.equals(""))
					{
						g.drawString(config.getErrStr(), (width-GraphicsUtils.LARGE_FONT.stringWidth(config.getPakName()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.LARGE_FONT_HEIGHT+1;
						g.drawString(config.getErrStr2(), (width-GraphicsUtils.SMALL_FONT.stringWidth(config.getPakName()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.LARGE_FONT_HEIGHT+1;
					}else{
						g.drawString(config.getPakName(), (width-GraphicsUtils.LARGE_FONT.stringWidth(config.getPakName()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.LARGE_FONT_HEIGHT+2;
					}
				}

				if(!smallScreen){
					System.out.println("4.in paint-loading: doCover:"+doCover);
					g.setFont(GraphicsUtils.SMALL_FONT);
					if(errStr.equals(""))
						g.drawString(config.getEdDate(), (width-GraphicsUtils.SMALL_FONT.stringWidth(config.getEdDate()))/2, y, Graphics.TOP|Graphics.LEFT);
					y+=GraphicsUtils.SMALL_FONT_HEIGHT+2;
				}

				System.out.println("5.in paint-loading: doCover:"+doCover);
				if(errStr.equals("")){
					g.setColor(GraphicsUtils.WHITE);
					// A 98x74 white frame holds the author image, inset 2 px and centred for a 94
					// px wide picture; y then moves past the frame plus a 2 px gap.
					g.fillRect((width-98)/2,y,98,74);

					if(authorImage!=null)
					{

						g.drawImage(authorImage,(width-94)/2,y+2,Graphics.TOP|Graphics.LEFT);
					}
					y+=74+2;
				}

				if(!smallScreen){
					System.out.println("6.in paint-loading: doCover:"+doCover);
					if(errStr.equals("")){
						g.setColor(config.getTextColour());
						g.setFont(GraphicsUtils.SMALL_BOLD_FONT);
						g.drawString(config.getAuthor(), (width-GraphicsUtils.SMALL_BOLD_FONT.stringWidth(config.getAuthor()))/2, y, Graphics.TOP|Graphics.LEFT);
						y+=GraphicsUtils.SMALL_BOLD_FONT_HEIGHT+2;
					}
				}
				firstPaint = false;

			}
		}

		// Later paints clip to the area between the bands: for height 320 and a 20 px band, the
		// clip starts at y=20 and is 279 px tall.
		int y2 = graphicsUtils.getTopGradientHeight();
		g.setClip(0,y2,width,height-(y2<<1)-1);

		g.setColor(config.getBackColour());
		// Clearing one large-font row at y erases the old percentage before the new one is drawn.
		g.fillRect(0,y,width,GraphicsUtils.LARGE_FONT_HEIGHT);

		if(showProgress){
			if(!smallScreen){
				g.setFont(GraphicsUtils.LARGE_FONT);
				g.setColor(config.getTextColour());
				String toSay = progress+"%";
				g.drawString(toSay, (width-GraphicsUtils.LARGE_FONT.stringWidth(toSay))/2, y, Graphics.TOP|Graphics.LEFT);
			}
		}else{
			System.out.println("7.in paint-loading: doCover:"+doCover);
			g.setClip(0,0,width,height);
			graphicsUtils.drawSoftKeys(g,width,height,midlet.translate("View"),midlet.translate("Exit"));
		}
	}

	/**
	 * Resetting firstPaint makes the next paint redraw the full layout for the new size, not just
	 * the progress row.
	 */
	protected void sizeChanged(int w,int h) {
		this.height = h;
		this.width = w;
		this.smallScreen = height<150;
		firstPaint = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * A tap, like any key press, moves to the first article; exceptions from that call are
	 * ignored.
	 */
	protected void pointerPressed(int x, int y) {
		try {
			midlet.gotoFirstArticle();
		} catch (Exception e) {
		}
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void keyPressed(int keyCode) {
		try {
			midlet.gotoFirstArticle();
		} catch (Exception e){
		}
	}

	// shows the loading percentage while the cover is displayed
	private class ProgressThread extends Thread {
		/**
		 * Raises progress by 5 every 100 ms, about 2 s from 0, then pins it at 100 and clears
		 * showProgress so paint shows the soft keys.
		 */
		public void run() {
			showProgress = true;
			while (progress < 100) {
				progress += 5;
				repaint();
				serviceRepaints();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			progress = 100;
			showProgress = false;
			repaint();
			serviceRepaints();
		}
	}

	// Accessors used by LoadingThread.

	static boolean setShowProgress(LoadingCanvas canvas, boolean value) {
		return canvas.showProgress = value;
	}

	/**
	 * These accessors take the canvas explicitly and return the value after the change. None of
	 * them repaints, so the caller must request a repaint to show a new percentage.
	 */
	static int addProgress(LoadingCanvas canvas, int value) {
		return canvas.progress += value;
	}

	static int getProgress(LoadingCanvas canvas) {
		return canvas.progress;
	}

	static int setProgress(LoadingCanvas canvas, int value) {
		return canvas.progress = value;
	}

	static ConfigManager getConfig(LoadingCanvas canvas) {
		return canvas.config;
	}

	static talteniaMIDlet getMidlet(LoadingCanvas canvas) {
		return canvas.midlet;
	}
}
