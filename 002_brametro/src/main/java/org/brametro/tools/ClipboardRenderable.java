/*
 * Lets a value choose its own clipboard text instead of toString().
 */
package org.brametro.tools;

/**
 * A value that gives its own text when copied to the clipboard.
 */
public interface ClipboardRenderable {

	String toClipboardString();
}
