/*
 * Declares an empty package-private class with no members.
 */
package org.brametro.dice.app.gui;

class CheckKeffDialog$1 {

}
