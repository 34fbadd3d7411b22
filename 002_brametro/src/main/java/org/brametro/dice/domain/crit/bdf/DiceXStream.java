package org.brametro.dice.domain.crit.bdf;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;

public class DiceXStream {

    private DiceXStream() { }

    /**
     * Holder class delays building the XStream until the first getInstance call. Class
     * initialisation makes that thread-safe.
     */
    private static class LazyHolder {
        private static final XStream INSTANCE = initXStream();
    }

    /**
     * Gets the XStream only instance (singleton)
     * @return the XStream for DICE
     */
    public static XStream getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Builds the XStream for DICE, with annotations.
     *
     * On a pure security aspect, it is safer to disable annotations (in order to avoid any hidden wrong behaviors)
     * so all XStream annotations specific to serialization must be also specified manually.
     *
     * @return the XStream instance to save XML params
     */
    private static XStream initXStream() {

        XStream xstream = new XStream();

        // For security, one disable annotation auto detection
        xstream.autodetectAnnotations(false);

        // No reference attributes are written, so an object met twice is written out in full each
        // time.
        xstream.setMode(XStream.NO_REFERENCES);

        xstream.processAnnotations(Benchmark.class);
        xstream.processAnnotations(BenchmarksSet.class);

        // Start by denying every type, then allow nulls, primitives, collections and the two
        // benchmark classes.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypesByWildcard(new String[] {
            BenchmarksSet.class.getName(), Benchmark.class.getName(),
        });
        
        return xstream;

    }

}
