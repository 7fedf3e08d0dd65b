package com.taltenia.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ContentList extends Canvas {

	private int endIndex = 10;
	

	private String drawTitle;
	
	/**
	 * Height of Gradient Image
	 */
	private final int topGradientHeight;
	
	/**
	 * Pixel height of Canvas
	 */
	private int canvasHeight;
	
	/**
	 * Pixel width of Canvas
	 */
	private int canvasWidth;
	
	/**
	 * List Y position of Canvas
	 */
	private int slideY = 0; 
	
	/**
	 * Y position to slide list to
	 */
	private int targetY = 0;
	
	/**
	 * Pixel height of list
	 */
	private int menuHeight = 0; 
	
	/**
	 * Pixel width of list
	 */
	private int menuWidth = 0;
	
	/**
	 * Heading Title
	 */
	private String heading;
	
	/**
	 * Icon to be pushed onto canvas
	 */
	private Image headingIcon;
	
	/**
	 * Canvas Commands
	 */
	private Command[] commands;

	/**
	 * Width and bottom Y position of Commands in list
	 * 1st dim commands
	 * 2nd dim - 0=width, 1=bottom y
	 */
	private int[][] menuSize;
	
	/**
	 * Regular font Object
	 */
	private static final Font menuFont = GraphicsUtils.SMALL_BOLD_FONT; 
	
	/**
	 * Title font Object
	 */
	private static final Font headingFont = GraphicsUtils.SMALL_BOLD_FONT;
	
	/**
	 * Height of font
	 */
	private static final int smallFontHeight = GraphicsUtils.SMALL_FONT_HEIGHT;
	
	/**
	 * to pad out sectionHeight
	 */
	private static final int sectionMargin = 4;
	
	/**
	 * height of the list heading
	 */
	private int headerHeight = Math.max(28, GraphicsUtils.SMALL_BOLD_FONT_HEIGHT + 4);
	
	/**
	 * the height to draw a menu-section box
	 */
	private static final int sectionHeight = smallFontHeight + sectionMargin;
	
	/**
	 * Don't animate by default
	 */
	private static boolean animating = false;
	
	/**
	 * Hilight the top slot by default
	 */
	private int highlight = 0;
	
	/**
	 * Reference to Canvas' GraphicsUtil
	 */
	private GraphicsUtils utils;
	
	/**
	 * Reference to MIDLET to access ConfigManager
	 */
	private talteniaMIDlet midlet;
	
	/**
	 * Reference to ContentCanvas to pass Commands onto
	 */
	private ContentCanvas canvas;
	
	private Image gradient;
	
	private boolean rtl=false;
	
	private int[] storyIndexes;
	
	private ConfigManager config;
	
	private int firstIndex;
	
	
	public ContentList(talteniaMIDlet midlet, 
					   String heading, Image headingIcon, boolean rtl, int firstIndex, 
					   int endIndex, int[] storyIndexes,
					   ConfigManager config, Command[] commands, ContentCanvas canvas) {
		this.heading = heading;
		this.headingIcon = headingIcon;
		this.commands = commands;
		this.canvas = canvas;
		this.utils = GraphicsUtils.getGraphicsUtils();
		this.midlet = midlet;
		this.rtl = rtl;
		this.endIndex = endIndex;
		this.storyIndexes = storyIndexes;
		this.config = config;
		this.firstIndex = firstIndex;
		topGradientHeight = this.utils.getTopGradientHeight();
		canvasHeight = this.canvas.getHeight();
		canvasWidth = this.canvas.getWidth();
		
		gradient = utils.getGradient();
		// The gradient's own height replaces the font-based default header height.
		if(gradient!=null)
			headerHeight = gradient.getHeight();
		
		menuSize = new int[commands.length][2];
		layout();
 }
	
	public void update(String heading, Image headingIcon, boolean rtl, int firstIndex, 
			   		   int endIndex, Command[] commands) {
		this.heading = heading;
		this.commands = commands;
		this.headingIcon = headingIcon;
		this.utils = GraphicsUtils.getGraphicsUtils();
		this.rtl = rtl;
		this.endIndex = endIndex;
		this.firstIndex = firstIndex;
		// This does not call layout(), so menuWidth, targetY, slideY and menuSize keep their
		// earlier values. headerHeight may already be 0 here.
		menuHeight = headerHeight + this.endIndex * sectionHeight;	
	}
	
	/**
	 * Calculates the size & position of menu
	 */
	private void layout() {
		// firstIndex must be a valid index into commands, and endIndex must not exceed
		// commands.length.
		menuWidth = menuFont.stringWidth(commands[firstIndex].getLabel()); 
		int w;
		
		// Calculate Maxmimum width on Commands
		for (int i=firstIndex; i<endIndex; i++) {
			w = menuFont.stringWidth(commands[i].getLabel());
			menuSize[i][0] = w;
			if (w > menuWidth) menuWidth = w;
		}
		// Calculate the width of the menu Heading
		w = headingFont.stringWidth(heading) + (headingIcon != null ? 4+headingIcon.getWidth() : 0);
		
		// Compare the width of Longest command/heading
		if (w > menuWidth) menuWidth = Math.min( w, canvasWidth 
												 - 6 - 4 ); 
			
		// Add space for indent inside menu
		menuWidth += 6;  
		
		// Room for a scrollbar
		if (menuWidth + 15 + 2 < canvasWidth) 
			menuWidth += 15; 
		
		// This sets a floor of canvasWidth-15. A widest label of 80 on a 176 px canvas gives 86,
		// then 101, then 161.
		if (menuWidth < canvasWidth-15) 
			menuWidth = canvasWidth-15; 
		
		// Calculate up to the last visible command
		menuHeight = headerHeight + (endIndex-firstIndex)*sectionHeight;
		
		// final  offset  for open
		targetY = canvasHeight-topGradientHeight-menuHeight-1;
		
		// Drop the heading when the menu doesn't fit
		if(targetY < 0) {
			// This sets headerHeight to 0 for the object's lifetime, so later update() calls and
			// paint() also run without a heading.
			targetY = targetY + headerHeight;
			menuHeight = menuHeight - headerHeight;
			headerHeight = 0;
		}
		
		slideY = canvasHeight-topGradientHeight;
		
		// Find the position for 
		// each Command
		int bottomY;
		for (int i=0; i<commands.length; i++) {
			menuSize[i][0] = menuWidth;
			//width and position
			bottomY = canvasHeight-(menuHeight*(i+1));
			
			menuSize[i][1] = bottomY;
		}
	}
	
	public void paint(Graphics g){
		// Draw background area
		g.setClip(2, slideY, 
			  	  menuWidth+1, canvasHeight-topGradientHeight-slideY);
		g.setColor(midlet.cm.getBackColour());
		g.fillRect(2, slideY, 
				   menuWidth, menuHeight);
		
		// Draw Heading
		if(headerHeight != 0)
		{
			if (gradient != null)
			{
				// The gradient is drawn at every pixel column, each copy shifted one pixel right
				// of the last.
				for(int j = 0; j < menuWidth; j++){
					g.drawImage(gradient, 
						   	2+j, slideY, Graphics.TOP | Graphics.LEFT);
				}			
			}
			else
			{
				g.setColor(midlet.cm.getHighlightColour());
				g.fillRect(2, slideY,
						   menuWidth, headerHeight);
			}
			
			g.setColor(midlet.cm.getSoftkeyColour());
			g.setFont(headingFont);
			
			if(headingIcon == null)
			{  // x = padding around icon
				g.drawString(heading, 8,
						     slideY + ((headerHeight-smallFontHeight)/2), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(headingIcon, 8,
							slideY + ((headerHeight-headingIcon.getHeight())/2), Graphics.TOP | Graphics.LEFT);
				// The title starts 12 px past the icon's width.
				g.drawString(heading, headingIcon.getWidth() + 4 + 2 + 6, 
							 slideY + (headerHeight-smallFontHeight)/2, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// Draw commands
		g.setFont(menuFont);
		// Rows are skipped while showNotify is sliding; only the background, heading and box are
		// drawn.
		if(!animating) {
			for (int i=firstIndex; i<endIndex; i++) {
		       // Subtract the difference between FirstVisibleIndex
		       // to get position within current section
		       int offSetIndex = i-firstIndex;
		       
		       // Draw section seperator LINE
		       g.setColor(GraphicsUtils.WHITE);
		       //start x, y
		       //end x, y
		       g.drawLine(3, 
		    		      slideY+headerHeight+offSetIndex*sectionHeight,
		    		      2+menuWidth-1, 
		    		      slideY+headerHeight+offSetIndex*sectionHeight);
		       
		       // Determine Text or HighLighter color
		       if (offSetIndex == highlight) {
		    	   // Draw HighLighter
		    	   g.setColor(midlet.cm.getHighlightColour());
		    	   g.fillRect(3,
		    			      slideY+headerHeight+offSetIndex*sectionHeight+1,
		    			      menuWidth-1, sectionHeight-1);
		    	   g.setColor(midlet.cm.getSoftkeyColour());
		       }
		       else{
		    	   g.setColor(midlet.cm.getTextColour());
		       }
		       drawTitle = trunc(config.getStoryTitle(storyIndexes[i]), 28);
		       
		       if(rtl){
		    	   // Draw the command Text
		    	   if(config.getRtlType().equals("se")){
		    	   	
		    		   drawTitle = GraphicsUtils.reverse(drawTitle);		    		   
		    	   }
		    	   // Right-aligns the title 4 px inside the menu.
		    	   int xpos =  (menuWidth) - menuFont.stringWidth(drawTitle)-4;
		    	   GraphicsUtils.drawTextInArea(drawTitle, g, GraphicsUtils.SMALL_BOLD_FONT,
		    			   				xpos, slideY+headerHeight+offSetIndex*sectionHeight+3,
		    			   				(menuWidth-4)			    		   
		    			   				,GraphicsUtils.SMALL_BOLD_FONT_HEIGHT<<1, midlet.cm.getTextColour());
		    	   
		       }else	// Draw the command Text
		       g.drawString(drawTitle, 
		    		   8, 
		    		   slideY+headerHeight+offSetIndex*sectionHeight+3, Graphics.TOP | Graphics.LEFT);
		        
			   }
		    }
		
		// Bounding Box
		g.setColor(GraphicsUtils.BLACK);
		g.drawRect(2, slideY, menuWidth, menuHeight);
	}
	
	protected void keyPressed(int key){
		switch (GraphicsUtils.getKeyAction(key, this)) {
			case GraphicsUtils.UP:
				highlight--;
				// Moving up from the top row wraps to the last visible row.
				if (highlight < 0) highlight = endIndex-firstIndex-1;
				canvas.repaint();
				canvas.serviceRepaints();
				return;
			case GraphicsUtils.DOWN:
				// highlight is relative to firstIndex and wraps to 0 after the last visible row.
				// endIndex must exceed firstIndex, or the modulo divides by zero.
				highlight = (highlight+1) % (endIndex-firstIndex);
				canvas.repaint();
				canvas.serviceRepaints();
				return;
			case GraphicsUtils.FIRE: // select
				canvas.commandCLAction(highlight+firstIndex);
		        return;
			case GraphicsUtils.LEFT_SOFTKEY: // select
				canvas.commandCLAction(highlight+firstIndex);
				return;
			case GraphicsUtils.RIGHT_SOFTKEY: // close
				canvas.hideOptions();
				return;
		}
	}
	
	protected void showNotify() {
		// Open Menu
		animating = true;
		// Each pass moves the list up 8 px and repaints synchronously, snapping to targetY once
		// within 8 px. With canvasHeight 320, topGradientHeight 20 and menuHeight 100, slideY
		// starts at 300 and targetY is 199.
		while (animating) {
			slideY = slideY - 8;
		    if (slideY <= targetY+8) {
		       slideY = targetY;
		       animating = false;
		    }
		    canvas.repaint();
		    canvas.serviceRepaints();
		}
	}

	public int[][] getMenuSize() {
		return menuSize;
	}

	public int getMenuDim() {
		return commands.length;
	}
	
	public int getMenuWidth() {
		return menuWidth;
	}
	
	public int getSectionHeight() {
		return sectionHeight;
	}
	
	public int getMenuSlots() {
		return menuHeight/sectionHeight;
	}
	
	public void setHighlightPosition(int position){
		// Java's % keeps the sign, so a negative position stays negative and then matches no drawn
		// row.
		highlight = position % commands.length;
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	public String trunc(String rawText, int maxChars){
		// This test uses the heading font, and either test alone returns the full text.
		if(headingFont.stringWidth(rawText) < this.menuWidth)
			return rawText;
		if(rawText.length() <= maxChars)
			return rawText;
		else{
			int i = maxChars;
			
			// This read needs rawText to be longer than maxChars, which the check above
			// guarantees.
			char chr = rawText.charAt(i);
			// Backs up from maxChars to the nearest space. With no space before it, i reaches 0
			// and only "..." is returned.
			while((chr != ' ')&& (i>0)){
				i--;
				chr = rawText.charAt(i);
			}
			return rawText.substring(0,i) + "...";
		}
	}

	
}
