/*
 * Worker thread that takes queries from the shared queue, waiting while the queue is empty, and
 * asks the theme panel to count the results of each one. Counts run one after another in the order
 * they are taken. The loop ends only when the thread is interrupted, and that is logged at debug
 * level.
 */
package org.brametro.dice.app.gui.search;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;

public class ResultCounterThread extends Thread {
	private static final Logger logger = Logger.getLogger(ResultCounterThread.class);
	private final BlockingQueue<DiceQuery> queue;
	private final AbstractThemePanel themePanel;

	public ResultCounterThread(final BlockingQueue<DiceQuery> queue, final AbstractThemePanel themePanel) {
		super("ResultCounterThread");
		this.queue = queue;
		this.themePanel = themePanel;
	}

	public synchronized void newQuery(final List<Criteria> criteriaList) {
		notify();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final DiceQuery q = queue.take();
				logger.debug("Counting...");

				themePanel.launchCount(q);
			}
		}
		catch (final InterruptedException e) {
			logger.debug(e);
		}
	}
}
