/*
 * Decides whether a CritEvalId passes three independent restrictions on fissile material, physical
 * form and spectrum, all of which must hold at once. The sets are kept by reference, so later
 * changes the caller makes to them change what passes.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.util.Set;

import org.brametro.dice.app.gui.search.CriteriaEditorComboBox;
import org.brametro.dice.domain.crit.CritEvalId;

/**
 * Filter for {@link CritEvalId}s, filters on the selected fissile materials, physical forms and spectra. An empty
 * selection set does not restrict the corresponding property.
 *
 */
public class CritEvalIdEditorFilter implements CriteriaEditorComboBox.Filter<CritEvalId> {

    private Set<CritEvalId.FissileMaterial> selectedIdFissMat;

    private Set<CritEvalId.PhysicalForm> selectedIdPhysForm;

    private Set<CritEvalId.Spectrum> selectedIdSpectrum;

    /**
     * All three sets must be non-null, because isVisible calls isEmpty on each of them
     * unconditionally.
     */
    public CritEvalIdEditorFilter(Set<CritEvalId.FissileMaterial> selectedIdFissMat,
            Set<CritEvalId.PhysicalForm> selectedIdPhysForm, Set<CritEvalId.Spectrum> selectedIdSpectrum) {
        this.selectedIdFissMat = selectedIdFissMat;
        this.selectedIdPhysForm = selectedIdPhysForm;
        this.selectedIdSpectrum = selectedIdSpectrum;
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.search.CriteriaEditorComboBox.Filter#isVisible(java.lang.Object)
     */
    public boolean isVisible(CritEvalId evalId) {
        // An empty fissile set skips this check. A non-empty set that lacks the id's material
        // hides the id, whatever its form and spectrum.
        if ((!selectedIdFissMat.isEmpty()) && (!selectedIdFissMat.contains(evalId.getFissileMaterial()))) {
            return false;
        }
        if ((!selectedIdPhysForm.isEmpty()) && (!selectedIdPhysForm.contains(evalId.getPhysicalForm()))) {
            return false;
        }
        if ((!selectedIdSpectrum.isEmpty()) && (!selectedIdSpectrum.contains(evalId.getSpectrum()))) {
            return false;
        }
        // Reached only when every non-empty set contains the matching property.
        return true;
    }
}
