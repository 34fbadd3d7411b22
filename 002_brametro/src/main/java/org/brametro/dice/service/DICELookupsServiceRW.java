package org.brametro.dice.service;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import org.brametro.dice.domain.DicEntryFilter;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Dict;
import org.brametro.dice.schema.Table;
import org.brametro.handbook.service.HandbookLookupsServiceRW;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;

/**
 * Read-write lookups: joins the DICE read lookups with the handbook read-write lookups, and adds
 * paging, removal and merging of entries and isotopes.
 */
public interface DICELookupsServiceRW extends DICELookupsService, HandbookLookupsServiceRW
{
  public int countDicEntries(DicEntryFilter filter);

  /**
   * firstIndex and count pick one page of the entries matching the filter, in the order given by
   * sortDefinition.
   */
  public List<DicEntry> listDicEntries(DicEntryFilter filter, MultiPropertiesSortDefinition sortDefinition,
          int firstIndex, int count);

  public void removeDicEntry(int id);

  public void mergeDicEntry(DicEntry oldEntry, DicEntry newEntry, Table[] tables);

  public void removeIsotope(Isotope is);

  /**
   * Retrieves the isotopes and how many recorded usages for each.
   *
   * @return the number of usages by isotope.
   */
  public SortedMap<Isotope, Integer> getIsotopesAndNbUses();

  /**
   * Retrieves evaluations whose criticality calculations use a particular isotope.
   *
   * @param is An isotope.
   * @return The evaluations using the isotope.
   */
  public Set<CritEvalId> getCritEvaluationsUsingIsotope(Isotope is);

  /**
   * Returns the codes used by a name (like code) and how many recorded usages for each.
   *
   * @param usedInColumnName The column which the entries might be used.
   * @param usedInDict The dictionary in which the entries might be used.
   * @param usedInCol The column which the entries might be used.
   * @return The number of usages of each code.
   */
  public SortedMap<DicEntry, Integer> getDicEntryAndNbUses(String usedInColumnName, Dict usedInDict, Column usedInCol);
}
