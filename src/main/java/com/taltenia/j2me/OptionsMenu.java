/*
 * Draws a pop-up command menu with a title row and one row per command. It slides up from the
 * bottom of the ContentCanvas and comes to rest just above the canvas's bottom gradient bar. The
 * constructor works out all the geometry once through layout(); showNotify() then moves currentTop
 * toward targetTop, and paint() draws the items only after that movement ends. Key presses move
 * the highlight with wrap-around, pass the highlighted command to the canvas's commandAction, or
 * ask the canvas to hide the menu. Repaints go through the owning canvas, not this one.
 */
package com.taltenia.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionsMenu extends Canvas {
   private int height, width;
   
   private int currentTop = 0, targetTop = 0;

   private int menuHeight = 0, menuWidth = 0;

   private String title;

   private Image titleIcon;

   private Command[] commands;
   
   private int[][] menuSize;
   
   /**
    * The fonts and item height are static, so once layout() picks the large-screen values they
    * stay in effect for every later menu.
    */
   private static Font itemFont = GraphicsUtils.SMALL_FONT;
   private static Font titleFont = GraphicsUtils.SMALL_BOLD_FONT;
   
   private static int titleFontHeight = GraphicsUtils.SMALL_FONT_HEIGHT;
   private static int itemHeight = GraphicsUtils.SMALL_FONT_HEIGHT+4;
   
   /**
    * At least 28 pixels tall; layout() may replace it with the gradient image height or set it to
    * 0.
    */
   private int titleHeight = Math.max(28, GraphicsUtils.SMALL_BOLD_FONT_HEIGHT+4);

   /**
    * Static, so every menu shares this flag; while it is true, paint() skips the item rows.
    */
   private static boolean animating = false;

   private int highlighted = 0;

   private GraphicsUtils utils;

   private talteniaMIDlet midlet;

   private ContentCanvas canvas;

   private Image gradient;

   /**
    * Height of the canvas's bottom gradient bar; the menu rests above it.
    */
   private final int gradientHeight;

   public OptionsMenu(talteniaMIDlet midlet,String title, Image icon, Command[] commands, ContentCanvas canvas) {

      this.title = title;
      this.titleIcon = icon;
      this.commands = commands;
      this.canvas = canvas;
      utils = GraphicsUtils.getGraphicsUtils();
      this.midlet = midlet;
      gradientHeight = utils.getTopGradientHeight();
      layout();
   }

   /**
    * Must run before the first paint. When the canvas is wider than 320 pixels it also switches to
    * the large fonts.
    */
   private void layout() {
      // Determine the menu geometry
	   height = canvas.getHeight();
	   width = canvas.getWidth();
	   if(width>320)
	   {
		   itemFont = GraphicsUtils.LARGE_FONT;
		   titleFont = GraphicsUtils.LARGE_FONT;
		   titleFontHeight = GraphicsUtils.LARGE_FONT_HEIGHT;
		   titleHeight = Math.max(28,GraphicsUtils.LARGE_FONT_HEIGHT+6);
		   itemHeight = titleFontHeight+6;
	   }
      gradient = utils.getGradient();
      if (gradient != null)
         titleHeight = gradient.getHeight();

      // Column 0 first holds each label's width in pixels; it is later overwritten with the common
      // menu width.
      menuSize = new int[commands.length][2];
      for (int i=0; i<commands.length; i++) {
         int width = itemFont.stringWidth(commands[i].getLabel());
         menuSize[i][0] = width;
         if (width > menuWidth)
            menuWidth = width;
      }

      // Determine how wide the title is
      int totalTitleWidth = titleFont.stringWidth(title);
      if (titleIcon != null) {
         totalTitleWidth += titleIcon.getWidth() + 4;
      }
      // A wider title widens the menu, but the width is capped so that after the next 6 pixels of
      // padding the menu is at most the canvas width minus 4.
      if (totalTitleWidth > menuWidth) {
         menuWidth = Math.min(totalTitleWidth, width - 2*3 - 4);
      }
      menuWidth += 2*3;

      final int softkeyArrowWidth = 15;
      // Adds 15 pixels beside the labels only when the wider menu still fits with 2 pixels to
      // spare.
      if (menuWidth + softkeyArrowWidth + 2 < width)
         menuWidth += softkeyArrowWidth;

      menuHeight = titleHeight + commands.length*itemHeight;
      
      // Example: a canvas 320 high, a gradient bar of 30, a title of 28 and three 18-pixel items
      // give menuHeight 82 and targetTop 320-30-82-1 = 207.
      targetTop = height - gradientHeight - menuHeight - 1;
      // If the menu would run off the top, the title row is dropped and its height is taken off
      // the menu, so the menu starts titleHeight lower.
      if(targetTop<0)
      {
    	  targetTop+=titleHeight;
    	  menuHeight =menuHeight - titleHeight;
    	  titleHeight = 0;
      }
      
      // Starts hidden, level with the top of the gradient bar; showNotify() slides it up from
      // here.
      currentTop = height - gradientHeight;
      
      for(int i=0; i<commands.length; i++)
      {
          menuSize[i][0] = menuWidth;
          // Row i stores the canvas height minus i+1 whole menu heights.
          menuSize[i][1] = (height - menuHeight*(i+1));
      }
   }

   public void paint(Graphics g) {
	   
      // Draws the rectangle
      int left = 2;
      // The clip ends at the gradient bar, so while the menu slides in, the part still below its
      // rest position is not drawn.
      g.setClip(left, currentTop, menuWidth+1, height - gradientHeight - currentTop);
      g.setColor(midlet.cm.getBackColour());
      g.fillRect(left, currentTop, menuWidth, menuHeight);

      // Draws the title
      if (titleHeight != 0) {
         int xpadding = 6;

         if(gradient == null)
         {
        	 g.setColor(midlet.cm.getHighlightColour());
             g.fillRect(left, currentTop, menuWidth, titleHeight);
         }
         else
         {
		      // Draws the gradient image once per pixel column across the menu width to fill the
		      // title bar.
		      for(int i=0;i<menuWidth;i++)
		      {
		         g.drawImage(gradient, left+i, currentTop, Graphics.TOP | Graphics.LEFT);			    
		      }
         }
         g.setColor(midlet.cm.getSoftkeyColour());
         g.setFont(titleFont);
         // The title text is centred vertically in the title row; with an icon, the text starts 4
         // pixels to the right of it.
         if(titleIcon==null)
         {
        	 g.drawString(title, xpadding+left, currentTop+(titleHeight-titleFontHeight)/2, Graphics.TOP | Graphics.LEFT);
         }
         else
         {
        	 g.drawImage(titleIcon, xpadding+left, currentTop+(titleHeight-titleIcon.getHeight())/2,Graphics.TOP | Graphics.LEFT);
        	 g.drawString(title, xpadding+ left + titleIcon.getWidth() + 4, currentTop+(titleHeight-titleFontHeight)/2, Graphics.TOP | Graphics.LEFT);
         }
      }

      g.setFont(itemFont);
      // Draws each menu item
      int buffer=0;	  
      if (!animating) {
         for (int i=0; i<commands.length; ++i) {
        	 g.setColor(GraphicsUtils.WHITE);
        	 // Each row starts with a white separator line along its top edge, and its label is
        	 // drawn 3 pixels lower.
        	 buffer = currentTop+titleHeight + i*itemHeight;
             g.drawLine(left+1, buffer, left+menuWidth-1, buffer);
        	if(i == highlighted) {
	            g.setColor(midlet.cm.getHighlightColour());
	            g.fillRect(left+1, buffer+1, menuWidth-1, itemHeight-1);
	            g.setColor(midlet.cm.getSoftkeyColour());
	         }
	         else
	        	g.setColor(midlet.cm.getTextColour());
            g.drawString(commands[i].getLabel(), left+6, buffer+3, Graphics.TOP | Graphics.LEFT);
	         
         }
      }
      
      // Outline the menu
      g.setColor(GraphicsUtils.BLACK);
      g.drawRect(left, currentTop, menuWidth, menuHeight);

   }

   protected void keyPressed(int keyCode) {
      int action = GraphicsUtils.getKeyAction(keyCode, this);
      switch (action) {
      // Moving up from the first item wraps to the last.
      case GraphicsUtils.UP: { // previous item
         --highlighted;
         if (highlighted < 0)
            highlighted = commands.length - 1;
         canvas.repaint();
         canvas.serviceRepaints();
         break;
      }

      case GraphicsUtils.DOWN: { // next item
         // Moving down from the last item wraps to the first through the modulo, which needs at
         // least one command to avoid dividing by zero.
         highlighted = (highlighted+1)%commands.length;
         canvas.repaint();
         canvas.serviceRepaints();
         break;
      }

      case GraphicsUtils.FIRE: { // run the highlighted command
    	  canvas.commandAction(commands[highlighted], null);
        break;
      }
      
      // The left softkey acts like fire and runs the highlighted command.
      case GraphicsUtils.LEFT_SOFTKEY: { // run the highlighted command
    	  canvas.commandAction(commands[highlighted], null);
      break;
    }

      case GraphicsUtils.RIGHT_SOFTKEY: { // close the menu
         canvas.hideOptions();
         break;
      }
      }
   }

   /**
    * Runs the slide-in on the calling thread. Each step moves currentTop up 8 pixels and repaints
    * at once, then snaps to targetTop once it is within 8 of it. For example, from 290 it reaches
    * 210 on the tenth step, which is within 8 of 207, so it snaps to 207.
    */
   protected void showNotify() {
      animating = true;  
     
      while(animating)
      {
	      currentTop -= 8;
	      if(currentTop<=targetTop+8)
	      {
	    	  currentTop=targetTop;
	    	  animating = false;
	      }
	      canvas.repaint();
	      canvas.serviceRepaints();
      }
   }
   
   /**
    * Returns the same array that layout() filled.
    */
   public int[][] getMenuSize()
   {
	   return menuSize;
   }
   
   public int getMenuDim()
   {
	   return commands.length;
   }
   
   public int getSectionHeight()
   {
	   return itemHeight;
   }
   
   public void setHighlightPosition(int position)
   {
	   // Positions at or above the command count wrap; for example, 5 with 3 commands highlights
	   // item 2.
	   highlighted = position%commands.length;
	   canvas.repaint();
	   canvas.serviceRepaints();
   }
   
   
}
