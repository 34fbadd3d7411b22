/*
 * Pairs one isotope and one reaction with three sensitivity numbers, one per energy group, all
 * fixed at construction and read back through getters. No equals or hashCode is defined, so two
 * objects with equal values are still different keys in a map or set.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.Serializable;

import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.Isotope;

/**
 * Sensitivity of one isotope and reaction on three energy groups (thermal, inter, fast); a
 * similarity parameter.
 */
public class ThreeGroupsSensitivity implements Serializable {
    public static final long serialVersionUID = 4920538032656433989L;

    /** reaction of the sensitivity */
    private final SensReaction reaction;

    /** isotope of the sensitivity */
    private final Isotope isotope;

    /** sensitivity in the thermal energy group */
    private final double sensivityThermal;

    /** sensitivity in the intermediate energy group */
    private final double sensivityInter;

    /** sensitivity in the fast energy group */
    private final double sensivityFast;

    /**
     * Takes the three group values in thermal, intermediate, fast order. All are double, so
     * swapped arguments still compile and pass unnoticed.
     */
    public ThreeGroupsSensitivity(SensReaction reaction, Isotope isotope,
                                  double sensivityThermal, double sensivityInter, double sensivityFast)
    {
        this.reaction = reaction;
        this.isotope = isotope;
        this.sensivityThermal = sensivityThermal;
        this.sensivityInter = sensivityInter;
        this.sensivityFast = sensivityFast;
    }

    public SensReaction getReaction() {
        return reaction;
    }

    public Isotope getIsotope() {
        return isotope;
    }

    public double getSensivityThermal() {
        return sensivityThermal;
    }

    public double getSensivityInter() {
        return sensivityInter;
    }

    public double getSensivityFast() {
        return sensivityFast;
    }
}
