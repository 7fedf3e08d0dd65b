/*
 * Shared drawing and key-handling helpers for the application's canvases. One instance is created
 * through getGraphicsUtils(midlet). It loads the gradient, icon and arrow images, then draws the
 * header and footer bands, arrows, soft-key labels and background, taking colours and the name
 * from midlet.cm. The static helpers need no instance: word-wrapped text with line scrolling,
 * mapping raw key codes to the UP..RIGHT_SOFTKEY codes, reordering right-to-left strings, and a
 * small percent-escape decoder. Callers on wide screens call setBigImages so later drawing uses
 * the larger gradient and icon.
 */
package com.taltenia.j2me;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsUtils{

	/**
	 * Fonts and their heights are fixed when the class loads, and label placement below uses the
	 * cached heights.
	 */
	public static final Font SMALL_FONT      = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static final int SMALL_FONT_HEIGHT   = SMALL_FONT.getHeight();
	public static final Font SMALL_BOLD_FONT      = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
	public static final int SMALL_BOLD_FONT_HEIGHT   = SMALL_BOLD_FONT.getHeight();
	public static final Font LARGE_FONT          = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);
	public static final int LARGE_FONT_HEIGHT   = LARGE_FONT.getHeight();

	private Image topGradient;
	private Image bottomGradient;
	private Image rightArrow;
	private Image leftArrow;
	private Image upArrow;
	private Image downArrow;
	private Image upArrowGrey;
	private Image downArrowGrey;
	private Image icon;
	/**
	 * Raw key codes treated as the left soft key, checked before any game-action test;
	 * rightSoftKeys does the same for the right key.
	 */
	private static final int[] leftSoftKeys = {-6,-10,-21,21,57345,-1,480,119};
	private static final int[] rightSoftKeys = {-7,-11,-22,22,57346,-4,1140,128,-19};
	/**
	 * Codes returned by getKeyAction, numbered 100 to 106 so they stay apart from the Canvas
	 * game-action constants.
	 */
	public static final int UP				= 100;
	public static final int DOWN			= 101;
	public static final int LEFT			= 102;
	public static final int RIGHT			= 103;
	public static final int FIRE			= 104;
	public static final int LEFT_SOFTKEY	= 105;
	public static final int RIGHT_SOFTKEY	= 106;

	/**
	 * Set by the first getGraphicsUtils(midlet) call; the no-argument getter returns null until
	 * then, and later midlet arguments are ignored.
	 */
	private static GraphicsUtils instance = null;

	private talteniaMIDlet midlet = null;

	public static GraphicsUtils getGraphicsUtils(){
		return instance;
	}

	public static GraphicsUtils getGraphicsUtils(talteniaMIDlet midlet){
		if(instance==null)
			instance = new GraphicsUtils(midlet);
		return instance;
	}


	/**
	 * The bottom band is the top gradient rotated 180 degrees, so topGradient must load first. An
	 * IOException stops loading at the failing image and leaves it and every later field null.
	 */
	private GraphicsUtils(talteniaMIDlet midlet){
		this.midlet = midlet;
		try{
			topGradient = Image.createImage("/gradient.png");
			icon = Image.createImage("/gradicon.png");
			bottomGradient = Image.createImage(topGradient,0,0,topGradient.getWidth(),topGradient.getHeight(),Sprite.TRANS_ROT180);
			leftArrow = Image.createImage("/larrow.png");
			rightArrow = Image.createImage("/rarrow.png");
			upArrow = Image.createImage("/uarrow.png");
			downArrow = Image.createImage("/darrow.png");
			upArrowGrey = Image.createImage("/uarrowgr.png");
			downArrowGrey = Image.createImage("/darrowgr.png");
		}catch(IOException ioe){
		}
	}

	/**
	 * Only widths above 320 swap in the larger gradient and icon. The bottom band is derived again
	 * from the new top image so both match; the arrows keep their images.
	 */
	public void setBigImages(int width){
		try{
			if(width>320){
				topGradient = Image.createImage("/xgradient.png");
				icon = Image.createImage("/xgradicon.png");
				bottomGradient = Image.createImage(topGradient,0,0,topGradient.getWidth(),topGradient.getHeight(),Sprite.TRANS_ROT180);
			}
		}
		catch(IOException ioe){
		}
	}

	/**
	 * Draws the gradient at every x from 0 to width-1, each draw overlapping the last, so both
	 * bands fill the full width whatever the image's own width.
	 */
	public void drawGradients(Graphics g,int width,int height,boolean clearName){

		int topOffset = topGradient.getHeight();
		int offset = (height-bottomGradient.getHeight());
		// graphic on the top and bottom
		for(int i=0;i<width;i++){
			g.drawImage(topGradient,i,0,Graphics.TOP|Graphics.LEFT);
			g.drawImage(bottomGradient,i,offset,Graphics.TOP|Graphics.LEFT);
		}
		// One-pixel black rules on the last row of the top band and the first row of the bottom
		// band separate them from the content.
		g.setColor(BLACK);
		g.drawLine(0,topOffset-1,width,topOffset-1);
		g.drawLine(0,offset,width,offset);
		g.drawImage(icon,0,0,Graphics.TOP|Graphics.LEFT);
		g.setFont(SMALL_BOLD_FONT);
		g.setColor(midlet.cm.getSoftkeyColour());
		// The name starts just right of the icon; with clearName set, nothing visible is written
		// beside the icon.
		if(!clearName)
			g.drawString(midlet.cm.getPakName(),icon.getWidth(),0,Graphics.TOP|Graphics.LEFT);
		else{
			g.drawString("",icon.getWidth(),0,Graphics.TOP|Graphics.LEFT);
		}
	}

	public void fillBackground(Graphics g,int width,int height){
		g.setColor(midlet.cm.getBackColour());
		g.fillRect(0,0,width,height);
	}

	/**
	 * The "storyNumber/total" label appears only when width exceeds 200, right-aligned 10 px from
	 * the edge, and the left arrow then shifts left by the label width plus 4 px. Example: width
	 * 240 and a 30 px label put the label at x=200, the left arrow at 240-14-34=192 and the right
	 * arrow at 233.
	 */
	public void drawLRArrows(Graphics g,int width,boolean left,boolean right,int storyNumber){
		boolean drawPageno=false;
		int fontWidth=0;
		if(width>200){
			drawPageno = true;
		}
		// DO PAGE NUMBER
		if(drawPageno){
			String pageno = storyNumber+"/"+midlet.cm.getNumArticles();
			fontWidth = SMALL_BOLD_FONT.stringWidth(pageno);
			g.setFont(SMALL_BOLD_FONT);
			g.setColor(midlet.cm.getSoftkeyColour());
			g.drawString(pageno,width-10-fontWidth,0,Graphics.TOP|Graphics.LEFT);
		}
		if(left){
			g.drawImage(leftArrow,width-14-(drawPageno?fontWidth+4:0),5,Graphics.TOP | Graphics.LEFT);
		}
		if(right){
			g.drawImage(rightArrow,width-7,5,Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Clips to a bottom strip as tall as the top gradient and stacks the up arrow 14 px and the
	 * down arrow 7 px above the bottom edge; disabled directions use the grey images. The clip is
	 * left set, so a caller drawing elsewhere afterwards must reset it.
	 */
	public void drawUDArrows(Graphics g,int width,int height,boolean up,boolean down){
		g.setClip(0,height-getTopGradientHeight(), width,getTopGradientHeight());
		if(up){
			g.drawImage(upArrow,width/2-5,height-14,Graphics.TOP | Graphics.LEFT);
		}else{
			g.drawImage(upArrowGrey,width/2-5,height-14,Graphics.TOP | Graphics.LEFT);

		}
		if(down){
			g.drawImage(downArrow,width/2-5,height-7,Graphics.TOP | Graphics.LEFT);
		}else{

			g.drawImage(downArrowGrey,width/2-5,height-7,Graphics.TOP | Graphics.LEFT);
		}



	}
	/**
	 * Labels sit on the bottom edge, 5 px in from each side, and the right label is right-aligned
	 * by its measured width; a null label is skipped.
	 */
	public void drawSoftKeys(Graphics g,int width,int height,String left,String right){

		g.setColor(midlet.cm.getSoftkeyColour());
		g.setFont(SMALL_BOLD_FONT);
		if(left!=null)
			g.drawString(left,5,height-SMALL_BOLD_FONT_HEIGHT,Graphics.TOP | Graphics.LEFT);
		if(right!=null)
			g.drawString(right,width-5-SMALL_BOLD_FONT.stringWidth(right),height-SMALL_BOLD_FONT_HEIGHT,Graphics.TOP | Graphics.LEFT);
	}

	public void drawContentListItems(Graphics g,int width,int height,String title){

		g.setColor(midlet.cm.getSoftkeyColour());
		g.setFont(SMALL_BOLD_FONT);
		if(title!=null)
			g.drawString(title,5,height-SMALL_BOLD_FONT_HEIGHT,Graphics.TOP | Graphics.LEFT);
	}

	public int getTopGradientHeight(){
		return topGradient.getHeight();
	}

	public int getTopGradientWidth(){
		return topGradient.getWidth();
	}

	public static void drawTextInArea(String text,final Graphics g,final Font f,final int x, final int y,final int width,final int height,final  int colour){
		drawTextInArea(text,g,f,x,y,width,height,colour,0);
	}

	public static boolean drawTextInArea(String text,final Graphics g,final Font f,final int x, final int y,final int width,final int height,final  int colour,int start){
		try{
			if(text==null)
				return false;
			if(text.length()==0){
				return false;
			}

			// A box lying wholly above the screen draws nothing.
			if(y+height<0)
				return false;

			g.setColor(colour);
			g.setFont(f);

			if(text!=null && !"".equals(text)){

				String line = null;
				int length = text.length();
				int lineHeight = f.getHeight();
				int numLines = height/lineHeight;
				int index1;
				int index2;
				for(int i = 0; i < numLines+start; i++){

					line = "";

					// Searches begin at index 1 because, after each cut, text starts with the
					// space or newline that ended the previous word.
					index1 = text.indexOf(' ',1);
					index2 = text.indexOf('\n',1);

					boolean addLine=true;
					// A newline nearer than the next space ends the line there, and addLine false
					// stops more words being appended.
					if((index2!=-1 && index2<index1) ||
							(index1==-1 && index2!=-1)){
						index1=index2;
						addLine=false;
					}

					String tmp;


					tmp = (index1==-1?text:text.substring(0, index1));
					// Appends the next word, with its leading space, while the line still fits. On
					// a newline or at the end of the text, the rest is cut off and the loop stops.
					while(f.stringWidth(tmp)<=width){
						line = tmp;
						if(!addLine){
							text = text.substring(index1);
							break;
						}else{
							if(index1==-1){
								text ="";
								break;
							}else{
								text = text.substring(index1);
								index1 = text.indexOf(' ',1);
								index2 = text.indexOf('\n',1);
								if((index2!=-1 && index2<index1) ||
										(index1==-1 && index2!=-1)){
									index1=index2;
									addLine=false;
								}
								tmp = line + (index1==-1?text:text.substring(0, index1));
							}
						}
					}

					// A single word wider than the box is split character by character until the
					// width is reached, always leaving the last character for later lines.
					if(line.length()==0){
						int lineCount =0;
						while((f.stringWidth(line)<width) && (lineCount<(text.length()-1))){
							line+=text.charAt(lineCount++);
						}
						text = text.substring(lineCount);
					}

					// Trimming removes the leading space or newline carried over from the cut.
					line=line.trim();

					if(line == "")
						return true;

					// Only lines whose bottom edge ends before y+height+3 are drawn, allowing a 3
					// px overshoot past the box.
					if (y+(i-start+1)*lineHeight<y+height+3){
						if(i>=start)
							g.drawString(line, x, y+(i-start)*lineHeight, Graphics.TOP | Graphics.LEFT);
					}

				}
				return length==0;
			}

		}catch(final Exception e){
			System.out.println("CanvasUtils.drawTextInArea failed to draw text: "+e.getMessage());
		}catch(final OutOfMemoryError oom){
			System.gc();
		}
		return false;
	}

	public Image getGradient(){
		return topGradient;
	}

	public int getBotHeight(){
		return bottomGradient.getHeight();
	}

	/**
	 * Arrow game actions map first, and soft keys are checked before FIRE, so a soft key that
	 * reports FIRE still counts as a soft key. If getGameAction throws, gameAction stays 0 and
	 * only the code tables and key code 100 can match; any other key returns 0.
	 */
	public static int getKeyAction(int keyCode,Canvas c){
		int gameAction = 0;
		try {
			gameAction = c.getGameAction(keyCode);
			switch (gameAction) {
			case Canvas.UP:
				return UP;
			case Canvas.DOWN:
				return DOWN;
			case Canvas.LEFT:
				return LEFT;
			case Canvas.RIGHT:
				return RIGHT;
			}
		} catch (final Exception e){
		}

		if(isSoftKey(true,keyCode,c))
			return LEFT_SOFTKEY;
		else if(isSoftKey(false,keyCode,c))
			return RIGHT_SOFTKEY;
		else if(gameAction==Canvas.FIRE||keyCode==100)
			return FIRE;
		return 0;
	}

	/**
	 * The code tables are checked first. Otherwise GAME_A and GAME_C count as left and GAME_B and
	 * GAME_D as right, and codes that getGameAction rejects are not soft keys.
	 */
	private static boolean isSoftKey(final boolean left,final int keyCode,Canvas c){

		final int[] keys = left?leftSoftKeys:rightSoftKeys;
		for(int i=0;i<keys.length;i++){
			if(keys[i]==keyCode){
				return true;
			}

		}

		try{
			final int gameAction = c.getGameAction(keyCode);
			if(((!left)&&(gameAction==Canvas.GAME_B||gameAction==Canvas.GAME_D)) ||
					(left&&(gameAction==Canvas.GAME_A||gameAction==Canvas.GAME_C)))
				return true;
		}catch(final Exception e){
		}

		return false;

	}

	private static  String reverseString(final String toReverse) {
		final int len = toReverse.length();

		StringBuffer destination = new StringBuffer();

		for (int i = 0; i < len; i++) {
			destination.append(toReverse.charAt(len - i - 1));
		}

		return destination.toString();
	}

	/**
	 * Reverses the whole string, then reverses back each run of characters at or below U+0336
	 * (Latin letters, digits, spaces) so those runs keep their reading order. Example: R1 R2 '1'
	 * '2', with each R above U+0336, reverses to '2' '1' R2 R1, and restoring the run gives '1'
	 * '2' R2 R1.
	 */
	public static String reverse(final String str) {
		boolean ltrRun = false;
		char current;

		final String toReverse = reverseString(str);
		final int len = toReverse.length();

		String str2;
		StringBuffer destination = new StringBuffer();

		int runStart = 0, runEnd = 0;

		for (int i = 0; i < len; i++) {
			current = toReverse.charAt(i);

			// runs of characters up to U+0336 are put back in their original order
			if (current <= 0x0336) {
				if (!ltrRun) {
					runStart = i;
					ltrRun = true;
				}
			} else if (ltrRun) {
				// The character that ended the run goes right after the restored run, and the
				// continue keeps it from being appended twice.
				ltrRun = false;

				runEnd = i;

				if (runEnd - runStart == 1) {
					destination.append(toReverse.charAt(runStart));
					destination.append(toReverse.charAt(runEnd));
				} else {
					str2 = reverseString(toReverse.substring(runStart, runEnd));
					destination.append(str2);
					destination.append(toReverse.charAt(runEnd));
				}
				continue;
			}

			if (!ltrRun)
				destination.append(toReverse.charAt(i));
		}

		// A run still open at the end of the string is restored here.
		if (ltrRun) {
			str2 = reverseString(toReverse.substring(runStart, len));
			destination.append(str2);
		}

		return destination.toString();
	}

	/**
	 * Only %26 becomes '&' and %25 becomes '%'. Every '%' is dropped, as are up to two following
	 * digits 0 to 8 of other escapes, while a non-digit after '%' is kept. So "a%26b" gives "a&b",
	 * "%41" gives nothing and "%A" gives "A"; a string without '%' is returned as is.
	 */
	public static String decode(String raw) {
		if (raw == null)
			return null;

		StringBuffer nw = new StringBuffer();
		//0 - false 1 - true
		int codeFound = 0;
		int twoFound = 0;

		if (raw.indexOf("%") == -1)
			return raw;
		char current;
		for (int cnt = 0; cnt < raw.length(); cnt++) {
			current = raw.charAt(cnt);
			if (codeFound != 0) {
				if (twoFound != 0) {
					if (current == '6') {
						nw.append('&');
						twoFound = 0;
						codeFound = 0;
						continue;
					}
					if (current == '5') {
						nw.append('%');
						twoFound = 0;
						codeFound = 0;
						continue;
					}
				}

				// charAt(cnt-1) stays in range because codeFound is set only after a '%' has been
				// read.
				if (current == '2' && raw.charAt(cnt - 1) == '%') {
					twoFound = 1;
					continue;
				}
				twoFound = 0;
				if (((current > '/') && (current < '9'))) {
					codeFound = raw.charAt(cnt - 1) == '%' ? 1 : 0;
					continue;
				}
				codeFound = 0;
			}


			if (current == '%') {
				codeFound = 1;
			} else

				nw.append(raw.charAt(cnt));
		}
		return nw.toString();
	}

	public final static int BLACK = 0x000000;
	public final static int WHITE = 0xFFFFFF;
}
