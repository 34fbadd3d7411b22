/*
 * Copies a calculation file from the current connection's files service to local disk, either into
 * a temporary file that is then opened as text or into a file the user picks in a save dialog.
 * Both paths derive a base file name from the link's file id and share downloadToFile, which
 * streams the download into the target file and closes both streams whether or not the copy
 * succeeds.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.brametro.dice.app.DiceSettings;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCalcFileLink;
import org.brametro.dice.domain.crit.CritCalcFileNameGenerator;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.dice.app.TextFilesHelper;
import org.brametro.handbook.app.gui.HandbookFileChooser;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.tools.FileToolbox;

public class DICEFilesHelper
{

	private final static Logger logger = Logger.getLogger(DICEFilesHelper.class);

	public static void openText(Component parentComponent,
			CritCalcFileLink link) throws IOException,
			HandbookFileNotFoundException, HandbookFileUnauthorizedException
	{
		CritCalcFileId calcFileId = link.getValue();
		String baseName = CritCalcFileNameGenerator
				.buildFilenameNoExt(calcFileId);
		// The base name is the temp-file prefix, so it must be at least three characters long or
		// createTempFile throws IllegalArgumentException; deleteOnExit removes the copy when the
		// JVM exits.
		File tempFile = File.createTempFile(baseName, ".tmp");
		tempFile.deleteOnExit();
		downloadToFile(link, tempFile);

		// Use standard method to open file
		TextFilesHelper.openTextFile(parentComponent,
				DiceSettings.getInstance(), tempFile, link.getCalcFileType()
						.getLabel() + " file");
	}

	public static void promptToDownload(Component parentComponent,
			CritCalcFileLink link) throws IOException,
			HandbookFileNotFoundException, HandbookFileUnauthorizedException
	{
		CritCalcFileId calcFileId = link.getValue();
		String baseName = CritCalcFileNameGenerator
				.buildFilenameNoExt(calcFileId);
		File file = HandbookFileChooser
				.dialog(parentComponent)
				.settings(DiceSettings.getInstance(), "last_dir.save.calcfiles")
				.setSuggestedFileName(baseName + ".txt").saveAs();
		// A null file means the user cancelled, so nothing is downloaded and no message is shown.
		if (file == null)
		{
			return;
		}
		downloadToFile(link, file);
		JOptionPane.showMessageDialog(parentComponent,
				file.getAbsolutePath() + " saved");
	}

	private static void downloadToFile(CritCalcFileLink link, File file)
			throws IOException, HandbookFileNotFoundException,
			HandbookFileUnauthorizedException
	{
		CritCalcFileId calcFileId = link.getValue();
		InputStream is = null;
		BufferedOutputStream bos = null;
		try
		{
			DiceConnection conn = DiceConnectionManager.INSTANCE
					.getCurrentConnection();

			CritCalcFilesServiceR calcFilesService = conn.getCritCalcFilesService();

			// Start download
			is = calcFilesService.download(calcFileId);

			// Write to file
			bos = new BufferedOutputStream(new FileOutputStream(file));
			FileToolbox.copy(is, bos, false);
			// Closing the buffered stream first flushes its data to disk; each reference is nulled
			// after a successful close so the finally block does not close it a second time.
			bos.close();
			bos = null;
			is.close();
			is = null;

		} finally
		{
			// A stream is still non-null here only when an exception is propagating; close errors
			// are logged rather than thrown, so the caller sees the original exception.
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					logger.error(
							"Cannot close InputStream for "
									+ calcFileId.toString(), e);
				}
			}
			if (bos != null)
			{
				try
				{
					bos.close();
				} catch (IOException e)
				{
					logger.error(
							"Cannot close OutputStream for "
									+ calcFileId.toString(), e);
				}
			}
		}

	}

}
