/*
 * Shows one story at a time on a full-screen canvas (header image, title, wrapped body) and drives
 * navigation, the options menu, a paged contents list, link handling and SMS sending. loadArticle
 * is the hub: key presses, touch gestures and menu commands all end there, and it rebuilds the
 * per-story commands, reads the story resources, then either repaints or starts a transition.
 * paint draws an open overlay (OptionsMenu or ContentList), a running transition, or the story,
 * and first runs touchEvent so pointer gestures are acted on inside the paint call. Helper threads
 * reach the scroll, repaint and SMS state through the static accessors at the end, and
 * right-to-left output goes through translate and reorderRtl.
 */
package com.taltenia.j2me;

import com.taltenia.j2me.trans.BounceAcrossTransition;
import com.taltenia.j2me.trans.BounceDownTransition;
import com.taltenia.j2me.trans.ClippingTransitions;
import com.taltenia.j2me.trans.TransitionInterface;

import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Displays a story header image (if present), the story title and the main text body.
 * Can show or hide the Options menu.
 * Provides menu items to display an SMS editing form, open the configured site URL, or open the
 * "Get More" URL.
 * Manages left and right key control of story display, with story transitions.
 */
public class ContentCanvas extends Canvas implements CommandListener, PlayerListener {

	/**
	 * Created fresh on every pointer press and fed motion until release; pointerDragged and
	 * pointerReleased use it without a null check, so they rely on a press having come first.
	 */
	private GestureReconiser gestureReconiser = null;

	/**
	 * Gesture code taken from the recogniser on release; touchEvent switches on it, with 1 handled
	 * as a tap, 3 and 4 as holds and 5 and 6 as page changes.
	 */
	private int gesture = 0;

	/**
	 * Text start y from the previous paint. An unchanged value with no hold-scroll active means
	 * the last scroll step moved nothing, so paint clears scrolling.
	 */
	private int lastTextY = -1;

	/**
	 * Set on pointer release and consumed by the next touchEvent call inside paint, so each
	 * gesture is acted on once.
	 */
	private boolean tapPending = false;

	/**
	 * True only between press and release; drag events change scrollOffset only while it is set.
	 */
	private boolean pointerDown = false;

	/**
	 * Set by a hold gesture that starts continuous scrolling and cleared by the next hold. While
	 * it is set, paint does not clear scrolling when the text position stops changing.
	 */
	private boolean holdToggled = false;

	/**
	 * Last pointer y, used to turn each drag event into a delta.
	 */
	private int pointerY = 0;

	/**
	 * Reference to this canvas handed to each AnimationThread and returned by getSelf.
	 */
	private ContentCanvas self = this;
	/**
	 * Reference to top level MIDlet.
	 */
	private talteniaMIDlet midlet = null;
	/**
	 * Index of story currently on display.
	 */
	private int articleIndex = 0;

	/**
	 * Source of story titles, links, URLs, transition choice, SMS text and the right-to-left mode,
	 * read on almost every path.
	 */
	private ConfigManager config;
	/**
	 * Reference to loaded story image.
	 */
	private Image image;
	/**
	 * Story name (title).
	 */
	private String storyTitle = "";
	/**
	 * Story body text.
	 */
	private String storyText = "";

	/**
	 * Contains utility functions such as layout.
	 */
	public GraphicsUtils gu;

	/**
	 * Phone-number entry box shown for sharing or for an sms: link with no number. While it is
	 * non-null, an OK command reads the number from it and sends.
	 */
	private TextBox smsTextBox;

	/**
	 * When true, paint redraws the full-screen background, gradients, soft-key labels and
	 * left/right arrows before the content. It is set after any change that alters those parts,
	 * and stays set while an overlay is open because paint returns before clearing it.
	 */
	private boolean needsRepaint = true;

	/**
	 * True when the story has no body text or drawWrapped has used up the unwrapped text; it feeds
	 * the down-arrow choice in paint and hasNoText.
	 */
	private boolean noText = false;

	/**
	 * Defaults replaced from getWidth/getHeight and sizeChanged. gradHeight is the height of the
	 * top band; paint clips the text area below it and above a band of the same height at the
	 * bottom.
	 */
	public int canvasWidth = 240, canvasHeight = 320, gradHeight = 0, gradWidth = 0;

	/**
	 * Added to the text start y in paint, so a negative value moves the content up. The up arrow
	 * shows only while it is negative, and drags and the scroll accessors change it.
	 */
	private int scrollOffset = 0;

	/**
	 * Recipient for the next sendSms call; it is replaced from the number box or parsed from an
	 * sms: link before each send.
	 */
	public String number = "1234567890";
	
	/**
	 * First and one-past-last positions in articleIndexes and articleCommands for the visible
	 * contents page; contentPage 1 with 14 titled articles gives 9 and 14.
	 */
	private int pageStart = 0;
	private int pageEnd = 0;

	/**
	 * Direction codes passed to the transition, -1 when moving back and 1 when moving forward;
	 * direction holds the one used by the next load.
	 */
	private int prevDirection = -1;

	private int nextDirection = 1;

	public int direction = nextDirection;

    /**
     * Number of contents-list entries per page.
     */
    private int pageSize = 9;
	/**
	 * Menu commands set up for each story
	 */
	private javax.microedition.lcdui.Command shareCommand = null;

	/**
	 * Created only when the twit flag is empty, like shareCommand and spacerCommand, and the
	 * option lists include these three only in that case.
	 */
	private javax.microedition.lcdui.Command ourSiteCommand = null;

	private javax.microedition.lcdui.Command getMoreCommand = null;

	private javax.microedition.lcdui.Command contentsListCommand = null;
	
	private javax.microedition.lcdui.Command extraCommand = null;
	
	/**
	 * Blank-labelled entry; choosing it returns to the start screen.
	 */
	private javax.microedition.lcdui.Command spacerCommand = null;
	
	private javax.microedition.lcdui.Command dividerCommand = null;

	/**
	 * Per-story link entries, reset to null on each load and recreated only for links the config
	 * labels. Labels come from getLink and targets from getLinkUrl.
	 */
	private javax.microedition.lcdui.Command link0Command = null;

	private javax.microedition.lcdui.Command link1Command = null;

	private javax.microedition.lcdui.Command link2Command = null;

	/**
	 * One command per titled article, in the same order as articleIndexes; null when no article
	 * has a title.
	 */
	private javax.microedition.lcdui.Command[] articleCommands = null;

	/**
	 * Maps a contents-list position to an article index, skipping untitled articles. It is sized
	 * for all articles but filled only up to articleCount.
	 */
	private int[] articleIndexes = null;

	private OptionsMenu optionsMenu;

	private ContentList contentList;

	/**
	 * While either overlay flag is set, paint draws only that overlay and keyPressed sends keys to
	 * it.
	 */
	private boolean optionsShown;

	private boolean contentListShown;

	/**
	 * Zero-based contents page, reset to 0 whenever an article is picked or the list is hidden.
	 */
	private int contentPage = 0;

	/**
	 * Equals (articleCount - 1) / pageSize + 1 after a load: 14 titled articles give 2, and 0 give
	 * 1 because -1 / 9 truncates to 0.
	 */
	private int contentPageCount;

	private int articleCount;

	/**
	 * Cache of wrapped body lines, kept across paints so that scrolling back reuses earlier
	 * wrapping instead of re-wrapping; null when the story has no text.
	 */
	private Vector storyLines;

	/**
	 * One-element holder for body text not yet wrapped; drawWrapped cuts each new line from its
	 * front.
	 */
	private String[] storyLinesArr;

	/**
	 * Title counterparts used only in right-to-left mode, rebuilt on every paint.
	 */
	private Vector rtlLines;

	private String[] rtlStrings;

	/**
	 * Direction and on/off flag for scrolling; key presses, hold gestures and paint change them,
	 * and helper threads read them through isScrollUp and isScrolling.
	 */
	private boolean scrollUp = false;

	private boolean scrolling = false;

    /**
     * Changed and read only through the static accessors used by the helper threads.
     */
    private int scrollAccum = 0;

	/**
	 * Whether the last drawn block (image or title) ended above the bottom band; paint shows the
	 * down arrow when it is false.
	 */
	boolean hasMoreText = false;

	/**
	 * True from the start of a transition until transitionFinished; meanwhile paint hands drawing
	 * to the transition.
	 */
	private boolean transitioning = false;

	private TransitionInterface transition;

	/**
	 * Body for the next SMS, taken from config for sharing or from the ?body= part of an sms:
	 * link.
	 */
	private String smsBody = null;
	
