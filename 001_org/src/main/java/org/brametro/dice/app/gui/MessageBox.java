/*
 * Configures GenericBox to show a bundle message by its key, with an Ok-only or an Ok plus opt-out
 * bottom panel; both subclass hooks return null because GenericBox supplies the panel and the
 * text.
 */
package org.brametro.dice.app.gui;

import javax.swing.JPanel;

/**
 * Box showing one HTML message of the bundle "messages", e.g. the start-up message or the
 * disclaimer. It is not shown when the setting &lt;message key&gt;.show is false, which its
 * "Do not show anymore" check box writes.
 */
public class MessageBox extends GenericBox {

	/**
	 * @param messageKey key of the message in the bundle "messages", e.g. "startup.message"
	 * @param doNotShowAnymore true to offer the "Do not show anymore" check box next to Ok
	 */
	public MessageBox(String messageKey, boolean doNotShowAnymore) {
		// The check box choice only changes which EBottomPanel GenericBox builds; everything else
		// is the same for both kinds of box.
		super(null, true, messageKey, ETopPanel.SHORT,
				doNotShowAnymore ? EBottomPanel.OK_DONOTSHOWANYMORE : EBottomPanel.OK);
	}

	/**
	 * The bottom panel is one of GenericBox's own, so none is built here.
	 */
	@Override
	protected JPanel getBottomPanelImpl() {
		return null;
	}

	/**
	 * The message comes from the bundle, set by GenericBox after this call.
	 */
	@Override
	protected String getHTMLMessage() {
		return null;
	}
}
