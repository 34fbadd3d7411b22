/*
 * Bundles four collections returned by PersonalDB.getValidationValues: case-id cross references,
 * model names per case, known code names and data libraries.
 */
package org.brametro.dice.domain.connection.personal;

import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;

public class PersonalDBValidationValues {

  private final Map<CritCaseId, CritCaseId> casesIdsXRefs;
  private final Map<CritCaseId, Set<String>> casesIdsModels;
  private final Set<CodeName>                codeNames;
  private final Set<DataLibrary>             dataLibraries;

  public PersonalDBValidationValues(Map<CritCaseId, CritCaseId> casesIdsXRefs,
                                    Map<CritCaseId, Set<String>> casesIdsModels, Set<CodeName> codeNames,
                                    Set<DataLibrary> dataLibraries) {
    // The constructor keeps the given references without copying or null checks. The getters
    // therefore return the very maps and sets passed in, later changes to them show through, and
    // any of them may be null.
    this.casesIdsXRefs = casesIdsXRefs;
    this.casesIdsModels = casesIdsModels;
    this.codeNames = codeNames;
    this.dataLibraries = dataLibraries;
  }

  public Map<CritCaseId, CritCaseId> getCasesIdsXRefs() {
    return (casesIdsXRefs);
  }

  public Map<CritCaseId, Set<String>> getCasesIdsModels() {
    return (casesIdsModels);
  }

  public Set<CodeName> getCodeNames() {
    return (codeNames);
  }

  public Set<DataLibrary> getDataLibraries() {
    return (dataLibraries);
  }

}
