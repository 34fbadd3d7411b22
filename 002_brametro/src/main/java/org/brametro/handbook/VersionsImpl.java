/*
 * Reads two properties resources through an anchor class at construction and keeps them as bundles
 * that subclasses read with their own keys. The application bundle is required: if its resource is
 * missing or cannot be read, construction fails with IllegalStateException. The servlet bundle is
 * optional: a missing resource only logs a warning and leaves the field null, so subclass getters
 * must check it. A read failure of the servlet bundle still aborts construction.
 */
package org.brametro.handbook;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

import org.apache.log4j.Logger;

/**
 * Base of the version singleton of an application: loads the application versions bundle and the
 * servlet version bundle, both found through the anchor class, and leaves the key names to the
 * subclass.
 */
public abstract class VersionsImpl {
	private static final Logger logger = Logger.getLogger(VersionsImpl.class);

	/** Application versions; never null. */
	protected final PropertyResourceBundle propertyResourceBundle;

	/** Servlet version; null when the servlet resource is not on the class path. */
	protected final PropertyResourceBundle servletPropertyResourceBundle;

	/**
	 * Resource names follow {@link Class#getResourceAsStream(String)}: a name without a leading
	 * slash is relative to the package of the anchor class, one with a leading slash is absolute.
	 *
	 * @param anchor class the resources are looked up with
	 * @param resourceName application versions resource, required
	 * @param servletResourceName servlet version resource, may be absent
	 * @throws IllegalStateException if the application resource is missing or unreadable
	 */
	protected VersionsImpl(Class<?> anchor, String resourceName, String servletResourceName) {
		propertyResourceBundle = loadBundle(anchor, resourceName);
		if (propertyResourceBundle == null) {
			throw new IllegalStateException("Cannot find versions resource " + resourceName);
		}
		servletPropertyResourceBundle = loadBundle(anchor, servletResourceName);
		if (servletPropertyResourceBundle == null) {
			logger.warn("No servlet version resource " + servletResourceName);
		}
	}

	/**
	 * @return the bundle, or null when the resource does not exist
	 */
	private static PropertyResourceBundle loadBundle(Class<?> anchor, String resourceName) {
		// getResourceAsStream returns null for a missing resource rather than throwing, so
		// loadBundle can report absence as null.
		InputStream is = anchor.getResourceAsStream(resourceName);
		if (is == null) {
			return null;
		}
		try {
			return new PropertyResourceBundle(is);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read versions resource " + resourceName, e);
		} finally {
			// Runs after a successful read and after a parse failure alike. A close failure is
			// only logged, so it does not replace the bundle or the read error.
			try {
				is.close();
			} catch (IOException e) {
				logger.warn("Cannot close " + resourceName, e);
			}
		}
	}

	/**
	 * @return long name.
	 */
	public abstract String getAppName();

	/**
	 * @return short description.
	 */
	public abstract String getAppDescription();

	/**
	 * @return edition name.
	 */
	public abstract String getEditionName();

	/**
	 * @return application copyright.
	 */
	public abstract String getCopyright();

	/**
	 * @return application source version.
	 */
	public abstract String getVersionSource();

	/**
	 * @return application settings version.
	 */
	public abstract String getVersionSettings();

	/**
	 * @return servlet version.
	 */
	public abstract String getVersionServlet();

	/**
	 * @return class path of the application icon.
	 */
	public abstract String getIconResourcePath();
}
