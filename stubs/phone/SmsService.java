/*
 * STAND-IN for the phone's SMS service (a device): MicroEmulator has no phone network, and
 * microemu-jsr-120's own "sms" connection sends nothing. This is not part of the MIDlet and is
 * not packed into its JAR; MicroEmulator loads it with "--impl phone.SmsService".
 * It registers a connection for the "sms" scheme. send() delivers a text message by printing
 * one line "SMS to <number>: <text>" and keeping that line in SENT; an address with no number
 * is refused with an IOException, as a phone refuses it.
 */
package phone;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsService implements ImplementationInitialization {

	/** The messages delivered, each as the line printed for it. */
	public static final List SENT = new Vector();

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) {
				return (Connection) proxy(MessageConnection.class, new SmsConnection(name));
			}
		});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	private static Object proxy(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SmsService.class.getClassLoader(), new Class[] { type }, handler);
	}

	/** A MessageConnection to one "sms://NUMBER" address: newMessage, send and close. */
	private static class SmsConnection implements InvocationHandler {
		private final String address;

		SmsConnection(String address) {
			this.address = address;
		}

		public Object invoke(Object self, Method method, Object[] args) throws IOException {
			String name = method.getName();
			if (name.equals("newMessage") && MessageConnection.TEXT_MESSAGE.equals(args[0])) {
				return proxy(TextMessage.class, new SmsText(address));
			} else if (name.equals("send")) {
				SmsText text = (SmsText) Proxy.getInvocationHandler(args[0]);
				String number = text.address.substring(text.address.indexOf("://") + 3);
				if (number.length() == 0) {
					throw new IOException("No number to send the SMS to");
				}
				String line = "SMS to " + number + ": " + text.payload;
				System.out.println(line);
				SENT.add(line);
				return null;
			} else if (name.equals("close")) {
				return null;
			}
			throw new UnsupportedOperationException(name);
		}
	}

	/** A TextMessage: its address, and the text set with setPayloadText. */
	private static class SmsText implements InvocationHandler {
		private final String address;
		private String payload;

		SmsText(String address) {
			this.address = address;
		}

		public Object invoke(Object self, Method method, Object[] args) {
			if (method.getName().equals("setPayloadText")) {
				payload = (String) args[0];
				return null;
			}
			throw new UnsupportedOperationException(method.getName());
		}
	}
}
