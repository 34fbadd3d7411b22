/*
 * Operations on a personal calculation store: read validation values and the calculation count,
 * clear it, store calculations nested by case and identifier, and export it to a file.
 */
package org.brametro.dice.domain.connection.personal;

import java.io.File;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;

public interface PersonalDB {

  PersonalDBValidationValues getValidationValues() throws PersonalDBException;

  int getNbCalcs() throws PersonalDBException;

  void clear() throws PersonalDBException;

  void store(Map<CritCaseId, Map<PersCalculationId, PersCalculation>> calculations) throws PersonalDBException;

  void export(File file) throws PersonalDBException;

}
