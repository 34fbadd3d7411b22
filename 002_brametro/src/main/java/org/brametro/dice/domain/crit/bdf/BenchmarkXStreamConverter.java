/*
 * Writes a single Benchmark as XML child elements: one id element, one exp element, one calc
 * element per calculation and one sens element per sensitivity file. It takes the store root
 * folder and the absolute-path flag from the marshalling context. BenchmarksSetXStreamConverter
 * puts them there before delegating each benchmark here, so a Benchmark must be marshalled as part
 * of a BenchmarksSet. Numbers go through XStream's BigDecimalConverter, and a null number is
 * written as "0".
 */
package org.brametro.dice.domain.crit.bdf;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.basic.BigDecimalConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.File;
import java.util.Map;

import org.brametro.dice.domain.crit.Calculation;
import org.brametro.dice.domain.crit.CritCalcFileId;

public class BenchmarkXStreamConverter implements Converter {

    public boolean canConvert(Class type) {
        return type.equals(Benchmark.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {

        Benchmark b = (Benchmark) source;

        File storeRootFolder =  (File) context.get(BenchmarksSetXStreamConverter.BENCHMARK_SET_STORE_ROOT_FOLDER);
        // The cast and unboxing need this key to be present in the context, which holds only when
        // the set converter has already stored it.
        boolean absolutePaths = (Boolean) context.get(BenchmarksSetXStreamConverter.BENCHMARK_SET_ABSOLUTE_PATHS);

        // id element
        writer.startNode("id");
        writer.addAttribute("type", "DICE");
        writer.addAttribute("case", b.getBenchmarkId().getCritCaseId().toString());
        writer.addAttribute("model", b.getBenchmarkId().getModelId());
        writer.endNode();

        // exp element
        writer.startNode("exp");
        writer.addAttribute("val", b.getExpVal() != null ? new BigDecimalConverter().toString(b.getExpVal()) : "0" );
        writer.addAttribute("unc", b.getExpUnc() != null ? new BigDecimalConverter().toString(b.getExpUnc()) : "0" );
        writer.endNode();

        // calc elements "0..n"
        for( Calculation calc : b.getCalcs().values() ) {
            marshalBenchmarkCalc(writer, calc);
        }

        // sens elements "0..n"
        for( Map.Entry<CritCalcFileId, String> en : b.getFilesMap().entrySet() ) {
            CritCalcFileId cfid = en.getKey();
            String relPath = en.getValue();
            String path;
            // With absolute paths, the stored relative path is resolved against the store root;
            // e.g. on a Unix-like system, root /store and "a/s.sdf" give "/store/a/s.sdf".
            // Otherwise the relative path is written unchanged.
            if(absolutePaths) {
                path = new File(storeRootFolder,relPath).getAbsolutePath();
            } else {
                path = relPath;
            }
            marshalBenchmarkSens(writer,cfid,path);
        }

    }

    private void marshalBenchmarkCalc(HierarchicalStreamWriter writer, Calculation calc) {
        writer.startNode("calc");
        writer.addAttribute("type", "DICE");
        // Code and library are written by their descriptions, and the free text as it is.
        writer.addAttribute("code", calc.getCalculationId().getCodeName().getDescr());
        writer.addAttribute("lib",  calc.getCalculationId().getDataLibrary().getDescr());
        writer.addAttribute("freetext", calc.getCalculationId().getFreeText());
        writer.addAttribute("val", calc.getCodeKeff() != null ? new BigDecimalConverter().toString(calc.getCodeKeff()) : "0" );
        writer.addAttribute("unc", calc.getCodeDeltaKeff() != null ? new BigDecimalConverter().toString(calc.getCodeDeltaKeff()) : "0" );
        writer.endNode();
    }

    private void marshalBenchmarkSens(HierarchicalStreamWriter writer, CritCalcFileId cfid, String path) {
        writer.startNode("sens");
        // The type is written as "OWN", matching how the paths are recorded in Benchmark's file
        // map.
        writer.addAttribute("type", "OWN");
        writer.addAttribute("code", cfid.getCalcId().getCodeName().getDescr());
        writer.addAttribute("lib", cfid.getCalcId().getDataLibrary().getDescr());
        writer.addAttribute("file",path);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        throw new IllegalStateException("Not implemented");
    }

}
