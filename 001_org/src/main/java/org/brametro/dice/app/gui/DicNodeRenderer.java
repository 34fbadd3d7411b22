/*
 * Turns values into display text for a renderer. A DicNode becomes its description path without
 * the root entry, joined by the separator in root-to-node or node-to-root order. Null gives an
 * empty string, other objects give their String.valueOf text, and tooltips are always null.
 */
package org.brametro.dice.app.gui;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.DicNode;
import org.brametro.tools.StringToolbox;

public class DicNodeRenderer extends DiceRenderer {

	private static final Logger logger = Logger.getLogger(DicNodeRenderer.class);

	final public static int FORMAT_ROOT_TO_NODE = 1;
	final public static int FORMAT_NODE_TO_ROOT = 2;
	
	private int format;
	private String separator;
	
	public DicNodeRenderer (int format, String separator, boolean centered) {
		super(centered);
		this.format = format;
		this.separator = separator;
		setName("DicEntryRenderer");
	}	
	
	@Override
	public String getValueTooltip(Object value) {
		return null;
	}
	
	@Override
	public String getValueText (Object value) {
		if (value == null) return "";
		if (value instanceof DicNode) {
			DicNode node = (DicNode) value;
			return getDicNodeRepresentation(node);
		}
		return String.valueOf(value);
	}

	private String getDicNodeRepresentation(DicNode node) {
		List<String> descrs = node.getDescrPath();
		// leave out the first (root) entry of the path
	    descrs = descrs.subList(1, descrs.size());
		// With path [root, A, B] and separator "/", FORMAT_ROOT_TO_NODE yields "A/B" and
		// FORMAT_NODE_TO_ROOT yields "B/A".
		switch (format) {
		case FORMAT_ROOT_TO_NODE:
			return StringToolbox.join(separator, descrs);
		case FORMAT_NODE_TO_ROOT:
			Collections.reverse(descrs);
			return StringToolbox.join(separator, descrs);
		// Any format value other than the two constants falls back to the node's own toString.
		default:
			return node.toString();
		}
	}

	
}
