/*
 * Supplies the clipboard text for one class of values; ClipboardToolbox consults it before
 * ClipboardRenderable and toString().
 */
package org.brametro.tools;

/**
 * Gives the clipboard text of the values of one class, as registered with
 * {@link ClipboardToolbox#setupClassRenderer(Class, ClipboardRenderer)}. The method has the name
 * of the text method of the application's cell renderers, so they serve as clipboard renderers
 * too.
 */
public interface ClipboardRenderer {

	String getValueText(Object value);
}
