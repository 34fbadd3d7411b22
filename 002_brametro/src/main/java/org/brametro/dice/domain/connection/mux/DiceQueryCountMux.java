/*
 * Pairs the counts of two connections and prints them side by side, with count1 first and " - "
 * between them.
 */
package org.brametro.dice.domain.connection.mux;

import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.tools.Pair;

public class DiceQueryCountMux extends DiceQueryCount {

  public static final long serialVersionUID = 4920538032656433989L;

  private final DiceQueryCount count1;
  private final DiceQueryCount count2;

  public DiceQueryCountMux(DiceQueryCount count1, DiceQueryCount count2) {
    this.count1 = count1;
    this.count2 = count2;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // For example, "count1=[10] - count2=[3]", using each count's own toString.
    sb.append("count1=[").append(count1).append("] - count2=[").append(count2).append(']');
    return (sb.toString());
  }

  @Override
  public String toString(Pair<String, String> level1Labels, Pair<String, String> level2Labels) {
    StringBuilder sb = new StringBuilder();
    // Both counts are rendered with the same pair of label sets.
    sb.append(count1.toString(level1Labels, level2Labels));
    sb.append(" - ").append(count2.toString(level1Labels, level2Labels));
    return (sb.toString());
  }

}
