package org.brametro.dice.app;

import org.brametro.settings.Settings;
import org.brametro.tools.NeaToolsGuiSettingsInterface;

/**
 * Routes the NeaTools GUI settings calls to the application Settings. sync() writes the settings
 * file straight away.
 */
public class DiceNeaToolsSettingsImplementation implements
		NeaToolsGuiSettingsInterface {

	@Override
	public int getInt(String key) {
		return Settings.getInt(key);
	}

	@Override
	public String getPrefix() {
		/*
		 * It's the convention in DICE settings file : window properties starts
		 * with 'window.' prefix
		 */
		return "window.";
	}

	@Override
	public boolean hasValue(String key) {
		return Settings.hasValue(key);
	}

	@Override
	public void setInt(String key, int value) {
		Settings.setInt(key, value);
	}

	@Override
	public void sync() {
		Settings.save();
	}

}
