/*
 * Accessor for one database column given by a path, with an optional Mapping that turns the value
 * a criterion holds into the value placed in SQL. Query building reaches it through accept, and
 * getSqlValue then translates each domain value. Two mappings are provided: RenderableMapping
 * takes a Renderable's SQL id, and ArrayMapping looks a value up in a pair of parallel arrays.
 * With no mapping, values pass through unchanged. Equality covers the path and the mapping, so
 * accessors built the same way compare equal.
 */
package org.brametro.dice.domain.search;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.service.impl.db.SearchHelper;

/**
 * A ColumnAccessor mapping domain values (Renderable objects, etc...) to their
 * database values through an optional {@link Mapping}.
 */

public class MapperColumnAccessor implements ColumnAccessor {
    public final static long serialVersionUID = 4920538032656433989L;

    public interface Mapping extends Serializable {
        Object getSqlValue(Object domainValue);
    }

    /*
     * Mapping a Renderable element to its database id.
     */
    public static class RenderableMapping implements Mapping {
        public final static long serialVersionUID = 4920538032656433989L;
        /**
         * Single shared instance; the private constructor and readResolve keep it the only one,
         * even after deserialization.
         */
        public static final RenderableMapping INSTANCE = new RenderableMapping();

        private RenderableMapping() {
        }

        /**
         * All RenderableMapping objects compare equal and hash to the same constant, since they
         * hold no state.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof RenderableMapping)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 7;
        }

        private Object readResolve() throws ObjectStreamException {
            return INSTANCE;
        }

        /**
         * Any value that is not a Renderable fails here with ClassCastException.
         */
        public Object getSqlValue(final Object domainValue) {
            return ((Renderable) domainValue).getSQLId();
        }
    }

    public static class ArrayMapping implements Mapping {
        public final static long serialVersionUID = 4920538032656433989L;

        public Object[] domainValues;
        public Object[] sqlValues;

        /**
         * The arrays pair up by index; they are stored without copying, and unequal lengths are
         * rejected at once.
         */
        public ArrayMapping(final Object[] domainValues, final Object[] sqlValues) {
            if (domainValues.length != sqlValues.length) {
                throw new IllegalArgumentException("Arrays mismatch");
            }
            this.domainValues = domainValues;
            this.sqlValues = sqlValues;
        }

        /**
         * Hash and equality use the array contents, so two mappings built from equal arrays
         * compare equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + Arrays.hashCode(domainValues);
            result = prime * result + Arrays.hashCode(sqlValues);
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ArrayMapping)) {
                return false;
            }
            ArrayMapping other = (ArrayMapping) obj;
            if (!Arrays.equals(domainValues, other.domainValues)) {
                return false;
            }
            if (!Arrays.equals(sqlValues, other.sqlValues)) {
                return false;
            }
            return true;
        }

        /**
         * Linear search using equals on the domain entries, so the first match wins if a value
         * repeats and no null may sit in domainValues; an unknown value throws
         * IllegalArgumentException.
         */
        private int getIndexOfDomainValue(final Object domainValue) {
            for (int i = 0; i < domainValues.length; i++) {
                if (domainValues[i].equals(domainValue)) {
                    return i;
                }
            }
            throw new IllegalArgumentException("Unexpected domain value [" + String.valueOf(domainValue) + "]");
        }

        /**
         * Example: domainValues {"yes","no"} and sqlValues {1,0} map "no" to index 1 and so to 0.
         */
        public Object getSqlValue(final Object domainValue) {
            int selectedIndex = getIndexOfDomainValue(domainValue);
            return sqlValues[selectedIndex];
        }
    }

    private String columnPath;
    private Mapping mapping;

    public MapperColumnAccessor(final String columnPath) {
        this(columnPath, (Mapping) null);
    }

    public MapperColumnAccessor(final String columnPath, final Mapping mapping) {
        this.columnPath = columnPath;
        this.mapping = mapping;
    }

    public MapperColumnAccessor(final String columnPath, final Object[] domainValues, final Object[] sqlValues) {
        this(columnPath, new ArrayMapping(domainValues, sqlValues));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((columnPath == null) ? 0 : columnPath.hashCode());
        result = prime * result + ((mapping == null) ? 0 : mapping.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MapperColumnAccessor)) {
            return false;
        }
        MapperColumnAccessor other = (MapperColumnAccessor) obj;
        if (columnPath == null) {
            if (other.columnPath != null) {
                return false;
            }
        } else if (!columnPath.equals(other.columnPath)) {
            return false;
        }
        if (mapping == null) {
            if (other.mapping != null) {
                return false;
            }
        } else if (!mapping.equals(other.mapping)) {
            return false;
        }
        return true;
    }

    public String getColumnPath() {
        return columnPath;
    }

    /**
     * Double dispatch: the visitor receives this accessor through visitMapper along with the query
     * being built.
     */
    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.Query sqlQuery) {
        visitor.visitMapper(this, sqlQuery);
    }

    /**
     * Applies the mapping, if any, to the domain value.
     */
    public Object getSqlValue(final Object domainValue) {
        if (mapping == null) {
            return domainValue;
        }
        return mapping.getSqlValue(domainValue);
    }

}
