/*
 * Parses XML into DOM Documents through a factory configured to not resolve external entities, and
 * reads child nodes and attributes of a DOM node. Parse failures are raised through
 * QMLLogger.error by parseAndClose and only logged as warnings by parseOrNull. The attribute
 * helpers build on getAttributeValue: the required forms throw a QMLLogger error when it returns
 * null, and assertNoAttribute throws when it does not. escapeXMLText goes the other way, writing
 * text with markup characters replaced by entities.
 */
package com.brarovia.tad.tools.qml.core.util;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XMLUtil {

	/** Creates a factory that does not resolve external entities. */
	private static DocumentBuilderFactory newSafeFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * The finally block closes the stream on every path, and a failure in close replaces any
	 * exception thrown by the parse.
	 */
	public static Document parseAndClose(InputStream is) {
		Document doc = null;
		try {
			DocumentBuilder builder;
			try {
				DocumentBuilderFactory factory = newSafeFactory();
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw QMLLogger.error(e);
			}
			try {
				doc = builder.parse(is);
			} catch (SAXException e) {
				throw QMLLogger.error(e);
			} catch (IOException e) {
				throw QMLLogger.error(e);
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				throw QMLLogger.error(e);
			}
		}
		return doc;
	}
	
	/** Silent XML file reading and parsing procedure. */
	public static Document parseOrNull(File file) {
		try {
			DocumentBuilderFactory factory = newSafeFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(file);
			try {
				return builder.parse(fis);
			} finally {
				fis.close();
			}
		} catch (ParserConfigurationException e) {
			QMLLogger.warning(e);
		} catch (SAXException e) {
			QMLLogger.warning(e);
		} catch (IOException e) {
			QMLLogger.warning(e);
		}
		return null;
	}
	
	/**
	 * Looks only at direct children, matched by node name, and returns null when none match.
	 */
	public static Node getFirstChild(Node n, String nodeName) {
		NodeList children = n.getChildNodes();
		if ( children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if ( nodeName.equals(child.getNodeName())) {
					return child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns a modifiable list when the node has children, even if none of them match. It returns
	 * an immutable empty list only when the node has no children.
	 */
	public static List<Node> getChildren(Node n, String nodeName) {
		NodeList children = n.getChildNodes();
		int childNum;
		if ( children != null && ( childNum = children.getLength()) > 0 ) {
			List<Node> result = new ArrayList<Node>(1);
			for (int i = 0; i < childNum; i++) {
				Node child = children.item(i);
				if ( nodeName.equals(child.getNodeName())) {
					result.add(child);
				}
			}
			return result;
		} else {
			return Collections.emptyList();
		}
	}

	public static String getAttributeValue(Node n, String attrName) {
		NamedNodeMap attributes = n.getAttributes();
		if ( attributes != null) {
			Node attrNode = attributes.getNamedItem(attrName);
			if ( attrNode != null) {
				return attrNode.getNodeValue();
			}
		}
		return null;
	}

	public static String getRequiredAttributeValue(Node n, String attrName) {
		String value = getAttributeValue(n, attrName);
		if ( value==null ) {
			throw QMLLogger.error("Missing attribute: " + attrName + " on node: " + n.getNodeName());
		} else {
			return value;
		}
	}

	/**
	 * A value that is not a decimal integer makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getRequiredIntAttributeValue(Node n, String attrName) {
		String value = getRequiredAttributeValue(n, attrName);
		return Integer.parseInt(value);
	}

	/**
	 * Accepts only lowercase "true" and "false", so "TRUE" throws. Null maps to null, letting
	 * callers treat a missing attribute as unset.
	 */
	public static Boolean parseBoolean(String stringValue) {
		if ( stringValue==null ) {
			return null;
		} else if ( "true".equals(stringValue)) {
			return true;
		} else if ( "false".equals(stringValue)) {
			return false;
		} else {
			throw QMLLogger.error("Cannot parse boolean value: " + stringValue);
		}
	}
	
	public static void assertNoAttribute(Node n, String attrName) {
		String value = getAttributeValue(n, attrName);
		if ( value!=null ) {
			throw QMLLogger.error("Unexpected attribute: " + attrName + " on node: " + n.getNodeName());
		}
	}
	
	/**
	 * Carriage returns are dropped rather than escaped, and apostrophes pass through unchanged.
	 */
	public static void escapeXMLText(StringBuilder sb, String text) {
		for (int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&' : sb.append("&amp;"); break;
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				case '\"' : sb.append("&quot;"); break;
				case '\r' : break;
				default : sb.append(ch);
			}
		}
	}
	
	/**
	 * Keeps only Element children, skipping text, comment and other node types, in document order.
	 */
	public static List<Element> getChildElements(Node parent) {
		List<Element> childElements = new LinkedList<Element>();
		NodeList qmlChildNodes = parent.getChildNodes();
		for (int i=0; i<qmlChildNodes.getLength(); i++) {
			if ( qmlChildNodes.item(i) instanceof Element) {
				childElements.add((Element)qmlChildNodes.item(i));
			}
		}
		return childElements;
	}
}
