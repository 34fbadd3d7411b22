/*
 * Builds its HTML at construction: it loads the no-connection message from the bundle, or a
 * placeholder when the bundle or key is missing, and splices the list of attempted connections in
 * before the closing body tag. The result goes to GenericBox through setMessage, as getHTMLMessage
 * gives nothing.
 */
package org.brametro.dice.app.gui;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Box shown at start-up when no database answered: the message "no_connection.message" of the
 * bundle "messages", followed by the list of the connections tried. It is always shown.
 */
public class NoConnectionBox extends GenericBox {

	private static final String BODY_END = "</body>";

	/**
	 * @param htmlMessages HTML list of the connections tried and their errors, as given by
	 *            DBConnectionManager.getHtmlMessages()
	 */
	public NoConnectionBox(String htmlMessages) {
		// No message key: the message is built below, and no setting can hide this box.
		super(null, true, null, ETopPanel.SHORT, EBottomPanel.OK);
		setMessage(buildMessage(htmlMessages));
	}

	/**
	 * @return the bundle message with htmlMessages put at the end of its body
	 */
	static String buildMessage(String htmlMessages) {
		String html;
		try {
			ResourceBundle prb = PropertyResourceBundle.getBundle(RESOURCE_NAME);
			html = prb.getString(MESSAGE_NO_CONNECTION);
		} catch (MissingResourceException e) {
			// getBundle and getString both throw MissingResourceException, so a missing file or
			// key falls back to MISSING_RESOURCE_HTML.
			html = MISSING_RESOURCE_HTML;
		}
		// lastIndexOf finds the final tag, so the list goes after the whole body; e.g.
		// "<html><body>X</body></html>" with list L gives "<html><body>XL</body></html>". The
		// search is case sensitive, so "</BODY>" is not found.
		int iBodyEnd = html.lastIndexOf(BODY_END);
		if (iBodyEnd < 0) {
			// With no closing body tag found, the list is simply appended at the end.
			return html + htmlMessages;
		}
		return html.substring(0, iBodyEnd) + htmlMessages + html.substring(iBodyEnd);
	}

	/**
	 * The bottom panel is GenericBox's Ok panel, so none is built here.
	 */
	@Override
	protected JPanel getBottomPanelImpl() {
		return null;
	}

	/**
	 * The message is set by the constructor, once the attempts are known.
	 */
	@Override
	protected String getHTMLMessage() {
		return null;
	}
}
