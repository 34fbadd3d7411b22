/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.brametro.dice.app.gui.search;

class CriteriaEditorTextField$1 {
}