	/**
	 * Set when the configured type is "se" or "rtl"; it switches translate, menu titles and error
	 * texts to right-to-left strings, while character reordering happens only in "se" mode.
	 */
	private boolean rtl = false;
	
	private Player player = null;
	
	/**
	 * Runs the ClearFlagTask that each hold-scroll schedules.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Pending task from the latest hold-scroll; holdScheduled tells whether it must be cancelled
	 * before another is scheduled.
	 */
	private ClearFlagTask holdTask;
	
	private boolean holdScheduled = false;
	
	
	/**
	 * Entries of the open options menu in display order; touch taps index straight into it.
	 */
	private javax.microedition.lcdui.Command[] optionCommands = null;
	
	/**
	 * Stores the references only; doContentCanvas must run before the canvas is shown, since paint
	 * needs gu and a loaded article.
	 */
	public ContentCanvas(talteniaMIDlet midlet, ConfigManager config) {
		this.midlet = midlet;
		this.config = config;
		
	}
	
	/**
	 * Switches to full-screen mode before reading getWidth and getHeight so the stored size
	 * describes the full-screen area, then derives the gradient sizes and loads article 0,
	 * resetting articleIndex to match.
	 */
	public void doContentCanvas() {
		gu = GraphicsUtils.getGraphicsUtils(midlet);
		gu.setBigImages(getWidth());
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		gradHeight = gu.getTopGradientHeight();
		gradWidth = gu.getTopGradientWidth();

		loadArticle(articleIndex = 0);
	}
	
	/**
	 * Does the same setup as doContentCanvas in one step, without setBigImages, and loads
	 * storyIndex.
	 */
	public ContentCanvas(talteniaMIDlet midlet, ConfigManager config, int storyIndex) {
		this.midlet = midlet;
		this.config = config;
		gu = GraphicsUtils.getGraphicsUtils(midlet);
		setFullScreenMode(true);
		canvasWidth = getWidth();
        canvasHeight = getHeight();
        
        gradHeight = gu.getTopGradientHeight();
		gradWidth = gu.getTopGradientWidth();

		loadArticle(storyIndex);
	}

	/**
	 * Rebuilds all per-story state: header image, title, menu commands, the titled-article index,
	 * link commands, body text and wrap cache, then repaints or starts a transition and starts the
	 * story sound. Every navigation calls it, including contents paging, which reloads the current
	 * article.
	 */
	private void loadArticle(int storyIndex) {
		if (config.getRtlType().equals("se") || config.getRtlType().equals("rtl")) {
			rtl = true;
		}
		link2Command = null;
		link1Command = null;
		link0Command = null;
		// Tries the image resource as .jpg, then .png, then .gif; if all three fail, image is null
		// and the story shows with no header and no transition.
		try {	
			image = Image.createImage("/image" + storyIndex + ".jpg");
		} catch (Exception e) {
			try {
				image = Image.createImage("/image" + storyIndex + ".png");
			} catch (Throwable tJPG) {
				try {
					image = Image.createImage("/image" + storyIndex + ".gif");
				} catch (Throwable tPNG) {
					image = null;
				}
			}
		} catch (Throwable t) {
			image = null;
		}
		
		storyTitle = unescapeText(config.getStoryTitle(storyIndex));
		// Share, site and spacer entries are built only when the twit flag is empty; otherwise
		// just Get More, Contents List and the divider are rebuilt.
		if (config.getTwitFlag().equals("")) {
			
			shareCommand = new javax.microedition.lcdui.Command("Share", javax.microedition.lcdui.Command.ITEM, 0);
			ourSiteCommand = new javax.microedition.lcdui.Command("OurSite", javax.microedition.lcdui.Command.ITEM, 0);
			getMoreCommand = new javax.microedition.lcdui.Command(translate("Get More"), javax.microedition.lcdui.Command.ITEM, 0);
			contentsListCommand = new javax.microedition.lcdui.Command(translate("Contents List"), javax.microedition.lcdui.Command.ITEM, 0);
			spacerCommand = new javax.microedition.lcdui.Command("     ", javax.microedition.lcdui.Command.ITEM, 0);
			dividerCommand = new javax.microedition.lcdui.Command("-------------", javax.microedition.lcdui.Command.ITEM, 0);
		} else {
			getMoreCommand = new javax.microedition.lcdui.Command(translate("Get More"), javax.microedition.lcdui.Command.ITEM, 0);
			contentsListCommand = new javax.microedition.lcdui.Command(translate("Contents List"), javax.microedition.lcdui.Command.ITEM, 0);
			dividerCommand = new javax.microedition.lcdui.Command("-------------", javax.microedition.lcdui.Command.ITEM, 0);
		}
		
		// Collects the indexes of articles with a non-empty title: with titles at 0, 2 and 3 out
		// of 5 articles, articleIndexes starts 0, 2, 3 and articleCount is 3.
		int count = 0;
		this.articleIndexes = new int[config.getNumArticles()];
		for (int i = 0; i < config.getNumArticles(); i++) {
			if (config.getStoryTitle(i) != null && config.getStoryTitle(i).length() != 0) {
			articleIndexes[count++] = i;
			}
		}
		this.articleCount = count;
		
		if(this.articleCount < 0) {
			this.articleCount = 0;
		}
		if (this.articleCount == 0) {
			
			this.articleCommands = null;
		} else {
			this.articleCommands = new javax.microedition.lcdui.Command[this.articleCount];
			// pageEnd is capped at articleCount, so contentPage 0 with 5 titled articles gives the
			// range 0 to 5.
			this.pageStart = contentPage * this.pageSize;
			this.pageEnd = contentPage * this.pageSize + this.pageSize < this.articleCount ? contentPage * this.pageSize + this.pageSize : this.articleCount;
			for (int i = 0; i < this.articleCount; i++) {
					this.articleCommands[i] = new javax.microedition.lcdui.Command(
							config.getStoryTitle(articleIndexes[i]), javax.microedition.lcdui.Command.ITEM, 0);	
		}
			
		}
		
		// Each link slot gets a command only when config returns a label for it.
		if (config.getLink(0, storyIndex) != null) {
			link0Command = new javax.microedition.lcdui.Command(config.getLink(0, storyIndex),
					javax.microedition.lcdui.Command.ITEM, 0);
		}
		if (config.getLink(1, storyIndex) != null) {
			link1Command = new javax.microedition.lcdui.Command(config.getLink(1, storyIndex),
					javax.microedition.lcdui.Command.ITEM, 0);
		}
		if (config.getLink(2, storyIndex) != null) {
			link2Command = new javax.microedition.lcdui.Command(config.getLink(2, storyIndex),
					javax.microedition.lcdui.Command.ITEM, 0);
		}
			
		config.getAdText();

		// An empty title becomes null so paint skips the title block and its three-line gap.
		storyTitle = unescapeText(config.getStoryTitle(storyIndex));
		if (storyTitle != null && storyTitle.equals("")) {
			storyTitle = null;
		}
		try{
			InputStream is = getClass().getResourceAsStream("/text"+storyIndex);

			if (is != null) {
		        byte[] buf = new byte[is.available()];
		        is.read(buf);
		        is.close();
		        
		        storyText = new String(buf, "UTF-8");
		        
		        storyText =" \n" + unescapeText(storyText);
	
			}
	        else{
	        	storyText = null;
	        }
		}catch(Exception e){
			storyText = null;
		}
		
		// A fresh wrap cache is needed for each story because drawWrapped serves cached lines
		// before reading storyLinesArr.
		if (storyText != null && storyText.length() != 0) {

			storyLines = new Vector(100);
			storyLinesArr = storyText == null ? new String[] { "" } : new String[] { storyText };
		} else {
			noText = true;
			// has empty story text
			storyLines = null;
			storyLinesArr = new String[] { "" };
		}
		// Resets scrolling so each story opens at its top.
		scrollOffset = 0;
		needsRepaint = true;
		
		// With no image there is no transition, so the canvas repaints here. With an image the
		// transition draws until transitionFinished, unless the contents list is open, in which
		// case this load neither repaints nor starts a transition.
		if (image == null) {
			// no transition happening here so repaint
			repaint();
			serviceRepaints();
		} else if (!contentListShown) {

		
			transitioning = true;
			// The transition class follows the configured set and falls back to
			// ClippingTransitions; direction tells it whether to animate forward or back.
			if (this.config.getTransitionSet() == ConfigManager.BOUNCE_TRANSITION) {
				this.transition = new BounceDownTransition();
			} else if (this.config.getTransitionSet() == ConfigManager.BOUNCE_ACROSS_TRANSITION) {
				this.transition = new BounceAcrossTransition();
			} else
				this.transition = new ClippingTransitions();
			this.transition.transitionTo(this, this.image, this.config.getTransition(), direction);

			
		}
		
		// A new SoundThread is started on every load, including reloads from contents paging.
		SoundThread soundThread = new SoundThread (this, config.getStorySound(storyIndex));
		soundThread.start();
		
		System.gc();
		this.contentPageCount = (this.articleCount -1) / pageSize + 1;
		if (config.getRtlType().equals("se") || config.getRtlType().equals("rtl")) {
			rtl = true;
		}
	}

