/*
 * Decides whether a FundEvalId passes the column filters of a criteria combo box editor. It holds
 * four sets of selected component values: facility, source, target material and experiment type.
 * An id is accepted only if each non-empty set contains the matching component, so an empty set
 * leaves that column unfiltered. The sets are stored by reference, not copied, so later changes
 * the caller makes to them affect the next isVisible call.
 */
package org.brametro.dice.app.gui.theme.fund;

import java.util.Set;

import org.brametro.dice.app.gui.search.CriteriaEditorComboBox;
import org.brametro.dice.domain.fund.FundEvalId;

public class FundEvalIdEditorFilter implements CriteriaEditorComboBox.Filter<FundEvalId> {
    private Set<FundEvalId.Facility> selectedIdFacility;
    private Set<FundEvalId.Source> selectedIdSource;
    private Set<FundEvalId.TargetMaterial> selectedIdTargetMaterial;
    private Set<FundEvalId.ExperimentType> selectedIdExperimentType;

    public FundEvalIdEditorFilter(Set<FundEvalId.Facility> selectedIdFacility, Set<FundEvalId.Source> selectedIdSource,
                                  Set<FundEvalId.TargetMaterial> selectedIdTargetMaterial,
                                  Set<FundEvalId.ExperimentType> selectedIdExperimentType) {
        this.selectedIdFacility = selectedIdFacility;
        this.selectedIdSource = selectedIdSource;
        this.selectedIdTargetMaterial = selectedIdTargetMaterial;
        this.selectedIdExperimentType = selectedIdExperimentType;
    }

    @Override
    public boolean isVisible(FundEvalId evalId) {
        // Se il filtro è attivo (per quella colonna),
        // il valore dell'oggetto deve essere contenuto nel Set.
        // Per controllare allora metto la regola di visibilità e nei casi che non vanno bene ritorno false
        if ( ! selectedIdFacility.isEmpty() && ! selectedIdFacility.contains(evalId.getFacility())) {
            return false;
        }
        if ( ! selectedIdSource.isEmpty() && ! selectedIdSource.contains(evalId.getSource())) {
            return false;
        }
        if ( ! selectedIdTargetMaterial.isEmpty() && ! selectedIdTargetMaterial.contains(evalId.getTargetMaterial())) {
            return false;
        }
        if ( ! selectedIdExperimentType.isEmpty() && ! selectedIdExperimentType.contains(evalId.getExperimentType())) {
            return false;
        }
        // Only reached when no non-empty set rejected the id, so with all four sets empty every id
        // is visible.
        return true;
    }
}
