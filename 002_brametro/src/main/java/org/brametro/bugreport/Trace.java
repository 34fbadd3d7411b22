/*
 * Static holder of the user-action logger; the final class with a private constructor cannot be
 * instantiated, so messages go through Trace.user.
 */
package org.brametro.bugreport;

import org.apache.log4j.Logger;

/**
 * Trail of what the user does, e.g. Trace.user.info("LoadOwnData : load file"). It is logged
 * under its own category, "trace.user", so it can be routed apart from the program's own logs.
 */
public final class Trace {

	public static final Logger user = Logger.getLogger("trace.user");

	private Trace() {
	}
}
