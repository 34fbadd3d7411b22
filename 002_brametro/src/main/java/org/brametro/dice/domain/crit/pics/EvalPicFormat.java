/*
 * Two image formats, each carrying its extension and MIME type for the HandbookFileType interface,
 * plus lookups that pick a format from a file or a file name. Both overloads lower-case the
 * extension and share one matcher, so upper-case extensions are recognised.
 */
package org.brametro.dice.domain.crit.pics;

import java.io.File;

import org.brametro.handbook.domain.files.HandbookFileType;
import org.brametro.tools.FileToolbox;

public enum EvalPicFormat implements HandbookFileType
{
    PNG("png", "image/png"), JPG("jpg", "image/jpeg");

    private final String extension;
    private final String mime;

    private EvalPicFormat(String extension, String mime)
    {
        this.extension = extension;
        this.mime = mime;
    }

    public String getExtension()
    {
        return this.extension;
    }

    public String getMIME()
    {
        return this.mime;
    }

    public static EvalPicFormat fromExtension(File f)
    {
        String ext = FileToolbox.getFileExtension(f).toLowerCase();
        return fromExtensionImpl(ext);
    }

    public static EvalPicFormat fromExtension(String filename)
    {
        String ext = FileToolbox.getFileExtension(filename).toLowerCase();
        return fromExtensionImpl(ext);
    }

    /**
     * Both jpg and jpeg map to JPG, and any other value yields null, which callers must handle.
     */
    private static EvalPicFormat fromExtensionImpl(String ext)
    {
        if ("png".equals(ext))
        {
            return PNG;
        }
        if ("jpg".equals(ext) || "jpeg".equals(ext))
        {
            return JPG;
        }
        return null;
    }
}
