/*
 * Maps each similarity axis to the service that computes along it. Lookups rely on SimilarityAxis
 * equality by class and label, so an axis instance received over the connection finds the service
 * registered under a different instance.
 */
package org.brametro.handbook.service;

import java.util.HashMap;
import java.util.Map;

import org.brametro.handbook.domain.similar.SimilarityAxis;

/**
 * The similarity services, by axis.
 *
 * @param <K> the entity id type
 */
public class HandbookSimilarityServicesRegistry<K extends Comparable<? super K>> {

	private final Map<SimilarityAxis, HandbookSimilarityService<?, K, ?>> services = new HashMap<SimilarityAxis, HandbookSimilarityService<?, K, ?>>();

	/**
	 * Registers the service of an axis, replacing the one registered before for that axis.
	 */
	public <A extends SimilarityAxis> void register(A axis, HandbookSimilarityService<?, K, A> service) {
		// The type parameter ties the axis to a service of that axis type, a link that the
		// wildcard map cannot keep.
		services.put(axis, service);
	}

	/**
	 * @return the service registered for the axis, or null
	 */
	public HandbookSimilarityService<?, K, ?> getService(SimilarityAxis axis) {
		return services.get(axis);
	}
}
