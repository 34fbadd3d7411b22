/*
 * Answers whether a File lies under a root folder by listing that folder recursively, up to a
 * depth limit, on the first query, then answering that query and every later one from the cached
 * set. Subclasses turn their own identifiers into expected File paths and call fileExist. A
 * missing or unreadable root caches an empty set, so lookups then return false without touching
 * the disk again.
 */
package org.brametro.dice.domain.crit;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.tools.FileToolbox;

/**
 * Base implementation for Data File Providers, the class does local caching of
 * filelist.
 */
public abstract class DataFileProviderImpl implements DataFileProvider
{
    private static final Logger logger = Logger.getLogger(DataFileProviderImpl.class);

    private final File rootFolder;
    private final int maxDepth;
    /**
     * Null until the first fileExist call and never refreshed afterwards, so files created later
     * are not seen.
     */
    private Set<File> fileCache;

    public DataFileProviderImpl(File rootFolder, int maxDepth)
    {
        this.rootFolder = rootFolder;
        this.maxDepth = maxDepth;
        this.fileCache = null;
    }

    protected boolean fileExist(File f)
    {
        if (this.fileCache == null)
        {
            if (!this.rootFolder.exists())
            {
                logger.debug("No folder [" + this.rootFolder + "]");
                this.fileCache = Collections.emptySet();
            } else if (!this.rootFolder.canRead())
            {
                logger.debug("Can't read folder [" + this.rootFolder + "]");
                this.fileCache = Collections.emptySet();
            } else
            {
                long t0 = System.currentTimeMillis();
                this.fileCache = FileToolbox.listDirectoryFilesRecursively(this.rootFolder, this.maxDepth);
                logger.debug("list files = " + (System.currentTimeMillis() - t0) + "ms");
            }
        }
        return this.fileCache.contains(f);
    }
}
