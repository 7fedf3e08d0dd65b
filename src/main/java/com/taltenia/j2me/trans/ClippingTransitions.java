/*
 * Reveals an image in steps by redrawing it through a clip rectangle that moves or grows.
 * transitionTo picks a pattern from transType and fills four parallel arrays of clip widths,
 * heights, x offsets and y offsets, then starts a ClippingThread. The thread repaints, waits
 * stepDelay ms and advances the shared step counter until the longer offset array runs out or stop
 * sets stopped. Only a run that was not stopped calls transitionFinished. paint indexes each array
 * with step, or uses its only entry when the array has length one.
 */
package com.taltenia.j2me.trans;

import com.taltenia.j2me.ContentCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementation of a range of clipping transitions.
 */
public class ClippingTransitions implements TransitionInterface {

    private Image image;

    /**
     * Each array has either one entry, used for every step, or one entry per step.
     */
    private int[] clipWidths;
    private int[] clipHeights;
    private int[] clipXOffsets;
    private int[] clipYOffsets;
    private int startY;
    private int imageX;
    private int step = 0;
    private int stepDelay = 100;

    private boolean stopped = false;

    /**
     * Called once when a transition is starting. Implementers should set up
     * their transition animation, allocate any resources required and start any
     * animations before returning.
     */
    public void transitionTo(ContentCanvas canvas, Image image,int transType,int side) {
        System.out.println("****ALEX:::clipping: "+transType);
        this.image = image;
        int width = canvas.canvasWidth;
        int imageHeight = image.getHeight();
        int height=imageHeight;

        // Clip y offsets are relative to startY, one pixel below the top gradient band.
        startY=canvas.gradHeight+1;

        imageX= (width - image.getWidth()) / 2;

        // Pane height is the canvas height minus both margins, reduced to the image height when
        // the image is shorter. For example, canvas 320 and gradHeight 19 give startY 20 and pane
        // 280, and an image 200 high cuts that to 200.
        int paneHeight=canvas.canvasHeight-(startY*2);
        
        if(imageHeight<paneHeight){
            paneHeight=height;
        }

        // transType 3 and any value not listed fall to the default scattered pattern.
        switch (transType) {
            case 0:
                // Horizontal strips from top to bottom
                clipWidths = new int[]{width};
                // Ten strips each paneHeight / 10 high, e.g. 20 pixels at y 0, 20, ... 180 when
                // the pane is 200 high.
                clipHeights = new int[]{paneHeight / 10};
                clipXOffsets = new int[]{0};
                clipYOffsets = new int[]{     0, clipHeights[0], 2 * clipHeights[0], 3 * clipHeights[0], 4 * clipHeights[0], 5 * clipHeights[0], 6 * clipHeights[0], 7 * clipHeights[0], 8 * clipHeights[0], 9 * clipHeights[0]};
                stepDelay = 25;
                break;

            case 1:
                // Full-height band widening from the centre
                int w1 = width / 9;
                clipWidths = new int[]{w1, w1 * 3, w1 * 5, w1 * 7, width};
                clipHeights = new int[]{paneHeight};
                clipXOffsets = new int[]{w1 << 2, w1 * 3, w1 << 1, w1, 0};
                clipYOffsets = new int[]{0};
                stepDelay = 25;
                break;

            case 2:
                // Box growing from the centre
                w1 = width / 9;
                // The same centring in units of paneHeight / 9 makes the box grow vertically as
                // well.
                int h1 = paneHeight / 9;
                clipWidths = new int[]{w1, w1 * 3, w1 * 5, w1 * 7, width};
                clipHeights = new int[]{h1, h1 * 3, h1 * 5, h1 * 7, paneHeight};
                clipXOffsets = new int[]{w1 << 2, w1 * 3, w1 << 1, w1, 0};
                clipYOffsets = new int[]{h1 << 2, h1 * 3, h1 << 1, h1, 0};
                stepDelay = 25;
                break;

            case 4:
                // Boxes clockwise around the edge from the top left
                int rw = width / 4;
                // Splits the pane into a 4 by 3 grid. Each offset list here and below names every
                // one of the twelve cells once.
                int rh = paneHeight / 3;
                clipWidths = new int[]{rw};
                clipHeights = new int[]{rh};
                // Walks the outer ring clockwise, then finishes with the two inner cells of the
                // middle row.
                clipXOffsets = new int[]{0, rw, rw << 1, rw * 3, rw * 3, rw * 3, rw << 1, rw, 0, 0, rw, rw << 1};
                clipYOffsets = new int[]{0, 0, 0, 0, rh, rh << 1, rh << 1, rh << 1, rh << 1, rh, rh, rh};
                stepDelay = 25;
                break;

            case 5:
                // Boxes from the centre outwards
                rw = width / 4;
                rh = paneHeight / 3;
                clipWidths = new int[]{rw};
                clipHeights = new int[]{rh};
                clipXOffsets = new int[]{rw << 1, rw, 0, 0, rw, rw << 1, rw * 3, rw * 3, rw * 3, rw << 1, rw, 0};
                clipYOffsets = new int[]{rh, rh, rh, 0, 0, 0, 0, rh, rh << 1, rh << 1, rh << 1, rh << 1};
                stepDelay = 25;
                break;

            case 6:
            case 7:
                // Diagonal box wipe from the top left
                rw = width / 4;
                rh = paneHeight / 3;
                clipWidths = new int[]{rw};
                clipHeights = new int[]{rh};
                clipXOffsets = new int[]{0, 0, rw, 0, rw, rw << 1, rw, rw << 1, rw * 3, rw << 1, rw * 3, rw * 3};
                clipYOffsets = new int[]{0, rh, 0, rh << 1, rh, 0, rh << 1, rh, 0, rh << 1, rh, rh << 1};
                stepDelay = 25;
                break;

            default:
                // Boxes in scattered order
                rw = width / 4;
                rh = paneHeight / 3;
                clipWidths = new int[]{rw};
                clipHeights = new int[]{rh};
                clipXOffsets = new int[]{rw << 1, 0, rw, rw << 1, rw * 3, 0, rw, 0, rw << 1, rw * 3, rw, rw * 3};
                clipYOffsets = new int[]{rh, 0, rh, 0, rh, rh << 1, 0, rh, rh << 1, 0, rh << 1, rh << 1};
                stepDelay = 25;
                break;
        }

        new ClippingThread(canvas).start();
    }

