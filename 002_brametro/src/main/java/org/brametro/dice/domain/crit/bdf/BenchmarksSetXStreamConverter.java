/*
 * Writes a BenchmarksSet as a benchmarks element holding one benchmark element per entry, each
 * filled in by the Benchmark converter through convertAnother. Before any benchmark is written, it
 * stores the set's root folder and path flag in the marshalling context under the two key
 * constants, which is where BenchmarkXStreamConverter reads them.
 */
package org.brametro.dice.domain.crit.bdf;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BenchmarksSetXStreamConverter implements Converter {

    public static final String BENCHMARK_SET_STORE_ROOT_FOLDER  = "benchmark_set_storeRootFolder";
    public static final String BENCHMARK_SET_ABSOLUTE_PATHS = "benchmark_set_absolutePaths";

   public boolean canConvert(Class type) {
        return type.equals(BenchmarksSet.class);
   }

   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {

       BenchmarksSet nbs = (BenchmarksSet) source;

       // These puts must come before the loop, because the Benchmark converter casts and unboxes
       // what it reads under these keys.
       context.put(BENCHMARK_SET_STORE_ROOT_FOLDER,nbs.getStoreRootFolder());
       context.put(BENCHMARK_SET_ABSOLUTE_PATHS,nbs.isAbsolutePaths());

       // Write in the attributes the major exp. symbols values and uncertainties
       writer.startNode(BenchmarksSetStore.ELEMENT_BENCHMARKS);
       writer.addAttribute("symbolVals","Keff"); // symbol of measured value shared by all the benchmarks
       writer.addAttribute("symbolUncs","dKeff"); // symbol of measured uncertainty shared by all the benchmarks
       // Benchmarks are written in HashMap iteration order.
       for( Benchmark bench : nbs.values() ){
           writer.startNode(BenchmarksSetStore.ELEMENT_BENCHMARK);
           context.convertAnother(bench);
           writer.endNode();
       }
       writer.endNode();
   }

   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
       throw new IllegalStateException("Not implemented");
   }

}
