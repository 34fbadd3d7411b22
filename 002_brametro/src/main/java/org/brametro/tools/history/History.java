/*
 * Keeps a bounded, most-recent-first list of arbitrary objects and notifies ChangeListeners after
 * each add or successful load. Equality is by equals, so adding an item already present moves it
 * to the front. Saving writes the version string and then a copy of the list as two serialized
 * objects; load reads them back in the same order and accepts the list only when the version
 * matches. The items must be Serializable for save to succeed.
 */
package org.brametro.tools.history;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * List of the last used items, most recent first, without duplicates and with at most maxSize
 * items. It can be saved to and loaded from a file (Java serialization) tagged with a version.
 */
public class History {
	private static final Logger logger = Logger.getLogger(History.class);

	private final int maxSize;
	private final List<Object> items = new ArrayList<Object>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public History(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Puts the item first. An equal item already in the history is removed, and the oldest items
	 * beyond maxSize are dropped.
	 */
	public void add(Object item) {
		// Removes the first equal item, if any, before inserting, which keeps the list free of
		// duplicates: [b, a] after add(a) becomes [a, b].
		items.remove(item);
		items.add(0, item);
		// Trimming drops from the end, so with maxSize 3 and [c, b, a], add(d) gives [d, c, b]. A
		// maxSize of 0 or less keeps the list empty.
		trim();
		fireChanged();
	}

	public int size() {
		return items.size();
	}

	/**
	 * @param index 0 for the most recent item
	 */
	public Object get(int index) {
		return items.get(index);
	}

	/**
	 * Listeners are told after each change of the items.
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Replaces the items by those saved in the file with the same version. A missing or unreadable
	 * file, or one of another version, leaves the history as it is.
	 */
	public void load(File f, String version) {
		if (!f.isFile()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			Object fileVersion = in.readObject();
			// A null version matches only a file written with a null version.
			if (version == null ? fileVersion != null : !version.equals(fileVersion)) {
				logger.info("History file " + f + " of version " + fileVersion + " ignored");
				return;
			}
			// The cast fails before the items are cleared, so a file whose second object is not a
			// List leaves the history unchanged.
			List<?> loaded = (List<?>) in.readObject();
			items.clear();
			items.addAll(loaded);
			// A file saved with a larger maxSize is cut down to the current one.
			trim();
			fireChanged();
		}
		catch (IOException | ClassNotFoundException | ClassCastException e) {
			logger.warn("Cannot load history file " + f, e);
		}
	}

	/**
	 * Writes the version and the items to the file.
	 */
	public void save(File f, String version) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(version);
			// A fresh ArrayList is written, so the file holds a plain ArrayList of the items as
			// they are now.
			out.writeObject(new ArrayList<Object>(items));
		}
	}

	private void trim() {
		while (items.size() > maxSize) {
			items.remove(items.size() - 1);
		}
	}

	private void fireChanged() {
		ChangeEvent event = new ChangeEvent(this);
		// Listeners are iterated over a copy, so a listener may add or remove listeners while
		// being notified.
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
			listener.stateChanged(event);
		}
	}
}
