/*
 * Orders renderable values by String.compareTo on their descriptions, so "Zr" sorts before "al".
 */
package org.brametro.dice.domain;

import java.io.Serializable;
import java.util.Comparator;

public class RenderableComparator<T extends Renderable> implements Comparator<Renderable>, Serializable {

    public static final long serialVersionUID = 4920538032656433989L;

    public int compare(Renderable o1, Renderable o2) {
        return o1.getDescr().compareTo(o2.getDescr());
    }
}
