/*
 * Callback receiving the ColumnsChooserColumns entry whose node changed.
 */
package org.brametro.dice.app.gui.result;

public interface ColumnsChooserTreeListener {

	public void nodeChanged(ColumnsChooserColumns column);
	
}
