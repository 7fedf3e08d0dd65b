/*
 * Slides an image horizontally into the area between the canvas's left and right gradient margins,
 * in fourteen steps that overshoot and then settle. transitionTo records the canvas geometry and
 * starts a worker thread. For each entry of bounceOffsets, that thread rewrites startX, repaints
 * the canvas synchronously and sleeps 25 ms, then calls transitionFinished. paint runs on the
 * canvas's paint path and reads startX and the clip fields that the thread and transitionTo write.
 * The first paint after each transitionTo also fills the background once.
 */
package com.taltenia.j2me.trans;

import com.taltenia.j2me.ContentCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BounceAcrossTransition implements TransitionInterface {

    private ContentCanvas canvas;
    private Image image;

    private int startX = 360;
    private int fromSide = -1;
    private int clipX;
    private int paneHeight;
    private int paneWidth;

    private int clipWidth;
    private int imageY;

    /**
     * Percent of travel for each frame: it climbs to 100, dips to 97 and 94, and returns to 100 to
     * give the bounce.
     */
    private int[] bounceOffsets = {0, 5, 11, 18, 26, 35, 45, 56, 68, 82, 100, 97, 94, 100};

    private boolean firstPaint=true;

    public void transitionTo(ContentCanvas canvas, Image image, int transType, int fromSide) {
        System.out.println("****ALEX:::bounceacross: " + transType);
        this.canvas = canvas;
        this.firstPaint=true;

        this.image = image;

        int height = canvas.canvasHeight;

        // The clip band spans the canvas width minus both gradient margins.
        clipWidth = canvas.canvasWidth-(canvas.gradWidth*2);
        if(paneHeight<paneWidth){
            clipWidth=paneHeight;
        }
        paneHeight = canvas.canvasHeight;
        paneWidth = canvas.canvasWidth;

        clipX=canvas.gradWidth+1;

        // Centres the image vertically, e.g. canvas 320 high and image 200 high gives imageY 60.
        imageY = (height - image.getHeight()) / 2;

        int iWidth = image.getWidth();

        new BounceAcrossThread(fromSide, canvas, iWidth).start();
    }

    public void paint(Graphics gc) {
 
        // Only the first frame clears the area between the top and bottom gradient bands; later
        // frames just redraw the image over it.
        if(firstPaint){
            // get gradient offsets
            int offset=canvas.gu.getBotHeight();
            gc.setClip(0, offset, paneWidth, paneHeight - offset*2);
            gc.setGrayScale(0xFF);
            gc.fillRect(0, 0, paneWidth, paneHeight- offset*2);
            canvas.gu.fillBackground(gc, paneWidth, paneHeight-offset*2);
            firstPaint=false;
        }

        System.out.println("****ALEX:::bounceacross: " + (clipX) + " startX:" + startX+" clipwidth:" + clipWidth);
        gc.setClip(clipX , 0,clipWidth, paneHeight );
        gc.drawImage(image, startX, imageY, Graphics.TOP | Graphics.LEFT);
    }

    public void stop() {
    }

    private final class BounceAcrossThread extends Thread {

        private final int side;
        private final ContentCanvas canvas;
        private final int imageWidth;

        BounceAcrossThread(int side, ContentCanvas canvas, int imageWidth) {
            this.side = side;
            this.canvas = canvas;
            this.imageWidth = imageWidth;
        }

        public final void run() {
            for (int offsetIx = 0; offsetIx < bounceOffsets.length; offsetIx++) {
                // side is compared with the field fromSide, which holds -1. When they match, the
                // image enters from the left: with gradWidth 10 and imageWidth 200, offset 0 gives
                // startX -189 and offset 100 gives 11. Otherwise it enters from the right: 211 at
                // offset 0, down to 11 at offset 100.
                if (side == fromSide) {
                    // translate in
                    startX = canvas.gradWidth+1-imageWidth * (100 - bounceOffsets[offsetIx]) / 100;
                } else {
                    // translate out
                    startX = imageWidth+canvas.gradWidth+1-  (imageWidth * (bounceOffsets[offsetIx]) / 100);
                }

                // trigger screen update
                canvas.repaint();
                // Blocks until paint has run, so each offset is drawn before the next one replaces
                // startX.
                canvas.serviceRepaints();

                // pause briefly
                try {
                    sleep(25);
                } catch (InterruptedException ex) {
                }
            }

            // inform the canvas that the transition is over
            canvas.transitionFinished();
        }
    }
}
