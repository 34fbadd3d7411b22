/*
 * Builds the DOM document of an evaluation summary through static helpers that subclass
 * serializers call. initXML must run first: it creates the document and its root, and the root
 * becomes the current node. setCurrentNode redirects later writes, and the overloads taking a Node
 * write under an explicit parent instead; appendSource and appendDetectors use these to fill
 * detached elements before attaching them. Every typed append turns its value into text and goes
 * through appendTextNode, so the null-or-empty rule is kept in one place. The document and the
 * current node are static, so every subclass shares them.
 */
package org.brametro.dice.xml;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Source;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers of the evaluation summary serializers. One document is built at a time: initXML
 * starts it with its "eval" root element, and the append methods without a Node argument write
 * into the current node, which setCurrentNode moves. Appends of a null or empty value add
 * nothing.
 */
public abstract class XMLSerializer {

	/**
	 * Name of the root element every document starts with.
	 */
	private static final String ROOT_ELEMENT = "eval";

	/**
	 * Day precision only, so the time of day is dropped.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Set by initXML; creating or appending before that call dereferences null and throws
	 * NullPointerException.
	 */
	private static Document dom;

	/**
	 * Target of every append overload without a parent argument; initXML sets it to the root.
	 */
	private static Node currentNode;

	/**
	 * Starts a new document. The root element becomes the current node.
	 * 
	 * @return the root element
	 */
	protected static Node initXML() {
		try {
			// Each call replaces the previous document, so nodes returned earlier belong to the
			// old tree and no longer receive appends.
			dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML document builder", e);
		}
		Element root = dom.createElement(ROOT_ELEMENT);
		dom.appendChild(root);
		currentNode = root;
		return root;
	}

	protected static void setCurrentNode(Node node) {
		currentNode = node;
	}

	/**
	 * @return a new element, not yet attached
	 */
	protected static Node createNode(String name) {
		// Owned by the current document but not attached; the caller appends it where it belongs.
		return dom.createElement(name);
	}

	/**
	 * @return the document being built
	 */
	protected static Document getDocumentElement() {
		return dom;
	}

	protected static Node appendTextNode(String name, String content) {
		return appendTextNode(currentNode, name, content);
	}

	/**
	 * @return the new element, or null when the content is null or empty
	 */
	protected static Node appendTextNode(Node parent, String name, String content) {
		// Empty text counts as absent, so an element is never written empty:
		// appendTextNode("title", "") adds nothing and returns null.
		if (content == null || content.length() == 0) {
			return null;
		}
		Element element = dom.createElement(name);
		element.appendChild(dom.createTextNode(content));
		parent.appendChild(element);
		return element;
	}

	protected static Node appendBooleanNode(String name, Boolean value) {
		return appendBooleanNode(currentNode, name, value);
	}

	protected static Node appendBooleanNode(Node parent, String name, Boolean value) {
		// Boolean.TRUE is written as "true", and a null value adds nothing.
		return appendTextNode(parent, name, (value == null) ? null : String.valueOf(value));
	}

	protected static Node appendIntegerNode(String name, Integer value) {
		return appendTextNode(currentNode, name, (value == null) ? null : String.valueOf(value));
	}

	protected static Node appendBigDecimalNode(String name, BigDecimal value) {
		return appendBigDecimalNode(currentNode, name, value);
	}

	/**
	 * Written without exponent, e.g. 0.0000001 rather than 1E-7.
	 */
	protected static Node appendBigDecimalNode(Node parent, String name, BigDecimal value) {
		// toPlainString keeps the scale, so 1.50 is written as "1.50", not "1.5".
		return appendTextNode(parent, name, (value == null) ? null : value.toPlainString());
	}

	/**
	 * Written as yyyy-MM-dd.
	 */
	protected static Node appendDateNode(String name, Date value) {
		// A new formatter on each call uses the default time zone, so the day written is the local
		// day of the instant.
		return appendTextNode(currentNode, name,
				(value == null) ? null : new SimpleDateFormat(DATE_FORMAT).format(value));
	}

	/**
	 * Writes the description of the entry.
	 */
	protected static Node appendDicEntryNode(String name, DicEntry entry) {
		return appendDicEntryNode(currentNode, name, entry);
	}

	protected static Node appendDicEntryNode(Node parent, String name, DicEntry entry) {
		// An entry whose description is null or empty is skipped, the same as a null entry.
		return appendTextNode(parent, name, (entry == null) ? null : entry.getDescr());
	}

	/**
	 * Writes one element per entry, in collection order.
	 */
	protected static void appendDicEntryCollection(String name, Collection<? extends DicEntry> entries) {
		// Null entries and entries without a description are skipped. A null collection throws
		// NullPointerException.
		for (DicEntry entry : entries) {
			appendDicEntryNode(name, entry);
		}
	}

	/**
	 * Writes one element per entry, each with the given attribute, like
	 * {@code <reviewer type="internal">...</reviewer>}.
	 */
	protected static void appendDicEntryCollection(String name, String attributeName, String attributeValue,
			Collection<? extends DicEntry> entries) {
		for (DicEntry entry : entries) {
			// The cast holds because appendTextNode returns an Element. A null result means
			// nothing was written, so no attribute is set.
			Element element = (Element) appendDicEntryNode(name, entry);
			if (element != null) {
				element.setAttribute(attributeName, attributeValue);
			}
		}
	}

	/**
	 * Writes one element per string, in list order.
	 */
	protected static void appendTextNodeCollection(String name, Collection<String> contents) {
		// Null or empty strings are skipped, so the element count can be lower than the collection
		// size.
		for (String content : contents) {
			appendTextNode(name, content);
		}
	}

	/**
	 * Writes the source as a "source" element; its null fields are left out.
	 */
	protected static void appendSource(Source source) {
		// The element is filled while detached and attached only at the end. It is always
		// attached, so a source whose fields are all null still writes an empty source element.
		Node sourceNode = createNode("source");
		appendDicEntryNode(sourceNode, "type", source.getType());
		appendDicEntryNode(sourceNode, "particle", source.getParticle());
		appendDicEntryNode(sourceNode, "time_dep", source.getTimeDep());
		appendBigDecimalNode(sourceNode, "frequency", source.getFrequency());
		appendBigDecimalNode(sourceNode, "strength_n", source.getNeutronStrength());
		appendBigDecimalNode(sourceNode, "strength_g", source.getGammaStrength());
		appendDicEntryNode(sourceNode, "geometry", source.getGeometry());
		currentNode.appendChild(sourceNode);
	}

	/**
	 * Writes one "detector" element per detector; null fields are left out.
	 */
	protected static void appendDetectors(List<Detector> detectors) {
		for (Detector detector : detectors) {
			// One element per detector, appended in list order. A detector with only null fields
			// still gives an empty element.
			Node detectorNode = createNode("detector");
			appendDicEntryNode(detectorNode, "type", detector.getType());
			appendBigDecimalNode(detectorNode, "size", detector.getSize());
			appendBigDecimalNode(detectorNode, "efficiency", detector.getEfficiency());
			currentNode.appendChild(detectorNode);
		}
	}
}
