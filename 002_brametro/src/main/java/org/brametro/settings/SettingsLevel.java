/*
 * Base of the settings chain. Each level answers from its own store through getLocalValue and
 * otherwise delegates to its successor, recursively, so getValue and hasValue see the whole chain
 * below the level they are called on. setValue and save act only on that level.
 */
package org.brametro.settings;

/**
 * One level of the settings chain of responsibility. A lookup is answered by the first level
 * that holds the key, starting at the head handed to {@link Settings#initialize(SettingsLevel)}
 * and going down through the successors (e.g. the user's file, then the factory defaults).
 * Values are written to the level they are set on.
 */
public abstract class SettingsLevel {
	private SettingsLevel successor;

	/**
	 * @param successor the level asked for keys this level does not hold, may be null
	 */
	public void setSuccessor(SettingsLevel successor) {
		this.successor = successor;
	}

	/**
	 * @return the value held by this level only, or null when it does not hold the key
	 */
	protected abstract String getLocalValue(String key);

	/**
	 * @return the value of this level or, if it does not hold the key, of its successors; null
	 *         when no level holds the key
	 */
	public String getValue(String key) {
		String value = getLocalValue(key);
		// Only null means absent, so an empty string stored in a level stops the search and hides
		// the successor's value.
		if (value == null && successor != null) {
			return successor.getValue(key);
		}
		return value;
	}

	/**
	 * @return true when this level or one of its successors holds the key
	 */
	public boolean hasValue(String key) {
		return getValue(key) != null;
	}

	/**
	 * Stores a value in this level.
	 */
	public abstract void setValue(String key, String value);

	/**
	 * Writes the values of this level to its storage. Levels with nothing to write keep this
	 * no-op.
	 */
	public void save() {
	}
}
