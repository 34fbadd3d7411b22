/*
 * Builds, for each requested sensitivity file id, a map from generic profile id to summarized
 * coefficients. getSensitivitiesIndex dispatches on the file type to one of two private readers.
 * Both readers download the file through the injected calcFilesService and hand the stream to the
 * text or binary variant of SummarizedCoefficientsExtractor. The setter has to run before any
 * lookup, because both readers dereference calcFilesService.
 */
package org.brametro.dice.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.dice.service.CritSensitivitiesService;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.SensitivityGenericProfileId;
import org.brametro.sens.domain.sensitivity.SummarizedCoefficients;
import org.brametro.sens.domain.sensitivity.SummarizedCoefficientsExtractor;
import org.springframework.beans.factory.annotation.Required;

/**
 * Implementation of the {@link CritSensitivitiesService} interface.
 * The implementation uses {@link SummarizedCoefficientsExtractor} in the sens package to parse the sensitivity files.
 * The sensitivity files themselves are retrieved as Handbook objects via the injectable {@link CritCalcFilesServiceR} property.
 */
public class CritSensitivitiesServiceImpl implements CritSensitivitiesService {
    private CritCalcFilesServiceR calcFilesService;

    @Required
    public void setCalcFilesService(CritCalcFilesServiceR calcFilesService) {
        this.calcFilesService = calcFilesService;
    }

    /**
     * Returns an empty map for an empty set. Files are read one at a time in the set's iteration
     * order. The first download or parse failure aborts the whole call, and so does any file type
     * other than the two sensitivity kinds (IllegalArgumentException), so a partial index is never
     * returned.
     */
    public Map<CritCalcFileId, Map<SensitivityGenericProfileId, SummarizedCoefficients>> getSensitivitiesIndex(Set<CritCalcFileId> sensIds) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException {
        final Map<CritCalcFileId, Map<SensitivityGenericProfileId, SummarizedCoefficients>> r=new HashMap<>();
        for (CritCalcFileId sensId : sensIds) {
            switch (sensId.getFileType()) {
                case SENSITIVITY:
                    r.put(sensId, retrieveSummarizedCoefficients_text(sensId));
                    break;
                case SENSITIVITY_BINARY:
                    r.put(sensId, retrieveSummarizedCoefficients_binary(sensId));
                    break;
                default:
                    throw new IllegalArgumentException("Expect only SENSITIVITY or SENSITIVITY_BINARY, found " + sensId.getFileType());
            }
        }
        return r;
    }
    private Map<SensitivityGenericProfileId, SummarizedCoefficients> retrieveSummarizedCoefficients_binary(CritCalcFileId sensId) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException {
        // try-with-resources closes the downloaded stream whether extraction returns or throws.
        try (final InputStream is=calcFilesService.download(sensId)) {
            return SummarizedCoefficientsExtractor.extractFromStream_binary(is);
        }
    }
    private Map<SensitivityGenericProfileId, SummarizedCoefficients> retrieveSummarizedCoefficients_text(CritCalcFileId sensId) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException {
        try (final InputStream is=calcFilesService.download(sensId)) {
            return SummarizedCoefficientsExtractor.extractFromStream(is);
        } catch (SensitivityFormatException e) {
            throw new IOException(e);
        }
    }
}
