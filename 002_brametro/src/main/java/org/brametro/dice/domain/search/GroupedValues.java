/*
 * Holds a sorted set of distinct, non-null cell values that GroupedDiceQueryResult uses as one
 * merged cell; being Comparable lets it stand where row values must be Comparable, and equality
 * and hashing follow the set contents.
 */
package org.brametro.dice.domain.search;

import java.io.Serializable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.tools.StringToolbox;

public class GroupedValues implements Comparable<GroupedValues>, Serializable {

    /**
     * A TreeSet orders values naturally, so the values added must be mutually comparable or adding
     * throws ClassCastException; a repeated value is kept once.
     */
    private SortedSet<Comparable<?>> values = new TreeSet<Comparable<?>>();

    public GroupedValues(final Comparable<?> value) {
        // Null is skipped, so a group built only from nulls holds no value.
        if (value != null) {
            values.add(value);
        }
    }

    public void addValue(final Comparable<?> value) {
        if (value != null) {
            values.add(value);
        }
    }

    @Override
    public String toString() {
        return StringToolbox.join(", ", values);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GroupedValues)) {
            return false;
        }
        GroupedValues other = (GroupedValues) obj;
        return values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Compares the sorted values pairwise and returns the first non-zero result; if one set is a
     * prefix of the other the shorter sorts first, e.g. {1,2} against {1,2,3} gives -1 and {1,3}
     * against {1,2,5} gives a positive value.
     */
    public int compareTo(final GroupedValues other) {
        Iterator<Comparable<?>> itThis = values.iterator();
        Iterator<Comparable<?>> itOther = other.values.iterator();

        while (itThis.hasNext() && itOther.hasNext()) {
            Comparable objThis = itThis.next();
            Comparable objOther = itOther.next();

            int r = objThis.compareTo(objOther);

            if (r != 0) {
                return r;
            }
        }
        if (itThis.hasNext()) {
            return 1;
        } else {
            if (itOther.hasNext()) {
                return -1;
            } else {
                // both itThis and itOther have nothing left, and they have
                // matched the whole time, so they are equals
                if (!itThis.hasNext() && !itOther.hasNext()) {
                    return 0;
                }
                throw new IllegalStateException("itThis and itOther .hasNext returns true ?");
            }
        }

    }

}
