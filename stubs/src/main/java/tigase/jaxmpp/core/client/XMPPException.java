// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMPPException extends JaxmppException {

	/** The stanza error conditions of RFC 6120, section 8.3.3. */
	public enum ErrorCondition {
		bad_request,
		conflict,
		feature_not_implemented,
		forbidden,
		gone,
		internal_server_error,
		item_not_found,
		jid_malformed,
		not_acceptable,
		not_allowed,
		not_authorized,
		policy_violation,
		recipient_unavailable,
		redirect,
		registration_required,
		remote_server_not_found,
		remote_server_timeout,
		resource_constraint,
		service_unavailable,
		subscription_required,
		undefined_condition,
		unexpected_request
	}
}
