package org.brametro.dice.domain.crit.bdf;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class BenchmarksSetStore {

    public static final String ELEMENT_PARAMS = "params";
    public static final String ELEMENT_BENCHMARKS = "benchmarks";
    public static final String ELEMENT_BENCHMARK = "benchmark";
    
    private BenchmarksSetStore() { }

    /**
     * Saves BenchmarksSet in a file.
     * 
     * @param nbs a BenchmarksSet
     * @param file the output file
     * @throws IOException if the file cannot be written
     */
    public static void save(BenchmarksSet nbs, File file) throws IOException {        
        // Shared instance with type permissions already set.
        XStream xstream = DiceXStream.getInstance();
        // Files.newOutputStream creates or truncates the file. The stream is closed even when
        // toXML throws.
        try(OutputStream os = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
            xstream.toXML(nbs, os);
        }        
    }

}
