/*
 * Map of benchmarks keyed by their ids that also carries the store root folder and the
 * absolute-path choice. BenchmarksSetXStreamConverter copies both into the marshalling context so
 * the Benchmark converter can build the sens file paths.
 */
package org.brametro.dice.domain.crit.bdf;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.io.File;
import java.util.HashMap;

/**
 * A set of benchmarks.
 * 
 * The elements are indexed by their BenchmarkIds.
 *
 */
@XStreamAlias("params")
@XStreamConverter(BenchmarksSetXStreamConverter.class)
public class BenchmarksSet extends HashMap<BenchmarkId,Benchmark> {

    public static final long serialVersionUID = 4920538032656433989L;

    // Used by the XStream Benchmark and BenchmarksSet converters
    private final File storeRootFolder;
    private final boolean absolutePaths;

    public BenchmarksSet(File storeRootFolder, boolean absolutePaths) {
        this.storeRootFolder = storeRootFolder;
        this.absolutePaths = absolutePaths;
    }

    public File getStoreRootFolder() {
        return storeRootFolder;
    }

    public boolean isAbsolutePaths() {
        return absolutePaths;
    }

    public void add(Benchmark benchmark) {
        // Keying by the benchmark's own id keeps key and value consistent; an equal id replaces
        // the earlier entry.
        super.put(benchmark.getBenchmarkId(), benchmark);
    }

}
