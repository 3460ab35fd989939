/*
 * Builds a small mutable tree of XML.Node and XML.Attr objects from an XML string, an XML byte
 * stream or a kXML DOM node. Each source is walked recursively by one of the two parse overloads,
 * which appends every element to its parent's childs list and makes the first one, with no parent,
 * the root. Lookups match names ignoring case and return the shared NULL_NODE or NULL_ATTR
 * sentinels instead of null, so chains like root().node("a").node("b") never throw; exists() tells
 * the sentinel apart. Any parse failure surfaces as the unchecked XML.Exception.
 */
package su.nornetia.meeting.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.kxml2.kdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class XML {

	/**
	 * Sentinel returned by Node.attr when no attribute matches.
	 */
	private static final Attr NULL_ATTR = new Attr("", "");

	/**
	 * Sentinel returned by Node.node and held as root by an empty XML; exists() compares against
	 * this exact instance.
	 */
	private static final Node NULL_NODE = new Node("");
	
	private Node root;

	public XML() {
		this.root = NULL_NODE;
	}

	public XML(String string_xml) {
		try {

			DocumentBuilderFactory factory = newFactory();
			// The DOM builder parses bytes, so the string is first encoded as UTF-8.
			ByteArrayInputStream string_input_stream = new ByteArrayInputStream(string_xml.getBytes("utf-8"));
			parse(factory.newDocumentBuilder().parse(string_input_stream).getDocumentElement(), null);

		} catch (java.lang.Exception e) {
			// Every failure, including the checked parser, I/O and encoding exceptions, is
			// rethrown unchecked with the original as its cause.
			throw new XML.Exception(e);
		}
	}

	public XML(final InputStream input_stream) {
		try {
			DocumentBuilderFactory factory = newFactory();
			parse(factory.newDocumentBuilder().parse(input_stream).getDocumentElement(), null);
		} catch (java.lang.Exception e) {
			throw new XML.Exception(e);
		}
	}

	public XML(org.kxml2.kdom.Node parser) {

		// Only child 0 is checked, so a kXML node whose first child is text or a processing
		// instruction gives an empty XML even if an element follows; the instanceof check guards
		// the cast inside getElement(0).
		if ((parser.getChildCount() > 0) && (parser.getChild(0) instanceof Element))
			parse(parser.getElement(0), null);
		else
			this.root = NULL_NODE;
	}

	// External entities are turned off where the parser supports it
	private static DocumentBuilderFactory newFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// If the factory rejects either feature, the exception is swallowed and the factory is
			// returned with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		return factory;
	}

	public Node root() {
		return this.root;
	}

	/**
	 * Copies the element name, its attributes in index order, then its children recursively. Each
	 * text child overwrites value untrimmed, so the last one wins: "<a>x<b/>y</a>" gives a value
	 * of "y" here but "xy" through the DOM overload.
	 */
	public void parse(Element node, Node parent) {
		Node this_node = new Node(node.getName());

		if (parent != null)
			parent.childs.add(this_node);
		else
			this.root = this_node;

		for (int i = 0; i < node.getAttributeCount(); ++i) {
			this_node.attrList.add(new Attr(node.getAttributeName(i), node.getAttributeValue(i)));
		}

		for (int i = 0; i < node.getChildCount(); ++i) {
			Object next = node.getChild(i);

			// A text child is never an Element, so at most one of these two branches runs per
			// child.
			if (node.isText(i))
				this_node.value = next.toString();

			if (next instanceof Element)
				parse((Element) next, this_node);
		}

	}

	/**
	 * DOM walk: children first, then attributes. Only element, text and CDATA children are used;
	 * comments and processing instructions are dropped.
	 */
	private void parse(org.w3c.dom.Node node, XML.Node parent) {
		Node this_node = new Node(node.getNodeName());
		
		if (parent != null)
			parent.childs.add(this_node);
		else
			this.root = this_node;

		NodeList nodes = node.getChildNodes();

		if (nodes != null) {
			for (int i = 0, len = nodes.getLength(); i < len; i++) {
				org.w3c.dom.Node nodeChild = nodes.item(i);
				short type = nodeChild.getNodeType();
				switch (type) {
				case org.w3c.dom.Node.ELEMENT_NODE: {
					parse(nodeChild, this_node);
					break;
				}
				case org.w3c.dom.Node.TEXT_NODE:
				case org.w3c.dom.Node.CDATA_SECTION_NODE: {
					// Each piece is trimmed before joining, so "<a> x <![CDATA[ y ]]></a>" gives
					// "xy". Whitespace between child elements trims to "", making value "" rather
					// than null; only an element with no text child at all keeps null.
					final String nodeValue = nodeChild.getNodeValue().trim();
					if (this_node.value == null)
						this_node.value = nodeValue;
					else
						this_node.value += nodeValue;
					break;
				}
				}
			}
		}

		final NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			final int length = attributes.getLength();
			for (int i = 0; i < length; ++i) {
				final org.w3c.dom.Node attrNode = attributes.item(i);
				if (attrNode.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
					final Attr attr = new Attr(attrNode.getNodeName(), attrNode.getNodeValue());
					this_node.attrList.add(attr);
				}
			}
		}

	}
	
	/**
	 * Immutable name/value pair; the constructor is protected, so instances come from the parsers
	 * or subclasses.
	 */
	public static class Attr {
		
		private final String name;
		private final String value;
		
		protected Attr(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		public String name() {
			return this.name;
		}
		
		public String value() {
			return this.value;
		}

	}

	/**
	 * Fields are public and mutable; the parsers fill them in place.
	 */
	public static class Node {

		public String value;
		public ArrayList<Attr> attrList = new ArrayList<Attr>();
		public ArrayList<Node> childs = new ArrayList<Node>();
		public String name;

		protected Node(String name) {
			this.name = name;
		}

		/**
		 * Returns the first attribute whose name matches ignoring case, in the order the parser
		 * added them.
		 */
		public Attr attr(String name) {

			for (XML.Attr i : attrList) {
				if (i.name.equalsIgnoreCase(name)) {
					return i;
				}
			}

			return NULL_ATTR;
		}

		public Node node(String name) {
			for (Node node : childs) {
				if (node.name.equalsIgnoreCase(name)) {
					return node;
				}
			}

			return NULL_NODE;
		}

		/**
		 * Builds a new list on each call, in document order, and returns an empty list rather than
		 * null when nothing matches.
		 */
		public Collection<Node> nodes(String name) {
			final List<Node> list = new LinkedList<Node>();
			
			for (Node node : childs) {
				if (node.name.equalsIgnoreCase(name)) {
					list.add(node);
				}
			}
			
			return list;
		}

		public Collection<Node> nodes() {
			// Returns the live childs list itself, so changes made through it alter the tree.
			return childs;
		}

		public String value() {
			// Maps a missing value to "", so callers that need to tell absent from empty use
			// valueNullable.
			return value == null ? "" : value;
		}

		public String valueNullable() {
			return value;
		}

		public String name() {
			return this.name;
		}

		public boolean exists() {
			// Identity check: a real node with an empty name still exists.
			return (this != NULL_NODE);
		}

	}

	public static class Exception extends RuntimeException {

		public Exception(final Throwable cause) {
			super(cause);
		}
		
	}

}