	/**
	 * Leaves transition mode and forces a full repaint so the frame and the story are drawn
	 * normally again.
	 */
	public void transitionFinished() {
		transitioning = false;
		needsRepaint = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Draws the canvas contents.
	 * 
	 * @param g graphics context of canvas
	 */
	protected void paint(Graphics g) {

		// Pending gestures are handled before anything is drawn, so the state they change (an
		// overlay closed, a page changed) appears in this same paint.
		touchEvent(g);

		// An open overlay paints itself and the method returns without drawing the story.
		if (optionsShown && optionsMenu != null) {
			optionsMenu.paint(g);
		}
		if (contentListShown && contentList != null) {
			contentList.paint(g);
		}
		if (contentListShown || optionsShown)
			return;
		String selectLabel = "Select";
		String cancelLabel = "Cancel";

		// The full-screen frame is drawn only when flagged, since the story path below redraws
		// just the clipped text area.
		if (needsRepaint) {
			g.setClip(0, 0, canvasWidth, canvasHeight);

			// paint background what ever it is
			gu.fillBackground(g, canvasWidth, canvasHeight);
			// paint top
			gu.drawGradients(g, canvasWidth, canvasHeight, false);
			String left = selectLabel;
			String right = cancelLabel;
			if (contentListShown) {
				this.optionsShown = false;
				gu.drawSoftKeys(g, canvasWidth, canvasHeight, translate(left), translate(right));
			} else if (optionsShown) {
				gu.drawSoftKeys(g, canvasWidth, canvasHeight, translate(left), translate(right));
			} else {
				gu.drawSoftKeys(g, canvasWidth, canvasHeight, translate( "Options"), translate("Exit"));
			}
			needsRepaint = false;
			// draw arrows only when repainting screen
			gu.drawLRArrows(g, canvasWidth, articleIndex > 0,
					articleIndex < (config.getNumArticles() - 1), articleIndex + 1);
			needsRepaint = false;
			
		}

		

		// During a transition the frame above stays and the transition draws the rest.
		if (transitioning) {

			transition.paint(g);

			return;
		}

		// clip below the top gradient and above the bottom one
		g.setClip(0, gradHeight, canvasWidth, canvasHeight - gradHeight * 2 + 1);

		// paint background what ever it is
		gu.fillBackground(g, canvasWidth, canvasHeight);
		// Text starts one pixel below the top band, shifted by scrollOffset.
		int y = (gradHeight + 1)+ scrollOffset;
		
		// An unchanged start position with no hold-scroll means nothing moved since the last
		// paint, so scrolling stops.
		if (lastTextY == y && !holdToggled) {
			scrolling = false;
		} else {
			lastTextY = y;
		}
		// if we have a header image, draw it
		if (image != null) {
			// The image is centred horizontally; hasMoreText records whether its bottom fits above
			// the bottom band, and the title starts 5 pixels below it.
			g.drawImage(image, (canvasWidth - image.getWidth())/2, y, Graphics.TOP | Graphics.LEFT);
			hasMoreText = (y + image.getHeight() <= canvasHeight - gradHeight);
			y += image.getHeight() + 5;
		} else {
			hasMoreText = true;
		}
		g.setColor(midlet.cm.getTextColour());

		// if we have a story name, draw it
		if (storyTitle != null) {
			if (config.getRtlType().equals("se") || config.getRtlType().equals("rtl")) {
				GraphicsUtils.SMALL_BOLD_FONT.stringWidth(storyTitle);
				rtlLines = new Vector(3);
				rtlStrings = (storyTitle == null) ? new String[] { "" }
						: new String[] { storyTitle };
				if (y > 0) {
					drawWrapped(g, GraphicsUtils.SMALL_BOLD_FONT, rtlLines, rtlStrings, 0, 2, y, canvasWidth - 2, canvasHeight - gradHeight);
				}
			} else {
				GraphicsUtils.drawTextInArea(storyTitle, g, GraphicsUtils.SMALL_BOLD_FONT,
						2, y, canvasWidth - 4, GraphicsUtils.SMALL_BOLD_FONT_HEIGHT << 1, midlet.cm.getTextColour());
				
			}
			// The body always starts three title-font lines below the title's top, whatever height
			// the title wrapped to.
			y += (GraphicsUtils.SMALL_BOLD_FONT_HEIGHT * 3);
			hasMoreText = (y <= canvasHeight - gradHeight);

		}

		// if we have text, draw that too
		if (storyLines != null) {

			drawWrapped(g, GraphicsUtils.SMALL_FONT, storyLines, storyLinesArr, 1, 2, y, canvasWidth - 2, canvasHeight
					- gradHeight);

		}

		// The down arrow shows while text remains unwrapped or the last block did not fit.
		gu.drawUDArrows(g, canvasWidth, canvasHeight, scrollOffset < 0, !noText
				|| !hasMoreText);
	}

	/**
	 * Handles key press events, or passes them to options menu if displayed.
	 * 
	 * @param key code of key pressed
	 */
	protected void keyPressed(int key) {

		// The options menu, when open, takes every key.
		if (optionsShown && optionsMenu != null) {
			
			this.optionsMenu.keyPressed(key);
			return;
		}

		// The contents list gets every key, and left and right also turn its pages here.
		if(contentListShown && contentList != null) {
			this.contentList.keyPressed(key);
			int action = GraphicsUtils.getKeyAction(key, this);
			
			switch(action) {
			case GraphicsUtils.RIGHT:
				System.out.println("right key pressed");
				nextClPage();

				repaint();
				serviceRepaints();
				break;
			case GraphicsUtils.LEFT:
				System.out.println("left key pressed");
				previousClPage();
				repaint();
				serviceRepaints();
				break;
			}
			return;
		}
		// Key codes are first mapped to game actions by GraphicsUtils.getKeyAction.
		switch (GraphicsUtils.getKeyAction(key, this)) {
		case GraphicsUtils.LEFT_SOFTKEY:
			// show options menu
			if (this.link0Command != null && this.link1Command != null && this.link2Command != null) {
				if (this.config.getTwitFlag().equals("")) {
					if (this.articleCount != 0) {
						optionCommands = new javax.microedition.lcdui.Command[] {
							this.link0Command,
							this.link1Command,
							this.link2Command,
							this.dividerCommand,
							this.shareCommand, 
							this.ourSiteCommand, 
							this.getMoreCommand, 
							this.contentsListCommand,
							this.spacerCommand,
						};
					
					} else {
				optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.link1Command,
					this.link2Command,
					this.dividerCommand,
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand,
					this.spacerCommand,
				};
					}
			} else {
				optionCommands = new javax.microedition.lcdui.Command[] {
					
					this.link0Command,
					this.link1Command,
					this.link2Command,
					this.dividerCommand,
					this.getMoreCommand, 
					this.contentsListCommand,
				};
			}
			} else if (this.link0Command != null && this.link1Command != null && this.link2Command == null) {
				if (this.config.getTwitFlag().equals("")) {
					if (this.articleCount != 0) {
						optionCommands = new javax.microedition.lcdui.Command[] {
							this.link0Command,
							this.link1Command,
							this.dividerCommand,
							this.shareCommand, 
							this.ourSiteCommand, 
							this.getMoreCommand, 
							this.contentsListCommand,
							this.spacerCommand,
							};
					} else {
				optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.link1Command,
					this.dividerCommand,
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand,
					this.spacerCommand,
				};
					}
			} else {
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
						
						this.link0Command,
						this.link1Command,
						this.dividerCommand,
						this.getMoreCommand, 
						this.contentsListCommand,
					};
				} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				
					this.link0Command,
					this.link1Command,
					this.dividerCommand,
					this.getMoreCommand,
			};
				}
			}
				} else				
			if (this.link0Command != null && this.link1Command == null && this.link2Command == null) {
				if (this.config.getTwitFlag().equals("")) {
					if (this.articleCount != 0) {
						optionCommands = new javax.microedition.lcdui.Command[] {
							this.link0Command,
							this.dividerCommand,
							this.shareCommand, 
							this.ourSiteCommand, 
							this.getMoreCommand, 
							this.contentsListCommand,
							this.spacerCommand,
						};
					} else {
				optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.dividerCommand,
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand,
					this.spacerCommand,
				};
					}
			} else {
				
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
						
						this.link0Command,
						this.dividerCommand,
						this.getMoreCommand, 
						this.contentsListCommand,
					};
				} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				
				this.link0Command,
				this.dividerCommand,
						this.getMoreCommand, 
			};
				}
			}
		} else {
			
			if (this.config.getTwitFlag().equals("")) {
				if (this.articleCount != 0) {
			optionCommands = new javax.microedition.lcdui.Command[] {
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand, 
					this.contentsListCommand,
					this.spacerCommand,
				};
				} else {
					optionCommands = new javax.microedition.lcdui.Command[] {
							this.shareCommand, 
							this.ourSiteCommand, 
							this.getMoreCommand, 
							this.spacerCommand,
						};

				}
			} else {
				
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
						this.getMoreCommand, 
						this.contentsListCommand,
					};
				} else {
					optionCommands = new javax.microedition.lcdui.Command[] {
							this.getMoreCommand, 
						};
	
				}
			}
		}
		// The menu is built from the list chosen above; needsRepaint stays set while it is open so
		// the frame is redrawn once it closes.
		optionsMenu = new OptionsMenu(midlet, translate("Options"), null,
				optionCommands, this);
		optionsShown = true;
		// repaint status and buttons only
		needsRepaint = true;
		optionsMenu.showNotify();
		repaint();
		serviceRepaints();
				break;
		// Up and down set the scroll direction and flag, then start a new AnimationThread;
		// keyReleased clears the flag.
		case GraphicsUtils.UP:
			scrollUp = true;
			scrolling = true;
			startScroll();
			break;
		case GraphicsUtils.DOWN:
			scrollUp = false;
			scrolling = true;
			startScroll();
			break;	
		// The direction is set even at the first article, where nothing loads.
		case GraphicsUtils.LEFT:
			direction = prevDirection;
			if (articleIndex > 0) {
			// load the new article
			loadArticle(--articleIndex);
			}
			break;
		// FIRE also advances. Key navigation steps over every configured article, including
		// untitled ones that the contents list leaves out.
		case GraphicsUtils.RIGHT:
		case GraphicsUtils.FIRE:
			direction = nextDirection;
			if (articleIndex + 1 < config.getNumArticles()) {
			// load the new article
			loadArticle(++articleIndex);
			}
			break;
		case GraphicsUtils.RIGHT_SOFTKEY:
			// exit app
			midlet.notifyDestroyed();
			break;
		
		}
	}

	/**
	 * Handles size change events.
	 * 
	 * @param w new width of canvas
	 * @param h new height of canvas
	 */
	protected void sizeChanged(int w, int h) {
		// Stores the new size and redraws the whole frame with it.
		canvasHeight = h;
        canvasWidth = w;
		needsRepaint = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Handles menu commands.
	 * 
	 * @param command
	 *            the menu command chosen
	 * @param displayable
	 *            the screen where the menu was chosen
	 */
	public void commandAction(final javax.microedition.lcdui.Command command, Displayable displayable) {
		// Commands are matched by identity against the fields set by loadArticle; the blank spacer
		// entry closes the menu and returns to the start screen.
		if (command == spacerCommand) {
			optionsShown = false;
			midlet.gotoStartScreen();
			return;
		}
		// The menu flag is cleared and the canvas repainted before platformRequest; a
		// ConnectionNotFoundException shows an error on the start screen.
		if (command == getMoreCommand) {
			optionsShown = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(config.getGetMoreUrl());
				return;
			} catch (ConnectionNotFoundException e) {
				String error = "Error no network:";
				if (rtl)
					error = "שגיאת רשת";
				showError(error);
				return;
			}
		}
		
		if (command == ourSiteCommand) {
			optionsShown = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(config.getTwitterUrl());
				return;
			} catch (ConnectionNotFoundException e) {
				showError(translate("Error no network or user cancelled"));
				return;
			}
		}

		// Opens a phone-number box for sharing with the configured SMS text; its OK and Cancel
		// come back to this method and are handled below by command type.
		if (command == shareCommand) {
			optionsShown = false;
			repaint();
			serviceRepaints();
			smsTextBox = new TextBox(translate("Enter Number:"), "", 200,
					TextField.PHONENUMBER);
			smsTextBox.addCommand(new javax.microedition.lcdui.Command(translate("OK"), Command.OK, 0));
			smsTextBox.addCommand(new javax.microedition.lcdui.Command(translate("Cancel"), Command.CANCEL, 1));
			smsTextBox.setCommandListener(this);
			smsBody = config.getSMSText();
			talteniaMIDlet.pushDisplayable(smsTextBox);
			return;
		}
		
		// show the article chooser
		if (command == contentsListCommand) {
			optionsShown = false;
			contentListShown = true;
			String temp = "Contents ", temp2=" of ";
			if (rtl) {
				temp = "תוכן"; temp2 = " מ ";
			}
			if (this.contentPageCount > 0) {
				String lt = "";
				String gt = "";
				if ((contentPage + 1) < contentPageCount) {
					gt = " >";
				}
				if (contentPage > 0) {
					lt = "< ";
				}
				temp = lt + temp + (contentPage + 1) + temp2 + contentPageCount + gt;
			}
			contentList = new ContentList(midlet, reorderRtl(temp), null, rtl, 
					this.pageStart, this.pageEnd, articleIndexes, config,
					articleCommands, this);
			// repaint status and buttons only
			needsRepaint = true;
			contentList.showNotify();
			repaint();
			serviceRepaints();

			return;
		}
		
		// A null command also opens the contents list, titled "Search" only while contentPageCount
		// is still 0.
		if (command == null) {

			optionsShown = false;
			contentListShown = true;
			String temp = "Search";
			if (this.contentPageCount > 0) {
				temp = "Contents " + (contentPage + 1) + " of " + contentPageCount;
			}
			contentList = new ContentList(midlet, reorderRtl(temp), null, rtl, 
					this.pageStart, this.pageEnd, articleIndexes, config,
					articleCommands, this);
			// repaint status and buttons only
			needsRepaint = true;
			contentList.showNotify();
			repaint();
			serviceRepaints();
			
			return;
		}
		
		// Link commands hand their slot number to openLink, which reads the target for the current
		// article.
		if (link0Command != null && command == link0Command) {
			openLink(0);
			return;
		}
		
		if (link1Command != null && command == link1Command) {
			openLink(1);
			return;
		}
		
		if (link2Command != null && command == link2Command) {
			openLink(2);
			return;
		}
			
		// OK from the number box pops it, takes the entered number and sends in the background; an
		// OK with no box open only pops the display stack.
		if (command.getCommandType() == javax.microedition.lcdui.Command.OK) {

			talteniaMIDlet.popDisplayable();
			if (smsTextBox != null) {
				number = smsTextBox.getString();
				
				sendSms();
				smsTextBox = null;
				return;
			}

		} else if (command.getCommandType() == javax.microedition.lcdui.Command.CANCEL) {
			// Cancel pops the number box and discards it without sending.
			talteniaMIDlet.popDisplayable();
			smsTextBox = null;
			return;
		} else {
			// Any other command is looked up among the article commands. The match is loaded while
			// contentListShown is still true, so an article with an image starts no transition
			// here, and paging resets to the first contents page.
			for (int i = 0; i < this.articleCount; i++) {
				if (command == articleCommands[i]) {
					articleIndex = articleIndexes[i];
					loadArticle(articleIndex);
					contentListShown = false;
					this.contentPage = 0;
					this.pageStart = contentPage * pageSize;
					this.pageEnd = contentPage * pageSize + pageSize < this.articleCount ? contentPage * pageSize + pageSize : this.articleCount;
				}	
			}
		}

	}

	/**
	 * Picks an article by its configuration index; the list is closed before loading, so unlike
	 * the article-command path in commandAction a header image does start a transition.
	 */
	public void commandCLAction(int index) {
		articleIndex = index;
		contentListShown = false;
		contentPage = 0;
		this.pageStart = contentPage * pageSize;
		this.pageEnd = contentPage * pageSize + pageSize < this.articleCount ? contentPage * pageSize + pageSize : this.articleCount;
		loadArticle(articleIndex);
		
	}

	/**
	 * Redraws the full frame whenever the canvas becomes visible again, such as after the number
	 * box is popped.
	 */
	protected void showNotify() {
		// repaint status and buttons only
		needsRepaint = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Method to hide the contents display 
	 */
	public void hideOptions() {
		// Closes whichever overlay is open; closing the contents list also returns it to page 0
		// for the next opening.
		optionsShown = false;
		if (contentListShown) {
			contentListShown = false;
			contentPage = 0;
			this.pageStart = contentPage * pageSize;
			this.pageEnd = contentPage * pageSize + pageSize < this.articleCount ? contentPage * pageSize + pageSize : this.articleCount;
			
		}
		// repaint status and buttons only
		needsRepaint = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Renders text as multiple wrapped lines, update vector cache of rendered lines.
	 * 
	 * @param g
	 *            graphics context for rendering
	 * @param font
	 *            font to draw with
	 * @param cachedWrappingV
	 *            reference to vector for cached lines
	 * @param cachedText
	 *            strings of unwrapped text, modified here as lines are cached
	 * @param startAt
	 *            line number of first line to draw
	 * @param indent
	 *            indentation of lines
	 * @param startY
	 *            y-position of first line to draw
	 * @param w
	 *            width of rendering area
	 * @param h
	 *            bottom edge to clip after
	 */
	private void drawWrapped(Graphics g, Font font, Vector cachedWrappingV,
			String[] cachedText, int startAt, int indent, int startY, int w,
			int h) {
 
		try {
			int lineNum = 0;

			int y = startY;
			
			 // Each step down adds one font height, and lineNum counts every step, including those
			 // above the top band, where no line is fetched.
			 int fontHeight = font.getHeight();
			// read through and draw
			noText = false;
			g.setFont(font);
			// Stops once a line would start below h, the bottom clip edge.
			while (y <= h) {
				String line = null;

				if (y >= gu.getTopGradientHeight()) {

					// cache lines in a vector as they are drawn, and use the cached version on back drawing to save cpu time
					
					if (cachedWrappingV.size() > lineNum) {
						line = (String) cachedWrappingV.elementAt(lineNum);
					} else {

						// only consume a story line when drawing the first
						// line in a story,
						// this allow for reverse-wrapping when going back
						// one page
						if (cachedText == null || cachedText[0] == null
								|| cachedText[0].length() <= 0) {
							noText = true;
							return;
						} else {
							String subStr = cachedText[0];

							// A remainder that is only whitespace yields no line and ends drawing.
							if (subStr == null
									|| subStr.trim().length() == 0) {
								line = null;
							} else {
								int lineWidth = 0;
								// Text that fits and has no break is used whole; otherwise the
								// first '\n', or '\r' when there is no '\n', is tried as the line
								// end, kept together with the break character.
								if (font.stringWidth(subStr) > w ||
										subStr.indexOf('\n') != -1 ||
										subStr.indexOf('\r') != -1) {
									
									boolean longWord = false;
									
									int pos;
									// already contains '\n' characters
									if ((pos = subStr.indexOf('\n')) == -1) {
										pos = subStr.indexOf('\r');
									}
									
									if (pos != -1) {
										// we have a line break
										String temp = subStr.substring(0, pos +1);
										if (font.stringWidth(temp) < w) {
											// we can use this line
											line = temp;
											
										} else {
											longWord = true;
										}
										
										
									} else {
										longWord = true;
									}

									// Wrapping on spaces: words are appended until the width
									// reaches w, and seg keeps the text from before the last
									// append, so the line is the longest run of whole words
									// narrower than w. When no further space exists, the words
									// gathered so far become the line.
									if (longWord) {
										int st = 0;
										// need to wrap the line
										// such as long URL's
										String seg = "";

										StringBuffer sb = new StringBuffer(64);

										while (lineWidth < w) {
											// build up the next word,
											// storing the last chunk
											seg = sb.toString();
												// wrap on next space
												pos = subStr.indexOf(' ', st);
												if (pos != -1) {
													pos += 1;
													sb.append(subStr.substring(st, pos));
													st = pos;
													
												} else {
													break;
												}
											lineWidth = font.stringWidth(sb
													.toString());
										}
										// seg contains the string to be printed
										// then remove it from the string
										line = seg;
										// A first word wider than w leaves seg empty, so the line
										// falls back to single characters, again stopping before
										// the character whose addition reaches w.
										if (line.length() == 0 && subStr.length() > 0) {
											// if it doesn't fit use the next
											// character
											int ii = 0;
											lineWidth = 0;
											while (ii < subStr.length() && lineWidth < w) { 	
												seg = sb.toString();
												sb.append(subStr.charAt(ii++));
												lineWidth = font.stringWidth(sb
														.toString());
											}
											line = seg;
											
										}
									}
								} else {
									line = subStr;
								}
							}
							if (line == null) {
								return;
							}
							// The new line is cached and cut from the front of the unwrapped text,
							// keeping cache and remainder in step.
							cachedWrappingV.addElement(line);
							cachedText[0] = cachedText[0].substring(line
									.length());
							
						}
					}

				}
				// Lines before startAt and lines above the top band are not drawn; the rest are
				// trimmed first.
				if (lineNum >= startAt && y >= gu.getTopGradientHeight()) {
					// draw after clipping 
					String subStr = line.trim();
					if (config.getRtlType().equals("se")) {
						subStr = reorderRtl(subStr);
					}
					
					if (config.getRtlType().equals("se") || config.getRtlType().equals("rtl")) {
						// Right-to-left lines are right-aligned at x = indent + w - width: with
						// indent 2, w 238 and a 100-pixel line, x is 140.
						g.drawString(subStr, indent + w - (font.stringWidth(subStr)), y, Graphics.TOP	| Graphics.LEFT);
					} else {
						g.drawString(subStr, indent, y, Graphics.TOP	| Graphics.LEFT);
					}
					
				}

				y += fontHeight;
				lineNum++;
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while wrapping collects garbage and sends an error to the
			// start screen.
			System.gc();
			String error = "Memory low cannot display all page";
			if (rtl)
				error = "שגיאת זכרון אין יכולת להציג את הדף";
			showError(reorderRtl(error));
		}

	}

	private void startScroll() {
		// Each call starts a new AnimationThread on this canvas.
		AnimationThread scroller = new AnimationThread(self);
		scroller.start();
	}

	protected void keyReleased(int key) {
			// Any key release stops key-driven scrolling.
			scrolling = false;
	}
	
	private void openLink(int linkNum) {
		
		if (config.getLinkUrl(linkNum, articleIndex).trim().startsWith("tel:")) {
			optionsShown = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(config.getLinkUrl(linkNum, articleIndex));
				return;
			} catch (ConnectionNotFoundException e) {
				return;
			}

		} else if (config.getLinkUrl(linkNum, articleIndex).trim().startsWith("http://")) {
			optionsShown = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(config.getLinkUrl(linkNum, articleIndex));
				return;
			} catch (ConnectionNotFoundException e) {
				return;
			}

		} else if (config.getLinkUrl(linkNum, articleIndex).trim().startsWith("sms:")) {
			optionsShown = false;
			repaint();
			serviceRepaints();
			int pos0 = config.getLinkUrl(linkNum, articleIndex).indexOf("sms:?body=");
			if (pos0 > -1) {
				// no number given, ask the user for one
				smsBody = config.getLinkUrl(linkNum, articleIndex).substring(pos0
						+ "sms:?body=".length());
				smsTextBox = new TextBox(translate("Enter Number:"),
						"", 200, TextField.PHONENUMBER);
				smsTextBox.addCommand(new javax.microedition.lcdui.Command(translate("OK"), Command.OK,
						0));
				smsTextBox.addCommand(new javax.microedition.lcdui.Command(translate("Cancel"), Command.CANCEL,
						1));
				smsTextBox.setCommandListener(this);
				// set the current display's Displayable to our TextBox

				talteniaMIDlet.pushDisplayable(smsTextBox);
				return;
			}
			// Without "?body=" the body is empty and the number runs to the end of the target.
			int pos01 = config.getLinkUrl(linkNum, articleIndex).indexOf("?body=");
			if (pos01 == -1) {
				// a number and no body
				smsBody = "";
				pos01 = config.getLinkUrl(linkNum, articleIndex).length();
			} else {
				smsBody = config.getLinkUrl(linkNum, articleIndex).substring(pos01
						+ "?body=".length());
			}

			// pos0 is -1 on this path, so the number starts at -1 + 4 + 1 = 4, right after "sms:":
			// "sms:12345?body=Hi" gives number "12345" and body "Hi".
			number = config.getLinkUrl(linkNum, articleIndex).substring(
					pos0 + "sms:".length() + 1, pos01);
			sendSms();
		} else if (config.getLinkUrl(linkNum, articleIndex).trim().startsWith("video:")) {
			// video: and gmaps: targets lose their prefix and the remainder goes to
			// platformRequest; a failure shows an error.
			String url = config.getLinkUrl(linkNum, articleIndex).trim().substring("video:".length());
			optionsShown = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(url);
				return;
			} catch (ConnectionNotFoundException e) {
				showError(translate("Error no network or user cancelled"));
				return;
			}
			
		} else if (config.getLinkUrl(linkNum, articleIndex).trim().startsWith("gmaps:")) {
			String loc = config.getLinkUrl(linkNum, articleIndex).trim().substring("gmaps:".length());
			optionsShown = false;
			repaint();
			serviceRepaints();
			try {
				midlet.platformRequest(loc);
				return;
			} catch (ConnectionNotFoundException e) {
				showError(translate("Error no network or user cancelled"));
				return;
			}
						
		} else if (config.getLinkUrl(linkNum, articleIndex).trim().indexOf(":") > -1) {
			int pos0 = config.getLinkUrl(linkNum, articleIndex).trim().indexOf(":");
			
			
			String newUrl = config.getLinkUrl(linkNum, articleIndex).trim().substring(pos0 + 1);
			
			if (newUrl.indexOf("http://") > -1) {
						
				optionsShown = false;
				repaint();
				serviceRepaints();
				try {
					midlet.platformRequest(newUrl);
					return;
				} catch (ConnectionNotFoundException e) {
					
					showError(translate("Error no network or user cancelled"));
					return;
				}
			} 
		}
	}

	/**
	 * Sends the SMS on a background thread.
	 */
	private void sendSms() {
		// Callers set number and smsBody first; the sender gets only this canvas and reads them
		// through it.
		SmsSender smsTask = new SmsSender(this);
		smsTask.start();
	}

	/**
	 * Decodes %26 to '&' and %25 to '%' and drops other percent codes; text with no '%' comes back
	 * unchanged. "a%26b" gives "a&b". In "%41" each digit is skipped while the character before it
	 * is '%', and the second digit is then skipped by the continue, so all three characters
	 * vanish. A '%' before a non-digit is dropped and that character kept, so "%x" gives "x".
	 */
	private static String unescapeText(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		if (text.indexOf("%") == -1) {
			return text;
		}
		boolean start = false;
		boolean two = false;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (start) {
				if (two) {
					if (c == '6') {
						sb.append('&');
						start = false;
						two = false;
						continue;
					} else if (c == '5') {
						sb.append('%');
						start = false;
						two = false;
						continue;
					}
				}
				// A '2' straight after '%' waits for the next character to decide between %26, %25
				// and a dropped code.
				if (c == '2' && text.charAt(i - 1) == '%') {
					two = true;
					continue;
				}
				two = false;
				if (c > 47 && c < 57) {
					start = text.charAt(i - 1) == '%';
					continue;
				}
				start = false;
				two = false;
			}
			if (c == '%') {
				start = true;
				continue;
			} else {
				sb.append(text.charAt(i));
			}

		}
		return sb.toString();

	}

	/**
	 * Shows an error message on the start screen.
	 * 
	 * @param error
	 *            error message text to display
	 */
	private void showError(String error) {
		optionsShown = false;
		contentListShown = false;
		config.setErrStr(error);
		config.setErrStr2("");
		midlet.gotoStartScreen();
	}

	/**
	 * Returns the text unchanged unless rtl; the fixed labels map to hard-coded right-to-left
	 * strings, and every result goes through reorderRtl, which changes text only in "se" mode.
	 */
	public String translate(String inText) {
		if (!rtl)
			return inText;
		if (inText.equals("View")) {
			return reorderRtl("צפה");
		} else if (inText.equals("Error no network or user cancelled")) {
			return reorderRtl("ביטול צפיה. הקש ביטול לחזרה לאפליקציה ");
		} else if (inText.equals("Options")) {
			return reorderRtl("אפשרויות");
		} else if (inText.equals("Exit")) {
			return reorderRtl("יציאה");
		} else if (inText.equals("Get More")) {
			return reorderRtl("הורד ");
		} else if (inText.equals("Select")) {
			return reorderRtl("בחירה");
		} else if (inText.equals("Cancel")) {
			return reorderRtl("ביטול");
		} else if (inText.equals("Contents List")) {
			return reorderRtl("תוכן עניינים");
		} else if (inText.equals("Error no network:")) {
			return reorderRtl("שגיאת רשת");
		} else if (inText.equals("SMS not sent!")) {
			return reorderRtl("ההודעה לא נשלחה");
		} else if (inText.equals("Enter Number:")) {
			return reorderRtl("הכנס מספר");
		}
		
		return reorderRtl(inText);
	}

	/**
	 * Reverses the character order of s.
	 */
	private static String reverse(String s) {
        int len = s.length();
        StringBuffer dest = new StringBuffer();
        for (int i = 0; i < len; i++) dest.append(s.charAt(len - i - 1));
        return dest.toString();
    }

    /**
     * Reorders text for visual right-to-left display, keeping runs of
     * Latin characters in reading order.
     */
    private String reorderRtl(String in) {
        // Only "se" mode reorders. The whole string is reversed, then each run of characters at or
        // below U+0336, such as ASCII letters, digits and spaces, is reversed back into reading
        // order. With X and Y above U+0336, "abXY" becomes "YXab".
        if (!config.getRtlType().equals("se")) return in;
        String temp = reverse(in);
        int len = temp.length();
        StringBuffer dest = new StringBuffer();
        boolean inRun = false;
        int runStart = 0;
        for (int i = 0; i < len; i++) {
            char c = temp.charAt(i);
            if (c <= '\u0336') {
                if (!inRun) {
                    runStart = i;
                    inRun = true;
                }
            } else if (inRun) {
                inRun = false;
                // A one-character run needs no reversing and is copied with the character that
                // ended it.
                if (i - runStart == 1) {
                    dest.append(temp.charAt(runStart));
                    dest.append(temp.charAt(i));
                    continue;
                }
                dest.append(reverse(temp.substring(runStart, i)));
                dest.append(temp.charAt(i));
                continue;
            }
            if (!inRun) {
                dest.append(temp.charAt(i));
            }
        }
        // A run that reaches the end of the string is flushed here.
        if (inRun) {
            dest.append(reverse(temp.substring(runStart, len)));
        }
        return dest.toString();
    }

    

	public void playerUpdate(Player player, String event, Object data) {
		if (event == PlayerListener.END_OF_MEDIA) {
		}
		
	}

	protected void pointerPressed(int x, int y)
	{	
		
		// Each press starts a new gesture, records y for drag deltas and drops any tap not yet
		// handled.
		gestureReconiser = new GestureReconiser(x, y);	
	pointerDown = true;
	pointerY = y;	
	tapPending = false;
	repaint();
	} 

	protected void pointerDragged(int x, int y)
	{	
		if (pointerDown) {
        // Each drag event adds its y change to scrollOffset, so dragging 10 pixels down moves the
        // text 10 pixels down.
        int deltaY = y - pointerY;
 
        // increment the currently displayed image's offset by the change in pointer location
     
        scrollOffset += deltaY;
		       
        // update the pointer location
        pointerY = y;
        // force a repaint
        repaint();
		}
        gestureReconiser.addMotion(x, y);
	}

	protected void pointerReleased(int x, int y)
	{	
		pointerDown = false;
		// The finished gesture is classified and marked pending; the repaint lets touchEvent act
		// on it inside paint.
		gestureReconiser.endGesture(x, y);
		gesture = gestureReconiser.getGesture();     
				tapPending = true;
		repaint();
	}

	
	public void touchEvent(Graphics g) {
		// Acts once on the pending gesture, then clears it, even when the gesture code matches no
		// case.
		if (!tapPending) return;

		if (gestureReconiser == null) return;

		if (tapPending) {
			
			tapPending = false;
			switch (gesture) {
			case 1:
				// single tap: perform tap action at point tapped
				scrolling = false;
				
				int tapX = gestureReconiser.getTapX();
				int tapY = gestureReconiser.getTapY();
				int itemDim = 0;
				int sectionHeight = 0;
				int tapStart = 0;
				int[][]items = null;
				int tapItemsW = 0;
				

				// The bottom 20 pixels act as soft keys: left of centre minus 10 opens the options
				// menu, right of centre plus 10 exits or closes an open overlay. With width 240
				// that is x < 110 and x > 130, and taps between do nothing.
				if(tapY > canvasHeight - 20) {
					if (tapX < (canvasWidth / 2) - 10) {
						tapPending = false;
						leftMenu();
					} else if (tapX > (canvasWidth / 2) + 10) {
						tapPending = false;
						if (!optionsShown && !contentListShown)
						midlet.notifyDestroyed();
						if (optionsShown) {
							optionsShown = false;
						}
						if (contentListShown) {
							contentListShown = false;
						}
					   
					}
					break;
				} else {
				// Items stack upward from the bottom bar, and tapItemsW, the width of the first
				// item, bounds the tappable column; with no overlay it stays 0 and no tap matches.
				if (optionsShown) {
					if (optionsMenu != null) {
						itemDim = optionsMenu.getMenuDim();
						items = optionsMenu.getMenuSize();
						sectionHeight = optionsMenu.getSectionHeight();
						if (itemDim > 0)
							tapItemsW = items[0][0];
					}
				} else if (contentListShown) {
					
					if (contentList != null) {
						// A later contents page is laid out as a full page even when shorter, so
						// its height uses the larger of its entry count and pageSize.
						itemDim = pageEnd - pageStart;
						int items2 = 0;
						if (contentPage > 0) items2 = pageSize;
						itemDim = (itemDim > items2 ? itemDim :items2);
						items = contentList.getMenuSize();
						sectionHeight = contentList.getSectionHeight();
						if (itemDim > 0)
							tapItemsW = items[0][0];
					}
				}
				if (tapX < tapItemsW) {

					// With height 320, a 20-pixel bottom bar and 5 items of 30 pixels, tapStart is
					// 150, and tapY 215 gives (215 - 150) / 30 = item 2.
					tapStart = canvasHeight - gu.getBotHeight() - (itemDim
							* sectionHeight);
					int tapItem = (tapY - tapStart)
							/ sectionHeight;
					
					if (tapY > tapStart) {
						if (tapY < canvasHeight - gu.getBotHeight()) {
							// tap is on an item
							if (optionsShown) {
								if (optionCommands == null) {
			        			   System.out.println("options is null");
								} else if (tapItem < optionCommands.length) { 
								tapPending = false;
								optionsMenu.setHighlightPosition(tapItem);
								
									// The tapped option runs through commandAction just as a key
									// selection would.
									commandAction(optionCommands[tapItem], null);
								}
							} else {
								if (contentListShown) {
									if (articleCommands == null) {
				        			   System.out.println("contentcommands is null");
									} else {
										if (contentPage > 0) {
											// Page-relative positions become article-command
											// indexes by adding contentPage * pageSize.
											tapItem = tapItem + (contentPage * pageSize);
										}
										if (tapItem < articleCommands.length) {
										tapPending = false;
										contentList.setHighlightPosition(tapItem);
										
										commandAction(articleCommands[tapItem], null);
									}
									}
									
								}	
							}
						}
					} else {	
						   // tap away from option and content menu exit
						tapPending = false;
						if (optionsShown) {
							optionsShown = false;
							needsRepaint = true;
						}
						if (contentListShown) {
							contentListShown = false;
							needsRepaint = true;
						}	
					}
				} else {
					tapPending = false;
					if (optionsShown) {
						optionsShown = false;
						needsRepaint = true;
					}
					if (contentListShown) {
						contentListShown = false;
						needsRepaint = true;
					}	
				}
				
			} 
				break;
			case 2:
				scrolling = false;
				break;
			case 3:
				// held: scroll down, or highlight a menu item
				if (contentListShown || optionsShown) {
					selectAt(gestureReconiser.getLastX(), gestureReconiser.getLastY(), false);
				} else {
				scrolling = false;
				scrollUp = false;
				if (holdToggled) {
					scrolling = holdToggled = false;
				} else {
					scrolling = holdToggled = true;
					startScroll();
					// An earlier ClearFlagTask is cancelled so only the latest hold's task stays
					// scheduled, due after 3000 ms; if scheduling fails, holdScheduled stays
					// false.
					if (holdScheduled) {
						holdTask.cancel();
						holdScheduled = false;
					}
					try {
						
							timer.schedule(holdTask = new ClearFlagTask(this), 3000);
							holdScheduled = true;
						} catch (Exception e) {

						}
						
					
				}
			}
				break;
			case 4:
				// held: scroll up, or highlight a menu item
				if (contentListShown || optionsShown) {	
					selectAt(gestureReconiser.getLastX(), gestureReconiser.getLastY(), false);
				} else {
				scrolling = false;
				scrollUp = true;
				if (holdToggled) {
					scrolling = holdToggled = false;
				} else {
					holdToggled = true;
					scrolling = true;
					startScroll();
					if (holdScheduled) {
						holdTask.cancel();
						holdScheduled = false;
					}
					try {
						
							timer.schedule(holdTask = new ClearFlagTask(this), 3000);
							holdScheduled = true;
					} catch (Exception e) {

					}
						
					
					
				}
			}
				break;
			// Codes 5 and 6 turn contents pages while the list is open and move between articles
			// otherwise.
			case 5:
				scrolling = false;
				if (contentListShown) {
					nextClPage();
				} else {
				nextPage();
				}
				break;
			case 6:
				scrolling = false;
				if (contentListShown) {
					previousClPage();
				} else {
				previousPage();
				}
				break;
			case 7:
				scrolling = false;
				break;
			case 8:
				scrolling = false;
				break;
			
			default:
				break;	
			}
	
		    // reset and don't draw touch-screen feedback		
		if (tapPending) {
				tapPending = false;
		}
			
			
		} 
		
	}

	/**
	 * Touch counterpart of the right key: sets forward direction and loads the next configured
	 * article if there is one.
	 */
	public void nextPage() {
		
		direction = nextDirection;
		if (articleIndex + 1 < config.getNumArticles()) {
			// load the new article
			loadArticle(++articleIndex);
		}
	}

	/**
	 * Advances the contents page, rebuilds its title with page arrows, recomputes the page range
	 * and updates the open list in place. It also reloads the current article, which starts its
	 * sound again but, with the list open, no transition.
	 */
	public void nextClPage() {
		
		String temp = "";
		direction = nextDirection;
		if (contentPage + 1 < contentPageCount) {
			contentPage++;
			if (this.contentPageCount > 0) {
				temp = "";
				String gt = "";
				String lt = "";
				if ((contentPage + 1) < contentPageCount) {
					gt = " >";
				}
				if (contentPage > 0) {
					lt = "< ";
				}
				temp = lt + "Contents " + (contentPage + 1) + " of " + contentPageCount + gt;
				if (rtl) {
					temp = lt + "תוכן " + (contentPage + 1) + " מ " + contentPageCount + gt;
				}
			}				
			this.pageStart = contentPage * pageSize;
			this.pageEnd = contentPage * pageSize + pageSize < this.articleCount ? contentPage * pageSize + pageSize : this.articleCount;
			contentList.update(temp, null, rtl,
					this.pageStart, this.pageEnd, articleCommands);
			loadArticle(articleIndex);
		}
	}

	/**
	 * Mirror of nextClPage for the previous contents page, with backward direction.
	 */
	public void previousClPage() {
		
		String temp = "";
		direction = prevDirection;
		if (contentPage > 0) {
			contentPage--;
			if (this.contentPageCount > 0) {
				temp = "";
				String gt = "";
				String lt = "";
				if ((contentPage + 1) < contentPageCount) {
					gt = " >";
				}
				if (contentPage > 0) {
					lt = "< ";
				}
				temp = lt + "Contents " + (contentPage + 1) + " of " + contentPageCount + gt;
				if (rtl) {
					temp = lt + "תוכן " + (contentPage + 1) + " מ " + contentPageCount + gt;
				}
			}				
			this.pageStart = contentPage * pageSize;
			this.pageEnd = contentPage * pageSize + pageSize < this.articleCount ? contentPage * pageSize + pageSize : this.articleCount;
			contentList.update(temp, null, rtl,
					this.pageStart, this.pageEnd, articleCommands);
			loadArticle(articleIndex);
		}
	}

	/**
	 * Touch counterpart of the left key: sets backward direction and loads the previous article if
	 * there is one.
	 */
	public void previousPage() {
		
		direction = prevDirection;
		if (articleIndex > 0) {
			// load the new article
			loadArticle(--articleIndex);
		}
	}

	/**
	 * Builds the same option lists as the left soft key in keyPressed and opens the menu; it is
	 * reached by a tap at the bottom left, and its title is the plain label rather than a
	 * translated one.
	 */
	public void leftMenu() {
		if (this.link0Command != null && this.link1Command != null && this.link2Command != null) {
			if (this.config.getTwitFlag().equals("")) {
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.link1Command,
					this.link2Command,
					this.dividerCommand,
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand, 
					this.contentsListCommand,
					this.spacerCommand,
				    };
				} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				this.link0Command,
				this.link1Command,
				this.link2Command,
				this.dividerCommand,
				this.shareCommand, 
				this.ourSiteCommand, 
				this.getMoreCommand,
				this.spacerCommand,
			};
				}
		} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				
				this.link0Command,
				this.link1Command,
				this.link2Command,
				this.dividerCommand,
				this.getMoreCommand, 
				this.contentsListCommand,
			};
		}
		} else if (this.link0Command != null && this.link1Command != null && this.link2Command == null) {
			if (this.config.getTwitFlag().equals("")) {
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.link1Command,
					this.dividerCommand,
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand, 
					this.contentsListCommand,
					this.spacerCommand,
					};
				} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				this.link0Command,
				this.link1Command,
				this.dividerCommand,
				this.shareCommand, 
				this.ourSiteCommand, 
				this.getMoreCommand,
				this.spacerCommand,
				};
				}
			} else {
			if (this.articleCount != 0) {
				optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.link1Command,
					this.dividerCommand,
					this.getMoreCommand, 
					this.contentsListCommand,
				};
			} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				this.link0Command,
				this.link1Command,
				this.dividerCommand,
				this.getMoreCommand,
			};
			}
		}

		} else if (this.link0Command != null && this.link1Command == null && this.link2Command == null) {
			if (this.config.getTwitFlag().equals("")) {
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.dividerCommand,
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand, 
					this.contentsListCommand,
					this.spacerCommand,
				};
				} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				this.link0Command,
				this.dividerCommand,
				this.shareCommand, 
				this.ourSiteCommand, 
				this.getMoreCommand,
				this.spacerCommand,
			};
				}
			} else {
				
			if (this.articleCount != 0) {
				optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.dividerCommand,
					this.getMoreCommand, 
					this.contentsListCommand,
				};
			} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
					this.link0Command,
					this.dividerCommand,
					this.getMoreCommand,
				};
			}
		
		}
		} else {
			if (this.config.getTwitFlag().equals("")) {
				
				if (this.articleCount != 0) {
					optionCommands = new javax.microedition.lcdui.Command[] {
						this.shareCommand, 
						this.ourSiteCommand, 
						this.getMoreCommand, 
						this.contentsListCommand,
						this.spacerCommand,
				};
				} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
					this.shareCommand, 
					this.ourSiteCommand, 
					this.getMoreCommand, 
					this.spacerCommand,
			};
				}
		} else {
			if (this.articleCount != 0) {
				optionCommands = new javax.microedition.lcdui.Command[] {
					this.getMoreCommand, 
					this.contentsListCommand,
			};
			} else {
			optionCommands = new javax.microedition.lcdui.Command[] {
				this.getMoreCommand, 
			};
			}
		}
		}
		String ttl = "Options";
		if (rtl) {
			ttl = "אפשרויות";
		}
		optionsMenu = new OptionsMenu(midlet, ttl, null,
				optionCommands, this);
		optionsShown = true;
		// repaint status and buttons only
		needsRepaint = true;
		optionsMenu.showNotify();
		repaint();
		serviceRepaints();
	}
    /**
     * Counts matches of get in each article's unescaped body, indexed by article number; missing
     * text resources count 0. storyText serves as scratch here, which does not change the story on
     * screen since paint draws from storyLinesArr and storyLines. An exception stops the scan and
     * leaves later counts at 0.
     */
    public int[] doSearch(String get) {
		int[] foundCount = new int[config.getNumArticles()];
		
    	try{
			
    		int count = 0;
			for (int i=0;  i < config.getNumArticles(); i++) {
				count = 0;
			InputStream is = getClass().getResourceAsStream("/text"+i);

			if (is != null) {
		        byte[] buf = new byte[is.available()];
		        is.read(buf);
		        is.close();
		        
		        storyText = new String(buf, "UTF-8");
		        
		        storyText = unescapeText(storyText);
		        count = getNumFound(get, storyText);
	
			}
	        else{
	        	storyText = null;
	        }
			foundCount[i] = count;
			}
		}catch(Exception e){
			storyText = null;
		}
		return foundCount;
	}
        
    /**
     * Counts non-overlapping matches by resuming the search after each one: "aa" in "aaaa" gives
     * 2.
     */
    public int getNumFound(String get, String instr) {
    	int count = 0;
    	
    	int pos = instr.indexOf(get);
    	while (pos > -1) {
    		count++;
    		pos = instr.indexOf(get, pos + get.length());
    	}
    	  
    	return count;
	
	}

	/**
	 * Highlights the menu item under the given point without selecting it.
	 */
	private void selectAt (int tapX, int tapY, boolean clickMode) {
		int itemDim = 0;
		int sectionHeight = 0;
		int[][]items = null;
		int tapItemsW = 0;

		if (optionsShown) {
			if (optionsMenu != null) {
				itemDim = optionsMenu.getMenuDim();
				items = optionsMenu.getMenuSize();
				sectionHeight = optionsMenu.getSectionHeight();
				if (itemDim > 0)
					tapItemsW = items[0][0];
			}
		} else if (contentListShown) {
			
			if (contentList != null) {
				itemDim = pageEnd - pageStart;
				int items2 = 0;
				if (contentPage > 0) items2 = pageSize;
				itemDim = (itemDim > items2 ? itemDim :items2);
				items = contentList.getMenuSize();
				sectionHeight = contentList.getSectionHeight();
				if (itemDim > 0)
					tapItemsW = items[0][0];
			}
		}
		if (tapX < tapItemsW) {

			int tapStart = canvasHeight - gu.getBotHeight() - (itemDim
					* sectionHeight);
			int tapItem = (tapY - tapStart)
					/ sectionHeight;
			
			if (tapY > tapStart && tapY < canvasHeight - gu.getBotHeight()) {
				// tap is on an item
				if (optionsShown) {
					if (optionCommands == null) {
        			   System.out.println("options is null");
        			   return;
					}
					if (tapItem <= optionCommands.length) { 
						tapPending = false;
						optionsMenu.setHighlightPosition(tapItem);
						return;
					}
				} else if (contentListShown) {
					if (articleCommands != null) {
						if (contentPage > 0) {
							tapItem = tapItem + (contentPage * pageSize);
						}
						if (tapItem <= articleCommands.length) {
							tapPending = false;
							contentList.setHighlightPosition(tapItem);
							return;
						}
					} else {
	        			   System.out.println("contentcommands is null");
					}
				}
			}
		}
	} 

	// Accessors used by the helper thread classes.

	static int setScrollAccum(ContentCanvas canvas, int value) {
		// Package-level static accessors let helper threads such as AnimationThread and SmsSender
		// read and change private scroll, repaint, text and SMS state; the setters return the
		// stored value and the add and subtract forms return the new total.
		canvas.scrollAccum = value;
		return value;
	}

	static boolean isScrolling(ContentCanvas canvas) {
		return canvas.scrolling;
	}

	static boolean isScrollUp(ContentCanvas canvas) {
		return canvas.scrollUp;
	}

	static int getScrollOffset(ContentCanvas canvas) {
		return canvas.scrollOffset;
	}

	static int addScrollOffset(ContentCanvas canvas, int value) {
		return canvas.scrollOffset += value;
	}

	static int setScrollOffset(ContentCanvas canvas, int value) {
		canvas.scrollOffset = value;
		return value;
	}

	static boolean setNeedsRepaint(ContentCanvas canvas, boolean value) {
		canvas.needsRepaint = value;
		return value;
	}

	static boolean hasNoText(ContentCanvas canvas) {
		return canvas.noText;
	}

	static int subtractScrollOffset(ContentCanvas canvas, int value) {
		return canvas.scrollOffset -= value;
	}

	static int getScrollAccum(ContentCanvas canvas) {
		return canvas.scrollAccum;
	}

	static int addScrollAccum(ContentCanvas canvas, int value) {
		return canvas.scrollAccum += value;
	}

	static String getSmsBody(ContentCanvas canvas) {
		return canvas.smsBody;
	}

	static void showError(ContentCanvas canvas, String error, String error2) {
		// Forwards only the first message; showError clears the second error line.
		canvas.showError(error);
	}

	static ContentCanvas getSelf(ContentCanvas canvas) {
		return canvas.self;
	}

	static boolean setScrolling(ContentCanvas canvas, boolean value) {
		canvas.scrolling = value;
		return value;
	}
}
