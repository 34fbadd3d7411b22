/*
 * Static holder for the settings store that the GUI tools read and write; each method forwards to
 * the current implementation, which the null-checking methods read once into a local.
 */
package org.brametro.tools;

/**
 * Static access of the GUI tools to the application's settings. Until an implementation is set,
 * no value exists and stored values are dropped, so windows keep their built-in geometry.
 */
public final class NeaToolsGuiSettings {

	/**
	 * volatile so that an implementation set on one thread is visible to the event thread.
	 */
	private static volatile NeaToolsGuiSettingsInterface implementation;

	private NeaToolsGuiSettings() {}

	public static void setImplementation(NeaToolsGuiSettingsInterface impl) {
		implementation = impl;
	}

	public static String getPrefix() {
		NeaToolsGuiSettingsInterface impl = implementation;
		// With no implementation the prefix is empty, so keys are the bare component names.
		return impl == null ? "" : impl.getPrefix();
	}

	public static boolean hasValue(String key) {
		NeaToolsGuiSettingsInterface impl = implementation;
		return impl != null && impl.hasValue(key);
	}

	public static int getInt(String key) {
		return implementation.getInt(key);
	}

	public static void setInt(String key, int value) {
		NeaToolsGuiSettingsInterface impl = implementation;
		if (impl != null) {
			impl.setInt(key, value);
		}
	}

	public static void sync() {
		NeaToolsGuiSettingsInterface impl = implementation;
		if (impl != null) {
			impl.sync();
		}
	}
}
