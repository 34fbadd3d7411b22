/*
 * Holds one personal calculation: its identity, a keff value and an optional delta-keff. id and
 * codeKeff are required, while codeDeltaKeff may be null.
 */
package org.brametro.dice.domain.connection.personal;

import java.math.BigDecimal;

public class PersCalculation {

  private final PersCalculationId id;
  private final BigDecimal        codeKeff;
  private final BigDecimal        codeDeltaKeff;

  public PersCalculation(PersCalculationId id, BigDecimal codeKeff, BigDecimal codeDeltaKeff) {
    if (id == null) {
      throw new IllegalArgumentException("id is null");
    }
    if (codeKeff == null) {
      throw new IllegalArgumentException("codeKeff is null");
    }
    this.id = id;
    this.codeKeff = codeKeff;
    // codeDeltaKeff is not checked, so getCodeDeltaKeff may return null.
    this.codeDeltaKeff = codeDeltaKeff;
  }

  public PersCalculationId getId() {
    return (id);
  }

  public BigDecimal getCodeKeff() {
    return (codeKeff);
  }

  public BigDecimal getCodeDeltaKeff() {
    return (codeDeltaKeff);
  }

}
