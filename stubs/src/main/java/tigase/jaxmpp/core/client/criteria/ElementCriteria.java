// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.criteria;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Matches an element by name, optional namespace and attribute values. Criteria added with add()
 * form a path: each next one must match some child of the element the previous one matched.
 */
public class ElementCriteria implements Criteria {

	private final String name;
	private final String xmlns;
	private final String[] attNames;
	private final String[] attValues;
	private Criteria nextCriteria;

	protected ElementCriteria(String name, String xmlns, String[] attNames, String[] attValues) {
		this.name = name;
		this.xmlns = xmlns;
		this.attNames = attNames;
		this.attValues = attValues;
	}

	public static ElementCriteria name(String name) {
		return new ElementCriteria(name, null, null, null);
	}

	public static ElementCriteria name(String name, String xmlns) {
		return new ElementCriteria(name, xmlns, null, null);
	}

	public static ElementCriteria name(String name, String[] attNames, String[] attValues) {
		return new ElementCriteria(name, null, attNames, attValues);
	}

	@Override
	public ElementCriteria add(Criteria criteria) {
		if (nextCriteria == null) {
			nextCriteria = criteria;
		} else {
			nextCriteria.add(criteria);
		}
		return this;
	}

	@Override
	public boolean match(Element element) throws XMLException {
		if (name != null && !name.equals(element.getName())) {
			return false;
		}
		if (xmlns != null && !xmlns.equals(element.getXMLNS())) {
			return false;
		}
		if (attNames != null) {
			for (int i = 0; i < attNames.length; i++) {
				final String v = element.getAttribute(attNames[i]);
				if (v == null || !v.equals(attValues[i])) {
					return false;
				}
			}
		}
		if (nextCriteria != null) {
			for (Element child : element.getChildren()) {
				if (nextCriteria.match(child)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
}