    /**
     * Called by the ContentCanvas's paint() method to paint the next transition
     * frame.
     */
    public void paint(Graphics gc) {
        System.out.println("****ALEX:::clipping: "+clipXOffsets.length+" startY:"+startY);

        // The single-entry check lets constant dimensions share one value across all steps.
        gc.setClip(
                clipXOffsets.length == 1 ? clipXOffsets[0] : clipXOffsets[step],
                startY+(clipYOffsets.length == 1 ? clipYOffsets[0] : clipYOffsets[step]),
                clipWidths.length == 1 ? clipWidths[0] : clipWidths[step],
                clipHeights.length == 1 ? clipHeights[0] : clipHeights[step]);
        // The image is drawn at the same place every frame and no background is drawn, so each
        // frame only adds the region inside the current clip.
        gc.drawImage(image, imageX, startY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Called to end the transition.
     */
    public void stop() {
        // Read by the thread, which ends after its current step and skips transitionFinished.
        stopped = true;
    }

    private final class ClippingThread extends Thread {

        private final ContentCanvas canvas;

        ClippingThread(ContentCanvas canvas) {
            this.canvas = canvas;
        }

        public final void run() {
            // Resets step so a reused instance starts again from the first clip.
            step = 0;
            // The step count is 10 for strips, 5 for the growing band and box, and 12 for grid
            // patterns.
            while (step < Math.max(clipXOffsets.length, clipYOffsets.length) && !stopped) {
                // trigger screen update
                canvas.repaint();
                canvas.serviceRepaints();

                // pause briefly
                try {
                    sleep(stepDelay);
                } catch (InterruptedException ex) {
                }
                // Advanced only after the synchronous repaint, so paint never sees a step past the
                // arrays while the loop runs.
                step++;
            }

            // inform the canvas that the transition is over
            if (!stopped) {
                canvas.transitionFinished();
            }
        }
    }
}
