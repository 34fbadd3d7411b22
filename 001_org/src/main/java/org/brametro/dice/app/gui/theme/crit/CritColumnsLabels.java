/*
 * Holds a single set of column labels loaded from the labels.properties resource next to this
 * class, built lazily on the first getInstance call.
 */
package org.brametro.dice.app.gui.theme.crit;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

public class CritColumnsLabels extends HandbookColumnsLabelsImpl {

  private static class LazyHolder {
    private static final CritColumnsLabels INSTANCE = new CritColumnsLabels();
  }


  private CritColumnsLabels() {
    super(CritColumnsLabels.class.getResource("labels.properties"));
  }


  public static CritColumnsLabels getInstance() {
    return LazyHolder.INSTANCE;
  }


}
