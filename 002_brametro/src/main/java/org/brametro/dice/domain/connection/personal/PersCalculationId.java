/*
 * Identifies a personal calculation by benchmark model, code name, data library and free text, and
 * serves as a map key in PersonalDB.store. codeName and dataLibrary are required, while the other
 * two may be null. equals and hashCode use the same four fields with matching null handling.
 */
package org.brametro.dice.domain.connection.personal;

public class PersCalculationId {

  private final String  benchmarkModel;
  private final String  codeName;
  private final String  dataLibrary;
  private final String  freeText;

  public PersCalculationId(String benchmarkModel, String codeName, String dataLibrary, String freeText) {
    if (codeName == null) {
      throw new IllegalArgumentException("codeName is null");
    }
    if (dataLibrary == null) {
      throw new IllegalArgumentException("dataLibrary is null");
    }
    this.benchmarkModel = benchmarkModel;
    this.codeName = codeName;
    this.dataLibrary = dataLibrary;
    this.freeText = freeText;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return (true);
    }
    if (!(o instanceof PersCalculationId)) {
      return (false);
    }
    final PersCalculationId other = (PersCalculationId) o;
    // Two null benchmark models or free texts count as equal, while null against non-null does
    // not.
    return (benchmarkModel == null
            ? other.benchmarkModel == null
            : benchmarkModel.equals(other.benchmarkModel)) && codeName.equals(other.codeName) &&
            dataLibrary.equals(other.dataLibrary) &&
            (freeText == null
             ? other.freeText == null
             : freeText.equals(other.freeText));
  }

  @Override
  public int hashCode() {
    // A null field adds 0. For example, with null model and free text the hash is 7 *
    // codeName.hashCode() + 31 * dataLibrary.hashCode(), and int overflow simply wraps.
    return (benchmarkModel == null
            ? 0
            : benchmarkModel.hashCode()) + 7 * codeName.hashCode() + 31 * dataLibrary.hashCode() +
            (freeText == null
             ? 0
             : 59 * freeText.hashCode());
  }

  public String getBenchmarkModel() {
    return (benchmarkModel);
  }

  public String getCodeName() {
    return (codeName);
  }

  public String getDataLibrary() {
    return (dataLibrary);
  }

  public String getFreeText() {
    return (freeText);
  }

}
