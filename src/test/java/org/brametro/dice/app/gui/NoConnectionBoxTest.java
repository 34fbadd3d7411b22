package org.brametro.dice.app.gui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoConnectionBoxTest {

	@Test
	public void attemptsFollowTheBundleMessageInsideItsBody() {
		String attempts = "<b>Try connection to jdbc:x</b><br>Cannot connect to jdbc:x : boom<br>";

		String html = NoConnectionBox.buildMessage(attempts);

		int iText = html.indexOf("No database connection");
		int iAttempts = html.indexOf(attempts);
		int iBodyEnd = html.indexOf("</body>");
		assertTrue(html, iText >= 0 && iText < iAttempts && iAttempts < iBodyEnd);
	}
}
