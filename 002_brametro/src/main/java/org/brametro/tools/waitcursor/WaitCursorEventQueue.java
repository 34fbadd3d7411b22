/*
 * Wraps the dispatch of every AWT event so that an event still being handled after DELAY ms gets
 * the wait cursor on its window until its handler returns. dispatchEvent creates one timer task
 * per event and keeps it on a stack for as long as that dispatch lasts. The timer thread sets the
 * cursor, and finish() on the event thread puts the old one back. A nested dispatch, such as a
 * modal dialog running while its opening event is still being handled, first finishes the outer
 * task, so the window under the dialog gets its own cursor back.
 */
package org.brametro.tools.waitcursor;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Event queue that shows the wait cursor on the window of an event while the event takes longer
 * than a short delay to be handled. When an event opens a modal dialog, the events handled
 * inside it take over, so the window under the dialog does not keep a wait cursor.
 */
public class WaitCursorEventQueue extends EventQueue {
	/** Delay before the wait cursor shows, in milliseconds. */
	private static final long DELAY = 500;

	/**
	 * A daemon thread, so pending tasks never keep the JVM running.
	 */
	private final Timer timer = new Timer("WaitCursorEventQueue", true);
	/** Tasks of the events being dispatched, the innermost first. */
	private final Deque<WaitCursorTask> tasks = new ArrayDeque<WaitCursorTask>();

	/**
	 * Pushes a WaitCursorEventQueue on the system event queue.
	 */
	public static void install() {
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new WaitCursorEventQueue());
	}

	@Override
	protected void dispatchEvent(AWTEvent event) {
		WaitCursorTask outer = tasks.peek();
		if (outer != null) {
			// Finishing is final: the outer task will not set the wait cursor again, even after
			// the nested events end.
			outer.finish();
		}
		WaitCursorTask task = new WaitCursorTask(getWindow(event.getSource()));
		tasks.push(task);
		if (task.window != null) {
			// With no window there is nothing to set, so no task is scheduled; finish() still runs
			// and only cancels it.
			timer.schedule(task, DELAY);
		}
		try {
			super.dispatchEvent(event);
		}
		finally {
			tasks.pop();
			// An event handled in 200 ms is cancelled before the task runs, so the cursor never
			// changes. One handled in 700 ms shows the wait cursor from 500 ms to 700 ms.
			task.finish();
		}
	}

	/**
	 * @return the window of the event source, else the active window, else null
	 */
	private static Window getWindow(Object source) {
		if (source instanceof Component) {
			Component c = (Component) source;
			Window w = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
			if (w != null) {
				return w;
			}
		}
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	/** Sets the wait cursor when it runs, and puts the previous cursor back on finish(). */
	private static class WaitCursorTask extends TimerTask {
		private final Window window;
		private Cursor previousCursor;
		private boolean finished = false;

		WaitCursorTask(Window window) {
			this.window = window;
		}

		@Override
		public synchronized void run() {
			// The previous cursor is recorded only once, so a second run cannot save the wait
			// cursor as the one to restore.
			if (!finished && previousCursor == null) {
				previousCursor = window.getCursor();
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}

		synchronized void finish() {
			// This is synchronized with run(). If finish comes first, the finished flag stops a
			// late run; if run is in progress, finish waits for it and then restores the cursor.
			cancel();
			if (!finished) {
				finished = true;
				if (previousCursor != null) {
					window.setCursor(previousCursor);
				}
			}
		}
	}
}
