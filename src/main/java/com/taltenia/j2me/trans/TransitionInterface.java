package com.taltenia.j2me.trans;

import com.taltenia.j2me.ContentCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Interface to be implemented by classes which render transitions.
 */
public interface TransitionInterface {

    /**
     * Called once when a transition is starting. Implementers should set up
     * their transition animation, allocate any resources required and start any
     * animations before returning.
     */
    public void transitionTo(ContentCanvas canvas, Image image,int transType,int side);

    /**
     * Called by the ContentCanvas's paint() method to paint the next transition
     * frame.
     */
    public void paint(Graphics gc);

    /**
     * Called to end the transition.
     */
    public void stop();
}
