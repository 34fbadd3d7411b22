/*
 * Holds the data of one criticality case: its id, descriptive and physical values, subcases keyed
 * by letter, benchmark models with their calculations, attached calculation files and correlations
 * to other cases. Subcase ids are built from this case's id plus the subcase letter, so setId and
 * addSubcase work together to keep each subcase id in line with its map key. The isotope methods
 * scan the composition map of every subcase. Calculation files live in one set that typed getters
 * filter by file type, and removeCalcFile deletes entries by file id.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.sensitiv.CalcsSens3Groups;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.files.HandbookFile;

/**
 * Config case in criticity bibliography
 *
 */
public class CritCase  implements Serializable {

    public static final long serialVersionUID = 4920538032656433989L;

    private CritCaseId id;

    private String label;

    private Integer expYearsBegin;

    private Integer expYearsEnd;

    private String comment;

    private Set<SeparatorMaterialAndThickness> separatorMaterialsAndThicks = new HashSet<SeparatorMaterialAndThickness>();

    private Integer assembliesUnitsCount;

    private BigDecimal edgeToEdgeDistance;

    private BigDecimal modelTemperature;

    private BigDecimal ealf;

    private BigDecimal afge;

    private BigDecimal neutronGasTemperature;

    private ThreeGroupsData threeGroupsData = new ThreeGroupsData();

    private CalcsSens3Groups calcsSens3Groups = new CalcsSens3Groups();

    private BigDecimal productionsAbsorptionsRatio;

    /**
     * For each benchmark model, its calculations keyed by calculation id. The getter hands out
     * this map itself, and the setter replaces it wholesale.
     */
    private Map<BenchmarkModel, Map<CalculationId, Calculation>> modelsMap = new HashMap<BenchmarkModel, Map<CalculationId, Calculation>>();

    /**
     * Holds calculation files of every type in one set, created once in the constructor and never
     * replaced. The typed getters filter it; removeCalcFile and callers of getCalcFiles change it.
     */
    private final Set<HandbookFile<CritCalcFileId>> calcFiles;

    /**
     * The TreeMap keeps subcases in ascending letter order, so every loop over it visits subcases
     * alphabetically. Each key is expected to be the letter inside that subcase's id.
     */
    private SortedMap<Character, CritSubcase> subcasesMap = new TreeMap<Character, CritSubcase>();

    /**
     * Has no setter, so callers change correlations through the returned list. A list does not
     * reject two correlations with the same case id, even though those correlations compare equal.
     */
    private final List<CritCaseCorrelation<BigDecimal>> correlatedCases = new ArrayList<CritCaseCorrelation<BigDecimal>>();

    private Date neaUpdate;

    private int neaUpdatedBy;

    public CritCase() {
        // The id stays null until setId is called. Subcases added before then get ids built from
        // the null id, and setId rebuilds those ids later.
        this.calcFiles = new HashSet<HandbookFile<CritCalcFileId>>();
    }

    /**
     * Set the case ID
     *
     * @param id
     *            the id of this case
     */
    public void setId(final CritCaseId id) {
        this.id = id;
        // Rebuilds the id of every existing subcase from the new case id and its map key. Without
        // this, subcases added before the id changed would still point at the old case.
        for (Map.Entry<Character, CritSubcase> en : this.subcasesMap.entrySet()) {
            Character subcaseLetter = en.getKey();
            CritSubcase critSubcase = en.getValue();
            CritSubcaseId critSubcaseId = CritSubcaseId.create(id, subcaseLetter);
            critSubcase.setId(critSubcaseId);
        }
    }

    /**
     * Get the case id
     *
     * @return the id of this case
     */
    public CritCaseId getId() {
        return this.id;
    }

    /**
     * Add subcase letter as key
     *
     * @param subcaseLetter
     *            letter of subcase
     */
    public void addSubcase(final char subcaseLetter) {
        // A duplicate letter throws instead of silently replacing the existing subcase and its
        // compositions.
        if (this.subcasesMap.containsKey(Character.valueOf(subcaseLetter))) {
            throw new IllegalArgumentException("Subcase " + subcaseLetter + " already present");
        }
        // Uses the id as it is at this moment, so a later setId is what keeps this subcase in line
        // with the case.
        CritSubcaseId subcaseId = CritSubcaseId.create(this.id, subcaseLetter);
        CritSubcase subcase = new CritSubcase();
        subcase.setId(subcaseId);
        this.subcasesMap.put(Character.valueOf(subcaseLetter), subcase);
    }

    /**
     * Remove a subcase; the common subcase cannot be removed
     *
     * @param subcaseLetter
     *            the subcase letter
     */
    public void removeSubcase(final Character subcaseLetter) {
        // An absent letter throws rather than being ignored. This check runs first, so an absent
        // common subcase reports "not present".
        if (this.subcasesMap.containsKey(subcaseLetter) == false) {
            throw new IllegalArgumentException("Subcase " + subcaseLetter + " not present");
        }
        // The common subcase, keyed by CritSubcaseId.NO_SUBCASE, must always stay in the map.
        if (CritSubcaseId.NO_SUBCASE.equals(subcaseLetter)) {
            throw new IllegalArgumentException("Common subcase cannot be deleted");
        }
        this.subcasesMap.remove(subcaseLetter);
    }

