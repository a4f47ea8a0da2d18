// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {

	public JaxmppException() {
	}

	public JaxmppException(String message) {
		super(message);
	}

	public JaxmppException(Throwable cause) {
		super(cause);
	}

	public JaxmppException(String message, Throwable cause) {
		super(message, cause);
	}
}
