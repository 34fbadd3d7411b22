/*
 * Combines an isotope and a reaction into a non-null key for sensitivity tables, with equality and
 * hashing defined on both parts, so one table holds at most one row per isotope-reaction pair.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.Serializable;

import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.Isotope;

/**
 * Ключ словаря, содержащий в себе {@link Isotope} и {@link SensReaction}
 */
public class CalcsSens3GroupsTableKey implements Serializable {
    public static final long serialVersionUID = 4920538032656433989L;

    /** изотоп, для которого рассчитана данная чувствительность */
    private final Isotope isotope;

    /** реакция, для которой рассчитана данная чувствительность */
    private final SensReaction reaction;

    public CalcsSens3GroupsTableKey(Isotope isotope, SensReaction reaction) {
        // Rejecting nulls here lets equals, hashCode and toString dereference both fields without
        // further checks, and makes add in the collection fail before it changes anything.
        if (isotope == null)
            throw new IllegalArgumentException("isotope is null");
        if (reaction == null)
            throw new IllegalArgumentException("reaction is null");
        
        this.isotope = isotope;
        this.reaction = reaction;
    }

    @Override
    public boolean equals(Object objP) {
        if (objP == this)
            return true;
        
        if (!(objP instanceof CalcsSens3GroupsTableKey))
            return false;
        
        CalcsSens3GroupsTableKey o = (CalcsSens3GroupsTableKey)objP;
        
        return isotope.equals(o.isotope)
        && reaction.equals(o.reaction);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: keys with the same isotope and reaction always produce the same
        // hash.
        return isotope.hashCode() + 37*reaction.hashCode();
    }

    public SensReaction getReaction() {
        return reaction;
    }

    public Isotope getIsotope() {
        return isotope;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Shows the reaction by its description but the isotope by its id.
        sb.append("reaction=").append(reaction.getDescr());
        sb.append(" isotope=").append(isotope.getId());
        return sb.toString();
    }
}
