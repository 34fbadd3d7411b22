/*
 * Passes the latest criteria list to a counting thread that is started at construction. The queue
 * holds one query: each "criteriaList" change clears it and offers a new DiceQuery, so during a
 * burst of edits only the newest query waits and older ones that weren't taken are dropped. offer
 * doesn't block the caller.
 */
package org.brametro.dice.app.gui.search;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;

public class ResultCounter implements PropertyChangeListener {
	private static final Logger logger = Logger.getLogger(ResultCounter.class);

	private BlockingQueue<DiceQuery> queue = new ArrayBlockingQueue<DiceQuery>(1);
	private ResultCounterThread thread;

	public ResultCounter(final AbstractThemePanel themePanel) {
		thread = new ResultCounterThread(queue, themePanel);
		thread.start();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("criteriaList".equals(evt.getPropertyName())) {
			final DiceQuery q = new DiceQuery((List<Criteria>) evt.getNewValue());
			queue.clear();
			queue.offer(q);
		}

	}
}
