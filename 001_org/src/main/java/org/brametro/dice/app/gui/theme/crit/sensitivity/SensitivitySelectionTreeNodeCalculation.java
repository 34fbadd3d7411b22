/*
 * Tree node with a check box that stands for one calculation file. It keeps only the file id, and
 * reads the code name, data library and display label from that id's calculation id each time they
 * are asked for.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;

public class SensitivitySelectionTreeNodeCalculation extends CheckBoxTreeNode {
  private final CritCalcFileId calcFileId;

  public SensitivitySelectionTreeNodeCalculation(CritCalcFileId calcFileId) {
    // Every calculation node passes the same three fixed flags to the CheckBoxTreeNode
    // constructor.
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

  @Override
  public String toString() {
    // The label is the code name, one space, then the data library.
    return getCodeName().toString() + " " + getDataLibrary().toString();
  }
}
