package com.taltenia.j2me;

import java.util.TimerTask;

final class FirstArticleTask extends TimerTask {
private final talteniaMIDlet midlet;

FirstArticleTask(talteniaMIDlet midlet2){
	midlet = midlet2;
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
