/*
 * Reads a correlation matrix from XML into a SparseSymMatrix keyed by CritCaseId with BigDecimal
 * values. loadXML parses a DOM, walks the root element and its siblings, and passes each "matrix"
 * element to parseMatrix, which passes each "matrixrow" child to parseMatrixRow; all three fill
 * one shared cells map. Each row lists values only for the rows read so far plus its own diagonal,
 * so the file holds the lower triangle. Comments and text nodes are skipped, and any other node is
 * logged as an error and ignored.
 */
package org.brametro.dice.domain.matrix;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CritCaseId;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MatrixFileParser {

	private static final Logger logger = Logger.getLogger(MatrixFileParser.class);
	
	public static SparseSymMatrix<CritCaseId, BigDecimal> loadXML(InputStream xmlStream) throws Exception {
		Map<SparseSymMatrix.CellId<CritCaseId>, BigDecimal> cells = new HashMap<>();
		
		// setFeature throws if the parser lacks a feature, and that exception leaves loadXML
		// through its throws clause.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or external DTDs
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setXIncludeAware(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();		
		Document doc = docBuilder.parse(xmlStream);
		Node node = doc.getDocumentElement();
		
		while (node != null) {
			if (node.getNodeType() == Node.COMMENT_NODE) {
				// skip it
			}
			else {
				String nodeName = node.getNodeName();
				
				if ("matrix".equals(nodeName)) {
					parseMatrix(cells, node);
				}
				else if (node.getNodeType() == Node.TEXT_NODE) {
					// skip it
				}
				else {
					logger.error("Unknown node [" + nodeName + "]");
				}
			}
			
			node = node.getNextSibling();
		}
			
		// Ids come from the stored cells, so a case with no off-diagonal value, such as the only
		// row of a one-row matrix, is absent from the result.
		return new SparseSymMatrix<CritCaseId, BigDecimal>(BigDecimal.class, cells);
	}

	private static void parseMatrix(Map<SparseSymMatrix.CellId<CritCaseId>, BigDecimal> cells, Node matrixNode) {
		Node node = matrixNode.getFirstChild();
		// Ids of the rows read so far, in document order; later rows use them as column ids, so
		// the list lives for the whole matrix element.
		List<CritCaseId> rowsIds = new ArrayList<>();
		
		while (node != null) {
			if (node.getNodeType() == Node.COMMENT_NODE) {
				// skip it
			}
			else {
				String nodeName = node.getNodeName();
				
				if ("matrixrow".equals(nodeName)) {
					parseMatrixRow(cells, rowsIds, node);
				}
				else if (node.getNodeType() == Node.TEXT_NODE) {
					// skip it
				}
				else {
					logger.error("Unknown node [" + nodeName + "]");
				}
			}
			
			node = node.getNextSibling();
		}		
	}

	private static void parseMatrixRow(Map<SparseSymMatrix.CellId<CritCaseId>, BigDecimal> cells, List<CritCaseId> rowsIds,
			Node matrixRowNode) {
		
		NamedNodeMap attrs = matrixRowNode.getAttributes();				
		// A matrixrow without an id attribute makes getNamedItem return null, and this line then
		// throws NullPointerException.
		String id = attrs.getNamedItem("id").getNodeValue();
		CritCaseId critCaseIdRow = CritCaseId.valueOf(id);
		// The row is appended before its cells are read, so the k-th row accepts k values and the
		// last of them is its own diagonal.
		rowsIds.add(critCaseIdRow);
		
		Node node = matrixRowNode.getFirstChild();
		int iColumn = 0;
		
		// Stopping at rowsIds.size() ignores extra cn values; for a third row C after A and B, the
		// values map to (C,A), (C,B) and (C,C).
		while (node != null && iColumn < rowsIds.size()) {
			if (node.getNodeType() == Node.COMMENT_NODE) {
				// skip it
			}
			else {
				String nodeName = node.getNodeName();
				
				if ("cn".equals(nodeName)) {
					CritCaseId critCaseIdColumn = rowsIds.get(iColumn);
					BigDecimal cn = parseCn(node);
					
					if (!critCaseIdRow.equals(critCaseIdColumn)) {
						// CellId orders its two ids, so one entry answers lookups in both
						// directions; a repeated pair overwrites the earlier value.
						cells.put(new SparseSymMatrix.CellId<CritCaseId>(critCaseIdRow, critCaseIdColumn),  cn);
					}
					else {
						// compareTo ignores scale, so 1, 1.0 and 1.00 all pass; the diagonal is
						// checked but never stored.
						if (BigDecimal.ONE.compareTo(cn) != 0) {
							throw new IllegalArgumentException("No self correlation for [" 
									+ critCaseIdColumn + ", " + critCaseIdRow + "] " + cn);
						}
					}
					
					iColumn++;
				}
				else if (node.getNodeType() == Node.TEXT_NODE) {
					// skip it
				}
				else {
					logger.error("Unknown node [" + nodeName + "]");
				}
			}
			
			node = node.getNextSibling();					
		}
	}
		
	private static BigDecimal parseCn(Node cnNode) {
		// The text is not trimmed, so whitespace inside a cn element makes the BigDecimal
		// constructor throw NumberFormatException.
		return new BigDecimal(DomUtils.getTextValue((Element) cnNode));
	}

}
