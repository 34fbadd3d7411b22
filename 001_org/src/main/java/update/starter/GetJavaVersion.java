/*
 * Wraps the java.version system property and turns its absence into an UpdateException, so callers
 * never receive null.
 */
package update.starter;

import update.UpdateException;

/**
 * Reads the version of the running Java.
 */
public class GetJavaVersion {

	/**
	 * @return the version of the running Java, e.g. "1.8.0_402" or "17.0.15"
	 * @throws UpdateException when the version can't be read
	 */
	public static String getJavaVersion() throws UpdateException {
		String version = System.getProperty("java.version");
		if (version == null) {
			throw new UpdateException("Can't determine the Java version");
		}
		return version;
	}
}
