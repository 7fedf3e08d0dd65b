/*
 * Sends the canvas's SMS body as one text message to canvas.number, on its own thread so the
 * blocking send stays off the caller. Any exception while opening, building or sending shows a
 * translated "SMS not sent!" error on the canvas.
 */
package com.taltenia.j2me;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
private final ContentCanvas canvas;

SmsSender(ContentCanvas contentCanvas){
	canvas = contentCanvas;
}
public final void run() {
    try {
        final String addr = "sms://" + canvas.number;
        // Opens the connection write-only, with timeouts requested.
        MessageConnection conn = (MessageConnection) Connector.open(addr,Connector.WRITE,true);
        TextMessage txt = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        txt.setPayloadText(ContentCanvas.getSmsBody(canvas));
        conn.send(txt);
        conn.close();
    }
    catch (Exception e) {
        ContentCanvas.showError(canvas, canvas.translate("SMS not sent!"),"");
    }
}
}
