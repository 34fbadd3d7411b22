package org.brametro.dice.app.gui.theme.crit.spectra;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.handbook.app.gui.CheckBoxExpandableTreeNode;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;

public class SpectraSelectionTreeNodeCalculation extends CheckBoxExpandableTreeNode {
  private final CritCalcFileId calcFileId;

  /**
   * calcFileId is stored unchecked; a null value only fails later, when getCodeName,
   * getDataLibrary or toString dereference it.
   */
  public SpectraSelectionTreeNodeCalculation(CritCalcFileId calcFileId) {
    super(false, false, true);
    this.calcFileId = calcFileId;
  }

  public CritCalcFileId getCalcFileId() {
    return calcFileId;
  }

  public CodeName getCodeName() {
    return calcFileId.getCalcId().getCodeName();
  }

  public DataLibrary getDataLibrary() {
    return calcFileId.getCalcId().getDataLibrary();
  }

  /**
   * The text is the code name, one space, then the data library.
   */
  @Override
  public String toString() {
    return getCodeName().toString() + " " + getDataLibrary().toString();
  }
}