    /**
     * Get the isotopes list used in the compositions of this case
     *
     * @return a set of isotopes
     */
    public Set<Isotope> getIsotopesUsed() {
        // Builds the union of the isotope keys across all subcases, so an isotope used in several
        // subcases appears once. With no subcases the result is empty.
        Set<Isotope> result = new HashSet<Isotope>();
        for (CritSubcase critSubcase : subcasesMap.values()) {
            result.addAll(critSubcase.getCompositionIsotopesMap().keySet());
        }
        return result;
    }

    /**
     * Get the isotopes list used in the compositions of this case
     *
     * @param z
     *            the element id (Z)
     * @return a set of isotopes
     */
    public Set<Isotope> getIsotopesUsed(final int... z) {
        // Keeps an isotope if its Z matches any of the given values. For example,
        // getIsotopesUsed(1, 8) returns only isotopes whose Z is 1 or 8. Calling it with no
        // arguments returns an empty set.
        Set<Isotope> result = new HashSet<Isotope>();
        for (CritSubcase critSubcase : subcasesMap.values()) {
            for (Isotope isotope : critSubcase.getCompositionIsotopesMap().keySet()) {
                // There is no break after a match; a repeated Z value only re-adds the same
                // isotope, which the set absorbs.
                for (int i = 0; i < z.length; i++) {
                    if (isotope.getZ() == z[i]) {
                        result.add(isotope);
                    }
                }
            }
        }
        return result;
    }

    /**
     * In each composition in this case, add an empty entry for every given isotope that is missing
     *
     * @param isotopes
     *            a set of isotope
     */
    public void normalizeCompositionsIsotopes(final Set<Isotope> isotopes) {
        // Writes into the map returned by each subcase's getCompositionIsotopesMap. Entries
        // already present are left unchanged, and a new entry has only its isotope set.
        for (CritSubcase critSubcase : subcasesMap.values()) {
            Map<Isotope, CompositionIsotope> comp = critSubcase.getCompositionIsotopesMap();
            for (Isotope isotope : isotopes) {
                if (comp.containsKey(isotope) == false) {
                    CompositionIsotope newCompositionIsotope = new CompositionIsotope();
                    newCompositionIsotope.setIsotope(isotope);
                    comp.put(isotope, newCompositionIsotope);
                }
            }
        }
    }

    public BigDecimal getAfge() {
        return this.afge;
    }

    public void setAfge(final BigDecimal afge) {
        this.afge = afge;
    }

    public Integer getAssembliesUnitsCount() {
        return this.assembliesUnitsCount;
    }

    public void setAssembliesUnitsCount(final Integer assembliesUnitsCount) {
        this.assembliesUnitsCount = assembliesUnitsCount;
    }

    /**
     * Returns the internal map itself, so changes made by the caller act on this case.
     */
    public Map<BenchmarkModel, Map<CalculationId, Calculation>> getModelsMap() {
        return this.modelsMap;
    }

