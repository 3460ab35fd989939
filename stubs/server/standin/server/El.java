// Stand-in for the app's server (test support, not part of the app): a parsed XML element,
// namespaces dropped (local names only), as a simple tree.
package standin.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One XML element: local name, attributes by local name, text, child elements in order. */
public final class El {
	public final String name;
	public final Map<String, String> attrs = new LinkedHashMap<>();
	public final List<El> children = new ArrayList<>();
	public String text = "";

	public El(String name) {
		this.name = name;
	}

	/** Parses a whole document; returns its root element. */
	public static El parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		return of(b.parse(new ByteArrayInputStream(xml)).getDocumentElement());
	}

	static El of(Element e) {
		El el = new El(local(e));
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) {
			Attr a = (Attr) at.item(i);
			if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
				el.attrs.put(local(a), a.getValue());
			}
		}
		StringBuilder text = new StringBuilder();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				el.children.add(of((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		el.text = el.children.isEmpty() ? text.toString() : text.toString().trim();
		return el;
	}

	private static String local(Node n) {
		String l = n.getLocalName();
		if (l == null) {
			l = n.getNodeName();
			int c = l.indexOf(':');
			if (c >= 0) {
				l = l.substring(c + 1);
			}
		}
		return l;
	}

	/** First child with this local name, or null. */
	public El child(String name) {
		for (El c : children) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** First child element whatever its name, or null. */
	public El first() {
		return children.isEmpty() ? null : children.get(0);
	}

	/** All children with this local name. */
	public List<El> all(String name) {
		List<El> r = new ArrayList<>();
		for (El c : children) {
			if (c.name.equals(name)) {
				r.add(c);
			}
		}
		return r;
	}

	/** Text of the named child, or null if it is absent. */
	public String text(String name) {
		El c = child(name);
		return c == null ? null : c.text;
	}

	/** Text of child {@code name}'s {@code <id>} (EntityId shape), or null. */
	public String id(String name) {
		El c = child(name);
		return c == null ? null : c.text("id");
	}

	/** Long value of the named child, or {@code def} when absent/empty. */
	public long num(String name, long def) {
		String t = text(name);
		if (t == null || t.trim().isEmpty()) {
			return def;
		}
		return Long.parseLong(t.trim());
	}

	/** Boolean value of the named child, or null when absent. */
	public Boolean bool(String name) {
		String t = text(name);
		return t == null || t.trim().isEmpty() ? null : Boolean.valueOf(t.trim());
	}

	/** Value of attribute {@code xsi:type} without prefix, or null. */
	public String type() {
		String t = attrs.get("type");
		if (t == null) {
			return null;
		}
		int c = t.indexOf(':');
		return c >= 0 ? t.substring(c + 1) : t;
	}

	@Override
	public String toString() {
		return "<" + name + (children.isEmpty() ? ">" + text : ">" + children) + "</" + name + ">";
	}
}
