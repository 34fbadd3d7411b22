/*
 * Decides which AlarmEvalId entries a criteria combo box lists, using three caller-supplied sets
 * of chosen source, shield material and experiment type values. An entry must pass all three sets
 * to be visible, and an empty set places no limit on its attribute.
 */
package org.brametro.dice.app.gui.theme.alarm;

import java.util.Set;

import org.brametro.dice.app.gui.search.CriteriaEditorComboBox;
import org.brametro.dice.domain.alarm.AlarmEvalId;

/**
 * An Editor Filter for AlarmEvalId, used to select the subtypes
 */
public class AlarmEvalIdEditorFilter implements CriteriaEditorComboBox.Filter<AlarmEvalId> {

	/**
	 * The constructor keeps the caller's sets as given and does not copy them, so later changes
	 * the caller makes to them change what isVisible accepts; none of the three may be null, since
	 * isVisible calls isEmpty on each.
	 */
	private Set<AlarmEvalId.Source> selectedIdSource;
	private Set<AlarmEvalId.ShieldMaterial> selectedIdShieldMaterial;
	private Set<AlarmEvalId.ExperimentType> selectedIdExperimentType;

	public AlarmEvalIdEditorFilter(Set<AlarmEvalId.Source> selectedIdSource,
	        Set<AlarmEvalId.ShieldMaterial> selectedIdShieldMaterial,
	        Set<AlarmEvalId.ExperimentType> selectedIdExperimentType) {
		this.selectedIdSource = selectedIdSource;
		this.selectedIdShieldMaterial = selectedIdShieldMaterial;
		this.selectedIdExperimentType = selectedIdExperimentType;
	}

	@Override
	public boolean isVisible(AlarmEvalId o) {
		// Example: with sources {A} and the other two sets empty, an id with source A is shown
		// whatever its material or type, while one with source B is hidden.
		if (!selectedIdSource.isEmpty() && !selectedIdSource.contains(o.getSource())) {
			return false;
		}
		if (!selectedIdShieldMaterial.isEmpty()
		        && !selectedIdShieldMaterial.contains(o.getShieldMaterial())) {
			return false;
		}
		if (!selectedIdExperimentType.isEmpty()
		        && !selectedIdExperimentType.contains(o.getExperimentType())) {
			return false;
		}
		return true;
	}
}
