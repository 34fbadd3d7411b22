/*
 * Maps each interned value to a weak reference to itself in a WeakHashMap. The single synchronized
 * method either returns an equal value already stored or stores the candidate.
 */
package org.brametro.tools.pool;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pool of canonical instances, like {@link String#intern()} for any value type: equal values
 * interned in the same pool give the same object. The pool holds its values weakly, so values
 * no longer used elsewhere can be garbage collected. It is thread-safe.
 * @param <T> the type of the values, with equals and hashCode
 */
public class InternPool<T> {
	/**
	 * The map value is a WeakReference too, because a strong value would keep its own key
	 * reachable and the entry would never be collected.
	 */
	private final Map<T, WeakReference<T>> pool = new WeakHashMap<T, WeakReference<T>>();

	/**
	 * @param candidate the value to intern
	 * @return the instance of the pool equal to candidate, or candidate itself, which then becomes
	 *         the canonical instance
	 */
	public synchronized T intern(T candidate) {
		WeakReference<T> ref = pool.get(candidate);
		// The reference may be cleared before the map drops its entry; the candidate then takes
		// its place.
		T canonical = (ref == null) ? null : ref.get();
		if (canonical != null) {
			return canonical;
		}
		pool.put(candidate, new WeakReference<T>(candidate));
		return candidate;
	}
}
