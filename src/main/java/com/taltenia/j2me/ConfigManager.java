/*
 * Loads a MIDlet's descriptor properties into fields once, when the object is built, and serves
 * them through getters. Missing text properties get empty or "0" defaults, while colours,
 * transitions and the article count are parsed as integers. Per-article titles, sounds and up to
 * three link labels and URLs are read by article index, and a bundled "/title<i>" resource can
 * replace a title after GraphicsUtils.decode. A few values, such as the getmore and SMS
 * properties, are read only on first request and then cached.
 */
package com.taltenia.j2me;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class ConfigManager {
	
	private String author;
	private String getMoreUrl;
	private String productName;
	private String coverSize;
	private String edDate;
	private String pakName;
	private String getMore;
	private String smsText;
	private String adText;
	
	/**
	 * Start empty and change only through the setters, so any holder of this object can pass error
	 * text to another.
	 */
	private String errStr = "";
	private String errStr2 = "";
	
	private String rtlType  = "";
	private String twitFlag = "";
	
	private int backColour,textColour,softkeyColour,highlightColour,numArticles;
	private int transitionSet = 0, transition = 0;
	private String[] storyTitles, storySounds;
	private String[][] linkUrls,links;

	private MIDlet midlet;
	
	/**
	 * Names for the values that getTransition may return; the parsed property is not checked
	 * against them.
	 */
	public static final int CLIPPING_TRANSITION = 1;
	public static final int BOUNCE_TRANSITION = 2;
	public static final int BOUNCE_ACROSS_TRANSITION = 0;
	
	public ConfigManager(MIDlet midlet){
		//pull from configuration
		this.midlet = midlet;
		author = midlet.getAppProperty("taltenia-author");
		if (author == null) author ="";
		
		getMoreUrl = midlet.getAppProperty("taltenia-getmoreurl");
		if(getMoreUrl == null)	getMoreUrl = "";
		
		productName = midlet.getAppProperty("taltenia-productname");
		if(productName == null)	productName = "";
		
		coverSize = midlet.getAppProperty("taltenia-coversize");
		if(coverSize == null)	coverSize = "0";
		
		pakName = midlet.getAppProperty("taltenia-paktitle");
		if(pakName == null)	pakName = "";
		
		rtlType = midlet.getAppProperty("taltenia-rtltype");
		if(rtlType == null){
			rtlType = "";
		}
		
		twitFlag = midlet.getAppProperty("taltenia-twitflag");
		if(twitFlag == null){
			twitFlag = "";
		}
		
		
		edDate = midlet.getAppProperty("taltenia-date");
		if(edDate == null) edDate = "";
		
		adText = midlet.getAppProperty("taltenia-ad");
		// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
		// property, so each of these keys must be present for construction to succeed.
		backColour = Integer.parseInt(midlet.getAppProperty("taltenia-backcolour"));
		textColour = Integer.parseInt(midlet.getAppProperty("taltenia-textcolour"));
		softkeyColour = Integer.parseInt(midlet.getAppProperty("taltenia-softkeycolour"));
		highlightColour = Integer.parseInt(midlet.getAppProperty("taltenia-highlightcolour"));
		
		transitionSet = Integer.parseInt(midlet.getAppProperty("taltenia-transitionset"));
		transition = Integer.parseInt(midlet.getAppProperty("taltenia-transition"));
		
		// Sizes every per-article array; zero gives empty arrays and skips the loop, and a
		// negative count throws NegativeArraySizeException.
		numArticles = Integer.parseInt(midlet.getAppProperty("taltenia-articles"));
		storyTitles = new String[numArticles];
		storySounds = new String[numArticles];
		// Indexed [slot][article], where slots 0, 1 and 2 hold the a, b and c links.
		linkUrls = new String[3][numArticles];
		links = new String[3][numArticles];
		System.out.println("***DEV:::ConfigManager");
		for(int i = 0; i<numArticles; i++){
			storySounds[i] = midlet.getAppProperty("taltenia-s"+i+"-sound");
			storyTitles[i] = midlet.getAppProperty("taltenia-s"+i+"-title");
			
			links[0][i] = midlet.getAppProperty("taltenia-s"+i+"-linka");
			linkUrls[0][i] = midlet.getAppProperty("taltenia-s"+i+"-url");
			
			links[1][i] = midlet.getAppProperty("taltenia-s"+i+"-linkb");
			linkUrls[1][i] = midlet.getAppProperty("taltenia-s"+i+"-urlb");
		
			links[2][i] = midlet.getAppProperty("taltenia-s"+i+"-linkc");
			linkUrls[2][i] = midlet.getAppProperty("taltenia-s"+i+"-urlc");			
				
			if(links[0][i] != null)
				System.out.println("****DEV:::found jad link ref: "+links[0][i]);
			
			// Any exception while reading the resource is swallowed, so the title from the
			// descriptor stays in place.
			try{
				InputStream is = getClass().getResourceAsStream("/title"+i);
				if(is!=null){
					byte[] bytes = new byte[is.available()];
					is.read(bytes);
					is.close();
					String t = new String(bytes,"UTF-8");
					setStoryTitle(i, GraphicsUtils.decode(t));
				}
			}
			catch(Exception e){}
		}
	}
	
	public String getErrStr(){
		return errStr;
	}
	
	public String getErrStr2(){
		return errStr2;
	}
	
	public void setErrStr(String s) {
		errStr = s;
	}
	
	public void setErrStr2(String s) {
		errStr2 = s;
	}
	
	public static String getEyeUrl() {
		return "www.publisher.example";
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getAdText(){
		return adText;
	}
	
	public int getBackColour(){
		return backColour;
	}
	
	public String getEdDate() {
		return edDate;
	}
	
	public String getPakName() {
		return pakName;
	}
	
	public int getTextColour(){
		return textColour;
	}
	
	public int getSoftkeyColour(){
		return softkeyColour;
	}
	
	public int getHighlightColour(){
		return highlightColour;
	}
	
	public int getNumArticles(){
		return numArticles;
	}
	
	/**
	 * Only the upper bound is checked, so a negative index throws ArrayIndexOutOfBoundsException
	 * rather than returning null.
	 */
	public String getStoryTitle(int i) 
	{
		if(storyTitles != null && storyTitles.length>i)
			return storyTitles[i];
		else
			return null;
		
	}
	
	public String getStorySound(int i)
	{
		if(storySounds != null && storySounds.length>i)
			return storySounds[i];
		else
			return null;
	}
	
	public void setStoryTitle(int i, String s)
	{
		if(storyTitles != null && storyTitles.length>i)
			storyTitles[i] = s;
	}
	
	/**
	 * No bounds check: i must be 0 to 2 and k below getNumArticles(). Returns null when the
	 * property was absent.
	 */
	public String getLink(int i, int k){
		if(links[i][k]!=null)
			return links[i][k];
		else return null;
	}
	public String getLinkUrl(int i, int k){
		if(linkUrls[i][k]!=null)
			return linkUrls[i][k];
		else return null;
	}
	
	/**
	 * Reads "taltenia-getmore", a different key from the getmoreurl field. An absent property
	 * stays null and is read again on each call.
	 */
	public String getGetMoreUrl(){
		if(getMore==null) getMore = midlet.getAppProperty("taltenia-getmore");
		return getMore;		
	}
	
	public String getTwitterUrl() {
		StringBuffer sb =  new StringBuffer();
		
		String moreUrl = getGetMoreUrl();
		String twitUrl = "";
		int len = moreUrl.indexOf("getmore");
		if(len > -1){
			twitUrl = moreUrl.substring(0, len);
			twitUrl += "sendtwitter";					
		}
		String suf = "";
		len = moreUrl.indexOf(".jsp");
		if(len > -1){
			suf = moreUrl.substring(len);					
		}
		
		twitUrl += suf;
		sb.append(twitUrl);				
		return sb.toString();
	}
	
	public String getSMSText(){
		if(smsText==null) smsText = midlet.getAppProperty("taltenia-sms");
		return smsText;
	}
	
	public int getTransitionSet() {
		return transitionSet;
	}
	
	public int getTransition() {
		return transition;
	}
	
	
	/**
	 * The constructor already defaults this field and the getters below it, so their fallback
	 * reads run only if the field is null.
	 */
	public String getNewGetMoreUrl() {
		if(getMoreUrl == null) getMoreUrl = midlet.getAppProperty("taltenia-getmoreurl");
		if(getMoreUrl == null) getMoreUrl = "";
		return getMoreUrl;		
	}
	
	public String getproductName() {
		if(productName == null) productName = midlet.getAppProperty("taltenia-productname");
		if(productName == null) productName = "";
		return productName;		
	}
	
	public String getCoverSize() {
		if(coverSize == null) coverSize = midlet.getAppProperty("taltenia-coversize");
		if(coverSize == null) coverSize = "0";
		return coverSize;			
	}
	
	public String getRtlType() 
	{
		if(rtlType == null) rtlType = midlet.getAppProperty("taltenia-rtltype") ;
		if(rtlType == null) rtlType = "";
		return rtlType;		
	}
	
	public String getTwitFlag()
	{
		if(twitFlag == null) twitFlag = midlet.getAppProperty("taltenia-twitflag");
		if(twitFlag == null) twitFlag = "";
		return twitFlag;		
	}
	
	
	public String getModel()
	{
		// Returns null if the device does not define the platform property.
		return System.getProperty("microedition.platform");
	}
	
}
