/*
 * Provides one shared set of column labels read from the labels.properties resource beside this
 * class, created on the first getInstance call through a holder class.
 */
package org.brametro.dice.app.gui.theme.alarm;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

public class AlarmColumnsLabels extends HandbookColumnsLabelsImpl {

  private static class LazyHolder {
    private static final AlarmColumnsLabels INSTANCE = new AlarmColumnsLabels();
  }


  private AlarmColumnsLabels() {
    super(AlarmColumnsLabels.class.getResource("labels.properties"));
  }


  public static AlarmColumnsLabels getInstance() {
    return LazyHolder.INSTANCE;
  }
}
