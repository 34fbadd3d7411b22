/*
 * Command.execute must return while the started process keeps running; the 10 s timeout fails the
 * test if it waits for the 20 s sleep.
 */
package org.brametro.dice.app;

import org.junit.Test;

public class CommandTest {

	/**
	 * A viewer that stays open (here: writes a line and sleeps) must not hold the caller, which is
	 * the event thread of the main window.
	 */
	@Test(timeout = 10000)
	public void executeReturnsWhileTheViewerStaysOpen() throws Exception {
		new Command(new String[] { "sh", "-c", "echo opened; exec sleep 20" }).execute();
	}
}
