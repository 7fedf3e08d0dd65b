/*
 * Timer task that moves the MIDlet to its first article and shows a "fail" alert if that throws.
 */
package com.taltenia.j2me;

import java.util.TimerTask;

final class FirstArticleTask extends TimerTask {
private final talteniaMIDlet midlet;

FirstArticleTask(talteniaMIDlet midlet){
	this.midlet = midlet;
}

public final void run() {
	try
	{
		midlet.gotoFirstArticle();
	}
	catch(Exception e)
	{
		midlet.myAlert("fail");
	}
}
}
