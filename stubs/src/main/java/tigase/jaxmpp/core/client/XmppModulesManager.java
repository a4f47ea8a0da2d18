// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;

/** The modules of one connection. */
public class XmppModulesManager {

	private final Context context;
	private final List<XmppModule> modules = new CopyOnWriteArrayList<>();

	public XmppModulesManager(Context context) {
		this.context = context;
	}

	/** Adds the module, replacing one of the same class. */
	public <T extends XmppModule> T register(T module) {
		for (XmppModule m : modules) {
			if (m.getClass() == module.getClass()) {
				modules.remove(m);
			}
		}
		if (module instanceof AbstractStanzaModule) {
			((AbstractStanzaModule<?>) module).setContext(context);
		}
		modules.add(module);
		return module;
	}

	public <T extends XmppModule> T getModule(Class<T> type) {
		for (XmppModule m : modules) {
			if (m.getClass() == type) {
				return type.cast(m);
			}
		}
		for (XmppModule m : modules) {
			if (type.isInstance(m)) {
				return type.cast(m);
			}
		}
		return null;
	}

	/** The modules whose criteria match the element. */
	public List<XmppModule> findModules(tigase.jaxmpp.core.client.xml.Element element)
		throws tigase.jaxmpp.core.client.xml.XMLException {
		final List<XmppModule> result = new ArrayList<>();
		for (XmppModule m : modules) {
			if (m.getCriteria() != null && m.getCriteria().match(element)) {
				result.add(m);
			}
		}
		return result;
	}
}