    public void setModelsMap(final Map<BenchmarkModel, Map<CalculationId, Calculation>> modelsMap) {
        this.modelsMap = modelsMap;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public BigDecimal getEalf() {
        return this.ealf;
    }

    public void setEalf(final BigDecimal ealf) {
        this.ealf = ealf;
    }

    public BigDecimal getEdgeToEdgeDistance() {
        return this.edgeToEdgeDistance;
    }

    public void setEdgeToEdgeDistance(final BigDecimal edgeToEdgeDistance) {
        this.edgeToEdgeDistance = edgeToEdgeDistance;
    }

    public Integer getExpYearsBegin() {
        return this.expYearsBegin;
    }

    public void setExpYearsBegin(final Integer expYearsBegin) {
        this.expYearsBegin = expYearsBegin;
    }

    public Integer getExpYearsEnd() {
        return this.expYearsEnd;
    }

    public void setExpYearsEnd(final Integer expYearsEnd) {
        this.expYearsEnd = expYearsEnd;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public BigDecimal getModelTemperature() {
        return this.modelTemperature;
    }

    public void setModelTemperature(final BigDecimal modelTemperature) {
        this.modelTemperature = modelTemperature;
    }

    public Date getNeaUpdate() {
        return this.neaUpdate;
    }

    public void setNeaUpdate(final Date neaUpdate) {
        this.neaUpdate = neaUpdate;
    }

    public int getNeaUpdatedBy() {
        return this.neaUpdatedBy;
    }

    public void setNeaUpdatedBy(final int neaUpdatedBy) {
        this.neaUpdatedBy = neaUpdatedBy;
    }

    public BigDecimal getProductionsAbsorptionsRatio() {
        return this.productionsAbsorptionsRatio;
    }

    public void setProductionsAbsorptionsRatio(final BigDecimal productionsAbsorptionsRatio) {
        this.productionsAbsorptionsRatio = productionsAbsorptionsRatio;
    }

    public Set<SeparatorMaterialAndThickness> getSeparatorMaterialsAndThicks() {
        return this.separatorMaterialsAndThicks;
    }

    public void setSeparatorMaterialsAndThicks(final Set<SeparatorMaterialAndThickness> separatorMaterialsAndThicks) {
        this.separatorMaterialsAndThicks = separatorMaterialsAndThicks;
    }

    /**
     * Returns the internal sorted map typed as a plain Map, so changes made through it act on this
     * case.
     */
    public Map<Character, CritSubcase> getSubcasesMap() {
        return this.subcasesMap;
    }

    /**
     * Replaces the whole map without rebuilding subcase ids, so the keys and ids in the new map
     * must already agree.
     */
    public void setSubcasesMap(final SortedMap<Character, CritSubcase> subcasesMap) {
        this.subcasesMap = subcasesMap;
    }

    public BigDecimal getNeutronGasTemperature() {
        return this.neutronGasTemperature;
    }

    public void setNeutronGasTemperature(final BigDecimal neutronGasTemperature) {
        this.neutronGasTemperature = neutronGasTemperature;
    }

    public ThreeGroupsData getThreeGroupsData() {
        return this.threeGroupsData;
    }

    public void setThreeGroupsData(final ThreeGroupsData threeGroupsData) {
        this.threeGroupsData = threeGroupsData;
    }

    public CalcsSens3Groups getCalcsSens3Groups() {
        return this.calcsSens3Groups;
    }

    public void setCalcsSens3Groups(final CalcsSens3Groups calcsSens3Groups) {
        this.calcsSens3Groups = calcsSens3Groups;
    }

    /**
     * Get the list of correlated cases
     *
     * @return a list of correlated cases
     */
    public List<CritCaseCorrelation<BigDecimal>> getCorrelatedCases() {
        return this.correlatedCases;
    }

    public Set<HandbookFile<CritCalcFileId>> getCalcFiles() {
        return this.calcFiles;
    }

    /**
     * Selects files whose id has the requested file type and returns them as a read-only snapshot.
     * Later changes to calcFiles do not show in the result, and callers cannot change calcFiles
     * through it.
     */
    private Set<HandbookFile<CritCalcFileId>> getCalcFiles(final CalcFileType type) {
        Set<HandbookFile<CritCalcFileId>> r = new HashSet<HandbookFile<CritCalcFileId>>();
        for (HandbookFile<CritCalcFileId> cf : this.calcFiles) {
            if (cf.getFileId().getFileType().equals(type)) {
                r.add(cf);
            }
        }
        return Collections.unmodifiableSet(r);
    }

    public Set<HandbookFile<CritCalcFileId>> getInputFiles() {
        return getCalcFiles(CalcFileType.INPUT);
    }

    public Set<HandbookFile<CritCalcFileId>> getBalanceFiles() {
        return getCalcFiles(CalcFileType.BALANCE);
    }

    public Set<HandbookFile<CritCalcFileId>> getSpectraFiles() {
        return getCalcFiles(CalcFileType.SPECTRA);
    }

    public Set<HandbookFile<CritCalcFileId>> getSensFiles() {
        return getCalcFiles(CalcFileType.SENSITIVITY);
    }

    public Set<HandbookFile<CritCalcFileId>> getSensBinaryFiles() {
        return getCalcFiles(CalcFileType.SENSITIVITY_BINARY);
    }

    /**
     * Remove the calc file for a case
     *
     * @param id
     *            the id of the calc files to remove
     * @return the number of items removed
     */
    public int removeCalcFile(final CritCalcFileId id) {
        // Matches are gathered first and removed afterwards, because removing from the HashSet
        // while looping over it would throw a ConcurrentModificationException.
        Set<HandbookFile<CritCalcFileId>> toRemove = new HashSet<HandbookFile<CritCalcFileId>>();
        int oldSize = this.calcFiles.size();
        for (HandbookFile<CritCalcFileId> hf : this.calcFiles) {
            if (hf.getFileId().equals(id)) {
                toRemove.add(hf);
            }
        }
        // When no file has this id, the set is left untouched and the method returns 0.
        if (toRemove.isEmpty()) {
            return 0;
        }
        // The elements just found by iteration are removed here. A false result means none of them
        // could be located by hash lookup, which happens when a file's equals or hashCode
        // disagrees with how it was stored.
        boolean ok = this.calcFiles.removeAll(toRemove);
        if (ok == false) {
            throw new IllegalStateException("Problem with equals/hashcode");
        }
        // The count comes from the change in size. For example, 5 files with 2 matching leaves 3,
        // so the method returns 5 - 3 = 2.
        return oldSize - this.calcFiles.size();
    }

}
