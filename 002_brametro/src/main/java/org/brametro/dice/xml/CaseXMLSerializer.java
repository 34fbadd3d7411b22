/*
 * Builds an XML document with root element eval for evaluation summaries. initXML must run first:
 * it creates a new document in the static dom field, and every append method then writes into that
 * document, most of them under its root element. Scalar helpers skip absent values, so missing
 * data yields no element, while collection helpers always add their wrapper element, even when it
 * is empty. Because dom is static and shared, building two documents at once would mix their
 * nodes.
 */
package org.brametro.dice.xml;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;

import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Reference;
import org.brametro.dice.domain.Source;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings( {"UnusedDeclaration"})
public class CaseXMLSerializer {
	// Replaced on each initXML call; subclasses return it as the finished result.
	protected static Document dom;
	private static final String rootElement = "eval";
	// Shared by all subclasses; it holds whatever setTransformer last stored and is null until
	// then.
	private static Transformer transformer;

	// If creating the builder fails, the error is swallowed and dom keeps its earlier value, so
	// the following lines run against the previous document, or against null on the first call.
	protected static Element initXML() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(false);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			dom = db.newDocument();
		} catch (NoSuchMethodError nsme) {
			// ignored
		} catch (ParserConfigurationException pce) {
			// ignored
		}
		Element root = dom.createElement(rootElement);
		dom.appendChild(root);
		return root;
	}

	// Single-argument overloads like this one write under the root element of the current
	// document.
	protected static void appendTextNode(String name, String content) {
		appendTextNode(dom.getDocumentElement(), name, content);
	}

	// Null or empty content adds nothing and returns null, which callers such as appendReferences
	// test; otherwise the new element is returned.
	protected static Element appendTextNode(Element root, String name, String content) {
		if (content != null && content.length() > 0) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(content));
			root.appendChild(newElement);
			return newElement;
		}
		return null;
	}


	protected static void appendBooleanNode(String name, Boolean value) {
		appendBooleanNode(dom.getDocumentElement(), name, value);
	}

	protected static void appendBooleanNode(Element root, String name, Boolean value) {
		if (value != null) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(String.valueOf(value)));
			root.appendChild(newElement);
		}
	}


	protected static void appendBigDecimalNode(String name, BigDecimal value) {
		appendBigDecimalNode(dom.getDocumentElement(), name, value);
	}

	protected static void appendBigDecimalNode(Element root, String name, BigDecimal value) {
		if (value != null) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(String.valueOf(value)));
			root.appendChild(newElement);
		}
	}


	protected static void appendDateNode(String name, Date value) {
		appendDateNode(dom.getDocumentElement(), name, value);
	}

	// The date text is the output of Date.toString, not a fixed format.
	protected static void appendDateNode(Element root, String name, Date value) {
		if (value != null) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(String.valueOf(value)));
			root.appendChild(newElement);
		}
	}

	protected static void appendDoubleNode(String name, double value) {
		appendDoubleNode(dom.getDocumentElement(), name, value);
	}

	// Only NaN is skipped; infinities are written as Infinity or -Infinity, since a primitive
	// double cannot be absent.
	protected static void appendDoubleNode(Element root, String name, double value) {
		if (!Double.isNaN(value)) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(String.valueOf(value)));
			root.appendChild(newElement);
		}
	}

	protected static void appendIntegerNode(String name, Integer value) {
		appendIntegerNode(dom.getDocumentElement(), name, value);
	}

	protected static void appendIntegerNode(Element root, String name, Integer value) {
		if (value != null) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(String.valueOf(value)));
			root.appendChild(newElement);
		}
	}

	protected static void appendDicEntryNode(String name, DicEntry entry) {
		appendDicEntryNode(dom.getDocumentElement(), name, entry);
	}

	// Entries whose description is blank after trimming are skipped, but the description written
	// is the untrimmed one.
	protected static void appendDicEntryNode(Element root, String name, DicEntry entry) {
		if (entry != null && entry.getDescr().trim().length() > 0) {
			Element newElement = dom.createElement(name);
			newElement.appendChild(dom.createTextNode(entry.getDescr()));
			root.appendChild(newElement);
		}
	}

	protected static void appendDicNodeNode(String dicname, DicNode dicNode) {
		appendDicNodeNode(dom.getDocumentElement(), dicname, dicNode);
	}

	// Walks from the given node upward, writing each description leaf first and stopping before
	// the top node, which has no parent and is never written. For a chain Top > B > C passed as C,
	// the output is C then B. The dic_nodes element is always appended, empty for a null or
	// top-level node.
	protected static void appendDicNodeNode(Element root, String dicname, DicNode dicNode) {
		Element dicNodesElement = dom.createElement("dic_nodes");
		dicNodesElement.setAttribute("dic_name", dicname);
		while (dicNode != null && dicNode.getParent() != null) {
			appendTextNode(dicNodesElement, "dic_node", dicNode.getDescr());
			dicNode = dicNode.getParent();
		}
		root.appendChild(dicNodesElement);
	}

	// Each detector element is added even when all three of its values are absent.
	protected static void appendDetectors(List<Detector> detectors) {
		String collectionName = "detector";
		Element collection = dom.createElement(collectionName+"s");
		for (Detector detector : detectors) {
			Element item = dom.createElement(collectionName);
			appendDicEntryNode(item,"type",detector.getType());
			appendBigDecimalNode(item,"size",detector.getSize());
			appendBigDecimalNode(item,"efficiency",detector.getEfficiency());
			collection.appendChild(item);
		}
		dom.getDocumentElement().appendChild(collection);
	}

	// Evaluators whose description is null or empty add no element, though the evaluators wrapper
	// is still appended.
	protected static void appendEvaluators(List<Evaluator> evaluators) {
		String collectionName = "evaluator";
		Element evaluatorsNode = dom.createElement(collectionName+"s");
		for (Evaluator evaluator : evaluators) {
			String evaluatorName = evaluator.getDescr();
			appendTextNode(evaluatorsNode, collectionName, evaluatorName);
		}
		dom.getDocumentElement().appendChild(evaluatorsNode);
	}

	// Internal and independent reviewers share the element name reviewers and differ only in the
	// type attribute.
	protected static void appendInternalReviewers(List<Evaluator> evaluators) {
		String collectionName = "reviewer";
		Element evaluatorsNode = dom.createElement(collectionName+"s");
		evaluatorsNode.setAttribute("type","internal");
		for (Evaluator evaluator : evaluators) {
			String evaluatorName = evaluator.getDescr();
			appendTextNode(evaluatorsNode, collectionName, evaluatorName);
		}
		dom.getDocumentElement().appendChild(evaluatorsNode);
	}

	protected static void appendIndependentReviewers(List<Evaluator> evaluators) {
		String collectionName = "reviewer";
		Element evaluatorsNode = dom.createElement(collectionName+"s");
		evaluatorsNode.setAttribute("type","independent");
		for (Evaluator evaluator : evaluators) {
			String evaluatorName = evaluator.getDescr();
			appendTextNode(evaluatorsNode, collectionName, evaluatorName);
		}
		dom.getDocumentElement().appendChild(evaluatorsNode);
	}

	protected static void appendMaindiffs(List<CritMainDiff> mainDiffs) {
		String collectionName = "main_diff";
		Element collection = dom.createElement(collectionName+"s");
		for (CritMainDiff mainDiff : mainDiffs) {
			Element item = dom.createElement(collectionName);
			item.appendChild(dom.createTextNode(mainDiff.getDescr()));
			collection.appendChild(item);
		}
		dom.getDocumentElement().appendChild(collection);
	}

	// refNo advances for every reference, including skipped ones, so numbers match list positions:
	// for references a, empty, c the nodes carry ref_no 1 and 3.
	protected static void appendReferences(List<Reference> references) {
		String collectionName = "reference";
		Element collection = dom.createElement(collectionName+"s");
		int refNo = 1;
		for (Reference reference : references) {
			Element referenceNode = appendTextNode(collection, "reference", reference.getReference());
			// empty references produce no node
			if (referenceNode != null) {
				referenceNode.setAttribute("ref_no", String.valueOf(refNo));
			}
			refNo++;
		}
		dom.getDocumentElement().appendChild(collection);
	}

	// Writes one source element inside a sources wrapper; each value is skipped when absent, but
	// the source element itself is always added.
	protected static void appendSource(Source source) {
		String collectionName = "source";
		Element collection = dom.createElement(collectionName+"s");
		Element item = dom.createElement(collectionName);
		appendDicEntryNode(item, "type", source.getType());
		appendDicEntryNode(item, "particle", source.getParticle());
		appendDicEntryNode(item, "time_dep", source.getTimeDep());
		appendBigDecimalNode(item, "frequency", source.getFrequency());
		appendBigDecimalNode(item, "strength_n", source.getNeutronStrength());
		appendBigDecimalNode(item, "strength_g", source.getGammaStrength());
		appendDicEntryNode(item, "geometry", source.getGeometry());
		collection.appendChild(item);
		dom.getDocumentElement().appendChild(collection);
	}

	public static Transformer getTransformer() {
		return transformer;
	}

	protected static void setTransformer(Transformer transformer) {
		CaseXMLSerializer.transformer = transformer;
	}
}
