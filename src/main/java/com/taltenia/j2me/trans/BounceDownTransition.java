package com.taltenia.j2me.trans;

import com.taltenia.j2me.ContentCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementation of a bounce down transition.
 */
public class BounceDownTransition implements TransitionInterface {

    private Image image;

    private int imageX;
    private int imageY;

    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * Percent of the image height travelled per frame. It overshoots to 100, dips to 94 and
     * settles at 100.
     */
    private int[] bounceOffsets = {0, 5, 11, 18, 26, 35, 45, 56, 68, 82, 100, 97, 94, 100};

    /**
     * Called once when a transition is starting. Implementers should set up
     * their transition animation, allocate any resources required and start any
     * animations before returning.
     */
    public void transitionTo(ContentCanvas canvas, Image image,int transType,int side) {
        this.image = image;

        int width = canvas.canvasWidth;

        // Leaves out the top and bottom gradient bands, so the image is only drawn between them.
        clipHeight = canvas.canvasHeight-(canvas.gradHeight*2);
        clipWidth = canvas.canvasWidth;

        clipY=canvas.gradHeight+1;

        // Centred horizontally; this is negative when the image is wider than the canvas.
        imageX = (width- image.getWidth()) / 2;

        int iHeight = image.getHeight();
        
        new BounceDownThread(canvas, iHeight).start();
    }

    /**
     * Called by the ContentCanvas's paint() method to paint the next transition
     * frame.
     */
    public void paint(Graphics gc) {
  
        gc.setClip(0, clipY, clipWidth, clipHeight);
        gc.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Called to end the transition.
     */
    public void stop() {
    }

    private final class BounceDownThread extends Thread {

        private final ContentCanvas canvas;
        private final int imageHeight;

        BounceDownThread(ContentCanvas canvas, int imageHeight) {
            this.canvas = canvas;
            this.imageHeight = imageHeight;
        }

        public final void run() {
            // With gradHeight 10 and a 100 px image, imageY is -89 at 0, -44 at 45 and 11 at 100,
            // the top of the clip.
            for (int offsetIx = 0; offsetIx < bounceOffsets.length; offsetIx++) {
                // translate in
                 imageY = canvas.gradHeight+1-(imageHeight * (100 - bounceOffsets[offsetIx]) / 100);

                // trigger screen update
                canvas.repaint();
                // Blocks until the frame is painted, so each offset is shown before the pause.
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
